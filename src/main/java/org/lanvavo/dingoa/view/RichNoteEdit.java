/*
 * Marks phone numbers, long digit runs and web addresses in the editable note body as clickable,
 * and can remove those marks again. It reuses SpannableTextView's static matching and span helpers
 * on the live Editable. A click on a marked span goes through clickCallback to
 * MySpannableListener.
 */
package org.lanvavo.dingoa.view;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 笔记正文编辑框。不在编辑时（setallMyClcikSpan）把正文里的号码和网址标成可点击，点击交给
 * MySpannableListener；开始编辑时（clearallMyClcikSpan）去掉这些标记
 */
public class RichNoteEdit extends EditText {

    public interface MySpannableListener {
        void onSpannableClick(CharSequence text);
    }

    private MySpannableListener mSpannableListener;

    /**
     * The listener is read when the click happens, not when the span is made, so a listener set
     * after marking still receives clicks.
     */
    private final SpannableTextView.SpanClickCallback clickCallback = new SpannableTextView.SpanClickCallback() {
        @Override
        public void onClick(CharSequence spanText) {
            if (mSpannableListener != null) {
                mSpannableListener.onSpannableClick(spanText);
            }
        }
    };

    public RichNoteEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setmSpannableListener(MySpannableListener listener) {
        mSpannableListener = listener;
    }

    /**
     * The spans are set directly on the editor's own Editable; calling this again replaces the old
     * marks rather than stacking new ones.
     */
    public void setallMyClcikSpan() {
        Editable text = getText();
        if (text != null) {
            SpannableTextView.addClickSpans(text, clickCallback);
        }
    }

    /**
     * Only MyClickSpan marks are removed; any other spans in the text stay.
     */
    public void clearallMyClcikSpan() {
        Editable text = getText();
        if (text != null) {
            SpannableTextView.removeClickSpans(text);
        }
    }
}
