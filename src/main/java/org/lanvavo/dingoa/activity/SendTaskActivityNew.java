/*
 * Builds a new task from extras and user picks, saves it for a background send, or edits an
 * existing task's content in place. getExras merges doers, cc persons, team and content from the
 * opening Intent. setListener fills the form and wires two pickers whose results come back through
 * onActivityResult, and showUsers redraws both rows after each change. submit either updates the
 * local WorkList (mode 1) or writes one sending WorkList per doer, plus a WorkSendingInfo and a
 * NewWorkParam, then prompts DingBackgroundNetter, broadcasts newworksend and opens
 * TaskInfoActivity. doers and ccpersions are shared between all of these steps.
 */
package org.lanvavo.dingoa.activity;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingoa.DingBackgroundNetter;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.db.WorkDBClient;
import org.lanvavo.dingoa.entity.Ccpersion;
import org.lanvavo.dingoa.entity.Group;
import org.lanvavo.dingoa.entity.NewWorkParam;
import org.lanvavo.dingoa.entity.SimpleUser;
import org.lanvavo.dingoa.entity.User;
import org.lanvavo.dingoa.entity.WorkDetail;
import org.lanvavo.dingoa.entity.WorkList;
import org.lanvavo.dingoa.entity.WorkSendingInfo;
import org.lanvavo.dingoa.util.BaseUtil;

import xtom.frame.util.ToastUtil;

/**
 * 发任务：内容、执行人（一人或多人）、抄送人。执行人来自打开方（发给某人 sendtota、
 * 选人页的 exeuserList、任务详情的 work_detail），也可以在本页选；发到团队时（sendtogroup，
 * 团队主页给 sendgroupinfo，群聊给 groupid、groupname）任务记在该团队下。
 * mode 1 为修改任务内容，2 为按原任务重发。
 * 代码中没有发任务的接口，所以任务和记事一样先存在本地：每个执行人一条“发送中”的工作
 * （WorkDBClient 的发送表，category "2"，本地创建时间相同），抄送人和本地图片存在
 * WorkSendingInfo，待发记录存在 NewWorkParam，然后通知后台发送（DingBackgroundNetter）并
 * 广播 newworksend；任务详情按本地创建时间读出这条任务。
 */
public class SendTaskActivityNew extends BaseWorkFormActivity {
    /**
     * Request codes that tell the doer picker's result apart from the cc picker's result in
     * onActivityResult.
     */
    private static final int REQUEST_DOER = 1;
    private static final int REQUEST_CC = 2;

    private TextView doerText, ccText;
    private EditText contentEdit;

    private ArrayList<SimpleUser> doers = new ArrayList<SimpleUser>();
    private ArrayList<Ccpersion> ccpersions = new ArrayList<Ccpersion>();
    private ArrayList<String> mPics;
    /**
     * Defaults to "" so an entry with no team is stored as an empty string and never as null.
     */
    private String workgroup_id = "";
    private String startday, contentstr;
    private WorkDetail work_detail;
    private int mode;

    @Override
    protected void getExras() {
        startday = mIntent.getStringExtra("startday");
        contentstr = mIntent.getStringExtra("contentstr");
        mode = mIntent.getIntExtra("mode", 0);
        work_detail = mIntent.getParcelableExtra("work_detail");
        mPics = mIntent.getStringArrayListExtra("mPics");
        ArrayList<Ccpersion> cc = mIntent.getParcelableArrayListExtra("ccpersions");
        if (cc != null) {
            ccpersions.addAll(cc);
        }
        // Doers are collected in order: the sendtota user first, then exeuserList appended, so
        // both can be present together.
        if (mIntent.getBooleanExtra("sendtota", false)) {
            doers.add(new SimpleUser(mIntent.getStringExtra("sendtouserid"), "",
                    mIntent.getStringExtra("sendtousername"), mIntent.getStringExtra("sendtouseravatar")));
        }
        ArrayList<SimpleUser> exeuserList = mIntent.getParcelableArrayListExtra("exeuserList");
        if (exeuserList != null) {
            doers.addAll(exeuserList);
        }
        // sendgroupinfo wins over groupid; without sendtogroup both are ignored.
        if (mIntent.getBooleanExtra("sendtogroup", false)) {
            Group group = mIntent.getParcelableExtra("sendgroupinfo");
            if (group != null) {
                workgroup_id = group.getGroup_id();
            } else if (mIntent.getStringExtra("groupid") != null) {
                workgroup_id = mIntent.getStringExtra("groupid");
            }
        }
        // work_detail only fills in gaps: its content is used only when no contentstr came, and
        // its doer only when no doer was given by the other extras.
        if (work_detail != null) {
            if (isNull(contentstr)) {
                contentstr = work_detail.getContent();
            }
            if (doers.isEmpty() && !isNull(work_detail.getdo_uid())) {
                doers.add(new SimpleUser(work_detail.getdo_uid(), "", work_detail.getdo_nickname(), work_detail.getdo_avatar()));
            }
        }
    }

