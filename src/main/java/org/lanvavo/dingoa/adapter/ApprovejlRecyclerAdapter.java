/*
 * Binds Approve objects into item_approvejl rows and turns a row tap into an opened detail page.
 * The list and the note names are held by reference, so the page changes them and calls notify
 * itself. One shared click listener reads the row's Approve from the view tag set in
 * onBindViewHolder, which keeps recycled rows pointing at their current item.
 */
package org.lanvavo.dingoa.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.activity.ApproveDetailNewActivity;
import org.lanvavo.dingoa.entity.Approve;
import org.lanvavo.dingoa.entity.NoteName;

/**
 * 审批记录列表：每行是审批标题、发起人（有备注名时显示备注名）、状态和时间，未读的带未读标记。
 * 点击打开审批详情，并记下这条审批：详情页关闭审批后列表页收到 approve.close 广播，
 * 用 getCloseApprove 取出它从列表中移除。
 */
public class ApprovejlRecyclerAdapter extends RecyclerView.Adapter<ApprovejlRecyclerAdapter.ViewHolder> {

    private Context mContext;
    private ArrayList<Approve> approvelist;
    private String myid;
    /**
     * An optional list of note names. When it is null, senders show their own nickname.
     */
    private ArrayList<NoteName> note_names;
    private boolean notshowread;
    private Approve closeApprove;

    public ApprovejlRecyclerAdapter(Context context, ArrayList<Approve> approvelist, String myid) {
        this.mContext = context;
        this.approvelist = approvelist;
        this.myid = myid;
    }

    public void setnote_names(ArrayList<NoteName> note_names) {
        this.note_names = note_names;
    }

    /** 为 true 时不显示未读标记（本地记录） */
    public void setnotshowread(boolean notshowread) {
        this.notshowread = notshowread;
    }

    /** 最后打开详情的那条审批，没有打开过时为 null */
    public Approve getCloseApprove() {
        return closeApprove;
    }

    @Override
    public int getItemCount() {
        return approvelist == null ? 0 : approvelist.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_approvejl, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Approve approve = approvelist.get(position);
        holder.title.setText(approve.gettitle());
        String name = approve.getpost_nickname();
        // Your own approvals show 我. Otherwise the first note name whose uid matches the sender
        // replaces the nickname, and with no match the nickname stays.
        if (myid != null && myid.equals(approve.getpost_uid())) {
            name = "我";
        } else if (note_names != null) {
            for (NoteName note_name : note_names) {
                if (note_name.getuid().equals(approve.getpost_uid())) {
                    name = note_name.getnote_name();
                    break;
                }
            }
        }
        holder.name.setText(name);
        holder.status.setText(getStatusString(approve.getapprove_status()));
        holder.time.setText(approve.getdeal_time());
        // For example, notshowread false with is_read 0 shows the mark, while is_read 1 or
        // notshowread true hides it.
        holder.unread.setVisibility(!notshowread && approve.is_read == 0 ? View.VISIBLE : View.GONE);
        holder.itemView.setTag(approve);
        holder.itemView.setOnClickListener(itemclicklistener);
    }

    /** 与今日工作列表相同的审批状态文字 */
    private String getStatusString(String status) {
        // Codes 3 and 5 share the same text, and any code not listed maps to an empty string.
        if ("-1".equals(status)) {
            return "未审批";
        } else if ("0".equals(status)) {
            return "等待审批";
        } else if ("1".equals(status)) {
            return "已批准";
        } else if ("2".equals(status)) {
            return "已驳回";
        } else if ("3".equals(status) || "5".equals(status)) {
            return "已撤销";
        } else if ("4".equals(status)) {
            return "已转呈";
        }
        return "";
    }

    private View.OnClickListener itemclicklistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Approve approve = (Approve) v.getTag();
            // Remembered before leaving, so the page can later remove this row if the detail page
            // closes it.
            closeApprove = approve;
            // Marked read locally and redrawn at once, so the unread mark is already gone when the
            // user comes back, without reloading the list.
            approve.is_read = 1;
            notifyDataSetChanged();
            Intent intent = new Intent(mContext, ApproveDetailNewActivity.class);
            intent.putExtra("approve_id", approve.getId());
            intent.putExtra("approve_status", approve.getapprove_status());
            String copy_from_uid = approve.getCopy_from_uid();
            // Null, empty and 0 all count as no copy source, and in those cases the extra is left
            // out.
            if (copy_from_uid != null && !"0".equals(copy_from_uid) && copy_from_uid.length() > 0) {
                intent.putExtra("copy_from_uid", copy_from_uid);
            }
            mContext.startActivity(intent);
        }
    };

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView title, name, status, time;
        View unread;

        ViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.approve_title);
            name = (TextView) itemView.findViewById(R.id.approve_name);
            status = (TextView) itemView.findViewById(R.id.approve_status);
            time = (TextView) itemView.findViewById(R.id.approve_time);
            unread = itemView.findViewById(R.id.approve_unread);
        }
    }
}
