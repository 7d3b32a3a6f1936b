/*
 * Hosts the identity-completion step, showing a phone-binding page, an ID-card page, or both with
 * a button that switches between them. The arguments choose the pages by type and can override the
 * title, the back and close buttons, and add a legal notice. initViews captures the arguments and
 * the switch button. initData then builds the child fragments into a map keyed by type, adds them
 * all in one transaction and shows one of them through showFragment, which hides every child
 * before showing the chosen one. The showingPhone flag is the shared state: onClick flips it and
 * showFragment reads it.
 */
package com.galvafen.sdk.p.view.fragment.identity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galvafen.sdk.common.utils.GalvaFenResourceUtils;
import com.galvafen.sdk.p.view.GalvaFenBaseActivity;
import com.galvafen.sdk.p.view.GalvaFenBaseFragment;
import com.galvafen.sdk.pay.view.callback.ActionListener;
import com.galvafen.sdk.pay.view.callback.FragmentCallback;
import com.galvafen.sdk.pay.view.callback.PayViewListener;
import com.galvafen.sdk.p.view.fragment.BaseCompatFragment;
import com.galvafen.sdk.p.view.fragment.GalvaFenBindPhoneFragment;
import com.galvafen.sdk.p.view.fragment.GalvaFenBindUserCardFragment;

import java.util.HashMap;
import java.util.Map;

public class IdentityAuthFragment extends BaseCompatFragment implements View.OnClickListener, PayViewListener {
    /**
     * These are bit flags. TYPE_ALL is their union, 0x06, so a type value selects one page or
     * both.
     */
    public static final int TYPE_PHONE = 0x02;
    public static final int TYPE_ID_CARD = 0x04;
    public static final int TYPE_ALL = 0x02 | 0x04;

    private boolean showingPhone = false;

    /**
     * Optional: onShow and onHide notify this listener only when it is set.
     */
    private FragmentCallback listener;

    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;

    /**
     * Child pages keyed by type. showFragment picks an entry by showingPhone, so the key that the
     * flag selects must be present in this map.
     */
    private Map<Integer, GalvaFenBaseFragment> fragments = new HashMap<Integer, GalvaFenBaseFragment>();

    GalvaFenBaseActivity activity;

    public static IdentityAuthFragment newInstance(GalvaFenBaseActivity activity) {
        IdentityAuthFragment identityAuthFragment = new IdentityAuthFragment();
        identityAuthFragment.activity = activity;
        return identityAuthFragment;
    }

    /**
     * Must be registered before the back button is pressed, because onBackClick calls it without a
     * null check.
     */
    ActionListener backPressListener;

    Bundle arguments;

    @Override
    protected void initViews(final Bundle savedInstanceState) {
        arguments = getArguments();

        inflateLayout(activity, GalvaFenResourceUtils.getLayout(activity, "xy_fragment_identity_auth"));

        setCallback(new NavigationCallback() {
            @Override
            public void onBackClick(View backView) {
                backPressListener.onAction();
            }

            @Override
            public void onCloseClick(View closeView) {
                onHide();
            }

            @Override
            public void setupTitle(TextView textViewTitle, ImageButton backButton, ImageButton closeButton) {
                textViewTitle.setText(GalvaFenResourceUtils.getString(activity, "xy_user_append_information"));

                // Each navigation key is applied only when it is present, so any key that is
                // absent leaves the default title or the default button visibility unchanged.
                if (arguments != null) {
                    if (arguments.containsKey("Fragment:param:auth:nav:title")) {
                        textViewTitle.setText(
                                arguments.getString("Fragment:param:auth:nav:title")
                        );
                    }

                    if (arguments.containsKey("Fragment:param:auth:nav:back")) {
                        backButton.setVisibility(
                                arguments.getBoolean("Fragment:param:auth:nav:back") ? View.VISIBLE : View.GONE
                        );
                    }

                    if (arguments.containsKey("Fragment:param:auth:nav:close")) {
                        closeButton.setVisibility(
                                arguments.getBoolean("Fragment:param:auth:nav:close") ? View.VISIBLE : View.GONE
                        );
                    }
                }
            }
        });

        switchButton = (TextView) rootView.findViewById(
                GalvaFenResourceUtils.getId(
                        getActivity(),
                        "xy_identity_auth_switch"
                )
        );
    }

    @Override
    protected void bindListeners() {
        switchButton.setOnClickListener(this);
    }

    private TextView switchButton;

