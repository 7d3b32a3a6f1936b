/*
 * Builds the payment page from the host activity's intent. Pay methods come from the
 * "galvafen_key_pay_methods" extra, and the amount, name and description from the other extras.
 * Tapping a list row marks that method as selected in the adapter. The pay button checks the
 * network, then passes the adapter's selection to GalvaFenPayActivity.createOrder; the back button
 * forwards to onBackPressed. initViews must run before initData, which fills the views it found.
 */
package com.galvafen.sdk.p.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.galvafen.sdk.common.GalvaFenToast;
import com.galvafen.sdk.common.utils.DeviceUtils;
import com.galvafen.sdk.common.utils.GalvaFenResourceUtils;
import com.galvafen.sdk.pay.view.adapter.PayMethodAdapter;
import com.galvafen.sdk.p.view.GalvaFenBaseFragment;
import com.galvafen.sdk.p.view.activity.GalvaFenPayActivity;
import com.galvafen.sdk.ui.model.PayType;

import java.util.ArrayList;

public class GalvaFenPayFragment extends GalvaFenBaseFragment implements View.OnClickListener {

    private ListView methodList;
    private PayMethodAdapter methodAdapter;
    private View rootView;
    private TextView amountText, productNameText, productDescText;
    private Button payButton;
    private ImageButton backButton;
    private ArrayList<PayType> payMethods;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.rootView = inflater.inflate(
                GalvaFenResourceUtils.getLayout(getActivity(), "xy_fragment_charge2"), container, false);
        initViews();
        initData();
        return rootView;
    }

    private void initViews() {
        methodList = (ListView) rootView
                .findViewById(GalvaFenResourceUtils.getId(getActivity(), "xy_pay_method_list"));
        amountText = (TextView) rootView
                .findViewById(GalvaFenResourceUtils.getId(getActivity(), "xy_pay_amount"));
        productNameText = (TextView) rootView
                .findViewById(GalvaFenResourceUtils.getId(getActivity(), "xy_pay_game_name"));
        productDescText = (TextView) rootView
                .findViewById(GalvaFenResourceUtils.getId(getActivity(), "xy_pay_game_des"));
        payButton = (Button) rootView
                .findViewById(GalvaFenResourceUtils.getId(getActivity(), "xy_pay_goto_pay"));
        backButton = (ImageButton) rootView
                .findViewById(GalvaFenResourceUtils.getId(getActivity(), "xy_pay_back"));
    }

    private void initData() {
        Intent intent = getActivity().getIntent();
        // An unchecked cast: a missing extra yields null, which is passed to the adapter as is.
        payMethods = (ArrayList<PayType>) intent
                .getSerializableExtra("galvafen_key_pay_methods");
        initAdapter();
        // getExtras returns null when the intent carries no extras, and showProductInfo would then
        // throw on the first get.
        Bundle data = intent.getExtras();
        showProductInfo(data);
        payButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    /**
     * 显示商品信息
     */
    public void showProductInfo(Bundle bundle) {
        int money = bundle.getInt("galvafen_key_money", 0);
        // The amount is divided by 100 as a float: 1999 shows "¥ 19.99", 100 shows "¥ 1.0", and a
        // missing key shows "¥ 0.0".
        amountText.setText("¥ " + money * 1f / 100);
        String productName = bundle.getString("galvafen_key_product_name");
        productNameText.setText(productName);
        String productDesc = bundle.getString("galvafen_key_product_desc");
        productDescText.setText(productDesc);
    }

    public void initAdapter() {
        methodAdapter = new PayMethodAdapter(payMethods, getActivity());
        methodList.setAdapter(methodAdapter);
        methodList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter keeps the selection, and onClick reads it back through getSelected.
                methodAdapter.setItemSelected(true, position);
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Ids are resolved by resource name on each click, rather than compared with the fields.
        if (id == GalvaFenResourceUtils.getId(getActivity(), "xy_pay_goto_pay")) {
            if (!DeviceUtils.isNetworkAvailable(getActivity())) {
                GalvaFenToast.showToastShort(
                        getActivity(),
                        GalvaFenResourceUtils.getString(getActivity(),
                                "xy_code_network_err"));
                // Returning here means no order is created while the network is unavailable.
                return;
            }
            // The host activity must be GalvaFenPayActivity, or this cast throws.
            GalvaFenPayActivity payActivity = (GalvaFenPayActivity) getActivity();
            payActivity.createOrder(methodAdapter.getSelected());

        } else if (id == GalvaFenResourceUtils.getId(getActivity(), "xy_pay_back")) {
            getActivity().onBackPressed();
        }
    }
}
