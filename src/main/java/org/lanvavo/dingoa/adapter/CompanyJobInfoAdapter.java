/*
 * Lists CompanyJob entries with their name and detail text. A top spacer view is shown only on the
 * first row. Each row is tagged with its job and uses a click listener set through
 * setJobClickListener; that listener and the list can be replaced later, but neither setter
 * refreshes rows already bound.
 */
package org.lanvavo.dingoa.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.entity.CompanyJob;

public class CompanyJobInfoAdapter extends
        RecyclerView.Adapter<CompanyJobInfoAdapter.MyViewHolder> {

    private ArrayList<CompanyJob> joblist;
    private Context mContext;
    private View.OnClickListener jobClickListener;

    public CompanyJobInfoAdapter(Context context,ArrayList<CompanyJob> joblist){
        mContext = context;
        this.joblist = joblist;
    }

    public void setJobClickListener(View.OnClickListener jobClickListener) {
        this.jobClickListener = jobClickListener;
    }

    public void setJoblist(ArrayList<CompanyJob> joblist) {
        this.joblist = joblist;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView jobname;
        TextView jobdetail;
        View topview;

        public MyViewHolder(View view) {
            super(view);
            jobname = (TextView) view.findViewById(R.id.jobname);
            jobdetail = (TextView) view.findViewById(R.id.jobdetail);
            topview = (View)view.findViewById(R.id.topview);
        }
    }

    @Override
    public int getItemCount() {
        // A null job list yields zero rows.
        return joblist == null ? 0 : joblist.size();
    }

    @Override
    public long getItemId(int position) {
        // Item ids are plain positions.
        return position;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        setData(holder, position);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        return new MyViewHolder(LayoutInflater.from(mContext).inflate(
                R.layout.company_jobinfo_item, viewGroup, false));
    }


    private void setData(MyViewHolder viewHolder, int position) {
        CompanyJob job = joblist.get(position);
        viewHolder.jobname.setText(job.getName());
        viewHolder.jobdetail.setText(job.getDetail());
        // Both branches set visibility, because a recycled holder may have been the first row
        // before.
        if(position == 0){
            viewHolder.topview.setVisibility(View.VISIBLE);
        }else{
            viewHolder.topview.setVisibility(View.GONE);
        }
        // The job tag lets the shared listener identify the tapped row; a listener set after
        // binding reaches only rows bound afterwards.
        viewHolder.itemView.setTag(job);
        viewHolder.itemView.setOnClickListener(jobClickListener);

    }

}
