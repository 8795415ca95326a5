/*
 * Gates navigation behind a login check. Each method asks a fresh UserServiceImpl whether a user
 * is logged in. If not, it starts RegLoginFragmentActivity, either at once or after the user
 * confirms a dialog, passing the intended destination class under "tag" and, where given,
 * parameters under "goParam". Callers should proceed with their own navigation only when the
 * method returns true. On false, the login flow has already been started or offered.
 */
package com.pelmevex.android.ui.activity.service;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.pelmevex.android.ui.activity.RegLoginFragmentActivity;
import com.pelmevex.android.util.ABMInfoResource;
import com.brasanix.forum.android.service.UserService;
import com.brasanix.forum.android.service.impl.UserServiceImpl;

import java.io.Serializable;
import java.util.HashMap;

public class LoginInterceptor {
	
	public static boolean doInterceptor(Context context, Class<?> goToActicityClass) {
		UserService userService = new UserServiceImpl(context);
		boolean isLogin = userService.isLogin();
		if (!isLogin) {
			Intent intent = new Intent(context, RegLoginFragmentActivity.class);
			// A Class object is Serializable, so the destination travels as a serializable extra
			// for the login screen to read back.
			intent.putExtra("tag", goToActicityClass);
			context.startActivity(intent);
		}
		return isLogin;
	}
	
	public static boolean doInterceptor(Context context, Class<?> goToActicityClass,HashMap<String, Serializable> goParam) {
		UserService userService = new UserServiceImpl(context);
		boolean isLogin = userService.isLogin();
		if (!isLogin) {
			Intent intent = new Intent(context, RegLoginFragmentActivity.class);
			intent.putExtra("tag", goToActicityClass);
			// HashMap is Serializable, so the whole parameter map is stored as one extra; every
			// value must itself be Serializable.
			intent.putExtra("goParam", goParam);
			context.startActivity(intent);
		}
		return isLogin;
	}
	
	/**
	 * Returns straight after showing the dialog, so false means only that the prompt was shown,
	 * not that login was started. The login screen opens only from the confirm button, and cancel
	 * simply dismisses.
	 */
	public static boolean doInterceptorByDialog(final Context context, ABMInfoResource infoResource, final Class<?> goToActicityClass,final HashMap<String, Serializable> goParam) {
		UserService userService = new UserServiceImpl(context);
		boolean isLogin = userService.isLogin();
		if (!isLogin) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(infoResource.getStringId("dialog_tip"));
			builder.setMessage(infoResource.getStringId("login_tip_info"));
			builder.setPositiveButton(infoResource.getStringId("dialog_confirm"), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(context, RegLoginFragmentActivity.class);
					intent.putExtra("tag", goToActicityClass);
					intent.putExtra("goParam", goParam);
					context.startActivity(intent);
				}
			});
			builder.setNegativeButton(infoResource.getStringId("dialog_cancel"), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();	
				}
			});
			builder.create().show();
		}
		return isLogin;
	}
	
}
