package org.lanvavo.dingoa.schoolCollege.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.dingoa.BasePullFragment;
import org.lanvavo.dingoa.BaseResult;
import org.lanvavo.dingoa.BaseResultObject;
import org.lanvavo.dingoa.MResult;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.activity.CommonWebActivity;
import org.lanvavo.dingoa.activity.FirstPageActivity;
import org.lanvavo.dingoa.activity.SchoolHomePageActivity;
import org.lanvavo.dingoa.activity.SchoolWebActivity;
import org.lanvavo.dingoa.interface2.CollegeShowPointListener;
import org.lanvavo.dingoa.qyxy.SchoolCoursePlayerActivity;
import org.lanvavo.dingoa.schoolCollege.activity.CollegeSearchCourseActivity;
import org.lanvavo.dingoa.schoolCollege.activity.CourseTypeListActivity;
import org.lanvavo.dingoa.schoolCollege.adapter.CollegeRvAdapter;
import org.lanvavo.dingoa.schoolCollege.entity.CollegeContentBean;
import org.lanvavo.dingoa.schoolCollege.entity.CollegeIndex;
import org.lanvavo.dingoa.schoolCollege.entity.CollegeTypeNum;
import org.lanvavo.dingoa.schoolCollege.entity.Dynamics;
import org.lanvavo.dingoa.util.BaseUtil;
import org.lanvavo.dingoa.util.H5UrlFactory;
import org.lanvavo.dingoa.view.PullRefreshView;

import xtom.frame.error.WrappedException;
import xtom.frame.net.NetRequest;
import xtom.frame.util.PrefsUtil;
import xtom.frame.util.ToastUtil;

public class CollegeFragment extends BasePullFragment implements View.OnClickListener {

    private View titleTxt;
    private View titleLay;

    private ImageButton collegeSearch;

    private XRecyclerView mrecyclerView;
    CollegeRvAdapter collegeRvAdapter;
    private LinearLayoutManager layoutManager;

    private ProgressBar progressbar;
    private Drawable progressdrawable;

    ArrayList<CollegeContentBean> collegeContentBeans;
    private int title_move_threshold = 0;
    private ArrayList<CollegeContentBean> collegeCourse = new ArrayList<>();
    CollegeIndex collegeIndex;

    public static boolean COLLEGEHASNEWCOURSE = false;
    public static boolean COLLEGEHASNEWDYAMICS = false;
    private int remote= -1;
    // the next page of the course list; a new index starts it again at 1
    private int coursePage = 1;


