/*
 * In-app browser for ad landing pages. initData reads the target URL and ad identifiers from the
 * launching Intent. initViews inflates the layout and loads that URL, so initData has to run
 * first. When a page starts a download, downloadApk reads the APK info from the URL query, opens
 * the app if it is already installed, refuses a second download while one is running, reserves a
 * notification id and queues an AdDownloadFileThread on MCDownloadApkOSService.
 */
package com.brasanix.ad.android.ui.activity;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.brasanix.ad.android.constant.MCAdConstant;
import com.brasanix.ad.android.model.AdApkModel;
import com.brasanix.ad.android.model.AdDownloadInfoModel;
import com.brasanix.ad.android.os.service.MCDownloadApkOSService;
import com.brasanix.ad.android.service.AdService;
import com.brasanix.ad.android.service.impl.AdDownloadFileThread;
import com.brasanix.ad.android.service.impl.AdServiceImpl;
import com.brasanix.ad.android.util.ApkUtil;
import com.brasanix.ad.android.util.DateUtil;
import com.brasanix.ad.android.util.DownloadUtil;
import com.brasanix.ad.android.util.MCLogUtil;
import com.brasanix.ad.android.util.NotificationUtil;
import com.brasanix.ad.android.util.PackageUtil;
import com.brasanix.ad.android.util.StringUtil;

import java.net.URL;

/**
 * 浏览器界面
 * 
 */
public class MCAdDownloadActivity extends BaseActivity implements MCAdConstant {
	private WebView webView;
	private ImageButton forwardBtn;
	private ImageButton backBtn;
	private ImageButton refreshBtn;
	private ImageButton closeBtn;
	private ProgressBar progressBar;
	private String url;
	private NotificationManager nm;
	private AdService adService;
	private int adId;
	private int adPosition;
	private String appKey;
	/**
	 * getDownloadName cuts longer file names to this many characters plus "...".
	 */
	private final int downloadNameMaxLen = 15;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		// Without an Intent the fields keep their defaults (null strings, zero ids); with one, a
		// missing adId or adPosition extra becomes -1.
		if (null != intent) {
			url = intent.getStringExtra("goToUrl");
			adId = intent.getIntExtra("adId", -1);
			adPosition = intent.getIntExtra("adPosition", -1);
			appKey = intent.getStringExtra("appKey");
		}

