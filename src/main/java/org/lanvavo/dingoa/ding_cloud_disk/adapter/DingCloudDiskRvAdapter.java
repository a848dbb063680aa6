/*
 * Shows the cloud-disk home as a RecyclerView with up to three fixed sections, chosen purely by
 * row position. Row 0 and row 1 inflate the same list-style layout and differ only in holder class
 * and title text. Row 2 inflates a separate layout with many more widgets. The row count comes
 * from the size of the supplied string list, so a list of three entries yields the company, team
 * and mine rows in that order. A caller registers an OnItemClickSomeThingListener through the
 * setter, and the mine row forwards taps on its header area to it.
 */
package org.lanvavo.dingoa.ding_cloud_disk.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.widget.NoScrollListView;

public class DingCloudDiskRvAdapter extends RecyclerView.Adapter{
    /**
     * Used here only to get a LayoutInflater in onCreateViewHolder.
     */
    Context context;
    /**
     * Held by reference as passed in. getItemCount treats null as zero rows. If a caller changes
     * the list in place, it must notify the adapter itself, because only setDatas triggers a
     * refresh here.
     */
    ArrayList<String> datas;
    /**
     * Stays null until setOnItemClickSomeThingListener is called; the mine row's click handler
     * reads it at tap time.
     */
    OnItemClickSomeThingListener onItemClickSomeThingListener;
    /**
     * View-type codes start at 1, apart from the 0 returned by the default getItemViewType.
     * getItemViewType and onCreateViewHolder must agree on these three values.
     */
    static final int TYPE_COMPANY= 1;
    static final int TYPE_TEAM= 2;
    static final int TYPE_MINE= 3;

    public DingCloudDiskRvAdapter(Context context, ArrayList<String> datas) {
        this.context=context;
        this.datas=datas;
    }

    @Override
    public int getItemCount() {
        return datas==null?0:datas.size();
    }

    /**
     * Swaps in a new list and calls notifyDataSetChanged, which makes RecyclerView recount through
     * getItemCount and rebind every visible row; passing null empties the view.
     */
    public void setDatas(ArrayList<String> datas) {
        this.datas=datas;
        notifyDataSetChanged();
    }

    /**
     * The type depends only on position, never on list contents: position 0 gives TYPE_COMPANY, 1
     * gives TYPE_TEAM and 2 gives TYPE_MINE.
     */
    @Override
    public int getItemViewType(int position) {
        if(position==0) return TYPE_COMPANY;
        else if(position==1) return TYPE_TEAM;
        else if(position==2) return TYPE_MINE;
        return super.getItemViewType(position);
    }

    /**
     * Maps each type code to a layout and a holder. Company and team both inflate
     * item_cloud_disk_company_rv, so they share widgets and differ only in holder class; the mine
     * type inflates item_cloud_disk_mine_rv. Inflating with parent and attachToRoot false lets the
     * layout params come from the RecyclerView without adding the view to it, which RecyclerView
     * does itself.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder=null;
        if(viewType==TYPE_COMPANY){
            View  view= LayoutInflater.from(context).inflate(R.layout.item_cloud_disk_company_rv,parent,false);
            viewHolder = new ViewHolderCompany(view);
        }
        else if(viewType==TYPE_TEAM) {
            View  view= LayoutInflater.from(context).inflate(R.layout.item_cloud_disk_company_rv,parent,false);
            viewHolder = new ViewHolderTeam(view);
        }
        else if(viewType==TYPE_MINE){
            View  view=LayoutInflater.from(context).inflate(R.layout.item_cloud_disk_mine_rv,parent,false);
            viewHolder = new ViewHolderMine(view);
        }

        return viewHolder;
    }

    /**
     * Chooses what to bind by the holder's class rather than by position. The three holder classes
     * are unrelated siblings, so the order of the instanceof checks does not matter. The company
     * and team rows only get a fixed title, while the mine row gets a click handler on mineDiskRl.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if(viewHolder instanceof  ViewHolderCompany){
            ((ViewHolderCompany)viewHolder).titleTv.setText("企业盯盘");

        }else if(viewHolder instanceof  ViewHolderTeam){
            ((ViewHolderTeam)viewHolder).titleTv.setText("团队盯盘");

        }else if(viewHolder instanceof  ViewHolderMine){
            ((ViewHolderMine)viewHolder).mineDiskRl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Because of the null check, taps before a listener is registered are ignored.
                    // The field is read here rather than captured at bind time, so a listener set
                    // after binding still receives taps.
                    if(onItemClickSomeThingListener!=null){
                        onItemClickSomeThingListener.clickMineDiskListener();
                    }
                }
            });
        }
    }


    /**
     * Replaces any earlier listener; passing null turns off the mine row's tap forwarding.
     */
    public void setOnItemClickSomeThingListener(OnItemClickSomeThingListener onItemClickSomeThingListener) {
        this.onItemClickSomeThingListener = onItemClickSomeThingListener;
    }

