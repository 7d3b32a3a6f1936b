/*
 * Robolectric tests that drive the SDK core through its public calls, as a game would, while a
 * backend stub answers its HTTP requests and records them for later checks. Before each test a new
 * Activity is built and the SDK is initialised against it. Every callback result is appended to
 * one shared event list, and the tests wait on that list or on the stub's received requests. After
 * each test the stub is registered with CoreApi again and the debug flag is reset, so one test's
 * routes or debug state do not reach the next.
 */
package com.galvafen.sdk;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.galvafen.sdk.common.Constant;
import com.galvafen.sdk.common.Constant.SDK.URL;
import com.galvafen.sdk.common.GalvaFenGameConfig;
import com.galvafen.sdk.common.bean.UserExtraData;
import com.galvafen.sdk.common.SdkCallbackHandler;
import com.galvafen.sdk.common.utils.FileUtils;
import com.galvafen.sdk.common.utils.GalvaFenResourceUtils;
import com.galvafen.sdk.impl.SdkManager;
import com.galvafen.sdk.impl.manager.AuthManager;
import com.galvafen.sdk.plugins.PluginConfig;
import com.galvafen.sdk.plugins.PluginFactory;
import com.galvafen.sdk.plugins.PluginUtils.PluginType;
import com.galvafen.sdk.ui.model.PayType;
import com.galvafen.sdk.ui.view.widget.TokenStore;
import com.galvafen.sdk.widget.SDKSettingMgr;
import com.galvafen.stub.Accounts;
import com.galvafen.stub.BackendStub;
import com.galvafen.stub.CoreApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import static com.galvafen.LooperWait.idle;
import static com.galvafen.LooperWait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The SDK core driven as a game drives it, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GalvaFenGameSDKTest {
    /**
     * Callback results as short strings such as "login:1:<openId>:<token>", which tests wait on
     * and compare; a copy-on-write list lets the test thread read it while callbacks add to it.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    /** The SDK's own onStart/onResume during each startGame init; the first test's holds the process's first init. */
    private static final List<List<String>> lifecycleOfEachStartGame = new CopyOnWriteArrayList<>();
    private BackendStub stub;
    private Activity game;
    private GalvaFenGameSDK sdk;

    /**
     * Encodes each SDK callback into the shared event list, so a test checks results as string
     * prefixes and never needs its own listener.
     */
    private final IGalvaFenSDKCallBack callBack = new IGalvaFenSDKCallBack() {
        public void onInitResult(int code, String msg) { events.add("init:" + code); }
        public void onLoginResult(int code, String msg, String openId, String token, boolean prev) { events.add("login:" + code + ":" + openId + ":" + token); }
        public void onLogoutResult(int code, String msg) { events.add("logout:" + code); }
        public void onExitResult(int code) { events.add("exit:" + code); }
        public void onPayResult(int code, String msg) { events.add("pay:" + code); }
        public void onServerListResult(int code, String msg, String json) { events.add("servers:" + code + ":" + json); }
        public void onAntiAddictionResult(int code, String msg, int left) { events.add("fcm:" + code + ":" + left); }
    };

    @Before
    public void startGame() throws Exception {
        // A fresh stub per test; tests that reroute a URL change only this instance.
        stub = BackendStub.start();
        // SdkCallbackHandler keeps the first callback of the process; each test starts its own game
        Field held = SdkCallbackHandler.class.getDeclaredField("sdkCallback");
        held.setAccessible(true);
        held.set(SdkCallbackHandler.getInstance(), null);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        sdk = GalvaFenGameSDK.getInstance();
        sdk.init(game, new GalvaFenGameConfig(), callBack);
        // Setup waits for a successful init, so every test starts with events holding exactly one
        // "init:1".
        waitFor(() -> events.contains("init:1"));
        // Keeps this test's setup lifecycle in a static list that survives across tests, so a
        // later test can check each earlier setup too.
        lifecycleOfEachStartGame.add(sdkLifecycle());
    }

    /**
     * Reads the onStart and onResume messages logged under the GalvaFenSDK tag, in the order they
     * were logged.
     */
    private static List<String> sdkLifecycle() {
        return ShadowLog.getLogsForTag("GalvaFenSDK").stream().map(item -> item.msg)
                .filter(msg -> msg.equals("onStart") || msg.equals("onResume")).collect(Collectors.toList());
    }

    /**
     * Registers the stub with CoreApi again and clears Constant.isDebug, which the local-config
     * test can leave switched on.
     */
    @After
    public void restoreStub() {
        CoreApi.register(stub);
        Constant.isDebug = false;
    }

    @Test
    public void initFetchesSettingsAndStartsPluginsFromAppConfig() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof GalvaFenApplication);
        // ComponentFactory read by the Application: assets properties, meta-data, plugin xml
        assertEquals("25", sdk.getSdkParams().getString("MASTER_ID"));
        assertEquals("com.galvafen.example.ExampleGameActivity", sdk.getSdkParams().getString("XY_GAME_MAIN_ACTIVITY_NAME"));
        List<PluginConfig> data = PluginFactory.getInstance().getConfigs(PluginType.DATA);
        assertEquals("com.galvafen.example.ExampleDataPlugin", data.get(0).getName());
        assertNotNull(PluginFactory.getInstance().getPlugin(data.get(0)));
        // Init must have asked the stub for the SDK settings, and the flags below come from that
        // answer.
        assertFalse(stub.receivedOn(URL.SDK_SETTING).isEmpty());
        assertTrue(SDKSettingMgr.getInstance().hasSupport("enableLinkStats"));
        assertTrue(SDKSettingMgr.getInstance().getSupportString("linkStatsUrl").startsWith("ws://"));
        assertFalse(SDKSettingMgr.getInstance().hasSupport("installed"));
        assertEquals(1, SDKSettingMgr.getInstance().getGlobalSDKSetting().getAntiAddiction());
    }

    @Test
    public void initReportsFailureWhenSettingsFail() {
        // Every settings request now fails with 500, so init can only report failure.
        stub.route(URL.SDK_SETTING, (req, f) -> BackendStub.fail(500, "down"));
        // Drops the "init:1" from setup, so "init:0" below can only come from this second init.
        events.clear();
        sdk.init(game, new GalvaFenGameConfig(), callBack);
        waitFor(() -> events.contains("init:0"));
        assertFalse(events.contains("init:1"));
    }

    @Test
    public void eachInitGivesOneResultAndStartsAndResumesTheSdkOnce() {
        // startGame's init and a second one, and every earlier startGame's; this game forwards no lifecycle of its own
        sdk.init(game, new GalvaFenGameConfig(), callBack);
        // Two events are setup's init and this one; a third result would fail the list check
        // below.
        waitFor(() -> events.size() == 2);
        assertEquals(listOf("init:1", "init:1"), events);
        assertEquals(listOf("onStart", "onResume", "onStart", "onResume"), sdkLifecycle());
        // Each earlier setup must have logged exactly one onStart and one onResume, so repeated
        // inits never start the SDK twice.
        for (List<String> lifecycle : lifecycleOfEachStartGame) {
            assertEquals(listOf("onStart", "onResume"), lifecycle);
        }
    }

    @Test
    public void silenceLoginExchangesTheGuestSidForAToken() {
        login();
        Accounts.Account guest = Accounts.byUid(sdk.getSdkUserId());
        assertEquals(Accounts.TYPE_GUEST, guest.type);
        // The success line has the form "login:1:<openId>:<token>", and the guest's openid must
        // sit in the middle.
        String line = events.stream().filter(e -> e.startsWith("login:1")).findFirst().get();
        assertTrue(line, line.startsWith("login:1:" + guest.openid + ":"));
        assertEquals(guest.openid, sdk.getOpenId());
        // The token is the text after the last colon, and it must be 32 characters long.
        assertEquals(32, line.substring(line.lastIndexOf(':') + 1).length());
        // same device, same guest account
        events.clear();
        login();
        assertEquals(guest.uid, sdk.getSdkUserId());
    }

    @Test
    public void failingTokenExchangeReportsLoginFailure() {
        // The guest login answers with a real guest account but with its sid replaced by "forged",
        // so only the later token exchange can fail.
        stub.route(URL.ACCOUNT_GUEST_LOGIN, (req, f) -> {
            JSONObject json = Accounts.guest(f.get("ssid")).loginJson();
            json.put("sid", "forged");
            return BackendStub.ok(json);
        });
        sdk.silenceLogin();
        // The failed exchange reports code 0 with an empty openId and an empty token.
        waitFor(() -> events.contains("login:0::"));
        // The last token request must carry the forged sid, which shows the SDK passes the guest
        // sid on unchanged.
        assertEquals("forged", stub.receivedOn(URL.T_OAUTH_TOKEN).get(stub.receivedOn(URL.T_OAUTH_TOKEN).size() - 1).form.get("sid"));
    }

    @Test
    public void logoutAndExitDialog() {
        login();
        sdk.logout();
        waitFor(() -> events.contains("logout:1"));

        // Exit only shows a confirmation dialog; no exit result is sent until the player confirms.
        sdk.exit();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Cancel closes the dialog and sends no exit result.
        dialog.findViewById(GalvaFenResourceUtils.getId(game, "xy_btn_cancel")).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(events.contains("exit:1"));
        sdk.exit();
        idle();
        // The same Dialog object is shown again by the second exit, so its confirm button is
        // clicked without looking the dialog up again.
        dialog.findViewById(GalvaFenResourceUtils.getId(game, "xy_btn_confirm")).performClick();
        waitFor(() -> events.contains("exit:1"));
        assertFalse(dialog.isShowing());
    }

    /** A game activity recreated in the same process gets its own exit dialog. */
    @Test
    public void exitAfterTheGameActivityIsRecreatedShowsItOnTheNewActivity() {
        // Shows the exit dialog on the first activity before it is destroyed.
        sdk.exit();
        idle();
        sdk.onDestroy();
        Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        sdk.init(next, new GalvaFenGameConfig(), callBack);
        // Two results are setup's init:1 and this re-init's init:1.
        waitFor(() -> events.size() == 2);
        sdk.exit();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's base context must be the new activity and not the destroyed one.
        assertEquals(next, ((ContextWrapper) dialog.getContext()).getBaseContext());
        sdk.onDestroy();
    }

    @Test
    public void serverListNeedsLogin() {
        int asked = stub.receivedOn(URL.SERVER_LIST).size();
        // Without a login the answer arrives at once with code 1000025 and empty JSON, and nothing
        // is sent to the stub.
        sdk.requestAvailableServer();
        assertEquals("servers:1000025:", events.get(events.size() - 1));
        assertEquals("no request before login", asked, stub.receivedOn(URL.SERVER_LIST).size());
        login();
        sdk.requestAvailableServer();
        // After login the answer comes back asynchronously, so the test waits for a "servers:1:"
        // line.
        waitFor(() -> events.stream().anyMatch(e -> e.startsWith("servers:1:")));
        String line = events.stream().filter(e -> e.startsWith("servers:1:")).findFirst().get();
        assertTrue(line, line.contains("\"serverid\":\"1\""));
        List<BackendStub.Received> sent = stub.receivedOn(URL.SERVER_LIST);
        // The latest server-list request carries the logged-in SDK user id as "uid".
        assertEquals(sdk.getSdkUserId(), sent.get(sent.size() - 1).form.get("uid"));
    }

    @Test
    public void antiAddictionAndAuthQueriesFollowTheAccount() {
        login();
        Accounts.Account guest = Accounts.byUid(sdk.getSdkUserId());
        // Clearing phone, ID card and fcm on the stub's account changes the answers to every query
        // that follows.
        guest.phone = null;
        guest.idCard = null;
        guest.fcm = 0;
        sdk.queryAntiAddiction();
        // With no phone or ID the anti-addiction result is 1000019; after both are set below it
        // becomes 1000021.
        waitFor(() -> events.contains("fcm:1:1000019"));
        List<Integer> answers = new CopyOnWriteArrayList<>();
        sdk.queryAuthPhone(answers::add);
        waitFor(() -> answers.size() == 1);
        sdk.queryAuthID(answers::add);
        waitFor(() -> answers.size() == 2);

        guest.phone = "13800001234";
        guest.setRealName("110101199001011234");
        sdk.queryAntiAddiction();
        waitFor(() -> events.contains("fcm:1:1000021"));
        sdk.queryAuthPhone(answers::add);
        waitFor(() -> answers.size() == 3);
        sdk.queryAuthID(answers::add);
        waitFor(() -> answers.size() == 4);
        // The first phone and ID queries both answer 2097153; once phone and real name are set,
        // both answer 2097154.
        assertEquals(listOf(2097153, 2097153, 2097154, 2097154), answers);
    }

    /** A bind result given while an auth query waits: the query still gets its answer, the bind listener is done. */
    @Test
    public void bindResultWhileAnAuthQueryWaitsLeavesTheQueryItsAnswer() {
        login();
        List<Integer> answers = new CopyOnWriteArrayList<>();
        sdk.queryAuthPhone(answers::add);
        // The bind listener is set while the phone query is still waiting, and both write to the
        // same answers list.
        AuthManager.getInstance().setBindListener(answers::add);
        AuthManager.getInstance().notifyBindResult(2097156);
        waitFor(() -> answers.size() == 2);
        // Delivering the bind result clears the bind listener, so a second notify would reach no
        // one.
        assertNull(AuthManager.getInstance().getBindListener());
    }

    /** A token saved after the stored one was read replaces it for later reads and writes. */
    @Test
    public void savedTokenReplacesTheOneReadBefore() {
        // A type of 0 is read as not a guest.
        TokenStore.saveToken("{\"type\":0}");
        assertFalse(TokenStore.isGuest());
        TokenStore.saveToken("{\"type\":1}");
        // Writing a field after the new save must keep the newer token; a guest check on the older
        // one would fail.
        TokenStore.putInt("fcm", 1);
        assertTrue(TokenStore.isGuest());
        // Clears the token so later tests do not start out logged in.
        TokenStore.clearToken();
    }

    /** Settings that name no pay types offer Alipay and e-bank. */
    @Test
    public void settingsWithoutPayTypesOfferTheDefaultMethods() {
        // The stub's settings give no pay type, which is the case that leads to the defaults.
        assertNull(SDKSettingMgr.getInstance().getGlobalSDKSetting().getPayType());
        assertEquals(listOf(PayType.ALIPAY, PayType.EBANK), SdkManager.getInstance().getPayMethods());
    }

    @Test
    public void submitExtraDataReachesTheRoleReport() {
        login();
        UserExtraData role = new UserExtraData();
        // The nanoTime suffix makes the role id unique, so this test's report can be told apart
        // from any earlier report the stub received.
        String roleId = "role-" + System.nanoTime();
        role.setDataType(3);
        role.setServerID("1");
        role.setServerName("S1");
        role.setRoleID(roleId);
        role.setRoleName("hero");
        role.setRoleLevel("7");
        role.setVip("2");
        sdk.submitExtraData(role);
        // submitExtraData fills in the openId on the passed object before it returns.
        assertEquals(sdk.getOpenId(), role.getOpenId());
        // The role report is sent asynchronously, so the test waits until a REPORT_TIMELY request
        // contains the role id.
        waitFor(() -> stub.receivedOn(Constant.DATA.URL.REPORT_TIMELY).stream().anyMatch(r -> r.toString().contains(roleId)));
    }

    @Test
    public void splashAsksForPermissionsThenStartsTheGameActivityOnceAndFinishes() throws Exception {
        GalvaFenSplashActivity splash = Robolectric.buildActivity(GalvaFenSplashActivity.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        assertNotNull("the splash asks for its permissions", asked);
        // the player refuses: the game starts all the same
        int[] denied = new int[asked.requestedPermissions.length];
        // Refuses every permission that was asked for.
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);
        // the splash shows for 3.3 s of looper time; the permission request's own intent has no component
        List<String> started = new ArrayList<>();
        // 100 steps of 100 ms give 10 s of looper time, well past the splash delay; the 20 ms
        // sleep lets background threads catch up between steps.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            Intent next;
            // Drains every started intent, because more than one may have been started during a
            // step.
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                // Skips the permission request's own intent, which has no component.
                if (next.getComponent() != null) {
                    started.add(next.getComponent().getClassName());
                }
            }
        }
        // Exactly one start of the game activity; a second start would show up as a second entry.
        assertEquals(listOf("com.galvafen.example.ExampleGameActivity"), started);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void lifecycleReachesListenersAndLocalConfigIsMerged() throws Exception {
        List<String> calls = new ArrayList<>();
        ActivityCallbackAdapter listener = new ActivityCallbackAdapter() {
            public void onStart() { calls.add("start"); }
            public void onPause() { calls.add("pause"); }
            public void onDestroy() { calls.add("destroy"); }
        };
        // Registers the listener for IActivityCallback so the lifecycle calls below are passed on
        // to it.
        sdk.addListener(IActivityCallback.class, listener);
        sdk.onStart();
        sdk.onPause();
        sdk.onDestroy();
        // Removing the listener keeps it from seeing lifecycle calls in later tests.
        sdk.removeListener(IActivityCallback.class, listener);
        assertEquals(listOf("start", "pause", "destroy"), calls);

        // The config file goes to config/config.cr under the security path, which is where
        // loadLocalConfig looks.
        File dir = new File(FileUtils.getSecurityPath(game, "config"));
        dir.mkdirs();
        try (FileWriter w = new FileWriter(new File(dir, "config.cr"))) {
            w.write("{\"key_isDebugState\":true,\"key_test_flag\":\"on\"}");
        }
        sdk.loadLocalConfig();
        // Without the storage permissions the file is ignored.
        assertFalse("no storage permission, no local config", sdk.getSdkParams().contains("key_test_flag"));
        // With both storage permissions granted, the same load merges the file's keys into the SDK
        // params.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        sdk.loadLocalConfig();
        assertEquals("on", sdk.getSdkParams().getString("key_test_flag"));
        // key_isDebugState in the file turns on debug, which restoreStub resets afterwards.
        assertTrue(sdk.isDebug());
    }

    private void login() {
        // Removes earlier login lines so the wait below only sees this attempt's result.
        events.removeIf(e -> e.startsWith("login:"));
        sdk.silenceLogin();
        waitFor(() -> events.stream().anyMatch(e -> e.startsWith("login:")));
        assertTrue(events.toString(), events.stream().anyMatch(e -> e.startsWith("login:1:")));
    }

    @SafeVarargs
    private static <T> List<T> listOf(T... items) {
        // Arrays.asList is fixed-size, but assertEquals compares it element by element with any
        // List.
        return Arrays.asList(items);
    }
}
