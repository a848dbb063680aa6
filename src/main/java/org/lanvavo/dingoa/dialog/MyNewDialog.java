/*
 * A two-button prompt whose texts are fixed when it is built and put on screen once in onCreate;
 * each button click first closes the dialog and then tells the caller which button was pressed.
 */
package org.lanvavo.dingoa.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import org.lanvavo.dingoa.R;

/**
 * 提示框：标题（可空）、内容和两个按钮。确定按钮回调 confirmmydialog，取消按钮回调
 * cancelmydialog，点后都关闭；按钮文字为空时不显示该按钮，标题为空时不显示标题。
 */
public class MyNewDialog extends Dialog implements View.OnClickListener {

    /**
     * Both callbacks run from onClick after dismiss() has already been called, so the dialog is
     * closing when they run.
     */
    public interface MySelListener {
        void confirmmydialog();

        void cancelmydialog();
    }

    private String title;
    private String content;
    private String oktxt;
    private String canceltxt;
    private MySelListener listener;

    public MyNewDialog(Context context, String title, String content, String oktxt, String canceltxt,
                       MySelListener listener) {
        super(context, R.style.dialog);
        this.title = title;
        this.content = content;
        this.oktxt = oktxt;
        this.canceltxt = canceltxt;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_mynew);
        TextView titleView = (TextView) findViewById(R.id.mynew_title);
        TextView contentView = (TextView) findViewById(R.id.mynew_content);
        TextView okView = (TextView) findViewById(R.id.mynew_ok);
        TextView cancelView = (TextView) findViewById(R.id.mynew_cancel);
        // Every text goes through setText, so passing null or "" as canceltxt leaves a single
        // confirm button, and an empty title removes the title row.
        setText(titleView, title);
        setText(contentView, content);
        setText(okView, oktxt);
        setText(cancelView, canceltxt);
        okView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
    }

    /**
     * VISIBLE is set explicitly as well as GONE, so each view's state follows only the text given,
     * not the layout's default.
     */
    private void setText(TextView view, String text) {
        if (TextUtils.isEmpty(text)) {
            view.setVisibility(View.GONE);
        } else {
            view.setText(text);
            view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Dismissing comes before the null check, so a dialog with no listener still closes on
        // either button.
        dismiss();
        if (listener == null) {
            return;
        }
        // Clicks from any other view id are ignored after closing.
        if (v.getId() == R.id.mynew_ok) {
            listener.confirmmydialog();
        } else if (v.getId() == R.id.mynew_cancel) {
            listener.cancelmydialog();
        }
    }
}
