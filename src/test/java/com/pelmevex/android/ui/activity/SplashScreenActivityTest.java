/*
 * Drives the splash screen through Robolectric with a cached configuration JSON and checks several
 * things. It checks which channel screen the splash launches and that the channel lists the boards
 * served by ContentServer. It checks that the refresh button replaces board JSON cached under a
 * changed name, and that confirming the back-key exit question finishes both the channel and a web
 * screen opened from it. It also checks that a splash stopped before its load is in starts
 * nothing. Every test relies on the per-test setup in StandInScreens for fresh singletons and
 * server URLs.
 */
package com.pelmevex.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;

import com.brasanix.forum.android.db.BoardDBUtil;
import com.pelmevex.android.api.InfoRestfulApiRequester;
import com.pelmevex.android.db.SharedPreferencesDB;
import com.pelmevex.android.ui.activity.channel.Channel1FragmentActivity;
import com.pelmevex.android.ui.activity.channel.Channel3FragmentActivity;

import standin.StartApp;

/**
 * The start: the splash screen opens the configured channel screen with the stand-in's boards.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest extends StandInScreens {

	@Test
	public void channelOneShowsTheServersBoards() throws Exception {
		Activity channel = startFromSplash("1", Channel1FragmentActivity.class);
		// Both channel tests expect the same three board names in the same order, so channel
		// layouts 1 and 3 must list the server's boards alike.
		assertEquals(Arrays.asList("Headlines", "Tech", "Sports"), StartApp.tileTexts(channel));
	}

	@Test
	public void channelThreeShowsTheServersBoards() throws Exception {
		Activity channel = startFromSplash("3", Channel3FragmentActivity.class);
		assertEquals(Arrays.asList("Headlines", "Tech", "Sports"), StartApp.tileTexts(channel));
	}

	@Test
	public void refreshAsksTheServerRatherThanTheCache() throws Exception {
		// The server's board JSON is written back into the board cache with Headlines renamed, so
		// "Old headlines" on the first screen shows the channel read the cache before going to the
		// server.
		String boardJson = InfoRestfulApiRequester.getBoards(context);
		BoardDBUtil.getInstance(context).updateBoardJsonString(
				boardJson.replace("Headlines", "Old headlines"));
		Activity channel = startFromSplash("1", Channel1FragmentActivity.class);
		assertTrue(StartApp.tileTexts(channel).contains("Old headlines"));

		channel.findViewById(res.getViewId("channel1_refresh_btn")).performClick();
		// Waiting for the server's name and then checking the cached name is gone means a refresh
		// that only added boards would fail.
		waitUntil(() -> StartApp.tileTexts(channel).contains("Headlines"));
		assertFalse(StartApp.tileTexts(channel).contains("Old headlines"));
	}

	@Test
	public void theExitQuestionFinishesEveryOpenScreen() throws Exception {
		Activity channel = startFromSplash("1", Channel1FragmentActivity.class);
		// A second screen is opened from the channel so the exit check covers a screen other than
		// the one that shows the dialog.
		channel.findViewById(res.getViewId("channel1_ad_channel_btn")).performClick();
		Activity web = StartApp.open(shadowOf(channel).getNextStartedActivity());
		assertTrue(web instanceof WebViewClientActivity);

		// Only ACTION_DOWN is dispatched; the cast of the latest dialog relies on the question
		// being shown without a matching ACTION_UP.
		channel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The idle step comes after the positive click and before the isFinishing checks, so work
		// queued by the click has a chance to run first.
		StartApp.idle();
		assertTrue(channel.isFinishing());
		assertTrue(web.isFinishing());
	}

	@Test
	public void homeDuringLoadingOpensNoChannelScreenLater() throws Exception {
		SharedPreferencesDB.getInstance(context).setConfigJson(
				"{\"channelIds\":\"1\",\"listIds\":\"4\",\"detailIds\":\"1\"}");
		// Home pressed while the boards still load: the splash stops before its load is in.
		Robolectric.buildActivity(SplashScreenActivity.class).create().start().resume().pause().stop();
		// Polls 100 idle rounds, half of what next() allows, and passes only if no start is
		// recorded in any of them; a start recorded after the 100th round would go unseen.
		Intent next = null;
		for (int i = 0; i < 100 && next == null; i++) {
			StartApp.idle();
			next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		assertNull(next);
	}

	/**
	 * Runs the splash screen with this channel id in the cached configuration and opens the screen
	 * it starts.
	 */
	private Activity startFromSplash(String channelId, Class<?> expected) throws Exception {
		SharedPreferencesDB.getInstance(context).setConfigJson(
				"{\"channelIds\":\"" + channelId + "\",\"listIds\":\"4\",\"detailIds\":\"1\"}");
		// setup() takes the splash through create, start, resume and visible, so it is in the
		// foreground while next() polls for the Intent it launches.
		ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(
				SplashScreenActivity.class).setup();
		Intent next = next();
		// The channel screen covers the splash screen, which finishes itself once stopped.
		splash.pause().stop();
		// The Intent is captured before the splash is paused and stopped, which keeps this path
		// apart from the home-press test, where the stop comes at once and no start is expected.
		assertEquals(expected.getName(), next.getComponent().getClassName());
		// Only the NEW_TASK bit is tested, so the check passes whatever other flags the Intent
		// carries.
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		return StartApp.open(next);
	}
}
