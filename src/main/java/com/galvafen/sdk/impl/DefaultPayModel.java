/*
 * Pay adapter that reports every method name as supported and hands each payment request to the
 * SdkManager singleton, which opens the pay screen only when a user is logged in.
 */
package com.galvafen.sdk.impl;

import android.app.Activity;

import com.galvafen.sdk.model.IPay;
import com.galvafen.sdk.model.PayParams;

/**
 * Description: 支付默认实现
 */
public class DefaultPayModel implements IPay {

    public DefaultPayModel(Activity activity) {
        super();
    }

    @Override
    public boolean isSupportMethod(String method) {
        return true;
    }

    @Override
    public void pay(PayParams payParams) {
        SdkManager.getInstance().pay(payParams);
    }


}
