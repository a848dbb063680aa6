/*
 * Shows a grid of course types above a paged, pull-to-refresh course list, and fetches the list
 * for the chosen type from the college_sp_lists service. Every fetch goes through getSubjectType,
 * which reads the shared fields selectedPos, page and page_size at call time and tags the request
 * with id 457. The success and failure callbacks match on that id and read the page actually sent
 * from the request's own params. Picking a type, pulling to refresh and a local pay-success
 * broadcast all reset page to 1 before fetching, while load-more increments it, so page 1 replaces
 * the list and any other page appends.
 */
package org.lanvavo.dingoa.schoolCollege.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.dingoa.BaseActivity;
import org.lanvavo.dingoa.BaseResult;
import org.lanvavo.dingoa.MResult;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.activity.SchoolWebActivity;
import org.lanvavo.dingoa.schoolCollege.adapter.CourseTypeGvAdapter;
import org.lanvavo.dingoa.schoolCollege.adapter.TypeCourseRvAdapter;
import org.lanvavo.dingoa.schoolCollege.entity.CollegeSubjectBean;
import org.lanvavo.dingoa.util.H5UrlFactory;
import org.lanvavo.dingoa.widget.NoScrollGridView;

import xtom.frame.error.WrappedException;
import xtom.frame.net.NetRequest;
import xtom.frame.util.ToastUtil;

public class CourseTypeListActivity extends BaseActivity implements View.OnClickListener {
    private AppBarLayout app_bar;
    private android.content.IntentFilter mFilter;
    private android.content.BroadcastReceiver mReceiver;
    private LocalBroadcastManager broadcastManager;
    private Toolbar toolbar;
    private CoordinatorLayout coordonator;
    private XRecyclerView courseRv;
    private NoScrollGridView courseTypeGv;
    private ImageButton button_title_left;
    private TextView text_title;
    private ImageView title_bottom_line;
    ArrayList<String> courseTypes = new ArrayList<>();

    /**
     * selectedPos is both the index into courseTypes and the type value sent to the server, so the
     * first entry, position 0, is sent as type=0.
     */
    Integer selectedPos = 0;
    /**
     * page is the next 1-based page to request; page_size is both the request size and the
     * threshold for deciding whether more pages exist.
     */
    Integer page = 1;
    Integer page_size = 10;

