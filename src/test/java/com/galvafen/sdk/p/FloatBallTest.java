/*
 * Drives the floating ball under Robolectric after a form login against the BackendStub. Each test
 * starts from a logged-in game whose ball window is attached. It then taps the ball, clicks menu
 * items found across all windows, and checks the screens started, the callback events and whether
 * the ball is still attached. The game activity, the events list and the FloatServiceManager
 * singleton come from SdkScreenTest, and some tests reset that singleton through reflection so
 * that a fresh manager binds.
 */
package com.galvafen.sdk.p;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.webkit.WebView;

import com.galvafen.sdk.GalvaFenGameSDK;
import com.galvafen.sdk.common.Constant.SDK.URL;
import com.galvafen.sdk.common.utils.GalvaFenResourceUtils;
import com.galvafen.sdk.ui.view.widget.FloatServiceManager;
import com.galvafen.sdk.ui.view.widget.XYSafeWebViewActivity;
import com.galvafen.sdk.widget.SDKSettingMgr;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static com.galvafen.LooperWait.idle;
import static com.galvafen.LooperWait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The floating ball a login with isShowFloat puts on the game screen, and its menu. */
@RunWith(RobolectricTestRunner.class)
public class FloatBallTest extends SdkScreenTest {
    /**
     * The account registered for this test, reused to log in again and to check the name shown in
     * the user center.
     */
    private String name;

    @Before
    public void loggedIn() {
        // true turns the ball on; startGame also resets the manager singleton and points
        // bindService at a fresh FloatService binder, so the ball comes from this test's service.
        startGame(true);
        // The remainder of nanoTime by 10^8 keeps the name to at most nine characters, e.g.
        // f12345678. A name already registered would make post fail the test.
        name = "f" + System.nanoTime() % 100000000L;
        // Registers straight over HTTP with the hex MD5 that the backend stores, so no SDK
        // register screen is involved.
        post(URL.Register.REGISTER_BY_USERNAME, "username", name, "password", md5(PWD));
        loginWithForm(name, PWD);
        // The ball appears asynchronously after the login, hence the wait rather than an immediate
        // check.
        waitFor(() -> windowView("xy_fw_icon") != null);
    }

    @Test
    public void tapOpensMenuUserOpensUserCenterLogoutRemovesBall() {
        // The menu window is not attached until the ball is tapped.
        assertNull(windowView("xy_fw_body_menu_user"));
        tapBall();
        assertNotNull(windowView("xy_fw_body_menu_user"));
        windowView("xy_fw_body_menu_user").performClick();
        // The user item starts the account screen with action 4 while logged in; openMain builds
        // it from the next started intent with that action.
        openMain(4);
        assertEquals(name, text("xy_user_center_username"));

        // Logging out from the user center tells the game, finishes the account screen and removes
        // the ball.
        click("xy_user_center_logout");
        waitFor(() -> events.contains("logout:1"));
        assertTrue(main.isFinishing());
        assertNull(windowView("xy_fw_icon"));
    }

    @Test
    public void hideRemovesBallForTheRestOfTheRun() {
        tapBall();
        // The hide item removes the ball window; the rest of the test checks that a new login does
        // not bring it back.
        windowView("xy_fw_body_menu_hidden").performClick();
        waitFor(() -> windowView("xy_fw_icon") == null);

        GalvaFenGameSDK.getInstance().logout();
        waitFor(() -> events.contains("logout:1"));
        loginWithForm(name, PWD);
        assertTrue(lastLogin().startsWith("login:1:"));
        // Runs any pending main-looper work that could show the ball before checking that it
        // stayed gone.
        idle();
        assertNull(windowView("xy_fw_icon"));
    }

    /** After the ball is hidden, binding again brings a new ball. */
    @Test
    public void bindAfterUnbindShowsTheBallAgain() {
        FloatServiceManager.getInstance().unbind();
        waitFor(() -> windowView("xy_fw_icon") == null);
        FloatServiceManager.getInstance().bind(game, null);
        waitFor(() -> windowView("xy_fw_icon") != null);
    }

