/*
 * A keyword search screen for an info feed. It reads a search address, a length limit, hot words
 * and an optional preset keyword from the launching intent. It submits the typed text, or else the
 * hint, as a paged search request and shows the results in a RecyclerView with load-more paging.
 * The fields mFilterString, mCurrentPage and isRefresh are set by doSearch and read again in
 * callBackForServerData and the load-more listener, so each page continues the last search. A
 * local broadcast removes a listed item by id, and the item menu sends dislike feedback.
 */
package org.lanvavo.dingoa.infostream.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.flyco.tablayout.SlidingTabLayout;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.lanvavo.dingoa.BaseFragmentActivity;
import org.lanvavo.dingoa.BaseResult;
import org.lanvavo.dingoa.MResult;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.entity.InfoNews;
import org.lanvavo.dingoa.entity.InfoSearchTag;
import org.lanvavo.dingoa.entity.InfoTab;
import org.lanvavo.dingoa.infostream.adapter.NewsAdapter;
import org.lanvavo.dingoa.infostream.fragment.SearchInfoFragment;
import org.lanvavo.dingoa.infostream.interface2.IHotwordListener;
import org.lanvavo.dingoa.interface2.IInfoSearchListener;
import org.lanvavo.dingoa.interface2.InoInterestListener;
import org.lanvavo.dingoa.view.CustomLoadMoreView;

import xtom.frame.net.NetRequest;
import xtom.frame.error.WrappedException;

/**
 * Hosts two areas: mContentLayout, a pager holding one SearchInfoFragment, shown before a search,
 * and mRv, the result list, shown once a search runs; the hot-word and search interfaces let other
 * code set the hint or start a search here.
 */
public class SearchInfoActivity extends BaseFragmentActivity implements IHotwordListener,IInfoSearchListener{

    private String search_url;
    /**
     * Zero or less means no length filter is installed on the input box.
     */
    private int max_searchlength;
    private List<String> hotwords;
    private EditText edit_txt;
    private ImageView del_search;
    private TextView cancel_search;
    private RecyclerView mRv;
    private NewsAdapter newsAdapter;
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    private SearchInfoFragment mCurrentFragment;
    private String[] mTitles;
    private MyPagerAdapter adapter;
    private int currentItem = 0;
    /**
     * Backing list shared with newsAdapter: cleared on a refresh search, appended on each page,
     * and trimmed by handleEvent, so every change must be followed by an adapter notify.
     */
    private List<InfoNews.DataBeanX.DataBean> mList = new ArrayList<>();
    private String keyword;
    private BroadcastReceiver mInfoReceiver;
    /**
     * Page number that the next request asks for; reset by doSearch and advanced after each
     * successful response.
     */
    private int mCurrentPage = 1;
    private ProgressBar progressbar;
    /**
     * Sent as page_size and compared with the returned row count to decide whether another page
     * may exist.
     */
    private int PAGE_SIZE = 30;
    private List<InfoTab> newList;
    private LinearLayout mContentLayout;
    private SlidingTabLayout mTabLayout;
    private ViewPager mVp;
    private String mSearchStringfromOutSide;
    /**
     * Last keyword sent, reused by load-more so later pages belong to the same search.
     */
    private String mFilterString;
    /**
     * Set by doSearch and read when the response arrives, to decide whether existing rows are
     * replaced or appended to.
     */
    private boolean isRefresh;

