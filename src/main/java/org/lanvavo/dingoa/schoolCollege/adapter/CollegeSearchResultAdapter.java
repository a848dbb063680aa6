/*
 * RecyclerView adapter that shows a search result as one flat list: subjects (sp) first, then
 * courses (item). Row views come from two CollegeSearchSubjectLvAdapter instances, placed inside a
 * FrameLayout per holder. Binding maps each position to the right adapter and index. Clicks go to
 * the listener as a subject or a course callback.
 */
package org.lanvavo.dingoa.schoolCollege.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.lanvavo.dingoa.schoolCollege.entity.CollegeContentBean;
import org.lanvavo.dingoa.schoolCollege.entity.CollegeSearchResult;

/**
 * 课程搜索结果：先列专题（sp），再列课程（item），每行由 CollegeSearchSubjectLvAdapter 画。
 * 点专题回调 clickSubjectListener(专题id, 标题)，点课程回调 clickCourseListener(课程id, 专题id,
 * 标题, isvideo)。
 */
public class CollegeSearchResultAdapter extends RecyclerView.Adapter<CollegeSearchResultAdapter.ViewHolder> {

    public interface OnItemClickSubjectOrCourseListener {
        void clickSubjectListener(String subjectSid, String subjectName);

        /**
         * Despite the parameter names, onBindViewHolder passes the course id, its sid, its title
         * and its isvideo value, in that order.
         */
        void clickCourseListener(String courseId, String courseSid, String courseLocalPath, String courseH5Path);
    }

    private Context context;
    private CollegeSearchResult result;
    private CollegeSearchSubjectLvAdapter subjectAdapter;
    private CollegeSearchSubjectLvAdapter courseAdapter;
    private OnItemClickSubjectOrCourseListener onItemClickSubjectOrCourseListener;

    public CollegeSearchResultAdapter(Context context, CollegeSearchResult result) {
        this.context = context;
        // A null result is replaced by an empty one so both row adapters can still be built from
        // its lists.
        this.result = result == null ? new CollegeSearchResult() : result;
        subjectAdapter = new CollegeSearchSubjectLvAdapter(context, this.result.getSp());
        courseAdapter = new CollegeSearchSubjectLvAdapter(context, this.result.getItem());
    }

    public void setOnItemClickSubjectOrCourseListener(OnItemClickSubjectOrCourseListener listener) {
        this.onItemClickSubjectOrCourseListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every holder is a bare full-width FrameLayout, so there is a single view type; the real
        // row is put in at bind time.
        FrameLayout container = new FrameLayout(context);
        container.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ViewHolder(container);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Positions below the subject count are subjects; the rest are courses, offset by that
        // count. With 2 subjects and 3 courses, positions 0–1 map to subject 0–1, and positions
        // 2–4 map to course 0–2.
        int spSize = subjectAdapter.getCount();
        final boolean isSubject = position < spSize;
        CollegeSearchSubjectLvAdapter rowAdapter = isSubject ? subjectAdapter : courseAdapter;
        final int index = isSubject ? position : position - spSize;
        FrameLayout container = (FrameLayout) holder.itemView;
        // The current child is offered as convertView so the row adapter can reuse it. A view
        // built for a subject may be reused for a course, since both rows come from the same
        // adapter class.
        View old = container.getChildCount() > 0 ? container.getChildAt(0) : null;
        View row = rowAdapter.getView(index, old, container);
        // The child is swapped only when the row adapter returned a new view, which avoids a
        // remove and add on every bind.
        if (row != old) {
            container.removeAllViews();
            container.addView(row);
        }
        final CollegeContentBean bean = (CollegeContentBean) rowAdapter.getItem(index);
        // The click listener is replaced on each bind so it captures this position's bean and
        // kind. The listener field is read at click time, so a listener set after binding still
        // receives clicks.
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickSubjectOrCourseListener == null) {
                    return;
                }
                if (isSubject) {
                    onItemClickSubjectOrCourseListener.clickSubjectListener(bean.getId(), bean.getTitle());
                } else {
                    onItemClickSubjectOrCourseListener.clickCourseListener(bean.getId(), bean.getSid(), bean.getTitle(), bean.getIsvideo());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return subjectAdapter.getCount() + courseAdapter.getCount();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
