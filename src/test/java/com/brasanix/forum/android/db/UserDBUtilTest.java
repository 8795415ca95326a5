/*
 * Checks that UserDBUtil stores each logged-in user and keeps exactly one marked as current. It
 * saves two users, switches the current one, and reads the rows back through getCurrentUserInfo
 * and getAllUsers. setUp nulls the private static singleton field by reflection, so getInstance
 * builds a new one on this test's Context.
 */
package com.brasanix.forum.android.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;

import com.brasanix.forum.android.model.UserInfoModel;

@RunWith(RobolectricTestRunner.class)
public class UserDBUtilTest {

	private Context context;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		// The singleton keeps the first Context; each test has a new application.
		Field instance = UserDBUtil.class.getDeclaredField("userDBUtil");
		// setAccessible is needed because the field is private; setting it to null on a static
		// field takes null as the target object.
		instance.setAccessible(true);
		instance.set(null, null);
	}

	@Test
	public void theLoggedInUserIsReadBackAndReplacedByTheNextLogin() {
		UserDBUtil userDBUtil = UserDBUtil.getInstance(context);
		assertTrue(userDBUtil.saveUserInfoModel(user(7, "reader@example.com", "token-7")));
		UserInfoModel current = userDBUtil.getCurrentUserInfo();
		assertEquals(7, current.getUserId());
		assertEquals("reader@example.com", current.getEmail());
		assertEquals("token-7", current.getUat());

		// The helper marks this second user as current too, so the test relies on
		// updateCurrentInfo(9), not on the save, to leave user 9 as the only current row.
		assertTrue(userDBUtil.saveUserInfoModel(user(9, "other@example.com", "token-9")));
		assertTrue(userDBUtil.updateCurrentInfo(9));
		assertEquals(9, userDBUtil.getCurrentUserInfo().getUserId());
		List<UserInfoModel> all = userDBUtil.getAllUsers();
		assertEquals(2, all.size());
		// With users 7 and 9 stored, the flag must be 1 for user 9 and 0 for user 7. If the
		// earlier current flag were not cleared, user 7 would still read 1.
		for (UserInfoModel u : all) {
			assertEquals(u.getUserId() == 9 ? 1 : 0, u.getCurrUser());
		}
	}

	/**
	 * Builds a user with a fixed password, nickname and currUser 1. Only the id, e-mail, token and
	 * the suffix of uas vary, so two calls with different ids give two distinct rows.
	 */
	private UserInfoModel user(long userId, String email, String uat) {
		UserInfoModel user = new UserInfoModel();
		user.setUserId(userId);
		user.setEmail(email);
		user.setPwd("0123456789abcdef0123456789abcdef");
		user.setNickname("reader");
		user.setUat(uat);
		user.setUas("secret-" + userId);
		user.setCurrUser(1);
		return user;
	}
}
