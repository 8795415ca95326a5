/*
 * Base class for the Robolectric screen tests. Before each test it nulls cached singleton
 * instances and clears the bitmap cache map. It then starts ContentServer and AdServer on
 * system-chosen ports and points the static request base URLs of both request classes at them.
 * After each test it waits for AsyncTask work to drain before stopping the servers. Subclasses use
 * context and res, plus the polling helpers next and waitUntil, which call StartApp.idle between
 * checks and fail by assertion after 200 rounds.
 */
package com.pelmevex.android.ui.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.brasanix.forum.android.api.BaseRestfulApiRequester;
import com.brasanix.forum.android.db.BoardDBUtil;
import com.brasanix.forum.android.db.HeartMsgDBUtil;
import com.brasanix.forum.android.db.UserDBUtil;
import com.brasanix.forum.android.service.impl.UserServiceImpl;
import com.brasanix.forum.android.util.MD5Util;
import com.pelmevex.android.db.SharedPreferencesDB;
import com.pelmevex.android.ui.activity.helper.ABMGlobalHelper;
import com.pelmevex.android.ui.activity.helper.ABMSelectActivityHelper;
import com.pelmevex.android.util.ABMInfoResource;
import com.pelmevex.android.util.MCBitmapImageCache;

import standin.AdServer;
import standin.ContentServer;
import standin.StartApp;

/**
 * What the screen tests share: fresh singletons, the content and ad stand-ins on free ports with
 * the request bases pointing at them, and the waiting steps.
 */
public abstract class StandInScreens {

	protected Context context;
	/**
	 * Built anew at the end of each setup; tests look up view and string ids by name through it.
	 */
	protected ABMInfoResource res;
	protected ContentServer contentServer;
	protected AdServer adServer;

	@Before
	public void startStandIns() throws Exception {
		context = RuntimeEnvironment.getApplication();
		// Singletons keep the Context and caches of the previous test's application.
		for (Class<?> c : new Class<?>[] { SharedPreferencesDB.class,
				com.brasanix.forum.android.db.SharedPreferencesDB.class,
				com.brasanix.ad.android.db.SharedPreferencesDB.class, BoardDBUtil.class, UserDBUtil.class,
				HeartMsgDBUtil.class, ABMGlobalHelper.class, ABMSelectActivityHelper.class,
				ABMInfoResource.class }) {
			// Only static fields declared with exactly the class's own type are cleared; a holder
			// typed as a subclass or interface, and any other static state, stays as it was.
			for (Field f : c.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
					f.setAccessible(true);
					// A static field is set with null as the target object; setAccessible lets
					// private holders be written.
					f.set(null, null);
				}
			}
		}
		MCBitmapImageCache.clearInstanceMap();
		// Port 0 lets the system choose a free port, so every URL below is taken from getBaseUrl
		// rather than a fixed value.
		contentServer = ContentServer.start(0);
		adServer = AdServer.start(0);
		BaseRestfulApiRequester.BASE_REQUEST_DOMAIN_URL = contentServer.getBaseUrl();
		// Only REQUEST_DOMAIN_URL carries the "infosdk/" suffix; the other content bases are the
		// server root.
		BaseRestfulApiRequester.REQUEST_DOMAIN_URL = contentServer.getBaseUrl() + "infosdk/";
		BaseRestfulApiRequester.REQUEST_DOMAIN_PLATFORM_URL = contentServer.getBaseUrl();
		com.brasanix.ad.android.api.BaseRestfulApiRequester.BASE_URL = adServer.getBaseUrl();
		// Fetched after the ABMInfoResource holder was nulled, so the instance is built from this
		// test's application context.
		res = ABMInfoResource.getInstance(context);
	}

	@After
	public void stopStandIns() throws Exception {
		// Loads still running end in this test, against its servers, not in the next one.
		waitUntil(() -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
		contentServer.stop();
		adServer.stop();
	}

	/** Signs the stand-in's seeded reader in. */
	protected void login() {
		// A null error code from loginUser is taken as success; the password is passed as its MD5
		// digest string.
		assertNull(new UserServiceImpl(context).loginUser("reader@example.com", MD5Util.toMD5("secret1"))
				.getErrorCode());
	}

	/** The next screen started. */
	protected Intent next() throws Exception {
		Intent next = null;
		// Each round idles and then pops one recorded start from the application's shadow; popped
		// Intents are gone, so a later call sees only later starts.
		for (int i = 0; i < 200 && next == null; i++) {
			StartApp.idle();
			next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		assertNotNull(next);
		return next;
	}

	protected static void waitUntil(BooleanSupplier condition) throws Exception {
		// The condition is tested before any idling, so one already true returns at once; after
		// 200 rounds it is tested once more by the assertion.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			StartApp.idle();
		}
		assertTrue(condition.getAsBoolean());
	}
}
