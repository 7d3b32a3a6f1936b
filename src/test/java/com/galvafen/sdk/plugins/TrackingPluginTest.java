package com.galvafen.sdk.plugins;

import android.app.Activity;
import android.util.Log;

import com.galvafen.sdk.GalvaFenGameSDK;
import com.galvafen.sdk.IGalvaFenSDKCallBack;
import com.galvafen.sdk.common.GalvaFenGameConfig;
import com.galvafen.sdk.plugins.trackingio.GalvaFenTrackingIO;
import com.galvafen.sdk.plugins.trackingio.pojo.TrackingOrder;
import com.galvafen.sdk.plugins.trackingio.pojo.TrackingPay;
import com.galvafen.sdk.plugins.trackingio.pojo.TrackingUser;
import com.galvafen.stub.BackendStub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.galvafen.LooperWait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** GalvaFenTrackingIO calls reach the DATA plugin named in xy_plugin_config.xml. */
@RunWith(RobolectricTestRunner.class)
public class TrackingPluginTest {

    /**
     * The log line the plugin writes for the sdk_ready event when onInitResult got code 1.
     * pluginCalls() filters it out, so each test's list holds only the calls its own body made.
     */
    private static final String INIT_EVENT = "ExampleDataPlugin event sdk_ready=1";

    /** The init results the game got; static, as the SDK keeps the first game callback of the process. */
    private static final List<Integer> initResults = new CopyOnWriteArrayList<>();

    /**
     * The Application has loaded the plugin config; SDK init -> settings callback -> initPlugins -> the game's
     * onInitResult, where the game tracks an event.
     */
    @Before
    public void startGame() {
        // Started before init so that the SDK's requests during init already go through the proxy
        // it sets; calls after the first return the same instance.
        BackendStub.start();
        // The list is static and outlives each test, so a code left from an earlier test would let
        // waitFor return before this init has answered.
        initResults.clear();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        GalvaFenGameSDK.getInstance().init(game, new GalvaFenGameConfig(), new IGalvaFenSDKCallBack() {
            public void onInitResult(int code, String msg) {
                // Tracked before the code is added, so once waitFor sees the code, the sdk_ready
                // event has already been handed to the plugin.
                GalvaFenTrackingIO.getInstance().setTrackingEvent("sdk_ready", String.valueOf(code));
                initResults.add(code);
            }
            public void onLoginResult(int code, String msg, String openId, String token, boolean prev) { }
            public void onLogoutResult(int code, String msg) { }
            public void onExitResult(int code) { }
            public void onPayResult(int code, String msg) { }
            public void onServerListResult(int code, String msg, String json) { }
            public void onAntiAddictionResult(int code, String msg, int left) { }
        });
        // Blocks until onInitResult has run, so every test begins with init finished and the
        // plugins initialised.
        waitFor(() -> !initResults.isEmpty());
    }

    /** The event startGame's game tracked inside onInitResult reached the DATA plugin, and a later call does too. */
    @Test
    public void trackingInsideOnInitResultReachesTheDataPlugin() {
        GalvaFenTrackingIO.getInstance().setTrackingEvent("level_up", "4");
        // Only code 1 produces INIT_EVENT, so this also checks that init reported 1 and that
        // tracking from inside the callback worked.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(item -> item.msg.equals(INIT_EVENT)));
        assertEquals(Collections.singletonList("ExampleDataPlugin event level_up=4"), pluginCalls());
    }

