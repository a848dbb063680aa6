/*
 * Lets the user pick members of a job and removes them from it on the server. The candidates come
 * from TempDataUtil rather than the database and are not filtered by the job's uids. They are
 * shown in the same searchable multi-select list used for adding members, and the job and group id
 * come from the launching intent. Picks collect in seluserList, shared with the list adapter and
 * the avatar row. Confirming sends request 514, which on success drops the removed users from
 * userList, sets RESULT_OK and closes.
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
import org.lanvavo.dingoa.db.GroupListDBClient;
import org.lanvavo.dingoa.entity.CompanyJob;
import org.lanvavo.dingoa.entity.Group;
import org.lanvavo.dingoa.entity.SimpleUser;
import org.lanvavo.dingoa.interface2.MyChangeSelListener;
import org.lanvavo.dingoa.util.TempDataUtil;

import xtom.frame.error.WrappedException;
import xtom.frame.net.NetRequest;
import xtom.frame.util.ToastUtil;

/**
 * Implements MyChangeSelListener so that the list adapter can report each check or uncheck through
 * oneUserSel.
 */
public class CompanyJobDelMemberActivity extends BaseCompatUIContorlActivity implements MyChangeSelListener {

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
     * Taken as is from TempDataUtil's getUserList in getMembers. filterDateList is this same list
     * when no keyword is set.
     */
    private ArrayList<SimpleUser> userList;

    /**
     * Created once, in the first filterData call, and shared with the list adapter and the avatar
     * adapter. It is null before that, which setconfirm_btn and the confirm click allow for.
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

    private String uids = null;

    private String company_id;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.company_activity_selmember);

        // Must run before filterData, which reads userList.
        getMembers();  //获得职位原有的人员

        // seluserList is still null here, so the button shows a count of 0.
        setconfirm_btn();

        filterData(); //显示数据

        // The lookup only records company_id; unlike the add screen, the title and the list do not
        // depend on it.
        Group g = GroupListDBClient.get(mappContext).select(groupidstr,getUser_2().getId());
        if(g != null){
            company_id = g.getCompany_id();
        }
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

    /**
     * The intent must carry a companyJob, because its uids are read at once.
     */
    @Override
    protected void getExras() {
        groupidstr = this.getIntent().getStringExtra("groupidstr");
        companyJob = this.getIntent().getParcelableExtra("companyJob");
        uids = companyJob.getUids();
    }


    /**
     * Posts the job id and the selected client ids to positions/employees/remove as request 514;
     * the reply items are parsed as plain BaseResult objects.
     */
    private void delFromJob(){

        String url = addCompanyWebService("positions/employees/remove");
        Map<String,String> params = new HashMap<String,String>();
        params.put("id",companyJob.getId());   //职位ID

        int i = 0;
        int length = seluserList.size();
        String uid = "";
        // Joins ids with commas and no trailing comma: for selected ids 7 and 9, length is 2, so
        // only i = 0 adds a comma, giving "7,9".
        for(SimpleUser su : seluserList){
            if(i<length-1)
                uid += su.getClient_id()+",";
            else
                uid += su.getClient_id();
            i++;
        }
        params.put("uids",uid);  // 要移除的用户

        NetRequest request = new NetRequest(514, url, params){
            @Override
            public Object parse(JSONObject json) throws WrappedException {
                return new GResult<BaseResult>(json) {
                    @Override
                    public BaseResult parse(JSONObject json)
                            throws WrappedException {
                        return new BaseResult(json);
                    }
                };
            }

        };
        getDataFromServer_OAuth(request);

    }


    @Override
    public void callBackForServerSucess(NetRequest request, BaseResult result) {

        switch (request.getId()) {


            case 514:
                ToastUtil.showLongToast(mContext, "移除成功");

                // Drops from userList every user that isSame matches with a selected user.
                // Iterator.remove avoids ConcurrentModificationException, and the break stops
                // matching once a user is removed.
                Iterator<SimpleUser> siuserIt = userList.iterator();
                while(siuserIt.hasNext()){
                    SimpleUser su = siuserIt.next();
                    for(SimpleUser sun : seluserList){
                        if(su.isSame(sun)){
                            siuserIt.remove();
                            break;
                        }
                    }
                }



                // -1 is Activity.RESULT_OK; the intent carries no extras, so the caller learns
                // only that the removal succeeded.
                setResult(-1,new Intent());
                finish();
                break;



            default:
                break;
        }
    }



    @Override
    public void callBackForServerFailed(NetRequest request, BaseResult result) {

        switch (request.getId()) {
            case 514:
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
        title.setText("移除成员");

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

                delFromJob();   //移除职位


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





    /**
     * Only the remove request shows the blocking dialog.
     */
    @Override
    protected void callBeforeDataBack(NetRequest request) {
        switch (request.getId()) {
            case 514:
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

            case 514:
                cancelProgressDialog();
                break;

            default:
                break;
        }

    }

    /**
     * Unlike the add screen, no ids are excluded here; every user in the list becomes a candidate.
     */
    private void getMembers() {  //获得原来的人员

        userList = TempDataUtil.getInstance().getUserList();

    }


    /**
     * With an empty keyword, filterDateList is userList itself. Otherwise it is a new list of
     * users whose remark or nickname contains the keyword as a case-sensitive substring. The
     * empty-view text is not changed here.
     */
    private void filterData() {

        if (TextUtils.isEmpty(keyword)) {

            filterDateList = userList;
        } else {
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
     * The first call creates a horizontal avatar row over the shared seluserList. Later calls
     * announce an insertion, and scroll to it, or a removal at position, which is used as an index
     * into seluserList. The count on the button is refreshed either way.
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
     * With 2 users selected, for example, the button reads "移除(2)".
     */
    private void setconfirm_btn() {
        int length_sel = seluserList != null ? seluserList.size() : 0;
        confirm_btn.setText("移除" + "(" + length_sel + ")");
    }
}
