/*
 * Shows one tab of new-contact notices: personal friend requests when the type argument is 0, team
 * applications when it is 1. A refresh or load-more gesture calls getNewFriend, which sends a
 * paged personal request (id 284) or a team request (id 518), and callBackForServerSucess merges
 * the parsed rows into friendList or groupList, which the list adapters display. Agree, invite and
 * add clicks store the tapped notice in sel_notice or sel_groupNotice before sending requests 108,
 * 520 or 111, so the success callback can update that same row. Unread counts are pushed to the
 * hosting MyNewFriendActivity after each change.
 */
package org.lanvavo.dingoa.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.dingoa.BaseFragment;
import org.lanvavo.dingoa.BaseResult;
import org.lanvavo.dingoa.GResult;
import org.lanvavo.dingoa.MResult;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.activity.MyNewFriendActivity;
import org.lanvavo.dingoa.adapter.NewFriendNoticeListAdapter;
import org.lanvavo.dingoa.adapter.NewGroupNoticeListAdapter;
import org.lanvavo.dingoa.db.PersionDBClient;
import org.lanvavo.dingoa.entity.GroupNotice;
import org.lanvavo.dingoa.entity.NoteName;
import org.lanvavo.dingoa.entity.Notice;
import org.lanvavo.dingoa.entity.NoticeId;
import org.lanvavo.dingoa.entity.SimpleUser;
import org.lanvavo.dingoa.view.RefreshLoadmoreLayout;

import xtom.frame.net.NetRequest;
import xtom.frame.util.DeviceUtil;
import xtom.frame.util.PrefsUtil;
import xtom.frame.util.ToastUtil;
import xtom.frame.error.WrappedException;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

public class MyNewFriendFragment extends BaseFragment {

    private ArrayList<SimpleUser> userList;
    private int type = 0; //0:个人，1:群
    private PersionDBClient mClient;
    /**
     * Remark names from the application context, handed to whichever adapter is created so rows
     * can show them.
     */
    private ArrayList<NoteName> note_names;
    /**
     * Backing list for the personal adapter; the adapter is built on this same instance, so later
     * clear/addAll calls show up after notifyDataSetChanged.
     */
    private ArrayList<Notice> friendList = new ArrayList<>();
    /**
     * Backing list for the team adapter, shared with it in the same way as friendList.
     */
    private ArrayList<GroupNotice> groupList = new ArrayList<>();
    /**
     * Zero-based page sent with personal requests; refresh resets it to 0, each load-more adds 1,
     * and a failed load-more takes the 1 back.
     */
    private int current_page = 0;
    private boolean bfriend = false;
    private RefreshLoadmoreLayout layout;
    /**
     * Inflated at most once, so the list never gets a second header.
     */
    private View mheadview;
    private String useridstr;
    /**
     * Read from the arguments; when it is 1, the first team result also marks team applications as
     * read.
     */
    private int init_index;

    private NewFriendNoticeListAdapter adapter;
    private NewGroupNoticeListAdapter groupadapter;
    private ProgressBar progressbar;
    private TextView emptyView;
    private XtomListView newfriendlistview;
    /**
     * Row whose agree, add or invite button was tapped last; the 108 and 111 success cases update
     * this object.
     */
    private Notice sel_notice;
    /**
     * Row whose team approve button was tapped last; the 520 success case marks it approved and
     * read.
     */
    private GroupNotice sel_groupNotice;

    /**
     * Guards set_groupnotice_read so the read request and badge reset run once per fragment
     * instance.
     */
    private boolean set_readed = false;


