/*
 * First screen of the member picker. onCreate reads options from the arguments, then starts
 * LoadDBTask, which reads the local groups (GroupListDBClient) and frequent contacts
 * (ChangUserDBClient) off the main thread. onPostExecute builds the LianxirenRecyclerAdapter with
 * every option, or refreshes its lists, and then calls the host's onfilllistdone. Taps on group,
 * friend and phone-contact rows and on the search bar are handed to the host through MySelListener
 * or MyGroupSelListener, while the adapter reports user selection to the host directly. seled_list
 * is the host's list object, and cancelSelectIcoForSelectUser lets the host swap it and redraw the
 * check marks.
 */
package org.lanvavo.dingoa.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;

import org.lanvavo.dingoa.BaseSimpleFragment;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.adapter.LianxirenRecyclerAdapter;
import org.lanvavo.dingoa.db.ChangUserDBClient;
import org.lanvavo.dingoa.db.GroupListDBClient;
import org.lanvavo.dingoa.entity.Group;
import org.lanvavo.dingoa.entity.SimpleUser;
import org.lanvavo.dingoa.entity.User;
import org.lanvavo.dingoa.interface2.MyChangeSelListener;
import org.lanvavo.dingoa.interface2.MyGroupSelListener;

/**
 * 选人页（SelMemberFragmentActivity）的首屏：联系人列表的多选模式（LianxirenRecyclerAdapter，list_type 2）：
 * 本地库里的企业和团队、盯盯好友入口、手机通讯录入口和常用联系人。点企业/团队进入其成员（宿主的
 * selGroup），点盯盯好友/手机通讯录/搜索由宿主换到对应页面；点常用联系人改动 setseled_list 给的已选列表
 * 并告知宿主（oneUserSel）。读完本地库后调用宿主的 onfilllistdone。
 */
public class SelMemberFragment extends BaseSimpleFragment {

    /**
     * 宿主页面：选人状态变化（oneUserSel）和换页
     */
    public interface MySelListener extends MyChangeSelListener {
        void selddcontact();

        void selmycontact();

        void searchPersion();

        /**
         * Called once the adapter holds the database data, and only if the activity is still
         * attached when the load finishes.
         */
        void onfilllistdone();
    }

    private ImageButton back;
    private TextView title;
    private View searchLay;
    private RecyclerView recyclerView;

    /**
     * With arguments, list_type and choiceType default to 2 and maxnum to 0. With no arguments at
     * all, every option keeps its field default (0, false or null).
     */
    private int list_type;
    private int choiceType;
    private int maxnum;
    private boolean hide_noactive;
    private boolean first_me;
    private String titlestr;
    private String filter_sel_str;
    private ArrayList<String> filterUidList, haved_ids;
    private ArrayList<SimpleUser> seled_list = new ArrayList<SimpleUser>();

    /**
     * Both lists start empty, so the adapter gets non-null lists even when a database read returns
     * null.
     */
    private ArrayList<Group> groupList = new ArrayList<Group>();
    private ArrayList<SimpleUser> userList = new ArrayList<SimpleUser>();
    private LianxirenRecyclerAdapter adapter;

    public void setseled_list(ArrayList<SimpleUser> seled_list) {
        this.seled_list = seled_list;
    }

    public void sethaved_ids(ArrayList<String> haved_ids) {
        this.haved_ids = haved_ids;
    }

    /** 宿主改动了已选列表（如超过人数被去掉一个），按它重画勾选 */
    public void cancelSelectIcoForSelectUser(ArrayList<SimpleUser> userselList) {
        this.seled_list = userselList;
        // Before the load finishes the adapter is null, so only the field changes, and filllist
        // later hands the new list to the adapter.
        if (adapter != null) {
            adapter.setuserselList(userselList);
            adapter.notifyDataSetChanged();
        }
    }

