/*
 * Three-column grid adapter for the 3_2 style. It inherits all binding from CollegeHotGvAdapter,
 * so each cell shows a cover and a title in the same layout.
 */
package org.lanvavo.dingoa.schoolCollege.adapter;

import android.content.Context;

import java.util.ArrayList;

import org.lanvavo.dingoa.schoolCollege.entity.CollegeContentBean;

/**
 * 学院首页三列格子（样式 3_2）：与热门格子一样，每格封面和标题。
 */
public class College3_2GvAdapter extends CollegeHotGvAdapter {

    public College3_2GvAdapter(Context context, ArrayList<CollegeContentBean> datas) {
        super(context, datas);
    }
}
