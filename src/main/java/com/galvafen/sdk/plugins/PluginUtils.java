/*
 * Holds the XML tag names and plugin kinds that PluginFactory's parser uses, plus a helper that
 * turns a kind's configs into its initialized plugins. getPlugins reads the factory, so it finds
 * nothing until loadConfig and initPlugins have run.
 */
package com.galvafen.sdk.plugins;

import com.galvafen.sdk.common.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class PluginUtils {

	public static final String BUGS_TAG = "bugs";
	public static final String BUG_TAG = "bug";

	public static final String DATAS_TAG = "datas";
	public static final String DATA_TAG = "data";

	public static final String PUSHS_TAG = "pushs";
	public static final String PUSH_TAG = "push";

	public static final String SDKS_TAG = "sdks";
	public static final String SDK_TAG = "sdk";

	public enum PluginType {
		DATA, PUSH, SDK, BUG;
	}

	public static <T extends IBasePlugins> List<T> getPlugins(PluginType type,
															  Class<T> component) {

		List<T> components = new ArrayList<T>();

		List<PluginConfig> configs = PluginFactory.getInstance().getConfigs(type);

		for (PluginConfig config : configs) {

			try {
				IBasePlugins instance = PluginFactory.getInstance().getPlugin(config);

				if (instance != null) {

					// The cast to T is unchecked because of erasure, so a plugin of the wrong
					// class is not caught here but only when the caller uses it as T.
					components.add((T) instance);

				} else {

					LogUtils.e("getComponent " + config.getName()
							+ " is null! The plugin:" + config.getIdentity()
							+ "'s methods will not be invoked");
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return components;
	}
}
