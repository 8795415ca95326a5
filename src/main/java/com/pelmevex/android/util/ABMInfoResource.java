package com.pelmevex.android.util;

import android.content.Context;

import com.brasanix.ad.android.util.MCAdResource;

/**
 * Finds the app's resource ids by name (the app reads no R class); 0 for an unknown name.
 */
public class ABMInfoResource extends MCAdResource {

	private static ABMInfoResource infoResource = null;

	protected ABMInfoResource(Context context) {
		super(context);
	}

	/**
	 * The context is read only on the first call; later calls (some pass null) get that instance.
	 */
	public static ABMInfoResource getInstance(Context context) {
		if (infoResource == null) {
			infoResource = new ABMInfoResource(context);
		}
		return infoResource;
	}

	public int getDrawableId(String name) {
		return getResourceId(name, "drawable");
	}

	public int getAnimId(String name) {
		return getResourceId(name, "anim");
	}

	public int getColorId(String name) {
		return getResourceId(name, "color");
	}

	public int getStyleId(String name) {
		return getResourceId(name, "style");
	}

	public int getDimenId(String name) {
		return getResourceId(name, "dimen");
	}
}
