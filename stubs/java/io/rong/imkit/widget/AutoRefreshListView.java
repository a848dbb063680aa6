// Stands in for the RongCloud IM SDK (not served): the conversation screen's message list, a plain
// ListView; the conversation fragment loads older messages when it is scrolled to the top.
package io.rong.imkit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class AutoRefreshListView extends ListView {

    public AutoRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
