/*
 * Holds the views of one reply row, so the adapter looks them up once when the row is inflated. It
 * then reuses them each time the row is recycled and rebound.
 */
package com.pelmevex.android.ui.activity.comments.adapter.holder;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * One instance is stored as the tag of each row view. Its setters are called only at inflation,
 * and its getters on every bind.
 */
public class Comments1Holder {

    /**
     * Its tag holds the URL of the avatar the row currently wants. Late image callbacks are
     * checked against it.
     */
    private ImageView commentsHead;
    private TextView commentsUsername;
    private TextView commentsTime;// 时间
    private TextView commentsFloor;// 楼层
    private TextView commentsQuoteUsername;// 引用内容的用户名
    private TextView commentsQuoteTime;// 引用内容的时间
    private TextView commentsQuoteFloor;// 引用内容的楼层
    private TextView commentsQuoteContent;// 引用内容
    /**
     * Shown only when the bound reply quotes another one, and set to gone otherwise.
     */
    private LinearLayout commentsQuoteLayout;
    /**
     * Its children are rebuilt on each bind. Its tag carries the reply's joined text for sharing.
     */
    private LinearLayout commentsContent;// 回复的内容
    /**
     * Its click listener is replaced on every bind, so it always shares the text of the reply now
     * shown.
     */
    private ImageButton commentsShareItemBtn; // 分享按钮

    /**
     * This container and the one below are passed to the ad helper together for each row.
     */
    private RelativeLayout adViewHeaderBox;
    private RelativeLayout adViewBox;

    public RelativeLayout getAdViewHeaderBox() {
        return adViewHeaderBox;
    }

    public void setAdViewHeaderBox(RelativeLayout adViewHeaderBox) {
        this.adViewHeaderBox = adViewHeaderBox;
    }
    public RelativeLayout getAdViewBox() {
        return adViewBox;
    }
    public void setAdViewBox(RelativeLayout adViewBox) {
        this.adViewBox = adViewBox;
    }

    public ImageView getCommentsHead() {
        return commentsHead;
    }

    public void setCommentsHead(ImageView commentsHead) {
        this.commentsHead = commentsHead;
    }

    public TextView getCommentsUsername() {
        return commentsUsername;
    }

    public void setCommentsUsername(TextView commentsUsername) {
        this.commentsUsername = commentsUsername;
    }

    public TextView getCommentsTime() {
        return commentsTime;
    }

    public void setCommentsTime(TextView commentsTime) {
        this.commentsTime = commentsTime;
    }

    public TextView getCommentsFloor() {
        return commentsFloor;
    }

    public void setCommentsFloor(TextView commentsFloor) {
        this.commentsFloor = commentsFloor;
    }

    public TextView getCommentsQuoteUsername() {
        return commentsQuoteUsername;
    }

    public void setCommentsQuoteUsername(TextView commentsQuoteUsername) {
        this.commentsQuoteUsername = commentsQuoteUsername;
    }

    public TextView getCommentsQuoteTime() {
        return commentsQuoteTime;
    }

    public void setCommentsQuoteTime(TextView commentsQuoteTime) {
        this.commentsQuoteTime = commentsQuoteTime;
    }

    public TextView getCommentsQuoteFloor() {
        return commentsQuoteFloor;
    }

    public void setCommentsQuoteFloor(TextView commentsQuoteFloor) {
        this.commentsQuoteFloor = commentsQuoteFloor;
    }

    public TextView getCommentsQuoteContent() {
        return commentsQuoteContent;
    }

    public void setCommentsQuoteContent(TextView commentsQuoteContent) {
        this.commentsQuoteContent = commentsQuoteContent;
    }

    public LinearLayout getCommentsQuoteLayout() {
        return commentsQuoteLayout;
    }

    public void setCommentsQuoteLayout(LinearLayout commentsQuoteLayout) {
        this.commentsQuoteLayout = commentsQuoteLayout;
    }

    public LinearLayout getCommentsContent() {
        return commentsContent;
    }

    public void setCommentsContent(LinearLayout commentsContent) {
        this.commentsContent = commentsContent;
    }

    public ImageButton getCommentsShareItemBtn() {
        return commentsShareItemBtn;
    }

    public void setCommentsShareItemBtn(ImageButton commentsShareItemBtn) {
        this.commentsShareItemBtn = commentsShareItemBtn;
    }

}
