/*
 * Sends game payment requests either to a channel payment component or to a web payment dialog.
 * init must run first to fetch the component from ComponentFactory; while it is null, pay does
 * nothing. pay switches to the UI thread of the SDK's activity, fills fixed fields on the params,
 * and lets RatioCalc decide from the order's extension which of the two paths runs.
 */
package com.galvafen.sdk.model;

import com.galvafen.sdk.GalvaFenGameSDK;
import com.galvafen.sdk.common.Constant;
import com.galvafen.sdk.common.utils.LogUtils;
import com.galvafen.sdk.proxy.GameDataProxy;
import com.galvafen.sdk.utils.ComponentFactory;
import com.galvafen.sdk.utils.RatioCalc;
import com.galvafen.sdk.widget.WebPayDialog;

public class PayManager {
    private static PayManager instance = null;
    private IPay payComponent;

    private PayManager() {
    }

    public static PayManager getInstance() {
        if (instance == null) {
            instance = new PayManager();
        }
        return instance;
    }

    public void init() {
        payComponent = (IPay) ComponentFactory.getInstance().initComponent(GalvaFenGameSDK.TYPE_PAY);
    }

    public void pay(final PayParams payParams) {
        GalvaFenGameSDK.getInstance().getContext().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked inside the Runnable, so it sees the component as it is when the UI
                // thread runs the task.
                if (null == payComponent) {
                    return;
                }
                // The caller's PayParams is changed in place: the VIP level comes from the role
                // stored in RoleInfoManager, while party name and coin count are overwritten with
                // fixed values.
                payParams.setVip(RoleInfoManager.getInstance().getVip());
                payParams.setPartyName("无");
                payParams.setCoinNum(1);
                LogUtils.i( "pay #" + payParams.toString());
                GameDataProxy.getInstance().addTag(4000);

                // When needSwitch accepts the extension, the channel component is skipped and the
                // order goes to a dialog whose URL is Constant.DomainUniSDK followed by a path
                // from RatioCalc.
                if (RatioCalc.getInstance().needSwitch(payParams.getExtension())) {//web支付流程
                    WebPayDialog.WebPayDialogBuilder pBuilder = WebPayDialog.builder();
                    pBuilder.setContext(GalvaFenGameSDK.getInstance().getContext());
                    pBuilder.setUrl(Constant.DomainUniSDK + RatioCalc.getInstance().getWebPayUrl());
                    WebPayDialog dialog = new WebPayDialog(pBuilder);
                    dialog.show();
                } else {
                    payComponent.pay(payParams);
                }
            }
        });
    }
}
