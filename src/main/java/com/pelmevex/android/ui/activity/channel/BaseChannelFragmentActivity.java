/*
 * Shared behaviour for the channel pager screens: subclasses supply the data, layout and view
 * fields, and this class wires the common toolbar buttons, tracks the pager position and
 * intercepts Back. Pager indices 0 and totlePage+1 act as edge pages that bounce back to the
 * nearest real page. Each selection of a real page flips the two page-number buttons with a
 * two-stage animation. mPager must be assigned before initWidgetActions runs, and both page
 * buttons before any page is selected, because those fields are used without null checks.
 */
package com.pelmevex.android.ui.activity.channel;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelmevex.android.ui.activity.BaseFragmentActivity;
import com.pelmevex.android.ui.activity.UserMyActivity;
import com.pelmevex.android.ui.activity.WebViewClientActivity;
import com.pelmevex.android.ui.activity.service.LoginInterceptor;
import com.pelmevex.android.ui.widget.ABMCamera;
import com.brasanix.ad.android.ui.activity.helper.MCAdExhibitionHelper;
import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.model.BoardCategoryModel;
import com.brasanix.forum.android.model.BoardModel;
import com.brasanix.forum.android.model.ForumModel;
import com.brasanix.forum.android.os.service.helper.HeartBeatOSServiceHelper;
import com.brasanix.forum.android.service.BoardService;
import com.brasanix.share.android.activity.helper.MCShareLaunchShareHelper;

import java.util.List;

public class BaseChannelFragmentActivity extends BaseFragmentActivity {

    protected BoardService boardService;
    protected ForumModel forumModel;
    protected List<BoardCategoryModel> boardCategoryList;
    protected List<BoardModel> boardModelList;
    /**
     * Index 1 is the first real page because index 0 is an edge page that bounces back, so
     * counting starts at 1 rather than 0.
     */
    protected int currentPosition = 1;  // 位置从1开始
    protected ViewPager mPager;

    /**
     * Number of real pages, set by subclasses from their data; real indices run 1..totlePage, so
     * with 3 pages index 4 is the trailing edge page.
     */
    protected int totlePage;
    /*
     *  UI btn
     */
    protected Button channelPageBtn1;
    /**
     * pageChangeAnim and pageAnimation treat btn1 as the shown button whenever it is VISIBLE,
     * otherwise btn2; the other one receives the next number.
     */
    protected Button channelPageBtn2;

    protected TextView channelAppName; // app名字

