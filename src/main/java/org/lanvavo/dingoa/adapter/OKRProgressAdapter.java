/*
 * Binds progress reports to rows of name, time and text, caching the row's TextViews in a
 * ViewHolder stored as its tag. The name comes from the note-name list when an entry's uid matches
 * the item's uid, and is the nickname otherwise. The text puts the progress value, when there is
 * one, in front of the content.
 */
package org.lanvavo.dingoa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.entity.NoteName;
import org.lanvavo.dingoa.entity.OKRInfoProgress;
import org.lanvavo.dingoa.entity.WorkDetail;

import xtom.frame.BaseContextAdapter;

/**
 * 进度（小结）列表：每行是提交人（有备注名时显示备注名）、时间、进度和内容。
 * 任务详情用它显示任务的汇报进度。
 */
public class OKRProgressAdapter extends BaseContextAdapter {

    /**
     * Replaced by setOrkList; a null list gives zero rows.
     */
    private ArrayList<OKRInfoProgress> orkList;
    private ListView listView;
    private WorkDetail workDetail;
    private ArrayList<NoteName> note_names;

    public OKRProgressAdapter(Context context, ArrayList<OKRInfoProgress> list, ListView listView, WorkDetail workDetail) {
        super(context);
        this.orkList = list;
        this.listView = listView;
        this.workDetail = workDetail;
    }

    public void setnote_names(ArrayList<NoteName> note_names) {
        this.note_names = note_names;
    }

    /** 只换数据，调用方再 notifyDataSetChanged */
    public void setOrkList(ArrayList<OKRInfoProgress> list) {
        this.orkList = list;
    }

    @Override
    public int getCount() {
        return orkList == null ? 0 : orkList.size();
    }

    @Override
    public Object getItem(int position) {
        return orkList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The holder is made once per inflated row and read back from the tag on reuse, so
        // findViewById runs only when a row is first built.
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_okr_progress, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.progress_name);
            holder.time = (TextView) convertView.findViewById(R.id.progress_time);
            holder.content = (TextView) convertView.findViewById(R.id.progress_content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        OKRInfoProgress item = orkList.get(position);
        String name = item.getNickname();
        if (note_names != null) {
            for (NoteName note_name : note_names) {
                // The first matching entry wins and ends the loop. Its note name is used even if
                // empty.
                if (note_name.getuid().equals(item.getUid())) {
                    name = note_name.getnote_name();
                    break;
                }
            }
        }
        holder.name.setText(name);
        holder.time.setText(item.getCreate_time());
        String progress = item.getProgress();
        // Progress "50%" with content "done" gives "进度：50%\ndone". An empty progress shows only
        // the content.
        holder.content.setText(isNull(progress) ? item.getContent() : "进度：" + progress + "\n" + item.getContent());
        return convertView;
    }

    /**
     * Holds the three text views of one row.
     */
    static class ViewHolder {
        TextView name, time, content;
    }
}
