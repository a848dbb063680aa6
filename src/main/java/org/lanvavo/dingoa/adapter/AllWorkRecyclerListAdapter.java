/*
 * Builds the rows of a RecyclerView task list as seen by the user myuid. setListData sorts
 * incoming WorkList items into plain rows and into groups keyed by multi_task_id in
 * multi_works_map. It adds one representative row per group, turns groups of one back into plain
 * rows, and sorts the rows by create_time, newest first. getItemViewType picks a two- or
 * three-line layout from the row's role and attachments, onCreateViewHolder inflates it, and
 * setData_Task fills it, checking the same map to decide whether a row stands for a group. Tapping
 * a grouped row opens MultiworkListActivity with the group; other rows open TaskInfoActivity and
 * also get the supplied long-click listener.
 */
package org.lanvavo.dingoa.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.RoundCenterDisplayer;
import org.lanvavo.dingoa.activity.MultiworkListActivity;
import org.lanvavo.dingoa.activity.TaskInfoActivity;
import org.lanvavo.dingoa.entity.NoteName;
import org.lanvavo.dingoa.entity.WorkList;
import org.lanvavo.dingoa.util.BaseUtil;
import org.lanvavo.dingoa.util.ShowUserAvatarUtil;

public class AllWorkRecyclerListAdapter extends RecyclerView.Adapter<AllWorkRecyclerListAdapter.MyViewHolder> {

    private SimpleDateFormat dateFormat;
    private Context mContext;
    private DisplayImageOptions options;
    private String myuid;
    //--------------------------------
    private List<WorkList> workinfos;
    /**
     * Rebuilt by every setListData. Afterwards only groups with two or more items remain, so a key
     * being present is what makes a row draw as a group.
     */
    private SparseArray<ArrayList<WorkList>> multi_works_map;//对于当前用户，每个多任务下的微任务列表key为多任务id

    private ArrayList<NoteName> note_names;//备注名

    /**
     * nowtime is compared as a string with end_time to detect overdue rows; todaystr and
     * yestodaystr are handed to BaseUtil.TransTime. All three are refreshed on each setListData.
     */
    private String nowtime;
    private String todaystr;
    private String yestodaystr;

    /**
     * Offset subtracted from adapter positions before indexing workinfos; it is only ever set to 0
     * here, so the index equals the position.
     */
    private int First_item_index =0;

    //----------------------------------------------------------------------------------------
    private OnLongClickListener longlistener;

    //-----------------------------------
    private static final int VIEWTYPE_DO_WORK_TWO = 0;
    /**
     * The two values returned by getItemViewType and matched in onCreateViewHolder to choose the
     * two-line or three-line layout.
     */
    private static final int VIEWTYPE_DO_WORK_THREE = 1;

    /**
     * Used for plain rows. The view's tag must be the WorkList stored by setData_Task, whose id is
     * sent as the "work_id" extra.
     */
    private OnClickListener itemclicklistener = new OnClickListener() {//待办微任务点击事件

        @Override
        public void onClick(View v) {
            WorkList worklist = (WorkList) v.getTag();
            Intent intent;
            intent = new Intent(mContext, TaskInfoActivity.class);
            intent.putExtra("work_id", worklist.id);
            mContext.startActivity(intent);
        }
    };

    /**
     * Used for grouped rows. The tag must be the group's list from multi_works_map, which is
     * passed whole as the "worklist" extra.
     */
    private OnClickListener itemclicklistener_multi = new OnClickListener() {

        @Override
        public void onClick(View v) {
            ArrayList<WorkList> multiwarklits = (ArrayList<WorkList>) v.getTag();
            Intent intent;
            intent = new Intent(mContext, MultiworkListActivity.class);
            intent.putExtra("worklist", multiwarklits);
            mContext.startActivity(intent);
        }
    };

    /**
     * Orders by create_time in descending string order: when rhs compares greater, 1 is returned
     * and rhs sorts first.
     */
    private Comparator<WorkList> comparator = new Comparator<WorkList>() {//降序排序

        @Override
        public int compare(WorkList lhs, WorkList rhs) {
            String lid = lhs.create_time;
            String rid = rhs.create_time;
            if (rid.compareTo(lid) > 0)
                return 1;
            if (rid.compareTo(lid) == 0)
                return 0;
            return -1;
        }
    };