    private MySelListener getListener() {
        // Returns null when the host does not implement MySelListener. The click handlers and
        // onPostExecute check for null, while filllist passes the value straight to the adapter.
        return getActivity() instanceof MySelListener ? (MySelListener) getActivity() : null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_selmember);
        Bundle args = getArguments();
        if (args != null) {
            list_type = args.getInt("list_type", 2);
            choiceType = args.getInt("choiceType", 2);
            maxnum = args.getInt("maxnum", 0);
            hide_noactive = args.getBoolean("hide_noactive", false);
            first_me = args.getBoolean("first_me", false);
            titlestr = args.getString("titlestr");
            filter_sel_str = args.getString("filter_sel_str");
            filterUidList = args.getStringArrayList("filterUidList");
        }
        super.onCreate(savedInstanceState);
        new LoadDBTask().execute();
    }

    private class LoadDBTask extends AsyncTask<Void, Void, Void> {
        private String uid;

        @Override
        protected void onPreExecute() {
            // The user id is read on the main thread before the background work starts, and
            // doInBackground uses this cached value.
            uid = getUser().getId();
        }

        @Override
        protected Void doInBackground(Void... params) {
            ArrayList<Group> groups = GroupListDBClient.get(mappContext).select(uid);
            if (groups != null) {
                // A null result keeps the previous list, initially empty, instead of storing null.
                groupList = groups;
            }
            ArrayList<SimpleUser> users = ChangUserDBClient.get(mappContext, uid).select(uid, 0);
            if (users != null) {
                userList = users;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The activity may be gone when the read finishes, in which case neither the fill nor
            // the callback runs.
            if (getActivity() == null) {
                return;
            }
            filllist();
            if (getListener() != null) {
                getListener().onfilllistdone();
            }
        }
    }

    private void filllist() {
        // The first fill configures every option once. Later fills only swap in the new user and
        // group lists and redraw.
        if (adapter == null) {
            adapter = new LianxirenRecyclerAdapter(getActivity(), userList, list_type, choiceType);
            adapter.setuseFragment(this);
            adapter.setnote_names(getApplicationContext().getnote_names());
            // With first_me, an entry built from the current user's profile is passed to the
            // adapter alongside the normal lists.
            if (first_me) {
                User me = getUser();
                adapter.setFirst_me(true, new SimpleUser(me.getId(), me.getusercode(), me.getNickname(), "",
                        me.getMobile(), me.getAvatar(), me.getAvatarbig()));
            }
            adapter.setgroupList(groupList);
            adapter.setuserselList(seled_list);
            adapter.setHavedUserId(haved_ids);
            adapter.setFilterUserId(filterUidList);
            adapter.setfilter_sel_str(filter_sel_str);
            adapter.setMaxNum(maxnum);
            adapter.sethide_noactive(hide_noactive);
            // The adapter reports selection changes to the host itself, and the listener is null
            // when the host lacks the interface.
            adapter.setSeledListener(getListener());
            adapter.setgrouplisener(groupClickListener);
            adapter.setddhylisener(ddClickListener);
            adapter.setmycontactlisener(contactClickListener);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setList(userList);
            adapter.setgroupList(groupList);
            adapter.notifyDataSetChanged();
        }
    }

    private View.OnClickListener groupClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The adapter stores the group as the view's R.id.TAG tag. Nothing happens if the tag
            // is not a Group or the host does not implement MyGroupSelListener.
            Object group = v.getTag(R.id.TAG);
            if (group instanceof Group && getActivity() instanceof MyGroupSelListener) {
                ((MyGroupSelListener) getActivity()).selGroup((Group) group);
            }
        }
    };

    private View.OnClickListener ddClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (getListener() != null) {
                getListener().selddcontact();
            }
        }
    };

    private View.OnClickListener contactClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (getListener() != null) {
                getListener().selmycontact();
            }
        }
    };

    @Override
    protected void findView() {
        back = (ImageButton) rootView.findViewById(R.id.button_title_left);
        title = (TextView) rootView.findViewById(R.id.text_title);
        searchLay = rootView.findViewById(R.id.selmember_search);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.selmember_list);
    }

    @Override
    protected void setListener() {
        // Without a titlestr argument, the default contacts title is shown.
        title.setText(isNull(titlestr) ? "联系人" : titlestr);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        searchLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getListener() != null) {
                    getListener().searchPersion();
                }
            }
        });
    }
}
