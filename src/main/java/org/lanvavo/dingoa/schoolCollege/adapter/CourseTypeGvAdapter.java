/*
 * Grid adapter of course-category names in which one position is highlighted. setSelectedPos moves
 * the highlight and redraws. getView colors each cell according to whether its position equals
 * selectedPos.
 */
package org.lanvavo.dingoa.schoolCollege.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import org.lanvavo.dingoa.R;

import xtom.frame.BaseContextAdapter;

/**
 * 课程分类格子：每格一个分类名，当前分类高亮。
 */
public class CourseTypeGvAdapter extends BaseContextAdapter {
    private ArrayList<String> courseTypes;
    /**
     * A value outside 0..count-1, such as -1, highlights no cell.
     */
    private int selectedPos;

    public CourseTypeGvAdapter(Context context, ArrayList<String> courseTypes, int selectedPos) {
        super(context);
        this.courseTypes = courseTypes;
        this.selectedPos = selectedPos;
    }

    public void setSelectedPos(int selectedPos) {
        this.selectedPos = selectedPos;
        // Rebinds the visible cells so the old highlight is cleared and the new one drawn.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return courseTypes == null ? 0 : courseTypes.size();
    }

    @Override
    public Object getItem(int position) {
        return courseTypes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_course_type_gv, parent, false);
        }
        TextView name = (TextView) convertView.findViewById(R.id.course_type_name);
        name.setText(courseTypes.get(position));
        boolean selected = position == selectedPos;
        // Both the selected state and the color are set on every bind, so a recycled cell that was
        // highlighted is reset to gray.
        name.setSelected(selected);
        name.setTextColor(ContextCompat.getColor(mContext, selected ? R.color.appcolor : R.color.gray66));
        return convertView;
    }
}
