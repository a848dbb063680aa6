/*
 * TextView that finds phone numbers, digit runs of five or more and web addresses in any text it
 * is given, and wraps each match in a clickable span. A click passes the matched text to
 * MySpannableListener. The static helpers below also serve RichNoteEdit, which applies them to its
 * editable text.
 */
package org.lanvavo.dingoa.view;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 显示文本时把其中的电话号码（0xx-xxxx）、5位以上的数字（手机号、QQ号等）和网址标成可点击，
 * 点击时把这段文字交给 MySpannableListener
 */
public class SpannableTextView extends TextView {

    public interface MySpannableListener {
        void onSpannableClick(CharSequence text);
    }

    /**
     * 电话号码 | 网址 | 5位以上不以0开头的数字
     */
    static final Pattern SPAN_PATTERN = Pattern.compile(
            "(0[1-9][0-9]{1,2}-[0-9]{3,})"
                    + "|((?:https?://|www\\.)[A-Za-z0-9\\-._~:/?#\\[\\]@!$&'()*+,;=%]+)"
                    + "|((?<![0-9])[1-9][0-9]{4,}(?![0-9]))");

    private MySpannableListener mSpannableListener;
    /**
     * When true, this view never installs LinkMovementMethod itself.
     */
    private boolean has_setMovementMethod;

    public SpannableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setmSpannableListener(MySpannableListener listener) {
        mSpannableListener = listener;
    }

    /**
     * 调用者已经设置了自己的 MovementMethod 时传 true，否则有可点击文字时本控件设置 LinkMovementMethod
     */
    public void sethas_setMovementMethod(boolean has) {
        has_setMovementMethod = has;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (TextUtils.isEmpty(text)) {
            super.setText(text, type);
            return;
        }
        // A copy is built so spans can be added even if the caller passed plain or immutable text.
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        // The callback reads mSpannableListener at click time, so a listener set after setText
        // still works; text set from XML during construction is covered as well.
        boolean found = addClickSpans(builder, new SpanClickCallback() {
            @Override
            public void onClick(CharSequence spanText) {
                if (mSpannableListener != null) {
                    mSpannableListener.onSpannableClick(spanText);
                }
            }
        });
        super.setText(builder, BufferType.SPANNABLE);
        // ClickableSpan only receives touches under LinkMovementMethod; it is installed once, only
        // when a match exists and the caller has not chosen its own method.
        if (found && !has_setMovementMethod && !(getMovementMethod() instanceof LinkMovementMethod)) {
            setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    interface SpanClickCallback {
        void onClick(CharSequence spanText);
    }

    /**
     * 可点击的号码/网址
     */
    static class MyClickSpan extends ClickableSpan {
        private final SpanClickCallback callback;
        private final String text;

        MyClickSpan(String text, SpanClickCallback callback) {
            this.text = text;
            this.callback = callback;
        }

        @Override
        public void onClick(View widget) {
            // Passes the matched text captured when the span was made, not the current text at
            // that range.
            callback.onClick(text);
        }
    }

    /**
     * 去掉旧的可点击标记，再按 SPAN_PATTERN 重新标记；有标记时返回 true
     */
    static boolean addClickSpans(Spannable text, SpanClickCallback callback) {
        // Old marks are removed first so repeated calls on the same text leave a single set;
        // EXCLUSIVE_EXCLUSIVE keeps text typed at a span's edge outside that span.
        removeClickSpans(text);
        Matcher m = SPAN_PATTERN.matcher(text);
        boolean found = false;
        while (m.find()) {
            text.setSpan(new MyClickSpan(m.group(), callback), m.start(), m.end(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            found = true;
        }
        return found;
    }

    static void removeClickSpans(Spannable text) {
        // Only spans of this class are removed, so other styling on the text survives.
        for (MyClickSpan span : text.getSpans(0, text.length(), MyClickSpan.class)) {
            text.removeSpan(span);
        }
    }
}