		// Only getNotificationId uses this, to cancel an earlier notification before its id is
		// reused.
		nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		adService = new AdServiceImpl(this);
	}

	@Override
	protected void initViews() {
		// Layout and view ids are looked up by resource name through adResource.
		setContentView(adResource
				.getLayoutId("mc_ad_widget_web_view"));
		webView = (WebView) findViewById(adResource
				.getViewId("mc_ad_web_view"));
		forwardBtn = (ImageButton) findViewById(adResource
				.getViewId("mc_ad_forward_btn"));
		backBtn = (ImageButton) findViewById(adResource
				.getViewId("mc_ad_back_btn"));
		refreshBtn = (ImageButton) findViewById(adResource
				.getViewId("mc_ad_refresh_btn"));
		closeBtn = (ImageButton) findViewById(adResource
				.getViewId("mc_ad_close_btn"));
		progressBar = (ProgressBar) findViewById(adResource
				.getViewId("mc_ad_webview_progress_bar"));

		// Needs both the url read in initData and the webView found above.
		initWebView(url);
	}

	@Override
	protected void initWidgetActions() {
		forwardBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (null != webView && webView.canGoForward()) {
					webView.goForward();
				}
			}
		});

		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (null != webView && webView.canGoBack()) {
					webView.goBack();
				}

			}
		});

		refreshBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				webView.reload();
			}
		});

		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Before finishing, the intercepting client is replaced by one that returns false,
				// so any load fired while closing is left to the WebView instead of the loadUrl
				// override.
				webView.setWebViewClient(new WebViewClient() {
					@Override
					public void onPageStarted(WebView view, String url,
							Bitmap favicon) {
					}

					@Override
					public boolean shouldOverrideUrlLoading(WebView view,
							String url) {
						return false;
					}
				});
				finish();
			}
		});
	}

	/**
	 * 初始化WEB控件属性
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView(final String url) {
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setSupportZoom(true);

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// The 0-100 progress value is passed to the bar unchanged.
				progressBar.setProgress(progress);
			}
		});
		webView.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				// Downloads are not rendered; the URL goes to downloadApk, which decides whether
				// to launch, warn or queue.
				downloadApk(url);
				MCLogUtil.e("downloadApk", "url=" + url);
			}
		});

		webView.loadUrl(url);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of a held key is handled. With web history it goes back one page;
		// otherwise the superclass handles the key.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			if (webView != null && webView.canGoBack()) {
				webView.goBack();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void downloadApk(String url) {
		// Starts as an empty model so the package-name check and the finally block still work when
		// the URL has no query.
		AdDownloadInfoModel apkDownloadInfoModel = new AdDownloadInfoModel();
		String packageName = null;
		try {
			if (!DownloadUtil.isExistSD(this)) {
				warnMessageById("mc_ad_download_no_sd");
				return;
			}
			// A malformed URL throws here and is caught below, so nothing is queued.
			URL apkUrl = new URL(url);

			String query = apkUrl.getQuery();
			if (null != query) {
				// The query string is turned into the APK info, which holds the package name and
				// the isClosed flag.
				apkDownloadInfoModel = adService.getApkInfoModel(query);
			}
			packageName = apkDownloadInfoModel.getPackageName();
			if (null != packageName && !"".equals(packageName)
					&& PackageUtil.isInstallApk(packageName, this)) {
				ApkUtil.launchApk(this, packageName);
				return;
			}
			// The MD5 of the full URL is the key for the stored download record of this APK.
			String mD5DownloadLink = StringUtil.getMD5Str(url);
			AdApkModel adApkModel = adService
					.getDLAdApkModelByUrl(mD5DownloadLink);
			MCLogUtil.e("",
					"mD5DownloadLink" + mD5DownloadLink + "|jsonStr4="
							+ query + "__" + apkUrl.getPath()
							+ ",apkInfoModel="
							+ (adApkModel == null ? "null" : adApkModel));
			if (adApkModel != null && adApkModel.getApkDLStatus() == APK_STATUS_ING) {
				warnMessageById("mc_ad_download_ing");
				return;
			}

			// A notification id is reserved before the directory check, so one is taken even when
			// the directory cannot be created.
			int notificationId = getNotificationId(adApkModel, url);

			// Only the two listed status values lead to an action; any other value does nothing.
			int downloadStatus = DownloadUtil.isExistDir(this);
			switch (downloadStatus) {
			case DOWNLOAD_APK_PATH_CREATE_SUCC:
				String downloadName = getDownloadName(apkUrl.getPath());
				adApkModel = createAdApkModel(url,
						mD5DownloadLink, packageName, downloadName,
						notificationId);
				AdDownloadFileThread downloadFileThread = new AdDownloadFileThread(
						this, adApkModel);
				MCDownloadApkOSService.addThread(downloadFileThread);
				break;
			case DOWNLOAD_APK_PATH_CREATE_FAIL:
				warnMessageById("mc_ad_download_sd_fail");
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs after every path, including the early returns and exceptions. An isClosed of 0
			// closes the browser through the close button's handler. The null check covers
			// getApkInfoModel returning null.
			if(apkDownloadInfoModel != null){
				if (apkDownloadInfoModel.getIsClosed() == 0) {
					closeBtn.performClick();
				}
			}
		}
	}

	private AdApkModel createAdApkModel(String url,
			String mD5DownloadLink, String packageName, String downloadName,
			int notificationId) {
		AdApkModel adApkModel = new AdApkModel();
		adApkModel.setAdId(adId);
		adApkModel.setAdPosition(adPosition);
		adApkModel.setAppPackName((packageName == null)?"":packageName);
		adApkModel.setDownloadTime(DateUtil.getGenericCurrentTime());
		adApkModel.setAppKey(appKey);
		adApkModel.setNotificationId(notificationId);
		adApkModel.setDownloadName(downloadName);
		adApkModel.setApkDLUrl(url);
		adApkModel.setMD5DownloadLink(mD5DownloadLink);
		return adApkModel;
	}

	/**
	 * A finished download (APK_STATUS_OVER) reuses the id saved for this URL and cancels its old
	 * notification; -1 means none was saved. Every other case adds a new id for the URL.
	 */
	private int getNotificationId(AdApkModel adApkModel, String url) {
		int notificationId;
		if (adApkModel != null && adApkModel.getApkDLStatus() == APK_STATUS_OVER) {
			int savedNotificationId = NotificationUtil.getNotification().get(url);
			if (savedNotificationId != -1) {
				notificationId = savedNotificationId;
				nm.cancel(savedNotificationId);
			} else {
				notificationId = NotificationUtil.getNotification().add(url);
			}
		} else {
			notificationId = NotificationUtil.getNotification().add(url);
		}
		return notificationId;
	}

	/**
	 * Keeps the text after the last "/": "/files/MyVeryLongGameInstaller.apk" gives 27 characters,
	 * cut to "MyVeryLongGameI...". With no "/", lastIndexOf gives -1, so the whole string is kept.
	 */
	private String getDownloadName(String url) {
		String downloadName = url;
		downloadName = downloadName.substring(downloadName.lastIndexOf("/") + 1);
		if (downloadName.length() > downloadNameMaxLen) {
			downloadName = downloadName.substring(0, downloadNameMaxLen)
					+ "...";
		}
		return downloadName;
	}
}
