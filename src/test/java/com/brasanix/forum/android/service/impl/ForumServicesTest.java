/*
 * Calls the user, posts, favourite, topic-list and heartbeat services over HTTP against a
 * ContentServer started for each test. setUp clears three preference and database singletons by
 * reflection, starts the server, and points BaseRestfulApiRequester's static base URLs at it
 * before any service is built; tearDown stops the server. loginReader signs in the seeded account
 * for the tests that need a session. Because the URLs and singletons are static, every test
 * depends on setUp having run first.
 */
package com.brasanix.forum.android.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;

import com.brasanix.forum.android.api.BaseRestfulApiRequester;
import com.brasanix.forum.android.db.HeartMsgDBUtil;
import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.db.UserDBUtil;
import com.brasanix.forum.android.model.HeartMsgModel;
import com.brasanix.forum.android.model.PostsModel;
import com.brasanix.forum.android.model.TopicModel;
import com.brasanix.forum.android.model.UserInfoModel;
import com.brasanix.forum.android.util.MD5Util;
import com.pelmevex.android.model.InfoTopicModel;
import com.pelmevex.android.service.impl.InfoServiceImpl;

import standin.ContentServer;

/**
 * The forum services as the screens call them, against the stand-in content server.
 */
@RunWith(RobolectricTestRunner.class)
public class ForumServicesTest {

	private Context context;
	private ContentServer server;
	private UserServiceImpl userService;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		// the singletons keep the first Context; each test has a new application
		reset(SharedPreferencesDB.class, "sharedPreferencesDB");
		reset(UserDBUtil.class, "userDBUtil");
		reset(HeartMsgDBUtil.class, "heartMsgDBUtil");
		// getBaseUrl reports the address this server answers on, and pointAt hands it to the
		// requester before any service makes a call.
		server = ContentServer.start(0);
		pointAt(server.getBaseUrl());
		userService = new UserServiceImpl(context);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Works only for static fields, because null is passed as the target object both when setting
	 * and when resolving the field.
	 */
	private static void reset(Class<?> type, String field) throws Exception {
		Field instance = type.getDeclaredField(field);
		instance.setAccessible(true);
		instance.set(null, null);
	}

	/**
	 * All three fields are static, so the change applies to every requester in the process until
	 * the next pointAt. Only REQUEST_DOMAIN_URL gets the infosdk/ path appended; the other two use
	 * the bare base.
	 */
	private static void pointAt(String base) {
		BaseRestfulApiRequester.BASE_REQUEST_DOMAIN_URL = base;
		BaseRestfulApiRequester.REQUEST_DOMAIN_URL = base + "infosdk/";
		BaseRestfulApiRequester.REQUEST_DOMAIN_PLATFORM_URL = base;
	}

	private void loginReader() {
		// A null error code is how the services report success. The password is passed as its MD5
		// digest, which is the form loginUser and regUser take throughout.
		assertNull(userService.loginUser("reader@example.com", MD5Util.toMD5("secret1")).getErrorCode());
	}

	@Test
	public void registerSignsInAndTheAccountCanLogInAgain() {
		// The same digest is used to register, log in again, and check what was stored, so all
		// three steps see one password value.
		String pwd = MD5Util.toMD5("newpass9");
		UserInfoModel registered = userService.regUser("new@example.com", pwd);
		assertNull(registered.getErrorCode());
		assertTrue(userService.isLogin());
		// the server names a new account by its e-mail, which RegSuccActivity then replaces
		assertEquals("new@example.com", userService.getNickname());
		// Registration persists the new user id in SharedPreferencesDB, the same store the rest of
		// the app reads the login from.
		assertEquals(registered.getUserId(), SharedPreferencesDB.getInstance(context).getUserId());

		userService.logout();
		assertFalse(userService.isLogin());
		// After logout the login user id reads back as 0.
		assertEquals(0, userService.getLoginUserId());

		UserInfoModel loggedIn = userService.loginUser("new@example.com", pwd);
		assertNull(loggedIn.getErrorCode());
		assertEquals(registered.getUserId(), userService.getLoginUserId());
		// the stored password fills the login form next time
		assertEquals(pwd, userService.getCurrUser().getPwd());
		// Registering an address that already exists returns this error code and does not sign in
		// again.
		assertEquals("01020008", userService.regUser("new@example.com", pwd).getErrorCode());
	}

