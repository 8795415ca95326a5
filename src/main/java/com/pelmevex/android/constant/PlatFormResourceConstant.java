/*
 * Maps platform ids to resource name strings through a lazily created singleton whose constructor
 * fills a shared static map.
 */
package com.pelmevex.android.constant;

import java.util.HashMap;
import java.util.LinkedHashMap;

/*** 
 * 
 * 存储Platform的资源信息
 *
 */
public class PlatFormResourceConstant {

	private static PlatFormResourceConstant platformResourceConstant = null;

	public static final Long PLATFORM_SINA = 1L;
	public static final Long PLATFORM_QQ = 2L;
	public static final Long PLATFORM_RENREN = 4L;

	/**
	 * Stays empty until getMCResourceConstant first runs; as a LinkedHashMap it iterates in put
	 * order: sina, qq, renren.
	 */
	private static HashMap<Long, String> platformInfos = new LinkedHashMap<Long, String>();

	private PlatFormResourceConstant() {

		platformInfos.put(PLATFORM_SINA, "mc_sina");
		platformInfos.put(PLATFORM_QQ, "mc_qq");
		platformInfos.put(PLATFORM_RENREN, "mc_renren");
	}

	public static PlatFormResourceConstant getMCResourceConstant() {
		if (platformResourceConstant == null) {
			platformResourceConstant = new PlatFormResourceConstant();
		}
		return platformResourceConstant;
	}

	public HashMap<Long, String> getPlatformInfos() {
		// Returns the shared map itself, so a change made by any caller is seen by every other
		// caller.
		return platformInfos;
	}


}
