/*
 * Runs the account screens end to end under Robolectric by typing into views, clicking buttons,
 * and following each started activity with StartApp.open. Views and strings are found by layout
 * name through res, and the helpers at the bottom turn names into ids, text and clicks; context,
 * res, waitUntil, next() and login() come from the superclass. Screens outside the channel flow
 * are opened through openWithBoards, which fills ABMGlobalHelper's board map first. Several tests
 * point BaseRestfulApiRequester.REQUEST_DOMAIN_URL at port 1 on the local host to make requests
 * fail. UserServiceImpl then checks the login state the screens leave behind.
 */
package com.pelmevex.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;
import java.nio.file.StandardCopyOption;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.brasanix.forum.android.api.BaseRestfulApiRequester;
import com.brasanix.forum.android.api.ForumRestfulApiRequester;
import com.brasanix.forum.android.model.UserInfoModel;
import com.brasanix.forum.android.os.service.HeartMsgOSService;
import com.brasanix.forum.android.service.impl.FavoriteServiceImpl;
import com.brasanix.forum.android.service.impl.PostsServiceImpl;
import com.brasanix.forum.android.service.impl.UserServiceImpl;
import com.brasanix.forum.android.util.MD5Util;
import com.pelmevex.android.db.SharedPreferencesDB;
import com.pelmevex.android.ui.activity.adapter.PlatformLoginAdapter;
import com.pelmevex.android.ui.activity.channel.Channel1FragmentActivity;
import com.pelmevex.android.ui.activity.helper.ABMGlobalHelper;
import com.pelmevex.android.ui.widget.pulltorefresh.PullToRefreshListView;
import com.pelmevex.android.util.MCErrorUtil;

import standin.StartApp;