    /**
     * The caller's list is copied into a new ArrayList by setListData rather than kept. The image
     * options cache on disk only and draw through a RoundCenterDisplayer.
     */
    public AllWorkRecyclerListAdapter(Context mContext, List<WorkList> workinfos, OnLongClickListener listener,String myuid) {
        super();
        this.mContext = mContext;
        this.longlistener = listener;
        this.myuid = myuid;
        this.workinfos = new ArrayList<WorkList>();
        setListData(workinfos);
        First_item_index = 0;

        nowtime = BaseUtil.getnowdaytimestr();

        options = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .displayer(new RoundCenterDisplayer(10))
                .build();
    }

    /**
     * Remarks matched by uid in setData_Task to replace nicknames; when null or empty, the plain
     * nicknames are shown.
     */
    public void setnote_names(ArrayList<NoteName> note_names) {
        this.note_names = note_names;
    }

    /**
     * Clears and rebuilds both workinfos and multi_works_map from the input. It makes no notify
     * call, so the RecyclerView shows the new rows only after the caller notifies the adapter.
     */
    public void setListData(List<WorkList> workinfos) {//刷新

        // A null input list is treated as empty, leaving both structures cleared.
        int size = workinfos != null ? workinfos.size() : 0;
        this.workinfos.clear();
        if (multi_works_map != null)
            multi_works_map.clear();
        else
            multi_works_map = new SparseArray<ArrayList<WorkList>>(3);

        WorkList a_workinfo = null;
        if (size > 0) {
            for (WorkList work : workinfos) {
                // More than one executor means a grouped item, so it is filed under its
                // multi_task_id, creating the list the first time that id appears.
                if(work.multi_do_user_num>1){//是多任务微任务

                    ArrayList<WorkList> multi_works = multi_works_map.get(work.multi_task_id);

                    if(multi_works==null){//新多任务微任务
                        multi_works = new ArrayList<WorkList>();
                        multi_works.add(work);
                        multi_works_map.put(work.multi_task_id, multi_works);
                    }
                    else{
                        multi_works.add(work);

                    }
                }
                else{//是普通微任务
                    // Both branches choose the same item; only the lookup below decides where it
                    // goes.
                    if(work.multi_task_id==0){//普通微任务，非多任务
                        a_workinfo = work;
                    }
                    else{//多任务id存在，但只有一个执行者
                        a_workinfo = work;
                    }

                    if(multi_works_map==null)
                        this.workinfos.add(a_workinfo);
                    else{
                        // A single-executor item joins a group only if an earlier item in this
                        // loop already created that key; otherwise it becomes its own row.
                        ArrayList<WorkList> a_multiworklist = multi_works_map.get(a_workinfo.multi_task_id);
                        if(a_multiworklist==null)//如果访问不到，则作为单条记录显示
                            this.workinfos.add(a_workinfo);
                        else{
                            //可以访问到(这种情况指多任务微任务类型)
                            a_multiworklist.add(a_workinfo);
                        }
                    }


                }
            }

        }

        // Every group adds its first item as its visible row. Groups of exactly one are marked for
        // removal so that row draws as a plain task.
        size = multi_works_map.size();
        List<Integer> remove_poss = new ArrayList<Integer>();
        ArrayList<WorkList> multi_works;
        if(size > 0){//将多任务的任务进行分类插入
            for(int ma=0;ma<size;ma++){
                multi_works = multi_works_map.valueAt(ma);
                if(multi_works.size()>=1){
                    // For example, a group of three items adds one row here, and setData_Task
                    // later reads all three from the map.
                    a_workinfo = multi_works.get(0);//获取当前多任务项中的第一条显示项
                    this.workinfos.add(a_workinfo);
                }
                if(multi_works.size()==1){//删除只接受到1条的节点
                    remove_poss.add(ma);
                }
            }
        }
        if(remove_poss.size()>0){
            // For example, with marked indexes [0, 2], removing index 2 first leaves index 0 still
            // pointing at the right group.
            for(int ma2=remove_poss.size()-1;ma2>=0;ma2--){//必须从后面往前面删除，否则删除后的索引会错位
                int index = remove_poss.get(ma2);
                multi_works_map.removeAt(index);
            }
        }

        // Sorts plain rows and group representatives together by create_time.
        Collections.sort(this.workinfos, comparator);

        nowtime = BaseUtil.getnowdaytimestr();
        todaystr = BaseUtil.getnowdaytimestr();
        yestodaystr = BaseUtil.getYestodaystr();
    }


