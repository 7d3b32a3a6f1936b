/*
 * Builds one upload request from stored tag records and deletes those records once the upload is
 * confirmed. buildReportParams serializes each record plus common parameters to JSON. It encrypts
 * the JSON with a fresh AES key and encrypts that key with RSA via BatchEventReporter. It also
 * remembers the record ids in buffer, and onUploadSuccess then deletes exactly those ids. The two
 * calls must alternate from one caller, as ReportScheduler's task does, because a second build
 * clears the ids of the first.
 */
package com.galvafen.gamedata.tracking;

import com.alibaba.fastjson.JSON;
import com.galvafen.gamedata.BatchEventReporter;
import com.galvafen.gamedata.utils.ReportParamBuilder;
import com.galvafen.gamedata.utils.db.DatabaseManager;
import com.galvafen.gamedata.utils.storage.db.TagDao;
import com.galvafen.gamedata.utils.storage.db.model.TagRecord;
import com.galvafen.sdk.common.encryption.AES;
import com.galvafen.sdk.common.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * 打点数据上传封装类
 */
public class TagUploader {

    private static TagUploader instance;

    public static synchronized TagUploader getInstance() {
        if (instance == null) {
            synchronized (Object.class) {
                if (instance == null) {
                    instance = new TagUploader();
                }
            }
        }
        return instance;
    }

    private TagUploader() {
    }

    private TagDao store;

    {
        // The instance initializer runs as part of construction, so DatabaseManager must be ready
        // when getInstance is first called.
        store = DatabaseManager.getInstance().getTagDao();
    }

    /**
     * Holds the ids of the records placed in the last request, comma separated, for example
     * "3,4,5,". onUploadSuccess consumes it.
     */
    private StringBuilder buffer = new StringBuilder();

    private String takeBufferedIds() {
        // remove last ","
        if (buffer.length() > 1) {
            // For example, "3,4,5," becomes "3,4,5". deleteCharAt also shortens buffer itself.
            return buffer.deleteCharAt(buffer.length() - 1).toString();
        }
        return buffer.toString();
    }

    private void clearBuffer() {
        buffer.delete(0, buffer.length());
    }

    Map<String, String> buildReportParams(){
        // ids left by a request that failed are not this request's
        clearBuffer();
        try {

            Map<String, String> params = new HashMap<String, String>();

            Vector<TagRecord> records = store.queryFirstPage();
            if (records.isEmpty()) {
                // The caller treats the empty map as nothing to send, and buffer stays empty.
                return params;
            }

            // 公共参数
            List<Map<String, String>> eventDatas = new ArrayList<Map<String, String>>();
            Map<String, Object> requestParams = new HashMap<String, Object>();
            for (TagRecord event : records) {
                Map<String, String> eventInfo = new HashMap<String, String>();

                eventInfo.put("event_code", String.valueOf(event.getCode()));
                eventInfo.put("event_des", event.getComment());
                eventInfo.put("event_show", String.valueOf(event.getDisplay()));
                eventInfo.put("data_src", String.valueOf(event.getSource()));
                eventInfo.put("event_time", String.valueOf(event.getEventTs()));
                eventInfo.put("session_id", String.valueOf(event.getSid()));
                eventInfo.put("ts", String.valueOf(event.getTime()));
                eventInfo.put("log_id", event.getUuid());
                eventInfo.put("cat", "App");
                eventInfo.put("act", "Monitor");
                eventDatas.add(eventInfo);

                // Ids are appended in the same loop as the payload, so buffer names exactly the
                // records placed in this request.
                buffer.append(event.getId());
                buffer.append(",");
            }


            requestParams.put("common", ReportParamBuilder.buildBasicParams());
            requestParams.put("data", eventDatas);

            String requestJson = JSON.toJSONString(requestParams);
            LogUtils.d("structure:" + requestJson);

            // A new key for every request. Only its RSA-encrypted form is sent, under "secret",
            // alongside the AES-encrypted "data".
            String secret = AES.getSecretKey(16);
            String data = BatchEventReporter.getInstance().aesEncrypt(requestJson, secret);
            String encryptSecret = BatchEventReporter.getInstance().rsaEncrypt(secret);

            params.put("ic", "Tracks");
            params.put("data", data);
            params.put("secret", encryptSecret);

            return params;

        }catch (Exception e){
            e.printStackTrace();
        }

        // Any failure, including during encryption, ends here with an empty map, so nothing is
        // posted. Ids already appended stay in buffer until the next build clears them.
        return new HashMap<String, String>();

    }

    void onUploadSuccess() {
        // Deletes the ids remembered by the last build, then empties buffer, so a repeated call
        // passes an empty id string.
        store.deleteByIds(takeBufferedIds());
        clearBuffer();
    }

}
