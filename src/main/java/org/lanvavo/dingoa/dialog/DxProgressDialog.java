/*
 * Wraps a progress Dialog that is shown as soon as it is constructed and is not cancelable by
 * default, with an optional message. show and the dialog's cancel listener both remove any pending
 * cancelRunnable queued on mTextView. This keeps a delayed cancel from closing a dialog that has
 * been shown again or already cancelled. cancelRunnable itself cancels only while the dialog is
 * showing.
 */
package org.lanvavo.dingoa.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.lanvavo.dingoa.R;

import xtom.frame.BaseManager;

public class DxProgressDialog extends BaseManager {

	private LinearLayout containLayout;
	private TextView mTextView;
	private Dialog mDialog;
	private Runnable cancelRunnable=new Runnable() {

		@Override
		public void run() {
			if(mDialog.isShowing()){
				mDialog.cancel();
			}
		}
	};

	public DxProgressDialog(Context context){
		mDialog = new Dialog(context, R.style.dialog);
		LayoutInflater inflater = (LayoutInflater) LayoutInflater.from(context);  
		View view = inflater.inflate(R.layout.dialog, null);
		mTextView=(TextView) view.findViewById(R.id.textview);
		containLayout=(LinearLayout) view.findViewById(R.id.containlayout);
		// The dialog starts out non-cancelable, so the back key does not close it until
		// setCancelable(true) is called.
		setCancelable(false);
		mDialog.setContentView(view);
		mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				mTextView.removeCallbacks(cancelRunnable);
			}
		});
		mDialog.show();
	}

	/**
	 * 设置是否可取消
	 */
	public void setCancelable(boolean value){
		mDialog.setCancelable(value);
	}

	public void setText(String text){
		// Empty text hides the label and swaps the container background for a transparent
		// drawable, so only the spinner shows. Non-empty text restores the framed background.
		if(text.isEmpty()){
			mTextView.setVisibility(View.GONE);
			containLayout.setBackground(mTextView.getContext().getResources().getDrawable(R.drawable.transparent));
		}else{
			mTextView.setVisibility(View.VISIBLE);
			containLayout.setBackground(mTextView.getContext().getResources().getDrawable(R.drawable.img_bg_dialog));
			mTextView.setText(text);
		}

	}

	public void setText(int resId){
		// This leaves visibility and background as they are. After setText("") the new text stays
		// hidden.
		mTextView.setText(resId);
	}

	/**
	 * 设置自定义进度条
	 */
	public void setProgressResource(Context context,int resouceId){
		if(mDialog!=null){
			Drawable dDrawable=context.getResources().getDrawable(resouceId);
			ProgressBar pb=(ProgressBar) mDialog.getWindow().findViewById(R.id.progressbar);
			// The bounds are set to the drawable's minimum size before it becomes the bar's
			// indeterminate drawable.
			dDrawable.setBounds(0, 0, dDrawable.getMinimumWidth(), dDrawable.getMinimumHeight());
			pb.setIndeterminateDrawable(dDrawable);
		}
	}

	public void show(){
		mTextView.removeCallbacks(cancelRunnable);
		if(!mDialog.isShowing()){
			mDialog.show();
		}
	}

	public void cancelImmediately(){
		// This cancels without checking isShowing first, unlike cancel below.
		mDialog.cancel();
	}
	
	public void cancel(){
		if(mDialog.isShowing()){
			mDialog.cancel();
		}
	}
}
