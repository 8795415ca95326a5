package com.brasanix.forum.android.service.impl.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseJsonHelperTest {

	@Test
	public void anErrorAnswerGivesItsCodeAndAGoodOneNothing() {
		assertEquals("01010000", BaseJsonHelper.formJsonRS("{\"rs\":0,\"errcode\":\"01010000\"}"));
		assertNull(BaseJsonHelper.formJsonRS("{\"rs\":1,\"list\":[]}"));
	}

	@Test
	public void noAnswerAndABrokenOneGiveTheLocalCodes() {
		assertEquals("connection_fail", BaseJsonHelper.formJsonRS(null));
		assertEquals("-1", BaseJsonHelper.formJsonRS("<html>"));
	}
}
