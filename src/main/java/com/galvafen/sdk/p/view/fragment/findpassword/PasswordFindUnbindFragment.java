/*
 * Shows the password-recovery screen for an account that has nothing bound to recover it with. It
 * inflates a layout, puts the account name from the arguments into a formatted notice, and offers
 * a button that opens customer service and then ends the host activity. The host activity comes
 * from newInstance and is used for resource lookups, back navigation and finishing, so it must be
 * set before the views are built.
 */
package com.galvafen.sdk.p.view.fragment.findpassword;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galvafen.sdk.common.utils.GalvaFenResourceUtils;
import com.galvafen.sdk.p.view.activity.GalvaFenMainActivity;
import com.galvafen.sdk.p.view.fragment.BaseCompatFragment;
import com.galvafen.sdk.ui.view.widget.QqServiceHelper;

public class PasswordFindUnbindFragment extends BaseCompatFragment implements View.OnClickListener {

    public static PasswordFindUnbindFragment newInstance(GalvaFenMainActivity activity) {
        PasswordFindUnbindFragment unbindFragment = new PasswordFindUnbindFragment();
        // The activity is kept in a plain field, so the account itself has to come through the
        // arguments, which onCreate captures into bundle.
        unbindFragment.activity = activity;

        return unbindFragment;
    }

    GalvaFenMainActivity activity;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        bundle = getArguments();
    }

    @Override
    protected void initViews(final Bundle savedInstanceState) {
        inflateLayout(
                activity,
                GalvaFenResourceUtils.getLayout(activity, "xyw_fm_find_pwd_unbind")
        );

        // Back goes to the activity's own back handling. Close is left without any action, so that
        // button does nothing here.
        setCallback(new NavigationCallback() {
            @Override
            public void onBackClick(View backView) {
                activity.onBackPressed();
            }

            @Override
            public void onCloseClick(View closeView) {
            }

            @Override
            public void setupTitle(TextView textViewTitle, ImageButton backButton, ImageButton closeButton) {
                textViewTitle.setText(GalvaFenResourceUtils.getString(activity, "xy_find_pwd"));
            }
        });

        noBindText = (TextView) rootView.findViewById(
                GalvaFenResourceUtils.getId(activity, "xy_find_pwd_no_bind")
        );
        onlineCustomerButton = (Button) rootView.findViewById(
                GalvaFenResourceUtils.getId(
                        activity,
                        "xy_find_pwd_online_customer"
                )
        );
    }

    @Override
    protected void bindListeners() {
        onlineCustomerButton.setOnClickListener(this);
    }

    private TextView noBindText;
    private Button onlineCustomerButton;
    private Bundle bundle;

    @Override
    protected void initData(final Bundle savedInstanceState) {
        // Reads the account from the bundle captured in onCreate. The template is looked up by
        // resource id and passed through String.format, so a %s in it would show an account such
        // as u123 in that place.
        String username = bundle.getString("Fragment:param:account");

        String tips = getResources().getString(GalvaFenResourceUtils.getString(activity, "xy_find_pwd_no_bind"));

        noBindText.setText(String.format(tips, username));
    }

    @Override
    public void onClick(View v) {
        if (v == onlineCustomerButton) {
            // Finishing the host activity closes the whole recovery flow once customer service has
            // been opened.
            QqServiceHelper.openCustomerService();
            activity.finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
