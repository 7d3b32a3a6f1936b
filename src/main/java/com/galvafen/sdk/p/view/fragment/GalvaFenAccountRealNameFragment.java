/*
 * Shows a real-name binding screen inside the pay activity: a prompt panel over a two-tab pager
 * whose pages bind a phone number or an ID card. Both pages report back through PayViewListener.
 * onShow means a bind succeeded: it replaces this screen with the fragment below it and passes
 * payParams to the activity's handleOrder. The back button and the negative button also return to
 * that page, and then call onHide, which reports a failed pay result to the activity. Returning
 * relies on the activity's fragmentStack holding the page beneath this one at index size-2.
 */
package com.galvafen.sdk.p.view.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.galvafen.sdk.common.GalvaFenToast;
import com.galvafen.sdk.common.utils.GalvaFenResourceUtils;
import com.galvafen.sdk.p.view.GalvaFenBaseFragment;
import com.galvafen.sdk.p.view.activity.GalvaFenPayActivity;
import com.galvafen.sdk.pay.view.adapter.GalvaFenBindAdapter;
import com.galvafen.sdk.pay.view.callback.PayViewListener;
import com.galvafen.sdk.p.view.control.PagerSlidingTabStrip;

import java.util.ArrayList;

@Deprecated
public class GalvaFenAccountRealNameFragment extends GalvaFenBaseFragment implements View.OnClickListener,PayViewListener{
    private View rootView;
    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    private ImageButton backButton;
    private View promptView;
    private View contentView;
    private TextView promptText;
    private Button negativeButton,positiveButton;
    /**
     * Set by newInstance, or filled from getActivity() in onCreateView; onHide and returnToPayPage
     * dereference it.
     */
    private GalvaFenPayActivity payActivity;
    /**
     * Only newInstance sets this; onShow hands it unchanged to the activity's handleOrder.
     */
    private JSONObject payParams;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast throws ClassCastException unless the host is a GalvaFenPayActivity.
        if (payActivity == null) payActivity = (GalvaFenPayActivity) getActivity();
        this.rootView = inflater.inflate(
                GalvaFenResourceUtils.getLayout(getActivity(), "xyw_ac_bind_identity"), container, false);
        // initViews must run first, because setupPager dereferences every view it looks up; an id
        // missing from the layout gives null and a NullPointerException there.
        initViews();
        setupPager();
        return rootView;
    }

    public void initViews() {
        viewPager = (ViewPager) rootView.findViewById(GalvaFenResourceUtils.getId(getActivity(), "xyw_ac_bind_context"));
        tabStrip = (PagerSlidingTabStrip) rootView.findViewById(GalvaFenResourceUtils.getId(getActivity(), "xyw_ac_bind_title"));
        backButton = (ImageButton) rootView.findViewById(GalvaFenResourceUtils.getId(getActivity(), "xyw_ac_bind_back_bt"));
        promptView = rootView.findViewById(GalvaFenResourceUtils.getId(getActivity(), "xyw_ac_bind_prompt_rl"));
        contentView = rootView.findViewById(GalvaFenResourceUtils.getId(getActivity(), "xyw_ac_bind_rl"));
        negativeButton = (Button) rootView.findViewById(GalvaFenResourceUtils.getId(getActivity(), "xyw_ac_bind_prompt_negative"));
        positiveButton = (Button) rootView.findViewById(GalvaFenResourceUtils.getId(getActivity(), "xyw_ac_bind_prompt_positive"));
        promptText = (TextView) rootView.findViewById(GalvaFenResourceUtils.getId(getActivity(), "xyw_ac_bind_prompt_context"));
    }

    public void setupPager() {
        // The prompt text is HTML with coloured font spans, rendered by Html.fromHtml into a
        // styled TextView.
        promptText.setText(Html.fromHtml(
                "<font color=\"#a2a2a2\">按照政府部门关于</font><font color=\"#fd753a\">实名注册</font><font color=\"#a2a2a2\">的要求，在您未绑定有效身份信息之前，账号无法充值，敬请见谅。</font>"));
        String[] titles = new String[] {"手机号绑定", "身份证绑定"};
        ArrayList<Fragment> fragments = new ArrayList<Fragment>();
        // Pages are added in the same order as titles, so tab 0 is phone binding and tab 1 is
        // ID-card binding; both receive this fragment as their listener, so their results arrive
        // in onShow and onHide.
        fragments.add(GalvaFenBindPhoneFragment.newInstance(this));
        fragments.add(GalvaFenBindUserCardFragment.newInstance(this));
        // The adapter gets the activity's FragmentManager rather than this fragment's child
        // manager, so the pages are managed at activity level.
        viewPager.setAdapter(new GalvaFenBindAdapter(getActivity().getSupportFragmentManager(), titles, fragments));
        tabStrip.setViewPager(viewPager);
        backButton.setOnClickListener(this);
        positiveButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Back and negative share one path: the previous page is restored first, then failure is
        // reported.
        if (id == backButton.getId() || id == negativeButton.getId()) {
            returnToPayPage();
            onHide();
        } else if (id == positiveButton.getId()) {
            // The positive button only dismisses the prompt; the pager underneath stays in place.
            hidePromptWithAnimation();
        }
    }

    public void hidePromptWithAnimation() {
        // Content slides in from the right, from one times its own width to 0, while the prompt
        // slides left from 0 to minus one parent width; both take 300 ms at a constant rate.
        Animation contentAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        contentAnimation.setDuration(300);
        // With fill-after false, both views snap back to their layout positions when the animation
        // ends, so the prompt must be set GONE at the end or it would reappear.
        contentAnimation.setFillAfter(false);
        contentAnimation.setInterpolator(new LinearInterpolator());
        Animation promptAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_PARENT, -1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        promptAnimation.setDuration(300);
        promptAnimation.setFillAfter(false);
        promptAnimation.setInterpolator(new LinearInterpolator());
        promptAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                // runOnUiThread runs the block at once when it is already on the main thread, and
                // posts it otherwise.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        promptView.setVisibility(View.GONE);
                    }
                });
            }
        });
        contentView.startAnimation(contentAnimation);
        promptView.startAnimation(promptAnimation);
    }

    /**
     * 绑定成功
     */
    @Override
    public void onShow() {
        // A child page calls this after a successful bind. The toast shows first, then the page
        // beneath is restored, and only then is the order handled.
        GalvaFenToast.showToastShort(getActivity(), "绑定成功");
        returnToPayPage();
        ((GalvaFenPayActivity)getActivity()).handleOrder(payParams);
    }

    /**
     * 关闭界面
     */
    @Override
    public void onHide() {
        // Only the pay result is reported; this method does not remove the fragment itself.
        payActivity.onPayResult(1000010, "pay fail!");
    }

    @Override
    public boolean shouldInterceptBackPress() {
        // A back press is reported as a failed pay. False is returned, so the press is not marked
        // as intercepted.
        onHide();
        return false;
    }

    /**
     * payActivity and payParams are plain fields set here; onShow relies on payParams. A fragment
     * the system rebuilds takes payActivity, which onHide and returnToPayPage use, from getActivity().
     */
    public static GalvaFenAccountRealNameFragment newInstance(GalvaFenPayActivity payActivity, JSONObject payParams) {
        GalvaFenAccountRealNameFragment pageFragment = new GalvaFenAccountRealNameFragment();
        pageFragment.payActivity = payActivity;
        pageFragment.payParams = payParams;
        return pageFragment;
    }

    public void returnToPayPage() {
        // This assumes the fragment is on top of fragmentStack; with fewer than two entries, get
        // throws IndexOutOfBoundsException.
        Fragment pageFragment = payActivity.fragmentStack.get(payActivity.fragmentStack.size() - 2);
        // commitAllowingStateLoss lets the replace go through even after the activity has saved
        // its state, at the cost that the change may not survive a state restore.
        payActivity.getSupportFragmentManager().beginTransaction().replace(GalvaFenResourceUtils.getId(payActivity, "xy_main_view"), pageFragment).commitAllowingStateLoss();
        // If this fragment is not in the stack, remove leaves the stack unchanged.
        payActivity.fragmentStack.remove(this);
    }
}
