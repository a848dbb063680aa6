package org.lanvavo.dingoa.infostream.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;
import org.lanvavo.dingoa.BaseFragment;
import org.lanvavo.dingoa.BaseResult;
import org.lanvavo.dingoa.MResult;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.activity.AddAttentionWebActivity;
import org.lanvavo.dingoa.entity.HotWords;
import org.lanvavo.dingoa.entity.InfoNews;
import org.lanvavo.dingoa.entity.InfoTab;
import org.lanvavo.dingoa.infostream.activity.InfoStreamVideoActivity;
import org.lanvavo.dingoa.infostream.activity.InfoStreamWebActivity;
import org.lanvavo.dingoa.infostream.activity.SearchInfoActivity;
import org.lanvavo.dingoa.infostream.adapter.NewsAdapter;
import org.lanvavo.dingoa.infostream.view.ClassicsHeader;
import org.lanvavo.dingoa.interface2.InoInterestListener;
import org.lanvavo.dingoa.util.BaseUtil;
import org.lanvavo.dingoa.view.CustomLoadMoreView;

import xtom.frame.error.WrappedException;
import xtom.frame.net.NetRequest;
import xtom.frame.util.PrefsUtil;

/**
 * News feed for one InfoTab. The tab named "关注" uses the follow list (request 418) with an empty
 * view; every other tab uses the recommend list (request 415). Both feed the same callback and
 * list.
 */
public class InfoListFragment extends BaseFragment {

    private RecyclerView mRecyclerView;
    private SmartRefreshLayout mRefreshLayout;
    private NewsAdapter newsAdapter;

    /**
     * Set once a page comes back shorter than pageSize; both load-more listeners then stop
     * requesting until a pull-to-refresh clears it.
     */
    private boolean loadMoreEnd;

    private List<InfoNews.DataBeanX.DataBean> mNewsList = new ArrayList<>();
    /**
     * Next page to request for load-more and the follow list; only grows when a response brings at
     * least one item.
     */
    private int mCurrentPage = 1;

    private int ACTION_DOWN = 0;
    private int ACTION_UP = 1;
    private int mCurrentAction = -1;

    private InfoTab infoTab;
    private TextView temptxt;
    private boolean isRefresh;
    private LinearLayout btn_care;