    @Override
    public int getItemCount() {
        // Guards against a null list and returns 0 in that case.
        int size = workinfos == null ? 0 : workinfos.size();
        return size;
    }

    @Override
    public int getItemViewType(int position) {
        int viewtype;

        int pos = position-First_item_index;

        WorkList worklist = workinfos.get(pos);

        // post_uid and myuid must be non-null, or equals throws here.
        boolean myflag = worklist.post_uid.equals(myuid);//是发布者
        boolean donefalg = myuid.equals(worklist.do_uid);//是执行者

        boolean multi_flag = false;//默认为普通微任务
        if(myflag){
            int multi_task_id = worklist.multi_task_id;

            // Membership in multi_works_map is the same test setData_Task uses to draw a row as a
            // group.
            multi_flag = multi_works_map != null && multi_works_map.indexOfKey(multi_task_id) >= 0;
        }

        // Three lines are used when the user posted the task and the row is grouped or executed by
        // someone else (the second line holds the content), or when there is a voice attachment, a
        // second_line, or an image with a URL.
        if(myflag&&(multi_flag||!donefalg)){//提示为3行(是执行则不显示)

            viewtype =VIEWTYPE_DO_WORK_THREE;
        }
        else if(worklist.attachment_type==2 ||
                !ShowUserAvatarUtil.isNull(worklist.second_line)||
                (worklist.attachment_type==1&&!ShowUserAvatarUtil.isNull(worklist.attachment_url))){//提示为3行（第三行是图片或者声音题目部分文字描述）

            viewtype =VIEWTYPE_DO_WORK_THREE;
        }
        else{//提示为2行

            viewtype = VIEWTYPE_DO_WORK_TWO;
        }
        return viewtype;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // The view type is recomputed so the bind knows which layout this holder has.
        setData_Task(holder, position, getItemViewType(position));
    }

