package com.brasanix.share.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.brasanix.ad.android.util.MCAdResource;
import com.brasanix.share.android.activity.helper.MCShareLaunchShareHelper;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MCShareAppActivityTest {

	private static final String URL = "http://127.0.0.1:8090/download.html";

	private Intent shareIntent;
	private MCShareAppActivity shareActivity;

	@Before
	public void openShareScreen() throws Exception {
		Field field = MCAdResource.class.getDeclaredField("adResource");
		field.setAccessible(true);
		field.set(null, null);
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		MCShareLaunchShareHelper.shareContent("A good read", URL, "", host);
		shareIntent = shadowOf(host).getNextStartedActivity();
		shareActivity = Robolectric.buildActivity(MCShareAppActivity.class, shareIntent).setup().get();
	}

	private EditText contentEditText() {
		return (EditText) shareActivity.findViewById(MCAdResource.getInstance(shareActivity)
				.getViewId("mcShareContentEditText"));
	}

	private void clickSms() {
		shareActivity.findViewById(MCAdResource.getInstance(shareActivity).getViewId("mcShareSmsBtn"))
				.performClick();
	}

	@Test
	public void shareContentOpensShareScreenWithTextAndLink() {
		assertEquals(MCShareAppActivity.class.getName(), shareIntent.getComponent().getClassName());
		assertEquals("A good read " + URL, contentEditText().getText().toString());
	}

	@Test
	public void smsButtonSendsTheEditedText() {
		contentEditText().setText("Look at this " + URL);
		clickSms();
		Intent sms = shadowOf(shareActivity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto", sms.getData().getScheme());
		assertEquals("Look at this " + URL, sms.getStringExtra("sms_body"));
	}

	@Test
	public void emptiedTextIsRefused() {
		contentEditText().setText("  ");
		clickSms();
		assertNull(shadowOf(shareActivity).getNextStartedActivity());
		assertEquals(shareActivity.getString(MCAdResource.getInstance(shareActivity)
				.getStringId("mc_share_say_something")), ShadowToast.getTextOfLatestToast());
	}
}
