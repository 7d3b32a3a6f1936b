/*
 * Maps a component name to one of the four plugin front ends, so callers can obtain GalvaFenData,
 * GalvaFenPush, GalvaFenSDK or GalvaFenBug from a string.
 */
package com.galvafen.sdk.plugins;

import com.galvafen.sdk.common.utils.LogUtils;
import com.galvafen.sdk.plugins.bug.GalvaFenBug;
import com.galvafen.sdk.plugins.push.GalvaFenPush;
import com.galvafen.sdk.plugins.sdk.GalvaFenSDK;
import com.galvafen.sdk.plugins.trackingio.GalvaFenData;

public class PluginLookup {

	private static final String DATA_NAME = "GalvaFenData";
	private static final String PUSH_NAME = "GalvaFenPush";
	private static final String SDK_NAME = "GalvaFenSDK";
	private static final String BUG_NAME = "GalvaFenBug";

	/**
	 * Matching ignores case, so "xiyoudata" gives GalvaFenData. Unknown names are logged and give
	 * null, and a null name throws NullPointerException.
	 */
	public Object createPlugin(String componentName) {

		// The checks run in order against the four constant names, so "galvafendata" and
		// "GALVAFENDATA" both reach GalvaFenData.newInstance(), which returns the same instance on
		// every call.
		if (componentName.equalsIgnoreCase(DATA_NAME)) {
			return GalvaFenData.newInstance();
		} else if (componentName.equalsIgnoreCase(PUSH_NAME)) {
			return GalvaFenPush.newInstance();
		} else if (componentName.equalsIgnoreCase(SDK_NAME)) {
			return GalvaFenSDK.newInstance();
		} else if (componentName.equalsIgnoreCase(BUG_NAME)) {
			return GalvaFenBug.newInstance();
		} else {
			LogUtils.e("Alarm !!! unknown jndi exception#" + componentName);
		}

		return null;
	}
}
