package com.brasanix.ad.android.util;

import android.content.Context;
import android.content.res.Resources;

/**
 * Finds resource ids by name in the app package, so the SDK needs no R class.
 */
public class MCAdResource {

	private static MCAdResource adResource = null;

	private Resources resources;
	private String packageName;

	protected MCAdResource(Context context) {
		this.resources = context.getResources();
		this.packageName = context.getPackageName();
	}

	public static MCAdResource getInstance(Context context) {
		// The resources and package name of the first context are kept. Contexts passed later are
		// ignored.
		if (adResource == null) {
			adResource = new MCAdResource(context);
		}
		return adResource;
	}

	/**
	 * The id of the resource of that name and type ("layout", "id", "string", "drawable", ...), or
	 * 0 when there is none.
	 */
	protected int getResourceId(String name, String type) {
		// getIdentifier returns 0 when nothing matches, so callers must check the id before using
		// it.
		return resources.getIdentifier(name, type, packageName);
	}

	public int getLayoutId(String name) {
		return getResourceId(name, "layout");
	}

	public int getViewId(String name) {
		return getResourceId(name, "id");
	}

	public int getStringId(String name) {
		return getResourceId(name, "string");
	}
}
