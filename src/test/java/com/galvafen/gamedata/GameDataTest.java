/*
 * Drives GameData end to end against BackendStub from one shared set-up. The first setUp makes
 * server time 31 s ahead, stores a websocket event from an earlier run, and fakes an upgrade from
 * 1.0 to 1.1. It also queues a tag and an ad poster before init and waits for init to complete.
 * Tests run in name order and share this state, so later tests see the rows, posts and socket left
 * by earlier ones. Checks poll the stub's received posts, the Robolectric log or the DAO tables
 * with the local waitFor.
 */
package com.galvafen.gamedata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galvafen.gamedata.ad.ADStatus;
import com.galvafen.gamedata.model.ConfigParams;
import com.galvafen.gamedata.model.DataBaseParam;
import com.galvafen.gamedata.socket.WebSocketManager;
import com.galvafen.gamedata.utils.db.DatabaseManager;
import com.galvafen.gamedata.utils.storage.db.model.ReportRecord;
import com.galvafen.gamedata.utils.storage.db.model.TagRecord;
import com.galvafen.sdk.common.Constant;
import com.galvafen.sdk.common.bean.UserExtraData;
import com.galvafen.sdk.common.utils.ApkInstallStateUtils;
import com.galvafen.sdk.common.utils.GalvaFenSharedPUtils;
import com.galvafen.sdk.proxy.GameDataProxy;
import com.galvafen.stub.BackendStub;
import com.galvafen.stub.CollectorApi;
import com.galvafen.stub.GpuDeviceShadow;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.mockwebserver.MockResponse;

