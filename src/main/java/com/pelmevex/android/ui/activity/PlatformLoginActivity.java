/*
 * Loads a platform login page in a WebView and checks every page start for a result URL. A URL on
 * the platform host containing "success.jsp" has its query string URL-decoded and parsed into a
 * UserInfoModel. A registered user is sent to AuthorizationSuccActivity with the model and the
 * platform id. In both the registered and unregistered cases the static loginDelegate is told to
 * finish first, and then back() runs. A "fail.jsp" URL or any parse failure shows a warning toast
 * and calls back(). Any other page shows the loading box, which onPageFinished hides.
 */
package com.pelmevex.android.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pelmevex.android.constant.MCConstant;
import com.pelmevex.android.ui.activity.delegate.RegLoginFinishDelegate;
import com.pelmevex.android.util.MCErrorUtil;
import com.brasanix.forum.android.api.BaseRestfulApiRequester;
import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.model.UserInfoModel;
import com.brasanix.forum.android.service.impl.UserServiceImpl;
import com.brasanix.forum.android.util.MCLogUtil;
import com.brasanix.forum.android.util.PhoneUtil;
import com.brasanix.share.android.widget.MCShareProgressBar;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;

public class PlatformLoginActivity extends BaseActivity implements MCConstant {
    private ImageButton backBtn;
    private ImageButton refreshBtn;
    private WebView platformWebView;
    private RelativeLayout mcForumLoadingbox;
    private MCShareProgressBar mcForumProgressBar;
    private UserInfoModel userInfoModel;
    /**
     * Static, so it is shared by every instance. It stays null until setLoginDelegate is called,
     * and the success path calls it without a null check.
     */
    private static RegLoginFinishDelegate loginDelegate;
    private String jsonStr;
    private long platformId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initData() {
        // Defaults to 0 when the intent has no PLATFORM_ID extra.
        platformId = getIntent().getLongExtra(PLATFORM_ID,
            0L);
    }

    @Override
    protected void initViews() {
        setContentView(infoResource.getLayoutId("platform_webview"));
        backBtn = (ImageButton) findViewById(infoResource.getViewId("back_btn"));
        refreshBtn = (ImageButton) findViewById(infoResource
            .getViewId("web_refresh_btn"));
        platformWebView = (WebView) findViewById(infoResource
            .getViewId("webview"));
        mcForumLoadingbox = (RelativeLayout) findViewById(infoResource
            .getViewId("loading_box"));
        mcForumProgressBar = (MCShareProgressBar) findViewById(infoResource
            .getViewId("web_progressbar"));
        platformWebView.getSettings().setJavaScriptEnabled(true);
        platformWebView.requestFocus(View.FOCUS_DOWN);
        // Loads the login page as soon as the views exist, using the id read in initData().
        initData(platformId);
    }

    public void initData(long platformId) {
        // If the views are not built yet, initViews runs first and itself loads a page for the
        // current field value. The lines below then load again for the given id.
        if (platformWebView == null) {
            initViews();
        }
        this.platformId = platformId;
        // Clearing the view and the history lets a refresh start from an empty page, with no
        // earlier login pages to go back to.
        platformWebView.clearView();
        platformWebView.clearHistory();
        String forumKey = SharedPreferencesDB.getInstance(this).getForumKey();
        String imsi = PhoneUtil.getIMSI(this);
        String imei = PhoneUtil.getIMEI(this);
        // For example, platformId 3 gives the platform base URL followed by
        // "wb/login.do?platformId=3&forumKey=…" plus the device and version parameters.
        String url = BaseRestfulApiRequester.REQUEST_DOMAIN_PLATFORM_URL
            + "wb/login.do?platformId=" + platformId + "&forumKey=" + forumKey
            + "&imsi=" + imsi + "&imei=" + imei + "&version=" + VERSION;
        fillWebViewPage(url);
    }

    protected void fillWebViewPage(String webUrl) {
        platformWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url,
                Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                MCLogUtil.i("MCShareWebView", "url = " + url);
                // The login result page carries the user info in its query string
                if (url != null && url.indexOf("success.jsp") > -1
                    && isPlatformUrl(url)) {
                    try {
                        URL urls = new URL(url);
                        // A URL with no query makes getQuery return null, and URLDecoder.decode
                        // then throws. The catch block below turns that into the failure toast.
                        jsonStr = urls.getQuery();
                        jsonStr = URLDecoder.decode(jsonStr, "UTF-8");
                        MCLogUtil.d("tag", "jsonStr received");
                    } catch (Exception e) {
                        Toast.makeText(
                            PlatformLoginActivity.this,
                            getResources()
                                .getString(
                                    infoResource
                                        .getStringId("platform_bind_fail_warn")),
                            Toast.LENGTH_SHORT).show();
                        back();
                        return;
                    }
                    // A null parse result falls through to the same failure toast as a decode
                    // error.
                    userInfoModel = new UserServiceImpl(
                        PlatformLoginActivity.this)
                        .parseOpenplatformUserInfo(jsonStr);
                    if (userInfoModel != null) {
                        if (userInfoModel.isRegister()) {
                            Intent intent = new Intent(
                                PlatformLoginActivity.this,
                                AuthorizationSuccActivity.class);
                            intent.putExtra(USER_INFO_MODEL, userInfoModel);
                            intent.putExtra(PLATFORM_ID, platformId);
                            // The delegate is finished before the success activity starts, and
                            // back() runs after that.
                            loginDelegate.activityFinish();
                            startActivity(intent);
                            back();
                        } else {
                            loginDelegate.activityFinish();
                            back();
                        }
                    } else {
                        Toast.makeText(
                            PlatformLoginActivity.this,
                            getResources().getString(
                                infoResource
                                    .getStringId("platform_bind_fail_warn")),
                            Toast.LENGTH_SHORT).show();
                        back();
                    }
                } else if (url != null && url.indexOf("fail.jsp") > -1) {
                    Toast.makeText(
                        PlatformLoginActivity.this,
                        getResources().getString(
                            infoResource
                                .getStringId("platform_bind_fail_warn")),
                        Toast.LENGTH_SHORT).show();
                    back();
                } else {
                    showLoading();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                hideLoading();
                // The progress bar is hidden after every finished page, whether or not it was a
                // result page.
                mcForumProgressBar.setVisibility(View.INVISIBLE);
            }

        });
        platformWebView.loadUrl(webUrl);
    }

    /**
     * Hosts are compared case-insensitively. A null or empty platform host, or a malformed URL on
     * either side, gives false.
     */
    private boolean isPlatformUrl(String url) {
        try {
            String platformHost = new URL(
                BaseRestfulApiRequester.REQUEST_DOMAIN_PLATFORM_URL).getHost();
            String host = new URL(url).getHost();
            return platformHost != null && platformHost.length() > 0
                && platformHost.equalsIgnoreCase(host);
        } catch (MalformedURLException e) {
            return false;
        }
    }

    protected void showLoading() {
        mcForumLoadingbox.setVisibility(View.VISIBLE);
        mcForumProgressBar.show();
    }

    protected void hideLoading() {
        mcForumLoadingbox.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void initWidgetActions() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads the login page from scratch for the same platform id.
                initData(platformId);
            }
        });
    }

    public static RegLoginFinishDelegate getLoginDelegate() {
        return loginDelegate;
    }

    public static void setLoginDelegate(RegLoginFinishDelegate loginDelegate) {
        PlatformLoginActivity.loginDelegate = loginDelegate;
    }

}
