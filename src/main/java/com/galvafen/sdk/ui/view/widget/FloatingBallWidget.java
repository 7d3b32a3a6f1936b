/*
 * Adds a draggable ball icon to the activity's window. On release it snaps to the nearer side, a
 * tap opens a popup menu, and after five idle seconds it tucks half off-screen and dims. Touches
 * flow through one touch listener into onTouchDown, onTouchMove and onTouchUp, which move the
 * window by editing the shared layoutParams and calling updateViewLayout. The hide timer is
 * cancelled on touch down and when the menu opens, and restarted on release and when the menu
 * closes. Menu button presses go to a MenuActionListener, and removeFloatView tears everything
 * down.
 */
package com.galvafen.sdk.ui.view.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.galvafen.sdk.common.utils.GalvaFenResourceUtils;

class FloatingBallWidget implements View.OnClickListener, Dismissible {
    private Activity activity;
    private WindowManager.LayoutParams layoutParams;
    private PopupWindow menuPopup;
    /**
     * The manager of this widget's own activity.
     */
    private WindowManager windowManager;

    /**
     * 菜单栏常用ui
     */
    private ImageView iconView;
    private View leftPlaceHolder, rightPlaceHolder;
    private ImageView menuLeftIcon, menuRightIcon;


    private float touchOffsetX, touchOffsetY;//触摸点相对于浮窗内部的偏移位置
    /**
     * These positions are stored with the status-bar height already subtracted. onTouchUp compares
     * the down point with the last point to tell a tap from a drag.
     */
    private float downRawX, downRawY;//按下点
    private float touchRawX, touchRawY;//触摸点相对于屏幕的位置

    private int sideLeft = 0;
    private int sideRight = 1;
    /**
     * Starts on the right and changes only on release. The hide timer, the click handler and
     * showMenu all branch on it.
     */
    private int currentSide = sideRight;

    private View floatView;

    private CountDownTimer hideTimer;
    private int halfIconWidth;
    /**
     * Static, so every instance shares the last value computed in initFloatView.
     */
    private static int statusBarHeight;//状态栏高度
    private int screenWidth;
    /**
     * 悬浮球默认尺寸
     */
    private int iconSize = 50;
    /**
     * 悬浮菜单栏宽度
     */
    private int menuWidth = 0;
    /**
     * Inflated once and reused by each new PopupWindow that ensureMenuPopup builds.
     */
    private View menuView;
    /**
     * 恢复模式悬浮球宽度
     */
    private int iconWidth = 0;

    /**
     * Kept so it can be detached while the ball is tucked and reattached by the click handler.
     */
    private View.OnTouchListener touchListener;

    /**
     * Must be set through setMenuListener before any menu button is pressed, because onClick uses
     * it without a null check.
     */
    private MenuActionListener menuListener;

    FloatingBallWidget(Activity activity) {
        this.activity = activity;
        init();
    }


    /**
     * 初始化所有部分
     */
    private void init() {
        // Order matters. initFloatView needs the window manager and params, and initHideTimer
        // needs iconSize after initFloatView has converted it to pixels. The touch handlers refer
        // to hideTimer, which is created right after them in this same call.
        initLayoutParams();
        initFloatView();
        initTouchListeners();
        initHideTimer();
        initMenuView();
    }

    private void initLayoutParams() {
        //作为全局变量，在后面很多地方都会用到悬浮窗的一些参数
        windowManager = activity.getWindowManager();
        screenWidth = windowManager.getDefaultDisplay().getWidth();
        int screenHeight = windowManager.getDefaultDisplay().getHeight();
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.x = 0;
        // The ball starts at the left edge, halfway down the screen.
        layoutParams.y = screenHeight / 2;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
    }