    private LinearLayout mLayoutNoticeEmpty;
    private View view;
    private BroadcastReceiver mInfoReceiver;
    private View search_lay;
    private TextView search_txt;
    private List<String> hotwords;
    private int pageSize=20;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The content view is set and infoTab read before super.onCreate, because findView needs
        // infoTab's name to choose which list to load.
        setContentView(R.layout.infostream_list_fragment);
        //得到传过来的infoTab实例
        infoTab = getArguments().getParcelable("infoTab");
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter(
                "org.lanvavo.dingoa.infoflow.empty");
        mInfoReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handleEvent(intent);
            }
        };
        // Lets other screens remove an item from this list by broadcasting its id; unregistered in
        // onDestroy so the receiver does not outlive the fragment.
        LocalBroadcastManager.getInstance(mappContext).registerReceiver(
                mInfoReceiver, filter);
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(mappContext).unregisterReceiver(
                mInfoReceiver);
        super.onDestroy();
    }
    @Override
    protected void findView() {
        search_lay=(View) rootView.findViewById(R.id.search_lay);
        search_txt=(TextView)rootView.findViewById(R.id.search_txt);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManager);
        temptxt = (TextView) rootView.findViewById(R.id.text1);
        mRefreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.refreshLayout);
        mRefreshLayout.setRefreshHeader(new ClassicsHeader(getActivity()));
        mRefreshLayout.setEnableLoadMore(false);
        if ("关注".equals(infoTab.getName())) {
            view = View.inflate(getActivity(),R.layout.infostream_notice_empty,null);
            mLayoutNoticeEmpty= (LinearLayout) view.findViewById(R.id.layout_notice_empty);
        }
        newsAdapter = new NewsAdapter(mNewsList, getActivity());
        newsAdapter.setLoadMoreView(new CustomLoadMoreView());
        // Only loads when the list is empty, so recreating the view over a kept list does not
        // fetch a duplicate first page.
        if (mNewsList.size() <= 0) {
            if ("关注".equals(infoTab.getName())) {
                newsAdapter.setEmptyView(view);
                getNoticeListData();
            }else{
                getListData(0);
            }
        }

        mRecyclerView.setAdapter(newsAdapter);
        getHotWords();
    }

    public void autoRefreshData(){
        mRefreshLayout.autoRefresh();
    }

    /**
     * flag 0 fetches the newest items and always asks for page 1; flag 1 appends the page in
     * mCurrentPage. The flag is echoed in the params so the callback can tell the two apart.
     */
    public void getListData(int flag) {
        if (infoTab != null) {
        String url="http://news-api.example/" + "flow/index/recommendV2";
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("user_id", getUser().getId());
        hashMap.put("info_type", infoTab.getName());
        hashMap.put("channel", infoTab.getChannelid());
        hashMap.put("flag", flag + "");
        if(flag==0) {
            hashMap.put("page", "1");
        }else{
            hashMap.put("page", mCurrentPage+"");
        }
        hashMap.put("page_size", pageSize+"");
        getDataFromServer(new NetRequest(415, url, hashMap) {

            @Override
            public Object parse(JSONObject paramJSONObject) throws WrappedException {
                return new MResult<BaseResult>(paramJSONObject) {
                    @Override
                    public BaseResult parse(JSONObject paramJSONObject)
                            throws WrappedException {
                        return new BaseResult(paramJSONObject);
                    }
                };
            }
        });
    }

    }
    /**
     * The follow list sends no flag, so its response takes the third branch of the callback, where
     * page 1 replaces the list and later pages append.
     */
    public void getNoticeListData() {
        if (infoTab != null) {
            String url = "http://news-api.example/" + "flow/index/followInfoListsV2";
            HashMap<String, String> hashMap = new HashMap<String, String>();
            hashMap.put("user_id", getUser().getId());
            hashMap.put("page", mCurrentPage+"");
            hashMap.put("page_size", pageSize+"");
            getDataFromServer(new NetRequest(418, url, hashMap) {

                @Override
                public Object parse(JSONObject paramJSONObject) throws WrappedException {
                    return new MResult<BaseResult>(paramJSONObject) {
                        @Override
                        public BaseResult parse(JSONObject paramJSONObject)
                                throws WrappedException {
                            return new BaseResult(paramJSONObject);
                        }
                    };
                }
            });
        }

    }
    /**
     * Fills the search hint and the word list passed to the search screen; a failure leaves the
     * default hint.
     */
    public void getHotWords() {
            String url = "http://news-api.example/" + "flow/index/hotWords";
            HashMap<String, String> hashMap = new HashMap<String, String>();
            hashMap.put("channel","2");
            hashMap.put("user_id", getUser().getId());
            getDataFromServer(new NetRequest(419, url, hashMap) {

                @Override
                public Object parse(JSONObject paramJSONObject) throws WrappedException {
                    return new MResult<BaseResult>(paramJSONObject) {
                        @Override
                        public BaseResult parse(JSONObject paramJSONObject)
                                throws WrappedException {
                            return new BaseResult(paramJSONObject);
                        }
                    };
                }
            });
        }

    public InfoTab getInfoTab() {
        return infoTab;
    }

    @Override
    protected void setListener() {
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // A refresh re-enables load-more, since new content may exist past the previous
                // end.
                loadMoreEnd=false;
                isRefresh = true;
                if ("关注".equals(infoTab.getName())) {
                    // The follow list restarts at page 1, so the callback clears the old items
                    // instead of appending.
                    mCurrentPage=1;
                    getNoticeListData();
                }else {
                    getListData(0);
                }
            }
        });

        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Both the refresh layout and the adapter can trigger load-more; each re-checks
                // loadMoreEnd after its delay, because a response may have ended paging meanwhile.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!loadMoreEnd) {
                            if ("关注".equals(infoTab.getName())) {
                                getNoticeListData();
                            } else {
                                getListData(1);
                            }
                        }
                    }
                },200);
            }
        });

        if (mLayoutNoticeEmpty != null) {
            mLayoutNoticeEmpty.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AddAttentionWebActivity.startActivity(InfoListFragment.this, 10004);
                }
            });
        }

        newsAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!loadMoreEnd) {
                            if ("关注".equals(infoTab.getName())) {
                                getNoticeListData();
                            } else {
                                getListData(1);
                            }
                        }
                    }
                }, 1000);
            }
        });

        newsAdapter.setNointerestListener(new InoInterestListener() {
            @Override
            public void onNoInterest(List<NewsAdapter.Tag> tagList,String item_id) {
                doDislike(tagList,item_id);
            }
        });

        newsAdapter.setItemOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TextView) v.findViewById(R.id.tv_title)).setTextColor(Color.parseColor("#AAAAAA"));
                InfoNews.DataBeanX.DataBean bean = (InfoNews.DataBeanX.DataBean) v.getTag();
                //已读状态
                PrefsUtil.putBoolean2(getActivity(), bean.getId(), true);
                // Source type "1" opens the media variant and "0" the plain one; any other value
                // opens nothing.
                if ("video".equals(bean.getType())) {
                    if ("1".equals(bean.getSource_type())) {
                        InfoStreamVideoActivity.startMediaActivity(getActivity(), bean.getId(), bean.getAuthor_id(), false);
                    } else if ("0".equals(bean.getSource_type())) {
                        InfoStreamVideoActivity.startActivity(getActivity(), bean.getId(), bean.getAuthor_id(), false);
                    }
                } else {
                    if ("1".equals(bean.getSource_type())) {
                        InfoStreamWebActivity.startMediaActivity(getActivity(), bean.getId(), bean.getAuthor_id(), false);
                    } else if ("0".equals(bean.getSource_type())) {
                        InfoStreamWebActivity.startActivity(getActivity(), bean.getId(), bean.getAuthor_id(), false);
                    }
                }
            }
        });

        search_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent (getActivity(), SearchInfoActivity.class);
                if(hotwords!=null) {
                    intent.putExtra("hotwords",(Serializable) hotwords);
                }
                startActivity(intent);

            }
        });
    }

    /**
     * Expects at least three tags: indexes 0 to 2 are the fixed reasons, and 3 to 5 are up to
     * three keywords. A list of 4, 5 or 6 sends that many keywords; a longer list sends none.
     */
    private void doDislike(List<NewsAdapter.Tag> tagList,String item_id) {
        String url = "http://news-api.example/" + "flow/index/dislike";
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("user_id", getUser().getId());
        hashMap.put("item_id", item_id);
        if(tagList.get(0).isSelected()){
            hashMap.put("clickbait","1");
        }
        if(tagList.get(1).isSelected()){
            hashMap.put("junk","1");
        }
        if(tagList.get(2).isSelected()){
            hashMap.put("author","1");
        }
        if(tagList.size()==4){
            hashMap.put("keywords1",tagList.get(3).getTagString());
        }else if(tagList.size()==5){
            hashMap.put("keywords1",tagList.get(3).getTagString());
            hashMap.put("keywords2",tagList.get(4).getTagString());
        }else if(tagList.size()==6){
            hashMap.put("keywords1",tagList.get(3).getTagString());
            hashMap.put("keywords2",tagList.get(4).getTagString());
            hashMap.put("keywords3",tagList.get(5).getTagString());
        }
        getDataFromServer(new NetRequest(417, url, hashMap) {

            @Override
            public Object parse(JSONObject paramJSONObject) throws WrappedException {
                return new MResult<BaseResult>(paramJSONObject) {
                    @Override
                    public BaseResult parse(JSONObject paramJSONObject)
                            throws WrappedException {
                        return new BaseResult(paramJSONObject);
                    }
                };
            }
        });
    }

    private void showEmptyLayout() {
        mLayoutNoticeEmpty.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.GONE);
        mRefreshLayout.setVisibility(View.GONE);
    }

    private void showContent() {
        mLayoutNoticeEmpty.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.VISIBLE);
        mRefreshLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void callBackForServerData(NetRequest request, String ressult) {
        // The recommend and follow lists share one parser; a non-zero errcode changes nothing, not
        // even the refresh or load-more state.
        if(request.getId()==415||request.getId()==418) {
            Gson gson = new Gson();
            InfoNews infoNews = gson.fromJson(ressult, InfoNews.class);
            if (infoNews.getErrcode() == 0) {
                // Pinned items come in a separate list and are turned into normal beans marked
                // top, then put ahead of the regular items.
                List<InfoNews.DataBeanX.TopBean> top = infoNews.getData().getTop();//置顶数据
                List<InfoNews.DataBeanX.DataBean> data = infoNews.getData().getData();
                if(data==null){
                    data=new ArrayList<>();
                }

                List<InfoNews.DataBeanX.DataBean> topdatas = new ArrayList<>();//置顶数据转换成普通数据，供调用adapter中
                if (top != null && top.size() > 0) {//有置顶数据
                    for (InfoNews.DataBeanX.TopBean topBean : top) {
                        InfoNews.DataBeanX.DataBean bean = new InfoNews.DataBeanX.DataBean(topBean.getId(), topBean.getTitle(), topBean.getInfo_platform(), topBean.getAuthor(), topBean.getInfo_type(), topBean.getType(), topBean.getArticle_time(), topBean.getSource_id(), topBean.getOut_id(), topBean.getSource_type(), topBean.getAuthor_id(), topBean.getCreatetime(), topBean.getView(),topBean.getIs_read(), topBean.getPic(), topBean.getTags());
                        bean.setTop(true);
                        topdatas.add(bean);
                    }
                    data.addAll(0, topdatas);
                }
                if (data.size() > 0) {
                    for (int i = 0; i < data.size(); i++) {
                        if ("article".equals(data.get(i).getType())) {

                            // Articles with 1 or 2 pictures use layout 1; none or more than 2 use
                            // layout 2; videos use 3. Other types keep their default type.
                            if (data.get(i).getPic().size()>2||data.get(i).getPic().size() == 0) {
                                data.get(i).setItemtype(2);//多图或无图
                            }else{
                                data.get(i).setItemtype(1);//一到两张图
                            }
                        } else if ("video".equals(data.get(i).getType())) {
                            data.get(i).setItemtype(3);
                        }
                    }
                }
                // A newest-items refresh drops the old pinned items first, so each refresh shows
                // only the latest pinned set above the older content. For example, 2 new pinned
                // plus 10 items on a list of 1 old pinned plus 20 gives 32 rows.
                if ("0".equals(request.getParams().get("flag"))) {//获取最新数据
                    Iterator<InfoNews.DataBeanX.DataBean> iterator = mNewsList.iterator();
                    while (iterator.hasNext()) {
                        if (iterator.next().isTop()) {
                            iterator.remove();
                        }
                    }
                    mNewsList.addAll(0, data);
                    // Page 1 is loaded now, so load-more goes on with page 2.
                    if (mCurrentPage == 1 && data.size() > 0) {
                        mCurrentPage++;
                    }
                    mRefreshLayout.finishRefresh();
                    // The header message counts every row just added, pinned ones included.
                    mRefreshLayout.showRefreshMessage(BaseUtil.dip2px(getActivity(), 30.0f), "成功为你推荐" + data.size() + "条内容");
                    newsAdapter.notifyDataSetChanged();//刷新页面
                } else if ("1".equals(request.getParams().get("flag"))) {//获取加载更多数据
                    mNewsList.addAll(data);
                    if (data.size() > 0) {
                        mCurrentPage++;
                    }
                    newsAdapter.notifyItemRangeInserted(mNewsList.size() - data.size(), data.size());
                } else {
                    // Follow-list path: page 1 replaces the list and later pages append. Fewer
                    // than pageSize items (20) marks the end, so an empty page also stops
                    // load-more.
                    if (mCurrentPage == 1) {
                        mNewsList.clear();
                    }
                    mNewsList.addAll(data);
                    if (data.size() > 0) {//有普通数据，页数+1
                        mCurrentPage++;
                    }if(data.size()<pageSize){//数据不足一页，显示加载完成
                        newsAdapter.loadMoreEnd(true);
                        loadMoreEnd=true;
                    }
                    // Only finish the header animation when a pull-to-refresh started this
                    // request; isRefresh is cleared in callAfterDataBack.
                    if (isRefresh) {
                        mRefreshLayout.finishRefresh();
                    }
                    newsAdapter.notifyDataSetChanged();
                }
                newsAdapter.loadMoreComplete();
            }
        }else if(request.getId()==417) {

        }else if (request.getId()==419) {
            HotWords hotWords=HotWords.objectFromData(ressult);
            // The first hot word becomes the search hint; the whole list is kept for the search
            // screen.
            if(hotWords.getErrcode()==0&&hotWords.getData()!=null&&hotWords.getData().size()>0){
                search_txt.setText(hotWords.getData().get(0)+"");
                hotwords=hotWords.getData();
            }
        }
    }

    @Override
    protected void callBeforeDataBack(NetRequest request) {
    }

    @Override
    protected void callAfterDataBack(NetRequest request) {
        isRefresh = false;
    }

    @Override
    public void callBackForServerSucess(NetRequest request, BaseResult baseResult) {
    }

    @Override
    protected void callBackForGetDataFailed(int errorCode, int requestId) {
        super.callBackForGetDataFailed(errorCode, requestId);
        // Only the recommend and follow requests close the refresh header on failure.
        if(requestId==415||requestId==418) {
            mRefreshLayout.closeHeaderOrFooter();
        }
    }
    @Override
    public void callBackForServerFailed(NetRequest request, BaseResult baseResult) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 10004:
                    // Back from adding follows: reload the follow list from page 1 so it replaces
                    // the shown items.
                    mCurrentPage=1;
                    getNoticeListData();
                    break;
            }
        }
    }

    private void handleEvent(Intent intent) {
        if ("org.lanvavo.dingoa.infoflow.empty".equals(intent.getAction())) {
            String infoid = intent.getStringExtra("infoid");
            // Removes only the first item whose id matches; an unknown id leaves the list
            // unchanged.
            if (!isNull(infoid) && (mNewsList != null && mNewsList.size() > 0)) {
                boolean contain=false;
                int position=0;
                for (InfoNews.DataBeanX.DataBean n : mNewsList) {
                    if (infoid.equals(n.getId())) {
                        contain=true;
                        break;
                    }
                    position++;
                }
                if(contain){
                    mNewsList.remove(position);
                    newsAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    public void setListToTop() {
        if (mRecyclerView != null){
            mRecyclerView.scrollToPosition(0);
        }
    }
}
