/*
 * Shows a bottom sheet of payment choices, optionally with the amount from the "money" argument.
 * Each choice dismisses the dialog and then reports one of the PAY_ constants to the listener;
 * cancel only dismisses. The listener must be set with setPaySelListener before a choice is
 * tapped, or the choice only closes the dialog.
 */
package org.lanvavo.dingoa.messagearrive;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import org.lanvavo.dingoa.R;

/**
 * 选择支付方式的底部框：显示应付金额（参数 money，没有时不显示），点支付宝、微信或盯点余额后关闭，
 * 并以 PaySelListener.pay(1 支付宝 / 2 微信 / 3 盯点余额) 告知调用页。
 */
public class FragmentDialogArrivePaySelType extends DialogFragment implements View.OnClickListener {

    /**
     * tag is PAY_ALIPAY, PAY_WECHAT or PAY_COIN, and is never 0.
     */
    public interface PaySelListener {
        void pay(int tag);
    }

    public static final int PAY_ALIPAY = 1;
    public static final int PAY_WECHAT = 2;
    public static final int PAY_COIN = 3;

    private PaySelListener paySelListener;

    public void setPaySelListener(PaySelListener paySelListener) {
        this.paySelListener = paySelListener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set here, before the dialog is created, for the no-title style and
        // R.style.dialog to apply.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_arrive_pay_sel_type, container, false);
        TextView money = (TextView) view.findViewById(R.id.pay_sel_money);
        // Arguments are optional; for example "12.5" shows "¥12.5", while null or "" hides the
        // amount row.
        String moneystr = getArguments() == null ? null : getArguments().getString("money");
        if (moneystr == null || moneystr.length() == 0) {
            money.setVisibility(View.GONE);
        } else {
            money.setText("¥" + moneystr);
        }
        view.findViewById(R.id.pay_sel_alipay).setOnClickListener(this);
        view.findViewById(R.id.pay_sel_wechat).setOnClickListener(this);
        view.findViewById(R.id.pay_sel_coin).setOnClickListener(this);
        view.findViewById(R.id.pay_sel_cancel).setOnClickListener(this);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window exists only once the dialog is shown, which is why gravity and full width are
        // set after super.onStart; getDialog() is null when the fragment is not shown as a dialog.
        Window window = getDialog() == null ? null : getDialog().getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onClick(View v) {
        // The cancel button keeps tag 0, which suppresses the callback below.
        int tag = 0;
        if (v.getId() == R.id.pay_sel_alipay) {
            tag = PAY_ALIPAY;
        } else if (v.getId() == R.id.pay_sel_wechat) {
            tag = PAY_WECHAT;
        } else if (v.getId() == R.id.pay_sel_coin) {
            tag = PAY_COIN;
        }
        // The dialog is dismissed before the listener runs, so the listener can open the next
        // screen without this sheet on top.
        dismiss();
        if (tag != 0 && paySelListener != null) {
            paySelListener.pay(tag);
        }
    }
}