    /** A manager that has just bound, before its service connects: showing the ball and removing it do nothing. */
    @Test
    public void ballCallsBeforeTheServiceConnectsDoNothing() throws Exception {
        // Clears the singleton so that getInstance builds a manager with no service yet; bind then
        // starts connecting, and the two calls right after run before the connection exists.
        Field held = FloatServiceManager.class.getDeclaredField("instance");
        held.setAccessible(true);
        held.set(null, null);
        FloatServiceManager.getInstance().bind(game, null);
        FloatServiceManager.getInstance().showFloat();
        FloatServiceManager.getInstance().removeFloat();
        // bind already reports bound before connecting, and neither ball call threw.
        assertTrue(FloatServiceManager.getInstance().isBound());
    }

    /** The web page's loading dialog goes once the page has loaded. */
    @Test
    public void webPageHidesItsLoadingDialogOnceLoaded() {
        String url = "http://chat.galvafen.example/";
        // setup runs create, start and resume, which shows the loading dialog before any page has
        // loaded.
        XYSafeWebViewActivity page = Robolectric.buildActivity(XYSafeWebViewActivity.class,
                new Intent(game, XYSafeWebViewActivity.class).putExtra(XYSafeWebViewActivity.URL_KEY, url)).setup().get();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        WebView view = page.findViewById(GalvaFenResourceUtils.getId(page, "xy_web_view"));
        // Robolectric's WebView never finishes a load on its own, so the page's client is told by
        // hand.
        shadowOf(view).getWebViewClient().onPageFinished(view, url);
        assertFalse(loading.isShowing());
    }

    @Test
    public void customerNeedsQqThenOpensTheChatUrl() throws Exception {
        // wait for the real-name screen the login starts (its check is asynchronous), and drop it
        for (int i = 0; ; i++) {
            // 500 rounds of about 20 ms allow roughly ten seconds before failing.
            assertTrue("the login starts no real-name screen", i < 500);
            Intent started = shadowOf(game).getNextStartedActivity();
            // The intent with action 3 is consumed here and never built, so the later
            // getNextStartedActivity checks see only what the menu starts.
            if (started != null && started.getIntExtra("action", 0) == 3) {
                break;
            }
            idle();
            Thread.sleep(20);
        }
        tapBall();
        windowView("xy_fw_body_menu_customer").performClick();
        idle();
        // With neither package installed, the customer item only toasts and starts nothing.
        assertEquals(game.getString(GalvaFenResourceUtils.getString(game, "xy_toast_hit_install_qq_or_tim")),
                ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(game).getNextStartedActivity());

        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        // A package of this name in Robolectric's package manager is enough for the second click
        // to open the chat page.
        shadowOf(game.getPackageManager()).installPackage(qq);
        tapBall();
        windowView("xy_fw_body_menu_customer").performClick();
        Intent web = shadowOf(game).getNextStartedActivity();
        assertEquals(XYSafeWebViewActivity.class.getName(), web.getComponent().getClassName());
        // The chat URL comes from the support settings loaded at init; the test checks its prefix
        // and that it is passed on unchanged.
        String url = SDKSettingMgr.getInstance().getSupportString("customerChatUrl");
        assertTrue(url, url.startsWith("http://chat.galvafen.example/"));
        assertEquals(url, web.getStringExtra(XYSafeWebViewActivity.URL_KEY));

        XYSafeWebViewActivity page = Robolectric.buildActivity(XYSafeWebViewActivity.class, web).setup().get();
        WebView view = page.findViewById(GalvaFenResourceUtils.getId(page, "xy_web_view"));
        // The page loads exactly the URL it was given in its extra.
        assertEquals(url, shadowOf(view).getLastLoadedUrl());
    }
}
