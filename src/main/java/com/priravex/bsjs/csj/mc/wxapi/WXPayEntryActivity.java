/*
 * Receives WeChat's pay result: onCreate and onNewIntent hand the intent to an IWXAPI built with
 * WeChatPayManager's app id, which calls onResp. The error code is mapped to an SDK pay code, sent
 * to every registered ResultListener, and then the activity closes.
 */
package com.priravex.bsjs.csj.mc.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.galvafen.sdk.GalvaFenGameSDK;
import com.galvafen.sdk.impl.util.ResultListener;
import com.galvafen.sdk.ui.model.WeChatPayManager;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付结果页: WeChat hands its pay answer to {@code <app package>.wxapi.WXPayEntryActivity}.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, WeChatPayManager.getInstance().getAppId());
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in line with the newest result when the activity is reused.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // ERR_OK gives 100009, a user cancel gives 1000012, and any other code gives 1000010;
        // finish runs in each case.
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            notifyListeners(100009, "pay success!");
        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            notifyListeners(1000012, "pay cancel");
        } else {
            notifyListeners(1000010, "pay fail!");
        }
        finish();
    }

    private void notifyListeners(int code, String msg) {
        for (ResultListener listener : GalvaFenGameSDK.getInstance().getOrCreateListeners(ResultListener.class)) {
            listener.onPayResult(code, msg);
        }
    }
}
