/*
 * Shows the account and a masked phone number taken from the fragment arguments. On next, it
 * forwards the same argument Bundle unchanged to the captcha step. Arguments are read in initData,
 * after initViews has found the text views.
 */
package com.galvafen.sdk.p.view.fragment.findpassword;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galvafen.sdk.common.utils.GalvaFenResourceUtils;
import com.galvafen.sdk.ui.model.FragmentArguments;
import com.galvafen.sdk.p.view.activity.GalvaFenMainActivity;
import com.galvafen.sdk.p.view.fragment.BaseCompatFragment;
import com.galvafen.sdk.ui.view.widget.PhoneUtils;

public class PasswordFindBindStatusFragment extends BaseCompatFragment implements View.OnClickListener, View.OnFocusChangeListener {
    GalvaFenMainActivity activity;

    private Button nextButton;
    /**
     * Kept so the Bundle, with the unmasked phone, can be passed on as it is.
     */
    private Bundle arguments;
    private TextView accountText;
    private TextView phoneText;

    public static PasswordFindBindStatusFragment newInstance(GalvaFenMainActivity activity) {
        PasswordFindBindStatusFragment fragment = new PasswordFindBindStatusFragment();
        fragment.activity = activity;
        return fragment;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        inflateLayout(activity, GalvaFenResourceUtils.getLayout(activity, "xyw_fm_find_pwd_bind_status"));

        setCallback(new BaseCompatFragment.NavigationCallback() {
            @Override
            public void onBackClick(View v) {
                activity.onBackPressed();
            }

            @Override
            public void onCloseClick(View v) {

            }

            @Override
            public void setupTitle(TextView title, ImageButton backBtn, ImageButton closeBtn) {
                title.setText(GalvaFenResourceUtils.getString(activity, "xy_find_pwd"));
            }
        });

        nextButton = rootView.findViewById(GalvaFenResourceUtils.getId(activity, "xy_find_pwd_next_step"));
        accountText = rootView.findViewById(GalvaFenResourceUtils.getId(activity, "xy_find_pwd_form_account"));
        phoneText = rootView.findViewById(GalvaFenResourceUtils.getId(activity, "xy_find_pwd_form_phone_or_mail"));
    }


    @Override
    protected void bindListeners() {
        nextButton.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Arguments must have been attached by whoever showed this fragment. getString is called
        // on the Bundle with no null check.
        arguments = getArguments();
        accountText.setText(arguments.getString("Fragment:param:account"));
        // Only the shown text is masked. The stored argument keeps the full number, and the
        // captcha screen puts that full number in its field.
        phoneText.setText(PhoneUtils.maskPhoneNumber(arguments.getString("Fragment:param:phone")));
    }

    @Override
    public void onClick(View v) {
        if (v == nextButton) {
            // Reusing the received Bundle passes both the account and phone keys to the captcha
            // step.
            activity.showFragmentForJob(new FragmentArguments(GalvaFenMainActivity.JOB_PASSWORD_FIND_CAPTCHA, arguments));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

    }
}
