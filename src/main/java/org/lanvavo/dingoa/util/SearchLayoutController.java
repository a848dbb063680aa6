/*
 * Singleton that shows or hides a list page's search bar by looking it up in the given window. It
 * tries the full-width bar's id first and falls back to the smaller one. With a null window, or
 * when neither view exists, it does nothing.
 */
package org.lanvavo.dingoa.util;

import android.view.View;
import android.view.Window;

import org.lanvavo.dingoa.R;

/**
 * 列表页顶部的搜索栏：列表有内容时显示，没有内容时隐藏。
 */
public class SearchLayoutController {
    private static SearchLayoutController instance;

    public static synchronized SearchLayoutController getInstance() {
        if (instance == null) {
            instance = new SearchLayoutController();
        }
        return instance;
    }

    /**
     * 搜索栏为整条的 searchlayall，没有时为 search_lay。
     */
    public void setSearchLayoutVisibility(Window window, boolean visible) {
        if (window == null) {
            return;
        }
        // When both views exist, only searchlayall is toggled.
        View searchLayout = window.findViewById(R.id.searchlayall);
        if (searchLayout == null) {
            searchLayout = window.findViewById(R.id.search_lay);
        }
        if (searchLayout != null) {
            searchLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
