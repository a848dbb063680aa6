/*
 * Course search screen: at start it requests hot search tags (request 460) and shows them as
 * clickable chips. Typing and pressing the keyboard's search key sends a keyword search (459),
 * while tapping a chip fills the box and sends a tag search (461). All three replies return
 * through callBackForServerSucess, which switches on the request id and moves between three
 * panels: hot tags, a no-result notice and the result list. Both kinds of search end in a
 * CollegeSearchResult in collegeSearchResult, which searchResultRefreshUi hands to a new adapter
 * whose clicks open SchoolWebActivity on an H5 page. Clearing the text returns to the hot-tag
 * panel.
 */
package org.lanvavo.dingoa.schoolCollege.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingoa.BaseActivity;
import org.lanvavo.dingoa.BaseResult;
import org.lanvavo.dingoa.BaseResultObject;
import org.lanvavo.dingoa.MResult;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.activity.SchoolWebActivity;
import org.lanvavo.dingoa.schoolCollege.adapter.CollegeSearchResultAdapter;
import org.lanvavo.dingoa.schoolCollege.entity.CollegeContentBean;
import org.lanvavo.dingoa.schoolCollege.entity.CollegeSearchResult;
import org.lanvavo.dingoa.schoolCollege.listener.TextWatcherImp;
import org.lanvavo.dingoa.util.H5UrlFactory;

import xtom.frame.error.WrappedException;
import xtom.frame.net.NetRequest;
import xtom.frame.util.ToastUtil;

/**
 * 课程搜索界面
 */

public class CollegeSearchCourseActivity extends BaseActivity implements View.OnClickListener {


