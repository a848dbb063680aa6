/*
 * Shows a daily radio station screen. It requests the day's radio data once, then flattens the
 * day's items into one list, followed by the history items after a separator row. From that list
 * it builds a parallel list of audio entries for the shared player, so a row index and a playlist
 * index always point to the same item. After loading, it keeps the current playback or starts the
 * playlist at a saved per-day position. Each row's flag ("0" stopped, "1" playing, "2" paused) is
 * re-synced from the player on resume, on EventBus player events and on row clicks.
 */
package org.lanvavo.dingoa.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirobex.audio.AudioInfo2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingoa.BaseActivity;
import org.lanvavo.dingoa.BaseResult;
import org.lanvavo.dingoa.MResult;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.adapter.RadioStationRvAdapter;
import org.lanvavo.dingoa.entity.EverydayRadio;
import org.lanvavo.dingoa.entity.RadioEventBean;
import org.lanvavo.dingoa.entity.RadioItemlistBean;
import org.lanvavo.dingoa.qyxy.SchoolCoursePlayerActivity;
import org.lanvavo.dingoa.qyxy.SchoolPlayUtil;
import org.lanvavo.dingoa.util.UIUtils;

import xtom.frame.error.WrappedException;
import xtom.frame.net.NetRequest;
import xtom.frame.util.PrefsUtil;
import xtom.frame.util.ToastUtil;

public class RadioStationActivity extends BaseActivity implements View.OnClickListener {
    private ImageView topBarBg,back;
    private TextView titleTv;
    private View topLine;
    private RecyclerView radioStationRv;
    /**
     * The rows shown by the adapter and the source of the playlist. The adapter is given this same
     * list object, so it is cleared and refilled in place.
     */
    ArrayList<RadioItemlistBean> everydayRadioList = new ArrayList<>();

