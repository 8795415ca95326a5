package com.brasanix.ad.android.ui.activity.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brasanix.ad.android.api.BaseRestfulApiRequester;
import com.brasanix.ad.android.db.SharedPreferencesDB;
import com.brasanix.ad.android.model.AdModel;
import com.brasanix.ad.android.os.service.MCDownloadApkOSService;
import com.brasanix.ad.android.service.impl.AdServiceImpl;
import com.brasanix.ad.android.ui.activity.MCAdDownloadActivity;
import com.brasanix.ad.android.ui.activity.delegate.MCAdGetViewDelegate;
import com.brasanix.ad.android.ui.widget.MCAdExhibition;
import com.brasanix.ad.android.util.AdServiceUtil;
import com.brasanix.ad.android.util.DownloadUtil;
import com.brasanix.ad.android.util.MCAdResource;
import com.brasanix.ad.android.util.MCLibIOUtil;
import com.brasanix.ad.android.util.MCPositionUtil;
import com.brasanix.ad.android.util.StringUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.AdServer;

@RunWith(RobolectricTestRunner.class)
public class MCAdExhibitionHelperTest {

	private static final String APP_KEY = "news4085key";

	private AdServer server;
	private Activity activity;
	private MCAdHelper mcAdHelper;

	@Before
	public void setUp() throws Exception {
		// The SDK keeps its first Context in these singletons; each test has a new application.
		reset(SharedPreferencesDB.class, "sharedPreferencesDB");
		reset(MCAdResource.class, "adResource");
		reset(MCAdExhibition.class, "adExhibition");
		reset(AdServiceUtil.class, "adService");
		server = AdServer.start(0);
		BaseRestfulApiRequester.BASE_URL = server.getBaseUrl();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		mcAdHelper = new MCAdHelper(activity);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void adsLandInThePositionsThatAListPageAsksFor() throws Exception {
		startAds();
		// List4Activity, page 1 of 20 rows
		List<Integer> positions = MCPositionUtil.createRefreshPosition(3041, 20, 20, 3);

		List<AdModel> ads = getAdData(positions);

		assertEquals("3043,3042,3041", server.getRequests("ad/get").get(0).get("po"));
		List<Integer> landed = new ArrayList<Integer>();
		for (AdModel ad : ads) {
			landed.add(ad.getPo() * 1000 + ad.getId());
		}
		assertEquals(Arrays.asList(3043 * 1000 + 143, 3042 * 1000 + 142, 3041 * 1000 + 141), landed);

		// the picture ad at 3042 shows once its picture is in, and its show is reported
		final RelativeLayout box = new RelativeLayout(activity);
		MCAdExhibitionHelper.setAdViewBox(activity, box, 3042, LayoutInflater.from(activity),
				ads.subList(1, 2), "comment_list", mcAdHelper, APP_KEY);
		// the ad view set BASE_URL from mc_ad_request_url
		BaseRestfulApiRequester.BASE_URL = server.getBaseUrl();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return box.getChildCount() > 0 && server.count("t/show") == 1;
			}
		});
		assertEquals(View.VISIBLE, box.getVisibility());
	}

	@Test
	public void aClickOnADownloadAdOpensItsGotoPageWhoseApkDownloadRunsToItsEndAndIsReported()
			throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		startAds();
		Intent serviceIntent = shadowOf(activity).getNextStartedService();
		assertEquals(MCDownloadApkOSService.class.getName(), serviceIntent.getComponent().getClassName());
		ServiceController<MCDownloadApkOSService> service = Robolectric.buildService(
				MCDownloadApkOSService.class, serviceIntent).create().startCommand(0, 1);
		try {
			// the detail screen: 3012 above the text, 3011 below
			List<AdModel> detailAds = getAdData(Arrays.asList(3012, 3011));
			List<AdModel> top = new ArrayList<AdModel>();
			for (AdModel ad : detailAds) {
				if (ad.getPo() == 3012) {
					top.add(ad);
				}
			}
			RelativeLayout box = new RelativeLayout(activity);
			MCAdExhibitionHelper.setAdViewBox(activity, box, 3012, LayoutInflater.from(activity),
					top, "comment_list", mcAdHelper, APP_KEY);
			shadowOf(Looper.getMainLooper()).idle();
			// the first ad view sets BASE_URL from mc_ad_request_url; point it back at the stand-in
			BaseRestfulApiRequester.BASE_URL = server.getBaseUrl();
			TextView text = (TextView) box.findViewById(MCAdResource.getInstance(activity).getViewId(
					"mc_ad_one_long_text"));
			assertEquals("Get the Demo app", text.getText().toString());

			text.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));

			Intent click = shadowOf(activity).getNextStartedActivity();
			assertEquals(MCAdDownloadActivity.class.getName(), click.getComponent().getClassName());
			String goToUrl = click.getStringExtra("goToUrl");
			assertTrue(goToUrl, goToUrl.startsWith(server.getBaseUrl() + "ad/goto?ak=" + APP_KEY));
			MCAdDownloadActivity page = Robolectric.buildActivity(MCAdDownloadActivity.class, click)
					.setup().get();
			WebView webView = (WebView) page.findViewById(MCAdResource.getInstance(page).getViewId(
					"mc_ad_web_view"));
			assertEquals(goToUrl, shadowOf(webView).getLastLoadedUrl());

			// the WebView hands the landing page's apk link to its download listener
			String apkUrl = findApkLink(goToUrl);
			shadowOf(webView).getDownloadListener().onDownloadStart(apkUrl, "", "",
					"application/vnd.android.package-archive", server.getApkSize());
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return server.count("ad/download") == 1;
				}
			});

			Map<String, String> report = server.getRequests("ad/download").get(0);
			assertEquals("112", report.get("aid"));
			assertEquals("3012", report.get("po"));
			assertEquals("com.demo.app", report.get("app"));
			String md5 = StringUtil.getMD5Str(apkUrl);
			File apk = new File(MCLibIOUtil.getBaseLocalLocation(page) + DownloadUtil.APK_DOWNLOAD_DIR
					+ md5);
			assertEquals(server.getApkSize(), apk.length());
			assertEquals(2, new AdServiceImpl(page).getDLAdApkModelByUrl(md5).getApkDLStatus());
			Intent install = shadowOf(page).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals(apk.getAbsolutePath(), install.getData().getPath());
		} finally {
			service.destroy();
		}
	}

	@Test
	public void noAdIsAskedForWhenTheServerSaysItHasNone() throws Exception {
		server.setHaveAd(false);
		MCAdExhibitionHelper.haveAd(activity, APP_KEY, null, 0);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return SharedPreferencesDB.getInstance(activity).getIsHaveAd(APP_KEY) == -1;
			}
		});
		final List<AdModel>[] result = new List[1];

		MCAdExhibitionHelper.getAdData(activity, Arrays.asList(3012, 3011), mcAdHelper, null,
				new MCAdGetViewDelegate() {
					public void updateMCAdView(List<AdModel> ads) {
						result[0] = ads;
					}
				}, APP_KEY);
		// the task runs on the serial executor; a later task there runs after it
		final CountDownLatch done = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
			public void run() {
				done.countDown();
			}
		});
		assertTrue(done.await(10, TimeUnit.SECONDS));
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(1, server.count("ad/have"));
		assertEquals(0, server.count("ad/get"));
		assertNull(result[0]);
	}

	/** what SplashScreenActivity does; returns once the server's answer is stored */
	private void startAds() throws Exception {
		MCAdExhibitionHelper.haveAd(activity, APP_KEY, null, 0);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return SharedPreferencesDB.getInstance(activity).getIsHaveAd(APP_KEY) == 1;
			}
		});
	}

	/** what the screens do: asks in the background, gets the ads on the UI thread */
	private List<AdModel> getAdData(List<Integer> positions) throws Exception {
		final List<AdModel>[] result = new List[1];
		MCAdExhibitionHelper.getAdData(activity, positions, mcAdHelper, null,
				new MCAdGetViewDelegate() {
					public void updateMCAdView(List<AdModel> ads) {
						result[0] = ads;
					}
				}, APP_KEY);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return result[0] != null;
			}
		});
		assertFalse(result[0].isEmpty());
		return result[0];
	}

	private static String findApkLink(String pageUrl) throws Exception {
		InputStream is = new URL(pageUrl).openStream();
		String html = new Scanner(is, "UTF-8").useDelimiter("\\A").next();
		is.close();
		Matcher m = Pattern.compile("href=\"([^\"]*\\.apk[^\"]*)\"").matcher(html);
		assertTrue(html, m.find());
		return m.group(1).replace("&amp;", "&");
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	private static void reset(Class<?> type, String field) throws Exception {
		Field f = type.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, null);
	}
}
