/*
 * Base list adapter that keeps a Context for subclasses and offers an empty-string check and
 * warning logs.
 */
package xtom.frame;

import android.content.Context;
import android.widget.BaseAdapter;

import xtom.frame.util.LogUtil;

/**
 * 持有Context的列表适配器基类
 */
public abstract class BaseContextAdapter extends BaseAdapter {
    protected Context mContext;

    public BaseContextAdapter() {
    }

    public BaseContextAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Treats null and the empty string alike.
     */
    protected boolean isNull(String str) {
        return str == null || "".equals(str);
    }

    /**
     * Logs under the runtime subclass's simple name.
     */
    protected void log_w(String str) {
        LogUtil.logWarn(getClass().getSimpleName(), str);
    }
}