    @Override
    protected void initData(final Bundle savedInstanceState) {
        // initData depends on initViews having already set arguments and switchButton. The notice
        // appears whenever the law key exists, whatever value it holds.
        if (arguments.containsKey("Fragment:param:auth:show:law")) {
            TextView desc = (TextView) rootView.findViewById(
                    GalvaFenResourceUtils.getId(getActivity(), "xy_identity_auth_desc")
            );

            desc.setVisibility(View.VISIBLE);
            desc.setText(
                    Html.fromHtml(
                            "<font color=\"#a2a2a2\">按照政府部门关于</font>"
                                    + "<font color=\"#fd753a\">实名注册</font>"
                                    + "<font color=\"#a2a2a2\">的要求，在您未绑定有效身份信息之前，账号无法充值，敬请见谅。</font>"
                    )
            );
        }

        fragmentManager = getChildFragmentManager();

        fragments.clear();
        // A missing type key reads as 0 and, like TYPE_ALL, falls through to the default branch,
        // which creates both pages. For TYPE_ID_CARD, showingPhone is false and selects the
        // TYPE_ID_CARD key. For TYPE_PHONE it is true and selects TYPE_PHONE, so the single page
        // is always found.
        switch (arguments.getInt("Fragment:param:auth:type")) {
            case TYPE_ID_CARD:
                showingPhone = false;
                fragments.put(TYPE_ID_CARD, GalvaFenBindUserCardFragment.newInstance(this)); // ID-CARD
                break;
            case TYPE_PHONE:
                showingPhone = true;
                fragments.put(TYPE_PHONE, GalvaFenBindPhoneFragment.newInstance(this)); // PHONE
                break;
            case TYPE_ALL:
                // 全部显示：此时 TYPE_ID_CARD 对应手机页面，TYPE_PHONE 对应身份证页面
            default:
                // showingPhone is true here, so the first page shown is the card page stored under
                // the TYPE_PHONE key.
                showingPhone = true;
                fragments.put(TYPE_ID_CARD, GalvaFenBindPhoneFragment.newInstance(this)); // PHONE
                fragments.put(TYPE_PHONE, GalvaFenBindUserCardFragment.newInstance(this)); // ID-CARD
                break;
        }

        // All children go into the same container in one transaction. After that, hide and show
        // decide which one is visible.
        fragmentTransaction = fragmentManager.beginTransaction();
        for (int type : fragments.keySet()) {
            GalvaFenBaseFragment f = fragments.get(type);

            fragmentTransaction.add(GalvaFenResourceUtils.getId(activity, "xy_identity_auth_fragment_container"), f);
        }

        fragmentTransaction.commit();

        // 只有一个fragment时不显示切换按钮
        switchButton.setVisibility(fragments.size() == 1 ? View.GONE : View.VISIBLE);

        showFragment(showingPhone);
    }

    private void showFragment(boolean phone) {
        // Hides every child in its own transaction before showing the chosen one, so only one page
        // is visible. The two transactions are committed in this order.
        hideAllFragments();

        fragmentTransaction = fragmentManager.beginTransaction();

        fragmentTransaction.show(phone ? fragments.get(TYPE_PHONE) : fragments.get(TYPE_ID_CARD));

        fragmentTransaction.commit();
    }

    public void hideAllFragments() {
        fragmentTransaction = fragmentManager.beginTransaction();

        for (int type : fragments.keySet()) {
            GalvaFenBaseFragment f = fragments.get(type);

            if (f != null) {
                fragmentTransaction.hide(f);
            }
        }

        fragmentTransaction.commit();
    }

    @Override
    public void onClick(View view) {
        if (view == switchButton) {
            // The button is GONE when only one page exists, so this toggle only runs when both
            // entries are present.
            showingPhone = !showingPhone;

            showFragment(showingPhone);
            // The label follows the new flag: it uses xy_identity_auth_phone while showingPhone is
            // true and xy_identity_auth_id otherwise.
            switchButton.setText(
                    GalvaFenResourceUtils.getString(
                            activity,
                            showingPhone ? "xy_identity_auth_phone" : "xy_identity_auth_id"
                    )
            );
        }
    }

    public void setListener(FragmentCallback listener) {
        this.listener = listener;
    }

    public void registerForBackPress(ActionListener backPressListener) {
        this.backPressListener = backPressListener;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public boolean canGoBack() {
        return true;
    }

    @Override
    public void onShow() {
        // Registers this fragment with the listener when it is shown. onHide, which the close
        // button also reaches, asks the same listener to refresh.
        if (listener != null) {
            listener.attachFragment(this);
        }
    }

    @Override
    public void onHide() {
        if (listener != null) {
            listener.refresh();
        }
    }
}
