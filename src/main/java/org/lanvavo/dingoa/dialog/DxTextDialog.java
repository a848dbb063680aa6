package org.lanvavo.dingoa.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import org.lanvavo.dingoa.R;

import xtom.frame.BaseManager;
import xtom.frame.util.PrefsUtil;

/**
 * A text tip dialog that is shown at once from the constructor and cannot be cancelled by touch or
 * back. Its cancel button dismisses the dialog, stores true in preferences under the tipsType key,
 * and then notifies the optional OnCancelBtnClickListener. tipsType is set only by setText(String,
 * String), so it must be called before the button is pressed for the read status to be recorded
 * under that key.
 */
public class DxTextDialog extends BaseManager {

	private Context mContext;
	private TextView mTextView;
	private String tipsType;
	private AlertDialog mDialog;
	private Runnable cancelRunnable=new Runnable() {

		@Override
		public void run() {
			cancel();
		}
	};
	
	private OnCancelBtnClickListener cancelBtnClickLister;
	
	public DxTextDialog(Context context) {
		mContext = context;
		mDialog = new AlertDialog.Builder(context).create();
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.setCancelable(false);
		// The AlertDialog is shown before its window content is set, so the custom layout replaces
		// what the AlertDialog installs when it is created. findViewById then searches that custom
		// layout.
		mDialog.show();
		Window window = mDialog.getWindow();
		window.setWindowAnimations(R.style.dialog_style);
		window.setContentView(R.layout.dialog_text);
		window.setGravity(Gravity.CENTER);

		mTextView = (TextView) window.findViewById(R.id.textview);

		TextView cancelBtn=(TextView) window.findViewById(R.id.cancel);


		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				recordReadStatus();
				if(cancelBtnClickLister!=null){
					cancelBtnClickLister.onCancel();
				}
			}
		});


	}

	protected void recordReadStatus() {
		// Marks the tip keyed by tipsType as read by storing true through PrefsUtil.putBoolean2.
		PrefsUtil.putBoolean2(mContext, tipsType, true);
	}

	/**
	 * 设置文本
	 */
	public void setText(String text,String tipsType){
		mTextView.setText(text);
		this.tipsType = tipsType;
	}

	/**
	 * 设置文本
	 */
	public void setText(int resId){
		// This changes only the text; tipsType keeps its previous value.
		mTextView.setText(resId);
	}

	public void show(){
         
	}
	
	public void cancel(){
		// This closes the dialog without recording read status and without calling the
		// cancel-button listener.
		mDialog.cancel();
	}
	
	public interface OnCancelBtnClickListener{
		public void onCancel();
    }
	
	public void SetOnCancelBtnClickLister(OnCancelBtnClickListener listener){
		this.cancelBtnClickLister=listener;
	}

}