    private EditText collegeSearchEt;
    private ImageView collegeSearchdeleteIcon;
    private TextView collegeSearchCancelTv;
    private TagFlowLayout collegeSearchHotFl;
    private LinearLayout collegeSearchHotLl; //热搜搜索界面
    private LinearLayout collegeSearchNoResultLl;  //  搜索结果为空界面
    private RecyclerView collegeSearchResultRv;//搜索结果界面记录
    LinearLayoutManager linearLayoutManager;   //单列布局管理器
    CollegeSearchResultAdapter collegeSearchResultAdapter;  //搜索结果adapter
    /**
     * This is also the backing list of hotSearchAdapter, and getView reads chip labels from it by
     * position.
     */
    ArrayList<String> hotSearch;  //热搜key集合
    HotSearchAdapter hotSearchAdapter;  //热搜adapter
    /**
     * Set by both the keyword (459) and the tag (461) reply; the tag path builds one with only its
     * items filled.
     */
    CollegeSearchResult collegeSearchResult; //搜索结果实体对象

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
        collegeSearchEt = (EditText) findViewById(R.id.collegeSearchEt);
        collegeSearchdeleteIcon = (ImageView) findViewById(R.id.collegeSearchdeleteIcon);
        collegeSearchCancelTv = (TextView) findViewById(R.id.collegeSearchCancelTv);
        collegeSearchHotFl = (TagFlowLayout) findViewById(R.id.collegeSearchHotFl);
        collegeSearchHotLl = (LinearLayout) findViewById(R.id.collegeSearchHotLl);
        collegeSearchNoResultLl = (LinearLayout) findViewById(R.id.collegeSearchNoResultLl);
        collegeSearchResultRv = (RecyclerView) findViewById(R.id.collegeSearchResultRv);
    }

    @Override
    protected void getExras() {

    }

    @Override
    protected void setListener() {
        // One click handler serves both views and tells them apart by identity in onClick.
        collegeSearchCancelTv.setOnClickListener(this);
        collegeSearchdeleteIcon.setOnClickListener(this);
        //软键盘搜索键触发搜索
        collegeSearchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard search action starts a keyword search, so typing alone never
                // sends a request; returning true consumes the action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    goSearch();
                    return true;
                }
                return false;
            }
        });
        //为editext 添加监听事件
        collegeSearchEt.addTextChangedListener(new TextWatcherImp() {

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text resets to the hot-tag panel and hides the delete icon. The text is
                // not trimmed here, so a lone space shows the icon even though goSearch would
                // reject it.
                String userInput = collegeSearchEt.getText().toString().toString();
                if (TextUtils.isEmpty(userInput)) {
                    collegeSearchdeleteIcon.setVisibility(View.GONE);
                    collegeSearchNoResultLl.setVisibility(View.GONE);
                    collegeSearchResultRv.setVisibility(View.GONE);
                    collegeSearchHotLl.setVisibility(View.VISIBLE);
                } else {
                    collegeSearchdeleteIcon.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Cancel closes the screen. Delete clears the box, which fires afterTextChanged and so
        // brings back the hot-tag panel.
        if (v == collegeSearchCancelTv) {
            finish();
        } else if (v == collegeSearchdeleteIcon) {
            collegeSearchEt.setText("");
        }
    }

    /**
     * 搜索
     */
    private void goSearch() {
        // Trimmed so that input of only spaces, e.g. "   ", counts as empty and shows a toast
        // instead of sending a request.
        String key = collegeSearchEt.getText().toString().trim();
        if (TextUtils.isEmpty(key)) {
            ToastUtil
                    .showLongToast(this, "请输入搜索内容");
        } else {
            getSearchResult(key);
        }
    }

    /**
     * 获取课程热搜tag列表
     */
    private void getCollegeCourse() {
        // Request 460 carries only the token. parse keeps the raw JSON, and the success handler
        // later reads its info string as a JSON array of tag strings.
        String url = addSysWebService("system_service.php?action=college_tags");
        HashMap<String, Object> request = new HashMap<String, Object>();
        request.put("token", getToken());
        getDataFromServer(new NetRequest(460, url, request) {
            @Override
            public MResult parse(JSONObject paramJSONObject) throws WrappedException {
                return new MResult(paramJSONObject) {
                    @Override
                    public Object parse(JSONObject json) throws WrappedException {
                        return json;
                    }
                };
            }
        });
    }

    /**
     * 课程搜索接口
     */
    private void getSearchResult(String key) {
        // Request 459 sends the token and the trimmed keyword. Each parsed object becomes a
        // CollegeSearchResult, and the handler uses only the first.
        String url = addSysWebService("system_service.php?action=college_search");
        HashMap<String, Object> request = new HashMap<String, Object>();
        request.put("token", getToken());
        request.put("key", key);
        getDataFromServer(new NetRequest(459, url, request) {
            @Override
            public BaseResultObject parse(JSONObject paramJSONObject) throws WrappedException {
                return new BaseResultObject<CollegeSearchResult>(paramJSONObject) {
                    @Override
                    public CollegeSearchResult parse(JSONObject json) throws WrappedException {
                        return new CollegeSearchResult(json);
                    }
                };
            }
        });
    }

    /**
     * 根据tag获取搜索结果
     *
     * @param key  搜索关键字key
     */
    private void getSearchTagResult(String key) {
        // Request 461 sends the chip text under the parameter name tag, and each returned object
        // becomes one CollegeContentBean.
        String url = addSysWebService("system_service.php?action=college_search_tag");
        HashMap<String, Object> request = new HashMap<String, Object>();
        request.put("token", getToken());
        request.put("tag", key);
        getDataFromServer(new NetRequest(461, url, request) {
            @Override
            public MResult<CollegeContentBean> parse(JSONObject paramJSONObject) throws WrappedException {
                return new MResult<CollegeContentBean>(paramJSONObject) {
                    @Override
                    public CollegeContentBean parse(JSONObject json) throws WrappedException {
                        return new CollegeContentBean(json);
                    }
                };
            }
        });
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
        // Dispatches on the id given when each NetRequest was built: 459 is the keyword search,
        // 460 the hot tags, 461 the tag search.
        switch (request.getId()) {
            case 459:
                BaseResultObject baseResultObject = (BaseResultObject) result;
                // A search counts as found when the first object holds at least one sp entry or
                // one item. No objects, or both lists empty, switches to the no-result panel.
                if (baseResultObject.getObjects().size() > 0) {
                    collegeSearchResult = (CollegeSearchResult) baseResultObject.getObjects().get(0);
                    if (collegeSearchResult.getSp().size() > 0 || collegeSearchResult.getItem().size() > 0) {
                        searchResultRefreshUi();
                        //隐藏软键盘
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(collegeSearchEt.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    } else {
                        //搜索结果为空
                        collegeSearchHotLl.setVisibility(View.GONE);
                        collegeSearchResultRv.setVisibility(View.GONE);
                        collegeSearchNoResultLl.setVisibility(View.VISIBLE);
                    }
                } else {
                    //搜索结果为空
                    collegeSearchHotLl.setVisibility(View.GONE);
                    collegeSearchResultRv.setVisibility(View.GONE);
                    collegeSearchNoResultLl.setVisibility(View.VISIBLE);
                }
                break;
            case 460:
                MResult result460 = (MResult) result;
                String info460 = result460.getJsonInfoString();
                // An empty info string leaves the current chips untouched.
                if (!TextUtils.isEmpty(info460)) {
                    try {
                        JSONArray jsonArray = new JSONArray(info460);
                        // The list is cleared before it is refilled, so a reply of ["a","b"] gives
                        // two chips rather than adding to the earlier ones.
                        hotSearch.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            hotSearch.add(jsonArray.getString(i));
                        }
                        hotSearchAdapter = new HotSearchAdapter(hotSearch);
                        collegeSearchHotFl.setAdapter(hotSearchAdapter);
                    } catch (JSONException e) {
                    }
                }
                break;
            case 461:
                // The tag search returns bare items. They are wrapped in a new CollegeSearchResult
                // with only items set, so the same adapter path can render them.
                ArrayList contentBeen = ((MResult<CollegeContentBean>) result).getObjects();
                if (contentBeen.size() > 0) {
                    collegeSearchResult = new CollegeSearchResult();
                    collegeSearchResult.setItem(contentBeen);
                    searchResultRefreshUi();
                    //隐藏软键盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(collegeSearchEt.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                } else {
                    //搜索结果为空
                    collegeSearchHotLl.setVisibility(View.GONE);
                    collegeSearchResultRv.setVisibility(View.GONE);
                    collegeSearchNoResultLl.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * 刷新搜索UI
     */
    private void searchResultRefreshUi() {
        collegeSearchHotLl.setVisibility(View.GONE);
        collegeSearchNoResultLl.setVisibility(View.GONE);
        collegeSearchResultRv.setVisibility(View.VISIBLE);
        // The layout manager is created and attached once and reused by later searches. The
        // adapter is rebuilt every time around the current collegeSearchResult.
        if (linearLayoutManager == null) {
            linearLayoutManager = new LinearLayoutManager(CollegeSearchCourseActivity.this);
            linearLayoutManager.setOrientation(OrientationHelper.VERTICAL);
            collegeSearchResultRv.setLayoutManager(linearLayoutManager);
        }
        collegeSearchResultAdapter = new CollegeSearchResultAdapter(CollegeSearchCourseActivity.this, collegeSearchResult);
        collegeSearchResultAdapter.setOnItemClickSubjectOrCourseListener(new CollegeSearchResultAdapter.OnItemClickSubjectOrCourseListener() {
            @Override
            public void clickSubjectListener(String subjectSid, String subjectName) {
                //展示专题课程视频列表
                Intent intent = new Intent(mappContext, SchoolWebActivity.class);
                // A subject click opens the subject page with the subject's sid and name appended
                // as the sid and title query parameters.
                intent.putExtra("weburl", H5UrlFactory.getH5SchoolFullHttpUrl("ztjj/ztjj.html?sid=" + subjectSid + "&title=" + subjectName));
                startActivity(intent);
            }

            @Override
            public void clickCourseListener(String courseId, String courseSid, String courseLocalPath, String courseH5Path) {
                //展示课程音频信息
                Intent intent = new Intent(mappContext, SchoolWebActivity.class);
                // A course click opens the audio page, passing the course id and sid and filling
                // the title parameter with courseLocalPath.
                intent.putExtra("weburl", H5UrlFactory.getH5SchoolFullHttpUrl("playAudio/playAudio.html?id=" + courseId + "&sid=" + courseSid + "&title=" + courseLocalPath));
                startActivity(intent);
            }
        });
        collegeSearchResultRv.setAdapter(collegeSearchResultAdapter);
    }

    @Override
    public void callBackForServerFailed(NetRequest request, BaseResult result) {
        // Only a failed keyword search shows the server's message; failures of 460 and 461 give no
        // feedback here.
        switch (request.getId()) {
            case 459:  // 搜索失败
                ToastUtil.showLongToast(this, result.getMsgStr());
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_college_search);
        super.onCreate(savedInstanceState);
        // hotSearch must exist before the 460 reply arrives, because that handler clears and
        // refills it.
        hotSearch = new ArrayList<>();
        getCollegeCourse();
    }

    /**
     * 搜索热词适配器
     */
    private class HotSearchAdapter extends TagAdapter {

        /**
         * It receives hotSearch itself, so the list the chips come from and the list getView reads
         * are the same object.
         */
        public HotSearchAdapter(List mDatas) {
            super(mDatas);
        }

        @Override
        public View getView(FlowLayout parent, final int position, Object t) {
            // Each chip is inflated fresh without a parent. position is final so the click handler
            // uses the same label as the chip.
            View view = LayoutInflater.from(CollegeSearchCourseActivity.this).inflate(R.layout.item_search_hot_fl, null);
            TextView hotName = (TextView) view.findViewById(R.id.hotName);
            hotName.setText(hotSearch.get(position));
            hotName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting the text fires afterTextChanged, which shows the delete icon. The
                    // cursor moves to the end, and a tag search (461) runs rather than a keyword
                    // search.
                    collegeSearchEt.setText(hotSearch.get(position));
                    collegeSearchEt.setSelection(hotSearch.get(position).length());
                    getSearchTagResult(hotSearch.get(position));
                }
            });
            return view;
        }
    }


}
