/*
 * Drives the SDK from a game activity. onCreate passes init a config with the float shown, plus
 * the shared callback, and every later SDK result comes back through that callback, which appends
 * it to the static results list and to logcat. The callback also chains the flow: init code 1
 * triggers a silent login, and login code 1 runs the role report, the server list request and the
 * anti-addiction query on the UI thread. Lifecycle events are forwarded to the SDK, but onStart
 * and onResume wait until initDone is set. The public login, logout, exit, userAuth and pay
 * methods let a driver such as a test act as the player.
 */
package com.galvafen.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.galvafen.sdk.GalvaFenGameSDK;
import com.galvafen.sdk.IGalvaFenSDKCallBack;
import com.galvafen.sdk.common.AuthUser;
import com.galvafen.sdk.common.GalvaFenGameConfig;
import com.galvafen.sdk.common.bean.UserExtraData;
import com.galvafen.sdk.model.PayParams;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The example game: the SDK's caller. It calls init in onCreate, forwards its lifecycle (start and resume only
 * once the init result came: the SDK starts and resumes itself for it), plays as a guest once the SDK is
 * ready, reports its role after login, and logs every IGalvaFenSDKCallBack result.
 */
public class ExampleGameActivity extends Activity {

    private static final String TAG = "ExampleGame";

    /** Every callback the game got, in order. */
    public static final List<String> results = new CopyOnWriteArrayList<>();

    private final GalvaFenGameSDK sdk = GalvaFenGameSDK.getInstance();

    /**
     * Set by onInitResult whatever the code, not only on success; until then onStart and onResume
     * are not forwarded.
     */
    private boolean initDone;

    private final IGalvaFenSDKCallBack callBack = new IGalvaFenSDKCallBack() {
        @Override
        public void onInitResult(int code, String msg) {
            log("onInitResult " + code + " " + msg);
            initDone = true;
            // Only code 1 continues to the silent login; any other init code is logged and the
            // flow stops here.
            if (code == 1) {
                sdk.silenceLogin();
            }
        }

        @Override
        public void onLoginResult(int code, String msg, String openId, String token, boolean prevLoggedIn) {
            log("onLoginResult " + code + " " + msg + " openId=" + openId + " token=" + token + " prev=" + prevLoggedIn);
            if (code == 1) {
                // runOnUiThread runs the three calls on the main thread, at once if already there
                // and otherwise after posting; they run in this order inside one runnable.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sdk.submitExtraData(role());
                        sdk.requestAvailableServer();
                        sdk.queryAntiAddiction();
                    }
                });
            }
        }

        @Override
        public void onLogoutResult(int code, String msg) {
            log("onLogoutResult " + code + " " + msg);
        }

        @Override
        public void onExitResult(int code) {
            log("onExitResult " + code);
            // Finishes the activity on every exit result, whatever the code.
            finish();
        }

        @Override
        public void onPayResult(int code, String msg) {
            log("onPayResult " + code + " " + msg);
        }

        @Override
        public void onServerListResult(int code, String msg, String json) {
            log("onServerListResult " + code + " " + msg + " " + json);
        }

        @Override
        public void onAntiAddictionResult(int code, String msg, int leftTime) {
            log("onAntiAddictionResult " + code + " " + msg + " " + leftTime);
        }
    };

    /**
     * Each line goes both to the static results list and to logcat under TAG; the list is
     * copy-on-write, so other threads can read it while callbacks append.
     */
    private static void log(String line) {
        results.add(line);
        Log.i(TAG, line);
    }

    /**
     * Builds a fixed role (server 1, role 1001 at level 1, data type 1) with the creation time in
     * whole seconds: milliseconds divided by 1000, so 5999 ms becomes 5.
     */
    private UserExtraData role() {
        UserExtraData data = new UserExtraData();
        data.setDataType(1);
        data.setServerID("1");
        data.setServerName("S1");
        data.setRoleID("1001");
        data.setRoleName("Hero");
        data.setRoleLevel("1");
        data.setVip("0");
        data.setMoneyNum("0");
        data.setRoleCTime(System.currentTimeMillis() / 1000);
        return data;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GalvaFenGameConfig config = new GalvaFenGameConfig();
        config.setShowFloat(true);
        // init runs on every onCreate, and its outcome arrives later in callBack.onInitResult.
        sdk.init(this, config, callBack);
    }

    public void login() {
        sdk.login();
    }

    public void logout() {
        sdk.logout();
    }

    public void exit() {
        sdk.exit();
    }

    public void userAuth(int type) {
        sdk.userAuth(type, new AuthUser.IAuthBindListener() {
            @Override
            public void onBind(int code) {
                log("onBind " + code);
            }
        });
    }

    /** Buys 60 gems for 6 yuan (price in cents). */
    public void pay(boolean fixed) {
        PayParams params = new PayParams();
        // The order id is cp followed by the current time in milliseconds, so two calls within the
        // same millisecond produce the same id.
        params.setOrderID("cp" + System.currentTimeMillis());
        params.setPrice(600);
        params.setProductId("gem60");
        params.setProductName("60 gems");
        params.setProductDesc("A pouch of gems");
        params.setServerID("1");
        params.setServerName("S1");
        params.setExtension("");
        // The caller's fixed flag is passed through unchanged; the other fields are constant.
        params.setFixedPay(fixed);
        sdk.pay(params);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Not forwarded until onInitResult has set initDone, so a start that happens before init
        // finishes does not reach the SDK.
        if (initDone) {
            sdk.onStart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (initDone) {
            sdk.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unlike onStart and onResume, pause, stop, restart and destroy are forwarded without
        // checking initDone.
        sdk.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        sdk.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        sdk.onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        sdk.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        sdk.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        sdk.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        sdk.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
