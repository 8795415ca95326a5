/*
 * Checks where ConfigServiceImpl takes its ConfigModel from. With nothing stored, it parses the
 * bundled asset and writes its JSON into SharedPreferencesDB; a JSON already stored there is used
 * instead. The last test checks that getForumId gives 0 when the package info carries no metadata.
 * setUp nulls the preferences singleton so each test binds it to its own application.
 */
package com.pelmevex.android.service.impl;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;

import com.pelmevex.android.db.SharedPreferencesDB;
import com.pelmevex.android.model.ConfigModel;

@RunWith(RobolectricTestRunner.class)
public class ConfigServiceImplTest {

	private Context context;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		// The preferences singleton keeps the first Context; each test has a new application.
		Field instance = SharedPreferencesDB.class.getDeclaredField("sharedPreferencesDB");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	@Test
	public void readsTheShippedAssetAndCachesIt() {
		ConfigModel model = new ConfigServiceImpl(context).getConfigModel();
		assertEquals("1", model.getChannelIds());
		assertEquals("4", model.getListIds());
		assertEquals("1", model.getDetailIds());
		// trim is applied because the stored text comes from the asset file, so whitespace around
		// it does not fail the comparison.
		assertEquals("{\"channelIds\":\"1\",\"listIds\":\"4\",\"detailIds\":\"1\"}",
				SharedPreferencesDB.getInstance(context).getConfigJson().trim());
	}

	@Test
	public void aCachedConfigurationWinsOverTheAsset() {
		// Stored before the service is created, so the service finds a cached value and must not
		// fall back to the asset.
		SharedPreferencesDB.getInstance(context).setConfigJson(
				"{\"channelIds\":\"3\",\"listIds\":\"0\",\"detailIds\":\"2\"}");
		ConfigModel model = new ConfigServiceImpl(context).getConfigModel();
		assertEquals("3", model.getChannelIds());
		assertEquals("0", model.getListIds());
		assertEquals("2", model.getDetailIds());
	}

	@Test
	public void theForumIdIsZeroForAnApplicationWithoutMetaData() {
		// Robolectric's mutable package info lets the test remove the application's meta-data
		// bundle, the case where no forum id can be read.
		shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(
				context.getPackageName()).applicationInfo.metaData = null;
		assertEquals(0, SharedPreferencesDB.getInstance(context).getForumId());
	}
}
