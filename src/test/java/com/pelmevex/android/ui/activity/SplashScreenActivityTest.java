package com.pelmevex.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;

import com.brasanix.forum.android.api.BaseRestfulApiRequester;
import com.brasanix.forum.android.db.BoardDBUtil;
import com.pelmevex.android.api.InfoRestfulApiRequester;
import com.pelmevex.android.db.SharedPreferencesDB;
import com.pelmevex.android.ui.activity.channel.Channel1FragmentActivity;
import com.pelmevex.android.ui.activity.channel.Channel3FragmentActivity;
import com.pelmevex.android.ui.activity.helper.ABMGlobalHelper;
import com.pelmevex.android.ui.activity.helper.ABMSelectActivityHelper;
import com.pelmevex.android.util.ABMInfoResource;
import com.pelmevex.android.util.MCBitmapImageCache;

import standin.AdServer;
import standin.ContentServer;
import standin.StartApp;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

	private Context context;
	private ContentServer contentServer;
	private AdServer adServer;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		// Singletons keep the Context and caches of the previous test's application.
		for (Class<?> c : new Class<?>[] { SharedPreferencesDB.class,
				com.brasanix.forum.android.db.SharedPreferencesDB.class,
				com.brasanix.ad.android.db.SharedPreferencesDB.class, BoardDBUtil.class,
				ABMGlobalHelper.class, ABMSelectActivityHelper.class, ABMInfoResource.class }) {
			for (Field f : c.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
		MCBitmapImageCache.clearInstanceMap();
		contentServer = ContentServer.start(0);
		adServer = AdServer.start(0);
		BaseRestfulApiRequester.BASE_REQUEST_DOMAIN_URL = contentServer.getBaseUrl();
		BaseRestfulApiRequester.REQUEST_DOMAIN_URL = contentServer.getBaseUrl() + "infosdk/";
		BaseRestfulApiRequester.REQUEST_DOMAIN_PLATFORM_URL = contentServer.getBaseUrl();
		com.brasanix.ad.android.api.BaseRestfulApiRequester.BASE_URL = adServer.getBaseUrl();
	}

	@After
	public void tearDown() {
		contentServer.stop();
		adServer.stop();
	}

	@Test
	public void channelOneShowsTheServersBoards() throws Exception {
		Activity channel = startFromSplash("1", Channel1FragmentActivity.class);
		assertEquals(Arrays.asList("Headlines", "Tech", "Sports"), StartApp.tileTexts(channel));
	}

	@Test
	public void channelThreeShowsTheServersBoards() throws Exception {
		Activity channel = startFromSplash("3", Channel3FragmentActivity.class);
		assertEquals(Arrays.asList("Headlines", "Tech", "Sports"), StartApp.tileTexts(channel));
	}

	@Test
	public void refreshAsksTheServerRatherThanTheCache() throws Exception {
		String boardJson = InfoRestfulApiRequester.getBoards(context);
		BoardDBUtil.getInstance(context).updateBoardJsonString(
				boardJson.replace("Headlines", "Old headlines"));
		Activity channel = startFromSplash("1", Channel1FragmentActivity.class);
		assertTrue(StartApp.tileTexts(channel).contains("Old headlines"));

		channel.findViewById(ABMInfoResource.getInstance(context).getViewId("channel1_refresh_btn"))
				.performClick();
		for (int i = 0; i < 100 && !StartApp.tileTexts(channel).contains("Headlines"); i++) {
			StartApp.idle();
		}
		assertTrue(StartApp.tileTexts(channel).contains("Headlines"));
		assertFalse(StartApp.tileTexts(channel).contains("Old headlines"));
	}

	@Test
	public void theExitQuestionFinishesEveryOpenScreen() throws Exception {
		Activity channel = startFromSplash("1", Channel1FragmentActivity.class);
		channel.findViewById(ABMInfoResource.getInstance(context).getViewId("channel1_ad_channel_btn"))
				.performClick();
		Activity web = StartApp.open(shadowOf(channel).getNextStartedActivity());
		assertTrue(web instanceof WebViewClientActivity);

		channel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StartApp.idle();
		assertTrue(channel.isFinishing());
		assertTrue(web.isFinishing());
	}

	/**
	 * Runs the splash screen with this channel id in the cached configuration and opens the screen
	 * it starts.
	 */
	private Activity startFromSplash(String channelId, Class<?> expected) throws Exception {
		SharedPreferencesDB.getInstance(context).setConfigJson(
				"{\"channelIds\":\"" + channelId + "\",\"listIds\":\"4\",\"detailIds\":\"1\"}");
		ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(
				SplashScreenActivity.class).setup();
		Intent next = null;
		for (int i = 0; i < 100 && next == null; i++) {
			StartApp.idle();
			next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		assertNotNull(next);
		// The channel screen covers the splash screen, which finishes itself once stopped.
		splash.pause().stop();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		return StartApp.open(next);
	}
}
