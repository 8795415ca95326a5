/*
 * Checks BaseJsonHelper.formJsonRS on three answers: rs 0 yields its errcode string, rs 1 yields
 * null, and text that is not JSON yields "-1".
 */
package com.brasanix.forum.android.service.impl.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseJsonHelperTest {

	/** No answer at all (connection_fail) is tested through the services in ForumServicesTest. */
	@Test
	public void anErrorAnswerGivesItsCodeAGoodOneNothingAndABrokenOneTheJsonError() {
		assertEquals("01010000", BaseJsonHelper.formJsonRS("{\"rs\":0,\"errcode\":\"01010000\"}"));
		assertNull(BaseJsonHelper.formJsonRS("{\"rs\":1,\"list\":[]}"));
		assertEquals("-1", BaseJsonHelper.formJsonRS("<html>"));
	}
}