    @Override
    protected void setStatusBar() {
        // Below API 23 nothing changes; above it the content is laid out behind a transparent
        // status bar and the base helper adds the dark-icon flag.
        if (Build.VERSION.SDK_INT >= 23) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            flags = setStatusBarDarkFont(flags, true);
            getWindow().getDecorView().setSystemUiVisibility(flags);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.searchweb_activity);
        super.onCreate(savedInstanceState);
        // The receiver only reacts to this action, and handleEvent checks the action again before
        // removing an item.
        IntentFilter filter = new IntentFilter("org.lanvavo.dingoa.infoflow.empty");
        mInfoReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handleEvent(intent);
            }
        };
        LocalBroadcastManager.getInstance(mappContext).registerReceiver(
                mInfoReceiver, filter);
        // Depends on getExras having already filled mSearchStringfromOutSide; a preset keyword
        // starts a first-page refresh search right away.
        if (!TextUtils.isEmpty(mSearchStringfromOutSide)){
            doSearch(mSearchStringfromOutSide, 1, true);
        }
    }

    @Override
    public void callBackForServerSucess(NetRequest req, BaseResult res) {

    }

    @Override
    public void callBackForServerFailed(NetRequest req, BaseResult res) {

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
    protected void getExras() {
        search_url = getIntent().getStringExtra("search_url");
        // With the extra missing, the default 0 leaves the input unlimited, per setListener.
        max_searchlength = getIntent().getIntExtra("max_searchlength", 0);
        hotwords = (List<String>) getIntent().getSerializableExtra("hotwords");
        mSearchStringfromOutSide = (String) getIntent().getSerializableExtra("searchStringfromOutSide");
    }

    @Override
    protected void findView() {
        edit_txt = (EditText)findViewById(R.id.edit_txt);
        // Only the first hot word becomes the hint, and submitting an empty box later searches for
        // that hint.
        if (hotwords != null && hotwords.size() > 0) {
            edit_txt.setHint(hotwords.get(0));
        }
        del_search = (ImageView)findViewById(R.id.del_search);
        cancel_search = (TextView)findViewById(R.id.cancel_search);
        mRv = (RecyclerView)findViewById(R.id.rv);
        LinearLayoutManager layoutManager=new LinearLayoutManager(this);
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        mRv.setLayoutManager(layoutManager);
        mContentLayout = (LinearLayout)findViewById(R.id.contentlayout);
        progressbar = (ProgressBar)findViewById(R.id.progressbar);
        mTabLayout = (SlidingTabLayout)findViewById(R.id.tablayout);
        mVp = (ViewPager)findViewById(R.id.vp);
        initdata();
    }
    /**
     * Builds the pager from one fragment, binds tabs only when titles exist, and sets up the
     * result adapter over mList with a custom load-more footer and an empty-result view.
     */
    private void initdata() {
        mFragments.add(SearchInfoFragment.getInstance(hotwords));
        adapter=new MyPagerAdapter(getSupportFragmentManager());
        mVp.setAdapter(adapter);
        if (mTitles != null && mTitles.length>0){
            mTabLayout.setViewPager(mVp, mTitles);
        }
        newsAdapter = new NewsAdapter(mList, mContext);
        newsAdapter.setLoadMoreView(new CustomLoadMoreView());
        View view= View.inflate(this, R.layout.emptylayout_noresult,null);
        mRv.setAdapter(newsAdapter);
        newsAdapter.setEmptyView(view);
        newsAdapter.setType(NewsAdapter.SEARCH);
        newsAdapter.setItemOnClickListener(new onItemClickListener());
    }

    /**
     * Routes a tapped row by its type (video or not) and source_type: "1" opens the media variant,
     * "0" the plain one, and any other value opens nothing.
     */
    private class onItemClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            //点击条目
            InfoNews.DataBeanX.DataBean item=(InfoNews.DataBeanX.DataBean)v.getTag();
            //infoid,author_id
            if ("video".equals(item.getType())){
                if ("1".equals(item.getSource_type())){
                    InfoStreamVideoActivity.startMediaActivity(mContext,item.getId(),item.getAuthor_id(),false);
                }else if("0".equals(item.getSource_type())){
                    InfoStreamVideoActivity.startActivity(mContext,item.getId(),item.getAuthor_id(),false);
                }
            }else {
                if ("1".equals(item.getSource_type())){
                    InfoStreamWebActivity.startMediaActivity(mContext,item.getId(),item.getAuthor_id(),false);
                }else if("0".equals(item.getSource_type())){
                    InfoStreamWebActivity.startActivity(mContext,item.getId(),item.getAuthor_id(),false);
                }
            }
        }
    }

    @Override
    protected void setListener() {
        cancel_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        del_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text also swaps back from the result list to the content layout.
                edit_txt.setText("");
                mContentLayout.setVisibility(View.VISIBLE);
                mRv.setVisibility(View.GONE);
            }
        });
        edit_txt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The return value reports whether the action was consumed; other IME actions fall
                // through with false.
                boolean flag = false;
                if(actionId ==EditorInfo.IME_ACTION_SEARCH
                        ||actionId==EditorInfo.IME_ACTION_GO){//搜索键和前往键都做完全相同的操作

                    // Typed text wins; otherwise the hint is used unless it is the default
                    // placeholder hint. If both are empty, keyword keeps its previous value, so it
                    // is null only before any search.
                    if (!TextUtils.isEmpty(v.getText().toString())) {
                        keyword = v.getText().toString();
                    }else if (!TextUtils.isEmpty(v.getHint().toString()) && !"搜索".equals(v.getHint().toString())) {
                        keyword = (String) v.getHint();
                    }
                    if (isNull(keyword)) {
                        return true;
                    }
                    mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    mContentLayout.setVisibility(View.GONE);
                    flag = true;
                    saveTag(keyword);
                    //开启搜索的请求；
                    doSearch(keyword, 1, true);
                }
                return flag;
            }
        });
        edit_txt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button shows only while the box holds at least one character.
                if (s.length() > 0){
                    del_search.setVisibility(View.VISIBLE);
                }else {
                    del_search.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        if (max_searchlength > 0){
            edit_txt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(max_searchlength)});
        }
        newsAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // After a one-second delay, asks for mCurrentPage of the last keyword with
                // isRefresh false, so the rows are appended rather than replaced.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isRefresh = false;
                        doSearch(mFilterString,mCurrentPage,false);
                    }
                },1000);
            }
        });
        newsAdapter.setNointerestListener(new InoInterestListener() {
            @Override
            public void onNoInterest(List<NewsAdapter.Tag> tags,String infoId) {
                doDislike(tags,infoId);
            }
        });
    }
    /**
     * Each call stores a new InfoSearchTag record; nothing here checks for an existing record with
     * the same keyword.
     */
    private void saveTag(String keyword) {
        InfoSearchTag tab = new InfoSearchTag();
        tab.setTagString(keyword);
        tab.save();
    }

    @Override
    public void onGetHotWords(String infohotwords) {
        edit_txt.setHint(infohotwords);
    }

    @Override
    public void doSearch(String keyword, int currentPage, boolean isRefresh) {
        this.isRefresh = isRefresh;
        mCurrentPage = currentPage;
        mFilterString = keyword;
        edit_txt.setText(mFilterString);
        // Needs a non-null keyword, since its length places the cursor.
        edit_txt.setSelection(mFilterString.length());
        mContentLayout.setVisibility(View.GONE);
        //强制键盘收回
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        //添加搜索记录
        saveTag(mFilterString);
        String url="http://flow.example/"+ "flow/search/indexV2";
        HashMap<String,String> params=new HashMap<>();
        params.put("type","0");//list里面搜索
        params.put("page",""+ mCurrentPage);//页码
        params.put("keywords", mFilterString);//搜索
        params.put("page_size",""+PAGE_SIZE);
        params.put("user_id",getUser_2().getId());
        getDataFromServer(new NetRequest(416, url, params) {
            @Override
            public Object parse(JSONObject jso) throws WrappedException {
                return new MResult<BaseResult>(jso) {
                    @Override
                    public BaseResult parse(JSONObject jso) throws WrappedException {
                        return new BaseResult(jso);
                    }
                };
            }
        });
    }

    /**
     * Tags are read by position: entries 0, 1 and 2 set the clickbait, junk and author flags when
     * selected, and entries 3 to 5 supply keyword tags. For example, five tags send keywords1 and
     * keywords2, while a list size other than 4, 5 or 6 sends no keyword fields. The response (id
     * 417) is ignored.
     */
    public void doDislike(List<NewsAdapter.Tag> tags, String infoId){
        String url="http://flow.example/"+ "flow/index/dislike";
        HashMap<String,String> params=new HashMap<>();
        params.put("user_id",getUser_2().getId());
        params.put("item_id",infoId);
        if (tags.get(0).isSelected()){
            params.put("clickbait","1");
        }
        if (tags.get(1).isSelected()){
            params.put("junk","1");
        }
        if (tags.get(2).isSelected()){
            params.put("author","1");
        }
        if (tags.size() == 4){
            params.put("keywords1",tags.get(3).getTagString());
        }else if(tags.size() == 5){
            params.put("keywords1",tags.get(3).getTagString());
            params.put("keywords2",tags.get(4).getTagString());
        }else if(tags.size() == 6){
            params.put("keywords1",tags.get(3).getTagString());
            params.put("keywords2",tags.get(4).getTagString());
            params.put("keywords3",tags.get(5).getTagString());
        }
        getDataFromServer(new NetRequest(417, url, params) {
            @Override
            public Object parse(JSONObject jso) throws WrappedException {

                return new MResult<BaseResult>(jso) {
                    @Override
                    public BaseResult parse(JSONObject jso) throws WrappedException {
                        return new BaseResult(jso);
                    }
                };
            }
        });

    }

    /**
     * Requests are told apart by the id given when they were posted: 416 is the search and 417 the
     * dislike.
     */
    @Override
    public void callBackForServerData(NetRequest req, String result) {
        //获取到数据，更新界面
        if (req.getId() == 416) {
            // The clear happens before errcode is checked, so a refresh whose response carries an
            // error leaves the list empty.
            if (isRefresh) {
                mList.clear();
            }
            mRv.setVisibility(View.VISIBLE);
            Gson gson = new Gson();
            InfoNews info = gson.fromJson(result, InfoNews.class);
            if (info.getErrcode() == 0) {
                List<InfoNews.DataBeanX.DataBean> datas = info.getData().getData();
                ArrayList<InfoNews.DataBeanX.DataBean> mDatas = (ArrayList<InfoNews.DataBeanX.DataBean>) datas;
                // A missing data array is treated as an empty page, which then disables load-more
                // below.
                if (mDatas == null) {
                    mDatas = new ArrayList<>();
                }
                // Picks a row layout: an article with exactly one picture gets type 1, an article
                // with none or several gets type 2, a video gets type 3, and other types keep what
                // they had. For example, an article with three pictures becomes type 2.
                for (int i = 0; i < mDatas.size(); i++) {
                    if ("article".equals(mDatas.get(i).getType())){
                        if (mDatas.get(i).getPic().size() >1 || mDatas.get(i).getPic().size() == 0 ) {
                            mDatas.get(i).setItemtype(2);
                        }else{
                            mDatas.get(i).setItemtype(1);
                        }
                    } else if ("video".equals(mDatas.get(i).getType())){
                        mDatas.get(i).setItemtype(3);
                    }
                }
                mList.addAll(mDatas);
                newsAdapter.notifyDataSetChanged();
                // Advancing here makes the next load-more ask for the following page, e.g. from 1
                // to 2 after the first page.
                mCurrentPage++;
                newsAdapter.loadMoreComplete();
                // A short page marks the end: 12 rows out of 30 disables load-more, while exactly
                // 30 keeps it on even if the next page turns out empty.
                if (mDatas.size() < PAGE_SIZE) {
                    newsAdapter.setEnableLoadMore(false);
                } else {
                    newsAdapter.setEnableLoadMore(true);
                }
            }
        } else if (req.getId() == 417) {

        }
    }

    @Override
    protected void callBackForGetDataFailed(int errtype, int errcode) {
        super.callBackForGetDataFailed(errtype, errcode);
        // Ends the footer's loading state on failure, so a later scroll can trigger load-more
        // again.
        newsAdapter.loadMoreComplete();
    }

    @Override
    protected void callBeforeDataBack(NetRequest req) {

    }

    @Override
    protected void callAfterDataBack(NetRequest req) {

    }


    /**
     * Pages come from mFragments, titles from mTitles; setPrimaryItem keeps the visible page in
     * mCurrentFragment, and the cast holds because initdata only adds SearchInfoFragment
     * instances.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles[position];
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            mCurrentFragment = (SearchInfoFragment) object;
            super.setPrimaryItem(container, position, object);
        }

        public SearchInfoFragment getCurrentFragment() {
            return mCurrentFragment;
        }
    }


    @Override
    public void finish() {
        // 取消软键盘
        super.finish();
        // Hides the keyboard after finishing, and any exception is swallowed, such as one from a
        // missing decor view.
        try {
            View view = getWindow().peekDecorView();
            mInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);

        } catch (Exception e) {
        }
        // Passes R.anim.none for both the enter and the exit animation.
        overridePendingTransition(R.anim.none, R.anim.none);
    }

    /**
     * Removes the first row whose id equals the broadcast infoid and refreshes the adapter; a
     * missing id or no match changes nothing.
     */
    private void handleEvent(Intent intent) {
        if ("org.lanvavo.dingoa.infoflow.empty".equals(intent.getAction())) {
            String infoid = intent.getStringExtra("infoid");

            if (isNull(infoid)) {
                return;
            }
            if (mList != null && mList.size() > 0) {
                int index = 0;
                boolean find = false;
                for (InfoNews.DataBeanX.DataBean info : mList) {

                    // Comparing with infoid on the left keeps a row with a null id from throwing.
                    if ((infoid+"").equals(info.getId())) {
                        find = true;
                        break;
                    }
                    index++;
                }

                if (find) {
                    mList.remove(index);
                    newsAdapter.notifyDataSetChanged();
                }
            }
        }

    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate so the receiver is not called after the activity
        // is gone.
        LocalBroadcastManager.getInstance(mappContext).unregisterReceiver(
                mInfoReceiver);
        super.onDestroy();
    }
}
