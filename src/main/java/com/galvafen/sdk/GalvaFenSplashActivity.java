/*
 * Shows a full-screen splash and then opens the game's main activity once two things have
 * finished. The first is the image sequence: an optional flash image is shown and faded out, then
 * the health-advice image fades in and stays. The second is the permission flow run by
 * PermissionManager. Both report to one latch. A background thread waits on that latch, then reads
 * the main activity's class name from app meta-data and starts it on the UI thread. The image
 * sequence is driven by chained handler messages 1, 2 and 3, and it starts from an idle handler so
 * it runs after the content view is set.
 */
package com.galvafen.sdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;

import com.galvafen.sdk.common.permission.PermissionManager;
import com.galvafen.sdk.common.permission.RequestPermissionCallback;
import com.galvafen.sdk.common.utils.AndroidUiExecutorUtils;
import com.galvafen.sdk.common.utils.DeviceUtils;
import com.galvafen.sdk.common.utils.LogUtils;
import com.galvafen.sdk.common.utils.GalvaFenResourceUtils;

import java.util.concurrent.CountDownLatch;

/**
 * 全屏闪屏页：依次展示闪屏图和健康忠告，闪屏结束且权限申请结束后启动游戏主Activity。
 */

public class GalvaFenSplashActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {
    /** * 展示页面的view * */
    private View splashView;
    private final String flashScreenResName = "xy_splash_flash_screen";
    private final String healthAdviceResName = "xy_splash_health_advice";
    /**
     * Meta-data key whose value must be the fully qualified class name of the activity opened
     * after the splash.
     */
    private final String mainActivityNameKey = "XY_GAME_MAIN_ACTIVITY_NAME";
    /**
     * With a flash image, message 3 fires after 1500 + 300 + 1500 = 3300 ms; without one, it fires
     * 1500 ms after message 2, and the fade-in runs during that wait.
     */
    private final int flashDelayMs = 1500;
    private final int healthDelayMs = 1500;
    private final int fadeDurationMs = 300;

    /**
     * Count 2 has one count from the image sequence (message 3) and one from the permission
     * callback; if either never arrives, the main activity is never started.
     */
    CountDownLatch readyLatch = new CountDownLatch(2);

    /**
     * Returns false both for a null drawable and for any lookup exception, such as an unknown id,
     * so the caller skips the flash stage instead of failing.
     */
    private boolean hasDrawable(int id) {
        try {
            Drawable drawable = getResources().getDrawable(id);
            if (drawable != null) {
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Created with the no-argument constructor on the thread building the activity, so the
     * messages run on that thread's looper; each stage posts the next one.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                fadeView(1, 0);
                // The delay equals the fade duration, so the background is swapped only after the
                // view has become fully transparent.
                handler.sendEmptyMessageDelayed(2, fadeDurationMs);
            }else if(msg.what == 2) {
                int drawableId = GalvaFenResourceUtils.getDrawable(GalvaFenSplashActivity.this,healthAdviceResName);
                // The previous fade used fillAfter, so the view is still at alpha 0 here and the
                // new image becomes visible only through the fade-in below.
                splashView.setBackgroundResource(drawableId);
                fadeView(0, 1);
                handler.sendEmptyMessageDelayed(3, healthDelayMs);
            }else if(msg.what == 3) {
                // Releases the image-sequence count of the latch.
                readyLatch.countDown();
            }
        }
    };

    private View createSplashView() {
        // A bare view that fills its parent; each splash image is set as its background rather
        // than through an ImageView.
        View view = new View(this);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(layoutParams);
        return view;
    }

    private void startMainActivity() {
        // Called from the latch-waiting thread, so the work is moved to the UI thread. If the
        // meta-data is missing or the class can't be loaded, the error is logged and the process
        // exits with status 0. finish() removes the splash from the back stack.
        AndroidUiExecutorUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String mainActivityName = DeviceUtils.App.getMateData(getApplicationContext(),mainActivityNameKey);
                    LogUtils.i("main activity name " + mainActivityName);
                    Class clazz = Class.forName(mainActivityName);
                    Intent intent = new Intent(GalvaFenSplashActivity.this, clazz);
                    startActivity(intent);
                    finish();
                }catch(Exception e) {
                    LogUtils.e(e);
                    System.exit(0);
                }
            }
        });
    }

    protected void setFullscreen() {
        try {
            // API 12 to 18 hide the navigation and status bars; API 19 and later also add
            // immersive-sticky mode. Below 12 nothing is done, and any exception is swallowed.
            if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) {// lower
                // api
                View v = this.getWindow().getDecorView();
                v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
            } else if (Build.VERSION.SDK_INT >= 19) {
                // for new api versions.
                View decorView = getWindow().getDecorView();
                int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                decorView.setSystemUiVisibility(uiOptions);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 淡入淡出 ，fromAlpha 到 toAlpha 的变化
     *
     * @param fromAlpha
     * @param toAlpha
     */
    public void fadeView(int fromAlpha, int toAlpha) {
        // Alpha arrives as an int, so only fully opaque (1) or fully transparent (0) endpoints are
        // possible; fillAfter keeps the end alpha, otherwise the view would snap back to opaque
        // when the animation ends.
        AlphaAnimation anim = new AlphaAnimation(fromAlpha, toAlpha);
        anim.setFillAfter(true);
        anim.setDuration(fadeDurationMs);
        splashView.startAnimation(anim);
    }

    public void logDebug(String value) {
        Log.d("galvafen_log", value);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Disables the activity's enter transition animation.
        overridePendingTransition(0, 0);

        setFullscreen();

        splashView = createSplashView();
        setContentView(splashView);
        // 页面创建完毕后开始
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                // Runs when the main queue first goes idle after setContentView. A missing flash
                // image jumps straight to message 2.
                int flashId = GalvaFenResourceUtils.getDrawable(GalvaFenSplashActivity.this,flashScreenResName);
               if (hasDrawable(flashId)) {
                    splashView.setBackgroundResource(flashId);
                    handler.sendEmptyMessageDelayed(1, flashDelayMs);
                }else {
                    handler.sendEmptyMessage(2);
                }

                // Returning false removes this idle handler, so the sequence is started only once.
                return false;
            }
        });

        // Waits off the main thread so the UI is not blocked; if interrupted, it still goes on to
        // start the main activity.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    readyLatch.await();
                }catch(InterruptedException e) {
                    e.printStackTrace();
                }
                startMainActivity();
            }
        }).start();

        // onRequestFinish releases the permission count of the latch.
        PermissionManager.getInstance().init(this, new RequestPermissionCallback() {
            @Override
            public void onRequestFinish() {
                // 权限申请结束
                readyLatch.countDown();
            }
        });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Passes results to PermissionManager so it can complete its flow and call
        // onRequestFinish.
        PermissionManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