    private void setData_Task(MyViewHolder holder, int position, int viewtype) {
        int pos = position-First_item_index;

        int left_divide_line;//'=1'表示是，否则否

        boolean textss_flag;
        boolean voice_flag;
        boolean has_second_line;

        WorkList work = workinfos.get(pos);

        // Only the first row shows the top divider.
        left_divide_line = pos ==0?1:0;

        if(work == null){
            return;
        }

        textss_flag = work.attachment_type==1&&!ShowUserAvatarUtil.isNull(work.attachment_url);//带图片
        voice_flag = work.attachment_type==2;//带声音
        has_second_line = !ShowUserAvatarUtil.isNull(work.second_line);

        boolean Finish_flag = false;
        boolean Ignore_flag = false;
        boolean myflag = work.post_uid.equals(myuid);//是发布者
        boolean donefalg = myuid.equals(work.do_uid);//是执行者

        int multi_task_id = work.multi_task_id;
        // Grouped rows get the group icon, and their finish or ignore state comes from all
        // members.
        boolean multi_post_flag = (multi_works_map != null) && (multi_works_map.indexOfKey(multi_task_id) >= 0);//是否是多任务
        if(multi_post_flag){//是多任务
            holder.multiimg.setVisibility(View.VISIBLE);
            holder.multi_acceptnum.setVisibility(View.GONE);

            ArrayList<WorkList> multi_works = multi_works_map.get(multi_task_id);
            int multi_size = multi_works.size();
            int done_num = 0;//已完成数量
            int ignore_num = 0;//已忽略数量
            int accepted_num = 0;//已接受数量（包括状态为9的已完成数量）
            // For example, members with statuses "9", "9" and "3" give done 2 and ignore 1, so
            // neither flag is set and the row keeps normal colors.
            for(WorkList multi_a_work : multi_works){//遍历每个微任务
                if(multi_a_work.task_status.equals("1")){//1.已经接受
                    accepted_num++;
                }
                else if(multi_a_work.task_status.equals("9")){//9.已完成
                    accepted_num++;
                    done_num++;
                }
                else if(multi_a_work.task_status.equals("3")){//3.已忽略
                    ignore_num++;
                }
            }

            // The ignore test runs first, so the two flags are never both set.
            if(ignore_num==multi_size){//所有执行者全都忽略才是忽略
                Ignore_flag = true;
            }
            else if(done_num==multi_size){//所有执行者全都完成才是完成
                Finish_flag = true;
            }

            // Stores the group under the R.id.TAG key; the click listener instead reads the plain
            // tag set at the end of setData_Task.
            holder.work_lay.setTag(R.id.TAG,multi_works);//多任务微任务数组
        }
        else{
            holder.multiimg.setVisibility(View.GONE);
            holder.multi_acceptnum.setVisibility(View.GONE);

            if("9".equals(work.task_status)){//已完成
                Finish_flag = true;
            }
            else if("3".equals(work.task_status)){//已忽略
                Ignore_flag = true;
            }
        }

        //---------------------任务状态显示--------------------
        if(multi_post_flag)
            holder.task_status2.setVisibility(View.GONE);//多任务则不提示状态文字
        else{
            // Status codes map to a label and color; any other code shows a label only when
            // end_time is set, does not start with "0", and nowtime is at or past it, so equal
            // strings already count as overdue.
            String task_status = work.task_status;
            if("9".equals(task_status)){
                holder.task_status2.setTextColor(0xffbbbbbb);
                holder.task_status2.setText("已结束");
                holder.task_status2.setVisibility(View.VISIBLE);
            }
            else if("8".equals(task_status)){
                holder.task_status2.setTextColor(0xffff6b6b);
                holder.task_status2.setText("等待验收");
                holder.task_status2.setVisibility(View.VISIBLE);
            }
            else if("7".equals(task_status)){
                holder.task_status2.setTextColor(0xffff6b6b);
                holder.task_status2.setText("等待审核");
                holder.task_status2.setVisibility(View.VISIBLE);
            }
            else if("3".equals(task_status)){
                holder.task_status2.setTextColor(0xffbbbbbb);
                holder.task_status2.setText("已忽略");
                holder.task_status2.setVisibility(View.VISIBLE);
            }
            else if("2".equals(task_status)){
                holder.task_status2.setTextColor(0xffff6b6b);
                holder.task_status2.setText("待接受");
                holder.task_status2.setVisibility(View.VISIBLE);
            }
            else{
                String end_time = work.end_time;
                if(!ShowUserAvatarUtil.isNull(end_time)&&!end_time.startsWith("0")){
                    if(nowtime.compareTo(end_time)>=0){//逾期
                        holder.task_status2.setTextColor(0xffff6b6b);
                        holder.task_status2.setText("逾期");
                        holder.task_status2.setVisibility(View.VISIBLE);
                    }
                    else//未逾期
                        holder.task_status2.setVisibility(View.GONE);
                }
                else//未逾期
                    holder.task_status2.setVisibility(View.GONE);
            }
        }

        //----------------为工作标题设置内容-------------------
        if(myflag&&(multi_post_flag||!donefalg)){//是发布者而且此微任务非自己执行,如果是多任务则都显示为“安排给xxx”
            String do_nick_name;

            // For a group, the first member's executor nickname is shown, followed by a suffix
            // meaning "and others".
            if(multi_post_flag){
                ArrayList<WorkList> multi_a_works = multi_works_map.get(work.multi_task_id);
                WorkList multi_a_work= multi_a_works.get(0);
                do_nick_name = multi_a_work.do_nickname;

                holder.workcontent.setText("安排给"+do_nick_name+"等");
            }
            else{
                do_nick_name = work.do_nickname;
                // The first remark whose uid matches the executor replaces the nickname.
                if(note_names!=null&&note_names.size()>0){//有备注名则显示备注名
                    for(NoteName note_name : note_names){
                        if(note_name.getuid().equals(work.do_uid)){
                            do_nick_name = note_name.getnote_name();
                            break;
                        }
                    }
                }
                holder.workcontent.setText("安排给"+do_nick_name);
            }

            String content = work.content;

            if(holder.secondcontent!=null)
                holder.secondcontent.setText(content);
        }
        else{//显示内容是图片或者文字

            String content = work.content;
            // Only the first line is kept when the newline is inside the text. For example,
            // "abc\ndef" becomes "abc", while "abc\n" and "\nabc" are shown unchanged because the
            // newline sits at an end.
            int pos_tag = content.indexOf("\n");//换行符位置
            int content_len = content.length();

            if(pos_tag>0&&pos_tag<(content_len-1)){//只显示第一行
                content = content.substring(0, pos_tag);
            }

            holder.workcontent.setText(content);

            if(holder.secondcontent!=null){

                // The second line shows, in order of preference, second_line, an image label, a
                // voice label, or nothing.
                if(has_second_line)
                    holder.secondcontent.setText(work.second_line);//显示题目部分描述
                else if(textss_flag)
                    holder.secondcontent.setText("[图片]");
                else if(voice_flag)
                    holder.secondcontent.setText("[声音]");
                else
                    holder.secondcontent.setText("");
            }
        }


        //------------显示标题右边显示来自“谁”------------------
        if(myflag&&(multi_post_flag||!donefalg)){
            // The other party's name is shown only when the user neither posted nor executes the
            // task, with a remark replacing post_nickname when one matches post_uid.
            holder.doname.setVisibility(View.GONE);//已显示“安排给xxx”，不需要显示发布者
        }
        else if(myflag||donefalg){
            holder.doname.setVisibility(View.GONE);
        }
        else {

            String post_name = work.post_nickname;
            if(note_names!=null&&note_names.size()>0){//有备注名则显示备注名
                for(NoteName note_name : note_names){
                    if(note_name.getuid().equals(work.post_uid)){
                        post_name = note_name.getnote_name();
                        break;
                    }
                }
            }
            holder.doname.setText(post_name);
            holder.doname.setVisibility(View.VISIBLE);
        }

        //--------------1.------设置内容文字颜色------------------
        if(Finish_flag){//已完成
            // Finished or ignored rows are dimmed and use icon_task2; all other rows use dark text
            // and icon_task.
            holder.workcontent.setTextColor(0xff999999);
            if(holder.secondcontent!=null)
                holder.secondcontent.setTextColor(0xffc3c3c3);
            holder.icon_type.setImageResource(R.drawable.icon_task2);
        }
        else if(Ignore_flag){
            holder.workcontent.setTextColor(0xff999999);
            if(holder.secondcontent!=null)
                holder.secondcontent.setTextColor(0xffc3c3c3);
            holder.icon_type.setImageResource(R.drawable.icon_task2);
        }
        else{
            holder.workcontent.setTextColor(0xff222222);
            if(holder.secondcontent!=null)
                holder.secondcontent.setTextColor(0xff222222);
            holder.icon_type.setImageResource(R.drawable.icon_task);
        }

        //--------------2.------设置图片、声音和“已忽略”显示------------------
        boolean show_img = false;
        boolean show_voiceimg = false;//显示声音
        boolean show_ignoretv = false;//显示“已忽略”

        // The ignored marker applies only to other people's tasks with is_ignore "1", and it takes
        // precedence over the image or voice thumbnail.
        if(!myflag&&!donefalg&&"1".equals(work.is_ignore))//不是自己的任务才需要显示
            show_ignoretv = true;
        else if(textss_flag)
            show_img = true;
        else if(voice_flag)
            show_voiceimg = true;



        if(show_img){
            // Network image loaded by ImageLoader with the disk-cached rounded options.
            ImageLoader.getInstance().displayImage(work.attachment_url, holder.workimg, options, null);
            holder.workimg.setVisibility(View.VISIBLE);
        }
        else if(show_voiceimg){
            holder.workimg.setImageResource(R.drawable.voice_list_img);
            holder.workimg.setVisibility(View.VISIBLE);
        }
        else
            holder.workimg.setVisibility(View.GONE);

        if(show_ignoretv)
            holder.work_ignore.setVisibility(View.VISIBLE);
        else
            holder.work_ignore.setVisibility(View.GONE);

        // Converts create_time into display text using the today and yesterday strings computed in
        // setListData.
        String create_time =BaseUtil.TransTime(work.create_time, todaystr, yestodaystr);
        holder.time.setText(create_time);

        // Alarm, repeat and unread-message views are always hidden in this list.
        holder.alarmimg.setVisibility(View.GONE);
        holder.repeatimg.setVisibility(View.GONE);

        holder.msg_bg.setVisibility(View.GONE);
        holder.unread_msg_number.setVisibility(View.GONE);


        if(left_divide_line==1){
            holder.topline.setVisibility(View.VISIBLE);
        }
        else{
            holder.topline.setVisibility(View.GONE);
        }

        // The bottom spacer shows only on the last row.
        if(position==getItemCount()-1){
            holder.bottomview.setVisibility(View.VISIBLE);
        }
        else{
            holder.bottomview.setVisibility(View.GONE);
        }


        if(multi_post_flag){
            holder.work_lay.setOnClickListener(itemclicklistener_multi);
            holder.work_lay.setOnLongClickListener(null);
            // Grouped rows carry the group list as the plain tag and have no long-click action.
            holder.work_lay.setTag(multi_works_map.get(work.multi_task_id));//设置参数
        }
        else{
            holder.work_lay.setOnClickListener(itemclicklistener);
            holder.work_lay.setOnLongClickListener(longlistener);
            // Plain rows carry their WorkList as the tag, which both the click listener and the
            // supplied long-click listener receive.
            holder.work_lay.setTag(work);//设置参数
        }
    }



    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup,int viewtype) {
        MyViewHolder prdrholder = null;
        // Each view type has its own layout. The null checks on secondcontent in setData_Task
        // allow for a layout whose lookup returns null.
        if(viewtype==VIEWTYPE_DO_WORK_TWO){//收件箱二行
            prdrholder = new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.daywork_twoline_new, viewGroup, false));
        }
        else if(viewtype==VIEWTYPE_DO_WORK_THREE){//收件箱三行
            prdrholder = new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.daywork_threeline_new, viewGroup, false));
        }

        return prdrholder;
    }



    //--------------列表工作项中控件------------------------------------------
    class MyViewHolder extends RecyclerView.ViewHolder{

        View work_lay;
        ImageView icon_type;
        View msg_bg;
        TextView unread_msg_number;

        ImageView workimg;
        ImageView work_ignore;
        TextView workcontent;
        TextView secondcontent;
        TextView time;
        ImageView alarmimg;
        ImageView repeatimg;
        View bottomview;
        View guantoplay;
        TextView doname;
        TextView moreguantxt;
        ImageView multiimg;
        TextView multi_acceptnum;
        TextView task_status2;
        View topline; //分割线


        /**
         * Looks up every child view once so binding does not search the tree again.
         */
        public MyViewHolder(View view) {
            super(view);
            icon_type = (ImageView) view.findViewById(R.id.icon_type);

            msg_bg = view.findViewById(R.id.msg_bg);
            unread_msg_number = (TextView) view.findViewById(R.id.unread_msg_number);

            workimg = (ImageView) view.findViewById(R.id.workimg);
            work_ignore = (ImageView) view.findViewById(R.id.work_ignore);
            workcontent = (TextView) view.findViewById(R.id.workcontent);
            secondcontent = (TextView) view.findViewById(R.id.secondcontent);
            time = (TextView) view.findViewById(R.id.time);
            alarmimg = (ImageView) view.findViewById(R.id.alarmimg);
            repeatimg = (ImageView) view.findViewById(R.id.repeatimg);
            doname = (TextView) view.findViewById(R.id.doname);
            multiimg = (ImageView) view.findViewById(R.id.multiimg);
            multi_acceptnum = (TextView) view.findViewById(R.id.multi_acceptnum);

            task_status2 = (TextView) view.findViewById(R.id.task_status2);//微任务状态
            bottomview = view.findViewById(R.id.bottomview);
            topline = view.findViewById(R.id.topline);
            guantoplay = view.findViewById(R.id.guantoplay);
            moreguantxt = (TextView) view.findViewById(R.id.moreguantxt);
            work_lay = view.findViewById(R.id.work_lay);
        }
    }
}
