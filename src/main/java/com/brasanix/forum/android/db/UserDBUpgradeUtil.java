/*
 * Copies every user row from UserDBUtil into UserJsonDBUtil as JSON built by UserJsonDBHelper, and
 * returns true only if the whole pass finishes without an exception.
 */
package com.brasanix.forum.android.db;

import android.content.Context;

import com.brasanix.forum.android.db.helper.UserJsonDBHelper;
import com.brasanix.forum.android.model.UserInfoModel;

import java.util.List;

public class UserDBUpgradeUtil {

	public synchronized static boolean upgradeUserDB(Context ctx) {

		boolean isUpgraded = false;

		try {

			UserDBUtil userDBUtil = UserDBUtil.getInstance(ctx);

			UserJsonDBUtil userJsonDBUtil = UserJsonDBUtil.getInstance(ctx);

			// getAllUsers returns null for an empty table, so the loop then throws and the result
			// is false.
			List<UserInfoModel> userInfoList = userDBUtil.getAllUsers();

			for (UserInfoModel userInfoModel : userInfoList) {

				String jsonStr = UserJsonDBHelper.buildUserInfo(userInfoModel);

				userJsonDBUtil.updateUserInfo(userInfoModel.getUserId(),
						jsonStr);

			}

			isUpgraded = true;
		} catch (Exception e) {

		}

		return isUpgraded;
	}

}
