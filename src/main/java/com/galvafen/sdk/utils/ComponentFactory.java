/*
 * Builds the SDK parameters from three sources, applied in this order through mustPut: an assets
 * properties file, the manifest's application meta-data, then selected channel-file keys. It then
 * hands the plugin XML asset to PluginFactory. getSDKConfigData runs that build lazily.
 * initComponent maps a component type to a fixed class name and constructs it reflectively with
 * the SDK's activity context.
 */
package com.galvafen.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.galvafen.sdk.GalvaFenGameSDK;
import com.galvafen.sdk.GalvaFenSDKParams;
import com.galvafen.sdk.common.ChannelInfoReader;
import com.galvafen.sdk.common.utils.DeviceUtils;
import com.galvafen.sdk.common.utils.LogUtils;
import com.galvafen.sdk.plugins.PluginFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Map;

/**
 * Reads the SDK params from the app's own config and builds the SDK components by name.
 */
public class ComponentFactory {

    private static final String DEVELOPER_CONFIG = "xy_developer_config.properties";
    private static final String PLUGIN_CONFIG = "xy_plugin_config.xml";
    /**
     * Only these keys are taken from the channel file.
     */
    private static final String[] CHANNEL_KEYS = {"galvafen_channel", "MASTER_ID"};
    /** Component classes by type: GalvaFenGameSDK.TYPE_USER, TYPE_PAY, TYPE_VERSION, TYPE_EXTEND. */
    private static final String[] COMPONENTS = {
            "com.galvafen.sdk.impl.DefaultUserModel",
            "com.galvafen.sdk.impl.DefaultPayModel",
            "com.galvafen.sdk.impl.DefaultVersionModel",
            "com.galvafen.sdk.impl.LifecycleLogExtend"
    };

    private static ComponentFactory instance;
    /**
     * Null until init finishes; getSDKConfigData uses that to trigger the build.
     */
    private GalvaFenSDKParams sdkParams;

    private ComponentFactory() {
    }

    public static synchronized ComponentFactory getInstance() {
        if (instance == null) {
            instance = new ComponentFactory();
        }
        return instance;
    }

    /** Assets properties, then application meta-data, then the channel file's keys; then the plugin config. */
    public void init(Context context) {
        GalvaFenSDKParams params = new GalvaFenSDKParams();
        Map<String, String> props = DeviceUtils.App.getAssetPropConfig(context, DEVELOPER_CONFIG);
        if (props != null) {
            for (Map.Entry<String, String> entry : props.entrySet()) {
                // Later sources also go through mustPut, so how overlapping keys resolve depends
                // on mustPut.
                params.mustPut(entry.getKey(), entry.getValue());
            }
        }
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null) {
                for (String key : metaData.keySet()) {
                    // String.valueOf turns every meta-data value, such as a number, into text, and
                    // a null value into "null".
                    params.mustPut(key, String.valueOf(metaData.get(key)));
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup skips only the meta-data; the channel file and plugin config still
            // load.
            LogUtils.e("meta-data", e);
        }
        if (ChannelInfoReader.getInstance().loadChannelFile(context)) {
            Map<String, String> channel = ChannelInfoReader.getInstance().getChannelInfo(CHANNEL_KEYS);
            if (channel != null) {
                for (Map.Entry<String, String> entry : channel.entrySet()) {
                    // Empty channel values are skipped, so they add nothing.
                    if (!entry.getValue().isEmpty()) {
                        params.mustPut(entry.getKey(), entry.getValue());
                    }
                }
            }
        }
        // Assigned only after every source has been merged.
        sdkParams = params;
        String pluginXml = readAsset(context, PLUGIN_CONFIG);
        if (pluginXml != null) {
            // A missing or unreadable asset gives null, so PluginFactory is then not configured.
            PluginFactory.getInstance().loadConfig(pluginXml);
        }
    }

    public GalvaFenSDKParams getSDKConfigData(Context context) {
        if (sdkParams == null) {
            // The first call builds the params; later calls reuse them even when given another
            // context.
            init(context);
        }
        return sdkParams;
    }

    /** Builds the component of the type with the game activity; null when it can't. */
    public Object initComponent(int type) {
        // Types outside the TYPE_USER to TYPE_EXTEND range return null. Inside it, type - 1
        // indexes COMPONENTS; for example, type 2 reads the second class name.
        if (type < GalvaFenGameSDK.TYPE_USER || type > GalvaFenGameSDK.TYPE_EXTEND) {
            return null;
        }
        try {
            Class<?> clazz = Class.forName(COMPONENTS[type - 1]);
            // The class needs a public constructor taking an Activity. A missing class or
            // constructor, or a constructor that throws, is logged and gives null.
            return clazz.getConstructor(Activity.class).newInstance(GalvaFenGameSDK.getInstance().getContext());
        } catch (Exception e) {
            LogUtils.e("initComponent " + type, e);
            return null;
        }
    }

    private static String readAsset(Context context, String name) {
        try (InputStream in = context.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } catch (Exception e) {
            // Any failure, including a missing file, is logged at debug level and reported as
            // null.
            LogUtils.d("no asset " + name);
            return null;
        }
    }
}