/**
 * Game data jobs, driven through GalvaFenGameData / GameDataProxy against the collector stand-in.
 * GameData is a once-per-process singleton: the extra instrumented package gives this class its own
 * sandbox, so no other test class has initialised it before.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.galvafen.gamedata.utils.gpu")
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameDataTest {
    // kept strongly: GameData exits the process once its activity is collected
    private static Activity activity;
    private static BackendStub stub;
    private static IGameData gameData;
    private static String[] proxyBefore;

    @Before
    public void setUp() throws Exception {
        // JUnit makes a new instance for each test, so the once-only set-up is keyed on the static
        // activity; every later test reuses the same GameData, stub and socket.
        if (activity != null) {
            return;
        }
        // The proxy properties are saved before BackendStub.start so that restoreProxy can put
        // them back afterwards.
        proxyBefore = new String[]{System.getProperty("http.proxyHost"), System.getProperty("http.proxyPort")};
        stub = BackendStub.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // the collector's clock runs 31 s ahead of the device's
        stub.route(Constant.DATA.URL.GET_SEVER_TIME, new BackendStub.Handler() {
            public MockResponse handle(okhttp3.mockwebserver.RecordedRequest r, java.util.Map<String, String> f) {
                // The server time answer is a bare millisecond number in the body, not JSON.
                return new MockResponse().setBody(String.valueOf(System.currentTimeMillis() + 31000));
            }
        });
        // an earlier run of version 1.0 left a websocket event not yet supplied; this run is 1.1
        GalvaFenSharedPUtils.putString(activity, "galvafen:ws:events", "[{\"log_id\":\"earlier-run\",\"op_type\":10000}]");
        // The package is first set to 1.0 (code 1) and its install state is recorded once;
        // switching to 1.1 afterwards makes init see an upgrade, which j2u checks.
        PackageInfo version = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
        version.versionCode = 1;
        version.versionName = "1.0";
        ApkInstallStateUtils.getInstallStatusByKey("galvafen:apk:meta:info", activity);
        version.versionCode = 2;
        version.versionName = "1.1";
        gameData = GalvaFenGameData.getInstance();
        // The tag and the CLICK poster are added before init, so they must be queued and sent once
        // init completes; j2 and j4 look for them.
        gameData.addTag(1000, true);
        gameData.addPoster(ADStatus.CLICK, "ad-7", "show-1", "s1", "u9");
        gameData.init(activity, new ConfigParams("app-42"));
        // Up to 15 s are allowed for init, which includes the server-time request.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return gameData.isInitComplete();
            }
        }, 15000);
        // the first proxied call after init replays the queued poster
        gameData.onResume();
    }

    /** The JVM proxy setting is shared with the other sandbox's stand-in: hand it back. */
    @AfterClass
    public static void restoreProxy() {
        if (proxyBefore != null && proxyBefore[0] != null) {
            System.setProperty("http.proxyHost", proxyBefore[0]);
            System.setProperty("http.proxyPort", proxyBefore[1]);
        }
    }

    @Test
    public void j1_tagEndsInTracksPostAndRowsGoAfter200() throws Exception {
        // Counted before the tag, so the condition needs a new Tracks post rather than one left by
        // set-up.
        final int before = tracksPosts();
        // The test expects tag 2000 to be logged and stored as event code 20000000, i.e. the tag
        // times 10000; 4000 and 5000 below map the same way.
        GameDataProxy.getInstance().addTag(2000, true);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // All three conditions must hold together: the tag was logged, a new Tracks post
                // went out, and the tag row was gone from the table afterwards.
                return logged("\"event_code\":\"20000000\"") && tracksPosts() > before && !tagStored(20000000);
            }
        }, 20000);
        // The renderer value comes from GpuDeviceShadow, which applies because @Config instruments
        // the gpu package.
        assertEquals(GpuDeviceShadow.RENDERER, DataBaseParam.getInstance().get("data_key_gpu_render"));
    }

    @Test
    public void j1t_uploadedTagTimesCarryTheServerOffsetInTheirOwnUnits() throws Exception {
        // before and after bracket the tag on GameData's own clock, which includes the server
        // offset, so the bounds hold despite the 31 s skew.
        long before = gameData.now();
        GameDataProxy.getInstance().addTag(4000, true);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return logged("\"event_code\":\"40000000\"");
            }
        }, 20000);
        long after = gameData.now();
        JSONObject tag = null;
        // Each upload's payload is logged as "structure:" followed by JSON with a data array; the
        // last matching event found is kept.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg != null && item.msg.startsWith("structure:") && item.msg.contains("\"event_code\":\"40000000\"")) {
                for (Object event : JSON.parseObject(item.msg.substring("structure:".length())).getJSONArray("data")) {
                    if ("40000000".equals(((JSONObject) event).getString("event_code"))) {
                        tag = (JSONObject) event;
                    }
                }
            }
        }
        // on the server's clock (now()): ts in seconds, event_time in milliseconds
        long ts = tag.getLongValue("ts");
        long eventTime = tag.getLongValue("event_time");
        // ts is compared in seconds with 1 s of slack, and event_time in milliseconds with 1000
        // ms; e.g. before = 10500 ms allows ts from 9.
        assertTrue(tag.toJSONString(), ts >= before / 1000 - 1 && ts <= after / 1000 + 1);
        assertTrue(tag.toJSONString(), eventTime >= before - 1000 && eventTime <= after + 1000);
    }

    @Test
    public void j1u_tagIdsOfAFailedUploadAreNotDeletedAgainAtTheNext() throws Exception {
        // the collector answers one tag upload with status 500
        final int[] failed = new int[1];
        stub.route(Constant.DATA.URL.REPORT_GENEROUS, new BackendStub.Handler() {
            public MockResponse handle(okhttp3.mockwebserver.RecordedRequest r, java.util.Map<String, String> f) {
                // Only Tracks posts reach the counter, because && short-circuits; the first of
                // them (count 0) gets 500, and every later one goes to the normal REPORT handler.
                return "Tracks".equals(f.get("ic")) && failed[0]++ == 0 ? BackendStub.fail(500, "busy") : CollectorApi.REPORT.handle(r, f);
            }
        });
        GameDataProxy.getInstance().addTag(5000, true);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // failed[0] > 1 means a retry went out after the failure; the tag row being gone
                // means that retry was accepted.
                return failed[0] > 1 && !tagStored(50000000);
            }
        }, 40000);
        // Puts the default handler back so later tests get normal answers.
        stub.route(Constant.DATA.URL.REPORT_GENEROUS, CollectorApi.REPORT);
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Each delete logs its ids as a comma list after a full-width colon, which must match
            // exactly; a set the size of the array means no id appears twice, e.g. "3,4,3" gives 3
            // against 2 and fails.
            if (item.msg != null && item.msg.startsWith("deleteById idRange：")) {
                String[] ids = item.msg.substring("deleteById idRange：".length()).split(",");
                assertEquals(item.msg, ids.length, new HashSet<>(Arrays.asList(ids)).size());
            }
        }
    }

    @Test
    public void j2_roleErrorAndAdReportsArePosted() throws Exception {
        UserExtraData role = new UserExtraData();
        role.setDataType(2);
        role.setServerID("s1");
        role.setRoleID("r100");
        role.setRoleName("Hero");
        role.setRoleLevel("12");
        // The role event and the error take different routes: the role goes as form fields to
        // REPORT_TIMELY, and the error goes to REPORT_GENEROUS with act "Exception".
        GameDataProxy.getInstance().addGameDataEvent(role);
        gameData.addError("boom");
        final BackendStub.Received timely = waitForPost(Constant.DATA.URL.REPORT_TIMELY, "rid", "r100");
        assertEquals("Hero", timely.form.get("rname"));
        assertEquals("12", timely.form.get("rlevel"));
        assertEquals("app-42", timely.form.get("app_id"));
        // Stored report rows carry a url field (s1 inserts one), but the timely post must include
        // neither it nor galvafen_data_type.
        assertFalse(timely.form.containsKey("url") || timely.form.containsKey("galvafen_data_type"));
        // ts carries the server time offset, not a 1970 clock
        assertTrue(Math.abs(Long.parseLong(timely.form.get("ts")) - System.currentTimeMillis()) < 60000);
        assertEquals("Exception", waitForPost(Constant.DATA.URL.REPORT_GENEROUS, "exception_info", "boom").form.get("act"));
        // The poster queued before init with ADStatus.CLICK arrives with action_type "3", the same
        // code the ad tests expect for a click.
        BackendStub.Received ad = waitForPost(Constant.DATA.URL.REPORT_GENEROUS, "ad_id", "ad-7");
        // cip is this device's address as the client-IP lookup saw it
        String cip = ad.form.get("cip");
        // The address is loopback because the client-IP lookup is answered by the local stub.
        assertTrue(cip, !cip.isEmpty() && InetAddress.getByName(cip).isLoopbackAddress());
        assertEquals("3", ad.form.get("action_type"));
        assertEquals("GuangGao", ad.form.get("cat"));
    }

    @Test
    public void j2u_upgradeReportCarriesTheVersionFromBeforeTheUpgrade() throws Exception {
        // "on" holds the version from before the upgrade, the "1.0" recorded in setUp.
        assertEquals("1.0", waitForPost(Constant.DATA.URL.REPORT_GENEROUS, "act", "Upgrade").form.get("on"));
    }

    @Test
    public void j2v_updateReportCarriesTheNewVersion() throws Exception {
        GameData.getInstance().addUpdateEvent("1.2");
        // "nvn" carries the version passed to addUpdateEvent.
        assertEquals("1.2", waitForPost(Constant.DATA.URL.REPORT_GENEROUS, "act", "Update").form.get("nvn"));
    }

    @Test
    public void j3_batchEventIsSentAsTracksAfterPause() throws Exception {
        gameData.addBatchDataEvent("LevelUp", "lv12");
        GameDataProxy.getInstance().onPause();
        // onPause flushes the batch at once, so the log line with act LevelUp is checked without
        // waiting.
        assertTrue(logged("\"act\":\"LevelUp\""));
        // the flush stored one encrypted Tracks row; its data is what gets posted
        final String data = storedTracksData();
        assertNotNull(data);
        // The posted data must equal the stored encrypted string, so the row is sent as stored.
        waitForPost(Constant.DATA.URL.REPORT_GENEROUS, "data", data);
    }

    @Test
    public void j4_websocketAndSupplyWhileDown() throws Exception {
        // tag 1000 before init queued op_type 10000 while the socket was down: SupplyManager posts it
        BackendStub.Received supply = waitForPost("/additional", null, null);
        // The supply body is JSON rather than a form, so it is parsed from the raw body.
        JSONObject body = JSON.parseObject(supply.body);
        assertEquals(10000, body.getJSONArray("additional_records").getJSONObject(0).getIntValue("op_type"));
        assertEquals("app-42", body.getJSONObject("device_biz_data").getString("app_id"));

        // Type 1 with the stub's ws url opens the socket, and the handshake must carry the app id.
        gameData.wsConnection(1, CollectorApi.wsUrl());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return WebSocketManager.getInstance().isConnected();
            }
        }, 10000);
        assertTrue(CollectorApi.wsHandshakes.get(0).contains("app-42"));
        GameDataProxy.getInstance().wsSend("{\"op_type\":10200,\"user_id\":\"u9\"}");
        // Together with the wsSend message, onStart and onStop must produce messages with op_types
        // 10200, 30000 and 20000, and a ping must also arrive.
        GameDataProxy.getInstance().onStart();
        GameDataProxy.getInstance().onStop();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return wsGot("\"op_type\":10200") && wsGot("\"op_type\":30000") && wsGot("\"op_type\":20000")
                        && CollectorApi.wsMessages.contains("ping");
            }
        }, 15000);
        // The game's user_id is passed through unchanged, and some message carries the scene
        // "online".
        assertTrue(wsGot("\"user_id\":\"u9\"") && wsGot("\"scene\":\"online\""));
    }

    @Test
    public void j4s_eventsStoredByAnEarlierRunAreSuppliedToo() throws Exception {
        // the supply posts what init completion flushed: this run's events and the stored ones
        assertTrue(waitForPost("/additional", null, null).body.contains("\"log_id\":\"earlier-run\""));
    }

    @Test
    public void j5_socketReinitTakesNewUrlAndReconnects() throws Exception {
        // Reinitialising with a new url must open exactly one handshake to it before the drop
        // below.
        gameData.wsConnection(1, CollectorApi.wsUrl() + "?v=2");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return handshakes("/ws?v=2") == 1 && WebSocketManager.getInstance().isConnected();
            }
        }, 10000);
        // the collector drops the socket: the client connects again (SocketSetting reconnect on)
        for (okhttp3.WebSocket ws : CollectorApi.wsSockets) {
            // 1001 is the WebSocket "going away" close code, so the client sees a server-side
            // close.
            ws.close(1001, "restart");
        }
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // A second handshake on the same url shows that the reconnect used the new url.
                return handshakes("/ws?v=2") == 2 && WebSocketManager.getInstance().isConnected();
            }
        }, 15000);
    }

    @Test
    public void s1_failedReportIsRetriedUntilMaxRetry() throws Exception {
        // The stub routes nothing at this path, so every post to it fails.
        final String url = Constant.DomainData + "/report/missing";
        JSONObject row = new JSONObject();
        row.put("url", url);
        row.put("k", "v");
        // The row is inserted straight into the report table with its own url; setting its count
        // to 3 makes the next two tries the last.
        final int id = (int) DatabaseManager.getInstance().getReportDao().insert(row.toJSONString());
        DatabaseManager.getInstance().getReportDao().updateReportCount(id, 3);
        // try 4 fails and keeps the row; try 5 fails and drops it
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return stub.receivedOn(url).size() >= 2 && !reportStored(id);
            }
        }, 20000);
        // Exactly two posts are expected, because the row is dropped after the fifth try and no
        // further post follows.
        assertEquals(2, stub.receivedOn(url).size());
    }

    @Test
    public void s2_failedServerTimeGivesZeroOffset() throws Exception {
        // Server time now answers with HTTP 500.
        stub.route(Constant.DATA.URL.GET_SEVER_TIME, new BackendStub.Handler() {
            public MockResponse handle(okhttp3.mockwebserver.RecordedRequest r, java.util.Map<String, String> f) {
                return new MockResponse().setResponseCode(500);
            }
        });
        // Removing the offset first lets the wait detect when a fresh result is stored.
        DataBaseParam.getInstance().remove("data_key_time_offset");
        // initServerBaseParams is private, so reflection is used to run the server-time step
        // again.
        Method m = GameData.class.getDeclaredMethod("initServerBaseParams");
        m.setAccessible(true);
        m.invoke(GameData.getInstance());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return DataBaseParam.getInstance().containsKey("data_key_time_offset");
            }
        }, 10000);
        // The normal route is restored before asserting, so a failed assertion does not leave s3
        // with the 500 route.
        stub.route(Constant.DATA.URL.GET_SEVER_TIME, CollectorApi.SERVER_TIME);
        // The default 99 would show if no long were stored; 0 means the failure was stored as no
        // offset, so now() tracks the device clock within 5 s.
        assertEquals(0L, DataBaseParam.getInstance().getLong("data_key_time_offset", 99L));
        assertTrue(Math.abs(gameData.now() - System.currentTimeMillis()) < 5000);
    }

    @Test
    public void s3_batchEventsAddedDuringAFlushAreKept() throws Exception {
        // A second thread adds 100 batch events while this thread flushes in a loop, so adds race
        // with flushes.
        Thread game = new Thread(new Runnable() {
            public void run() {
                for (int i = 0; i < 100; i++) {
                    gameData.addBatchDataEvent("Race", "r" + i);
                }
            }
        });
        game.start();
        while (game.isAlive()) {
            gameData.onPause();
        }
        // One last flush after the adder ends picks up whatever the loop missed.
        gameData.onPause();
        for (int i = 0; i < 100; i++) {
            // Every event's des must appear in the log, so no event added during a flush was lost.
            assertTrue("r" + i, logged("\"des\":\"r" + i + "\""));
        }
    }

    private static boolean logged(String part) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg != null && item.msg.contains(part)) {
                return true;
            }
        }
        return false;
    }

    private static int handshakes(String path) {
        int n = 0;
        for (String h : CollectorApi.wsHandshakes) {
            // Requiring a space after the path keeps "/ws?v=2" from also matching a longer path
            // such as "/ws?v=20".
            if (h.startsWith(path + " ")) {
                n++;
            }
        }
        return n;
    }

    private static boolean wsGot(String part) {
        for (String m : CollectorApi.wsMessages) {
            if (m.contains(part)) {
                return true;
            }
        }
        return false;
    }

    private static int tracksPosts() {
        int n = 0;
        for (BackendStub.Received r : stub.receivedOn(Constant.DATA.URL.REPORT_GENEROUS)) {
            // Only batch uploads count: ic "Tracks", a secret, and no url field; posts carrying a
            // url field are left out.
            if ("Tracks".equals(r.form.get("ic")) && r.form.containsKey("secret") && !r.form.containsKey("url")) {
                n++;
            }
        }
        return n;
    }

    private static boolean tagStored(int code) {
        // Only the first page of the tag table is searched.
        for (TagRecord r : DatabaseManager.getInstance().getTagDao().queryFirstPage()) {
            if (r.getCode() == code) {
                return true;
            }
        }
        return false;
    }

    private static String storedTracksData() {
        for (ReportRecord r : DatabaseManager.getInstance().getReportDao().queryAll()) {
            // Each row holds JSON text; the data field of the first Tracks row is returned.
            JSONObject row = JSON.parseObject(r.getData());
            if ("Tracks".equals(row.getString("ic"))) {
                return row.getString("data");
            }
        }
        return null;
    }

    private static boolean reportStored(int id) {
        for (ReportRecord r : DatabaseManager.getInstance().getReportDao().queryAll()) {
            if (r.getId() == id) {
                return true;
            }
        }
        return false;
    }

    private static BackendStub.Received waitForPost(final String url, final String key, final String value) throws Exception {
        final BackendStub.Received[] found = new BackendStub.Received[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                List<BackendStub.Received> list = stub.receivedOn(url);
                for (BackendStub.Received r : list) {
                    // With a null key, the first post to the url matches, and value is read only
                    // when key is set.
                    if (key == null || value.equals(r.form.get(key))) {
                        found[0] = r;
                        return true;
                    }
                }
                return false;
            }
        }, 30000);
        assertNotNull(found[0]);
        return found[0];
    }

    /**
     * Polls every 50 ms without running the main looper, so the condition must be met by work on
     * other threads.
     */
    private static void waitFor(Callable<Boolean> condition, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                // The failure message lists everything the stub received, to show what did arrive.
                throw new AssertionError("timed out; received: " + stub.received);
            }
            Thread.sleep(50);
        }
    }
}