    protected ImageButton channelShareBtn;
    protected ImageButton channelMyBtn;
    protected ImageButton channelRefreshBtn; // 刷新页面
    protected ImageButton channelAdChannelBtn; // 广告

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initWidgetActions() {

        // mPager is dereferenced unchecked, so the subclass must already have assigned it in its
        // view setup.
        mPager.setOnPageChangeListener(new ViewPageChangeListener());


        // Each toolbar button is optional: if a layout lacks it, the field stays null and no
        // listener is attached.
        if (channelShareBtn != null) {
            channelShareBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Both strings are resources looked up by name through infoResource; the third
                    // share argument is passed as an empty string.
                    String shareContent = getResources().getString(
                            infoResource.getStringId("mc_forum_default_share_content"));
                    String shareDownloadUrl = getResources().getString(
                            infoResource.getStringId("mc_share_download_url"));
                    MCShareLaunchShareHelper.shareContent(shareContent, shareDownloadUrl, "",
                            BaseChannelFragmentActivity.this);
                }
            });
        }


        if (channelMyBtn != null) {
            channelMyBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The screen is launched only when the interceptor returns true; on false
                    // nothing is started from here.
                    if (LoginInterceptor
                            .doInterceptor(BaseChannelFragmentActivity.this, UserMyActivity.class, null)) {
                        Intent intent = new Intent();
                        intent.setClass(BaseChannelFragmentActivity.this.getApplicationContext(),
                                UserMyActivity.class);
                        // CLEAR_TOP makes an existing UserMyActivity in the task come forward by
                        // finishing the activities above it, instead of stacking a second copy.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                }
            });
        }


        if (channelAdChannelBtn != null) {
            // 渠道号为1000时隐藏广告按钮
            if (SharedPreferencesDB.getInstance(getApplicationContext()).getChannelId() == 1000) {
                channelAdChannelBtn.setVisibility(View.GONE);
            }
            channelAdChannelBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(BaseChannelFragmentActivity.this, WebViewClientActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString(
                            "weburl",
                            getResources()
                                    .getString(
                                            infoResource
                                                    .getStringId("mc_ad_channel_url")));
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
        }

    }

    /**
     * super is not called, so no view or fragment state is written into outState.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    /**
     * 页数改变点击动画
     *
     * @param page
     */
    protected void pageChangeAnim(int page) {
        // The visible button is the one animated out; if both are VISIBLE, btn1 is chosen.
        Button outView = channelPageBtn1.getVisibility() == View.VISIBLE ? channelPageBtn1 : channelPageBtn2;
        // No animation runs when the shown number already matches. For example, page 1 with btn1
        // showing "1" does nothing, while page 3 starts the out animation, and pageAnimation puts
        // "3" on the other button when it ends.
        if (!(page + "").equals(outView.getText())) {
            ABMCamera animation = new ABMCamera(true);
            animation.setAnimationListener(new pageAnimation(page));
            outView.startAnimation(animation);
        }
    }


    /**
     *     页数按钮切换动画
     *
     */
    protected class pageAnimation implements Animation.AnimationListener {

        /**
         * Page number to show once the out animation finishes.
         */
        int page;

        public pageAnimation(int page) {
            this.page = page;
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {

            Button inView = null;

            // Which button comes in is decided by checking visibility again at animation end: the
            // shown one is hidden and the other gets the new number before its in animation
            // starts.
            if (channelPageBtn1.getVisibility() == View.VISIBLE) {
                inView = channelPageBtn2;
                channelPageBtn1.setVisibility(View.GONE);
                channelPageBtn2.setText(page + "");
            } else {
                inView = channelPageBtn1;
                channelPageBtn2.setVisibility(View.GONE);
                channelPageBtn1.setText(page + "");
            }
            ABMCamera alphaInAnimation = new ABMCamera(false);
            inView.startAnimation(alphaInAnimation);
            // Made VISIBLE so the next pageChangeAnim call treats this button as the shown one.
            inView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    protected class ViewPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Stored first, so for a moment currentPosition holds an edge index until the branch
            // below corrects it.
            currentPosition = position; // 记录当前位置
            // Example with totlePage 3: index 0 jumps to 1, index 4 jumps to 3, and indices 1 to 3
            // animate the button to that number. ViewPager reports the jump target back through
            // this method, which then takes the animating branch.
            if (position == 0) { // 当滑动到第0页时，切换到第一页
                currentPosition = position + 1;
                mPager.setCurrentItem(currentPosition);
            } else if (position == (totlePage + 1)) {  // 当滑动到末尾页时，切换到最后一页
                currentPosition = position - 1;
                mPager.setCurrentItem(currentPosition);
            } else {
                //通过当前页数获得页面转改动画
                pageChangeAnim(position);
            }
        }
    }

    /**
     * 覆写 返回动作
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the first press of Back opens the exit dialog and consumes the event; key repeats,
        // the Back release and all other keys go to the default dispatch.
        boolean ret = false;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN
                && event.getRepeatCount() == 0) {
            // 是否退出应用
            AlertDialog.Builder closeAppBuilder = new AlertDialog.Builder(this);
            closeAppBuilder.setTitle(infoResource.getStringId("dialog_exit_title"))
                    .setIcon(android.R.drawable.ic_dialog_info);
            closeAppBuilder.setPositiveButton(
                    infoResource.getStringId("dialog_confirm"),
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int whichButton) {

                            // While the ad check reports loading, the app is sent to the home
                            // screen and stays alive. Otherwise every activity is finished, the ad
                            // is reset and the heartbeat service is stopped.
                            if (MCAdExhibitionHelper.checkIsLoading(getApplicationContext())) {
                                Intent home = new Intent(Intent.ACTION_MAIN);
                                home.addCategory(Intent.CATEGORY_HOME);
                                home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                                startActivity(home);
                            } else {
                                baseApplication.finishAllActivity();
                                // 重置广告
                                MCAdExhibitionHelper.resetAd(BaseChannelFragmentActivity.this, appKey);
                                // 停止发送心跳包
                                HeartBeatOSServiceHelper.stopHeartBeatService(BaseChannelFragmentActivity.this);
                            }
                        }
                    });

            // Cancel has no listener, so it only closes the dialog.
            closeAppBuilder.setNegativeButton(
                    infoResource.getStringId("dialog_cancel"), null);
            closeAppBuilder.show();

            ret = true;
        } else {
            ret = super.dispatchKeyEvent(event);
        }

        return ret;
    }
}
