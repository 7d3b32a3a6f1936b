/*
 * Builds the flat string maps sent as analytics reports: device and app identity read from
 * DataBaseParam, plus event fields such as cat, act, ic and des. Most event builders write into
 * the caller's map and return that same map, then merge the shared identity block from
 * buildCommonParams and set the report URL and a DataType key. buildRoleParams instead creates a
 * fresh map from a UserExtraData object, and buildBatchParams only retags an existing map. An
 * identity value missing from DataBaseParam is stored as an empty string.
 */
package com.galvafen.gamedata.utils;

import com.galvafen.gamedata.GameData;
import com.galvafen.gamedata.model.DataBaseParam;
import com.galvafen.gamedata.model.DataType;
import com.galvafen.sdk.common.Constant;
import com.galvafen.sdk.common.bean.UserExtraData;
import com.galvafen.sdk.common.utils.DataFormatUtils;

import java.util.HashMap;
import java.util.Map;

public class ReportParamBuilder {
    /**
     * Returns the common identity block plus the fixed OS name android, in a new map on each call,
     * so callers may change it freely.
     */
    public static Map<String, String> buildBasicParams() {
        Map<String, String> params = buildCommonParams();
        params.put("osn", "android");
        return params;
    }

    /**
     * Creates a new map rather than taking one, mixing role fields from userExtraData with many
     * identity values from DataBaseParam under both long and short key names, such as package_name
     * and pn or device_id and openudido. It is the only builder that targets REPORT_TIMELY instead
     * of REPORT_GENEROUS. A null userExtraData throws NullPointerException at the first getter.
     */
    public static Map<String, String> buildRoleParams(UserExtraData userExtraData) {
        DataBaseParam instance = DataBaseParam.getInstance();
        Map roleParams = new HashMap<>();

        // UserData
        roleParams.put("type", DataFormatUtils.obj2Basis(userExtraData.getDataType(), ""));
        // These getter results are stored as returned, while type, rctime and rltime pass through
        // DataFormatUtils.obj2Basis with an empty-string default.
        roleParams.put("sid", userExtraData.getServerID());
        roleParams.put("sname", userExtraData.getServerName());
        roleParams.put("rid", userExtraData.getRoleID());
        roleParams.put("rname", userExtraData.getRoleName());
        roleParams.put("rlevel", userExtraData.getRoleLevel());
        roleParams.put("money", userExtraData.getMoneyNum());
        roleParams.put("rctime", DataFormatUtils.obj2Basis(userExtraData.getRoleCTime(), ""));
        roleParams.put("rltime", DataFormatUtils.obj2Basis(userExtraData.getRoleLevelIMTime(), ""));
        roleParams.put("pfid", userExtraData.getProfessionID());
        roleParams.put("pfname", userExtraData.getProfession());
        roleParams.put("gender", userExtraData.getGender());
        roleParams.put("power", userExtraData.getPower());
        roleParams.put("vip", userExtraData.getVip());
        roleParams.put("partyid", userExtraData.getPartyID());
        roleParams.put("partyname", userExtraData.getPartyName());
        roleParams.put("partyrid", userExtraData.getPartyRoleID());
        roleParams.put("partyrname", userExtraData.getPartyRoleName());
        roleParams.put("openid", userExtraData.getOpenId());
        roleParams.put("ts", GameData.getInstance().now() + "");

        roleParams.put("pn", instance.getString("data_key_package_name", ""));
        roleParams.put("openudido", instance.getString("data_key_devices_id", ""));
        roleParams.put("version_code", instance.getString("data_key_version_code", ""));
        roleParams.put("version_name", instance.getString("data_key_version_name", ""));
        // A later put with the same key replaces an earlier one, so sdk_version is put again below
        // from data_key_sdk_version, and that later value is what the map holds.
        roleParams.put("sdk_version", instance.getString("data_key_version_code", ""));
        roleParams.put("app_id", instance.getString("data_key_game_app_id", ""));
        roleParams.put("channel", instance.getString("data_key_channel_id", ""));
        roleParams.put("package_id", instance.getString("data_key_package_id", ""));
        roleParams.put("api_version", instance.getString("data_key_api_version", ""));
        roleParams.put("sdk_version", instance.getString("data_key_sdk_version", ""));
        roleParams.put("mac", instance.getString("data_key_mac", ""));
        roleParams.put("device_id", instance.getString("data_key_devices_id", ""));
        roleParams.put("time", GameData.getInstance().now() + "");

        roleParams.put("osn", "android");
        roleParams.put("iemio", instance.getString("data_key_imei", ""));
        roleParams.put("udid", instance.getString("data_key_android_id", ""));

        // gcid and channel both come from data_key_channel_id, while chid below comes from
        // data_key_channel_master_id.
        roleParams.put("gcid", instance.getString("data_key_channel_id", ""));
        roleParams.put("aid", instance.getString("data_key_aid", ""));
        roleParams.put("mid", instance.getString("data_key_mid", ""));
        roleParams.put("tid", instance.getString("data_key_tid", ""));
        roleParams.put("mn", instance.getString("data_key_mn", ""));
        roleParams.put("deb", instance.getString("data_key_device_manufacturer", ""));
        roleParams.put("det", instance.getString("data_key_device_det", ""));
        roleParams.put("osv", instance.getString("data_key_device_os", ""));

        roleParams.put("chid", instance.getString("data_key_channel_master_id", ""));
        roleParams.put("package_name", instance.getString("data_key_package_name", ""));
        roleParams.put("version_code", instance.getString("data_key_version_code", ""));
        roleParams.put("version_name", instance.getString("data_key_version_name", ""));
        roleParams.put("url", Constant.DATA.URL.REPORT_TIMELY);
        roleParams.put("galvafen_data_type", DataType.IMMEDIATE.getKey());
        return roleParams;
    }