    /**
     * Callbacks a host implements to hear about taps; in this adapter the mine row's handler calls
     * clickMineDiskListener.
     */
    public interface  OnItemClickSomeThingListener{
        void clickItemListener();
        void clickCompanyDiskListener(String name,String code);
        void clickTeamDiskListener(String name,String code);
        void clickMineDiskListener();
    }




    /**
     * Holder for the mine row. The constructor resolves every widget once by id, so binding never
     * searches the view tree again. A field is null if the inflated layout lacks its id, since
     * findViewById returns null on a miss.
     */
    public static class ViewHolderMine extends RecyclerView.ViewHolder{
        public View rootView;
        public TextView titleTv;
        public TextView exportReport;
        public ImageView mineDiskImg;

        public TextView memoryTv;
        public TextView memoryEndTimeTv;
        public LinearLayout memoryLl;
        public ImageView mineDiskLine;

        public RelativeLayout mineDiskRl;
        public ImageView noteimg;
        public TextView notenum;
        public TextView notecontent;
        public ImageView note_devide_img;
        public RelativeLayout note_store_lay;
        public ImageView taskimg;
        public TextView tasknum;
        public TextView taskcontent;
        public ImageView task_devide_img;
        public RelativeLayout task_store_lay;
        public ImageView signimg;
        public TextView signnum;
        public TextView signcontent;
        public ImageView sign_devide_img;
        public RelativeLayout sign_store_lay;
        public ImageView approveimg;
        public TextView approvenum;
        public TextView approvecontent;
        public ImageView approve_devide_img;
        public RelativeLayout approve_store_lay;
        public ImageView reportimg;
        public TextView  reportnum;
        public TextView reportcontent;
        public RelativeLayout report_store_lay;
        public ImageView gonggaoimg;
        public TextView  gonggaonum;
        public TextView gonggaocontent;
        public RelativeLayout gonggao_store_lay;
        public ImageView okrimg;
        public TextView  okrnum;
        public TextView okrcontent;
        public RelativeLayout okr_store_lay;
        public ImageView voteimg;
        public TextView  votenum;
        public TextView votecontent;
        public RelativeLayout vote_store_lay;



