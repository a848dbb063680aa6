/*
 * Process-wide singleton holding the work list a list page already loaded, so the search page can
 * reuse it without fetching again. The setter stores the given reference itself, which stays until
 * the next set; it is null until first set.
 */
package org.lanvavo.dingoa.util;

import java.util.ArrayList;

import org.lanvavo.dingoa.entity.WorkList;

/**
 * 搜索页使用列表页已加载的数据：列表页打开搜索前 set，搜索页 get。
 */
public class SearchDataCollect {
    private static SearchDataCollect instance;

    private ArrayList<WorkList> workinfos;

    public static synchronized SearchDataCollect getInstance() {
        if (instance == null) {
            instance = new SearchDataCollect();
        }
        return instance;
    }

    public ArrayList<WorkList> getWorkinfos() {
        return workinfos;
    }

    public void setWorkinfos(ArrayList<WorkList> workinfos) {
        this.workinfos = workinfos;
    }
}
