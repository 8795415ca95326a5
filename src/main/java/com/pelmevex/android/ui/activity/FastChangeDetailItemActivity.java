/*
 * Shows a seek bar over a topic list so the user can drag to a position and jump the detail view
 * there. initData reads the start position and the list from the Intent, and initViews sizes the
 * bar to the list. While the user drags, a floating title follows the thumb and shows "n/total".
 * On release the chosen index goes to ABMGlobalHelper.gotoItem and the activity closes with a
 * fade.
 */
package com.pelmevex.android.ui.activity;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.pelmevex.android.model.InfoTopicModel;
import com.pelmevex.android.ui.activity.helper.ABMGlobalHelper;

import java.util.List;

public class FastChangeDetailItemActivity extends BaseActivity {

	private LinearLayout fastTitleLayout;
	private Button fastTitleBtn;
	private SeekBar fastSeekbar;
	/**
	 * The latest 0-based progress; it starts at the Intent's position and is the value gotoItem
	 * receives.
	 */
	private int lastProgress = 0;
	private int currentPosition;
	/**
	 * Left padding for the floating title: touch x minus half the title button's width. For
	 * example, x=200 with a 60px button gives 170; negative values are applied as 0.
	 */
	private int slideX;
	// 触摸seekbar时判断当前是否移动
	private boolean isMove = false;
	private List<InfoTopicModel> infoTopicList;

	@Override
	protected void initData() {
		Intent intent = getIntent();
		currentPosition = intent.getIntExtra("currentPosition", 0);
		lastProgress = currentPosition;
		infoTopicList = (List<InfoTopicModel>) intent.getSerializableExtra("infoTopicList");
	}

	@Override
	protected void initViews() {
		setContentView(this.infoResource.getLayoutId("fastchange_detail_item"));
		
		fastTitleLayout = (LinearLayout) findViewById(this.infoResource.getViewId("fast_title_layout"));
		fastTitleBtn = (Button) findViewById(this.infoResource.getViewId("fast_title_btn"));
		fastSeekbar = (SeekBar) findViewById(this.infoResource.getViewId("fast_seekbar"));
		// The max is size-1 so that progress maps straight onto list indices; 10 topics give 0..9,
		// shown as 1/10..10/10.
		fastSeekbar.setMax(infoTopicList.size() - 1);
		fastSeekbar.setProgress(currentPosition);
	}

	@Override
	protected void initWidgetActions() {
		fastSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				isMove = false;
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// 按下seekbar时
				isMove = true;
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				lastProgress = progress;
			}
		});

		fastSeekbar.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				float first_x = event.getX();
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// 按下setekbar同时手按在点击按钮
					slideX = (int) first_x - fastTitleBtn.getWidth() / 2;
					break;
				case MotionEvent.ACTION_MOVE:
					// At either end slideX is not updated, so the title stays where it was when
					// the thumb reached the end instead of following the finger past the bar.
					if (lastProgress == 0 || lastProgress == infoTopicList.size() - 1) {
						// do nothing
					} else {
						slideX = (int) first_x - fastTitleBtn.getWidth() / 2;
					}
					if (isMove) {
						// 点击并拖动点击按钮
						if (slideX < 0) {
							fastTitleLayout.setPadding(0, 0, 0, 0);
						} else {
							fastTitleLayout.setPadding(slideX, 0, 0, 0);
						}
						fastTitleBtn.setText(lastProgress + 1 + "/" + infoTopicList.size());
						fastTitleLayout.setVisibility(View.VISIBLE);
					} else {
						fastTitleLayout.setVisibility(View.INVISIBLE);
					}
					break;
				case MotionEvent.ACTION_UP:
					// 结束直接跳转
					fastTitleLayout.setVisibility(View.INVISIBLE);
					// 跳转到seekbar所在项
					if (isMove) {
						ABMGlobalHelper.getInstance(getApplicationContext()).gotoItem(lastProgress);
						finish();
						FastChangeDetailItemActivity.this.overridePendingTransition(infoResource.getAnimId("fade_in"), infoResource.getAnimId("fade_out"));
					}
					break;
				}
				// Returning false lets the SeekBar still handle the touch itself, and that drives
				// the change listener above.
				return false;
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.overridePendingTransition(infoResource.getAnimId("fade_in"), infoResource.getAnimId("fade_out"));
	}
}
