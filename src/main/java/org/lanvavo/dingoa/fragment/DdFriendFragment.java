/*
 * Loads people on a background AsyncTask through the overridable loadUsers and, when list_type is
 * not 0 and hide_noactive is set, drops users that are not activated. It then hands the rest to a
 * DdFriendRecyclerAdapter on the UI thread. The host shares its selection state through
 * setseled_list and cancelSelectIcoForSelectUser, and through the MyChangeSelListener that the
 * activity may implement. These setters should run before the first load finishes, because the
 * adapter copies them only when it is created. The back button pops the fragment back stack, or
 * finishes the activity when the stack is empty.
 */
package org.lanvavo.dingoa.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;

import org.lanvavo.dingoa.BaseSimpleFragment;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.adapter.DdFriendRecyclerAdapter;
import org.lanvavo.dingoa.db.PersionDBClient;
import org.lanvavo.dingoa.entity.SimpleUser;
import org.lanvavo.dingoa.interface2.MyChangeSelListener;

/**
 * 盯盯好友列表（本地好友库 PersionDBClient）。list_type 0 点人进入其主页；list_type 2（选人页）点人改动
 * setseled_list 给的已选列表，由宿主（MyChangeSelListener）处理人数上限等。已在的（sethaved_ids）、
 * 过滤的（filterUidList）不能选，hide_noactive 时不列出未激活的用户。
 * 子类只换 loadUsers 的数据来源（团队成员、手机联系人）。
 */
public class DdFriendFragment extends BaseSimpleFragment {
    protected ImageButton back;
    protected TextView title;
    protected RecyclerView recyclerView;
    protected TextView emptyView;

    protected int list_type;
    protected int choiceType;
    protected boolean hide_noactive;
    protected String filter_sel_str;
    protected ArrayList<String> filterUidList, haved_ids;
    /**
     * Holds the list the host passed in, not a copy. The adapter gets this same reference, so the
     * host and the adapter see the same selection.
     */
    protected ArrayList<SimpleUser> seled_list = new ArrayList<SimpleUser>();
    protected ArrayList<SimpleUser> userList = new ArrayList<SimpleUser>();
    protected DdFriendRecyclerAdapter adapter;

    /**
     * This only replaces the field. After the adapter exists, only cancelSelectIcoForSelectUser
     * passes a new list on to it.
     */
    public void setseled_list(ArrayList<SimpleUser> seled_list) {
        this.seled_list = seled_list;
    }

    /**
     * Read only when filllist first creates the adapter, so it must be set before the load
     * finishes.
     */
    public void sethaved_ids(ArrayList<String> haved_ids) {
        this.haved_ids = haved_ids;
    }

    /** 宿主改动了已选列表（如超过人数被去掉一个），按它重画勾选 */
    public void cancelSelectIcoForSelectUser(ArrayList<SimpleUser> userselList) {
        // Keeps the field in step as well, so a later adapter creation would also use this list.
        this.seled_list = userselList;
        if (adapter != null) {
            adapter.setSeledList(userselList);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 返回键：本页没有要先退回的层级，交给宿主
     */
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_ddfriend);
        Bundle args = getArguments();
        if (args != null) {
            // Without a value, list_type defaults to 0, the open-profile mode, and choiceType
            // defaults to 2.
            list_type = args.getInt("list_type", 0);
            choiceType = args.getInt("choiceType", 2);
            hide_noactive = args.getBoolean("hide_noactive", false);
            // Both stay null when absent. They are passed to the adapter as they are.
            filterUidList = args.getStringArrayList("filterUidList");
            filter_sel_str = args.getString("filter_sel_str");
        }
        // The arguments are read before super.onCreate, so list_type and the filters are known
        // whenever findView and setListener run.
        super.onCreate(savedInstanceState);
        // A new load starts on every onCreate. Its result arrives later in onPostExecute.
        new LoadTask().execute();
    }

    protected String getTitle() {
        return "盯盯好友";
    }

    /**
     * 后台线程中读出要列出的人
     */
    protected ArrayList<SimpleUser> loadUsers() {
        // Runs in doInBackground, off the UI thread, so overrides must not touch views here.
        return PersionDBClient.get(mappContext).select();
    }

    private class LoadTask extends AsyncTask<Void, Void, ArrayList<SimpleUser>> {
        @Override
        protected ArrayList<SimpleUser> doInBackground(Void... params) {
            ArrayList<SimpleUser> users = loadUsers();
            ArrayList<SimpleUser> shown = new ArrayList<SimpleUser>();
            if (users != null) {
                for (SimpleUser user : users) {
                    // Filters only outside list_type 0. For example, list_type 2 with
                    // hide_noactive true skips a user whose is_activated is 0, while list_type 0
                    // lists that user anyway.
                    if (list_type != 0 && hide_noactive && user.getis_activated() == 0)
                        continue;
                    shown.add(user);
                }
            }
            // Never null, even when loadUsers returns null, so filllist can call size() safely.
            return shown;
        }

        @Override
        protected void onPostExecute(ArrayList<SimpleUser> users) {
            // If the fragment is no longer attached, the result is dropped, because filllist needs
            // the activity for the adapter and listener.
            if (getActivity() == null) {
                return;
            }
            userList = users;
            filllist();
        }
    }

    protected void filllist() {
        // The first load creates the adapter with every setting. Later loads only swap the list,
        // so the selection, already-added and filter settings stay those of the first creation.
        if (adapter == null) {
            adapter = new DdFriendRecyclerAdapter(getActivity(), userList, choiceType, list_type);
            adapter.setSeledList(seled_list);
            adapter.setHavedUserId(haved_ids);
            adapter.setFilterUserId(filterUidList);
            adapter.setfilter_sel_str(filter_sel_str);
            // Without this interface on the activity, taps still change the adapter, but no host
            // is told.
            if (getActivity() instanceof MyChangeSelListener) {
                adapter.setSeledListener((MyChangeSelListener) getActivity());
            }
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setList(userList);
            adapter.notifyDataSetChanged();
        }
        // The empty text shows exactly when the filtered list has no users.
        emptyView.setVisibility(userList.size() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void findView() {
        back = (ImageButton) rootView.findViewById(R.id.button_title_left);
        title = (TextView) rootView.findViewById(R.id.text_title);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.ddfriend_list);
        emptyView = (TextView) rootView.findViewById(R.id.ddfriend_empty);
    }

    @Override
    protected void setListener() {
        title.setText(getTitle());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fm = getFragmentManager();
                // Inside a stack of fragments, back returns to the previous page. Otherwise the
                // whole activity closes.
                if (fm != null && fm.getBackStackEntryCount() > 0) {
                    fm.popBackStack();
                } else {
                    getActivity().finish();
                }
            }
        });
    }
}