    @Override
    protected void findView() {
        super.findView();
        contentEdit = (EditText) findViewById(R.id.edit_content);
        doerText = (TextView) findViewById(R.id.row_1);
        ccText = (TextView) findViewById(R.id.row_2);
        findViewById(R.id.edit_title).setVisibility(View.GONE);
    }

    @Override
    protected void setListener() {
        title.setText(mode == 1 ? "修改任务" : "新任务");
        showSubmit("发送");
        contentEdit.setHint("任务内容");
        if (contentstr != null) {
            contentEdit.setText(contentstr);
        }
        TextView info = (TextView) findViewById(R.id.form_info);
        // The info line shows the picture count, for example 3 paths give "图片 3 张"; with no
        // pictures it is blank.
        info.setText(mPics != null && mPics.size() > 0 ? "图片 " + mPics.size() + " 张" : "");
        showUsers();
        finishOnClick(back);
        // 修改任务时执行人不变
        if (mode != 1) {
            doerText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, SelMemberFragmentActivity.class);
                    // The picker is opened as member list type 2 with the current user selectable,
                    // and answers under "add_users".
                    intent.putExtra("list_type", 2);
                    intent.putExtra("selme", true);
                    intent.putExtra("titlestr", "执行人");
                    startActivityForResult(intent, REQUEST_DOER);
                }
            });
        }
        ccText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ChooseCcMembersActivity.class);
                // The cc picker gets the team id and the current cc list so it can start from the
                // existing choice.
                intent.putExtra("groupid", workgroup_id);
                intent.putParcelableArrayListExtra("ccpersions", ccpersions);
                startActivityForResult(intent, REQUEST_CC);
            }
        });
    }

    private void showUsers() {
        StringBuilder sb = new StringBuilder("执行人：");
        for (int i = 0; i < doers.size(); i++) {
            // Names are joined with "、", for example doers A and B give "执行人：A、B"; with no doers
            // only the label remains.
            sb.append(i == 0 ? "" : "、").append(doers.get(i).getNickname());
        }
        doerText.setText(sb.toString());
        StringBuilder cc = new StringBuilder("抄送：");
        for (int i = 0; i < ccpersions.size(); i++) {
            cc.append(i == 0 ? "" : "、").append(ccpersions.get(i).getNickname());
        }
        ccText.setText(cc.toString());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or a result with no data keeps the current selection unchanged.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_DOER) {
            ArrayList<SimpleUser> users = data.getParcelableArrayListExtra("add_users");
            // The doer list is replaced only when the picker returned a list; a missing list keeps
            // the old doers.
            if (users != null) {
                doers.clear();
                doers.addAll(users);
            }
        } else if (requestCode == REQUEST_CC) {
            ArrayList<Ccpersion> cc = data.getParcelableArrayListExtra("ccpersions");
            // The cc list is cleared before reading, so an OK result without "ccpersions" leaves
            // no cc persons.
            ccpersions.clear();
            if (cc != null) {
                ccpersions.addAll(cc);
            }
        }
        showUsers();
    }

    @Override
    protected void submit() {
        String content = contentEdit.getText().toString().trim();
        if (isNull(content)) {
            ToastUtil.showLongToast(mContext, "请输入任务内容");
            return;
        }
        User me = getUser_2();
        String uid = me.getId();
        WorkDBClient db = WorkDBClient.get(mappContext, uid);
        // 修改：改本地那条任务的内容
        if (mode == 1 && work_detail != null && !isNull(work_detail.getId())) {
            WorkList old = db.select(work_detail.getId(), uid);
            if (old != null) {
                old.content = content;
                db.update(old, uid);
            }
            // The toast and finish happen even when no local task with that id was found.
            ToastUtil.showLongToast(mContext, "已保存");
            finish();
            return;
        }
        if (doers.isEmpty()) {
            ToastUtil.showLongToast(mContext, "请选择执行人");
            return;
        }
        long now = System.currentTimeMillis();
        String create_time = BaseUtil.TransLongTimeAndDate(now);
        // startday, when given, is used as the start time; otherwise the start time equals the
        // creation time.
        String start_time = isNull(startday) ? create_time : startday;
        // Picture paths are joined with the separator "a12b@", for example p1 and p2 give
        // "p1a12ba@p2" read as p1 + "a12b@" + p2; no pictures gives "", which also sets the
        // has-pictures flag to 0 below.
        String localpath = mPics == null ? "" : TextUtils.join("a12b@", mPics);
        StringBuilder ccname = new StringBuilder();
        // Cc nicknames are joined with commas for the list row, for example A and B give "A,B".
        for (Ccpersion cc : ccpersions) {
            ccname.append(ccname.length() == 0 ? "" : ",").append(cc.getNickname());
        }
        ArrayList<WorkList> works = new ArrayList<WorkList>();
        // Each doer gets its own entry with the same creation time now, the doer count, category
        // "2" and the first picture as thumbnail, so all entries of one send share one key.
        for (SimpleUser doer : doers) {
            works.add(new WorkList(0, workgroup_id, uid, me.getNickname(), "0", start_time, "", "", "",
                    content, "", doer.getClient_id(), doer.getNickname(), create_time, "",
                    isNull(localpath) ? 0 : 1, "sending", "0", create_time, "1", "0", doers.size(), "2", 0, 0,
                    mPics == null || mPics.isEmpty() ? "" : mPics.get(0), "", now, 0, "",
                    ccpersions.size(), ccname.toString(), "", "", "", "-1"));
        }
        db.insert_sending(works, uid);

        // The cc persons and local picture paths are keyed by the same now, so the detail page can
        // match them to the entries.
        WorkSendingInfo sendingInfo = new WorkSendingInfo();
        sendingInfo.setLocal_create_time(now);
        sendingInfo.setCcUsers(ccJson());
        sendingInfo.setLocalpath(localpath);
        sendingInfo.save();

        NewWorkParam param = new NewWorkParam();
        // uid must be a numeric string here, otherwise parseInt throws before anything below is
        // saved.
        param.setMyuid(Integer.parseInt(uid));
        param.setCategory(2);
        param.setEntry(workgroup_id);
        param.setContent(content);
        param.setImages(localpath);
        param.setStart_time(start_time);
        // The end time is the creation time in milliseconds as text, not a formatted date.
        param.setEnd_time(String.valueOf(now));
        param.setStopped(0);
        param.setLocal_create_time(now);
        param.setIs_remind(0);
        param.setPeriod_schedule_val("-1");
        param.save();
        // Both records are saved before this call, so they already exist when the background
        // sender is prompted.
        DingBackgroundNetter.getInstance().addNetRequest();

        Intent broadcast = new Intent("org.lanvavo.dingoa.newworksend");
        broadcast.putParcelableArrayListExtra("sendwork", works);
        LocalBroadcastManager.getInstance(mappContext).sendBroadcast(broadcast);

        Intent intent = new Intent(mContext, TaskInfoActivity.class);
        intent.putExtra("work_creattime", now);
        // The detail page opens on the first doer's entry, found by now together with that doer's
        // id.
        intent.putExtra("do_uid", works.get(0).do_uid);
        intent.putExtra("do_nickname", works.get(0).do_nickname);
        startActivity(intent);
        finish();
    }

    /** 与任务详情读取的格式相同：{"ccUsers":[{uid,usercode,avatar,avatar_large,nickname}]} */
    private String ccJson() {
        JSONArray array = new JSONArray();
        try {
            for (Ccpersion cc : ccpersions) {
                JSONObject json = new JSONObject();
                json.put("uid", cc.getId());
                json.put("usercode", cc.getusercode());
                json.put("avatar", cc.getAvatar());
                json.put("avatar_large", cc.getAvatar_large());
                json.put("nickname", cc.getNickname());
                array.put(json);
            }
            // ccUsers holds the array's text as a string value rather than a nested array, for
            // example an empty list gives {"ccUsers":"[]"}; a JSON error yields "".
            return new JSONObject().put("ccUsers", array.toString()).toString();
        } catch (JSONException e) {
            return "";
        }
    }
}
