package org.lanvavo.dingoa.interface2;

/**
 * 资讯搜索：点击标签时由宿主 Activity 执行搜索。
 */
public interface IInfoSearchListener {
    /**
     * @param keyword     关键字
     * @param currentPage 页码，从 1 开始
     * @param isRefresh   是否重新搜索（清空原结果）
     */
    void doSearch(String keyword, int currentPage, boolean isRefresh);
}
