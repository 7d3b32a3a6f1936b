/*
 * Modal dialog that shows a payment outcome. The constructor inflates a layout found by resource
 * name, wires the confirm button and blocks both back and outside-touch dismissal, so confirm is
 * the only way to close it. showResult stores a code and message and picks the icon and texts.
 * Confirm then dismisses, passes that stored pair to GalvaFenGameSDK.onResult and finishes the
 * host activity.
 */
package com.galvafen.sdk.presentation.view.pay;

import android.app.Activity;
import android.app.Dialog;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvafen.sdk.GalvaFenGameSDK;
import com.galvafen.sdk.common.utils.GalvaFenResourceUtils;

public class PayResultDialog extends Dialog {

    /**
     * Host that confirm finishes, which is why the constructor takes an Activity rather than any
     * Context.
     */
    private Activity activity;
    private View contentView;

    private ImageView iconView;
    private TextView statusView;
    private TextView messageView;

    private Button confirmButton;

    /**
     * Set only by showResult; a confirm before showResult reports code 0 with a null message.
     */
    private int payCode;
    private String payMessage;


    public PayResultDialog(@NonNull Activity context, @StyleRes int themeResId) {
        super(context, themeResId);

        activity = context;
        // initViews must come first: bindListeners uses confirmButton, and setContentView needs
        // contentView.
        initViews();
        bindListeners();

        setContentView(contentView);

        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }


    public void initViews() {
        int layout = GalvaFenResourceUtils.getLayout(getContext(), "xyw_dialog_pay_reslut");
        contentView = LayoutInflater.from(getContext()).inflate(layout, null);

        iconView = (ImageView) contentView.findViewById(GalvaFenResourceUtils.getId(getContext(), "xyw_pay_reslut_iv"));
        statusView = (TextView) contentView.findViewById(GalvaFenResourceUtils.getId(getContext(), "xyw_pay_reslut_statu_tv"));
        messageView = (TextView) contentView.findViewById(GalvaFenResourceUtils.getId(getContext(), "xyw_pay_reslut_msg_tv"));
        confirmButton = (Button) contentView.findViewById(GalvaFenResourceUtils.getId(getContext(), "xy_pay_reslut_bt"));
    }

    public void bindListeners() {
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses before reporting, so the SDK result callback runs with the dialog
                // already gone.
                dismiss();
                GalvaFenGameSDK.getInstance().onResult(payCode, payMessage);
                activity.finish();
            }
        });
    }


    public void showResult(int code, String message) {
        payCode = code;
        payMessage = message;

        int resId;
        String statusText, hint;
        // Only 1000011 and 100009 get their own display; any other code, including 0, gets the
        // failure icon and texts.
        switch (code) {
            case 1000011:
                //支付中
                resId = GalvaFenResourceUtils.getDrawable(getContext(), "xyw_ld_icon");
                statusText = "交易正在处理中";
                hint = "可能是网络传输延时造成，请您耐心等待";
                break;
            case 100009:
                //支付成功
                resId = GalvaFenResourceUtils.getDrawable(getContext(), "xyw_success_icon");
                statusText = "交易成功";
                hint = "您已经成功支付，请返回游戏查收";
                break;
            default:
                //支付失败
                resId = GalvaFenResourceUtils.getDrawable(getContext(), "xyw_defeated_icon");
                statusText = "交易失败";
                hint = "操作已经取消";
                break;
        }

        iconView.setImageResource(resId);
        statusView.setText(statusText);
        messageView.setText(hint);
    }


    @Override
    public void show() {
        super.show();

        // Prints a line to standard output on each show, and likewise on each dismiss below.
        System.out.println("show");
    }

    @Override
    public void dismiss() {
        super.dismiss();

        System.out.println("dismiss");
    }
}
