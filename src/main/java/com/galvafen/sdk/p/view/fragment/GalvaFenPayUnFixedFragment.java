/*
 * Shows a payment screen where the user picks a recharge amount from a grid and a payment method
 * from a list, then starts an order through the host pay activity. onCreateView inflates the
 * layout, findViews binds the widgets, and initData reads the payment methods from the activity
 * intent and fills both adapters. The goto-pay click reads the selected amount, stores a scaled
 * value back on the intent and asks the activity to create the order with the selected method.
 */
package com.galvafen.sdk.p.view.fragment;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.galvafen.sdk.common.GalvaFenToast;
import com.galvafen.sdk.common.utils.DeviceUtils;
import com.galvafen.sdk.common.utils.GalvaFenResourceUtils;
import com.galvafen.sdk.ui.model.ItemConfig;
import com.galvafen.sdk.ui.model.PayType;
import com.galvafen.sdk.p.view.GalvaFenBaseFragment;
import com.galvafen.sdk.p.view.activity.GalvaFenPayActivity;
import com.galvafen.sdk.pay.view.adapter.PayAmountAdapter;
import com.galvafen.sdk.pay.view.adapter.PayMethodAdapter;
import com.galvafen.sdk.p.view.control.AmountGridView;

import java.util.ArrayList;

public class GalvaFenPayUnFixedFragment extends GalvaFenBaseFragment implements
		View.OnClickListener {
	private AmountGridView amountGrid;
	private ArrayList<PayType> payMethods;
	private ListView methodList;
	private Button gotoPayButton;
	private ImageButton backButton;
	private PayAmountAdapter amountAdapter;
	private PayMethodAdapter methodAdapter;
	private ArrayList<ItemConfig> amounts;
	private EditText amountInput;
	private TextView tipView;
	private View rootView;
	private View footerView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Layout and view ids are looked up by name at runtime through GalvaFenResourceUtils, so
		// these names must match the resources shipped with the host app.
		rootView = inflater.inflate(GalvaFenResourceUtils.getLayout(getActivity(),
				"xy_fragment_pay_layout2"), container, false);
		// findViews must run before initData, because initData and its helpers use the widget
		// fields set there.
		findViews();
		initData();

		return rootView;
	}

	public void findViews() {
		amountGrid = (AmountGridView) rootView.findViewById(GalvaFenResourceUtils
				.getId(getActivity(), "xyw_pay_grid"));
		methodList = (ListView) rootView.findViewById(GalvaFenResourceUtils
				.getId(getActivity(), "xy_pay_method_list"));
		gotoPayButton = (Button) rootView.findViewById(GalvaFenResourceUtils
				.getId(getActivity(), "xy_pay_goto_pay"));
		backButton = (ImageButton) rootView.findViewById(GalvaFenResourceUtils
				.getId(getActivity(), "xy_pay_back"));
	}

	public void initData() {
		// The cast is unchecked: the extra under this key must be an ArrayList of PayType, and the
		// list is passed as is to PayMethodAdapter.
		payMethods = (ArrayList<PayType>) getActivity().getIntent()
				.getSerializableExtra("galvafen_key_pay_methods");
		initMethodList();
		initAmountGrid();

		gotoPayButton.setOnClickListener(this);
		backButton.setOnClickListener(this);

	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void initAmountGrid() {
		// Builds the grid choices: six entries from 10 to 500, then a seventh built with -1 and
		// the last flag set, which the input listener below selects.
		amounts = new ArrayList<ItemConfig>();
		amounts.add(new ItemConfig(10, true, false));
		amounts.add(new ItemConfig(30, false, false));
		amounts.add(new ItemConfig(50, false, false));
		amounts.add(new ItemConfig(100, false, false));
		amounts.add(new ItemConfig(300, false, false));
		amounts.add(new ItemConfig(500, false, false));
		amounts.add(new ItemConfig(-1, false, true));
		amountAdapter = new PayAmountAdapter(amounts, getActivity());

		amountGrid.setAdapter(amountAdapter);
		// Each selection change goes through the adapter first and then refreshSelection on the
		// grid, the same order used in the input listener.
		amountGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				amountAdapter.selectItem(position);
				amountGrid.refreshSelection();
			}
		});
		amountAdapter.setOnInputAmountListener(new PayAmountAdapter.OnInputAmountListener() {
			@Override
			public void onInputAmount() {
				// When the adapter reports amount input, the last entry becomes the selection
				// (index amounts.size() - 1, which is 6 for this list).
				amountAdapter.selectItem(amounts.size() - 1);
				amountGrid.refreshSelection();
			}
		});
	}

	public void initMethodList() {
		methodAdapter = new PayMethodAdapter(payMethods, getActivity());
		methodList.setAdapter(methodAdapter);
		methodList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Marks the tapped method in the adapter; getSelected on the same adapter later
				// supplies the method passed to createOrder.
				methodAdapter.setItemSelected(true, position);
			}
		});
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();

		// Ids are compared against name lookups made at click time, the same way findViews
		// resolved them.
		if (id == GalvaFenResourceUtils.getId(getActivity(), "xy_pay_goto_pay")) {
			if (!DeviceUtils.isNetworkAvailable(getActivity())) {
				GalvaFenToast.showToastShort(getActivity(), GalvaFenResourceUtils
						.getString(getActivity(), "xy_code_network_err"));
			} else {
				// A result of -1 stops the flow with a prompt to choose or enter an amount, and no
				// order is created.
				int money = getSelectedAmount();
				if (money == -1) {
					GalvaFenToast.showToastShort(getActivity(), "请您选择或者输入一个金额");
				} else {
					//保存实际选择的充值金额
					getActivity().getIntent().putExtra("galvafen_key_money", (money * 100));
					// The host must be a GalvaFenPayActivity; the progress dialog is shown before
					// createOrder gets the method currently selected in methodAdapter.
					GalvaFenPayActivity activity = (GalvaFenPayActivity)getActivity();
					activity.showProgressDialog(false);
					activity.createOrder(methodAdapter.getSelected());
				}
			}

		} else if (id == GalvaFenResourceUtils.getId(getActivity(),
				"xy_pay_back")){
			((GalvaFenPayActivity) getActivity()).onBackPressed();
		}

	}

	/**
	 * Returns the count of the adapter's selected ItemConfig, or -1 when the adapter has no
	 * selection.
	 */
	public int getSelectedAmount() {
		ItemConfig config = amountAdapter.getSelected();
		return config != null ? config.getCount() : -1;
	}
}
