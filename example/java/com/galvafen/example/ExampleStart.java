/*
 * Runs the whole program end to end in one JUnit test. It starts BackendStub, binds the SDK's
 * FloatService, builds the splash activity, grants any permissions the splash asked for, and
 * launches the game activity from the intent the splash starts. Each later step polls with waitFor
 * until a matching line appears in ExampleGameActivity.results, or until a dialog or a request
 * shows up, and then drives the game through logout and exit. At the end it prints the collected
 * callbacks and the method and path of every request the stub received. A wait that times out does
 * not fail the test; only a splash that started no activity throws.
 */
package com.galvafen.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.MessageQueue;

import com.galvafen.sdk.GalvaFenSplashActivity;
import com.galvafen.sdk.common.Constant;
import com.galvafen.sdk.common.utils.GalvaFenResourceUtils;
import com.galvafen.sdk.ui.view.widget.FloatService;
import com.galvafen.stub.BackendStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the program as a device would, under Robolectric with the backend stand-in:
 * GalvaFenApplication -> GalvaFenSplashActivity -> ExampleGameActivity, then logout and exit,
 * and prints every callback the game got. Run by the README's start command, not by `mvn test`.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleStart {

    /**
     * A condition polled by waitFor; if it throws, the wait and the test stop.
     */
    interface Check {
        boolean done() throws Exception;
    }

    /**
     * Polls up to millis / 20 rounds. Each round advances the main looper's clock by 100 ms, runs
     * idle handlers, then sleeps 20 ms of real time. For 20000 that is at most 1000 rounds. It
     * returns quietly on timeout, so the caller has to check the state again.
     */
    static void waitFor(Check check, long millis) throws Exception {
        // Robolectric fakes the clocks: count rounds of 20 ms real sleep instead
        for (long round = 0; !check.done() && round < millis / 20; round++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            runIdleHandlers();
            Thread.sleep(20);
        }
    }

    /** What a device's looper does once its queue is empty; Robolectric's paused looper leaves it out. */
    @SuppressWarnings("unchecked")
    static void runIdleHandlers() throws Exception {
        MessageQueue queue = Looper.getMainLooper().getQueue();
        // MessageQueue has no public getter for its idle handlers, so the private mIdleHandlers
        // field is read by reflection; this fails if the runtime's MessageQueue lacks that field.
        Field field = MessageQueue.class.getDeclaredField("mIdleHandlers");
        field.setAccessible(true);
        List<MessageQueue.IdleHandler> handlers = (List<MessageQueue.IdleHandler>) field.get(queue);
        // Loops over a copy so that removing a handler does not disturb the iteration. A handler
        // whose queueIdle returns false is removed; one returning true stays for the next round.
        for (MessageQueue.IdleHandler handler : new ArrayList<>(handlers)) {
            if (!handler.queueIdle()) {
                queue.removeIdleHandler(handler);
            }
        }
    }

    /**
     * True if any recorded callback line starts with prefix. The list is static, so lines from
     * earlier runs in the same JVM also count.
     */
    static boolean seen(String prefix) {
        for (String line : ExampleGameActivity.results) {
            if (line.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void run() throws Exception {
        // Setting EXAMPLE_LOG to any value sends Robolectric's log output to standard out.
        if (System.getenv("EXAMPLE_LOG") != null) {
            ShadowLog.stream = System.out;
        }
        BackendStub stub = BackendStub.start();
        // the device binds the SDK's own FloatService in this process
        FloatService service = Robolectric.buildService(FloatService.class).create().get();
        // Registers this service's binder as the result of any bindService for FloatService's
        // component.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), FloatService.class), service.onBind(null));
        GalvaFenSplashActivity splash = Robolectric.buildActivity(GalvaFenSplashActivity.class).setup().get();
        // the player grants what the splash asks for
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        if (asked != null) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
            // A new int array is all zeros, and zero is PackageManager.PERMISSION_GRANTED, so
            // every requested permission is reported as granted.
            int[] granted = new int[asked.requestedPermissions.length];
            splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        }
        // A one-element array lets the anonymous Check store the intent it found for use after the
        // wait.
        final Intent[] next = new Intent[1];
        waitFor(new Check() {
            public boolean done() throws Exception {
                // the permission dialog's intent has no component: pass over it
                next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return next[0] != null && next[0].getComponent() != null;
            }
        }, 20000);
        if (next[0] == null || next[0].getComponent() == null) {
            throw new IllegalStateException("the splash started no activity");
        }
        System.out.println("splash started " + next[0].getComponent().getClassName());
        // The game activity is built from the splash's intent, so it gets that intent's extras.
        ExampleGameActivity game = Robolectric.buildActivity(ExampleGameActivity.class, next[0]).setup().get();
        // Both results come only after a successful silent login, so this wait also covers init
        // and login.
        waitFor(new Check() {
            public boolean done() throws Exception {
                return seen("onServerListResult") && seen("onAntiAddictionResult");
            }
        }, 30000);
        game.logout();
        waitFor(new Check() {
            public boolean done() throws Exception {
                return seen("onLogoutResult");
            }
        }, 10000);
        game.exit();
        waitFor(new Check() {
            public boolean done() throws Exception {
                return ShadowDialog.getLatestDialog() != null;
            }
        }, 10000);
        // The confirm button is found by resource name at run time. If no dialog appeared, the
        // click is skipped and the next wait just runs out.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null) {
            dialog.findViewById(GalvaFenResourceUtils.getId(game, "xy_btn_confirm")).performClick();
        }
        waitFor(new Check() {
            public boolean done() throws Exception {
                return seen("onExitResult");
            }
        }, 10000);
        waitFor(new Check() {
            public boolean done() throws Exception {
                // the role report leaves the report queue one row a second
                return !stub.receivedOn(Constant.DATA.URL.REPORT_TIMELY).isEmpty();
            }
        }, 10000);
        System.out.println("== callbacks the game got ==");
        for (String line : ExampleGameActivity.results) {
            System.out.println(line);
        }
        System.out.println("== requests the backend stand-in got ==");
        for (BackendStub.Received r : stub.received) {
            System.out.println(r.method + " " + r.path);
        }
    }
}
