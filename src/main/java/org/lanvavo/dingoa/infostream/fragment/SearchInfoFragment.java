/*
 * Builds the search suggestion panel as one list in a two-column grid. The list runs hot words,
 * then up to six distinct search-history entries, then server-recommended words, each later group
 * set off by header items. Hot words come from the fragment arguments or from request 419;
 * recommended words come from request 523. Both responses arrive as raw JSON in
 * callBackForServerData, which stores the list and calls getTagData to rebuild everything. The
 * host activity must implement IInfoSearchListener and IHotwordListener, because onAttach casts
 * the context to both.
 */
package org.lanvavo.dingoa.infostream.fragment;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.flexbox.FlexboxLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.litepal.LitePal;
import org.litepal.crud.DataSupport;
import org.lanvavo.dingoa.BaseFragment;
import org.lanvavo.dingoa.BaseResult;
import org.lanvavo.dingoa.MResult;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.entity.HotWords;
import org.lanvavo.dingoa.entity.InfoSearchTag;
import org.lanvavo.dingoa.infostream.adapter.TagAdapter;
import org.lanvavo.dingoa.infostream.entity.InfoTag;
import org.lanvavo.dingoa.infostream.interface2.IHotwordListener;
import org.lanvavo.dingoa.interface2.IInfoSearchListener;

import xtom.frame.error.WrappedException;
import xtom.frame.net.NetRequest;

public class SearchInfoFragment extends BaseFragment {

    private RecyclerView mRv;
    private FlexboxLayout mFblTag;
    /**
     * The same instance is handed to TagAdapter. getTagData clears and refills it in place, then
     * notifies the adapter, so the adapter always sees the current contents.
     */
    private List<InfoTag> mTagList = new ArrayList<>(); //顶部列表
    private List<String> mHotWordsList = new ArrayList<>();
    private TagAdapter tagAdapter;
    private IInfoSearchListener iInfoSearchListener;
    /**
     * Comes from the arguments, or from request 419 when none were passed; shown first in the
     * list.
     */
    private List<String> hotwords;
    /**
     * Comes from request 523 and is shown last, under its own header.
     */
    private List<String> systemhotwords;
    private IHotwordListener iHotWordsListener;

    private String channelid;

    private List<String> taglistforFive = new ArrayList<>();