	@Test
	public void aWrongPasswordIsRefused() {
		UserInfoModel result = userService.loginUser("reader@example.com", MD5Util.toMD5("wrong1"));
		assertEquals("01010000", result.getErrorCode());
		assertFalse(userService.isLogin());
	}

	@Test
	public void noAnswerIsAConnectionFailure() throws Exception {
		// A server that is started and then stopped leaves a base URL nothing answers on. The
		// service therefore reports connection_fail instead of an error code from a server.
		ContentServer gone = ContentServer.start(0);
		gone.stop();
		pointAt(gone.getBaseUrl());
		assertEquals("connection_fail",
				userService.loginUser("reader@example.com", MD5Util.toMD5("secret1")).getErrorCode());
	}

	@Test
	public void aReplyComesFirstInTheTopicsReplies() {
		loginReader();
		PostsServiceImpl postsService = new PostsServiceImpl(context);
		// totalNum on the first entry of the list is the count to compare against after the reply.
		int before = postsService.getPostsByDesc(11, 1101, 1, 20).get(0).getTotalNum();

		assertNull(postsService.replyTopic(11, 1101, "[{\"type\":0,\"infor\":\"well said\"}]",
				null, -1L, false, -1L));

		List<PostsModel> posts = postsService.getPostsByDesc(11, 1101, 1, 20);
		// After the reply, entry 0 has postType 1 and the count raised by one, and the new reply
		// follows it at index 1 with the reader's nickname and text.
		assertEquals(1, posts.get(0).getPostType());
		assertEquals(before + 1, posts.get(0).getTotalNum());
		assertEquals("reader", posts.get(1).getReply().getUserNickName());
		assertEquals("well said", posts.get(1).getReply().getReplyContentList().get(0).getInfor());
		// The same reply also shows up first in the user's own reply list, looked up by the id
		// saved at login.
		assertEquals(1101, new PostsServiceImpl(context).getUserReplyList(
				SharedPreferencesDB.getInstance(context).getUserId(), 1, 20).get(0).getTopicId());
	}

	@Test
	public void aFavouriteIsAddedListedRefusedTwiceAndDeleted() {
		loginReader();
		FavoriteServiceImpl favoriteService = new FavoriteServiceImpl(context);

		assertNull(favoriteService.addFavoriteTopic(1102, 11));
		List<TopicModel> favorites = favoriteService.getUserFavoriteList(1, 20);
		assertNull(favorites.get(0).getErrorCode());
		assertEquals(1102, favorites.get(0).getTopicId());
		// Adding a topic that is already a favourite returns this error code instead of a second
		// entry.
		assertEquals("01050005", favoriteService.addFavoriteTopic(1102, 11));

		assertNull(favoriteService.delFavoriteTopic(1102, 11));
		// After the delete, no remaining entry may have topic id 1102. The list can be empty, in
		// which case the loop checks nothing.
		for (TopicModel topic : favoriteService.getUserFavoriteList(1, 20)) {
			assertFalse(topic.getTopicId() == 1102);
		}
	}

	@Test
	public void theTopicListPages() {
		InfoServiceImpl infoService = new InfoServiceImpl(context);
		// Board 11 holds seven topics. A page size of 5 gives 5 on page 1 and 7 − 5 = 2 on page 2,
		// and each entry reports the total of 7.
		List<InfoTopicModel> first = infoService.getInfoTopicList(11, 1, 5);
		List<InfoTopicModel> second = infoService.getInfoTopicList(11, 2, 5);
		assertEquals(5, first.size());
		assertEquals(2, second.size());
		assertEquals(7, second.get(0).getTotalNum());
		// The last topic of page 1 differs from the first of page 2, so the pages do not overlap.
		assertFalse(first.get(4).getTopicId() == second.get(0).getTopicId());
	}

	@Test
	public void theHeartbeatIsNoUserActivity() {
		// Without a login the heartbeat call returns null instead of a list.
		assertNull(new HeartMsgServiceImpl(context).getHeartBeatListByNet());
		loginReader();
		// LAST_REQUEST_TIME is static. If it is unchanged after the heartbeat, the heartbeat
		// request did not count as user activity.
		long lastRequest = BaseRestfulApiRequester.LAST_REQUEST_TIME;
		HeartMsgModel beat = new HeartMsgServiceImpl(context).getHeartBeatListByNet().get(0);
		assertNull(beat.getErrorCode());
		assertEquals(15000, beat.getHbTime());
		assertEquals(lastRequest, BaseRestfulApiRequester.LAST_REQUEST_TIME);
	}
}
