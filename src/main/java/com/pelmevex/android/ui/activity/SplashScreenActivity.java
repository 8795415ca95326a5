/*
 * Shows a splash screen sized to the display while a background task loads startup data, then
 * opens the channel screen. initData points requests at REQUEST_URL, asks the ad helper about ads
 * and starts the heartbeat service. initViews lays out the background image and the bottom strip,
 * and initWidgetActions starts LoadingAsyncTask. The task's result is ignored: its job is to start
 * the OS service, set up date formats and load the board map before onPostExecute moves on.
 * loadingAsyncTask is shared with fastLaunch and onStop, which both cancel it, so both depend on
 * initWidgetActions having run first.
 */
package com.pelmevex.android.ui.activity;

import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmevex.android.constant.ABMConstant;
import com.pelmevex.android.os.service.ABMOSService;
import com.pelmevex.android.ui.activity.helper.ABMGlobalHelper;
import com.pelmevex.android.ui.activity.helper.ABMSelectActivityHelper;
import com.pelmevex.android.ui.widget.ABMRotateImageView;
import com.pelmevex.android.util.ABMInfoUtil;
import com.pelmevex.android.util.RequestUtil;
import com.brasanix.ad.android.ui.activity.helper.MCAdExhibitionHelper;
import com.brasanix.forum.android.model.BoardModel;
import com.brasanix.forum.android.model.ForumModel;
import com.brasanix.forum.android.os.service.helper.HeartBeatOSServiceHelper;
import com.brasanix.forum.android.service.BoardService;
import com.brasanix.forum.android.service.ForumService;
import com.brasanix.forum.android.service.UserService;
import com.brasanix.forum.android.service.impl.ForumServiceImpl;
import com.brasanix.forum.android.service.impl.UserServiceImpl;

import java.util.List;
import java.util.Map;

/**
 * 启动加载页面
 *
 */
public class SplashScreenActivity extends BaseActivity implements ABMConstant {

    private TextView splashAppname;
    private ABMRotateImageView rotateImageView;
    private TextView  splashLongdingText;
    private ImageView splashBackgroundImg;
    private ImageButton splashFastlaunch;
    private RelativeLayout splashBottomLayout;
    private BoardService boardService;
    private LoadingAsyncTask loadingAsyncTask;
    private ForumService forumService;

    private ForumModel forumModel;
    private UserService userService;

    protected void initData() {
        userService = new UserServiceImpl(this);
        forumService = new ForumServiceImpl();
        RequestUtil.setRequestUrl(REQUEST_URL);
        MCAdExhibitionHelper.haveAd(this,
                forumService.getForumKey(SplashScreenActivity.this), null, userService.getLoginUserId());
        // The heartbeat service is handed this activity and the id of the app_icon128 drawable,
        // looked up through infoResource.
        HeartBeatOSServiceHelper.startHeartBeatService(
                SplashScreenActivity.this,
                infoResource.getDrawableId("app_icon128"));
    }

    protected void initViews() {
        // requestWindowFeature must run before setContentView, because Android rejects window
        // features requested after the content is set.
        requestWindowFeature( Window.FEATURE_NO_TITLE);
        setContentView(infoResource.getLayoutId("splash_screen"));
        splashAppname = (TextView) findViewById(infoResource
                .getViewId("splash_appname"));
        splashAppname.setText(ABMInfoUtil.getAppName(getApplicationContext()));
        rotateImageView =(ABMRotateImageView) findViewById(infoResource
                        .getViewId("splash_loading_img"));
        splashLongdingText = (TextView)findViewById(infoResource.getViewId("splash_longding_text"));
        splashBackgroundImg = (ImageView)findViewById(infoResource.getViewId("splash_background_img"));
        splashBottomLayout = (RelativeLayout)findViewById(infoResource.getViewId("splash_bottom_layout"));
        int deviceHeight = ABMInfoUtil.getDisplayHeight(this);
        int deviceWidth = ABMInfoUtil.getDisplayWidth(this);
        // The background image keeps a 2:3 width-to-height shape: on a 720x1280 display imgHeight
        // is 1080, which leaves 200 pixels for the bottom layout.
        int imgHeight = (int)(deviceWidth * 1.5);
        int bottomImgHeight = deviceHeight - imgHeight;
        RelativeLayout.LayoutParams imgLps = (RelativeLayout.LayoutParams)splashBackgroundImg.getLayoutParams();
        imgLps.width = deviceWidth;
        imgLps.height = imgHeight;
        // When the image fills or overflows the screen, as on 1080x1620 where imgHeight is also
        // 1620, no space remains. The bottom layout is then hidden instead of being given a zero
        // or negative height.
        if(deviceHeight <= imgHeight){
            splashBottomLayout.setVisibility(View.GONE);
        }else{
            // The params are edited in place without calling setLayoutParams, and the sizes take
            // effect at the view's next layout pass.
            splashBottomLayout.getLayoutParams().width = deviceWidth;
            splashBottomLayout.getLayoutParams().height = bottomImgHeight;
            splashBottomLayout.setVisibility(View.VISIBLE);
        }
    }

    protected void initWidgetActions() {
        loadingAsyncTask = new LoadingAsyncTask();
        loadingAsyncTask.execute();
    }

    /**
     * Loads the board map synchronously on the caller's thread, with the same true argument the
     * loading task uses. Only if at least one entry comes back does it cancel the loading task and
     * open the channel screen at once. A null or empty map leaves the task running so it can
     * finish normally.
     */
    public void fastLaunch(){
        Map<Integer, List<BoardModel>> boardMap = ABMGlobalHelper.getInstance(getApplicationContext()).syncGetBoardMap(true);
        if(boardMap != null && boardMap.size() != 0){
            loadingAsyncTask.cancel(true);
            ABMSelectActivityHelper.getInstance(getApplicationContext())
            .startChannelActivity(null);
        }
    }

    /**
     * Finishing in onStop keeps the splash out of the back stack once the next screen covers it;
     * a load still running (Home pressed) is cancelled, as the splash never comes back.
     */
    @Override
    protected void onStop() {
        super.onStop();
        finish();
        // A cancelled AsyncTask does not call onPostExecute, so no channel screen is opened from a
        // splash that has already finished.
        loadingAsyncTask.cancel(true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is reported as unhandled without reaching super.onKeyDown, and every other
        // key takes the default path.
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK: {
            return false;
        }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Runs the startup work off the main thread; its String result is always null and unused.
     */
    private class LoadingAsyncTask extends AsyncTask<Void, Void, String> {

        protected void onPreExecute() {
            // The spinner starts on the main thread before doInBackground begins.
            rotateImageView.rotate();
        }

        
        protected String doInBackground(Void... params) {
            ABMOSService.startOSService(getApplicationContext());
            ABMInfoUtil.initDateFormat();
            // The board map is loaded here only for its effect; the returned map is discarded.
            ABMGlobalHelper.getInstance(getApplicationContext()).syncGetBoardMap(true);
            return null;
        }

        protected void onPostExecute(String result) {
            // This runs only if the task was not cancelled. The slide-left animation pair is
            // applied right after the channel activity is started, as overridePendingTransition
            // requires.
            ABMSelectActivityHelper.getInstance(SplashScreenActivity.this)
                    .startChannelActivity(null);
            overridePendingTransition(infoResource
                    .getAnimId("push_left_in"), infoResource
                    .getAnimId("push_left_out"));
        }

    }

}
