package com.galvafen.sdk.p;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galvafen.sdk.GalvaFenGameSDK;
import com.galvafen.sdk.IGalvaFenSDKCallBack;
import com.galvafen.sdk.common.GalvaFenGameConfig;
import com.galvafen.sdk.common.utils.GalvaFenResourceUtils;
import com.galvafen.sdk.p.view.activity.GalvaFenMainActivity;
import com.galvafen.sdk.ui.view.widget.FloatService;
import com.galvafen.sdk.ui.view.widget.FloatServiceManager;
import com.galvafen.sdk.widget.SDKSettingMgr;
import com.galvafen.stub.AccountApi;
import com.galvafen.stub.BackendStub;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import static com.galvafen.LooperWait.idle;
import static com.galvafen.LooperWait.waitFor;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the account and floating-ball tests: a game that calls the SDK, and its screens. */
abstract class SdkScreenTest {
    static final String PWD = "secret1";

    BackendStub stub;
    Activity game;
    GalvaFenMainActivity main;
    static final List<String> events = new CopyOnWriteArrayList<>();
    /** The SDK keeps the first game callback of the process (a game inits once), so every test shares this one. */
    private static final IGalvaFenSDKCallBack GAME = new IGalvaFenSDKCallBack() {
        public void onInitResult(int code, String msg) { events.add("init:" + code); }
        public void onLoginResult(int code, String msg, String openId, String token, boolean prev) { events.add("login:" + code + ":" + msg); }
        public void onLogoutResult(int code, String msg) { events.add("logout:" + code); }
        public void onExitResult(int code) { }
        public void onPayResult(int code, String msg) { }
        public void onServerListResult(int code, String msg, String json) { }
        public void onAntiAddictionResult(int code, String msg, int left) { events.add("anti:" + left); }
    };
    private final List<ActivityController<?>> screens = new ArrayList<>();

    void startGame(boolean showFloat) {
        stub = BackendStub.start();
        serveFloatService();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        GalvaFenGameConfig config = new GalvaFenGameConfig();
        config.setShowFloat(showFloat);
        events.clear();
        GalvaFenGameSDK.getInstance().init(game, config, GAME);
        waitFor(() -> SDKSettingMgr.getInstance().getApiResponseStatus() == SDKSettingMgr.ApiResponseStatus.RESPONSE_SUCCESS);
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> c : screens) {
            c.pause().stop().destroy();
        }
    }

    /** Robolectric connects bound services to the binder it is given: here a fresh FloatService's, with a fresh manager. */
    private static void serveFloatService() {
        try {
            java.lang.reflect.Field field = FloatServiceManager.class.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        IBinder binder = Robolectric.buildService(FloatService.class).create().get().onBind(null);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), FloatService.class), binder);
    }

    /** A view with this id in any window of the game (the ball and its menu live in their own windows). */
    View windowView(String id) {
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            View v = root.findViewById(GalvaFenResourceUtils.getId(game, id));
            if (v != null && v.isAttachedToWindow()) {
                return v;
            }
        }
        return null;
    }

    /** A finger tap on the ball: down and up on the same spot. */
    void tapBall() {
        View icon = windowView("xy_fw_icon");
        assertNotNull("ball", icon);
        long t = SystemClock.uptimeMillis();
        icon.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        icon.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        idle();
    }

    /** Ball -> menu -> "user": the account screen it opens (user center with a token, login form without). */
    GalvaFenMainActivity openFromBall(int action) {
        waitFor(() -> windowView("xy_fw_icon") != null);
        tapBall();
        windowView("xy_fw_body_menu_user").performClick();
        return openMain(action);
    }

    int count(String prefix) {
        int n = 0;
        for (String e : events) {
            n += e.startsWith(prefix) ? 1 : 0;
        }
        return n;
    }

    String lastLogin() {
        String last = null;
        for (String e : events) {
            last = e.startsWith("login:") ? e : last;
        }
        return last;
    }

    /** Waits until the game has been told one more login result than before. */
    void waitLogin(int before) {
        waitFor(() -> count("login:") > before);
    }

    /** The next account screen the SDK started with this action (0: login), built and shown. */
    GalvaFenMainActivity openMain(int action) {
        for (int i = 0; i < 500; i++) {
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            Intent started;
            while ((started = shadowOf(game).getNextStartedActivity()) != null) {
                if (GalvaFenMainActivity.class.getName().equals(started.getComponent().getClassName())
                        && started.getIntExtra("action", 0) == action) {
                    return show(started);
                }
            }
        }
        fail("no account screen with action " + action);
        return null;
    }

    GalvaFenMainActivity show(Intent intent) {
        ActivityController<GalvaFenMainActivity> c = Robolectric.buildActivity(GalvaFenMainActivity.class, intent).setup();
        screens.add(c);
        main = c.get();
        idle();
        return main;
    }

    /** Logs in through the form (the game's login()) and waits for the game's login result. */
    void loginWithForm(String name, String pwd) {
        int before = count("login:");
        GalvaFenGameSDK.getInstance().login();
        openMain(0);
        type("xy_login_phone", name);
        type("xy_login_pwd", pwd);
        click("xy_account_login_login");
        waitLogin(before);
    }

    <T extends View> T view(String id) {
        return main.findViewById(GalvaFenResourceUtils.getId(main, id));
    }

    void type(String id, String text) {
        TextView v = view(id);
        assertNotNull(id, v);
        v.setText(text);
    }

    void click(String id) {
        View v = view(id);
        assertNotNull(id, v);
        v.performClick();
        idle();
    }

    String text(String id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** Waits for the stand-in's SMS code to a phone (each code works once), then types it. */
    void typeCode(String id, String phone) {
        waitFor(() -> AccountApi.code(phone) != null);
        type(id, AccountApi.code(phone));
    }

    /** The lowercase hex MD5 the backend keeps passwords as, worked out here rather than by the SDK. */
    static String md5(String pwd) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(pwd.getBytes("UTF-8"))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A request straight to the stand-in, as another device would send it; the answer's data. */
    static Object post(String url, String... form) {
        FormBody.Builder body = new FormBody.Builder();
        for (int i = 0; i < form.length; i += 2) {
            body.add(form[i], form[i + 1]);
        }
        try {
            String answer = new OkHttpClient().newCall(new Request.Builder().url(url).post(body.build()).build()).execute().body().string();
            JSONObject json = JSON.parseObject(answer);
            if (json.getIntValue("status") != 200) {
                fail(url + " -> " + answer);
            }
            return json.get("data");
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