/**
 * The account screens against the stand-in servers: login, registration, platform sign-in and
 * the user's own screens.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest extends StandInScreens {

	private UserServiceImpl userService;

	@Before
	public void setUp() {
		// A fresh service per test reads the login state the screens store, so assertions see what
		// the screens saved, not a cached copy.
		userService = new UserServiceImpl(context);
	}

	@Test
	public void registeringSignsInAndRegSuccSavesTheNicknameAndAvatar() throws Exception {
		Activity regLogin = openWithBoards(RegLoginFragmentActivity.class);
		click(regLogin, "user_register_tab");
		type(regLogin, "user_register_email_edit", "new@example.com");
		type(regLogin, "user_register_password_edit", "newpass9");
		click(regLogin, "user_register_submit_btn");
		// Submitting a registration must start RegSuccActivity next and finish the login screen;
		// next fails the test on any other activity.
		RegSuccActivity succ = (RegSuccActivity) StartApp.open(next(RegSuccActivity.class));
		assertTrue(regLogin.isFinishing());
		assertTrue(userService.isLogin());

		// the e-mail nickname the server gave is replaced by the proposed one
		String nickname = "new" + userService.getLoginUserId();
		// The proposed nickname is "new" followed by the user id; for example, user id 42 gives
		// new42.
		assertEquals(nickname, text(succ, "user_input_username_btn"));
		// a camera photo, previewed and uploaded as the avatar, the second time as the network is back
		Files.copy(getClass().getResourceAsStream("/standin/teal.jpg"),
				new File(succ.cameraPath).toPath(), StandardCopyOption.REPLACE_EXISTING);
		// On the first pass the upload goes to port 1 and fails. The real URL is restored at the
		// end of that pass, so the second pass uploads successfully.
		String server = BaseRestfulApiRequester.REQUEST_DOMAIN_URL;
		BaseRestfulApiRequester.REQUEST_DOMAIN_URL = "http://127.0.0.1:1/";
		for (int i = 0; i < 2; i++) {
			// Each pass feeds the camera result back with request code 1, confirms with sure_btn,
			// and waits until the preview box is hidden before going on.
			succ.onActivityResult(1, Activity.RESULT_OK, null);
			click(succ, "sure_btn");
			waitUntil(() -> succ.findViewById(id("user_preview_box")).getVisibility() != View.VISIBLE);
			BaseRestfulApiRequester.REQUEST_DOMAIN_URL = server;
		}
		Drawable header = succ.findViewById(id("head_img")).getBackground();
		// The header background must hold the very bitmap object the screen keeps, showing the
		// uploaded photo is what is displayed.
		assertTrue(header instanceof BitmapDrawable && ((BitmapDrawable) header).getBitmap() == succ.bitmap);
		click(succ, "user_save_info_submit_btn");
		waitUntil(succ::isFinishing);
		assertEquals(nickname, userService.getNickname());
		UserInfoModel saved = userService.getUser();
		assertEquals(nickname, saved.getNickname());
		// Saving finishes the screen, stores the proposed nickname, and leaves an icon path under
		// /avatar/ from the upload.
		assertTrue(saved.getIcon().contains("/avatar/"));
	}

	@Test
	public void aWrongPasswordShowsTheServersMessage() throws Exception {
		Activity regLogin = openWithBoards(RegLoginFragmentActivity.class);
		login(regLogin, "wrong12");
		// The expected text comes from MCErrorUtil, so the check follows whatever message that
		// code maps to. The toast appears only after the request, so the test waits for it.
		String message = MCErrorUtil.convertErrorCode(context, "01010000");
		waitUntil(() -> message.equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(regLogin.isFinishing());
		assertFalse(userService.isLogin());
	}

	@Test
	public void myWhileLoggedOutLogsInAndGoesOnToUserMy() throws Exception {
		// Stores a configuration before the splash runs, so the splash leads to
		// Channel1FragmentActivity as the next line expects.
		SharedPreferencesDB.getInstance(context).setConfigJson(
				"{\"channelIds\":\"1\",\"listIds\":\"4\",\"detailIds\":\"1\"}");
		Robolectric.buildActivity(SplashScreenActivity.class).setup();
		Activity channel = StartApp.open(next(Channel1FragmentActivity.class));
		click(channel, "channel1_my_btn");
		Activity regLogin = StartApp.open(next(RegLoginFragmentActivity.class));
		login(regLogin, "secret1");
		// After logging in from the My button, the app goes on to UserMyActivity instead of back
		// to the channel.
		next(UserMyActivity.class);
		assertTrue(regLogin.isFinishing());
		assertTrue(userService.isLogin());
	}

	@Test
	public void theFavouritesScreenListsAFavouriteAndDeletesIt() throws Exception {
		login();
		Activity favor = openWithBoards(UserMyFavorActivity.class);
		String title = "City council approves new river bridge";
		// The favourites load asynchronously, so the test waits until the title is drawn before
		// using it.
		waitUntil(() -> findText(favor.getWindow().getDecorView(), title) != null);

		View row = findText(favor.getWindow().getDecorView(), title);
		// Walks up from the title's TextView to the first ancestor that contains the delete
		// button, which is that row of the list.
		while (row.findViewById(id("user_my_favor_item_del_btn")) == null) {
			row = (View) row.getParent();
		}
		row.findViewById(id("user_my_favor_item_del_btn")).performClick();
		waitUntil(() -> findText(favor.getWindow().getDecorView(), title) == null);
		// The server-side list must be empty afterwards, so this deleted favourite was the
		// reader's only one.
		assertTrue(new FavoriteServiceImpl(context).getUserFavoriteList(1, 20).isEmpty());
	}

	@Test
	public void aPasswordChangeIsRefusedForAShortNewOrAWrongOldPassword() throws Exception {
		login();
		Activity pwd = openWithBoards(UserMyPwdActivity.class);
		type(pwd, "old_password_edit", "wrong12");
		type(pwd, "new_password_edit", "abc");
		// A three-character new password is refused on the device: the toast is checked at once,
		// with no wait for a request.
		click(pwd, "save_btn");
		assertEquals(context.getString(res.getStringId(
				"password_over_short_warn")), ShadowToast.getTextOfLatestToast());

		// With a long enough new password, the wrong old password reaches the server. Its error is
		// shown, the screen stays open, and the stored password digest is unchanged.
		type(pwd, "new_password_edit", "newpass1");
		click(pwd, "save_btn");
		String message = MCErrorUtil.convertErrorCode(context, "01010000");
		waitUntil(() -> message.equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(pwd.isFinishing());
		assertEquals(MD5Util.toMD5("secret1"), userService.getCurrUser().getPwd());
	}

	@Test
	public void platformSignInThroughTheStandInPageReachesAuthorizationSucc() throws Exception {
		Activity regLogin = openWithBoards(RegLoginFragmentActivity.class);
		ViewGroup grid = (ViewGroup) regLogin.findViewById(id("platform_grid"));
		// The first cell of the platform grid starts PlatformLoginActivity.
		grid.getChildAt(0).performClick();
		Activity platform = StartApp.open(next(PlatformLoginActivity.class));

		// Robolectric's WebView loads nothing: ask the stand-in page and hand its answer on
		WebView webView = (WebView) platform.findViewById(id("webview"));
		HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(webView).getLastLoadedUrl())
				.openConnection();
		// Redirects are not followed, so the 302 answer's Location header can be read and passed
		// to the WebViewClient as if the page had navigated there.
		page.setInstanceFollowRedirects(false);
		assertEquals(302, page.getResponseCode());
		shadowOf(webView).getWebViewClient().onPageStarted(webView, page.getHeaderField("Location"),
				null);

		Activity auth = StartApp.open(next(AuthorizationSuccActivity.class));
		// Finishing the platform sign-in closes both the login and the platform screens, and
		// leaves a login whose nickname fills the authorization screen.
		assertTrue(regLogin.isFinishing());
		assertTrue(platform.isFinishing());
		assertTrue(userService.isLogin());
		assertEquals(userService.getNickname(), text(auth, "user_input_username_btn"));
	}

	@Test
	public void theHeartbeatStartedWithTheAppTellsOfANewReplyInANotification() throws Exception {
		// another user answers the reader's reply, the newest on topic 1107 (seed)
		PostsServiceImpl postsService = new PostsServiceImpl(context);
		// Reads the id of the newest reply on topic 1107 straight from the raw API answer, the
		// first element of its list.
		long readersReply = new JSONObject(ForumRestfulApiRequester.getPostsList(context, 11, 1107, 1, 20))
				.getJSONArray("list").getJSONObject(0).getLong("reply_posts_id");
		// regUser signs the new account in, so the reply below is posted as that account. login()
		// then switches back to the reader, whose reply it answers.
		userService.regUser("fan@example.com", MD5Util.toMD5("fanpass1"));
		assertNull(postsService.replyTopic(11, 1107, "[{\"type\":0,\"infor\":\"agreed\"}]",
				null, readersReply, false, -1L));
		login();

		Robolectric.buildActivity(SplashScreenActivity.class).setup();
		Intent started;
		// The splash can start other services first, so started intents are skipped until the one
		// for HeartMsgOSService comes up.
		do {
			started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		} while (!HeartMsgOSService.class.getName().equals(started.getComponent().getClassName()));
		// Builds the service from that intent and delivers one start command with flags 0 and
		// start id 1, as the system would after startService.
		ServiceController<HeartMsgOSService> heartbeat = Robolectric.buildService(
				HeartMsgOSService.class, started).create().startCommand(0, 1);
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		waitUntil(() -> shadowOf(manager).size() > 0);
		// The service is destroyed once a notification exists, which stops further heartbeats.
		heartbeat.destroy();
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("1 new replies to your comments",
				notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void authorizationSuccSavesTheTypedNicknameWhenThePlatformGaveNone() throws Exception {
		login();
		UserInfoModel profile = new UserInfoModel();
		// An empty UserInfoModel means the platform gave no nickname. The board map is filled by
		// hand because this screen is opened with a custom intent instead of through
		// openWithBoards.
		Intent intent = new Intent(context, AuthorizationSuccActivity.class).putExtra("userInfoModel", profile);
		ABMGlobalHelper.getInstance(context).syncGetBoardMap(false);
		Activity auth = StartApp.open(intent);
		type(auth, "user_input_username_btn", "riverfan");
		click(auth, "user_save_info_submit_btn");
		waitUntil(auth::isFinishing);
		assertEquals("riverfan", userService.getNickname());
	}

	@Test
	public void myInfoAsksBeforeLeavingOnlyWhenTheProfileWasEdited() throws Exception {
		login();
		Activity info = openWithBoards(UserMyInfoActivity.class);
		// The profile loads asynchronously; the test waits for the saved nickname before editing.
		waitUntil(() -> "reader".equals(text(info, "nickname_edit")));
		type(info, "nickname_edit", "reader2");
		click(info, "back_btn");
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertFalse(info.isFinishing());

		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		// Typing the loaded nickname back counts as no change, so back finishes without a dialog.
		// The screen compares with the loaded value, not with whether the field was touched.
		type(info, "nickname_edit", "reader");
		click(info, "back_btn");
		assertTrue(info.isFinishing());
	}

	@Test
	public void aFailedNextPageOfMyRepliesOffersARetry() throws Exception {
		login();
		Activity reply = openWithBoards(UserMyReplyActivity.class);
		// The first page must show the loaded string before the next page is requested with the
		// server unreachable.
		waitUntil(() -> findText(reply.getWindow().getDecorView(), string("loaded")) != null);
		BaseRestfulApiRequester.REQUEST_DOMAIN_URL = "http://127.0.0.1:1/";
		((PullToRefreshListView) reply.findViewById(id("user_my_reply_listview"))).onBottomRefreshExt();
		waitUntil(() -> findText(reply.getWindow().getDecorView(), string("load_fail")) != null);
	}

	@Test
	public void thePlatformGridFollowsItsMap() throws Exception {
		// A null map gives an adapter with no cells.
		assertEquals(0, new PlatformLoginAdapter(context, null).getCount());
		Activity regLogin = openWithBoards(RegLoginFragmentActivity.class);
		GridView grid = (GridView) regLogin.findViewById(id("platform_grid"));
		PlatformLoginAdapter adapter = (PlatformLoginAdapter) grid.getAdapter();
		// A copy of the adapter's map with one extra entry shows that getCount follows the map's
		// size and that the new last cell can still be built.
		HashMap<Long, String> more = new HashMap<Long, String>(adapter.getPlatformInfos());
		more.put(99L, "app_icon128");
		adapter.setPlatformInfos(more);
		assertEquals(more.size(), adapter.getCount());
		assertTrue(adapter.getView(more.size() - 1, null, grid) != null);
	}

	// ---- shared steps ----

	private int id(String name) {
		// res resolves names to ids of the app's resources; the views in these tests have no R id
		// in the test's scope.
		return res.getViewId(name);
	}

	private void click(Activity activity, String view) {
		activity.findViewById(id(view)).performClick();
	}

	/**
	 * setText works on any TextView, including EditText, so the same helper fills both kinds of
	 * field.
	 */
	private void type(Activity activity, String view, String text) {
		((TextView) activity.findViewById(id(view))).setText(text);
	}

	private String string(String name) {
		return context.getString(res.getStringId(name));
	}

	private String text(Activity activity, String view) {
		return ((TextView) activity.findViewById(id(view))).getText().toString();
	}

	/**
	 * Uses the reader account's e-mail with the given password; callers choose a right or wrong
	 * password.
	 */
	private void login(Activity regLogin, String password) throws Exception {
		type(regLogin, "user_login_email_edit", "reader@example.com");
		type(regLogin, "user_login_password_edit", password);
		click(regLogin, "user_login_submit_btn");
	}

	/**
	 * Screens other than the channel ones need the board cache the start fills.
	 */
	private Activity openWithBoards(Class<? extends Activity> screen) throws Exception {
		// Fills the board map synchronously before the screen opens, so the screen finds it ready.
		ABMGlobalHelper.getInstance(context).syncGetBoardMap(false);
		return StartApp.open(new Intent(context, screen));
	}

	/**
	 * The next screen started, which must be of the given class.
	 */
	private Intent next(Class<?> screen) throws Exception {
		// The screen name check makes a wrong start fail here, not in a later cast or lookup.
		Intent next = next();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}

	/**
	 * Searches depth first and returns the first TextView whose text matches exactly, or null if
	 * no view in the tree matches. The loop's instanceof test means a view that is not a ViewGroup
	 * has no children to search.
	 */
	private static TextView findText(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return (TextView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			TextView found = findText(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
