/*
 * One callback that receives the fetched hot words as a single string.
 */
package org.lanvavo.dingoa.infostream.interface2;

/**
 * 资讯搜索页取到热词后交给宿主（第一个热词作为搜索框提示）。
 */
public interface IHotwordListener {
    void onGetHotWords(String hotwords);
}