    /**
     * Mutates and returns the caller's map. Install fields and device and GPU details are written
     * first; the final putAll then overwrites any caller or earlier entry whose key is also in the
     * common block, for example apid or pn, while keys the common block lacks, such as deb or url,
     * keep the values set here.
     */
    public static Map<String, String> buildInstallParams(Map<String, String> params) {
        DataBaseParam instance = DataBaseParam.getInstance();
        params.put("cat", "App");
        params.put("act", "Install");
        params.put("osn", "android");
        params.put("ic", "TrackEvent");
        params.put("des", "install");
        params.put("deb", instance.getString("data_key_device_manufacturer", ""));
        params.put("det", instance.getString("data_key_device_det", ""));
        params.put("osv", instance.getString("data_key_device_os", ""));
        params.put("gr", instance.getString("data_key_gpu_render", ""));
        params.put("gv", instance.getString("data_key_gpu_vendor", ""));
        params.put("ts", GameData.getInstance().now() + "");
        // "url" and "galvafen_data_type" are carried inside the map itself for the sender to read
        // back.
        params.put("url", Constant.DATA.URL.REPORT_GENEROUS);
        params.put("galvafen_data_type", DataType.IMMEDIATE.getKey());
        params.putAll(buildCommonParams());
        return params;
    }

    /**
     * Tags the caller's map as an App/Update event carrying the new version under nvn. The common
     * block is merged before url and galvafen_data_type, so those two always end with the values
     * set here even if the caller had put them.
     */
    public static Map<String, String> buildUpdateParams(Map<String, String> params, String newVersion) {
        params.put("cat", "App");
        params.put("act", "Update");
        params.put("ic", "TrackEvent");
        params.put("des", "Update");
        params.put("nvn", newVersion);
        params.putAll(buildCommonParams());
        params.put("url", Constant.DATA.URL.REPORT_GENEROUS);
        params.put("galvafen_data_type", DataType.IMMEDIATE.getKey());
        return params;
    }