    /**
     * Five calls of different kinds must reach the plugin in call order, each carrying its
     * identifying value, and each must leave a tag record.
     */
    @Test
    public void trackingCallsReachTheDataPluginAndAddTheirTags() {
        GalvaFenTrackingIO io = GalvaFenTrackingIO.getInstance();
        io.setTrackingEvent("level_up", "3");
        io.setTrackingLogin(user("u1"));
        io.setTrackingRegister(user("u2"));
        TrackingOrder order = new TrackingOrder();
        order.setTransactionId("o1");
        order.setCurrencyAmount(600);
        io.setTrackingOrder(order);
        TrackingPay pay = new TrackingPay();
        pay.setTransactionId("o1");
        pay.setCurrencyAmount(600);
        io.setTrackingPay(pay);

        List<String> calls = pluginCalls();
        assertEquals(5, calls.size());
        assertEquals("ExampleDataPlugin event level_up=3", calls.get(0));
        assertTrue(calls.get(1), calls.get(1).startsWith("ExampleDataPlugin login") && calls.get(1).contains("u1"));
        assertTrue(calls.get(2), calls.get(2).startsWith("ExampleDataPlugin register") && calls.get(2).contains("u2"));
        assertTrue(calls.get(3), calls.get(3).startsWith("ExampleDataPlugin order") && calls.get(3).contains("o1"));
        assertTrue(calls.get(4), calls.get(4).startsWith("ExampleDataPlugin pay") && calls.get(4).contains("600"));
        // Each tag is looked for on its own, so this holds whatever order the records were logged
        // in.
        for (int tag : new int[]{5005, 5002, 5001, 5003, 5004}) {
            assertTrue("tag " + tag, tagged(tag));
        }
    }

    /** SystemEventFilter drops "launch" and "terminal" (the tag is still added); legal() drops empty ids. */
    @Test
    public void reservedEventsAndEmptyIdsStopBeforeThePlugin() {
        GalvaFenTrackingIO io = GalvaFenTrackingIO.getInstance();
        // Dropped by name before the plugin, but the event tag is still recorded, which
        // tagged(5005) checks below.
        io.setTrackingEvent("launch", "1");
        io.setTrackingEvent("terminal", "1");
        // An empty account id never reaches the plugin, though tagged(5002) shows the login tag is
        // still written.
        io.setTrackingLogin(user(""));
        // Differs from a reserved name only in case and gets through, so the filter compares
        // exactly; it is the single call expected at the plugin.
        io.setTrackingEvent("Launch", "1");

        assertEquals(1, pluginCalls().size());
        assertEquals("ExampleDataPlugin event Launch=1", pluginCalls().get(0));
        assertTrue(tagged(5005));
        assertTrue(tagged(5002));
    }

    /** An entry written with its own end tag is read like a self-closing one. */
    @Test
    public void configEntryWithAnEndTagKeepsItsAttributes() {
        PluginFactory factory = new PluginFactory();
        // The data element has a closing tag instead of ending in />, and its name and identity
        // must still be read.
        factory.loadConfig("<plugins><datas><data identity=\"d1\" name=\"com.example.D\" type=\"2\"></data></datas></plugins>");
        PluginConfig config = factory.getConfigs(PluginUtils.PluginType.DATA).get(0);
        assertEquals("com.example.D", config.getName());
        assertEquals("d1", config.getIdentity());
    }

    private static TrackingUser user(String id) {
        TrackingUser user = new TrackingUser();
        user.setAccountId(id);
        return user;
    }

    /** What ExampleDataPlugin logged, init and the event tracked in onInitResult left out. */
    private static List<String> pluginCalls() {
        // Kept in log order, so the indexes the tests read follow the order of the tracking calls.
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // The trailing space in the prefix and the two exclusions leave only calls made by the
            // test body; a repeated sdk_ready=1 event would be dropped too.
            if (item.msg.startsWith("ExampleDataPlugin ") && !item.msg.startsWith("ExampleDataPlugin init") && !item.msg.equals(INIT_EVENT)) {
                out.add(item.msg);
            }
        }
        return out;
    }

    /** TagQueue logs each tag record it takes ("tag insert： [ code:50050000, ..."). */
    private static boolean tagged(int tag) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // The logged code is the tag times 10000 followed by a comma: 5005 looks for
            // "code:50050000,", and the comma stops a longer code sharing that prefix from
            // matching.
            if (item.type == Log.DEBUG && item.msg.contains("tag insert") && item.msg.contains("code:" + tag * 10000 + ",")) {
                return true;
            }
        }
        return false;
    }
}
