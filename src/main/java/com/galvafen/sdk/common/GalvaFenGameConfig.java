/*
 * Holds two display flags the game sets before init and offers a static helper that turns a code,
 * message and payload into one fastjson object string, so every caller shares a single result
 * shape.
 */
package com.galvafen.sdk.common;

import com.alibaba.fastjson.JSONObject;

/**
 * Built by the game and passed to GalvaFenGameSDK.init.
 */
public class GalvaFenGameConfig {

    private boolean showFloat;
    private boolean landScape;

    public boolean isShowFloat() {
        return showFloat;
    }

    public void setShowFloat(boolean showFloat) {
        this.showFloat = showFloat;
    }

    public boolean isLandScape() {
        return landScape;
    }

    public void setLandScape(boolean landScape) {
        this.landScape = landScape;
    }

    /** A result as JSON text {code, msg, data}. */
    public static String buildResult(int code, String msg, Object data) {
        // With fastjson's default settings, a null msg or data is left out of the text, so readers
        // must treat a missing key as null.
        JSONObject json = new JSONObject();
        json.put("code", code);
        json.put("msg", msg);
        json.put("data", data);
        return json.toJSONString();
    }

    @Override
    public String toString() {
        return "GalvaFenGameConfig{showFloat=" + showFloat + ", landScape=" + landScape + "}";
    }
}
