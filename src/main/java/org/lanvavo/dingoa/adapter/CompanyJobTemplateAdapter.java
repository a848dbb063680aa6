/*
 * Lists job templates with each job's name and detail, plus a separate text view (usetxt) that has
 * its own click listener. Both the usetxt view and the whole row are tagged with the same
 * CompanyJob, so either listener can read the job from the view it receives. The listeners and the
 * list are set through setters that do not refresh rows already bound.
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

public class CompanyJobTemplateAdapter extends
        RecyclerView.Adapter<CompanyJobTemplateAdapter.MyViewHolder> {

    private ArrayList<CompanyJob> joblist;
    private Context mContext;
    private View.OnClickListener itemClickListener;
    /**
     * Handler for taps on the usetxt view, kept apart from the handler for taps on the whole row.
     */
    private View.OnClickListener userClickListener;

    public CompanyJobTemplateAdapter(Context context,ArrayList<CompanyJob> joblist){
        mContext = context;
        this.joblist = joblist;
    }

    public void setUserClickListener(View.OnClickListener userClickListener) {
        this.userClickListener = userClickListener;
    }

    public void setItemClickListener(View.OnClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView jobname;
        TextView usetxt;
        TextView jobdetail;

        public MyViewHolder(View view) {
            super(view);
            jobname = (TextView) view.findViewById(R.id.jobname);
            usetxt = (TextView) view.findViewById(R.id.usetxt);
            jobdetail = (TextView)view.findViewById(R.id.jobdetail);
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

    public void setJoblist(ArrayList<CompanyJob> joblist) {
        this.joblist = joblist;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        setData(holder, position);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        return new MyViewHolder(LayoutInflater.from(mContext).inflate(
                R.layout.company_job_template_item, viewGroup, false));
    }


    private void setData(MyViewHolder viewHolder, int position) {
        CompanyJob job = joblist.get(position);
        viewHolder.jobname.setText(job.getName());
        // The usetxt view is tagged with the job as well, because its click is not passed on to
        // the row's listener.
        viewHolder.usetxt.setTag(job);
        viewHolder.usetxt.setOnClickListener(userClickListener);
        viewHolder.itemView.setTag(job);
        viewHolder.itemView.setOnClickListener(itemClickListener);

        viewHolder.jobdetail.setText(job.getDetail());

    }

}
