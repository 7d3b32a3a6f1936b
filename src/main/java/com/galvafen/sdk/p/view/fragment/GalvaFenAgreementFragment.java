/*
 * Shows a fixed agreement web page in a WebView over a grey background, with a back button that
 * forwards to the activity's onBackPressed. Layout and view ids are resolved by name against the
 * activity passed to newInstance, so that field must be set before onCreateView runs.
 */
package com.galvafen.sdk.p.view.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.galvafen.sdk.common.utils.GalvaFenResourceUtils;
import com.galvafen.sdk.p.view.GalvaFenBaseFragment;
import com.galvafen.sdk.p.view.activity.GalvaFenMainActivity;

public class GalvaFenAgreementFragment extends GalvaFenBaseFragment implements View.OnClickListener{
    /**
     * Only newInstance sets this; onCreateView and onClick both dereference it.
     */
    private GalvaFenMainActivity activity;
    private ImageButton backButton;
    private WebView webView;

    public static GalvaFenAgreementFragment newInstance(GalvaFenMainActivity activity) {
        GalvaFenAgreementFragment pageFragment = new GalvaFenAgreementFragment();
        pageFragment.activity = activity;
        return pageFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(GalvaFenResourceUtils.getLayout(activity, "xy_fragment_agreement_layout2"), container, false);
        backButton = (ImageButton) rootView.findViewById(GalvaFenResourceUtils.getId(activity, "xy_agreement_back"));
        webView = (WebView) rootView.findViewById(GalvaFenResourceUtils.getId(activity, "xy_agreement_body"));
        // The background is set before the page loads, so this colour fills the view while the
        // page is still loading.
        webView.setBackgroundColor(Color.parseColor("#e8e7e7"));
        webView.loadUrl("http://uc.vendor.example/register/mobile_agreement.html");
        backButton.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        // backButton is the only view registered with this listener, so any click is treated as
        // back.
        activity.onBackPressed();
    }
}
