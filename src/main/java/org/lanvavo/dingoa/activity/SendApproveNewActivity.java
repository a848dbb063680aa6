/*
 * Hosts a web-based approval form and passes data between the page and the rest of the app.
 * getExras reads the intent extras and picks the page URL from approve_type or the "weburl" extra.
 * It also resolves groupinfo through the group database, often swapping it for the owning
 * company's group. When the page starts, onH5StartGiveParams fills in a default approver, drawn
 * from the "user" extra, the approver last saved for the group, or the group creator when entered
 * from sign-in. Bridge calls arriving in otherMothdForH5 open the user, group and location
 * pickers, and onActivityResult sends each result back through the matching jsApi completion
 * handler. It also saves each chosen approver per group and approval type for the next visit.
 */
package org.lanvavo.dingoa.activity;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.brirobex.selectuser.SelectUserHolder;
import com.brirobex.selectuser.activity.SelUserActivity;
import com.brirobex.selectuser.entity.DdGroup;
import com.brirobex.selectuser.entity.DdUser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.attendance.AttendanceLocationActivity;
import org.lanvavo.dingoa.db.AllUserDBClient;
import org.lanvavo.dingoa.db.ApproveUserDBClient;
import org.lanvavo.dingoa.db.GroupListDBClient;
import org.lanvavo.dingoa.entity.ApproveSaveUser;
import org.lanvavo.dingoa.entity.Ccpersion;
import org.lanvavo.dingoa.entity.Group;
import org.lanvavo.dingoa.entity.NoteName;
import org.lanvavo.dingoa.entity.OneUser;
import org.lanvavo.dingoa.entity.SimpleUser;
import org.lanvavo.dingoa.util.BaseUtil;
import org.lanvavo.dingoa.util.H5UrlFactory;

import wendu.dsbridge.OnReturnValue;
import wendu.dsbridge.CompletionHandler;

import xtom.frame.ActivityStack;
import xtom.frame.util.LogUtil;
import xtom.frame.util.PrefsUtil;

/**
 * h5新审批页
 */
public class SendApproveNewActivity extends CommonWebActivity {

    /**
     * Request code for the attendance location picker: chooseAttendanceLocation starts the picker
     * with it, and onActivityResult matches it to forward the chosen place.
     */
    private static int CODE_LOCATION = 0xEC;   //选择打卡地点

    private TextView title;
    /**
     * When this is non-empty it wins over page titles: setListener shows it, and setTitleFromH5
     * ignores H5 titles.
     */
    private String titleStr;  //外部传进的标题
    /**
     * task_id, end_time, approve_uid, approve_name and ccpersions prefill the page only when
     * approve_type is 10.
     */
    private String task_id;  //问题单id
    private String end_time;   //问题单结束时间
    private String approve_uid;  //审批人
    private String approve_name;
    /**
     * The copy recipients of a delay request. checkManyPersons also lists them in a user list
     * screen.
     */
    private ArrayList<Ccpersion> ccpersions;
    private ImageButton left;

    /**
     * Set by the h5SetBuyStatus bridge call. When true, onKeyBack closes the page.
     */
    private boolean isBuy = false; //是否已购买
    private IntentFilter mFilter;  //关闭本Activity 过滤器
    private LocalBroadcastManager broadcastManager;
    private BroadcastReceiver mReceiver; //接收广播

