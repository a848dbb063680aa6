/*
 * Builds the footer row from a layout resource and collapses or restores its inner content view.
 * The footer stays in the list when hidden.
 */
package xtom.frame.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import xtom.frame.R;

public class XtomListViewFooter extends LinearLayout {

	private Context context;
	private View content;
	private View progressBar;
	private TextView hintTextView;

	public XtomListViewFooter(Context context) {
		super(context);
		initView(context);
	}

	public XtomListViewFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public void hide() {
		// The cast needs the content view's parent in the layout to be a LinearLayout. The height
		// is set to 0 rather than removing the view, so the footer row stays attached.
		LayoutParams lp = (LayoutParams) content.getLayoutParams();
		lp.height = 0;
		content.setLayoutParams(lp);

	}

	public void show() {
		LayoutParams lp = (LayoutParams) content.getLayoutParams();
		lp.height = LayoutParams.WRAP_CONTENT;
		content.setLayoutParams(lp);

	}

	private void initView(Context context) {
		this.context = context;
		LinearLayout moreView = (LinearLayout) LayoutInflater.from(
				this.context).inflate(R.layout.xlistview_footer2, null);
		addView(moreView);
		moreView.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		content = moreView.findViewById(R.id.xlistview_footer_content);
		progressBar = moreView
				.findViewById(R.id.xlistview_footer_progressbar);
		hintTextView = (TextView) moreView
				.findViewById(R.id.xlistview_footer_hint_textview);
	}
}
