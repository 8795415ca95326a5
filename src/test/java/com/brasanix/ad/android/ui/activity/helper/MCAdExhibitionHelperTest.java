package com.brasanix.ad.android.ui.activity.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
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
import com.baidu.location.LocationClient;
import com.brasanix.ad.android.model.AdApkModel;
import com.brasanix.ad.android.model.AdModel;
import com.brasanix.ad.android.os.service.MCDLApkOSService;
import com.brasanix.ad.android.os.service.MCDownloadApkOSService;
import com.brasanix.ad.android.service.impl.AdDownloadFileThread;
import com.brasanix.ad.android.service.impl.AdServiceImpl;
import com.brasanix.ad.android.ui.activity.MCAdDownloadActivity;
import com.brasanix.ad.android.ui.activity.delegate.MCAdGetViewDelegate;
import com.brasanix.ad.android.ui.activity.receiver.AdNotificationReceiver;
import com.brasanix.ad.android.ui.activity.receiver.AdUpdateReceiver;
import com.brasanix.ad.android.ui.widget.MCAdExhibition;
import com.brasanix.ad.android.util.AdServiceUtil;
import com.brasanix.ad.android.util.AsyncTaskLoaderImage;
import com.brasanix.ad.android.util.DownloadUtil;
import com.brasanix.ad.android.util.ImageCache;
import com.brasanix.ad.android.util.ImageLoader;
import com.brasanix.ad.android.util.LocationUtil;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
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

		// the next screen's ads are built in that screen
		Activity next = Robolectric.buildActivity(Activity.class).setup().get();
		RelativeLayout nextBox = new RelativeLayout(next);
		MCAdExhibitionHelper.setAdViewBox(next, nextBox, 3041, LayoutInflater.from(next),
				ads.subList(2, 3), "comment_list", new MCAdHelper(next), APP_KEY);
		shadowOf(Looper.getMainLooper()).idle();
		BaseRestfulApiRequester.BASE_URL = server.getBaseUrl();
		assertSame(next, nextBox.findViewById(MCAdResource.getInstance(next).getViewId(
				"mc_ad_one_long_text")).getContext());
	}

	@Test
	public void adsStartTwiceInAnAppThatDeclaresNoChannel() throws Exception {
		// no meta-data in the manifest; the second start comes before the first location answer
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(
				activity.getPackageName()).applicationInfo.metaData = null;
		MCAdExhibitionHelper.haveAd(activity, APP_KEY, null, 0);
		Field client = LocationUtil.class.getDeclaredField("mLocationClient");
		client.setAccessible(true);
		LocationClient first = (LocationClient) client.get(null);

		startAds();

		// the first start's location client was stopped
		assertFalse(first.isStarted());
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
	public void aFailedDownloadStartsAgainFromTheRetryButtonOfItsNotification() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		reset(MCAdLaunchReceiverHelper.class, "adLaunchReceiverHelper");
		MCAdExhibitionHelper.checkReceiver(activity);
		ServiceController<MCDLApkOSService> updates = Robolectric.buildService(MCDLApkOSService.class)
				.create();
		int found = 0;
		for (ShadowApplication.Wrapper w : shadowOf(activity.getApplication()).getRegisteredReceivers()) {
			if (w.broadcastReceiver instanceof AdNotificationReceiver
					|| w.broadcastReceiver instanceof AdUpdateReceiver) {
				// only the app itself can send them a download
				assertEquals(Context.RECEIVER_NOT_EXPORTED, w.flags & Context.RECEIVER_NOT_EXPORTED);
				found++;
			}
		}
		assertEquals(2, found);
		updates.destroy();
		ServiceController<MCDownloadApkOSService> service = Robolectric.buildService(
				MCDownloadApkOSService.class).create().startCommand(0, 1);
		try {
			String apkUrl = server.getBaseUrl() + "apk/demo.apk";
			AdApkModel model = new AdApkModel();
			model.setApkDLUrl(apkUrl);
			model.setMD5DownloadLink(StringUtil.getMD5Str(apkUrl));
			model.setNotificationId(1001);
			model.setDownloadName("demo.apk");
			// the download folder is not made yet, so the apk can't be written
			new AdDownloadFileThread(activity, model).run();
			shadowOf(Looper.getMainLooper()).idle();
			final NotificationManager nm = (NotificationManager) activity.getSystemService(
					Context.NOTIFICATION_SERVICE);
			Notification failed = shadowOf(nm).getNotification(1001);
			DownloadUtil.isExistDir(activity);

			failed.contentIntent.send();

			final File apk = new File(MCLibIOUtil.getBaseLocalLocation(activity)
					+ DownloadUtil.APK_DOWNLOAD_DIR + model.getMD5DownloadLink());
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return shadowOf(nm).getNotification(1001) == null;
				}
			});
			assertEquals(server.getApkSize(), apk.length());
		} finally {
			service.destroy();
		}
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aPictureComesAfterABadFileInTheCacheAndAfterACancel() throws Exception {
		// a cached picture file that does not decode is fetched again
		reset(ImageCache.class, "_instance");
		String url = server.getBaseUrl() + "img/a3042.png";
		File bad = new File(MCLibIOUtil.getBaseLocalLocation(activity) + ImageLoader.LOCAL_POSITION_DIR
				+ ImageCache.getHash(url));
		bad.getParentFile().mkdirs();
		OutputStream os = new FileOutputStream(bad);
		os.write(new byte[] { 1, 2, 3 });
		os.close();
		final List<Object> loaded = Collections.synchronizedList(new ArrayList<Object>());
		ImageCache.ImageCallback drawn = new ImageCache.ImageCallback() {
			public void onImageLoaded(Drawable drawable, String u) {
				loaded.add(drawable);
			}
		};
		ImageCache.getInstance(activity).loadAsync(url, drawn);
		waitForSize(loaded, 1);
		ImageCache.getInstance(activity).loadAsync(url, drawn);
		waitForSize(loaded, 2);
		assertNotNull(loaded.get(1));

		// a screen goes while its picture downloads and comes back before that download ends
		URLConnection picture = new URL(url).openConnection();
		byte[] png = new byte[picture.getContentLength()];
		new DataInputStream(picture.getInputStream()).readFully(png);
		ServerSocket slow = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
		String slowUrl = "http://127.0.0.1:" + slow.getLocalPort() + "/a.png";
		AsyncTaskLoaderImage loader = AsyncTaskLoaderImage.getInstance(activity, "cancelled");
		loader.loadAsync(slowUrl, null);
		Socket first = slow.accept();
		loader.recycleBitmaps(slowUrl);
		loader.loadAsync(slowUrl, new AsyncTaskLoaderImage.BitmapImageCallback() {
			public void onImageLoaded(Bitmap bitmap, String u) {
				loaded.add(bitmap);
			}
		});
		Socket second = slow.accept();
		answer(first, png);
		// the cancelled download ends first
		Thread.sleep(500);
		answer(second, png);
		waitForSize(loaded, 3);
		slow.close();
		assertNotNull(loaded.get(2));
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

	private static void waitForSize(final List<Object> list, final int size) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.size() >= size;
			}
		});
	}

	/** reads the request on the socket and answers it with the picture */
	private static void answer(Socket socket, byte[] png) throws Exception {
		InputStream in = socket.getInputStream();
		int b;
		for (int last = 0; (b = in.read()) != -1 && (last = last << 8 | b) != 0x0d0a0d0a;) {
		}
		OutputStream out = socket.getOutputStream();
		out.write(("HTTP/1.1 200 OK\r\nContent-Type: image/png\r\nContent-Length: " + png.length
				+ "\r\nConnection: close\r\n\r\n").getBytes("US-ASCII"));
		out.write(png);
		socket.close();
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
