/*
 * Collects a real name and an ID card number, checks both locally, and posts them with the user id
 * to the addiction endpoint. The fcm field of the response decides which of three step layouts is
 * shown and sets resultCode, which is reported to the SDK through onResult with code 1000014. The
 * close button reports 1000020 unless the last result was 1000021, and the edit button returns to
 * the input step. The host GalvaFenMainActivity comes from newInstance or, failing that, from
 * getActivity in onCreateView.
 */
package com.galvafen.sdk.p.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.galvafen.sdk.GalvaFenGameSDK;
import com.galvafen.sdk.common.Constant;
import com.galvafen.sdk.common.GalvaFenToast;
import com.galvafen.sdk.common.http.callback.SDKCallback;
import com.galvafen.sdk.common.utils.IdCardUtils;
import com.galvafen.sdk.common.utils.LogUtils;
import com.galvafen.sdk.common.utils.GalvaFenResourceUtils;
import com.galvafen.sdk.p.view.GalvaFenBaseFragment;
import com.galvafen.sdk.p.view.activity.GalvaFenMainActivity;
import com.galvafen.sdk.utils.http.HttpUtil;
import com.galvafen.sdk.utils.http.param.BLRequestParam;

import java.util.regex.Pattern;

public class GalvaFenRealNameFragment extends GalvaFenBaseFragment implements View.OnClickListener {
	
	/**
	 * If the fragment is created without this factory, mainActivity stays null until onCreateView
	 * fills it from getActivity.
	 */
	public static GalvaFenRealNameFragment newInstance(GalvaFenMainActivity mainActivity) {
		GalvaFenRealNameFragment fragment = new GalvaFenRealNameFragment();
		fragment.mainActivity = mainActivity;
		return fragment;
	}
	
	private GalvaFenMainActivity mainActivity;
	
	private ImageButton closeButton, backButton;
	private LinearLayout layoutStep1, layoutStep2, layoutStep3;
	private Button authButton, editButton;
	
	private EditText nameInput, idCardInput;
	
	/**
	 * Last outcome of the auth request: 0 before any response, then 1000020 or 1000021; the
	 * close-button branch of onClick reads it.
	 */
	private int resultCode = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (mainActivity == null) mainActivity = (GalvaFenMainActivity) getActivity();
        View view = inflater.inflate(GalvaFenResourceUtils.getLayout(mainActivity, "xy_fragment_realname_layout"), container, false);

		closeButton = (ImageButton) view.findViewById(GalvaFenResourceUtils.getId(mainActivity, "xy_realname_close"));
		backButton = (ImageButton) view.findViewById(GalvaFenResourceUtils.getId(mainActivity, "xy_realname_back"));
		layoutStep1 = (LinearLayout) view.findViewById(GalvaFenResourceUtils.getId(mainActivity, "xy_realname_layout_1"));
		layoutStep2 = (LinearLayout) view.findViewById(GalvaFenResourceUtils.getId(mainActivity, "xy_realname_layout_2"));
		layoutStep3 = (LinearLayout) view.findViewById(GalvaFenResourceUtils.getId(mainActivity, "xy_realname_layout_3"));
		authButton = (Button) view.findViewById(GalvaFenResourceUtils.getId(mainActivity, "xy_realname_auth"));
		editButton = (Button) view.findViewById(GalvaFenResourceUtils.getId(mainActivity, "xy_realname_edit"));

		nameInput = (EditText) view.findViewById(GalvaFenResourceUtils.getId(mainActivity, "xy_realname_name"));
		idCardInput = (EditText) view.findViewById(GalvaFenResourceUtils.getId(mainActivity, "xy_realname_idcard"));
		
		closeButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		authButton.setOnClickListener(this);
		editButton.setOnClickListener(this);

