/*
 * Lets the user pick, from a company or department, members not yet in a given job and adds them
 * to that job on the server. getMembers reads the group's users from the local database and drops
 * those whose client id is already in the job's uids. filterData shows the rest in a multi-select
 * list that the search box narrows. If the group is found locally, request 504 fetches the
 * company's jobs so each listed user can be labelled with the jobs they hold. Picks collect in
 * seluserList, which both adapters share, and confirming sends request 507, which returns the
 * picks to the caller and closes on success.
 */
package org.lanvavo.dingoa.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;
import org.lanvavo.dingoa.BaseCompatUIContorlActivity;
import org.lanvavo.dingoa.BaseResult;
import org.lanvavo.dingoa.GResult;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.adapter.AvatarAdapter;
import org.lanvavo.dingoa.adapter.CompanyJobUserAdapter;
import org.lanvavo.dingoa.db.AllUserDBClient;
import org.lanvavo.dingoa.db.GroupListDBClient;
import org.lanvavo.dingoa.entity.CompanyJob;
import org.lanvavo.dingoa.entity.Group;
import org.lanvavo.dingoa.entity.SimpleUser;
import org.lanvavo.dingoa.interface2.MyChangeSelListener;

import xtom.frame.error.WrappedException;
import xtom.frame.net.NetRequest;
import xtom.frame.util.ToastUtil;

/**
 * Implements MyChangeSelListener so that the list adapter can report each check or uncheck through
 * oneUserSel.
 */
public class CompanyJobAddMemberActivity extends BaseCompatUIContorlActivity implements MyChangeSelListener {

    private TextView title; //标题文字


    private View bottom_lay;

    private View bottom_lay_top_ty;

    private ImageButton back;

    private ImageButton option;

    private TextView right;

    private Button confirm_btn;

    private String groupidstr;  //部门id,或者公司id

    private CompanyJobUserAdapter adapter;

    /**
     * Group members minus those already in the job. When no keyword is set, filterDateList is this
     * same list, so job names written into these users in the 504 reply show up directly.
     */
    private ArrayList<SimpleUser> userList;

    /**
     * Created once, in the first filterData call, and handed to the list adapter and later to the
     * avatar adapter, so all of them work on one instance. It is null before that, which
     * setconfirm_btn and the confirm click both allow for.
     */
    private ArrayList<SimpleUser> seluserList;  //选中的人员

    private String keyword;

    private ArrayList<SimpleUser> filterDateList;

    private View emptyLayout;

    private AvatarAdapter mSelAdapter;

    private RecyclerView mSelRecyclerView;

    private TextView emptyView;

    private ProgressBar progressbar;

    private CompanyJob companyJob;

    /**
     * Comma-separated client ids already in the job, taken from the intent's job in getExras;
     * getMembers uses it to exclude those users.
     */
    private String uids = null;

    /**
     * Jobs of the company from the 504 reply, with the entry whose id is "0" taken out.
     */
    private ArrayList<CompanyJob> joblist;

    private String company_id;