    private List<InfoTag> historyList = new ArrayList<>();


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A context that does not implement both interfaces throws ClassCastException here.
        iInfoSearchListener = (IInfoSearchListener) context;
        iHotWordsListener = (IHotwordListener) context;
    }

    public static SearchInfoFragment getInstance(List<String> hotwords) {
        SearchInfoFragment fragment = new SearchInfoFragment();
        Bundle bundle = new Bundle();
        // A null list leaves the key out of the arguments, so onActivityCreated reads null and
        // fetches hot words from the server instead.
        if (hotwords != null) {
            bundle.putSerializable("hotwords", (Serializable) hotwords);
        }

        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_info, container, false);
        mFblTag = (FlexboxLayout) view.findViewById(R.id.fbl_tag);
        mFblTag.setFlexWrap(1);
        mRv = (RecyclerView) view.findViewById(R.id.rv_tag);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        mRv.setLayoutManager(gridLayoutManager);

        tagAdapter = new TagAdapter(mTagList);


        tagAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                InfoTag tag = (InfoTag) adapter.getData().get(position);
                // Header and separator items are not clickable; only real tags start a search with
                // their text.
                if (!tag.isHeader) {
                    iInfoSearchListener.doSearch(tag.t.getText(), 1, true);
                }
            }
        });
        mRv.setAdapter(tagAdapter);
        // Clearing history deletes every InfoSearchTag row and rebuilds the list, so the history
        // group and its header disappear.
        tagAdapter.setiDelListener(new TagAdapter.IDelListener() {
            @Override
            public void delData() {
                delTagData();
            }
        });
        return view;
    }

    private void delTagData() {
        DataSupport.deleteAll(InfoSearchTag.class);
        getTagData();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The arguments are assumed to be present, which holds when the fragment comes from
        // getInstance, since that always sets a bundle.
        hotwords = (List<String>) getArguments().getSerializable("hotwords");
        if (hotwords == null) {
            getHotWords();
        }
        // The recommendation request is always sent. The list is built now from whatever is
        // present and built again as each response arrives.
        getRecommandWords();
        getTagData();
    }

    public void getTagData() {

        mTagList.clear();
        historyList.clear();

        if (hotwords != null && hotwords.size() > 0) {
            for (int i = 0; i < hotwords.size(); i++) {
                InfoTag info = new InfoTag(new InfoTag.TagContent(hotwords.get(i)));
                mTagList.add(info);
            }
        }


        // Returns distinct strings, newest id first. The loop walks every row but keeps only the
        // first six.
        Cursor cursor = LitePal.findBySQL("select distinct tagstring from infoSearchTag order by id desc");
        if (cursor != null && cursor.moveToFirst()) {
            do {
                if (historyList.size() < 6) {
                    String tagstring = cursor.getString(cursor.getColumnIndex("tagstring"));
                    InfoTag tag = new InfoTag(new InfoTag.TagContent(tagstring));
                    historyList.add(tag);
                }

            }while (cursor.moveToNext());
        }
        cursor.close();
        if (historyList.size() > 0) {

            // A blank header is added as a separator only when hot words come before the history
            // group, so the list never starts with an empty gap.
            if (mTagList.size() > 0) {
                InfoTag tag40 = new InfoTag(true, "", false);
                mTagList.add(tag40);
            }


            // The history header is the only header built with true as its third argument.
            InfoTag tag4 = new InfoTag(true, "历史记录", true);
            mTagList.add(tag4);

            mTagList.addAll(historyList);
        }

        if (systemhotwords != null && systemhotwords.size() > 0) {

            // A separator is added only when hot words or history already precede the hot-search
            // header.
            if (mTagList.size() > 0) {
                InfoTag tag3 = new InfoTag(true, "", false);

                mTagList.add(tag3);
            }
            InfoTag tag1 = new InfoTag(true, "热门搜索", false);

            mTagList.add(tag1);
            for (int i = 0; i < systemhotwords.size(); i++) {
                InfoTag tag2 = new InfoTag(new InfoTag.TagContent(systemhotwords.get(i)));
                mTagList.add(tag2);
            }
        }


        tagAdapter.notifyDataSetChanged();
    }

    private void getRecommandWords() {
        String httpUrl =
                "http://feed.example/" + "flow/index/machineWords";
        Map<String, String> map = new HashMap<>();
        map.put("user_id", getUser().getId());
        // Id 523 is what callBackForServerData uses to route this response to systemhotwords.
        NetRequest request = new NetRequest(523, httpUrl, map) {
            @Override
            public Object parse(JSONObject json) throws WrappedException {
                return new MResult<BaseResult>(json) {
                    @Override
                    public BaseResult parse(JSONObject json) throws WrappedException {
                        return new BaseResult(json);
                    }
                };
            }
        };
        this.getDataFromServer(request);
    }

    /*
     * 热搜词
     */
    public void getHotWords() {
        String httpUrl =
                "http://feed.example/" + "flow/index/hotWords";
        Map<String, String> map = new HashMap<>();
        map.put("channel", "2");
        map.put("user_id", getUser().getId());
        // Id 419 routes this response to the hotwords branch in callBackForServerData.
        NetRequest request = new NetRequest(419, httpUrl, map) {
            @Override
            public Object parse(JSONObject json) throws WrappedException {
                return new MResult<BaseResult>(json) {
                    @Override
                    public BaseResult parse(JSONObject json) throws WrappedException {
                        return new BaseResult(json);
                    }
                };
            }
        };

        this.getDataFromServer(request);
    }


    @Override
    protected void findView() {

    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void callBeforeDataBack(NetRequest request) {

    }

    @Override
    protected void callAfterDataBack(NetRequest request) {

    }

    @Override
    public void callBackForServerSucess(NetRequest request, BaseResult baseResult) {

    }

    @Override
    public void callBackForServerFailed(NetRequest request, BaseResult baseResult) {

    }

    /**
     * A response is used only when errcode is 0 and its data is non-empty. Otherwise it is ignored
     * and the previous list stays.
     */
    @Override
    public void callBackForServerData(NetRequest request, String json) {
        if (request.getId() == 419) {
            HotWords hotWords = HotWords.objectFromData(json);
            if (hotWords.getErrcode() == 0) {
                if (hotWords.getData() != null && hotWords.getData().size() > 0) {
                    hotwords = hotWords.getData();
                    // The first hot word goes to the host, and the list is then rebuilt with the
                    // server's words in place of any earlier ones.
                    iHotWordsListener.onGetHotWords(hotwords.get(0));
                    getTagData();
                }
            }
        } else if (request.getId() == 523) {
            HotWords hotWords = HotWords.objectFromData(json);
            if (hotWords.getErrcode() == 0) {
                if (hotWords.getData() != null && hotWords.getData().size() > 0) {
                    // Replaces any earlier recommendations; the rebuild keeps the current hot
                    // words and history.
                    systemhotwords = hotWords.getData();
                    getTagData();
                }
            }
        }

    }
}
