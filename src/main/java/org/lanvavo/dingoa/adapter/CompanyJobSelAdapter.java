/*
 * Shows only the name of each CompanyJob, with no click handling or tags on the rows.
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

public class CompanyJobSelAdapter extends
        RecyclerView.Adapter<CompanyJobSelAdapter.MyViewHolder> {

    private ArrayList<CompanyJob> joblist;
    private Context mContext;

    public CompanyJobSelAdapter(Context context,ArrayList<CompanyJob> joblist){
        mContext = context;
        this.joblist = joblist;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView jobname;

        public MyViewHolder(View view) {
            super(view);
            jobname = (TextView) view.findViewById(R.id.jobname);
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
                R.layout.company_job_selitem, viewGroup, false));
    }


    /**
     * The job at this position supplies only its name; all other fields are ignored.
     */
    private void setData(MyViewHolder viewHolder, int position) {
        CompanyJob job = joblist.get(position);
        viewHolder.jobname.setText(job.getName());

    }

}