    private SchoolPlayUtil schoolPlayUtil;
    /**
     * The playlist handed to the player. Entry i is built from row i of everydayRadioList, so a
     * row position can be used directly as a playlist index.
     */
    private ArrayList<AudioInfo2> audioInfos = new ArrayList<>();
    private float audioRate = 1.0f;
    /**
     * Index of the row or playlist entry last chosen, either by a click or by restoring the saved
     * position.
     */
    private int courseIndex = 0;
    /**
     * Prefix of the saved "everydayRadioPos" value; startPlay only honours a saved position that
     * starts with this text.
     */
    private String currentDay;
    private EverydayRadio everydayRadio;
    private LinearLayoutManager linearLayoutManager;
    private Calendar currentDayCalendar;
    RadioStationRvAdapter radioStationRvAdapter;
    private int title_move_threshold = 0;
    /**
     * Radio id taken from the server response and passed on to the course player screen.
     */
    String radioId;
    String data;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_radio_station);
        super.onCreate(savedInstanceState);
        currentDayCalendar = Calendar.getInstance();
        currentDay = "" + (currentDayCalendar.get(Calendar.YEAR) + (currentDayCalendar.get(Calendar.MONTH) + 1) + currentDayCalendar.get(Calendar.DAY_OF_MONTH));

        // The top bar, title and divider start fully transparent; the scroll listener set in
        // setListener switches them between transparent and opaque.
        topBarBg.setAlpha(0);
        titleTv.setAlpha(0);
        topLine.setAlpha(0);
        schoolPlayUtil = SchoolPlayUtil.getInstance(this);
        // Registered before the request so that player events reach onMessageEvent; it is
        // unregistered in onDestroy.
        EventBus.getDefault().register(this);
        getEverydayRadio();
    }

    /**
     * Handles player events. Id "1" carries the progress time and refreshes only at time 0 or 1,
     * not on every tick. Id "3" refreshes for each listed status, and id "4" always refreshes. Id
     * "2" is only logged, and any other id or status leaves the rows alone.
     */
    @Subscribe()
    public void onMessageEvent(RadioEventBean eventBean) {
        if ("1".equals(eventBean.id)) {
            log_i("-----------------------------updateMediaPlayTime:" + eventBean.time);
            if (eventBean.time == 0 || 1 == eventBean.time) {
                refreshItemPlayState();
            }
        } else if ("2".equals(eventBean.id)) {//播放完成
            log_i("-----------------------------播放完成:");
        } else if ("3".equals(eventBean.id)) {//切换了状态
            log_i("-----------------------------status:" + eventBean.status);
            if ("play".equals(eventBean.status)) {
                refreshItemPlayState();
            } else if ("resume".equals(eventBean.status)) {
                refreshItemPlayState();
            } else if ("pause".equals(eventBean.status)) {
                refreshItemPlayState();
            } else if ("stop".equals(eventBean.status)) {
                refreshItemPlayState();
            } else if ("close".equals(eventBean.status)) {
                refreshItemPlayState();
            } else if ("finish".equals(eventBean.status)) {
                refreshItemPlayState();
            }
        } else if ("4".equals(eventBean.id)) {
            log_i("-----------------------------status:" + eventBean.status);
            refreshItemPlayState();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Rebuilds audioInfos from everydayRadioList, one entry per row in the same order, including
     * the history separator row. Each entry carries a url and title plus an extraInfo object
     * holding the course ids, audio_type and image. A JSONException ends the loop, leaving only
     * the entries built so far.
     */
    private void initPlayData() {
        try {
            if (audioInfos == null) {
                audioInfos = new ArrayList<>();
            } else {
                audioInfos.clear();
            }
            for (int i = 0; i < everydayRadioList.size(); i++) {
                //extra
                JSONObject jo = new JSONObject();
                jo.put("cid", everydayRadioList.get(i).getCid());
                jo.put("sid", everydayRadioList.get(i).getSid());
                jo.put("course_title", everydayRadioList.get(i).getTitle());
                jo.put("audio_url", everydayRadioList.get(i).getAudio());
                jo.put("audio_type", everydayRadioList.get(i).getAudio_type());
                jo.put("img", everydayRadioList.get(i).getImg());
                JSONObject json_audio_info = new JSONObject();
                json_audio_info.put("url", everydayRadioList.get(i).getAudio());
                json_audio_info.put("title", everydayRadioList.get(i).getTitle());
                json_audio_info.put("extraInfo", jo);
                AudioInfo2 audioInfo = new AudioInfo2(json_audio_info);
                audioInfos.add(audioInfo);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Posts request 542 with the user token. The response is parsed into EverydayRadio objects and
     * handled in callBackForServerSucess; the progress dialog is shown and hidden around it by
     * callBeforeDataBack and callAfterDataBack.
     */
    private void getEverydayRadio() {
        String url = addSysWebService("system_service.php?action=get_radio_station_info");
        // 参数
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", getToken());
        getDataFromServer(new NetRequest(542, url, params) {
            @Override
            public Object parse(JSONObject jobject) throws WrappedException {
                return new MResult<EverydayRadio>(jobject) {
                    @Override
                    public EverydayRadio parse(JSONObject json) throws WrappedException {
                        EverydayRadio entity = new EverydayRadio(json);
                        return entity;
                    }
                };
            }
        });
    }

    @Override
    protected void setStatusBar() {
        // From API 23 on, the status bar is made transparent and the layout flags let the content
        // draw beneath it.
        if (Build.VERSION.SDK_INT >= 23) {
            getWindow().setStatusBarColor(0);//设置透明
            int uiVis = setStatusBarDarkFont(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE, true);
            getWindow().getDecorView().setSystemUiVisibility(uiVis);
        }
    }

    /**
     * Overridden with an empty body, so nothing is added here.
     */
    @Override
    protected void addFloatPlayView() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshItemPlayState();
    }

    /**
     * Marks the row whose audio URL equals the player's current item as "1" if playing or "2" if
     * paused, and every other row as "0". It saves that row as currentDay + "position" + index, so
     * index 3 stores the day text followed by "position3". The match only runs when the current
     * item's extraInfo has a non-empty audio_type; otherwise the flags stay as they were. With no
     * current item, or if reading extraInfo throws, all rows become "0".
     */
    private void refreshItemPlayState() {
        if (everydayRadioList == null || everydayRadioList.size() == 0) {
            return;
        }
        AudioInfo2 playItem = schoolPlayUtil.getCurrentPlayItem();
        if (playItem != null) {
            try {
                if (playItem.getExtraInfo().has("audio_type") && !TextUtils.isEmpty(playItem.getExtraInfo().getString("audio_type"))) {
                    for (int j = 0; j < everydayRadioList.size(); j++) {
                        if (playItem.getUrl().equals(everydayRadioList.get(j).getAudio())) {
                            if (schoolPlayUtil.isPlaying()) {
                                everydayRadioList.get(j).setIsPlaying("1");//播放
                            } else {
                                everydayRadioList.get(j).setIsPlaying("2");//暂停
                            }
                            PrefsUtil.putString2(RadioStationActivity.this, "everydayRadioPos", currentDay + "position" + j);
                        } else {
                            everydayRadioList.get(j).setIsPlaying("0");
                        }
                    }
                }
            } catch (JSONException e) {
                for (int j = 0; j < everydayRadioList.size(); j++) {
                    everydayRadioList.get(j).setIsPlaying("0");
                }
            }
        } else {
            for (int j = 0; j < everydayRadioList.size(); j++) {
                everydayRadioList.get(j).setIsPlaying("0");
            }
        }
        // EventBus delivers events on the posting thread, so the adapter is notified through
        // runOnUiThread. Before the list is built there is no adapter to notify.
        if (radioStationRvAdapter != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    radioStationRvAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Builds the list from the loaded data. The date is split on "-", and one leading zero is
     * stripped from the second and third parts, so parts "03" and "07" give month "3" and day "7".
     * With fewer than three parts, both stay empty.
     */
    private void initRadioStationRv() {
        String month = "";
        String day = "";
        String date = everydayRadio.getDate();
        String[] split = date.split("-");
        if (split.length >= 3) {
            if (split[1].startsWith("0")) {
                month = split[1].substring(1);
            } else {
                month = split[1];
            }
            if (split[2].startsWith("0")) {
                day = split[2].substring(1);
            } else {
                day = split[2];
            }
        }
        linearLayoutManager = new LinearLayoutManager(this);
        radioStationRv.setLayoutManager(linearLayoutManager);
        radioStationRvAdapter = new RadioStationRvAdapter(this, month, day, everydayRadioList);
        radioStationRv.setAdapter(radioStationRvAdapter);
        // Row clicks drive the player and set the row flags directly, without waiting for a player
        // event.
        radioStationRvAdapter.setOnItemClickSomeThingListener(new RadioStationRvAdapter.OnItemClickSomeThingListener() {
            // isPlay is the clicked row's current flag. "1" pauses and marks the row "2"; "2"
            // resumes and marks it "1"; "0" starts the playlist at that row at the player's
            // current rate and marks it "1". In each of these cases the other rows become "0" and
            // the row index is saved as the day's position.
            @Override
            public void clickItemPlayListener(final int position, String isPlay) {
                courseIndex = position;
                if ("1".equals(isPlay)) {
                    schoolPlayUtil.pausePlayList();
                    for (int i = 0; i < everydayRadioList.size(); i++) {
                        if (i == position) {
                            everydayRadioList.get(i).setIsPlaying("2");//暂停
                        } else {
                            everydayRadioList.get(i).setIsPlaying("0");//停止
                        }
                    }
                    PrefsUtil.putString2(mContext, "everydayRadioPos", currentDay + "position" + position);
                } else if ("2".equals(isPlay)) {
                    schoolPlayUtil.resumePlayList();
                    for (int i = 0; i < everydayRadioList.size(); i++) {
                        if (i == position) {
                            everydayRadioList.get(i).setIsPlaying("1");//播放
                        } else {
                            everydayRadioList.get(i).setIsPlaying("0");//停止
                        }
                    }
                    PrefsUtil.putString2(mContext, "everydayRadioPos", currentDay + "position" + position);
                } else if ("0".equals(isPlay)) {
                    audioRate = schoolPlayUtil.getPlayRate();
                    schoolPlayUtil.startPlayList(audioInfos, courseIndex, audioRate, "RadioStation");
                    for (int i = 0; i < everydayRadioList.size(); i++) {
                        if (i == position) {
                            everydayRadioList.get(i).setIsPlaying("1");//播放
                        } else {
                            everydayRadioList.get(i).setIsPlaying("0");//停止
                        }
                    }
                    PrefsUtil.putString2(mContext, "everydayRadioPos", currentDay + "position" + position);
                }
            }

            // Opens the course player for the row. When isTv is "1" it opens without touching
            // playback; otherwise it first starts the playlist at that row.
            @Override
            public void clickItemIntoDetailsListener(final int position, String cId, String sId, String title, String audio_type, String isTv) {
                courseIndex = position;
                if ("1".equals(isTv)) {
                    Intent intent = new Intent(mContext, SchoolCoursePlayerActivity.class);
                    intent.putExtra("cId", cId);
                    intent.putExtra("sId", sId);
                    intent.putExtra("cTitle", title);
                    intent.putExtra("radioId", radioId);
                    intent.putExtra("audio_type", audio_type);
                    startActivity(intent);
                } else {
                    audioRate = schoolPlayUtil.getPlayRate();
                    schoolPlayUtil.startPlayList(audioInfos, courseIndex, audioRate, "RadioStation");
                    Intent intent = new Intent(mContext, SchoolCoursePlayerActivity.class);
                    intent.putExtra("cId", cId);
                    intent.putExtra("sId", sId);
                    intent.putExtra("cTitle", title);
                    intent.putExtra("radioId", radioId);
                    intent.putExtra("audio_type", audio_type);
                    startActivity(intent);
                }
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
        topBarBg = (ImageView) findViewById(R.id.topBarBg);
        back = (ImageView) findViewById(R.id.back);
        titleTv = (TextView) findViewById(R.id.title);
        topLine = findViewById(R.id.topLine);
        radioStationRv = (RecyclerView) findViewById(R.id.radioStationRv);
    }

    @Override
    protected void getExras() {

    }

    @Override
    protected void setListener() {
        back.setOnClickListener(this);
        // Changes the bar only while row 0 is the first visible row; once the list is scrolled
        // further, the last state is kept.
        radioStationRv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int fristItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
                View firstItemView = linearLayoutManager.findViewByPosition(fristItemPosition);
                int height = firstItemView.getHeight();
                if (fristItemPosition == 0) {
                    // With position 0 the product is 0, so hiddenY is minus the row's top, which
                    // is the number of pixels of row 0 scrolled above the list.
                    int hiddenY = fristItemPosition * height - firstItemView.getTop();
                    if (hiddenY > 0) {
                        // The ratio is used as a threshold, not a fade. Once 110 dp are hidden,
                        // the bar, title and line turn fully opaque with the dark back arrow;
                        // below that they are fully transparent with the white arrow. If 110 dp
                        // were 330 px, 165 px hidden gives 0.5 and the bar stays transparent,
                        // while 330 px gives 1 and it becomes opaque.
                        float alpha = hiddenY * 1.0f / UIUtils.dip2Px(110);
                        log_i("----------------------------alpha:" + alpha);
                        if (alpha >= 1) {
                            topBarBg.setAlpha(1);
                            titleTv.setAlpha(1);
                            topLine.setAlpha(1);
                            back.setImageResource(R.drawable.arrow_back2_s);
                        } else {
                            topBarBg.setAlpha(0);
                            titleTv.setAlpha(0);
                            topLine.setAlpha(0);
                            back.setImageResource(R.drawable.arrow_back_white);
                        }
                    } else {
                        topBarBg.setAlpha(0);
                        titleTv.setAlpha(0);
                        topLine.setAlpha(0);
                        back.setImageResource(R.drawable.arrow_back_white);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view == back) {
            finish();
        }
    }

    @Override
    protected void callBeforeDataBack(NetRequest what) {
        switch (what.getId()) {
            case 542:
                showProgressDialog("正在获取数据");
                break;
            default:
                break;
        }
    }

    @Override
    protected void callAfterDataBack(NetRequest what) {
        switch (what.getId()) {
            case 542:
                cancelProgressDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Only the first EverydayRadio is used; an empty result changes nothing.
     */
    @Override
    public void callBackForServerSucess(NetRequest what,
                                        BaseResult baseResult) {
        switch (what.getId()) {
            case 542:
                MResult<EverydayRadio> everydayRadioM = (MResult<EverydayRadio>) baseResult;
                List<EverydayRadio> objects = everydayRadioM.getObjects();
                if (objects.size() > 0) {
                    everydayRadio = objects.get(0);
                    //数据处理，先往everydayRadioList里面加入每日推荐,在往里面加入历史
                    if (everydayRadioList == null) {
                        everydayRadioList = new ArrayList<>();
                    } else {
                        everydayRadioList.clear();
                    }
                    if (everydayRadio.getItemlist().size() > 0) {
                        everydayRadioList.addAll(everydayRadio.getItemlist());
                    }
                    // The separator row RadioItemlistBean("4") is added only when there is
                    // history, and history rows always follow the day's items.
                    if (everydayRadio.getHistory().size() > 0) {
                        everydayRadioList.add(new RadioItemlistBean("4"));
                        everydayRadioList.addAll(everydayRadio.getHistory());
                    }
                    //获取radio_id
                    radioId = everydayRadio.getRadioid();
                    // The order matters. The adapter must exist before refreshItemPlayState
                    // notifies it, and audioInfos must be rebuilt before startPlay indexes into
                    // it.
                    initRadioStationRv();
                    initPlayData();
                    startPlay();
                    refreshItemPlayState();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Leaves playback alone when the player's current item has a non-empty audio_type and is
     * playing; an error while reading it falls through to starting. Otherwise it starts the
     * playlist at today's saved position. It falls back to 0 when nothing is saved, the value
     * belongs to another day, the number after "position" fails to parse, or the index is past the
     * end of audioInfos. For example, "position2" after the day text starts at entry 2 if at least
     * three entries exist.
     */
    private void startPlay() {
        AudioInfo2 playItem = schoolPlayUtil.getCurrentPlayItem();
        if (playItem != null) {
            try {
                if (playItem.getExtraInfo().has("audio_type") && !TextUtils.isEmpty(playItem.getExtraInfo().getString("audio_type"))) {
                    if (schoolPlayUtil.isPlaying()) {
                        return;
                    }
                }
            } catch (Exception e) {
            }
        }
        String everydayRadioPos = PrefsUtil.getString2(RadioStationActivity.this, "everydayRadioPos");
        if (TextUtils.isEmpty(everydayRadioPos)) {
            courseIndex = 0;
        } else {
            if (everydayRadioPos.startsWith(currentDay)) {
                String[] split = everydayRadioPos.split("position");
                try {
                    courseIndex = Integer.parseInt(split[1]);
                } catch (Exception e) {
                    courseIndex = 0;
                }
            } else {
                courseIndex = 0;
            }
        }
        if (courseIndex >= audioInfos.size()) {
            courseIndex = 0;
        }
        audioRate = schoolPlayUtil.getPlayRate();
        schoolPlayUtil.startPlayList(audioInfos, courseIndex, audioRate, "RadioStation");
    }

    @Override
    public void callBackForServerFailed(NetRequest what,
                                        BaseResult baseResult) {
        // Shows the server's message for any failed request.
        ToastUtil.showLongToast(RadioStationActivity.this, baseResult.getMsg());
    }

}
