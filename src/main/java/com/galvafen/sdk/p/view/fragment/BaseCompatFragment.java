/*
 * Base fragment that builds its view once and reuses it when the view is recreated, and wires a
 * navigation bar of a title label, a back button and a close button to a callback that the
 * subclass supplies. onCreateView runs the subclass hooks initViews, bindListeners and initData in
 * that order, but only while rootView is null. initViews is expected to call inflateLayout, which
 * sets rootView and finds the nav views. It must then call setCallback, which needs those nav
 * views to exist already. The hidden state is saved in onSaveInstanceState and reapplied in
 * onCreate after a restore.
 */
package com.galvafen.sdk.p.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galvafen.sdk.common.utils.GalvaFenResourceUtils;
import com.galvafen.sdk.p.view.GalvaFenBaseFragment;

/**
 * 兼容Fragment基类
 */

public abstract class BaseCompatFragment extends GalvaFenBaseFragment {
    /**
     * Captured in onCreateView so that inflateLayout, called later from initViews, can inflate
     * into the same parent without taking these as parameters.
     */
    private ViewGroup container;
    private LayoutInflater inflater;

    private ImageButton backButton;
    private ImageButton closeButton;
    private TextView navLabel;
    /**
     * Survives view destruction. Once it is set, onCreateView returns this same view instead of
     * rebuilding it.
     */
    protected View rootView;
    private static final String KEY_SAVE_IS_HIDDEN = "GalvaFenFragment:STATE:SAVE_IS_HIDDEN";
    /**
     * The nav button listeners read this when a click happens, not when they are attached, so
     * replacing it takes effect on the next click.
     */
    private NavigationCallback callback;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs only when restoring. The flag saved by onSaveInstanceState decides whether this
        // transaction hides or shows the fragment, so it gets back the visibility it had before
        // being recreated.
        if (savedInstanceState != null) {
            boolean isSupportHidden = savedInstanceState.getBoolean(KEY_SAVE_IS_HIDDEN);

            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            if (isSupportHidden) {
                ft.hide(this);
            } else {
                ft.show(this);
            }
            ft.commit();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written under KEY_SAVE_IS_HIDDEN so that onCreate can read it back on restore.
        outState.putBoolean(KEY_SAVE_IS_HIDDEN, isHidden());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Stored before the hooks run, because inflateLayout, called from initViews, inflates with
        // these.
        this.container = container;
        this.inflater = inflater;
        // On first creation the three hooks run in order, and initViews must leave rootView set
        // because it is the return value. Later calls reuse rootView and first detach it from its
        // old parent, since a view that still has a parent cannot be added to the new container.
        if (null == rootView) {
            initViews(savedInstanceState);
            bindListeners();
            initData(savedInstanceState);
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (null != parent) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    /**
     * 填充布局
     */
    protected void inflateLayout(Context context, @LayoutRes int layout) {
        //init root layout
        rootView = inflater.inflate(layout, container, false);
        //init nav views
        navLabel = (TextView) rootView.findViewById(GalvaFenResourceUtils.getId(context, "xyw_nav_label"));
        // The ids are resolved by name at runtime, so the layout passed in must contain views
        // named xyw_nav_label, xyw_nav_back and xyw_nav_close.
        backButton = (ImageButton) rootView.findViewById(GalvaFenResourceUtils.getId(context, "xyw_nav_back"));
        closeButton = (ImageButton) rootView.findViewById(GalvaFenResourceUtils.getId(context, "xyw_nav_close"));
        //set clicks
        backButton.setOnClickListener(new View.OnClickListener() {
            // Each listener forwards to the current callback and passes its own button as the
            // view.
            @Override
            public void onClick(View v) {
                callback.onBackClick(backButton);
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onCloseClick(closeButton);
            }
        });
    }

    /**
     * 设置title回调
     */
    protected void setCallback(NavigationCallback callback) {
        // setupTitle is called at once with the nav views, so inflateLayout must already have run.
        this.callback = callback;
        this.callback.setupTitle(navLabel, backButton, closeButton);
    }

    /**
     * 初始化控件
     */
    protected abstract void initViews(Bundle savedInstanceState);

    /**
     * 绑定事件监听
     */
    protected abstract void bindListeners();

    /**
     * 初始化数据
     */
    protected abstract void initData(Bundle savedInstanceState);


    /**
     * A non-static inner class, so instances are created inside a subclass instance. Each
     * implementation sets the title text and decides what back and close do.
     */
    public abstract class NavigationCallback {

        public abstract void onCloseClick(View view);

        public abstract void onBackClick(View view);

        public abstract void setupTitle(TextView label, ImageButton backBtn, ImageButton closeBtn);
    }
}
