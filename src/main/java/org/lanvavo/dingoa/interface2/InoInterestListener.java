/*
 * One callback carrying NewsAdapter.Tag items and the id of the news item they concern.
 */
package org.lanvavo.dingoa.interface2;

import java.util.List;

import org.lanvavo.dingoa.infostream.adapter.NewsAdapter;

/**
 * 资讯“不感兴趣”：返回弹窗中的标签（含选中状态）和资讯 id。
 */
public interface InoInterestListener {
    void onNoInterest(List<NewsAdapter.Tag> tags, String infoId);
}