    /**
     * Resolved through the group database in getExras, possibly replaced by the company group. It
     * may stay null until chooseSomeone, selMany or a picker result fills it in.
     */
    private Group groupinfo;
    /**
     * "1" and "4" make the "user" extra the default approver. "10" adds the fromrecord query
     * parameter to the page URL.
     */
    private String entry;   //入口标志
    /**
     * Chooses the page in getH5FulHttpUrlFromtype and serves as the approvetype key for saved
     * approvers. It defaults to 7 when the extra is absent.
     */
    private int approve_type;  //选审批人所需
    private SimpleUser user;
    /**
     * When true, getSignGroupCreator replaces defaultUser with the group creator.
     */
    private boolean fromSign;   //是否从签到进入
    private GroupListDBClient mGroupClient;
    private AllUserDBClient allUserDBClient;
    /**
     * The approver picked under request code 12. getAllUserTask leaves this user out of the
     * copy-recipient candidates.
     */
    private DdUser acceptUser;  //审批人
    /**
     * Alias list. Each name lookup below swaps a display name for the note name whose uid matches.
     */
    private ArrayList<NoteName> note_names;
    /**
     * Opened in onCreate and closed in onDestroy. All saved-approver reads and writes go through
     * it.
     */
    private ApproveUserDBClient approveUserDBClient;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init_filetype("approve/", getLoginUser().getId());
        uploadFileCategory = "6";
        allUserDBClient = AllUserDBClient.get(mContext, getLoginUser().getId());
        approveUserDBClient = new ApproveUserDBClient(mContext);
        // Fetched once here and reused by every alias lookup in this class.
        note_names = getApplicationContext().getnote_names();
        // Lets other screens close this one through a local broadcast carrying this action. The
        // receiver is removed again in onDestroy.
        mFilter = new IntentFilter("org.lanvavo.dingoa.closelastpage");
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                handleEvent(intent);
            }
        };
        broadcastManager = LocalBroadcastManager.getInstance(this);
        broadcastManager.registerReceiver(mReceiver, mFilter);
    }

    private void handleEvent(final Intent intent) {
        // Only this action is handled. finish() is the overridden one, so the draft cache may
        // still postpone the close.
        if ("org.lanvavo.dingoa.closelastpage".equals(intent.getAction())) {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        approveUserDBClient.close();
        // Guarded so teardown does not fail if registration never happened.
        if (broadcastManager != null && mReceiver != null) {
            broadcastManager.unregisterReceiver(mReceiver);
        }
    }

    /**
     * Maps approve_type to a page file, falling back to common.html for values without a case,
     * such as 9. Example: type 1 with entry "10" gives "leave.html?fromrecord=fromrecord", which
     * H5UrlFactory then turns into the full address. Types 0 and 8 both map to common.html.
     */
    private String getH5FulHttpUrlFromtype(final int type) {
        String urlstr = "common.html";
        switch (type) {
            case 0:  //普通审批
                urlstr = "common.html";
                break;
            case 1://请假
                urlstr = "leave.html";
                break;
            case 2://报销
                urlstr = "apply_for_reimbursement.html";
                break;
            case 3://外出
                urlstr = "business_out.html";
                break;
            case 4:  // 采购
                urlstr = "purchase.html";
                break;
            case 5:  // 出差
                urlstr = "evection.html";
                break;
            case 6:  // 加班
                urlstr = "overtime_work.html";
                break;
            case 7: // 申请权限
                urlstr = "apply_for.html";
                break;
            case 8: // 通用
                urlstr = "common.html";
                break;
            case 10: // 问题单延期
                urlstr = "delay.html";
                break;
        }
        if (TextUtils.equals(entry, "10")) { //从记录进入时追加参数
            urlstr = urlstr + "?fromrecord=fromrecord";
        }
        return H5UrlFactory.getH5ApproveFullHttpUrl(urlstr);
    }

    @Override
    protected void h5createAppreveParams() {
        // Minimal start parameters: the group id, or an empty string when there is no group, plus
        // the login user id.
        final JSONObject retobj = new JSONObject();
        try {
            retobj.put("workgroup_id", groupinfo == null ? "" : groupinfo.getGroup_id());
            retobj.put("userId", getLoginUser().getId());
        } catch (final JSONException e) {
            e.printStackTrace();
        }
        setH5StartParams(retobj);
    }

    @Override
    protected void onH5StartGiveParams() {
        final JSONObject retobj = new JSONObject();
        try {
            // Delay-request branch. It passes the task id with a fixed entry of 7 and the end time
            // both raw and reformatted through BaseUtil. It also passes the approver and, when
            // present, the copy list.
            if (approve_type == 10) {
                retobj.put("entry", 7);
                retobj.put("relation_id", task_id);
                retobj.put("require_time1", end_time);
                retobj.put("require_time2", BaseUtil.TransDataForApprove(BaseUtil.TransCalendar(end_time)));
//              审批人uid、name
                retobj.put("approve_uid", approve_uid);
                retobj.put("approve_name", approve_name);
                if (ccpersions != null && ccpersions.size() > 0) {
                    final JSONArray arrys = new JSONArray();
                    // Each copy entry uses the user's note name when one exists, otherwise the
                    // nickname carried by the Ccpersion.
                    for (final Ccpersion person : ccpersions) {
                        final JSONObject info = new JSONObject();
                        final String noteName = getApplicationContext().getnote_name(person.getId());
                        if (isNull(noteName)) {
                            info.put("copy_to_name", person.getNickname());
                        } else {
                            info.put("copy_to_name", noteName);
                        }
                        info.put("copy_to_uid", person.getId());

                        arrys.put(info);
                    }
                    retobj.put("copies", arrys);
                }
                // If any put throws, the outer catch skips this call, so the page then receives no
                // start parameters.
                setH5StartParams(retobj);
            } else {
                //入口参数(比如：workgroup_id,entry,userId)
                retobj.put("workgroup_id", groupinfo == null ? "" : groupinfo.getGroup_id());
                retobj.put("entry", entry);
                retobj.put("userId", getLoginUser().getId());
                // For entries 1 and 4, defaultUser is a JSON array serialized to a string:
                // [{personName, personId}, {teamName, workgroup_id}]. The team object stays empty
                // when groupinfo is null. Its teamName is the group short name, or the nickname
                // when the short name is empty.
                if (entry != null && (entry.equals("1") || entry.equals("4"))) {  //entry = 1,4 默认选审批人和抄送人
                    final JSONArray data = new JSONArray();
                    try {
                        final JSONObject acceptobject = new JSONObject();
                        final JSONObject ccgobject = new JSONObject();
                        String uid = user.getClient_id();
                        String ugname = user.getNickname();
                        if (note_names != null && note_names.size() > 0) {
                            for (NoteName name : note_names) {
                                if (name.getuid().equals(uid)) {
                                    ugname = name.getnote_name();
                                    break;
                                }
                            }
                        }
                        acceptobject.put("personName", ugname);
                        acceptobject.put("personId", uid);
                        if (groupinfo != null) {
                            final String short_name = groupinfo.getShort_name();
                            if (isNull(short_name)) {
                                ccgobject.put("teamName", groupinfo.getNickname());
                            } else {
                                ccgobject.put("teamName", short_name);
                            }
                            ccgobject.put("workgroup_id", groupinfo.getGroup_id());
                        }
                        data.put(acceptobject);
                        data.put(ccgobject);
                        retobj.put("defaultUser", data.toString());
                    } catch (final JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Otherwise the saved approver for this group and type is used. If none is
                    // saved, the type stored in prefs under the group id (written by
                    // onActivityResult) is tried instead. Example: group G, type 2, nothing saved
                    // for 2, prefs G→1, so the records saved for type 1 are used. Without a group,
                    // defaultUser is an empty string.
                    List<ApproveSaveUser> persons = null;
                    if (groupinfo != null) {
                        persons = approveUserDBClient.queryData(groupinfo.getGroup_id(), String.valueOf(approve_type));
                        if (persons == null || persons.size() == 0) {
                            int personspos = PrefsUtil.getIntWithDefault(mContext, groupinfo.getGroup_id(), 0);
                            persons = approveUserDBClient.queryData(groupinfo.getGroup_id(), String.valueOf(personspos));
                        }
                    }
                    if (persons == null || persons.size() == 0) {
                        retobj.put("defaultUser", "");
                    } else {
                        // The last record returned is taken as the default.
                        final ApproveSaveUser person = persons.get(persons.size() - 1);
                        final JSONArray data = new JSONArray();
                        try {
                            final JSONObject acceptobject = new JSONObject();
                            final JSONObject ccgobject = new JSONObject();
                            String uname = person.getUname();
                            String uid = person.getUid();
                            if (note_names != null && note_names.size() > 0) {
                                for (NoteName name : note_names) {
                                    if (name.getuid().equals(uid)) {
                                        uname = name.getnote_name();
                                        break;
                                    }
                                }
                            }
                            acceptobject.put("personName", uname);
                            acceptobject.put("personId", person.getUid());
                            ccgobject.put("teamName", person.getGroupname());
                            ccgobject.put("workgroup_id", person.getGroupid());
                            data.put(acceptobject);
                            data.put(ccgobject);
                            retobj.put("defaultUser", data.toString());
                        } catch (final JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Runs after defaultUser is set so that, when entered from sign-in, the group
                // creator overrides it.
                getSignGroupCreator(retobj);
                setH5StartParams(retobj);
            }
        } catch (final JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected boolean onKeyBack() {
        // 已购买时直接关闭页面
        if (isBuy) {
            finish();
        }
        return false;
    }

    @Override
    public void finish() {
        // If callH5DraftCache returns true, the activity stays open and only isNeedFinish is set.
        // Otherwise it closes at once.
        if (!callH5DraftCache()) {
            super.finish();
        } else {
            isNeedFinish = true;
        }
    }

    /**
     * 读取Intent参数
     **/
    @Override
    protected void getExras() {
        // Created first because the group lookups below need it.
        mGroupClient = GroupListDBClient.get(this);
        titleStr = getIntent().getStringExtra("title");
        entry = getIntent().getStringExtra("entry");
        // The raw entry value is also handed to the base class.
        super.setApproveEntry(entry);
        approve_type = getIntent().getIntExtra("approve_type", 7); //申请权限
        task_id = getIntent().getStringExtra("task_id");
        end_time = getIntent().getStringExtra("end_time");
        approve_uid = getIntent().getStringExtra("approve_uid");
        approve_name = getIntent().getStringExtra("approve_name");
        ccpersions = getIntent().getParcelableArrayListExtra("ccpersions");
        groupinfo = getIntent().getParcelableExtra("groupinfo");
        // The parcelled group is re-read from the database by id. If the row is missing, groupinfo
        // becomes null and the steps below are skipped.
        if (groupinfo != null) {
            groupinfo = mGroupClient.select(groupinfo.getGroup_id(), getLoginUser().getId());
        }
        if (groupinfo != null) {
            //转换成拥有company_id的组织
            String cpimyid = groupinfo.getCompany_id();
            // Any company id other than empty or "0" switches to that company's group. Example: a
            // department whose company_id is "C1" becomes the row for "C1".
            if (!isNull(cpimyid) && !cpimyid.equals("0")) {
                //有公司的转换成公司
                groupinfo = mGroupClient.select(cpimyid, getLoginUser().getId());
            }


            // An empty nickname leads to one more lookup by the current group id.
            if (groupinfo != null && isNull(groupinfo.getNickname())) {
                //没有nickname时重新查询
                groupinfo = mGroupClient.select(groupinfo.getGroup_id(), getLoginUser().getId());
            }
        }
        user = getIntent().getParcelableExtra("user");

        // An explicit "weburl" extra takes priority. Otherwise the page is derived from
        // approve_type, and reloadUrl uses the same rule.
        url = getIntent().getStringExtra("weburl");
        if (isNull(url)) {
            url = getH5FulHttpUrlFromtype(approve_type);
        }
        fromSign = getIntent().getBooleanExtra("fromsign", false);
    }

    /**
     * findViewById
     **/
    @Override
    protected void findView() {
        super.findView();
        title = (TextView) findViewById(R.id.text_title);
        left = (ImageButton) findViewById(R.id.button_title_left);
    }

    @Override
    protected void setTitleFromH5(final String text) {
        // H5 titles are ignored when an external title was passed in.
        if (isNull(titleStr)) {
            title.setText(text);
        }
    }

    /**
     * 设置Listener
     **/
    @Override
    protected void setListener() {
        super.setListener();
        //外部传进标题就不在使用h5的标题
        if (!isNull(titleStr)) {
            title.setText(titleStr);
        }
        // The title-bar back button goes through the overridden finish, so it is subject to the
        // draft-cache check.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                finish();
            }
        });
    }

    /**
     * Builds the copy-recipient candidates for SelUserActivity. It reads the group members on a
     * background thread and drops the login user and acceptUser. It then stores the list in
     * SelectUserHolder on the main thread.
     */
    private class getAllUserTask extends AsyncTask<String, Void, Void> {
        private String groupid;
        private String myuid;
        private ArrayList<DdUser> dduserList = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            // Captured on the main thread before the background work starts.
            myuid = getLoginUser().getId();
        }

        @Override
        protected Void doInBackground(final String... params) {
            groupid = params[0];
            dduserList = AllUserDBClient.get(mContext, myuid).getGroupUers_dd(myuid, groupid);
            if (dduserList != null) {
                // Removal goes through the iterator so the list can shrink while it is being
                // walked.
                Iterator<DdUser> it = dduserList.iterator();
                while (it.hasNext()) {
                    DdUser x = it.next();
                    if (x.getUid().equals(getLoginUser().getId())) {
                        it.remove();
                    } else if (acceptUser != null && x.getUid().equals(acceptUser.getUid())) {  //去除接受人
                        it.remove();
                    }
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(final Void result) {
            // Only users are supplied; the group list is always empty.
            SelectUserHolder.getInstance().setData(new ArrayList<DdGroup>(), dduserList);
        }
    }

    @Override
    public void otherMothdForH5(String methodstr, final JSONObject msgobject) {

        if ("h5SetTitleInfo".equals(methodstr)) {
            // h5页面设置标题
            this.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    h5SetTitleInfo(msgobject);
                }
            });
        }

        //获取审批默认人和抄送人
        if ("h5GetDefaultPeople".equals(methodstr)) {
            final JSONObject retobj = new JSONObject();
            try {
                final JSONArray data = new JSONArray();
                if (entry != null && (entry.equals("1") || entry.equals("4"))) {  //entry = 1,4 默认选审批人和抄送人
                    try {
                        final JSONObject acceptobject = new JSONObject();
                        final JSONObject ccgobject = new JSONObject();
                        String uid = user.getClient_id();
                        String ugname = user.getNickname();
                        if (note_names != null && note_names.size() > 0) {
                            for (NoteName name : note_names) {
                                if (name.getuid().equals(uid)) {
                                    ugname = name.getnote_name();
                                    break;
                                }
                            }
                        }
                        acceptobject.put("personName", ugname);
                        acceptobject.put("personId", uid);
                        if (groupinfo != null) {
                            final String short_name = groupinfo.getShort_name();
                            if (isNull(short_name)) {
                                ccgobject.put("teamName", groupinfo.getNickname());
                            } else {
                                ccgobject.put("teamName", short_name);
                            }
                            ccgobject.put("workgroup_id", groupinfo.getGroup_id());
                        }
                        data.put(acceptobject);
                        data.put(ccgobject);
                        retobj.put("defaultUser", data.toString());
                    } catch (final JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    List<ApproveSaveUser> persons = null;
                    if (groupinfo != null) {
                        persons = approveUserDBClient.queryData(groupinfo.getGroup_id(), String.valueOf(approve_type));
                        if (persons == null || persons.size() == 0) {
                            int personspos = PrefsUtil.getIntWithDefault(mContext, groupinfo.getGroup_id(), 0);
                            persons = approveUserDBClient.queryData(groupinfo.getGroup_id(), String.valueOf(personspos));
                        }
                    }
                    if (persons == null || persons.size() == 0) {
                        retobj.put("defaultUser", "");
                    } else {
                        final ApproveSaveUser person = persons.get(persons.size() - 1);
                        try {
                            final JSONObject acceptobject = new JSONObject();
                            final JSONObject ccgobject = new JSONObject();
                            String uname = person.getUname();
                            String uid = person.getUid();
                            if (note_names != null && note_names.size() > 0) {
                                for (NoteName name : note_names) {
                                    if (name.getuid().equals(uid)) {
                                        uname = name.getnote_name();
                                        break;
                                    }
                                }
                            }
                            acceptobject.put("personName", uname);
                            acceptobject.put("personId", person.getUid());
                            ccgobject.put("teamName", person.getGroupname());
                            ccgobject.put("workgroup_id", person.getGroupid());
                            data.put(acceptobject);
                            data.put(ccgobject);
                            retobj.put("defaultUser", data.toString());
                        } catch (final JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // The sign-in group creator can still override the value before the reply is sent.
                getSignGroupCreator(retobj);
                final CompletionHandler handler =
                        jsApi.getCompleteHandler_h5GetDefaultPeople();
                // When no handler is registered, no reply is sent.
                if (handler != null) {
                    handler.complete(retobj.toString());
                }
            } catch (final JSONException e) {
                e.printStackTrace();
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
        // Sets the title straight from the message. A missing "title" key throws and is only
        // logged.
        if ("info".equals(methodstr)) {//仅用于获取标题
            try {
                title.setText(msgobject.getString("title"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if ("chooseSomeone".equals(methodstr)) {//选审批人
            try {
                // A group id from the message fills in a missing group. Errors are ignored, so
                // selOne still runs and falls back to the group list when no group is known.
                if (groupinfo == null) {
                    final String groupid = msgobject.getString("groupid");
                    groupinfo = mGroupClient.select(groupid, getLoginUser().getId());
                }
            } catch (JSONException e) {

            } catch (Exception e) {

            }
            selOne();
        }
        if ("chooseManyPersons".equals(methodstr)) {
            try {
                // The group id comes from the message first, then from groupinfo. It may stay
                // null.
                String groupid = null;
                if (msgobject.has("groupid")) {
                    groupid = msgobject.getString("groupid");
                }
                if (isNull(groupid) && groupinfo != null) {
                    groupid = groupinfo.getGroup_id();
                }
                final ArrayList<String> selones = new ArrayList<>();
                if (msgobject.has("selones")) {
                    Object persion = msgobject.get("selones");
                    if (persion instanceof JSONArray) {
                        final JSONArray selobj = (JSONArray) persion;
                        int len = selobj.length();
                        for (int i = 0; i < len; i++) {
                            JSONObject tmpobj = selobj.getJSONObject(i);
                            selones.add(tmpobj.getString("uid"));
                        }
                    }
                }
                final ArrayList<DdUser> choseds = new ArrayList<>();
                // Each "choosed" entry is looked up by personId in the all-user database to
                // rebuild a DdUser for preselection in the picker.
                if (msgobject.has("choosed")) {
                    Object persion = msgobject.get("choosed");
                    if (persion instanceof JSONArray) {
                        final JSONArray selobj = (JSONArray) persion;
                        int len = selobj.length();
                        for (int i = 0; i < len; i++) {
                            JSONObject tmpobj = selobj.getJSONObject(i);
                            String uid = get(tmpobj, "personId");
                            final OneUser oneUser = allUserDBClient.getOnesUer(getLoginUser().getId(), uid);
                            choseds.add(new DdUser(oneUser.getUid(), oneUser.getNickname(), oneUser.getAvatar()));
                        }
                    }
                }
                selMany(groupid, selones, choseds);
            } catch (final JSONException e) {
                e.printStackTrace();
            }
        } else if ("checkManyPersons".equals(methodstr)) {
            // Shows the delay request's copy recipients under the title "抄送人". Nothing happens
            // when there are none.
            if (ccpersions != null && ccpersions.size() > 0) {
                ArrayList<SimpleUser> choseds = new ArrayList<>();
                for (Ccpersion person : ccpersions) {
                    choseds.add(new SimpleUser(person));
                }
                final Intent intent = new Intent(mappContext, DdUserListActivity.class);
                intent.putParcelableArrayListExtra("userselList", choseds);
                intent.putExtra("titlestr", "抄送人");
                startActivity(intent);
            }
        } else if ("h5GetTeamCreater".equals(methodstr)) { //获取群创建者
            h5GetTeamCreater(msgobject);
        } else if ("h5workAttendanceLocation".equals(methodstr)) {
            //外出选打卡地点
            chooseAttendanceLocation(msgobject);
        } else if ("h5SendTaskDelayApprove".equals(methodstr)) { //问题单修改 改变数据
            // Returns without broadcasting when the message has no task_id. Otherwise it sends two
            // local broadcasts: one announcing the delay request for the task, and one marking the
            // work item with status "7".
            try {
                String task_id = null;
                if (msgobject.has("task_id")) {
                    task_id = msgobject.getString("task_id");
                }
                if (isNull(task_id)) {
                    return;
                }
                Intent delayIntent = new Intent();
                delayIntent.setAction("org.lanvavo.dingoa.h5SendTaskDelayApprove");
                delayIntent.putExtra("task_id", task_id);
                // Normally set in onCreate; recreated here if it is null.
                if (broadcastManager == null) {
                    broadcastManager = LocalBroadcastManager.getInstance(this);
                }
                broadcastManager.sendBroadcast(delayIntent);
                //处理工作台问题单
                Intent intent = new Intent();
                intent.setAction("org.lanvavo.dingoa.work.change");
                intent.putExtra("changedwork_id", task_id);
                intent.putExtra("task_status", "7"); //申请延期
                broadcastManager.sendBroadcast(intent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if ("h5SetBuyStatus".equals(methodstr)) { //设置支付
            // Only the exact string "true" counts as bought. Any other value, such as "1", clears
            // the flag.
            if (msgobject.has("is_buy")) {
                try {
                    boolean is_buy = TextUtils.equals(msgobject.getString("is_buy"), "true");
                    this.isBuy = is_buy;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Only when entered from sign-in: the group creator replaces defaultUser, or an empty string
     * is set if no creator is found. Nothing is changed when groupinfo is null.
     */
    private void getSignGroupCreator(final JSONObject retobj) throws JSONException {
//        从签到进入时默认审批人为群创建者
        if (fromSign && groupinfo != null) {
            // The first creator returned is used. The team name comes from
            // getShort_nameOrNick_name, and any exception while building the entry is swallowed,
            // leaving the earlier defaultUser value in place.
            final ArrayList<SimpleUser> creaters = AllUserDBClient.get(mContext, getLoginUser().getId()).getGroupCreater(getLoginUser().getId(), groupinfo.getGroup_id());
            if (creaters == null || creaters.isEmpty()) {
                retobj.put("defaultUser", "");
            } else {
                final SimpleUser user = creaters.get(0);
                final JSONArray a_value = new JSONArray();
                try {
                    final JSONObject acceptobject = new JSONObject();
                    final JSONObject ccgobject = new JSONObject();
                    String uname = user.getNickname();
                    String uid = user.getClient_id();
                    if (note_names != null && note_names.size() > 0) {
                        for (NoteName name : note_names) {
                            if (name.getuid().equals(uid)) {
                                uname = name.getnote_name();
                                break;
                            }
                        }
                    }
                    acceptobject.put("personName", uname);
                    acceptobject.put("personId", user.getClient_id());
                    ccgobject.put("teamName", groupinfo.getShort_nameOrNick_name());
                    ccgobject.put("workgroup_id", groupinfo.getGroup_id());
                    a_value.put(acceptobject);
                    a_value.put(ccgobject);
                    retobj.put("defaultUser", a_value.toString());
                } catch (final Exception e) {
                }
            }
        }
    }

    @Override
    protected void h5openWebView(JSONObject jsonObject) {
        // The page's "url" is expanded by H5UrlFactory. A missing isfinish counts as "1", a
        // missing title as empty.
        try {
            final String url = H5UrlFactory.getH5ApproveFullHttpUrl(jsonObject.getString("url"));
            String isFinish = "1";
            String title = "";
            if (jsonObject.has("isfinish")) {//是否finish
                isFinish = jsonObject.getString("isfinish");
            }
            if (jsonObject.has("title")) { //标题
                title = jsonObject.getString("title");
            }
            // "0" keeps this page open and starts the type chooser for request 110, whose result
            // goes back through sendSubtypeToH5. "2" first closes any open detail pages, then
            // opens a new detail page and finishes. Any other value opens the detail page and
            // finishes.
            if (isFinish.equals("0")) {
                startActivityForResult(new Intent(this, ApproveTypeChooseActivity.class).putExtra("weburl", url)
                        .putExtra("title", title), 110);
            } else if (isFinish.equals("2")) {
                ActivityStack.finishActivitiesOf(ApproveDetailNewActivity.class);
                startActivity(new Intent(this, ApproveDetailNewActivity.class).putExtra("weburl", url)
                        .putExtra("title", title).putExtra("from", "SendApproveNewActivity"));
                finish();
            } else {
                startActivity(new Intent(this, ApproveDetailNewActivity.class).putExtra("weburl", url)
                        .putExtra("title", title).putExtra("from", "SendApproveNewActivity"));
                finish();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void selMany(final String gid, final ArrayList<String> selones, final ArrayList<DdUser> choseds) {
        // A group id resolves a missing groupinfo, and lookup errors are ignored.
        if (!isNull(gid)) {
            try {
                if (groupinfo == null) {
                    Group mgroup = mGroupClient.select(gid, getLoginUser().getId());
                    groupinfo = mgroup;
                }
            } catch (Exception e) {

            }
        }
        // Stores the copy-recipient label under "tipofnoperson" before the picker opens. selOne
        // writes the approver label under the same key.
        PrefsUtil.putString2(mContext, "tipofnoperson", "抄送人");
        final Intent intent = new Intent(mContext, SelUserActivity.class);
        // The picker allows up to 2000 users, with no group button and multi-select forced on.
        intent.putExtra("maxnum", 2000);//能选择人的最大数量
        intent.putExtra("sel_group", false);//不要选组按钮
        intent.putExtra("force_multisel", true); // 抄送人多选
        intent.putExtra("bottom_in_out", false); // 不使用底部进出动画
        if (choseds != null && choseds.size() > 0) {
            intent.putParcelableArrayListExtra("userselList", choseds);
        }
        if (groupinfo != null) {
            String shortname = groupinfo.getShort_nameOrNick_name();
            intent.putExtra("titlestr", shortname); //标题
        }
        // Request code 11 brings the selection back through onActivityResult to the
        // chooseManyPersons handler.
        startActivityForResult(intent, 11);
        rightInLeftOut();

        // Starts loading the candidates after the picker has been launched. The gid passed may be
        // null.
        new getAllUserTask().execute(gid);
    }


    //选审批人,有groupinfo先选本组织成员,无则先选组织
    public void selOne() {
        // The label is written before either screen opens; both paths use request code 12.
        PrefsUtil.putString2(mContext, "tipofnoperson", "审批人");
        if (groupinfo == null) {
            // 跳转到组织列表
            final Intent intent = new Intent(this, SelGroupActivity.class);
            intent.putExtra("fromtype", "choosegroupmember");
            intent.putExtra("noDepartment", true); //禁止选部门
            startActivityForResult(intent, 12);
        } else {
            // 跳转到group  成员列表
            Intent intent = new Intent(this, SelMemberFragmentActivity.class);
            intent.putExtra("list_type", 1);
            intent.putExtra("choiceType", 1);//单选
            // The login user is filtered out, so no one can pick themselves as approver.
            ArrayList<String> obj = new ArrayList<>(1);
            obj.add(getLoginUser().getId());
            intent.putStringArrayListExtra("filterUidList", obj);
            intent.putExtra("groupinfo", groupinfo);
            intent.putExtra("only_group", true); //不要加载通讯录
            startActivityForResult(intent, 12);
        }
    }

    @Override
    protected void onActivityResult(final int arg0, final int arg1, final Intent arg2) {
        super.onActivityResult(arg0, arg1, arg2);
        //选人
        if (arg0 == 12) {
            // A cancelled pick sends nothing back to the page.
            if (arg2 == null) {
                return;
            }
            final ArrayList<SimpleUser> users = arg2.getParcelableArrayListExtra("add_users");
            // A group picked in SelGroupActivity becomes the current group when none was set.
            if (groupinfo == null) {
                groupinfo = arg2.getParcelableExtra("groupinfo");
            }
            if (users != null && users.size() > 0) {
                SimpleUser user = users.get(0);
                if (user != null) {
                    acceptUser = new DdUser(user.getClient_id(), user.getNickname(), user.getAvatar());
                }
                String uid = user.getClient_id();
                String uname = user.getNickname();
                if (note_names != null && note_names.size() > 0) {
                    for (NoteName name : note_names) {
                        if (name.getuid().equals(uid)) {
                            uname = name.getnote_name();
                            break;
                        }
                    }
                }
                // The team name is the group short name, falling back to the nickname when the
                // short name is empty.
                String groupsid = groupinfo.getGroup_id();
                String groupsname = groupinfo.getShort_name();
                if (isNull(groupsname)) {
                    groupsname = groupinfo.getNickname();
                }
                List<ApproveSaveUser> persons = approveUserDBClient.queryData(groupinfo.getGroup_id(), String.valueOf(approve_type));
                // Earlier records for this group and type are removed first, so after the insert
                // exactly one saved approver remains for the pair.
                if (persons != null && persons.size() != 0) {//以前已经存过了，清空重新存
                    approveUserDBClient.delete(groupinfo.getGroup_id(), String.valueOf(approve_type));
                }
                //存进本地
                ContentValues values = new ContentValues();
                values.put("uid", uid);
                values.put("uname", uname);
                values.put("groupid", groupsid);
                values.put("groupname", groupsname);
                values.put("approvetype", String.valueOf(approve_type));
                approveUserDBClient.insert(values);
                //保存选人位置的参数
                PrefsUtil.putInt2(mContext, groupsid, approve_type);

                //要返回的h5参数
                final JSONArray array = new JSONArray();
                final JSONObject personinfo = new JSONObject();
                final JSONObject groupobject = new JSONObject();
                try {
                    personinfo.put("personName", uname);
                    personinfo.put("personId", uid);
                    groupobject.put("teamName", groupsname);
                    groupobject.put("workgroup_id", groupsid);
                    array.put(personinfo);
                    array.put(groupobject);
                } catch (final JSONException e) {
                    e.printStackTrace();
                }
                final String jsonarray = array.toString();
                // The page gets the same two-element [person, team] array used for defaultUser.
                jsApi.getCompleteHandler_chooseSomeone().complete(jsonarray);
            }
        }
        //多选
        if (arg0 == 11) {
            // Without result data, the chooseManyPersons handler gets no reply.
            if (arg2 == null) {
                return;
            }
            final JSONArray dataarrays = new JSONArray();
            final ArrayList<DdUser> users = arg2.getParcelableArrayListExtra("sel_users");
            if (groupinfo == null) {
                groupinfo = arg2.getParcelableExtra("groupinfo");
            }

            // Each selected user becomes {personName, personId}, using the note name when one
            // exists. An empty selection replies "[]".
            if (users != null && users.size() > 0) {
                for (int i = 0; i < users.size(); i++) {
                    DdUser user = users.get(i);
                    final String uid = user.getUid();
                    String uname = user.getName();
                    if (note_names != null && note_names.size() > 0) {
                        for (NoteName name : note_names) {
                            if (name.getuid().equals(uid)) {
                                uname = name.getnote_name();
                                break;
                            }
                        }
                    }
                    final JSONObject personinfo = new JSONObject();
                    try {
                        personinfo.put("personName", uname);
                        personinfo.put("personId", uid);
                        dataarrays.put(personinfo);
                    } catch (final JSONException e) {
                        e.printStackTrace();
                    }
                }
                final String jsonarray = dataarrays.toString();
                jsApi.getCompleteHandler_chooseManyPersons().complete(jsonarray);
            } else {
                jsApi.getCompleteHandler_chooseManyPersons().complete("[]");
            }
        }
        // Passes the chosen subtype from the type chooser to the page.
        if (arg0 == 110 && arg1 == RESULT_OK) {
            webView.callHandler("sendSubtypeToH5", new Object[]{
                    arg2.getStringExtra("subtypeinfo")
            }, new OnReturnValue() {
                @Override
                public void onValue(String s) {
                    LogUtil.logDebug("jsbridge", "sendSubtypeToH5 call succeed,return value is " + s);
                }
            });
        }
        if (arg0 == CODE_LOCATION && arg1 == RESULT_OK) {
            getLocationDone(arg2.getStringExtra("location"), arg2.getStringExtra("address"), arg2.getStringExtra("save_lat"), arg2.getStringExtra("save_lng"), arg2.getStringExtra("type"));
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    @Override
    protected void reloadUrl() {
        // A null url falls back to the page derived from approve_type.
        loadUrl(url == null ? getH5FulHttpUrlFromtype(approve_type) : url);
    }


    private void chooseAttendanceLocation(JSONObject jsonObject) {
        // Does nothing unless isOpen is exactly "1". The picker is prefilled from
        // workAttendanceLocation, and the category defaults to "6".
        String isOpen = getJsonString(jsonObject, "isOpen");
        if (isNull(isOpen) || !isOpen.equals("1")) {
            return;
        }
        String category = getJsonString(jsonObject, "category");
        JSONObject postion = getJSONObject(jsonObject, "workAttendanceLocation");
        Intent lintent = new Intent(SendApproveNewActivity.this, AttendanceLocationActivity.class);
        lintent.putExtra("lat", getJsonString(postion, "latitude"));
        lintent.putExtra("lng", getJsonString(postion, "longitude"));
        lintent.putExtra("location_name", getJsonString(postion, "name"));
        lintent.putExtra("location_address", getJsonString(postion, "location"));
        lintent.putExtra("category", isNull(category) ? "6" : category);
        startActivityForResult(lintent, CODE_LOCATION);
    }

    /**
     * workAttendanceLocation is sent to the page as a JSON string nested inside the reply, not as
     * an object. The type from the picker is sent alongside it.
     */
    private void getLocationDone(String name, String location, String lat, String lng, String type) {
        JSONObject paramobj = null;
        try {
            paramobj = new JSONObject();
            paramobj.put("name", name);
            paramobj.put("location", location);
            paramobj.put("latitude", lat);
            paramobj.put("longitude", lng);

            JSONObject returnobj = new JSONObject();
            returnobj.put("workAttendanceLocation", paramobj.toString());
            returnobj.put("type", type);
            final CompletionHandler handler = jsApi.getCompleteHandler_h5workAttendanceLocation();
            if (handler != null) {
                handler.complete(returnobj.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取群创建者
     */
    private void h5GetTeamCreater(JSONObject msgobject) {
        // 取不到groupinfo时不回调
        if (groupinfo != null) {
            // No reply is sent when the group is unknown or has no creator. Otherwise the first
            // creator's id and nickname go back with the group nickname as the team name.
            final ArrayList<SimpleUser> creaters = AllUserDBClient.get(mContext, getLoginUser().getId()).getGroupCreater(getLoginUser().getId(), groupinfo.getGroup_id());
            if (creaters == null || creaters.isEmpty()) {
                return;
            }
            SimpleUser user = creaters.get(0);
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject();
                jsonObject.put("uid", user.getClient_id());
                jsonObject.put("name", user.getNickname());
                jsonObject.put("teamname", groupinfo.getNickname());
                // 回调H5暴露方法 执行取到的值
                final CompletionHandler handler = jsApi.getCompleteHandler_h5GetTeamCreater();
                if (handler != null) {
                    handler.complete(jsonObject.toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void h5NetRequest(JSONObject jsonObject) {
        try {
            if (jsonObject.has("method") && "system_service.php?action=add_approve_v2".equals(jsonObject.getString("method"))) {
                //提交接口
                JSONObject args = jsonObject.getJSONObject("args");
                String groupid = args.getString("workgroup_id");
                Group group = GroupListDBClient.get(mappContext).select(groupid, getLoginUser().getId());
                if (group.getGroup_type() == 1) {  //将部门转换成公司
                    args.put("workgroup_id", group.getCompany_id());
                    jsonObject.put("args", args);
                }
            }
        } catch (Exception e) {
        } finally {
            super.h5NetRequest(jsonObject);
        }
    }
}