    private void initFloatView() {
        // Converts the 50 dp default to pixels once. halfIconWidth and the popup height both use
        // this pixel value.
        iconSize = ScreenUtils.dp2px(activity, iconSize);
        floatView = LayoutInflater.from(activity).inflate(GalvaFenResourceUtils.getLayout(activity, "xy_fw_view"), null);
        iconView = (ImageView) floatView.findViewById(GalvaFenResourceUtils.getId(activity, "xy_fw_icon"));
        // menuWidth is still 0 here, so the icon is always measured unconstrained. Its natural
        // width is recorded for shrinking the window back later.
        if (menuWidth == 0) {
            int widthSpec = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            iconView.measure(widthSpec, heightSpec);
            iconWidth = iconView.getMeasuredWidth();
        }
        int windowFlags = activity.getWindow().getAttributes().flags;
        // With FLAG_FULLSCREEN set, no status-bar offset is subtracted from raw touch positions.
        if ((windowFlags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN) {
            statusBarHeight = 0;
        } else {
            //获取状态栏高度
            statusBarHeight = ScreenUtils.getStatusBarHeight(activity);
        }
        // The ball appears here, before any touch or click listener is attached.
        windowManager.addView(floatView, layoutParams);
    }

    private void initHideTimer() {
        halfIconWidth = iconSize / 2;
        // The interval equals the total, so only onFinish matters: five seconds after a release or
        // after the menu closes, the ball tucks away.
        hideTimer = new CountDownTimer(5000, 5000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                if (currentSide == sideLeft) {
                    //隐藏在左边时候的位置
                    TranslateAnimation animation = new TranslateAnimation(-halfIconWidth, -halfIconWidth, 0, 0);
                    animation.setDuration(10000);  //设置动画持续时间
                    animation.setFillAfter(true);   //动画执行完后是否停留在执行完的状态
                    iconView.startAnimation(animation);
                    iconView.setAlpha(0.3f);
                    // Detaching the drag listener is what lets the click handler fire on the next
                    // tap.
                    iconView.setOnTouchListener(null);
                    windowManager.updateViewLayout(floatView, layoutParams);
                } else {
                    //隐藏在右边时候的位置
                    TranslateAnimation animation = new TranslateAnimation(
                            halfIconWidth, halfIconWidth, 0, 0);
                    animation.setDuration(10000);  //设置动画持续时间
                    animation.setFillAfter(true);   //动画执行完后是否停留在执行完的状态
                    iconView.startAnimation(animation);
                    iconView.setAlpha(0.3f);
                    iconView.setOnTouchListener(null);
                    windowManager.updateViewLayout(floatView, layoutParams);
                }
            }
        };
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initTouchListeners() {
        touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        //记录按下时候的坐标
                        onTouchDown(event);
                        break;
                    case MotionEvent.ACTION_UP:
                        //松开时贴边
                        onTouchUp();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        onTouchMove(event);
                        break;
                }
                // Returning true consumes every event, so the click listener never runs while this
                // listener is attached. Taps are recognised in onTouchUp instead.
                return true;
            }
        };
        iconView.setOnTouchListener(touchListener);
        // Runs only while the hide timer has detached the touch listener. It clears the tuck
        // offset, restores full opacity, reattaches dragging and resets the window to the icon's
        // width.
        iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentSide == sideLeft) {
                    final TranslateAnimation animation = new TranslateAnimation(0, 0, 0, 0);
                    animation.setDuration(10000);  //设置动画持续时间
                    animation.setFillAfter(true);   //动画执行完后是否停留在执行完的状态
                    iconView.startAnimation(animation);
                    iconView.setAlpha(1f);
                    iconView.setOnTouchListener(touchListener);
                } else {
                    final TranslateAnimation animation = new TranslateAnimation(0, 0, 0, 0);
                    animation.setDuration(10000);  //设置动画持续时间
                    animation.setFillAfter(true);   //动画执行完后是否停留在执行完的状态
                    iconView.startAnimation(animation);
                    iconView.setAlpha(1f);
                    iconView.setOnTouchListener(touchListener);
                }

                layoutParams.width = iconWidth;
                windowManager.updateViewLayout(floatView, layoutParams);
                //重新绑定触动事件
                iconView.setOnTouchListener(touchListener);
            }
        });
    }

    private void onTouchDown(MotionEvent event) {
        // getX and getY give the finger's offset inside the icon, so dragging keeps that offset
        // instead of jumping the window's corner under the finger.
        touchOffsetX = event.getX();
        touchOffsetY = event.getY();
        downRawX = event.getRawX();
        downRawY = event.getRawY() - statusBarHeight;

        // The last position starts as the down point, so a tap with no move events still has valid
        // values in onTouchUp.
        touchRawX = event.getRawX();
        touchRawY = event.getRawY() - statusBarHeight;
        iconView.setBackgroundResource(GalvaFenResourceUtils.getDrawable(activity, "xy_btn_user_center_float"));
        // 关闭隐藏计时器
        hideTimer.cancel();
    }

    private void onTouchMove(MotionEvent event) {
        touchRawX = event.getRawX();
        //减去状态栏高度
        touchRawY = event.getRawY() - statusBarHeight;
        //防止在点击时也被认为移动了
        if (touchRawX != downRawX && touchRawY != downRawY) {
            dismissMenu();
        }
        // Example: finger at raw (500, 900), status bar 60 and offset (40, 30) give x = 460 and y
        // = 900 − 60 − 30 = 810.
        layoutParams.x = (int) (touchRawX - touchOffsetX);
        layoutParams.y = (int) (touchRawY - touchOffsetY);
        updateLayout();
    }

    private void onTouchUp() {
        // Example: with screenWidth 1080, a release at x 400 snaps left to 0, and a release at 700
        // sets x to 1180, pushing the window as far right as it will go.
        if (touchRawX < screenWidth / 2) {
            layoutParams.x = 0;
            currentSide = sideLeft;
        } else {
            layoutParams.x = screenWidth + 100;
            currentSide = sideRight;
        }
        iconView.setBackgroundResource(GalvaFenResourceUtils.getDrawable(activity, "xy_btn_user_center_float"));
        // Started here, but showMenu cancels it again when the release counts as a tap.
        hideTimer.start();


        //判断位置是否移动，防止点击触发移动
        float x = downRawX - touchRawX;
        float y = downRawY - touchRawY;
        double distance = Math.sqrt(Math.pow(y, 2) + Math.pow(x, 2));
        // Example: down at (100, 500) and up at (106, 508) give a distance of exactly 10. That is
        // not above 10, so the menu opens. Both branches apply the snapped x, since showMenu's
        // side methods also call updateLayout.
        if (distance > 10) {
            //如果移动了，则执行移动，不响应点击事件
            updateLayout();
        } else {
            //如果未移动，显示菜单
            showMenu();
        }
    }


    /**
     * 初始化菜单view
     */
    private void initMenuView() {
        menuView = LayoutInflater.from(activity).inflate(GalvaFenResourceUtils.getLayout(activity, "xy_fw_view_menu"), null);
        menuRightIcon = (ImageView) menuView.findViewById(GalvaFenResourceUtils.getId(activity, "xy_fw_menu_right"));
        menuLeftIcon = (ImageView) menuView.findViewById(GalvaFenResourceUtils.getId(activity, "xy_fw_menu_left"));
        ImageButton hidden = (ImageButton) menuView.findViewById(GalvaFenResourceUtils.getId(activity, "xy_fw_body_menu_hidden"));
        ImageButton customer = (ImageButton) menuView.findViewById(GalvaFenResourceUtils.getId(activity, "xy_fw_body_menu_customer"));
        ImageButton user = (ImageButton) menuView.findViewById(GalvaFenResourceUtils.getId(activity, "xy_fw_body_menu_user"));
        leftPlaceHolder = menuView.findViewById(GalvaFenResourceUtils.getId(activity, "xy_fw_menu_place_holder_left"));
        rightPlaceHolder = menuView.findViewById(GalvaFenResourceUtils.getId(activity, "xy_fw_menu_place_holder_right"));
        menuRightIcon.setOnClickListener(this);
        menuLeftIcon.setOnClickListener(this);
        hidden.setOnClickListener(this);
        customer.setOnClickListener(this);
        user.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Ids are looked up by name on every click. The two arrow icons only close the menu.
        if (id == GalvaFenResourceUtils.getId(activity, "xy_fw_menu_right") || id == GalvaFenResourceUtils.getId(activity, "xy_fw_menu_left")) {
            dismissMenu();
        } else if (id == GalvaFenResourceUtils.getId(activity, "xy_fw_body_menu_hidden")) {
            menuListener.onHideClick();
        } else if (id == GalvaFenResourceUtils.getId(activity, "xy_fw_body_menu_customer")) {
            menuListener.onCustomerClick();
        } else if (id == GalvaFenResourceUtils.getId(activity, "xy_fw_body_menu_user")) {
            menuListener.onUserClick();
        }
    }

    private void showMenu() {
        // The icon stays hidden while the menu is open and is restored by the popup's dismiss
        // listener.
        iconView.setVisibility(View.INVISIBLE);
        ensureMenuPopup();
        if (currentSide == sideRight) {
            showMenuAtRight();
        } else {
            showMenuAtLeft();
        }
        hideTimer.cancel();
    }


    private void ensureMenuPopup() {
        // A fresh popup is built after each dismissal because dismissMenu clears the reference.
        // The menu view itself is reused.
        if (menuPopup == null && iconView != null) {
            menuPopup = new PopupWindow(menuView,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    iconSize,
                    true);
            // 点击其他部分引起popupWindow消失
            menuPopup.setFocusable(true);
            // Being outside-touchable with a background drawable lets a touch outside the popup
            // close it.
            menuPopup.setOutsideTouchable(true);
            menuPopup.setBackgroundDrawable(new BitmapDrawable());

            menuPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Closing the menu restarts the tuck countdown and shrinks the window back to
                    // the icon's width, then fades the icon in over 500 ms.
                    hideTimer.start();
                    layoutParams.width = iconWidth;
                    updateLayout();
                    iconView.setVisibility(View.VISIBLE);
                    AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
                    fadeIn.setDuration(500);
                    iconView.setAnimation(fadeIn);
                }
            });

            // Measured only for the first popup; later popups reuse the cached width.
            if (menuWidth == 0) {
                int widthSpec = View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED);
                int heightSpec = View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED);
                menuView.measure(widthSpec, heightSpec);
                menuWidth = menuView.getMeasuredWidth();
            }
        }
    }

    private void showMenuAtLeft() {
        // Both sides show the popup at the same origin; only which arrow and which placeholder is
        // visible differs.
        menuPopup.showAtLocation(iconView, Gravity.NO_GRAVITY, 0, 0);
        menuRightIcon.setVisibility(View.GONE);
        menuLeftIcon.setVisibility(View.VISIBLE);
        leftPlaceHolder.setVisibility(View.GONE);
        rightPlaceHolder.setVisibility(View.VISIBLE);
        // Example: menuWidth 600 and iconWidth 150 give a window width of 410 px.
        layoutParams.width = menuWidth - iconWidth - 40;
        updateLayout();
    }

    private void showMenuAtRight() {
        menuPopup.showAtLocation(iconView, Gravity.NO_GRAVITY, 0, 0);
        menuRightIcon.setVisibility(View.VISIBLE);
        menuLeftIcon.setVisibility(View.GONE);
        leftPlaceHolder.setVisibility(View.VISIBLE);
        rightPlaceHolder.setVisibility(View.GONE);
        layoutParams.width = menuWidth - iconWidth - 40;
        updateLayout();
    }

    private void updateLayout() {
        windowManager.updateViewLayout(floatView, layoutParams);
    }

    public void dismissMenu() {
        if (menuPopup != null) {
            // PopupWindow.dismiss runs the dismiss listener, which restarts the hide timer and
            // updates the float layout.
            menuPopup.dismiss();
            // Cleared so that the next showMenu builds a new popup.
            menuPopup = null;
        }
    }

    public void removeFloatView() {
        try {
            dismissMenu();
            menuPopup = null;
            // Must come after dismissMenu, whose dismiss listener restarts the timer. Removing the
            // view last also keeps that listener's layout update from hitting a detached view. Any
            // exception, such as removing a view that is already gone, is swallowed.
            hideTimer.cancel();
            windowManager.removeViewImmediate(floatView);
        } catch (Exception e) {
        }
    }

    @Override
    public void dismiss() {
        removeFloatView();
    }

    public void setMenuListener(MenuActionListener menuListener) {
        this.menuListener = menuListener;
    }
}
