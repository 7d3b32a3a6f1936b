/*
 * Wraps one OkHttpClient with 15-second connect and read timeouts for all SDK requests. httpPost
 * sends a form asynchronously, parses the body as a JSON object, and hands the "data" member or a
 * failure to the SDKCallback on the main thread. The three synchronous methods share execute,
 * which blocks the calling thread and returns the raw body, or "" on any failure, without throwing
 * from the call itself. form, used by both form posts, leaves out null values.
 */
package com.galvafen.sdk.utils.http;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galvafen.sdk.common.http.callback.SDKCallback;
import com.galvafen.sdk.common.utils.LogUtils;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * HTTP client of the SDK and of game data (OkHttp). Answers are {status, message, data}.
 */
public class HttpUtil {

    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");
    private static HttpUtil instance;

    /**
     * One client serves every call, so all requests share its connection pool and dispatcher; the
     * 15 s limits apply separately to connecting and to each read.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();

    private HttpUtil() {
    }

    public static synchronized HttpUtil getInstance() {
        if (instance == null) {
            instance = new HttpUtil();
        }
        return instance;
    }

    /** Async form POST; the callback runs on the main thread. */
    public void httpPost(final String url, Map<String, ?> params, final SDKCallback callback) {
        client.newCall(new Request.Builder().url(url).post(form(params)).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.e("httpPost " + url + " fail", e);
                // getMessage may be null; String.valueOf then gives the text "null", so onFail
                // never receives a null message.
                deliverFail(callback, -1, String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // This callback runs on OkHttp's worker thread, so reading the whole body here
                // does not block the UI.
                String body = response.body() == null ? "" : response.body().string();
                LogUtils.d("httpPost " + url + " -> " + response.code() + " " + body);
                final JSONObject json;
                try {
                    // fastjson returns null for an empty body and throws for text that is not a
                    // JSON object, hence the two separate checks, each reporting the HTTP code.
                    json = JSON.parseObject(body);
                } catch (Exception e) {
                    deliverFail(callback, response.code(), "bad response");
                    return;
                }
                if (json == null) {
                    deliverFail(callback, response.code(), "empty response");
                    return;
                }
                // getIntValue gives 0 when "status" is absent, so such an answer fails; success
                // depends only on the body's status, e.g. HTTP 500 with {"status":200} still
                // reaches onSuccess.
                final int status = json.getIntValue("status");
                // Every outcome reaches the callback through the main looper, so callers may touch
                // UI and shared state there.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (status == 200) {
                            callback.onSuccess(json.get("data"));
                        } else {
                            // message may be absent, in which case getString yields null.
                            callback.onFail(status, json.getString("message"));
                        }
                    }
                });
            }
        });
    }

    /** Form POST on the calling thread; the body, or "" on failure. */
    public String httpSynPost(String url, Map<String, ?> params) {
        return execute(new Request.Builder().url(url).post(form(params)).build());
    }

    /** GET with the params as query; the body, or "" on failure. */
    public String httpSynGet(String url, Map<String, ?> params) {
        // HttpUrl.get throws IllegalArgumentException for a malformed url; this happens before
        // execute, so it is not turned into "".
        HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
        if (params != null) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                if (entry.getValue() != null) {
                    builder.addQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
        }
        return execute(new Request.Builder().url(builder.build()).get().build());
    }

    /** JSON POST; the body, or "" on failure. */
    public String httpSynPostJson(String url, JSONObject json) {
        // A null object is sent as the empty JSON object "{}".
        String body = json == null ? "{}" : json.toJSONString();
        return execute(new Request.Builder().url(url).post(RequestBody.create(JSON_TYPE, body)).build());
    }

    private String execute(Request request) {
        // try-with-resources closes the response on every path, including the early return of "".
        try (Response response = client.newCall(request).execute()) {
            // Any non-2xx code gives "", just like a network error, so callers cannot tell them
            // apart; e.g. a 404 logs "url -> 404" and returns "".
            if (!response.isSuccessful() || response.body() == null) {
                LogUtils.e(request.url() + " -> " + response.code());
                return "";
            }
            return response.body().string();
        } catch (Exception e) {
            LogUtils.e(request.url() + " fail", e);
            return "";
        }
    }

    private static FormBody form(Map<String, ?> params) {
        FormBody.Builder builder = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                // Null values are skipped instead of being sent as the text "null"; other values
                // go through String.valueOf, so numbers become decimal text.
                if (entry.getValue() != null) {
                    builder.add(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
        }
        return builder.build();
    }

    /**
     * Failures are posted to the main looper too, so they arrive on the same thread as successes.
     */
    private void deliverFail(final SDKCallback callback, final int code, final String msg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onFail(code, msg);
            }
        });
    }
}
