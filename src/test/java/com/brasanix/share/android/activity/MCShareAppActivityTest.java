/*
 * Drives MCShareAppActivity as MCShareLaunchShareHelper.shareContent opens it. Setup shares a
 * title and a link from a bare host activity, takes the intent that was started, and builds the
 * share screen from it. The tests read and edit the text box, press the SMS button and check the
 * resulting intent or toast. One test also loads a bitmap through MCBitmapImageCache to see
 * clearBitmap recycle it.
 */
package com.brasanix.share.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;

import com.brasanix.ad.android.util.MCAdResource;
import com.brasanix.ad.android.util.MCLibIOUtil;
import com.brasanix.share.android.activity.helper.MCShareLaunchShareHelper;
import com.brasanix.share.android.activity.utils.MCBitmapImageCache;
import com.brasanix.share.android.activity.utils.MCShareImageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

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
		// MCAdResource keeps a static instance. Nulling it makes getInstance look view and string
		// ids up against this test's application.
		Field field = MCAdResource.class.getDeclaredField("adResource");
		field.setAccessible(true);
		field.set(null, null);
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		MCShareLaunchShareHelper.shareContent("A good read", URL, "", host);
		// shareContent does not open the screen itself under Robolectric; it only records the
		// start, so the screen is built from the recorded intent.
		shareIntent = shadowOf(host).getNextStartedActivity();
		shareActivity = Robolectric.buildActivity(MCShareAppActivity.class, shareIntent).setup().get();
	}

	/**
	 * Views are looked up by their resource name through MCAdResource, not by a generated R id.
	 */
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
		// The text box starts with the title and the link joined by a single space.
		assertEquals("A good read " + URL, contentEditText().getText().toString());
	}

	@Test
	public void smsButtonSendsTheEditedText() {
		// The SMS intent carries whatever is in the box when the button is pressed, not the text
		// the screen started with.
		contentEditText().setText("Look at this " + URL);
		clickSms();
		Intent sms = shadowOf(shareActivity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto", sms.getData().getScheme());
		assertEquals("Look at this " + URL, sms.getStringExtra("sms_body"));
	}

	@Test
	public void emptiedTextIsRefused() {
		// Text made only of spaces counts as empty: no activity is started and the say-something
		// string is shown as a toast.
		contentEditText().setText("  ");
		clickSms();
		assertNull(shadowOf(shareActivity).getNextStartedActivity());
		assertEquals(shareActivity.getString(MCAdResource.getInstance(shareActivity)
				.getStringId("mc_share_say_something")), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void clearingPicturesRecyclesWhatWasLoaded() throws Exception {
		// With the static cache set to null, recycleBitmap is called for a URL that was never
		// loaded; the test needs it to return without throwing.
		Field map = MCShareImageUtil.class.getDeclaredField("bitmapCache");
		map.setAccessible(true);
		map.set(null, null);
		MCShareImageUtil.recycleBitmap(Arrays.asList(URL));

		String url = "http://127.0.0.1:8090/share.png";
		// The file is written under the name the cache derives from the URL's hash, so loadAsync
		// has a local copy of a 4×4 PNG for that URL.
		File file = new File(MCLibIOUtil.getBaseLocalLocation(shareActivity)
				+ MCBitmapImageCache.LOCAL_POSITION_DIR + MCBitmapImageCache.getHash(url));
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		MCBitmapImageCache cache = MCBitmapImageCache.getInstance(shareActivity, "clear");
		final Bitmap[] loaded = new Bitmap[1];
		// The callback can arrive on another thread, so the latch holds the test until the bitmap
		// has been delivered and stored in loaded.
		final CountDownLatch latch = new CountDownLatch(1);
		cache.loadAsync(url, new MCBitmapImageCache.BitmapImageCallback() {
			@Override
			public void onImageLoaded(Bitmap image, String url) {
				loaded[0] = image;
				latch.countDown();
			}
		});
		latch.await();
		// clearBitmap takes a list of URLs. Afterwards the bitmap handed to the callback is
		// recycled and the cache map is empty.
		cache.clearBitmap(new ArrayList<String>(Arrays.asList(url)));
		assertTrue(loaded[0].isRecycled());
		assertTrue(cache._cache.isEmpty());
	}
}