    private CollegeShowPointListener listener;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement CollegeShowPointListener, or this cast throws
        // ClassCastException when the fragment is attached.
        listener = (CollegeShowPointListener)context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_college);
        // setContentView runs before super.onCreate, so the base class has the layout when it
        // calls findView; pullRefreshView and progressbar are only assigned there, and the calls
        // below would throw if this order were swapped.
        super.onCreate(savedInstanceState);
        pullRefreshView.setOnStartListener(new PullRefreshView.OnStartListener() {
            @Override
            public void onStartRefresh(PullRefreshView refreshView) {
                log_i("PullRefreshView.OnStartListener------------------onStartRefresh");
                getCollegeIndexLists();
                getDynamics();
            }
        });

        initRecyclerView();

        pullRefreshView.setOnMoveListener(onMoveListener);
        progressdrawable = getResources().getDrawable(R.anim.progress);
        progressbar.setIndeterminateDrawable(progressdrawable);
        progressbar.setIndeterminate(true);
        // Converts 85dp to pixels with rounding; at density 3.0 this gives (int)(255 + 0.5) = 255.
        pullDownDistance = (int) (85 * getResources().getDisplayMetrics().density + 0.5f);
        getCollegeIndexLists();
        getDynamics();

        // 注册广播
        mFilter = new IntentFilter("org.lanvavo.dingoa.college.pay.success");
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handleEvent(intent);
            }
        };
        broadcastManager = LocalBroadcastManager.getInstance(mappContext);
        broadcastManager.registerReceiver(mReceiver, mFilter);
    }

    // =======================广播接受=================================
    private IntentFilter mFilter;
    private BroadcastReceiver mReceiver;
    private LocalBroadcastManager broadcastManager;
    private void handleEvent(Intent intent){
        // On payment success the index and the course list are reloaded so that bought content
        // shows its new state.
        if("org.lanvavo.dingoa.college.pay.success".equals(intent.getAction())){
            log_i("CollegeFragment------------------------------------支付成功回调");
            getCollegeIndexLists();
            getCollegeCourse();
        }
    }




    private void initRecyclerView(){
        // The adapter and its listeners are set up only once. The dynamics click listener below is
        // reset on every call.
        if(collegeRvAdapter == null){
            layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            mrecyclerView.setLayoutManager(layoutManager);
            collegeRvAdapter = new CollegeRvAdapter(getContext());
            mrecyclerView.setAdapter(collegeRvAdapter);
            //设置是否可以加载更多
            mrecyclerView.setLoadingMoreEnabled(true);
            //设置监听器
            mrecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
                @Override
                public void onRefresh() {
                }

                @Override
                public void onLoadMore() { getCollegeCourse(); }
            });
        // Pull-to-refresh is handled by the outer PullRefreshView, so the list's own refresh is
        // turned off and only load-more stays.
        mrecyclerView.setPullRefreshEnabled(false);

            //  设置监听  大学顶部切换跳转  课程分类   课程搜索
            collegeRvAdapter.setOnItemClickTitleListener(new CollegeRvAdapter.OnItemClickTitleListener() {
                @Override
                public void clickTitleTypeListener(int type) {
                    if(type == 0){
                        BaseUtil.setUmengEvent(getContext(), "700_daxue_all_classify");
                    }else if(1 == type){
                        BaseUtil.setUmengEvent(getContext(), "700_daxue_manage_classify");
                    }else if(2 == type){
                        BaseUtil.setUmengEvent(getContext(), "700_daxue_marketing_classify");
                    }else if(3 == type){
                        BaseUtil.setUmengEvent(getContext(), "700_daxue_affective_classify");
                    }else if(4 == type){
                        BaseUtil.setUmengEvent(getContext(), "700_daxue_work_classify");
                    }else if(5 == type){
                        BaseUtil.setUmengEvent(getContext(), "700_daxue_financial_classify");
                    }else if(6 == type){
                        BaseUtil.setUmengEvent(getContext(), "700_daxue_guoxue_classify");
                    }

                    Intent intent = new Intent(getContext(), CourseTypeListActivity.class);
                    intent.putExtra("selectedPos", type);
                    startActivity(intent);
                    // Passing null recomputes the flag against the last remote total, in case
                    // opening the category list changed the stored per-category counts.
                    checkShowNewPoint(null);
                }

                @Override
                public void clickTitleSearchListener() {
                    BaseUtil.setUmengEvent(getContext(), "700_daxue_search");
                    Intent intent = new Intent(getContext(), CollegeSearchCourseActivity.class);
                    startActivity(intent);
                }

                @Override
                public void clickTitleExchangeListener() {
                    Intent intent = new Intent(mappContext, SchoolWebActivity.class);
                    intent.putExtra("weburl", H5UrlFactory.getH5SchoolFullHttpUrl("code/code.html"));
                    startActivity(intent);
                }

                @Override
                public void clickTitleSwitchListener(String weburl) {
                    // An empty banner URL is ignored, so no event is logged and no page is opened.
                    if(!TextUtils.isEmpty(weburl)){
                        BaseUtil.setUmengEvent(getContext(), "700_daxue_banner");
                        Intent intent = new Intent(mappContext, SchoolWebActivity.class);
                        intent.putExtra("weburl", weburl);
                        startActivity(intent);
                    }
                }
            });

            //  单个课程或者专题点击回调
            collegeRvAdapter.setOnItemClickSubjectOrCourseListener(new CollegeRvAdapter.OnItemClickSubjectOrCourseListener() {
                @Override
                public void clickSubjectListener(String specialId, String title) {
                    BaseUtil.setUmengEvent(getContext(), "700_daxue_kechengzhuantixiangqing");
                    Intent intent = new Intent(mappContext, SchoolWebActivity.class);
                    intent.putExtra("weburl", H5UrlFactory.getH5SchoolFullHttpUrl("ztjj/ztjj.html?sid="+ specialId +"&title=" + title));
                    startActivity(intent);

                }

                @Override
                public void clickSubjectBuyAreaListener(String specialId, String price) {
                    Intent intent=new Intent(getActivity(),SchoolHomePageActivity.class);
                    startActivity(intent);

                }


                @Override
                public void clickCourseListener(String sid, String specialId, String couseTitle, String isVideo) { // 课程点击
                    BaseUtil.setUmengEvent(getContext(), "700_daxue_kechengzhuantixiangqing");
                    // An isVideo of "1" opens the web video page. Any other value, null included,
                    // opens the native audio player.
                    if("1".equals(isVideo)){
                        // 视频播放页
                        Intent intent = new Intent(mappContext, SchoolWebActivity.class);
                        intent.putExtra("weburl", H5UrlFactory.getH5SchoolFullHttpUrl("playAudio/playVideo.html?id="+ sid + "&sid=" + specialId + "&title=" + couseTitle));
                        startActivity(intent);
                    }else{
                        // 音频播放页
                        SchoolCoursePlayerActivity.startAction(getActivity(), sid, specialId, couseTitle);
                    }
                }

            });

        }
        // 点击好友动态回调
        collegeRvAdapter.setCollegeDyamicsClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the adapter's dynamic and the static flag before opening the page hides
                // the entry and the host's point at once.
                collegeRvAdapter.setDymics(null);
                COLLEGEHASNEWDYAMICS = false;
                listener.doCheck();
                String weburl = H5UrlFactory.getH5dyamics(getToken());
                Intent intent = new Intent(getActivity(), CommonWebActivity.class);
                intent.putExtra("weburl", weburl);
                startActivity(intent);
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        log_i("CollegeFragment------------------------------onResume");
        animateUpFromCreat();
        if(collegeRvAdapter != null){
            collegeRvAdapter.setSwitchPicStart();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        log_i("CollegeFragment------------------------------onPause");

        if(collegeRvAdapter != null){
            collegeRvAdapter.setSwitchPicStop();
        }
    }

    @Override
    public void onDestroy() {
        broadcastManager.unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    boolean hidden;
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.hidden = hidden;
        log_i("CollegeFragment------------------------------onHiddenChanged:"+hidden);
        // The picture switcher is stopped while hidden and restarted when shown, matching onPause
        // and onResume, so it does not run off screen.
        if(hidden){
            if(collegeRvAdapter != null){
                collegeRvAdapter.setSwitchPicStop();
            }
        }else{
            if(collegeRvAdapter != null){
                collegeRvAdapter.setSwitchPicStart();
            }
        }
        // Showing the fragment again refetches the latest dynamic.
        if(!hidden){
            getDynamics();
        }
    }

    /**
     * 获取大学的接口列表类型
     */
    private void getCollegeIndexLists(){
        String ac = "system_service.php?action=college_index";
        String url = addSysWebService(ac);

        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());

        NetRequest request = new NetRequest(455, url, params) {
            @Override
            public BaseResultObject parse(JSONObject json) throws WrappedException {
                return new BaseResultObject<CollegeIndex>(json) {

                    @Override
                    public CollegeIndex parse(JSONObject j) throws WrappedException {
                        return new CollegeIndex(j);
                    }
                };
            }
        };
        getDataFromServer(request);
    }


    private void getCollegeTypeNum(){
        String ac = "system_service.php?action=college_sp_new";
        String url = addSysWebService(ac);

        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());

        NetRequest request = new NetRequest(458, url, params) {
            @Override
            public BaseResultObject parse(JSONObject json) throws WrappedException {
                return new BaseResultObject<CollegeTypeNum>(json) {

                    @Override
                    public CollegeTypeNum parse(JSONObject j) throws WrappedException {
                        return new CollegeTypeNum(j);
                    }
                };
            }
        };
        getDataFromServer(request);
    }


    /**
     * 获取大学精品课程列表
     */
    private void getCollegeCourse(){
        String ac = "system_service.php?action=college_competitive_new";
        String url = addSysWebService(ac);

        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("page", String.valueOf(coursePage));

        NetRequest request = new NetRequest(456, url, params) {
            @Override
            public MResult parse(JSONObject json) throws WrappedException {
                return new MResult<CollegeContentBean>(json) {

                    @Override
                    public CollegeContentBean parse(JSONObject j) throws WrappedException {
                        return new CollegeContentBean(j);
                    }
                };
            }
        };
        getDataFromServer(request);
    }

    private void getDynamics() {
        String url = addSysWebService("system_service.php?action=get_friend_action_last");

        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());

        NetRequest request = new NetRequest(482,url,params){
            @Override
            public MResult parse(JSONObject json) throws WrappedException {
                return new MResult<Dynamics>(json) {

                    @Override
                    public Dynamics parse(JSONObject json) throws WrappedException {
                        return Dynamics.objectFromData(json.toString());
                    }
                };
            }
        };
        getDataFromServer(request);
    }


    @Override
    protected void findView() {
        collegeSearch = (ImageButton)rootView.findViewById(R.id.collegeSearch);
        pullRefreshView = (PullRefreshView) rootView.findViewById(R.id.frag_pull_view);
        // The inner pull view carries the PullRefreshView as its tag so that other code can reach
        // it from that view.
        rootView.findViewById(R.id.pullview).setTag(pullRefreshView);
        progressbar = (ProgressBar) rootView.findViewById(R.id.teammember_progress);
        mrecyclerView = (XRecyclerView)rootView.findViewById(R.id.list);

        titleFront = rootView.findViewById(R.id.title_front);
        gradientTopView = rootView.findViewById(R.id.gradientTopView);
        titleTxt = rootView.findViewById(R.id.title_txt);
        titleLay = rootView.findViewById(R.id.collegeTitle);
        contentView = rootView.findViewById(R.id.contentView);
    }

    @Override
    protected void setListener() {
        collegeSearch.setOnClickListener(this);

        mrecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if(layoutManager == null){
                    layoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();
                }
                int findFirstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                // The title bar is hidden only while item 1 is the first visible item and has
                // scrolled up by no more than the threshold. Once it is past the threshold, or any
                // other item leads, the title bar stays visible.
                if(findFirstVisibleItemPosition == 1){
                    View view = layoutManager.findViewByPosition(1);
                    // When item 1 is first visible its view is laid out, so findViewByPosition
                    // returns it here.
                    int top = view.getTop();
                    log_w("onScrolled top =" + top);
                    if(title_move_threshold == 0){
                        // The threshold is computed lazily as 53dp in pixels, because the
                        // context-based conversion is done once on first scroll and then reused.
                        title_move_threshold = BaseUtil.dip2px(mappContext, 53f);
                    }
                    if((0 - top) > title_move_threshold){
                        titleLay.setVisibility(View.VISIBLE);
                    }else{
                        titleLay.setVisibility(View.GONE);
                    }
                }else{
                    titleLay.setVisibility(View.VISIBLE);
                }
            }
        });
    }


    private PullRefreshView.OnMoveListener onMoveListener = new PullRefreshView.OnMoveListener() { //拉动刷新时调用
        @Override
        public void onMove(int paramAnonymousInt) {
            ((FirstPageActivity) getActivity()).getOnMoveListener().onMove(paramAnonymousInt);
            setPullViewsStatus(paramAnonymousInt);
            log_i("onMoveListener--------------------------onMove");
        }

        @Override
        public void onDown() {
            ((FirstPageActivity) getActivity()).getOnMoveListener().onDown();
            titleTxt.setVisibility(View.VISIBLE);
            collegeSearch.setVisibility(View.VISIBLE);
            titleFront.setVisibility(View.GONE);
            setGradientTopView(0);
            pullRefreshView.maskRefreshView();
            hideMe();
            log_i("onMoveListener--------------------------onDown");
        }

        @Override
        public void onRefreshFinish() {
            if (titleTxt.getVisibility() != View.VISIBLE) {
                titleTxt.setVisibility(View.VISIBLE);
                collegeSearch.setVisibility(View.VISIBLE);

            }
        }
    };

    @Override
    public void onClick(View v) {
        if(v == collegeSearch){
            BaseUtil.setUmengEvent(getContext(), "700_daxue_search");
            startActivity(new Intent(getContext(), CollegeSearchCourseActivity.class));
        }
    }

    @Override
    protected void callBeforeDataBack(NetRequest request) {
        switch (request.getId()) {
        }
    }

    @Override
    protected void callAfterDataBack(NetRequest request) {
        switch (request.getId()) {
        }
    }

    @Override
    public void callBackForServerSucess(NetRequest request, BaseResult result) {
        switch (request.getId()) {
            case 455:
                progressdrawable = null;
                progressbar.setIndeterminateDrawable(null);
                progressbar.setIndeterminate(false);

                // The indeterminate progress shows only until the first index load finishes,
                // whether it succeeds or fails. After that its drawable is dropped and later
                // refreshes rely on the pull view.
                progressbar.setVisibility(View.GONE);
                pullRefreshView.refreshSuccess();
                ArrayList<CollegeIndex> objs = ((BaseResultObject<CollegeIndex>) result).getObjects();
                // Only the first object is used. An empty result here would throw
                // IndexOutOfBoundsException.
                collegeIndex = objs.get(0);
                // 传递到adapter 里面
                collegeRvAdapter.setCollegeIndex(collegeIndex);

                // The course list and the category counts are requested only after the index has
                // arrived and been handed to the adapter.
                coursePage = 1;
                getCollegeCourse();
                getCollegeTypeNum();
                break;
            case 456:
                MResult<CollegeContentBean> collegeMResult = ((MResult<CollegeContentBean>) result);
                ArrayList<CollegeContentBean> collegeContent = collegeMResult.getObjects();
                mrecyclerView.loadMoreComplete();
                // An empty or null page turns off load-more so the list stops asking. A failed
                // request does the same, and a later non-empty page turns it back on.
                if(collegeContent != null && collegeContent.size() >0) {
                    coursePage++;
                    mrecyclerView.setLoadingMoreEnabled(true);
                    collegeRvAdapter.setCollegeContentBeans(collegeContent);
                }else{
                    mrecyclerView.setLoadingMoreEnabled(false);
                }
                break;
            case 458:
                BaseResultObject<CollegeTypeNum> baseResultObject = (BaseResultObject<CollegeTypeNum>)result;
                ArrayList<CollegeTypeNum> objects = baseResultObject.getObjects();
                // The category counts are applied only when the server returns at least one
                // object.
                if(objects.size() > 0 ){
                    CollegeTypeNum num = objects.get(0);
                    collegeRvAdapter.setCollegeTypeNum(num);
                    checkShowNewPoint(num);
                }
                break;

            case 482:
                MResult<Dynamics>  dynamics = (MResult<Dynamics>)result;
                ArrayList<Dynamics> allSpectas = dynamics.getObjects();
                // Only the latest dynamic is shown. The flag and host check fire only when one
                // exists, and clicking the dynamics entry clears both.
                if(allSpectas.size() > 0){
                    Dynamics actas = allSpectas.get(0);
                    collegeRvAdapter.setDymics(actas);
                    COLLEGEHASNEWDYAMICS = true;
                    Log.d("devlog", "学院动态123");
                    listener.doCheck();
                }
                break;
        }
    }

    // 服务端课程总数多于本地记录的总数时显示上新红点
    private void checkShowNewPoint(CollegeTypeNum num) {
        if(num != null){
            // Sums six category counts; with counts 3, 2, 4, 1, 0 and 5 remote is 15, and stored
            // counts summing to 12 give remote > local, so the flag is set.
            remote = num.getOne() + num.getTwo() + num.getThree() + num.getFour() + num.getFive() + num.getSix() ;
        }
        int local = PrefsUtil.getIntWithDefault(mappContext, "one",0)
                + PrefsUtil.getIntWithDefault(mappContext, "two",0)
                + PrefsUtil.getIntWithDefault(mappContext, "three",0)
                + PrefsUtil.getIntWithDefault(mappContext, "four",0)
                + PrefsUtil.getIntWithDefault(mappContext, "five",0)
                + PrefsUtil.getIntWithDefault(mappContext, "six",0);
        // Both conditions are needed: local > 0 stops a fresh install from flagging every course
        // as new.
        if(local >0 && remote > local){
            COLLEGEHASNEWCOURSE = true;
            Log.d("devlog", "课程上新123");
        }else{
            COLLEGEHASNEWCOURSE = false;
        }
        // The host is notified on every check, including when the flag turns false, so it can hide
        // the point again.
        listener.doCheck();
    }

    @Override
    public void callBackForServerFailed(NetRequest request, BaseResult result) {
        switch (request.getId()) {

            case 455:
                ToastUtil.showLongToast(getContext(), result.getMsgStr());
                progressdrawable = null;
                progressbar.setIndeterminateDrawable(null);
                progressbar.setIndeterminate(false);
                progressbar.setVisibility(View.GONE);
                pullRefreshView.refreshFailed();
                break;
            case 456:
                // A failed course page disables load-more without a toast, and the index failure
                // already reports the error.
                mrecyclerView.setLoadingMoreEnabled(false);
                break;
            case 458:
                ToastUtil.showLongToast(getContext(), result.getMsgStr());

                break;
        }
    }

    private void setPullViewsStatus(int ddy) {
        setGradientTopView(ddy);
    }
}
