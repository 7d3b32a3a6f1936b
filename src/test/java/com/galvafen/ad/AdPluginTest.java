/*
 * Each test starts a backend stub and an activity, initialises GalvaFenGameSDK with an empty
 * callback, waits for a data plugin, and then initialises GalvaFenAdSDK. The tests drive ad calls
 * and check three things: the request the stub ad plugin recorded, the events the game's listener
 * got, and the ad reports that reached the stub's REPORT_GENEROUS route, matched by show id. A
 * call from a worker thread is checked to reach neither the plugin nor the listener.
 */
package com.galvafen.ad;

import android.app.Activity;

import com.galvafen.ad.common.GalvaFenAdShowCase;
import com.galvafen.ad.common.IAdListener;
import com.galvafen.ad.common.ISDK;
import com.galvafen.sdk.GalvaFenGameSDK;
import com.galvafen.sdk.IGalvaFenSDKCallBack;
import com.galvafen.sdk.common.Constant;
import com.galvafen.sdk.common.GalvaFenGameConfig;
import com.galvafen.sdk.plugins.PluginUtils;
import com.galvafen.sdk.plugins.PluginUtils.PluginType;
import com.galvafen.sdk.plugins.trackingio.IData;
import com.galvafen.stub.BackendStub;
import com.galvafen.stub.ad.StubAdPlugin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

import static com.galvafen.LooperWait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** GalvaFenAdSDK loads the ad plugin named in xy_plugin_config.xml and reports its events. */
@RunWith(RobolectricTestRunner.class)
public class AdPluginTest {
    private BackendStub stub;
    private Activity game;

    /** The game's listener; it implements IAdListener directly, as GalvaFenAdSDK needs. */
    static class GameListener implements IAdListener {
        /**
         * A CopyOnWriteArrayList lets events added from any thread be read by the test thread
         * without extra locking.
         */
        final List<String> events = new CopyOnWriteArrayList<>();
        public void loadAdSuccess() { events.add("loaded"); }
        public void loadAdFinal(String msg) { events.add("failed"); }
        public void showAd() { events.add("shown"); }
        public void onClickClose() { events.add("closed"); }
        public void onClickAD() { events.add("clicked"); }
    }

    @Before
    public void startGame() {
        stub = BackendStub.start();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        GalvaFenGameSDK.getInstance().init(game, new GalvaFenGameConfig(), new IGalvaFenSDKCallBack() {
            public void onInitResult(int code, String msg) { }
            public void onLoginResult(int code, String msg, String openId, String token, boolean prev) { }
            public void onLogoutResult(int code, String msg) { }
            public void onExitResult(int code) { }
            public void onPayResult(int code, String msg) { }
            public void onServerListResult(int code, String msg, String json) { }
            public void onAntiAddictionResult(int code, String msg, int left) { }
        });
        // Waits until PluginUtils lists a DATA plugin before the ad SDK starts; waitFor runs the
        // main looper's due messages while it polls, for about 10 s at most.
        waitFor(() -> !PluginUtils.getPlugins(PluginType.DATA, IData.class).isEmpty());
        GalvaFenAdSDK.getInstance().init(game);
        // Cleared here so received holds only this test's calls; the reuse test's indexes 0 and 1
        // depend on that.
        StubAdPlugin.received.clear();
    }

    @Test
    public void adCallsReachThePluginAndEachEventIsReportedAsAPoster() {
        // Method references let one loop run all four ad kinds; row i of expected holds the slot
        // name passed in, the slot id the plugin should get, and the kind it records.
        List<BiConsumer<ISDK, GalvaFenAdShowCase>> ads = Arrays.asList(
                ISDK::loadBannerAd, ISDK::showInteractionAd, ISDK::showRewardVideoAdA, ISDK::showSplashAD);
        String[][] expected = {{"banner_main", "945001", "banner"}, {"interaction_main", "945002", "interaction"},
                {"reward_main", "945003", "reward"}, {"splash_main", "887001", "splash"}};
        for (int i = 0; i < ads.size(); i++) {
            String[] call = expected[i];
            GameListener listener = new GameListener();
            ads.get(i).accept(GalvaFenAdSDK.getInstance(), showCase(call[0], listener));

            // Each call appends one request, so the newest entry belongs to this call.
            StubAdPlugin.AdRequest got = StubAdPlugin.received.get(StubAdPlugin.received.size() - 1);
            assertEquals(call[2], got.kind);
            assertEquals("slot id from the merged ad_slots JSON", call[1], got.adId);
            assertEquals("5001121", got.appId);
            assertNotNull(got.showId);
            // Checked without any wait, so the four events must reach the listener during the call
            // itself, in this order.
            assertEquals(Arrays.asList("loaded", "shown", "clicked", "closed"), listener.events);
            // one report each: Expose, SHOW, CLICK, CLOSE
            waitFor(() -> Arrays.asList("1", "2", "3", "4").equals(posterActions(got.showId)));
        }
    }

    @Test
    public void aReusedShowCaseShowsItsSlotAgainAndEachEventIsReportedOnce() {
        GameListener listener = new GameListener();
        GalvaFenAdShowCase showCase = showCase("banner_main", listener);
        // The same showCase object is passed twice, and received.get(i) expects exactly one plugin
        // request per call.
        for (int i = 0; i < 2; i++) {
            GalvaFenAdSDK.getInstance().loadBannerAd(showCase);
            StubAdPlugin.AdRequest got = StubAdPlugin.received.get(i);
            assertEquals("945001", got.adId);
            // The wait matches by this show's id, so each show needs its own id: if the second
            // reused the first, posterActions would return eight entries and the wait would time
            // out.
            waitFor(() -> Arrays.asList("1", "2", "3", "4").equals(posterActions(got.showId)));
        }
        // Eight events on one listener show that it stays attached across both shows.
        assertEquals(Arrays.asList("loaded", "shown", "clicked", "closed", "loaded", "shown", "clicked", "closed"),
                listener.events);
    }

    @Test
    public void callsOffTheMainThreadDoNothing() throws Exception {
        GameListener listener = new GameListener();
        Thread worker = new Thread(() -> GalvaFenAdSDK.getInstance().loadBannerAd(showCase("banner_main", listener)));
        worker.start();
        // join makes the worker's call finish before the checks run.
        worker.join();
        assertTrue(StubAdPlugin.received.isEmpty());
        assertTrue(listener.events.isEmpty());
    }

    private static GalvaFenAdShowCase showCase(String slot, IAdListener listener) {
        GalvaFenAdShowCase showCase = new GalvaFenAdShowCase();
        showCase.setAdId(slot);
        showCase.setServerId("s1");
        showCase.setUserId("u1");
        showCase.setAdListener(listener);
        return showCase;
    }

    /** The action types of the ad reports the collector stand-in received for one show. */
    private List<String> posterActions(String showId) {
        List<String> out = new ArrayList<>();
        for (BackendStub.Received r : stub.receivedOn(Constant.DATA.URL.REPORT_GENEROUS)) {
            // Reports from other shows are ignored; r.form is the decoded form of each post.
            if (showId.equals(r.form.get("show_id"))) {
                out.add(r.form.get("action_type"));
            }
        }
        // Sorting makes the check independent of the order in which the reports arrive.
        Collections.sort(out);
        return out;
    }
}
