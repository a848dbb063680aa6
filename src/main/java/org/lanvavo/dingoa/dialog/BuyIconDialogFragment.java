/*
 * A payment-amount dialog: the user types an amount, a price label mirrors it, and the pay button
 * is enabled only for a positive number. On pay, the amount is reported to a PayListener.
 * onCreateView sizes the window, binds the views, opens the soft keyboard after a short delay and
 * installs a TextWatcher that both updates the labels and trims what was typed. onClick handles
 * the pay and close views. The listener has to be set through setPaylistener before the pay button
 * is pressed; otherwise pay only dismisses.
 */
package org.lanvavo.dingoa.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.util.BaseUtil;

public class BuyIconDialogFragment extends DialogFragment implements
		View.OnClickListener {



	private ImageView close_img;
	private TextView pricetxt;
	private EditText edittext;
	private Button paybtn;
	private TextView text1;
	private PayListener paylistener;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, Bundle savedInstanceState) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window window = getDialog().getWindow();
		window.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = window.getAttributes();
		// The dialog is the full screen width minus 40dp in total. Its height is fixed at 234dp,
		// converted to pixels for the current density.
		lp.width = getActivity().getResources().getDisplayMetrics().widthPixels - BaseUtil.dip2px(getActivity(), 40); // 宽度
		lp.height = BaseUtil.dip2px(getActivity(), 234);
		window.setAttributes(lp);
		// A ColorDrawable built with no argument has color 0, which is fully transparent. This
		// removes the default window frame so only the inflated layout is drawn.
		window.setBackgroundDrawable(new ColorDrawable());
		View view = inflater.inflate(R.layout.dialog_buy, null);
		close_img = (ImageView) view.findViewById(R.id.close_img);
		pricetxt = (TextView) view.findViewById(R.id.pricetxt);
		edittext = (EditText) view.findViewById(R.id.edittext);
		paybtn = (Button) view.findViewById(R.id.paybtn);
		text1 = (TextView) view.findViewById(R.id.text1);
		edittext.setFocusableInTouchMode(true);
		edittext.requestFocus();
		// The keyboard request is posted 160 ms later through pricetxt's handler. This way it runs
		// after the view is attached and the EditText has taken focus from requestFocus above.
		pricetxt.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) edittext.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(edittext, 0);
			}
		}, 160);
		edittext.addTextChangedListener(new TextWatcher() {
			// Holds the start index of the latest change, as reported by onTextChanged.
			// afterTextChanged uses it to delete the character that was just typed.
			int now_pos = 0;
			@Override
			public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence s, int i, int i1, int i2) {
				text1.setText(s);
				now_pos = i;
				if (s.length() > 0) {
					pricetxt.setText(s + "元");
					pricetxt.setTextColor(0xFF2DC4B9);
					// Any text that does not parse as a number, such as a lone ".", leaves the
					// pay button disabled.
					try {
						// "0" or "0.00" parses to 0 and leaves pay disabled, while "5" enables it.
						if(Double.parseDouble(s.toString())>0){
							paybtn.setEnabled(true);
						}else{
							paybtn.setEnabled(false);
						}
					} catch (NumberFormatException e) {
						paybtn.setEnabled(false);
					}
				} else {
					pricetxt.setText("元");
					pricetxt.setTextColor(0xFFaaaaaa);
					paybtn.setEnabled(false);
				}
			}

			@Override
			public void afterTextChanged(Editable editable) {
				String input = editable.toString();
				double typed;
				try {
					typed = Double.parseDouble(input);
				} catch (NumberFormatException e) {
					typed = 0;
				}
				// This caps the amount at 10000. Typing "10001" gives length 5 and value 10001, so
				// the character at now_pos, the one just typed, is removed and "1000" remains.
				// "10000" itself is kept. Unparseable text counts as 0 and is never trimmed here.
				if (input != null && input.length() > 4 && typed > 10000) {
					// Deleting from the Editable re-enters this watcher, so the labels and the pay
					// button are recomputed for the shortened text.
					editable.delete(now_pos, now_pos + 1);
				} else {
					// keep at most two digits after the decimal point
					int point_pos = input.indexOf(".");
					// A point at index 0 is skipped by this check. For "12.345" the point is at 2
					// and 6-2-1 = 3 digits follow, so index 5 is deleted, leaving "12.34".
					if (point_pos>0) {
						if (input.length() - point_pos -1 > 2) {
							editable.delete(point_pos + 3, point_pos + 4);
						}
					}
				}
			}
		});

		paybtn.setOnClickListener(this);
		close_img.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		double price = 0;
		String edittext_str = edittext.getEditableText().toString();
		switch (id) {
			case R.id.paybtn:
				if (paylistener != null) {
					// The text is parsed again here. The pay button can only be enabled when
					// onTextChanged found that text to parse to a positive number.
					price = Double.parseDouble(edittext.getText().toString());
					paylistener.pay(price);
				}
				dismiss();
				break;
			case R.id.close_img:
				// Close hides the keyboard that onCreateView opened before dismissing. The pay
				// branch dismisses without doing this.
				InputMethodManager imm = (InputMethodManager) edittext.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(edittext.getWindowToken(), 0);
				dismiss();
				break;
			default:
				break;
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}

	public void setPaylistener(PayListener paylistener) {
		this.paylistener = paylistener;
	}

	/**
	 * Receives the parsed amount once per press of the enabled pay button, just before the dialog
	 * dismisses.
	 */
	public interface PayListener {
		void pay(double price);
	}
}