    /**
     * Reads each identity value from DataBaseParam into a fresh map, defaulting to an empty string
     * when a key is unset. Every public builder except buildRoleParams and buildBatchParams merges
     * this block in.
     */
    private static Map<String, String> buildCommonParams() {
        DataBaseParam instance = DataBaseParam.getInstance();
        Map<String, String> params = new HashMap<>();
        params.put("apid", instance.getString("data_key_game_app_id", ""));
        params.put("chid", instance.getString("data_key_channel_master_id", ""));
        params.put("paid", instance.getString("data_key_package_id", ""));
        params.put("iemio", instance.getString("data_key_imei", ""));
        params.put("maco", instance.getString("data_key_mac", ""));
        params.put("androido", instance.getString("data_key_android_id", ""));
        params.put("cip", instance.getString("data_key_ipa_address", ""));
        params.put("pn", instance.getString("data_key_package_name", ""));
        params.put("openudido", instance.getString("data_key_devices_id", ""));
        params.put("vn", instance.getString("data_key_version_name", ""));
        params.put("vc", instance.getString("data_key_version_code", ""));
        params.put("sv", instance.getString("data_key_sdk_version", ""));
        params.put("gcid", instance.getString("data_key_channel_id", ""));
        params.put("aid", instance.getString("data_key_aid", ""));
        params.put("mid", instance.getString("data_key_mid", ""));
        params.put("tid", instance.getString("data_key_tid", ""));
        return params;
    }

    /**
     * Uses buildBasicParams rather than the bare common block, so exception reports also carry osn
     * set to android, overwriting any osn the caller put.
     */
    public static Map<String, String> buildExceptionParams(Map<String, String> params) {
        params.put("cat", "App");
        params.put("act", "Exception");
        params.put("ic", "TrackEvent");
        params.put("des", "exception");
        params.putAll(ReportParamBuilder.buildBasicParams());
        params.put("url", Constant.DATA.URL.REPORT_GENEROUS);
        params.put("galvafen_data_type", DataType.IMMEDIATE.getKey());
        return params;
    }

    /**
     * Same layout as buildUpdateParams, but records the previous version under on instead of the
     * new one under nvn.
     */
    public static Map<String, String> buildUpgradeParams(Map<String, String> params, String oldVersion) {
        params.put("cat", "App");
        params.put("act", "Upgrade");
        params.put("ic", "TrackEvent");
        params.put("des", "Upgrade");
        params.put("on", oldVersion);
        params.putAll(buildCommonParams());
        params.put("url", Constant.DATA.URL.REPORT_GENEROUS);
        params.put("galvafen_data_type", DataType.IMMEDIATE.getKey());
        return params;
    }

    /**
     * Ad data event with the same merge order as the update and upgrade builders, so url and
     * galvafen_data_type override any caller values.
     */
    public static Map<String, String> buildAdParams(Map<String, String> params) {
        params.put("cat", "GuangGao");
        params.put("act", "Data");
        params.put("ic", "TrackEvent");
        params.put("des", "guangao");
        params.putAll(buildCommonParams());
        params.put("url", Constant.DATA.URL.REPORT_GENEROUS);
        params.put("galvafen_data_type", DataType.IMMEDIATE.getKey());
        return params;
    }

    /**
     * Reinstall event, merged in the same order as the other event builders.
     */
    public static Map<String, String> buildReinstallParams(Map<String, String> params) {
        params.put("cat", "App");
        params.put("act", "ReInstall");
        params.put("ic", "TrackEvent");
        params.put("des", "ReInstall");
        params.putAll(ReportParamBuilder.buildCommonParams());
        params.put("url", Constant.DATA.URL.REPORT_GENEROUS);
        params.put("galvafen_data_type", DataType.IMMEDIATE.getKey());
        return params;
    }

    /**
     * Only switches the data type key to BATCH on the caller's map and leaves url and every other
     * entry as they were; a map from buildAdParams, for example, keeps REPORT_GENEROUS but is
     * retagged from IMMEDIATE to BATCH.
     */
    public static Map<String, String> buildBatchParams(Map<String, String> params) {
        params.put("galvafen_data_type", DataType.BATCH.getKey());
        return params;
    }
}
