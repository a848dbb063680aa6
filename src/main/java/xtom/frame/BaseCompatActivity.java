package xtom.frame;

import android.os.Bundle;
import android.support.annotation.LayoutRes;

/**
 * 模块内页面的基类：与 XtomFragmentActivity 相同的调用次序，子类在 super.onCreate 之前调用
 * setContentView，getExras、findView、setListener 在 onCreate 中（此时 mIntent 等已就绪）执行。
 */
public abstract class BaseCompatActivity extends XtomCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // super runs first so mIntent is ready. getExras then runs before findView, so views can
        // be filled from the extras.
        super.onCreate(savedInstanceState);
        getExras();
        findView();
        setListener();
    }

    /**
     * 只设置布局，不在此处调用 findView 等（onCreate 之前 mIntent 还未赋值）
     */
    @Override
    public void setContentView(@LayoutRes int layoutResID)
    {
        getDelegate().setContentView(layoutResID);
    }
}