    private boolean showSel = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.company_activity_selmember);

        // Must run before filterData below, which reads userList; it relies on groupidstr and uids
        // having been read by getExras.
        getMembers();  //获得未在该职位中的人员

        // seluserList is still null here, so the button shows a count of 0.
        setconfirm_btn();

        // If no group is found for this id and user, company_id stays null, the title is not set
        // here and no job list is fetched, so users are shown without job names.
        Group g = GroupListDBClient.get(mappContext).select(groupidstr,getUser_2().getId());
        if(g != null){
            company_id = g.getCompany_id();
            // Equal ids mean the group is the company itself, which picks the company-members
            // title; otherwise the department-members title is used.
            if(groupidstr.equals(company_id))
                title.setText("企业成员");
            else
                title.setText("部门成员");
            // The reply arrives later in callBackForServerSucess, which adds job names and redraws
            // the list that filterData builds below.
            getJobList();
        }


        filterData(); //显示数据
    }


    /**
     * Sends request 504 for the company's jobs with their employees, keyed by company_id; the
     * GResult turns each JSON item into a CompanyJob.
     */
    private void getJobList(){
        String url = addCompanyWebService("positions/employees");
        Map<String,String> mMap = new HashMap<String,String>();
        mMap.put("node_id",company_id);
        mMap.put("dx_get","1");
        NetRequest request = new NetRequest(504, url, mMap) {
            @Override
            public Object parse(JSONObject json) throws WrappedException {
                return new GResult<CompanyJob>(json) {

                    @Override
                    public CompanyJob parse(JSONObject json)
                            throws WrappedException {
                        return new CompanyJob(json);
                    }
                };
            }
        };
        getDataFromServer_OAuth(request);
    }

    @Override
    protected boolean onKeyBack() {
        finish();// 关闭
        return true;
    }

    @Override
    public void finish() {

        super.finish();
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    @Override
    protected void getExras() {
        groupidstr = this.getIntent().getStringExtra("groupidstr");
        companyJob = this.getIntent().getParcelableExtra("companyJob");
        uids = companyJob.getUids();
    }




    /**
     * Posts the job id and the selected client ids to positions/employees as request 507; the
     * confirm click has already made sure seluserList is not empty.
     */
    private void addToJob(){

        String url = addCompanyWebService("positions/employees");
        Map<String,String> params = new HashMap<String,String>();
        params.put("id",companyJob.getId());   //职位ID

        int i = 0;
        int length = seluserList.size();
        String uid = "";
        // Joins ids with commas and no trailing comma: for selected ids 7, 9 and 15, length is 3,
        // so i = 0 and 1 add a comma and i = 2 does not, giving "7,9,15".
        for(SimpleUser su : seluserList){
            if(i<length-1)
                uid += su.getClient_id()+",";
            else
                uid += su.getClient_id();
            i++;
        }
        params.put("uids",uid);  // 要添加的用户

        NetRequest request = new NetRequest(507, url, params){
            @Override
            public Object parse(JSONObject json) throws WrappedException {
                return new GResult<CompanyJob>(json) {
                    @Override
                    public CompanyJob parse(JSONObject json)
                            throws WrappedException {
                        return new CompanyJob(json);
                    }
                };
            }

        };
        getDataFromServer_OAuth(request);

    }


    @Override
    public void callBackForServerSucess(NetRequest request, BaseResult result) {
        // index counts the jobs checked before the one with id "0"; isHave records whether that
        // job was found, so nothing is removed when it is absent.
        int index = 0;
        boolean isHave = false;
        switch (request.getId()) {
            case 504:
                joblist = (ArrayList<CompanyJob>) ((GResult) result).getObjects();


                // Example: job ids "5", "0", "8" stop the loop at the second job with index 1, and
                // remove(1) leaves jobs 5 and 8. remove takes a position here, not an object.
                if(joblist != null && joblist.size()>0){
                    for(CompanyJob c : joblist){
                        if(c.getId().equals("0")){
                            isHave = true;
                            break;
                        }
                        index ++;
                    }
                }
                if(isHave && index>=0)
                    joblist.remove(index);

                // Each job whose uids contain the user's client id adds its name to the user's job
                // text, joined by commas in joblist order. A user with no job text who is in jobs
                // A and B ends with "A,B"; existing text is kept and extended.
                for(SimpleUser su : userList){
                    // Wrapping the id in commas lets inJob match whole ids only.
                    String given_uid = ","+su.getClient_id()+",";

                    for(CompanyJob c : joblist){

                        boolean isIn = inJob(given_uid,c);

                        if(isIn){
                            String h_job = su.getjob();
                            if(isNull(h_job)){
                                h_job = c.getName();
                                su.setjob(h_job);
                            }else{
                                h_job = h_job+","+c.getName();
                                su.setjob(h_job);
                            }
                        }



                    }
                }

                // Redraws so the job names appear, with the current keyword still applied.
                filterData();

                break;

            // On success, returns the selected users under "addusers" with result code -1
            // (Activity.RESULT_OK) and closes.
            case 507:
                ToastUtil.showLongToast(mContext, "添加成功");
                Intent intent = new Intent();
                intent.putParcelableArrayListExtra("addusers",seluserList);
                setResult(-1,intent);
                finish();
                break;



            default:
                break;
        }
    }

    /**
     * Also wraps the job's uids in commas, which turns a whole-id test into a substring test. For
     * example, "3,12,45" becomes ",3,12,45,", which contains ",12," but not ",1,". When
     * isNull(uids) holds, no user matches.
     */
    private boolean inJob(String given_uid,CompanyJob c){
        String uids = c.getUids();

        if(!isNull(uids)){
            if(("," + uids + ",").contains(given_uid)){
                return true;
            }
        }

        return false;
    }



    @Override
    public void callBackForServerFailed(NetRequest request, BaseResult result) {

        switch (request.getId()) {
            case 504:
                ToastUtil.showLongToast(mContext, result.getMsg());
                break;

            case 507:
                ToastUtil.showLongToast(mContext, result.getMsg());
                break;




            default:
                // For other request ids, a toast appears only when the server sent a message.
                if (!isNull(result.getMsg())) {
                    ToastUtil.showLongToast(mContext, result.getMsg());
                }
                break;

        }
    }

    @Override
    protected void callBackForGetDataFailed(int requestCode, int errorCode) {
        super.callBackForGetDataFailed(requestCode, errorCode);
    }

    @Override
    protected void findView() {
        super.findView();
        progressbar = (ProgressBar) findViewById(R.id.progressbar);
        emptyView = (TextView) findViewById(R.id.emptyview);
        emptyLayout = findViewById(R.id.empty_layout);
        mRecyclerView.setEmptyView(emptyLayout);
        title = (TextView) findViewById(R.id.title);
        back = (ImageButton) findViewById(R.id.button_title_left);
        option = (ImageButton) findViewById(R.id.button_title_right);
        right = (TextView) findViewById(R.id.text_right);
        bottom_lay = findViewById(R.id.bottom_lay);
        bottom_lay_top_ty = findViewById(R.id.bottom_lay_top_ty);
        mSelRecyclerView = (RecyclerView) findViewById(R.id.id_recyclerview);
        confirm_btn=(Button) findViewById(R.id.confirm_btn);
    }

    @Override
    protected void setListener() {

        // exittxt, from the base class, is the search field; watcher feeds its text into
        // filterData.
        hideTopTextShowEdit();
        exittxt.setHint("搜索");

        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title.setText("企业成员");
        emptyView.setText("没有可选择的成员");

        right.setVisibility(View.GONE);
        option.setVisibility(View.GONE);

        confirm_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // null covers a click before filterData has created the list.
                if (seluserList == null || seluserList.size() == 0) {
                    ToastUtil.showLongToast(mContext, "请选择成员!");
                    return;
                }

                addToJob();   //添加到职位


            }
        });

        mRecyclerView.setLoadingMoreEnabled(false);    //不需要上拉加载更多

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this); //listview
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL); //vertical
        mRecyclerView.setLayoutManager(mLayoutManager);

        mRecyclerView.setPullRefreshEnabled(false); //下拉刷新没有
        mRecyclerView.setLoadingMoreEnabled(false); //上拉加载更多没有

        exittxt.addTextChangedListener(watcher);

        showSelView();
    }


    /**
     * Shows the bottom selection bar. The adapter settings are applied only if the adapter already
     * exists; otherwise filterData sets multi-select when it creates the adapter.
     */
    private void showSelView() {


        bottom_lay.setVisibility(View.VISIBLE);
        bottom_lay_top_ty.setVisibility(View.VISIBLE);

        if (adapter != null) {
            adapter.setChoiceType(2);
            adapter.setList_type(2);
            adapter.notifyDataSetChanged();
        }

    }





    @Override
    protected void callBeforeDataBack(NetRequest request) {
        switch (request.getId()) {
            case 507:
                showProgressDialog("请稍候");
                break;


            default:
                break;
        }

    }

    @Override
    protected void callAfterDataBack(NetRequest request) {
        switch (request.getId()) {
            case 504:
                cancelProgressDialog();
                break;

            case 507:
                cancelProgressDialog();
                break;

            default:
                break;
        }

    }

    /**
     * Keeps the group's users except those whose client id equals some uids entry exactly. For
     * uids "4,9", users 4 and 9 are dropped but 49 stays. Iterator.remove is used because removing
     * inside a for-each loop would throw ConcurrentModificationException.
     */
    private void getMembers() {  //获得本组中不在该职位的人员
        String user_id = getUser_2().getId();


        userList = AllUserDBClient.get(mappContext, user_id)
                .getGroupUers_s(getUser_2().getId(), groupidstr);

        if(!isNull(uids)){
            String uids_arr[] = uids.split(",");
            Iterator<SimpleUser> it = userList.iterator();
            while(it.hasNext()){
                SimpleUser su =it.next();
                boolean isFound = false;
                for(String s : uids_arr){
                    if(s.equals(su.getClient_id())){
                        isFound = true;
                        break;
                    }
                }
                if(isFound)
                    it.remove();
            }
        }

    }


    /**
     * With an empty keyword, filterDateList is userList itself. Otherwise it is a new list of
     * users whose remark or nickname contains the keyword as a case-sensitive substring: "li"
     * keeps "Alice", but "Li" does not.
     */
    private void filterData() {

        if (TextUtils.isEmpty(keyword)) {

            emptyView.setText("没有可选择的成员");
            filterDateList = userList;
        } else {
            emptyView.setText(R.string.nosearch_content);
            filterDateList = new ArrayList<SimpleUser>(); // add to list
            String u_nickname;
            for (SimpleUser u : userList) {
                // nickname和备注来过滤
                u_nickname = u.getNickname();
                String u_remark = u.getnote_nickname();   //得到备注
                if ((u_remark != null && u_remark.contains(keyword))
                        || u_nickname.contains(keyword)
                        || u_nickname.indexOf(keyword.toString()) != -1) {
                    filterDateList.add(u);
                }
            }
        }

        mRecyclerView.setEmptyView(emptyLayout);
        // The first call builds the adapter and the shared seluserList. Later calls only swap the
        // shown list, so selections survive a change of search text.
        if (adapter == null) {
            adapter = new CompanyJobUserAdapter(this, filterDateList, 2,0); //多选
            seluserList = new ArrayList<SimpleUser>();  //后面在添加
            adapter.setSeledList(seluserList);  //设置选中的为空
            adapter.setShowbottomview(false); //不显示最下端
            adapter.setSeledListener(this); //设置选中监听
            mRecyclerView.setAdapter(adapter);
            adapter.setChoiceType(2); //设置为多选
            mRecyclerView.setVisibility(View.VISIBLE);
        } else {
            adapter.setList(filterDateList);
            adapter.notifyDataSetChanged();
        }
        progressbar.setVisibility(View.GONE);

    }

    /**
     * Each text change filters against the whole current text; the other two callbacks do nothing.
     */
    private TextWatcher watcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            keyword = s.toString();
            filterData();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public void noNetWork() {
        super.noNetWork();
        mRecyclerView.refreshFail();

    }

    /**
     * Selecting a whole group is ignored on this screen.
     */
    @Override
    public void allUsersel(Group group) {

    }

    /**
     * The adapter calls this after changing seluserList.
     */
    @Override
    public void oneUserSel(boolean isSel,int position) {
        fill_bottom_list(isSel,position);
    }



    /**
     * The first call creates a horizontal avatar row over the shared seluserList, so the whole
     * current list shows at once. Later calls announce an insertion, and scroll to it, or a
     * removal at position, which is used as an index into seluserList. The count on the button is
     * refreshed either way.
     */
    private void fill_bottom_list(boolean isSel,int position) {
        if (mSelAdapter == null) {
            mSelAdapter = new AvatarAdapter(this, seluserList);
            mSelRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            mSelRecyclerView.setAdapter(mSelAdapter);
            mSelRecyclerView.setItemAnimator(new DefaultItemAnimator());
        } else {
            if (isSel) {
                mSelAdapter.notifyItemInserted(position);
                mSelRecyclerView.smoothScrollToPosition(position);
            } else {
                mSelAdapter.notifyItemRemoved(position);
            }
        }
        setconfirm_btn();
    }

    /**
     * With 3 users selected, for example, the button reads "确定(3)".
     */
    private void setconfirm_btn() {
        int length_sel = seluserList != null ? seluserList.size() : 0;
        confirm_btn.setText("确定" + "(" + length_sel + ")");
    }
}