    private HashMap<String, String> mContactsOnlyNumber = new HashMap<>();
    private ArrayList<String> mContactsNumber = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Layout is set before super.onCreate; emptyView is used a few lines below, so it must
        // already be bound by then, and the only assignment shown is in findView.
        setContentView(R.layout.frag_newfriend);
        super.onCreate(savedInstanceState);
        // getArguments() is used without a null check, so the fragment must be created with
        // arguments holding type and init_index.
        type = getArguments().getInt("type");
        init_index = getArguments().getInt("init_index");
        note_names = getApplicationContext().getnote_names();
        if (type == 1) {
            emptyView.setText("目前没有团队申请");
        }
    }

    @Override
    @CallSuper
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Only type 0 goes to the personal endpoint; any other value goes to the team endpoint. Action
     * becomes the request description, which is how the callbacks tell a refresh apart from a
     * load-more.
     */
    public void getNewFriend(String Action) {
        if (type == 0) {
            getNewUser(Action);
        } else {
            getNewGroup(Action);
        }
    }

    public void getNewUser(String Action) {
        String url = addSysWebService("system_service.php?action=get_new_users_new");
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("device_type", "2");
        params.put("device_sn", DeviceUtil.getDeviceSn(mappContext));
        // Unlike the team request, the personal request carries current_page, so load-more fetches
        // the next page here.
        params.put("page", String.valueOf(current_page));
        // Id 284 selects the personal branch in callBackForServerSucess, callBeforeDataBack and
        // callAfterDataBack.
        getDataFromServer(new NetRequest(284, url, params, Action) {
            @Override
            public Object parse(JSONObject jo) throws WrappedException {
                return new MResult<Notice>(jo) {
                    @Override
                    public Notice parse(JSONObject jo) throws WrappedException {
                        return new Notice(jo);
                    }
                };
            }
        });
    }

    public void getNewGroup(String Action) {
        String url = addCompanyWebService("applications");
        HashMap<String, String> params = new HashMap<>();
        // The team request carries only dx_get=1 and goes through the OAuth variant of the request
        // method.
        params.put("dx_get", "1");
        getDataFromServer_OAuth(new NetRequest(518, url, params, Action) {
            @Override
            public Object parse(JSONObject jo) throws WrappedException {
                return new GResult<GroupNotice>(jo) {
                    @Override
                    public GroupNotice parse(JSONObject jo) throws WrappedException {
                        return new GroupNotice(jo);
                    }
                };
            }
        });
    }

    /**
     * 过滤相同的通知
     */
    private void initInfors(ArrayList<Notice> list) {
        Notice lastT = null;
        for (int i = 0; i < list.size(); i++) {
            Notice tmp = list.get(i);
            if (lastT != null) {
                if (isNull(tmp.getfrom_uid()) || isNull(lastT.getfrom_uid()) || isNull(lastT.getnotice_type()) || isNull(tmp.getnotice_type())
                        || isNull(lastT.getusercode()) || isNull(tmp.getusercode()) || isNull(lastT.getcontent()) || isNull(tmp.getcontent())) {
                    lastT = tmp;
                    continue;
                }
                if (tmp.getfrom_uid().equals(lastT.getfrom_uid()) && tmp.getusercode().equals(lastT.getusercode()) && tmp.getnotice_type().equals(lastT.getnotice_type()) && tmp.getcontent().equals(lastT.getcontent())) {
                    // After the removal the next element slides down into slot i, so i is stepped
                    // back to visit it; lastT is left unchanged so that longer runs also collapse.
                    list.remove(tmp);
                    i--;
                    continue;
                }
            }
            lastT = tmp;
        }
    }

    protected void AddHeadView() {
        // Both adapter branches call this before setAdapter, so the header is in place when the
        // adapter is first attached.
        if (mheadview == null) {
            mheadview = LayoutInflater.from(getActivity()).inflate(R.layout.emptyheadview_notice, null);
            newfriendlistview.addHeaderView(mheadview);
        }
    }

    @Override
    public void callBackForServerSucess(NetRequest request, BaseResult baseResult) {
        switch (request.getId()) {
            case 284://获取平台用户
                ArrayList<Notice> fList = ((MResult<Notice>) baseResult).getObjects();
                // Duplicates are removed before the nickname fill-in and before the rows reach
                // friendList.
                initInfors(fList);
                if (fList != null && fList.size() > 0) {
                    for (Notice notice : fList) {
                        String notice_type = notice.getnotice_type();
                        // Notice types 4 and 5 with no phone nickname get one looked up by mobile
                        // number from the hosting activity; this cast requires the host to be
                        // MyNewFriendActivity.
                        if (("4".equals(notice_type) || "5".equals(notice_type)) && isNull(notice.getPhone_nickname())) {
                            notice.setPhone_nickname(((MyNewFriendActivity) getActivity()).getpbname(notice.getPhone_mobile()));
                        }
                    }
                }
                // A refresh replaces the whole list with page 0; a load-more appends, and an empty
                // load-more page turns off pull-up loading on the layout.
                if ("刷新".equals(request.getDescription())) {
                    layout.refreshSuccess();
                    friendList.clear();
                    friendList.addAll(fList);
                }
                if ("加载更多".equals(request.getDescription())) {
                    layout.loadmoreSuccess();
                    newfriendlistview.resetLoading();
                    if (fList.size() > 0) {
                        friendList.addAll(fList);
                    } else {
                        layout.setLoadmoreable(false);
                    }
                }
                // A full page suggests more rows may follow. Example: with page size 20, a page of
                // 20 keeps the footer and load-more on; a page of 7 finishes loading and turns it
                // off.
                if (fList.size() >= getSysInitInfo().getSys_pagesize()) {
                    newfriendlistview.showFooter();
                    newfriendlistview.setLoadmoreable(true);
                } else {
                    newfriendlistview.finishLoadmore();
                    newfriendlistview.setLoadmoreable(false);
                }
                // The adapter is built on the first successful result and bound to friendList
                // along with the click listeners; later results only notify it.
                if (adapter == null) {
                    AddHeadView();
                    adapter = new NewFriendNoticeListAdapter(getActivity(), friendList, newfriendlistview);
                    adapter.setnote_names(note_names);
                    newfriendlistview.setAdapter(adapter);
                    adapter.setAgreeListener(agresslistener);
                    adapter.setInvitelistener(invitelistener);
                    adapter.setAddfriendlistener(addFriendlistener);
                    adapter.setItemClickListener(itemlistener);

                } else {
                    adapter.notifyDataSetChanged();
                }
                // Recounts unread personal notices after every load so the activity badge matches
                // the list.
                setUserNewmsgLay();
                break;
            case 518:
                ArrayList<GroupNotice> gList = ((GResult<GroupNotice>) baseResult).getObjects();
                if ("刷新".equals(request.getDescription())) {
                    groupList.clear();
                    groupList.addAll(gList);
                }
                if ("加载更多".equals(request.getDescription())) {
                    if (gList.size() > 0) {
                        groupList.addAll(gList);
                    } else {
                        layout.setLoadmoreable(false);
                    }
                }
                if (gList.size() >= getSysInitInfo().getSys_pagesize()) {
                    newfriendlistview.showFooter();
                    newfriendlistview.setLoadmoreable(true);
                } else {
                    newfriendlistview.finishLoadmore();
                    newfriendlistview.setLoadmoreable(false);
                }
                if (groupadapter == null) {
                    AddHeadView();
                    groupadapter = new NewGroupNoticeListAdapter(getActivity(), groupList, newfriendlistview);
                    groupadapter.setnote_names(note_names);
                    newfriendlistview.setAdapter(groupadapter);
                    groupadapter.setAgreeListener(agressGrouplistener);
                    groupadapter.setInvitelistener(invitelistener);
                    groupadapter.setAddfriendlistener(addFriendlistener);
                    groupadapter.setItemClickListener(itemlistener2);

                } else {
                    groupadapter.notifyDataSetChanged();
                }
                setGroupNewmsgLay();
                // With init_index 1 the team tab opens first, so its notices are marked read as
                // soon as they load; set_readed keeps this to one request.
                if (init_index == 1) {
                    set_groupnotice_read();
                }
                break;
            case 520:
                // Only the local row is updated; the list is not fetched again after approval.
                sel_groupNotice.setStatus("approved");
                sel_groupNotice.setis_read("1");
                groupadapter.notifyDataSetChanged();
                setGroupNewmsgLay();
                break;
            case 108://同意好友请求
                // The response id is taken from the first parsed object and passed to
                // agree_request_after, unless it is empty or "0".
                NoticeId noticeId108 = (NoticeId) ((MResult) baseResult).getObjects().get(0);
                // Status "1" and read "1" make the accepted row show as handled and drop it from
                // the unread count.
                sel_notice.setstatus("1");
                sel_notice.setis_read("1");
                adapter.notifyDataSetChanged();
                String from_uid_adapterid = noticeId108.getId();
                if (!isNull(from_uid_adapterid) && !"0".equals(from_uid_adapterid))
                    getApplicationContext().agree_request_after(from_uid_adapterid);
                setUserNewmsgLay();
                break;
            case 111://发送好友邀请
                NoticeId noticeId111 = (NoticeId) ((MResult) baseResult).getObjects().get(0);
                // Status "2" is stored on the notice whose add button was tapped, then a toast
                // confirms the request.
                getApplicationContext().add_invite_after(noticeId111.getId());
                sel_notice.setstatus("2");
                adapter.notifyDataSetChanged();
                ToastUtil.showToast(getActivity(), "请求成功!");
                break;
        }
    }


    @Override
    public void callBackForServerFailed(NetRequest request, BaseResult baseResult) {
        // Load-more already incremented current_page before the request, so a failure takes it
        // back and the next attempt asks for the same page again.
        if ("加载更多".equals(request.getDescription())) {
            current_page--;
        }
    }

    @Override
    protected void findView() {
        emptyView = (TextView) rootView.findViewById(R.id.emptyview2);
        progressbar = (ProgressBar) rootView
                .findViewById(R.id.progress);
        newfriendlistview = (XtomListView) rootView.findViewById(R.id.newfriend_listview);
        layout = (RefreshLoadmoreLayout) rootView.findViewById(R.id.refreshLoadmoreLayout);

    }

    @Override
    protected void setListener() {
        // The list starts with loading finished; the first successful page decides whether
        // load-more is turned on.
        newfriendlistview.finishLoadmore();

        layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {

            @Override
            public void onStartRefresh(XtomRefreshLoadmoreLayout spl) {
                // A pull-down refresh always restarts from page 0.
                current_page = 0;
                getNewFriend("刷新");
            }

            @Override
            public void onStartLoadmore(XtomRefreshLoadmoreLayout spl) {

                // Ends any refresh still shown before starting the load-more.
                layout.refreshSuccess();
                current_page++;
                getNewFriend("加载更多");
            }
        });
        // Pull-up loading on the layout starts disabled; load-more normally comes from the list
        // view's own footer listener below, which also increments the page.
        layout.setLoadmoreable(false);
        newfriendlistview.setOnStartLoadListener(new XtomListView.OnLoadmoreListener() {

            @Override
            public void onStartLoadmore() {
                current_page++;
                getNewFriend("加载更多");
            }
        });
    }

    @Override
    protected void callBeforeDataBack(NetRequest request) {
        // Only agree (108) and team approve (520) show a blocking progress dialog; list loads and
        // the add-contact request (111) do not.
        switch (request.getId()) {
            case 108:
            case 520:
                showProgressDialog("请稍后");

                break;
        }


    }

    @Override
    protected void callAfterDataBack(NetRequest request) {
        switch (request.getId()) {
            case 108:
            case 520:
                cancelProgressDialog();
                break;
            // For both list loads the spinner is swapped for the list and the empty view is
            // attached, so the empty text appears only after the first response. This branch runs
            // for either description, on success or failure.
            case 284:
            case 518:
                progressbar.setVisibility(View.GONE);
                layout.setVisibility(View.VISIBLE);
                newfriendlistview.setEmptyView(emptyView);
                // The refresh and load-more indicators are reset here as well as in the success
                // callback.
                if ("刷新".equals(request.getDescription())) {
                    layout.refreshSuccess();
                }
                if ("加载更多".equals(request.getDescription())) {
                    layout.loadmoreSuccess();
                    newfriendlistview.resetLoading();
                }
                break;
        }

    }

    private void Agree_request(String notice_id) {
        String url = addSysWebService("system_service.php?action=agree_request");
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("notice_id", notice_id);
        // No description is passed here, so this response never matches the refresh or load-more
        // checks.
        getDataFromServer(new NetRequest(108, url, params) {
            @Override
            public Object parse(JSONObject jo) throws WrappedException {
                return new MResult<NoticeId>(jo) {
                    @Override
                    public NoticeId parse(JSONObject jo) throws WrappedException {
                        return new NoticeId(jo);
                    }
                };
            }
        });
    }

    private void Agree_group_request(String group_notice_id) {
        String url = addCompanyWebService("applications/approve");
        HashMap<String, String> params = new HashMap<>();
        params.put("id", group_notice_id);
        // The parser reads the team response as NoticeId objects, but the 520 success case uses
        // only sel_groupNotice.
        getDataFromServer_OAuth(new NetRequest(520, url, params) {
            @Override
            public Object parse(JSONObject jo) throws WrappedException {
                return new GResult<NoticeId>(jo) {
                    @Override
                    public NoticeId parse(JSONObject jo) throws WrappedException {
                        return new NoticeId(jo);
                    }
                };
            }
        });
    }

    private void set_groupnotice_read() {
        // The flag is set before the request is sent, so a failed read request is not retried by
        // later calls.
        if (!set_readed) {
            set_readed = true;
            String url = addCompanyWebService("applications/read");
            HashMap<String, String> params = new HashMap<>();
            // Request id 522 has no case in callBackForServerSucess, so the response is parsed but
            // not acted on here.
            getDataFromServer_OAuth(new NetRequest(522, url, params) {
                @Override
                public Object parse(JSONObject jo) throws WrappedException {
                    return new GResult<BaseResult>(jo) {
                        @Override
                        public BaseResult parse(JSONObject jo) throws WrappedException {
                            return new BaseResult(jo);
                        }
                    };
                }
            });
            // Resets the stored team unread count for the current user to 0, then sends a local
            // broadcast with the freshunread action so receivers in the app can refresh their
            // badges.
            PrefsUtil.putInt2(mappContext, "newgroup_unread_" + getUser().getId(), 0);
            Intent intent = new Intent("org.lanvavo.dingoa.newfriend.freshunread");
            LocalBroadcastManager.getInstance(mappContext).sendBroadcast(intent);
        }
    }

    private void addlianxiren(String from_uid) {
        String url = addSysWebService("system_service.php?action=add_invite");
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        // Fixed origin and recommend flags go with the uid of the person being added.
        params.put("origin", "3");
        params.put("is_recommend", "1");
        params.put("to_uid", from_uid);
        getDataFromServer(new NetRequest(111, url, params) {
            @Override
            public Object parse(JSONObject jo) throws WrappedException {
                return new MResult<NoticeId>(jo) {
                    @Override
                    public NoticeId parse(JSONObject jo) throws WrappedException {
                        return new NoticeId(jo);
                    }
                };
            }
        });
    }

    //改变标志位
    public void setUserNewmsgLay() {
        // Only notices whose is_read is exactly "0" are counted; "1", null or any other value
        // counts as read. The result goes to the activity, which must be MyNewFriendActivity.
        int unreadnum = 0;
        if (friendList != null && friendList.size() > 0) {
            for (Notice im : friendList) {
                if ("0".equals(im.getis_read())) {//未读
                    unreadnum++;
                }
            }
        }
        ((MyNewFriendActivity) getActivity()).setUserNewmsgLay(unreadnum);
    }

    //改变标志位
    public void setGroupNewmsgLay() {
        // Same count as setUserNewmsgLay, taken over groupList and reported through the activity's
        // team badge method.
        int unreadnum = 0;
        if (groupList != null && groupList.size() > 0) {
            for (GroupNotice im : groupList) {
                if ("0".equals(im.getis_read())) {//未读
                    unreadnum++;
                }
            }
        }
        ((MyNewFriendActivity) getActivity()).setGroupNewmsgLay(unreadnum);
    }

    /**
     * Called when this tab is selected; only the team tab marks its notices as read.
     */
    public void setCurrentSel() {
        if (type == 1) {
            set_groupnotice_read();
        }
    }

    private View.OnClickListener agresslistener = new View.OnClickListener() {//接受邀请

        @Override
        public void onClick(View view) {
            // Each button's tag holds its Notice. Storing it here lets the 108 success case update
            // that row.
            sel_notice = (Notice) view.getTag();
            Agree_request(sel_notice.getId());
        }
    };
    private View.OnClickListener agressGrouplistener = new View.OnClickListener() {//接受邀请

        @Override
        public void onClick(View view) {
            // The tag holds the team application; it is kept so the 520 success case can mark it
            // approved.
            sel_groupNotice = (GroupNotice) view.getTag();
            Agree_group_request(sel_groupNotice.getId());
        }
    };
    private View.OnClickListener addFriendlistener = new View.OnClickListener() {//添加联系人

        @Override
        public void onClick(View view) {
            // The invite is sent to the notice's from_uid, and the 111 success case marks the
            // stored notice with status 2.
            sel_notice = (Notice) view.getTag();
            addlianxiren(sel_notice.getfrom_uid());
        }
    };
    private View.OnClickListener invitelistener = new View.OnClickListener() {//邀请短信

        @Override
        public void onClick(View view) {
            sel_notice = (Notice) view.getTag();
            // Builds an smsto: intent to the notice's mobile number. The body is the title string
            // formatted with the current user's nickname, followed by the invite content string.
            Uri uri = Uri.fromParts("smsto",sel_notice.getPhone_mobile(), null);
            Intent smsIntent = new Intent(Intent.ACTION_SENDTO, uri);
            smsIntent.putExtra("sms_body",String.format(getResources().getString(R.string.share_invite_tile), getUser().getNickname()) + getResources().getString(R.string.share_invite_content));
            smsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            smsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(smsIntent);
        }
    };


    private View.OnClickListener itemlistener = new View.OnClickListener() {//点击item

        @Override
        public void onClick(View view) {
            ((MyNewFriendActivity) getActivity()).getitemClickListener().onClick(view);
            // The click is passed to the activity's shared item handler first; refreshing
            // afterwards shows any change that handler made to the notice and updates the unread
            // badge.
            adapter.notifyDataSetChanged();
            setUserNewmsgLay();
        }
    };
    private View.OnClickListener itemlistener2 = new View.OnClickListener() {//点击item

        @Override
        public void onClick(View view) {
            ((MyNewFriendActivity) getActivity()).getitemClickListener().onClick(view);
            // Same as the personal item listener, but it refreshes the team adapter and the team
            // badge.
            groupadapter.notifyDataSetChanged();
            setGroupNewmsgLay();
        }
    };

}
