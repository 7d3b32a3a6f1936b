/*
 * Binds a real name and ID number. The name must be 2 to 6 CJK ideographs, and the ID number must
 * pass IdCardUtils. On a valid pair it posts uid, real_name and idcard to ADDICTION. On success
 * the response JSON's "fcm" and "id_card" values go into TokenStore and callback.onShow() runs. On
 * failure the server message is shown and callback.onHide() runs. A progress dialog covers the
 * request and is dismissed on both paths.
 */
package com.galvafen.sdk.p.view.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galvafen.sdk.GalvaFenGameSDK;
import com.galvafen.sdk.common.Constant;
import com.galvafen.sdk.common.GalvaFenToast;
import com.galvafen.sdk.common.http.callback.SDKCallback;
import com.galvafen.sdk.common.utils.IdCardUtils;
import com.galvafen.sdk.common.utils.LogUtils;
import com.galvafen.sdk.common.utils.GalvaFenResourceUtils;
import com.galvafen.sdk.p.view.GalvaFenBaseFragment;
import com.galvafen.sdk.p.view.GalvaFenProgressDialog;
import com.galvafen.sdk.pay.view.callback.PayViewListener;
import com.galvafen.sdk.ui.view.widget.TokenStore;
import com.galvafen.sdk.utils.http.HttpUtil;
import com.galvafen.sdk.utils.http.param.BLRequestParam;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GalvaFenBindUserCardFragment extends GalvaFenBaseFragment implements View.OnClickListener{

    private View rootView;
    private EditText nameEdit;
    private EditText idCardEdit;
    private Button submitButton;
    /**
     * Set only by newInstance and may be null after the system recreates the fragment; every use
     * is null-checked.
     */
    private PayViewListener callback;
    private GalvaFenProgressDialog loadingDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.rootView = inflater.inflate(
                GalvaFenResourceUtils.getLayout(getActivity(), "xyw_fm_bind_usercard"), container, false);
        initViews();
        initListeners();
        return rootView;
    }

    public void initViews() {
        nameEdit = (EditText) rootView.findViewById(GalvaFenResourceUtils.getId(getActivity(), "xyw_fm_usercard_name_et"));
        idCardEdit = (EditText) rootView.findViewById(GalvaFenResourceUtils.getId(getActivity(), "xyw_fm_usercard_namecard_et"));
        submitButton = (Button) rootView.findViewById(GalvaFenResourceUtils.getId(getActivity(), "xyw_fm_usercard_bind_bt"));
    }

    public void initListeners() {
        submitButton.setOnClickListener(this);
        loadingDialog = GalvaFenProgressDialog.createProgressDialog(getActivity());
        loadingDialog.setCancelable(false);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == submitButton.getId()) {
            submit();
        }
    }

    public void submit() {
        String userName = nameEdit.getText().toString().trim();
        String userCard = idCardEdit.getText().toString().trim();
        // The name is checked first, so when both fields are invalid only the name message is
        // shown.
        if (isValidName(userName)) {
            if (isValidIdCard(userCard)) {
                loadingDialog.show();
                BLRequestParam param = new BLRequestParam();
                param.put("uid", GalvaFenGameSDK.getInstance().getSdkUserId());
                param.put("real_name", userName);
                param.put("idcard", userCard);
                HttpUtil.getInstance().httpPost(Constant.SDK.URL.ADDICTION, param, new SDKCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        try {
                            LogUtils.d("bind id success#" + data);
                            // Null data or unparseable JSON throws here; the catch stops onShow
                            // from running, and finally still dismisses the dialog.
                            JSONObject loginJson = JSON.parseObject(data.toString());
                            // fastjson's getString returns null for a missing key, so a missing
                            // key stores null rather than throwing.
                            TokenStore.putJsonString("fcm", loginJson.getString("fcm"));
                            TokenStore.putJsonString("auth_idcard", loginJson.getString("id_card"));
                            if (callback != null) {
                                callback.onShow();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            loadingDialog.dismiss();
                        }
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        GalvaFenToast.showToastShort(getActivity(), msg);
                        loadingDialog.dismiss();
                        if (callback != null) {
                            // In GalvaFenAccountRealNameFragment, onHide reports a failed pay
                            // result to the activity.
                            callback.onHide();
                        }
                    }
                });
            } else {
                GalvaFenToast.showToastShort(getActivity(), GalvaFenResourceUtils.getString(getActivity(), "xy_realname_idcard_info"));
            }
        } else {
            GalvaFenToast.showToastShort(getActivity(), GalvaFenResourceUtils.getString(getActivity(), "xy_realname_name_info"));
        }
    }

    public static GalvaFenBindUserCardFragment newInstance(@NonNull PayViewListener listener) {
        GalvaFenBindUserCardFragment pageFragment = new GalvaFenBindUserCardFragment();
        pageFragment.callback = listener;
        return pageFragment;
    }

    private boolean isValidName(String realName) {
        // The whole string must match: 2 to 6 characters from U+4E00 to U+9FA5 or U+F900 to
        // U+FA2D. A seven-character name, or one containing a space, digit or Latin letter, fails.
        // The pattern is compiled anew on each call.
        Pattern pattern = Pattern.compile("[\\u4E00-\\u9FA5\\uf900-\\ufa2d]{2,6}");
        Matcher matcher = pattern.matcher(realName);

        if (matcher.matches()) {
            return true;
        } else {
            return false;
        }
    }

    private boolean isValidIdCard(String idCard) {
        return IdCardUtils.validateCard(idCard);
    }
}
