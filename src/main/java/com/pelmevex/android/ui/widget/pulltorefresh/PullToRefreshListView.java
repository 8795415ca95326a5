/*
 * A ListView with a pull-down header that follows the finger and fires a refresh callback once
 * dragged past the header's height, and a footer that loads more rows when tapped or, with
 * autoRefresh, when the list reaches its end. onTouchEvent runs a small state machine kept in
 * state (DONE, PULL_To_REFRESH, RELEASE_To_REFRESH, REFRESHING). changeHeaderViewByState turns
 * each state into header appearance and top padding, animating through SmoothScrollRunnable posted
 * on the view's Handler. springBack holds the header's latest top padding, shared by the touch
 * code and the animation. Callers end a refresh with onRefreshComplete and a footer load with
 * onBottomRefreshComplete.
 */
package com.pelmevex.android.ui.widget.pulltorefresh;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.pelmevex.android.util.ABMInfoResource;

public class PullToRefreshListView extends ListView implements
		AbsListView.OnScrollListener {

	public interface OnRefreshListener {
		/**
		 * Method which is called when the Refresh Starts
		 */
		public void onRefresh();
	}

	public interface OnBottomRefreshListener {
		/**
		 * Method which is called when the BottomRefresh Starts
		 */
		public void onRefresh();
	}

	/**
	 * Header drag states; RELEASE_To_REFRESH is 0 and LOADING is never assigned in this class, so
	 * the LOADING checks below never match.
	 */
	private static final int PULL_To_REFRESH = 1;
	private static final int RELEASE_To_REFRESH = 0;
	private static final int REFRESHING = 2;
	private static final int DONE = 3;
	private static final int LOADING = 4;
	/**
	 * Footer states; callers pass one of these to onBottomRefreshComplete, and any state other
	 * than BOTTOM_CLICK_TO_REFRESH blocks the automatic load in onScroll.
	 */
	public static final int BOTTOM_CLICK_TO_REFRESH = 0;
	public static final int BOTTOM_REFRESHING = 1;

	public static final int BOTTOM_REFRESH_NODATA = 2;

	public static final int BOTTOM_REFRESH_END = 3;

	public static final int BOTTOM_REFRESH_FAIL = 4;

	/**
	 * The branches below compare mode with ==, not as bit flags, so MODE_BOTH is its own case.
	 */
	public static final int MODE_PULL_DOWN_TO_REFRESH = 0x01;
	public static final int MODE_PULL_UP_TO_REFRESH = 0x02;
	public static final int MODE_BOTH = 0x03;

	/**
	 * Finger travel is divided by this before it moves the header, so a 300 px drag shifts the
	 * header by 100 px.
	 */
	private static final int FRICTION = 3;

	private PullToRefreshLayout headerLayout;
	private PullToRefreshLayout footerLayout;

	private final Handler handler = new Handler();

	private OnRefreshListener refreshListener;

	private OnBottomRefreshListener bottomRefreshListener;
	private int state;
	private boolean isBack;
	private boolean isRecored;
	private int startY;
	/**
	 * Header top padding last set by a drag or animation frame; smoothScrollTo starts from here.
	 */
	private int springBack;
	private int headerHeight;
	private int firstItemIndex;
	private int mode = MODE_PULL_DOWN_TO_REFRESH;
	/**
	 * Static, so enabling automatic footer loading affects every instance at once.
	 */
	public static boolean autoRefresh = false;
	private int bottomState;
	private String buttonNodataLabel;
	private String buttonIsEndLabel;
	private String buttonFailLabel;
	private boolean isBottom;
	private boolean isRefreshable;
	private SmoothScrollRunnable currentSmoothScrollRunnable;
	/**
	 * 是否返回到顶部
	 * */
	private boolean isToTop = true;
	/**
	 * 是否刷新回来显示头部
	 * */
	private boolean isShowHeader = true;
	private ImageView mTopImageView;

	private ABMInfoResource infoResource;
	
	private boolean isRemoveHeader = false;

	public PullToRefreshListView(Context context) {
		super(context);
		init(context, null);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	/**
	 * Stops any running animation first so two runnables never write the padding together; equal
	 * endpoints post nothing and leave the padding as it is.
	 */
	protected final void smoothScrollTo(int fromY, int toY) {

		if (currentSmoothScrollRunnable != null) {
			currentSmoothScrollRunnable.stop();
		}

		if (fromY != toY) {
			currentSmoothScrollRunnable = new SmoothScrollRunnable(handler,
					fromY, toY);
			handler.post(currentSmoothScrollRunnable);
		}
	}

	public String getButtonNodataLabel() {
		return buttonNodataLabel;
	}

	public void setButtonNodataLabel(String buttonNodataLabel) {
		this.buttonNodataLabel = buttonNodataLabel;
	}

	public String getButtonIsEndLabel() {
		return buttonIsEndLabel;
	}

	public void setButtonIsEndLabel(String buttonIsEndLabel) {
		this.buttonIsEndLabel = buttonIsEndLabel;
	}

	public String getButtonFailLabel() {
		return buttonFailLabel;
	}

	public void setButtonFailLabel(String buttonFailLabel) {
		this.buttonFailLabel = buttonFailLabel;
	}

	public int getHeaderHeight() {
		return headerHeight;
	}

	private void init(Context context, AttributeSet attrs) {

		infoResource = ABMInfoResource.getInstance(context);
		// mode is forced to MODE_BOTH regardless of attrs, so both header and footer are built and
		// the MODE_BOTH case below runs.
		mode = MODE_BOTH;
		String pullLabel = context.getString(infoResource.getStringId("drop_dowm"));
		String refreshingLabel = context
				.getString(infoResource.getStringId("doing_update"));
		String releaseLabel = context
				.getString(infoResource.getStringId("release_update"));
		String pullLabelbottom = context.getString(infoResource.getStringId("more"));
		String refreshingLabelbottom = context
				.getString(infoResource.getStringId("doing_update"));
		buttonNodataLabel = context.getString(infoResource.getStringId("no_reply"));
		buttonIsEndLabel = context.getString(infoResource.getStringId("loaded"));
		buttonFailLabel = context.getString(infoResource.getStringId("load_fail"));
		// Create Refresh Headers
		if (mode == MODE_PULL_DOWN_TO_REFRESH || mode == MODE_BOTH) {
			// Create Loading Header
			headerLayout = new PullToRefreshLayout(context, MODE_PULL_DOWN_TO_REFRESH, releaseLabel,
					pullLabel, refreshingLabel);
			addHeaderView(headerLayout, null, false);
			// The header is measured before any layout pass so its natural height is known for
			// hiding it and for the pull threshold.
			measureView(headerLayout);
			headerHeight = headerLayout.getMeasuredHeight();
		}

		// Create Footer Views
		if (mode == MODE_PULL_UP_TO_REFRESH || mode == MODE_BOTH) {
			footerLayout = new PullToRefreshLayout(context, MODE_PULL_UP_TO_REFRESH, "",
					pullLabelbottom, refreshingLabelbottom);
			// Create Loading Footer
			addFooterView(footerLayout, null, false);
			measureView(footerLayout);
			// The footer's height stands in only when there is no header, so the pull threshold and
			// padding offsets keep the header's own height.
			if (headerLayout == null) {
				headerHeight = footerLayout.getMeasuredHeight();
			}
			footerLayout.resetBottom();
			footerLayout.setOnClickListener(new clickToRefresh());
		}

		setOnScrollListener(this);

		switch (mode) {
		case MODE_PULL_UP_TO_REFRESH:
			footerLayout.setPadding(0, 0, 0, 0);
			isRefreshable = false;

			break;
		case MODE_BOTH:
			footerLayout.setPadding(0, 0, 0, 0);
			// A negative top padding equal to the header's height pushes the header fully above
			// the list's top edge.
			headerLayout.setPadding(0, -headerHeight, 0, 0);
			isRefreshable = true;

			break;
		default:
			headerLayout.setPadding(0, -headerHeight, 0, 0);
			isRefreshable = true;

			break;
		}

		state = DONE;
		bottomState = BOTTOM_CLICK_TO_REFRESH;

	}

	/**
	 * Tapping the footer starts a load whatever the current bottomState is.
	 */
	class clickToRefresh implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			bottomState = BOTTOM_REFRESHING;
			footerLayout.bottomRefreshing();
			onBottomRefresh();

		}

	}

	/**
	 * Measures a view before it is laid out: a positive fixed layout height is used exactly,
	 * otherwise the height spec is unspecified so the view reports its natural height.
	 */
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisiableItem,
			int visibleItemCount, int totalItemCount) {

		// The last row counts as visible when the first visible index equals total minus visible,
		// e.g. 20 items, 8 visible, first 12; a list that fits on screen never counts as at the
		// bottom.
		if (firstVisiableItem == (totalItemCount - visibleItemCount)
				&& totalItemCount > visibleItemCount) {
			isBottom = true;
		} else {
			isBottom = false;
		}
		firstItemIndex = firstVisiableItem;
		
		// Only an idle footer starts a load, so repeated onScroll calls during a load, or after a
		// no-data, end or fail result, do not fire the listener again.
		if (isBottom && autoRefresh && bottomState == BOTTOM_CLICK_TO_REFRESH) {
			bottomState = BOTTOM_REFRESHING;
			footerLayout.bottomRefreshing();
			onBottomRefresh();
		} 
	}
	
	/**
	 * Takes the header out of the list; isRemoveHeader stops drags from calling setSelection(0),
	 * while headerLayout stays referenced.
	 */
	public void removePullToRefreshLayout(){
		mode = MODE_PULL_UP_TO_REFRESH;
		isRemoveHeader = true;
		this.removeHeaderView(headerLayout);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (isRefreshable) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A drag is only tracked when it begins with the first row at the top.
				if (firstItemIndex == 0 && !isRecored) {
					isRecored = true;
					startY = (int) event.getY();
				}
				break;
			case MotionEvent.ACTION_UP:
				// On release, a drag short of the threshold snaps back to DONE, and one past it
				// starts the refresh.
				if (state != REFRESHING && state != LOADING && state != DONE) {
					if (state == PULL_To_REFRESH) {
						state = DONE;

						changeHeaderViewByState();
					} else if (state == RELEASE_To_REFRESH) {
						state = REFRESHING;

						changeHeaderViewByState();
						onRefresh();
					}
				}
				isRecored = false;
				isBack = false;
				break;
			case MotionEvent.ACTION_MOVE:

				int tempY = (int) event.getY();
				if (state != REFRESHING) {
					// Same formula as the header padding: with headerHeight 60, a 240 px drag
					// gives 80 - 60 = 20. It is not updated while refreshing, so the animation's
					// own value is kept.
					springBack = (tempY - startY) / FRICTION - headerHeight;
				}
				// A drag that began mid-list starts being tracked from the moment the first row
				// reaches the top.
				if (!isRecored && firstItemIndex == 0) {
					isRecored = true;
					startY = tempY;
				}

				if (state != REFRESHING && isRecored && state != LOADING) {

					switch (state) {
					case RELEASE_To_REFRESH:

						// Keeps the first row, the header, selected while it is being pulled.
						if (!isRemoveHeader)
							setSelection(0);

						// Example with headerHeight 60: pulling back to 150 px gives 50 < 60, so
						// the header returns to the pull state.
						if (((tempY - startY) / FRICTION) < headerHeight
								&& (tempY - startY) > 0) {
							state = PULL_To_REFRESH;
							changeHeaderViewByState();

						} else if (tempY - startY <= 0) {
							state = DONE;
							changeHeaderViewByState();

						}

						headerLayout
								.setPadding(0, (tempY - startY) / FRICTION
										- headerHeight, 0, 0);

						break;
					case PULL_To_REFRESH:
						
						if (!isRemoveHeader)
							setSelection(0);

						// With headerHeight 60 the threshold is a 180 px drag. isBack is then
						// passed to pullToRefresh if the drag later drops back below it, and is
						// cleared there.
						if (((tempY - startY) / FRICTION) >= headerHeight) {
							state = RELEASE_To_REFRESH;
							isBack = true;
							changeHeaderViewByState();

						} else if (tempY - startY <= 0) {
							state = DONE;
							changeHeaderViewByState();

						}

						headerLayout.setPadding(0, -1 * headerHeight
								+ (tempY - startY) / FRICTION, 0, 0);

						break;
					case DONE:

						// Any downward movement leaves DONE; padding is only applied from the next
						// move event, once in the pull state.
						if (tempY - startY > 0) {
							state = PULL_To_REFRESH;
							changeHeaderViewByState();

						}

						break;

					}

				}

				break;
			}
		}
		// Every event still reaches ListView, so normal scrolling works alongside the pull
		// handling.
		return super.onTouchEvent(event);
	}

	private void changeHeaderViewByState() {
		switch (state) {
		case RELEASE_To_REFRESH:
			headerLayout.releaseToRefresh();

			break;
		case PULL_To_REFRESH:
			headerLayout.pullToRefresh(isBack);
			if (isBack) {

				isBack = false;
			}

			break;

		case REFRESHING:

			// Animates from the current padding to 0 so the whole header stays visible during the
			// refresh.
			smoothScrollTo(springBack, 0);
			headerLayout.refreshing();

			break;
		case DONE:
			if (isShowHeader) {
				// If the header's top is above the list edge, its padding is set straight back to
				// hidden (only when isToTop) instead of animated; otherwise it animates from
				// springBack up to fully hidden.
				if (headerLayout.getTop() < 0) {
					if (isToTop) {
						headerLayout.setPadding(0, -1 * headerHeight, 0, 0);
						this.setSelection(0);
					}

				} else {
					smoothScrollTo(springBack, -1 * headerHeight);
				}
			}
			headerLayout.reset(null);
			break;
		}
	}

	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;

	}

	/**
	 * Resets the list to a normal state after a refresh.
	 */
	public void onRefreshComplete() {
		onRefreshComplete(true);
	}

	/**
	 * Resets the list to a normal state after a refresh.isToTop
	 */
	public void onRefreshComplete(boolean isToTop) {
		// Brings back the footer that onRefresh hid.
		footerLayout.showBottom();
		this.isToTop = isToTop;
		state = DONE;
		changeHeaderViewByState();
	}

	public void onRefresh() {
		onRefresh(true);
	}

	/**
	 * Starts a refresh, optionally showing the header bar.
	 */
	public void onRefresh(boolean isShowHeader) {
		// The footer is hidden during a header refresh except in pull-up-only mode.
		if (mode != MODE_PULL_UP_TO_REFRESH) {
			footerLayout.hideBottom();
		}
		this.isShowHeader = isShowHeader;
		showHeaderBar();
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}

	public void showHeaderBar() {
		if (headerLayout != null) {
			// Only the first call moves to REFRESHING; with isShowHeader false the state is left
			// unchanged and the header is redrawn for whatever state it already has.
			if (isShowHeader && state != REFRESHING) {
				headerLayout.setPadding(0, 0, 0, 0);
				state = REFRESHING;
			}
			changeHeaderViewByState();
		}
	}

	/**
	 * 滚动到列表第一行
	 * */
	public void goToTop() {
		this.setSelection(0);
	}

	/**
	 * Sets the text representing the "datetime".
	 */
	public void updateRefreshTime(String datetime) {
		if (headerLayout != null) {
			headerLayout.reset(datetime);
		}
	}

	public void setOnBottomRefreshListener(
			OnBottomRefreshListener bottomRefreshListener) {
		this.bottomRefreshListener = bottomRefreshListener;

	}

	/**
	 * Starts a footer load from code, on the same path as a tap on the footer.
	 */
	public void onBottomRefreshExt() {
		bottomState = BOTTOM_REFRESHING;
		footerLayout.bottomRefreshing();
		onBottomRefresh();
	}

	private void onBottomRefresh() {

		if (bottomRefreshListener != null) {
			bottomRefreshListener.onRefresh();
		}

	}

	/**
	 * Resets the footer list to a normal state after a refresh.
	 * 
	 * @param refreshDone
	 *            completion status
	 */
	public void onBottomRefreshComplete(int refreshDone) {

		// The footer is reset before a terminal label is applied; unknown values fall back to
		// click-to-refresh, which lets automatic loading fire again.
		footerLayout.resetBottom();
		switch (refreshDone) {
		case BOTTOM_CLICK_TO_REFRESH:
			bottomState = BOTTOM_CLICK_TO_REFRESH;
			break;

		case BOTTOM_REFRESH_NODATA:
			bottomState = BOTTOM_REFRESH_NODATA;
			footerLayout.changeBottomRefreshLabel(buttonNodataLabel);
			break;

		case BOTTOM_REFRESH_END:
			bottomState = BOTTOM_REFRESH_END;
			footerLayout.changeBottomRefreshLabel(buttonIsEndLabel);
			break;

		case BOTTOM_REFRESH_FAIL:
			bottomState = BOTTOM_REFRESH_FAIL;
			footerLayout.changeBottomRefreshLabel(buttonFailLabel);
			break;
		default:
			bottomState = BOTTOM_CLICK_TO_REFRESH;
			break;
		}
	}

	/**
	 * Animates the header's top padding from one value to another over ANIMATION_DURATION_MS,
	 * reposting itself every ANIMATION_FPS milliseconds.
	 */
	final class SmoothScrollRunnable implements Runnable {
		private final int scrollFromY;
		private final int scrollToY;
		private final Handler handler;
		private boolean continueRunning = true;
		private long startTime = -1;
		private int currentY = -1;
		private final Interpolator interpolator;
		final static int ANIMATION_DURATION_MS = 500;
		final static int ANIMATION_FPS = 16;

		public SmoothScrollRunnable(Handler handler, int fromY, int toY) {
			this.handler = handler;
			this.scrollFromY = fromY;
			this.scrollToY = toY;
			this.interpolator = new AccelerateDecelerateInterpolator();
		}

		@Override
		public void run() {

			/**
			 * Only set startTime if this is the first time we're starting,
			 * else actually calculate the Y delta
			 */
			if (startTime == -1) {
				// The first run only records the start time and changes no padding, so the first
				// visible frame comes one delay later.
				startTime = System.currentTimeMillis();
			} else {

				/**
				 * We do do all calculations in long to reduce software float
				 * calculations. We use 1000 as it gives us good accuracy and
				 * small rounding errors
				 */
				long normalizedTime = (1000 * (System.currentTimeMillis() - startTime))
						/ ANIMATION_DURATION_MS;
				// Elapsed time is scaled to 0..1000, e.g. 250 ms of 500 gives 500, and clamped so
				// late frames never overshoot.
				normalizedTime = Math.max(
						Math.min(normalizedTime, 1000), 0);

				// Example from 20 to 0 at 500/1000: the interpolator gives 0.5, deltaY is 10 and
				// currentY is 10.
				final int deltaY = Math
						.round((scrollFromY - scrollToY)
								* interpolator
										.getInterpolation(normalizedTime / 1000f));
				this.currentY = scrollFromY - deltaY;

				headerLayout.setPadding(0, currentY, 0, 0);
				// Keeping springBack current lets a following animation start where this one left
				// off.
				springBack = currentY;
			}

			// If we're not at the target Y, keep going...
			if (continueRunning && scrollToY != currentY) {
				// At normalized time 1000 the interpolator returns 1, so currentY equals the
				// target and reposting ends; stop() also ends it early.
				handler.postDelayed(this, ANIMATION_FPS);
			}
		}

		public void stop() {
			this.continueRunning = false;
			// Removes any already-posted frame so a stopped animation makes no further padding
			// change.
			this.handler.removeCallbacks(this);
		}
	}

	/**
	 * Tapping the given image selects the first row of the list.
	 */
	public void setBackToTopView(ImageView topImageView) {
		this.mTopImageView = topImageView;
		mTopImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PullToRefreshListView.this.setSelection(0);
			}
		});
	}

}