        /**
         * Each cast throws ClassCastException if the view found under that id is of another type.
         * The holder therefore has to receive a view inflated from item_cloud_disk_mine_rv, the
         * layout onCreateViewHolder pairs with it.
         */
        public ViewHolderMine(View view) {
            super(view);
            this.rootView=view;
            titleTv= (TextView) view.findViewById(R.id.titleTv) ;
            exportReport= (TextView) view.findViewById(R.id.exportReport) ;
            mineDiskImg= (ImageView) view.findViewById(R.id.mineDiskImg) ;
            memoryTv=(TextView)view.findViewById(R.id.memoryTv);
            memoryEndTimeTv= (TextView) view.findViewById(R.id.memoryEndTimeTv) ;
            memoryLl= (LinearLayout) view.findViewById(R.id.memoryLl) ;
            mineDiskLine= (ImageView) view.findViewById(R.id.mineDiskLine) ;
            mineDiskRl= (RelativeLayout) view.findViewById(R.id.mineDiskRl) ;
            noteimg = (ImageView)view.findViewById(R.id.noteimg);
            notenum = (TextView)view.findViewById(R.id.notenum);
            notecontent = (TextView)view.findViewById(R.id.notecontent);
            note_devide_img = (ImageView)view.findViewById(R.id.note_devide_img);
            note_store_lay = (RelativeLayout)view.findViewById(R.id.note_store_lay);
            taskimg = (ImageView)view.findViewById(R.id.taskimg);
            tasknum = (TextView)view.findViewById(R.id.tasknum);
            taskcontent = (TextView)view.findViewById(R.id.taskcontent);
            task_devide_img = (ImageView)view.findViewById(R.id.task_devide_img);
            task_store_lay = (RelativeLayout)view.findViewById(R.id.task_store_lay);
            signimg = (ImageView)view.findViewById(R.id.signimg);
            signnum = (TextView)view.findViewById(R.id.signnum);
            signcontent = (TextView)view.findViewById(R.id.signcontent);
            sign_devide_img = (ImageView)view.findViewById(R.id.sign_devide_img);
            sign_store_lay = (RelativeLayout)view.findViewById(R.id.sign_store_lay);
            approveimg = (ImageView)view.findViewById(R.id.approveimg);
            approvenum = (TextView)view.findViewById(R.id.approvenum);
            approvecontent = (TextView)view.findViewById(R.id.approvecontent);
            approve_devide_img = (ImageView)view.findViewById(R.id.approve_devide_img);
            approve_store_lay = (RelativeLayout)view.findViewById(R.id.approve_store_lay);
            reportimg = (ImageView)view.findViewById(R.id.reportimg);
            reportnum = (TextView)view.findViewById(R.id.reportnum);
            reportcontent = (TextView)view.findViewById(R.id.reportcontent);
            report_store_lay = (RelativeLayout)view.findViewById(R.id.report_store_lay);
            gonggaoimg = (ImageView)view.findViewById(R.id.gonggaoimg);
            gonggaonum = (TextView)view.findViewById(R.id.gonggaonum);
            gonggaocontent = (TextView)view.findViewById(R.id.gonggaocontent);
            gonggao_store_lay = (RelativeLayout)view.findViewById(R.id.gonggao_store_lay);
            okrimg = (ImageView)view.findViewById(R.id.okrimg);
            okrnum = (TextView)view.findViewById(R.id.okrnum);
            okrcontent = (TextView)view.findViewById(R.id.okrcontent);
            okr_store_lay = (RelativeLayout)view.findViewById(R.id.okr_store_lay);
            voteimg = (ImageView)view.findViewById(R.id.voteimg);
            votenum = (TextView)view.findViewById(R.id.votenum);
            votecontent = (TextView)view.findViewById(R.id.votecontent);
            vote_store_lay = (RelativeLayout)view.findViewById(R.id.vote_store_lay);
        }
    }

    /**
     * Holder for the team row, built on the same layout as ViewHolderCompany and doing the same
     * two lookups. Being a separate class is what lets onBindViewHolder tell the two rows apart
     * with instanceof.
     */
    public static class ViewHolderTeam extends RecyclerView.ViewHolder{
        public View rootView;
        public TextView titleTv;
        public NoScrollListView companyLv;
        public ViewHolderTeam(View view) {
            super(view);
            this.rootView=view;
            titleTv= (TextView) view.findViewById(R.id.titleTv) ;
            companyLv= (NoScrollListView) view.findViewById(R.id.companyLv) ;

        }
    }

    /**
     * Holder for the company row; it resolves the title and the NoScrollListView by id once, at
     * creation.
     */
    public static class ViewHolderCompany extends RecyclerView.ViewHolder{
        public View rootView;
        public TextView titleTv;
        public NoScrollListView companyLv;
        public ViewHolderCompany(View view) {
            super(view);
            this.rootView=view;
            titleTv= (TextView) view.findViewById(R.id.titleTv) ;
            companyLv= (NoScrollListView) view.findViewById(R.id.companyLv) ;

        }
    }

}
