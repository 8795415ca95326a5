/*
 * Shows the web page given by the "weburl" intent extra in an embedded WebView, with back,
 * forward, refresh and close buttons and a progress bar. initData reads the URL before initViews
 * sets up the WebView and loads it, and initWidgetActions wires the buttons to the WebView's
 * history. Links open inside the same WebView through MyWebViewClient, and the device back key
 * steps back through that history before it leaves the activity.
 */
package com.pelmevex.android.ui.activity;

import android.graphics.Bitmap;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;

public class WebViewClientActivity extends BaseActivity {

    private ProgressBar webviewProgressbar;

    private ImageButton webviewRefreshBtn;
    private ImageButton webviewCloseBtn;
    private ImageButton webviewForwardBtn;
    private ImageButton webviewBackBtn;

    private String webUrl ;
    private WebView webviewBrowser;

    protected void initData() {
        // Null if the extra is absent; initViews loads whatever value is here.
        webUrl = getIntent().getStringExtra("weburl");
    }

    protected void initViews() {
        setContentView(infoResource.getLayoutId("webview_client"));

        webviewProgressbar = (ProgressBar) findViewById(infoResource.getViewId("webview_progressbar"));

        webviewRefreshBtn = (ImageButton) findViewById(infoResource.getViewId("webview_refresh_btn"));
        webviewCloseBtn = (ImageButton) findViewById(infoResource.getViewId("webview_close_btn"));
        webviewForwardBtn = (ImageButton) findViewById(infoResource.getViewId("webview_forward_btn"));
        webviewBackBtn = (ImageButton) findViewById(infoResource.getViewId("webview_back_btn"));

        webviewBrowser = (WebView) findViewById(infoResource.getViewId("webview_browser"));

        // 如果访问的页面中有Javascript， 则webview必须设置支持Javascript
        webviewBrowser.getSettings().setJavaScriptEnabled(true);
        // 设置支持缩放
        webviewBrowser.getSettings().setSupportZoom(true);
        webviewBrowser.getSettings().setBuiltInZoomControls(true);

        // Android与Javascript之间交互
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // The bridge object is exposed to page scripts as "local_obj" only on API 17 and
            // later.
            webviewBrowser.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");
        }

        // 重写WebViewClient类， 加载并显示需要的网页
        webviewBrowser.setWebViewClient(new MyWebViewClient());

        webviewBrowser.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                // Receives progress values from 0 to 100 for the page being loaded.
                webviewProgressbar.setProgress(progress);
            }
        });

        // 打开网页
        webviewBrowser.loadUrl(webUrl);
    }

    protected void initWidgetActions() {
        webviewForwardBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                webviewBrowser.goForward();
            }
        });

        webviewBackBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                webviewBrowser.goBack();
            }
        });

        webviewCloseBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Before finishing, swaps in a plain client whose shouldOverrideUrlLoading returns
                // false, so any load still arriving is handled by the WebView itself and
                // MyWebViewClient no longer calls loadUrl.
                webviewBrowser.setWebViewClient(new WebViewClient() {
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    }

                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        return false;
                    }
                });
                WebViewClientActivity.this.finish();
            }
        });
        webviewRefreshBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                webviewBrowser.reload();
            }
        });

    }

    final class MyWebViewClient extends WebViewClient {
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // 重写此方法，将要显示的网页在此webView继续显示 。
            view.loadUrl(url);
            // Returning true tells the WebView the URL is handled, here by loading it into this
            // same view, so the link does not leave the app.
            return true; // 这是关键
        }

        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    }

    final class InJavaScriptLocalObj {
        public void showSource(String html) {
        }
    }
    
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        // Only the first event of a held back key is used; repeats fall through to the default
        // handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            // The null check covers key events that arrive before initViews has assigned the
            // browser.
            if(webviewBrowser!=null && webviewBrowser.canGoBack()){
                webviewBrowser.goBack();
            }else{
                handled = super.onKeyDown(keyCode, event);
            }
        }else{
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed, which starts finishing the activity; the plain client
        // lets late navigations load in the WebView without going through MyWebViewClient.
        webviewBrowser.setWebViewClient(new WebViewClient() {
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });
    }
}
