/*
 * Lists CompanyJob names in a RecyclerView. With type 1 each row shows only the name. Any other
 * type also shows a member count, taken from the job's comma-separated uids, as "(n人)", and keeps
 * the arrow visible. Every row is tagged with its job and shares one click listener, so that
 * listener can read the job from the view. Both the listener and the list can be replaced through
 * setters; neither setter refreshes rows that are already bound.
 */
package org.lanvavo.dingoa.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.entity.CompanyJob;

public class CompanyJobAdapter extends
        RecyclerView.Adapter<CompanyJobAdapter.MyViewHolder> {

    private ArrayList<CompanyJob> joblist;
    private Context mContext;
    private View.OnClickListener jobClickListener;
    /**
     * Display mode: 1 hides the member count and the arrow, and any other value shows them.
     */
    private int type;

    public CompanyJobAdapter(Context context,ArrayList<CompanyJob> joblist,int type){
        mContext = context;
        this.joblist = joblist;
        this.type = type;
    }

    public void setJobClickListener(View.OnClickListener jobClickListener) {
        this.jobClickListener = jobClickListener;
    }

    public void setJoblist(ArrayList<CompanyJob> joblist) {
        this.joblist = joblist;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView jobname;
        TextView number;
        View arrow_next;

        public MyViewHolder(View view) {
            super(view);
            jobname = (TextView) view.findViewById(R.id.jobname);
            number = (TextView) view.findViewById(R.id.number);
            arrow_next = (View)view.findViewById(R.id.arrow_next);
        }
    }

    @Override
    public int getItemCount() {
        // A null job list yields zero rows.
        return joblist == null ? 0 : joblist.size();
    }

    @Override
    public long getItemId(int position) {
        // Item ids are plain positions, so they are not stable when the list changes order.
        return position;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        setData(holder, position);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        return new MyViewHolder(LayoutInflater.from(mContext).inflate(
                R.layout.company_job_item, viewGroup, false));
    }


    private void setData(MyViewHolder viewHolder, int position) {
        CompanyJob job = joblist.get(position);
        viewHolder.jobname.setText(job.getName());
        // Visibility is changed only in this branch, which is consistent because type never
        // changes after construction.
        if (type == 1){
            viewHolder.number.setVisibility(View.GONE);
            viewHolder.arrow_next.setVisibility(View.GONE);
        }else{
            int num = 0;
            String uids = job.getUids();
            // The count is the number of split pieces; for example, "3,7,9" gives 3, "3,7," gives
            // 2 because split drops trailing empty strings, and null or "" gives 0.
            if(!TextUtils.isEmpty(uids)){
                String [] arr = uids.split(",");
                num = arr.length;
            }
            viewHolder.number.setText("("+num+"人)");
        }

        // The job tag is how the shared click listener finds out which job was tapped.
        viewHolder.itemView.setTag(job);
        viewHolder.itemView.setOnClickListener(jobClickListener);

    }

}