    /**
     * Backing list for the course adapter: cleared when a page-1 response succeeds and appended to
     * for any later page.
     */
    ArrayList<CollegeSubjectBean> collegeSubjectBeans = new ArrayList<>();
    @Override
    protected void onCreate(Bundle paramBundle) {
        // The layout is set before super.onCreate, and the view fields assigned in findView are
        // used right after it returns, so the base class is relied on to have filled them by then.
        setContentView(R.layout.activity_course_list);
        super.onCreate(paramBundle);
        title_bottom_line.setVisibility(View.GONE);
        initCourseType();
        //初始化课程列表
        initCourseRv();

        // Registered through LocalBroadcastManager, so only in-process local broadcasts with this
        // action reach handleEvent.
        mFilter = new android.content.IntentFilter("org.lanvavo.dingoa.college.pay.success");
        mReceiver = new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handleEvent(intent);
            }
        };
        broadcastManager  = LocalBroadcastManager.getInstance(mappContext);
        broadcastManager.registerReceiver(mReceiver, mFilter);

    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate; without it the manager would keep holding this
        // activity's receiver after destruction.
        broadcastManager.unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    private void handleEvent(Intent intent) {

        if ("org.lanvavo.dingoa.college.pay.success".equals(intent.getAction())) {
            log_i("CourseTypeListActivity------------------------------------支付成功回调");
            // Resetting page to 1 makes the success handler clear the list and reload the current
            // type from the start instead of appending.
            page=1;
            getSubjectType();
        }
    }

    private void initCourseType() {
        courseTypes.add("全部课程");
        courseTypes.add("管理学院");
        courseTypes.add("营销学院");
        courseTypes.add("情感学院");
        courseTypes.add("职场学院");
        courseTypes.add("金融学院");
        courseTypes.add("国学院");
        // The title and the grid highlight both start from selectedPos, which is 0 unless a
        // selectedPos extra was read in getExras; that value must lie in 0 to 6, the indexes of
        // the seven entries above, for this get to succeed.
        text_title.setText(courseTypes.get(selectedPos));
        if (courseTypeGvAdapter == null) {
            courseTypeGvAdapter = new CourseTypeGvAdapter(CourseTypeListActivity.this, courseTypes, selectedPos);
        }
        courseTypeGv.setAdapter(courseTypeGvAdapter);
        courseTypeGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Example: tapping the third cell sets selectedPos to 2, retitles the page, moves
                // the highlight and requests page 1 with type=2, which replaces the current list.
                page = 1;
                selectedPos = position;
                text_title.setText(courseTypes.get(position));
                courseTypeGvAdapter.setSelectedPos(position);
                getSubjectType();

            }
        });
        getSubjectType();
    }

    TypeCourseRvAdapter typeCourseRvAdapter;

    private void initCourseRv() {
        courseRv.setLayoutManager(new LinearLayoutManager(this));
        typeCourseRvAdapter = new TypeCourseRvAdapter(this, collegeSubjectBeans);
        courseRv.setAdapter(typeCourseRvAdapter);
        typeCourseRvAdapter.setOnItemClickSubjectListener(new TypeCourseRvAdapter.OnItemClickSubjectListener() {
            @Override
            public void clickTitleSubjectListener(String sid, String title) {
                //跳转H5课程详情
                Intent intent = new Intent(mappContext, SchoolWebActivity.class);
                // The detail page receives the course id and title as the sid and title query
                // parameters, appended as given.
                intent.putExtra("weburl", H5UrlFactory.getH5SchoolFullHttpUrl("ztjj/ztjj.html?sid=" + sid + "&title=" + title));
                startActivity(intent);
            }
        });
    }

    @Override
    protected boolean onKeyBack() {
        return false;
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    @Override
    protected void findView() {
        button_title_left = (ImageButton) findViewById(R.id.button_title_left);
        text_title = (TextView) findViewById(R.id.text_title);
        title_bottom_line = (ImageView) findViewById(R.id.title_bottom_line);
        courseTypeGv = (NoScrollGridView) findViewById(R.id.courseTypeGv);
        courseRv = ((XRecyclerView) findViewById(R.id.courseRv));
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        app_bar = (AppBarLayout) findViewById(R.id.app_bar);
        coordonator = (CoordinatorLayout) findViewById(R.id.coordonator);
    }

    CourseTypeGvAdapter courseTypeGvAdapter;

    @Override
    protected void getExras() {
        // Defaults to 0, the first type, when the starting intent carries no selectedPos extra.
        selectedPos=mIntent.getIntExtra("selectedPos", 0);
    }

    @Override
    protected void setListener() {
        button_title_left.setOnClickListener(this);

        //下拉刷新和加载更多
        courseRv.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                page = 1;
                getSubjectType();
            }

            @Override
            public void onLoadMore() {
                // Moves to the next page; if that request fails, callBackForServerFailed steps
                // page back again.
                page += 1;
                getSubjectType();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_title_left:
                finish();
                break;
        }
    }

    @Override
    protected void callBeforeDataBack(NetRequest netRequest) {
        int id = netRequest.getId();

    }

    @Override
    protected void callAfterDataBack(NetRequest netRequest) {
        int id = netRequest.getId();

    }

    @Override
    public void callBackForServerSucess(NetRequest netRequest, BaseResult baseResult) {
        switch (netRequest.getId()) {
            case 457:
                MResult<CollegeSubjectBean> mResult = (MResult<CollegeSubjectBean>) baseResult;
                // The page is read from the request's params rather than the page field, because
                // the field may have changed since the request went out; "1" ends the refresh
                // indicator and drops the old rows, anything else ends the load-more footer and
                // keeps them.
                if ("1".equals((String) netRequest.getParams().get("page")))
                {
                    courseRv.refreshSuccess();
                    collegeSubjectBeans.clear();
                }
                else
                {
                    courseRv.loadMoreComplete();
                }
                collegeSubjectBeans.addAll(mResult.getObjects());
                typeCourseRvAdapter.setDatas(collegeSubjectBeans);
                // A short page means no more rows: with page_size 10, a response of 7 items turns
                // load-more off, while exactly 10 leaves it on, so one more request may come back
                // empty.
                if (mResult.getObjects().size() < page_size) {
                    courseRv.setLoadingMoreEnabled(false);
                }
                else
                {
                    courseRv.setLoadingMoreEnabled(true);
                }
                break;
        }
    }

    @Override
    public void callBackForServerFailed(NetRequest netRequest, BaseResult baseResult) {
        switch (netRequest.getId()) {
            case 457:
                ToastUtil.showLongToast(CourseTypeListActivity.this, baseResult.getMsgStr());
                // A failed load-more resets its footer and steps page back, so the next load-more
                // asks for the same page number again.
                String sentPage = netRequest.getParams().get("page");
                if ("1".equals(sentPage))
                {
                    courseRv.refreshFail();
                }
                else
                {
                    courseRv.loadMoreComplete();
                    // The step back is skipped when page changed after the request went out; for
                    // example, if a refresh reset it to 1 while a page-3 load-more was pending,
                    // the stale failure leaves page at 1.
                    if (String.valueOf(page).equals(sentPage)) {
                        page -= 1;
                    }
                }
                break;
        }
    }
    private void getSubjectType()
    {
        String url = addSysWebService("system_service.php?action=college_sp_lists");
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        // All four values are sent as strings; type is the grid position, so type numbers follow
        // the order of courseTypes.
        params.put("type", selectedPos+"");
        params.put("page", page+"");
        params.put("page_size", page_size+"");

        // Id 457 is what both server callbacks switch on to recognise this response; the nested
        // parse turns each JSON object in the result into a CollegeSubjectBean.
        getDataFromServer(new NetRequest(457, url, params) {

            @Override
            public MResult<CollegeSubjectBean> parse(JSONObject jsonObject)
                    throws WrappedException
            {
                return new MResult<CollegeSubjectBean>(jsonObject) {

                    @Override
                    public CollegeSubjectBean parse(JSONObject jsonObject)
                            throws WrappedException {
                        return new CollegeSubjectBean(jsonObject);
                    }
                };
            }
        });
    }
}
