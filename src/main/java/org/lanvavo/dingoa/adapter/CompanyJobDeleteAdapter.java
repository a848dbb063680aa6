/*
 * Shows CompanyJob rows for picking jobs to delete, each with its name, member count and a
 * selection icon. The icon is chosen from the job's isSel flag: sel_y when selected, sel_n
 * otherwise. Every row is tagged with its job and passed to the single selListener given at
 * construction. The adapter only reads isSel, so whatever changes the flag has to trigger a rebind
 * before the icon updates.
 */
package org.lanvavo.dingoa.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.entity.CompanyJob;

public class CompanyJobDeleteAdapter extends
        RecyclerView.Adapter<CompanyJobDeleteAdapter.MyViewHolder> {

    private ArrayList<CompanyJob> joblist;
    private Context mContext;
    /**
     * Click handler shared by all rows; it receives the row view, whose tag is the job.
     */
    private View.OnClickListener selListener;

    public CompanyJobDeleteAdapter(Context context,ArrayList<CompanyJob> joblist,View.OnClickListener selListener){
        mContext = context;
        this.joblist = joblist;
        this.selListener = selListener;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView jobname;
        ImageView selimg;
        TextView number;

        public MyViewHolder(View view) {
            super(view);
            jobname = (TextView) view.findViewById(R.id.jobname);
            selimg = (ImageView) view.findViewById(R.id.selimg);
            number = (TextView) view.findViewById(R.id.number);
        }
    }

    @Override
    public int getItemCount() {
        // A null job list yields zero rows.
        return joblist == null ? 0 : joblist.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        setData(holder, position);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        return new MyViewHolder(LayoutInflater.from(mContext).inflate(
                R.layout.company_job_delete_item, viewGroup, false));
    }


    private void setData(MyViewHolder viewHolder, int position) {
        CompanyJob job = joblist.get(position);
        viewHolder.jobname.setText(job.getName());
        int num = 0;
        String uids = job.getUids();
        // Counts comma-separated uids; for example, "4,5" shows "(2人)", and a null or empty string
        // shows "(0人)".
        if(!TextUtils.isEmpty(uids)){
            String [] arr = uids.split(",");
            num = arr.length;
        }
        viewHolder.number.setText("("+num+"人)");

        // Both branches set the image, so a recycled row never keeps the previous job's icon.
        if(job.isSel()){
            viewHolder.selimg.setImageResource(R.drawable.sel_y);
        }else{
            viewHolder.selimg.setImageResource(R.drawable.sel_n);
        }

        // The job tag lets selListener find out which job the tapped row belongs to.
        viewHolder.itemView.setTag(job);
        viewHolder.itemView.setOnClickListener(selListener);

    }

}