		return view;
	}

	@Override
	public void onClick(View view) {
		// Clicks are matched by view reference, so these fields must point to the same widgets
		// bound in onCreateView.
		if (view == authButton) {
			String name = nameInput.getText().toString(), idcard = idCardInput.getText().toString();

			// The name is checked before the ID card; each failure shows its own string resource,
			// and no request is sent.
			if (isValidName(name)) {
				if (isValidIdCard(idcard)) {
					// This progress dialog is dismissed both in the success handler and in onFail.
					mainActivity.showProgressDialog(false);
					BLRequestParam params = new BLRequestParam<>();
					params.put("uid", mainActivity.getSdkUserId());
					params.put("real_name", name);
					params.put("idcard", idcard);
					HttpUtil.getInstance().httpPost(Constant.SDK.URL.ADDICTION, params, new SDKCallback() {
						@Override
						public void onSuccess(Object jsonObject) {
							handleAuthResult((JSONObject) jsonObject);
						}

						public void handleAuthResult(JSONObject jsonObject) {
							try {
								mainActivity.dismissProgressDialog();
								// A missing fcm key becomes -1 and falls into the default branch.
								// For example, fcm 2 shows step 2 and sets 1000021, while fcm 1, 0
								// or a missing key shows step 3 and sets 1000020.
								int fcm = jsonObject.containsKey("fcm") ? jsonObject.getIntValue("fcm") : -1;
								switch (fcm) {
								case 1:
									resultCode = 1000020;
									layoutStep1.setVisibility(View.INVISIBLE);
									layoutStep2.setVisibility(View.INVISIBLE);
									layoutStep3.setVisibility(View.VISIBLE);
									break;
								case 2:
									resultCode = 1000021;
									layoutStep1.setVisibility(View.INVISIBLE);
									layoutStep2.setVisibility(View.VISIBLE);
									layoutStep3.setVisibility(View.INVISIBLE);
									break;
								default:
									resultCode = 1000020;
									layoutStep1.setVisibility(View.INVISIBLE);
									layoutStep2.setVisibility(View.INVISIBLE);
									layoutStep3.setVisibility(View.VISIBLE);
									break;
								}
								// One report is sent per response, after the step layouts have
								// been switched.
								GalvaFenGameSDK.getInstance().onResult(1000014, String.valueOf(resultCode));
							} catch (JSONException e) {
								GalvaFenGameSDK.getInstance().onResult(1000014, String.valueOf(1000020));
								LogUtils.e("", e);
							}
						}

						@Override
						public void onFail(int code, String desc) {
							mainActivity.dismissProgressDialog();
							LogUtils.e("realNameRegister fail!code=" + code + ",message=" + desc);
							GalvaFenGameSDK.getInstance().onResult(1000014, String.valueOf(1000020));
							// Code 104 is logged and reported but shows no toast; every other code
							// also shows the server's description through the SDK context.
							if(code != 104){
							GalvaFenToast.showToastShort(GalvaFenGameSDK.getInstance().getContext(), desc);}
						}
					});
				} else {
					GalvaFenToast.showToastShort(mainActivity, GalvaFenResourceUtils.getString(mainActivity, "xy_realname_idcard_info"));
				}
			} else {
				GalvaFenToast.showToastShort(mainActivity, GalvaFenResourceUtils.getString(mainActivity, "xy_realname_name_info"));
			}
		} else if (view == editButton) {
			// Edit goes back to the input step without clearing the fields or resultCode.
			layoutStep1.setVisibility(View.VISIBLE);
			layoutStep2.setVisibility(View.INVISIBLE);
			layoutStep3.setVisibility(View.INVISIBLE);
		}else if(view == closeButton){
			// After a 1000021 result, close sends no second report; in any other state, including
			// before any request, it reports 1000020 before closing.
			if(resultCode != 1000021){
				GalvaFenGameSDK.getInstance().onResult(1000014, String.valueOf(1000020));}
			mainActivity.onBackPressed();
		} else if (view == backButton) {
			// Back closes the screen without reporting anything.
			mainActivity.onBackPressed();
		}
	}

	/**
	 * Accepts 2 to 6 characters, each from U+4E00–U+9FA5 or U+F900–U+FA2D; matches() needs the
	 * whole string to fit, so a space or a Latin letter fails.
	 */
	private boolean isValidName(String name) {
		return Pattern.compile("[\\u4E00-\\u9FA5\\uf900-\\ufa2d]{2,6}").matcher(name).matches();
	}
	/**
	 * The whole ID card check is delegated to IdCardUtils.validateCard.
	 */
	private boolean isValidIdCard(String idcard) {
		return IdCardUtils.validateCard(idcard);
	}

}
