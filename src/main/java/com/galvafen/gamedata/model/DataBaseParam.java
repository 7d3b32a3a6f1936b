/*
 * Builds a shared map of device, app, channel and configuration values that reports use as base
 * parameters. getInstance fills the map on its first call from android.os.Build, the DeviceUtils
 * helpers, and GameData's context and config. Later calls return the same object untouched.
 * getString and getLong read entries back through DataFormatUtils.obj2Basis, together with a
 * caller-given basis value. Because the values are captured once, GameData must already hold its
 * context and config params by the first call. Later device or config changes are not picked up by
 * getInstance.
 */
package com.galvafen.gamedata.model;

import android.os.Build;

import com.galvafen.gamedata.GameData;
import com.galvafen.sdk.common.utils.DataFormatUtils;
import com.galvafen.sdk.common.utils.DeviceUtils;

import java.util.HashMap;

/**
 * Description:上报基础参数
 */
public class DataBaseParam extends HashMap{

    /**
     * These strings are both the keys written in getInstance and the keys readers pass to
     * getString and getLong. Changing a value changes which entry every reader finds.
     */
    public static final String DATA_KEY_DEVICE_DEB = "data_key_device_manufacturer"; // 设备生产厂商
    public static final String DATA_KEY_DEVICE_DET = "data_key_device_det";          // 设备型号
    public static final String DATA_KEY_DEVICE_OS = "data_key_device_os";            // 操作系统
    public static final String DATA_KEY_AID = "data_key_aid";
    public static final String DATA_KEY_MID = "data_key_mid";
    public static final String DATA_KEY_TID = "data_key_tid";
    public static final String DATA_KEY_MN = "data_key_mn";
    public static final String DATA_KEY_SDK_VERSION = "data_key_sdk_version";            // SDK版本
    public static final String DATA_KEY_API_VERSION = "data_key_api_version";            // 接口版本
    public static final String DATA_KEY_VERSION_CODE = "data_key_version_code";          // 游戏版本ID
    public static final String DATA_KEY_VERSION_NAME = "data_key_version_name";          // 游戏版本名
    public static final String DATA_KEY_PACKAGE_NAME = "data_key_package_name";          // 游戏包名
    public static final String DATA_KEY_DEVICES_ID = "data_key_devices_id";              // 渠道设备ID
    public static final String DATA_KEY_ANDROID_ID = "data_key_android_id";
    public static final String DATA_KEY_MAC = "data_key_mac";                            // 对于android设备，则为mac地址
    public static final String DATA_KEY_IMEI = "data_key_imei";                            // 如果为android设备，则为IMEI或DeviceID
    public static final String DATA_KEY_PACKAGE_ID = "data_key_package_id";
    public static final String DATA_KEY_TIME_OFFSET = "data_key_time_offset";
    public static final String DATA_KEY_CHANNEL_ID = "data_key_channel_id";
    public static final String DATA_KEY_CHANNEL_MASTER_ID = "data_key_channel_master_id";
    public static final String DATA_KEY_GPU_VENDOR = "data_key_gpu_vendor";            //gpu厂商信息
    public static final String DATA_KEY_GPU_RENDER = "data_key_gpu_render";            //gpu渲染器信息
    public static final String DATA_KEY_IP_ADDRESS = "data_key_ipa_address";           //ip地址
    public static final String DATA_KEY_GAME_APP_ID = "data_key_game_app_id";

    /**
     * Lazily created by getInstance and null until the first call.
     */
    private static DataBaseParam mDataBaseParam;

    public static DataBaseParam getInstance() {
        // All puts happen inside this branch, so the map is filled only on the call that creates
        // it.
        if (null == mDataBaseParam) {
            mDataBaseParam = new DataBaseParam();
            mDataBaseParam.put(DATA_KEY_DEVICE_DEB, Build.MANUFACTURER);
            mDataBaseParam.put(DATA_KEY_DEVICE_DET, Build.MODEL);
            mDataBaseParam.put(DATA_KEY_DEVICE_OS, Build.VERSION.RELEASE);

            // These four entries are each read through AssetPropConfig, passing GameData's
            // context, one call per key.
            mDataBaseParam.put(DATA_KEY_AID, DeviceUtils.App.AssetPropConfig.A_ID(GameData.getInstance().getContext()));
            mDataBaseParam.put(DATA_KEY_MID, DeviceUtils.App.AssetPropConfig.M_ID(GameData.getInstance().getContext()));
            mDataBaseParam.put(DATA_KEY_TID, DeviceUtils.App.AssetPropConfig.T_ID(GameData.getInstance().getContext()));
            mDataBaseParam.put(DATA_KEY_MN, DeviceUtils.App.AssetPropConfig.MN(GameData.getInstance().getContext()));

            // Fixed strings, not read from the device or the app, so they change only when this
            // code changes.
            mDataBaseParam.put(DATA_KEY_SDK_VERSION, "1.9.2");
            mDataBaseParam.put(DATA_KEY_API_VERSION, "1.4");

            mDataBaseParam.put(DATA_KEY_VERSION_CODE, DeviceUtils.App.getVersionCode(GameData.getInstance().getContext()));
            mDataBaseParam.put(DATA_KEY_VERSION_NAME, DeviceUtils.App.getVersionName(GameData.getInstance().getContext()));

            mDataBaseParam.put(DATA_KEY_PACKAGE_NAME, DeviceUtils.App.getPackageName(GameData.getInstance().getContext()));

            mDataBaseParam.put(DATA_KEY_DEVICES_ID, DeviceUtils.getUniqueID(GameData.getInstance().getContext()));
            mDataBaseParam.put(DATA_KEY_ANDROID_ID, DeviceUtils.getAndroidID(GameData.getInstance().getContext()));
            // The value returned by getLocalMac is upper-cased before it is stored.
            mDataBaseParam.put(DATA_KEY_MAC, DeviceUtils.getLocalMac(GameData.getInstance().getContext()).toUpperCase());

            mDataBaseParam.put(DATA_KEY_IMEI, DeviceUtils.getIMEI(GameData.getInstance().getContext()));
            mDataBaseParam.put(DATA_KEY_PACKAGE_ID, DeviceUtils.App.AssetPropConfig.PACKAGE_ID(GameData.getInstance().getContext()));

            mDataBaseParam.put(DATA_KEY_CHANNEL_ID, DeviceUtils.App.AssetPropConfig.CHANNEL_ID(GameData.getInstance().getContext()));

            mDataBaseParam.put(DATA_KEY_CHANNEL_MASTER_ID, DeviceUtils.App.AssetPropConfig.MASTER_ID(GameData.getInstance().getContext()));
            // Reads the app id from GameData's config params, so those params must be set before
            // the first getInstance call.
            mDataBaseParam.put(DATA_KEY_GAME_APP_ID, GameData.getInstance().getConfigParams().getAppId());
        }
        return mDataBaseParam;
    }
    /**
     * A key absent from the map reaches obj2Basis as null. The conversion and the role of basis
     * are left to obj2Basis.
     */
    public String getString(String key, String basis) {
        return DataFormatUtils.obj2Basis(this.get(key),basis);
    }

    /**
     * Same lookup with a long basis. obj2Basis's result is unboxed with longValue before it is
     * returned.
     */
    public long getLong(String key, long basis) {
        return DataFormatUtils.obj2Basis(this.get(key),basis).longValue();
    }

}
