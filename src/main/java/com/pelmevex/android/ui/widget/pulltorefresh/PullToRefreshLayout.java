/*
 * Header or footer view for a pull-to-refresh list. It is inflated from "pull_to_refresh_header"
 * through ABMInfoResource and holds a label, an arrow image, a spinning progress view and a note
 * line. The owning list calls its state methods as the gesture moves along. For the top these go
 * pull, then release, then refreshing, then reset. For the bottom they go reset, refreshing, hide
 * or show. The arrow flips between these states through two 200 ms rotations that keep their end
 * pose. Each state method sets the label text and which of the arrow and spinner is visible, so
 * the view reflects only the last method called.
 */
package com.pelmevex.android.ui.widget.pulltorefresh;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmevex.android.ui.widget.ABMRotateImageView;
import com.pelmevex.android.util.ABMInfoResource;

public class PullToRefreshLayout extends LinearLayout {

	/**
	 * Milliseconds used for both the arrow flip and the flip back.
	 */
	private static final int DEFAULT_ANIMATION_DURATION = 200;

	private ImageView headerImage;
	private ABMRotateImageView headerProgress;
	private TextView headerLabel;
	private TextView noteLabel;

	private Animation rotateAnimation;
	private Animation resetRotateAnimation;

	private String releaseLabel;
	private String pullLabel;
	private String refreshingLabel;
	private ABMInfoResource infoResource;

	public PullToRefreshLayout(Context context, int pullMode, String releaseLabel, String pullLabel,
			String refreshingLabel) {
		super(context);
		infoResource = ABMInfoResource.getInstance(context);
		// Inflating with this as the root attaches the children directly to this layout, so the
		// returned container is this same layout.
		LinearLayout container = (LinearLayout) LayoutInflater.from(context).inflate(infoResource.getLayoutId("pull_to_refresh_header"), this);

		headerLabel = (TextView) container.findViewById(infoResource.getViewId("pull_to_refresh_text"));
		headerImage = (ImageView) container.findViewById(infoResource.getViewId("pull_to_refresh_image"));
		headerProgress = (ABMRotateImageView) container.findViewById(infoResource.getViewId("pull_to_refresh_progress"));
		// The progress view is created from XML, and that constructor starts spinning at once, so
		// it is stopped here until refreshing begins.
		headerProgress.stopRotate();
		noteLabel = (TextView) container.findViewById(infoResource.getViewId("pull_to_refresh_note"));

		final Interpolator interpolator = new LinearInterpolator();
		// Turns the arrow 180 degrees counter-clockwise about its centre, and fillAfter keeps it
		// flipped once the animation ends.
		rotateAnimation = new RotateAnimation(0.0f, -180.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setInterpolator(interpolator);
		rotateAnimation.setDuration(DEFAULT_ANIMATION_DURATION);
		rotateAnimation.setFillAfter(true);

		// Mirror of the flip, taking the arrow from -180 back to 0.
		resetRotateAnimation = new RotateAnimation(-180.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		resetRotateAnimation.setInterpolator(interpolator);
		resetRotateAnimation.setDuration(DEFAULT_ANIMATION_DURATION);
		resetRotateAnimation.setFillAfter(true);

		this.releaseLabel = releaseLabel;
		this.pullLabel = pullLabel;
		this.refreshingLabel = refreshingLabel;

		switch (pullMode) {
			case PullToRefreshListView.MODE_PULL_UP_TO_REFRESH:
				headerImage.setImageResource(infoResource.getDrawableId("refresh"));
				break;
			default:
				headerImage.setImageResource(infoResource.getDrawableId("refresh"));
				break;
		}
	}

	/**
	 * The note is changed only for a non-null dateText. A null leaves the note's earlier text and
	 * visibility as they were.
	 */
	public void reset(String dateText) {
		headerLabel.setText(pullLabel);
		if(null != dateText) {
			noteLabel.setVisibility(View.VISIBLE);
			noteLabel.setText(dateText);
		}
		headerImage.setVisibility(View.VISIBLE);
		headerProgress.setVisibility(View.GONE);
		headerProgress.stopRotate();
	}

	/**
	 * With reset true the arrow plays the flip back, for returning from the release state. With
	 * false only the label changes, because the arrow was never flipped.
	 */
	public void pullToRefresh(boolean reset) {
		if(reset) {
			headerLabel.setText(pullLabel);
			headerImage.clearAnimation();
			headerImage.startAnimation(resetRotateAnimation);
		} else {
			headerLabel.setText(pullLabel);
		}
	}

	public void releaseToRefresh() {
		headerLabel.setText(releaseLabel);
		headerImage.clearAnimation();
		headerImage.startAnimation(rotateAnimation);
	}

	/**
	 * Clearing the animation drops the fill-after pose. INVISIBLE keeps the arrow's space so the
	 * label does not shift while the spinner shows.
	 */
	public void refreshing() {
		headerLabel.setText(refreshingLabel);
		headerImage.clearAnimation();
		headerImage.setVisibility(View.INVISIBLE);
		headerProgress.setVisibility(View.VISIBLE);
		headerProgress.rotate();
	}
	
	/**
	 * Unlike reset, this leaves the arrow invisible and does not touch the note.
	 */
	public void resetBottom(){
		headerLabel.setText(pullLabel);
		headerImage.clearAnimation();
		headerImage.setVisibility(View.INVISIBLE);
		headerProgress.setVisibility(View.GONE);
		headerProgress.stopRotate();
	}
	
	/**
	 * GONE removes the label, arrow and spinner from layout, so the footer takes no space for
	 * them.
	 */
	public void hideBottom(){
		headerLabel.setVisibility(View.GONE);
		headerImage.setVisibility(View.GONE);
		headerProgress.setVisibility(View.GONE);
		headerProgress.stopRotate();
	}
	
	/**
	 * The label must be made visible again here, since resetBottom sets only its text.
	 */
	public void showBottom(){
		headerLabel.setVisibility(View.VISIBLE);
		resetBottom();
	}
	
	public void bottomRefreshing(){
		headerLabel.setText(refreshingLabel);
		headerImage.clearAnimation();
		headerImage.setVisibility(View.INVISIBLE);
		headerProgress.setVisibility(View.VISIBLE);
		headerProgress.rotate();
	}
	
	/**
	 * Same view state as resetBottom, but shows the caller's text instead of the pull label.
	 */
	public void changeBottomRefreshLabel(String str){
		headerLabel.setText(str);
		headerImage.clearAnimation();
		headerImage.setVisibility(View.INVISIBLE);
		headerProgress.setVisibility(View.GONE);
		headerProgress.stopRotate();
	}

	/**
	 * Only the main label is recoloured; the note keeps its own color.
	 */
	public void setTextColor(int color) {
		headerLabel.setTextColor(color);
	}
}
