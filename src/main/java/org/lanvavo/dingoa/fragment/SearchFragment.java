package org.lanvavo.dingoa.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import io.rong.imlib.model.Conversation;

import java.util.ArrayList;

import org.lanvavo.dingoa.BaseFragment;
import org.lanvavo.dingoa.BaseResult;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.activity.HomePageActivity;
import org.lanvavo.dingoa.db.AllUserDBClient;
import org.lanvavo.dingoa.db.GroupListDBClient;
import org.lanvavo.dingoa.entity.Group;
import org.lanvavo.dingoa.entity.SimpleUser;
import org.lanvavo.dingoa.interface2.MyChangeSelListener;

import xtom.frame.net.NetRequest;
import xtom.frame.util.ToastUtil;

/**
 * 本地搜索联系人（通讯录库 AllUserDBClient，按昵称、备注名）与群组（GroupListDBClient）。
 * list_type 0（搜索页）：点人进入其主页，点群进入群聊。list_type 1/2（选人页）：只搜人，点选后改动
 * setseled_list 给的已选列表，并以 MyChangeSelListener.oneUserSel(是否选中, 在已选列表中的位置)
 * 告知宿主页面；已在的（sethaved_ids）、过滤的（filterUidList，提示 filter_sel_str）与未激活的
 * （hide_noactive）不能选。
 */
public class SearchFragment extends BaseFragment {
    private ImageButton back;
    private EditText searchEdit;
    private ListView listView;
    private TextView emptytxt;

    private int list_type;
    private boolean hide_noactive;
    private String filter_sel_str;
    private ArrayList<String> filterUidList, haved_ids;
    /**
     * Starts as a private empty list. setseled_list and cancelSelectIcoForSelectUser replace it
     * with the host's list, so adds and removes here change that same list object.
     */
    private ArrayList<SimpleUser> seled_list = new ArrayList<SimpleUser>();

    /**
     * Backing list of the adapter, mixing SimpleUser and Group entries. search clears and refills
     * it in place because the ArrayAdapter was built on this very list.
     */
    private ArrayList<Object> results = new ArrayList<Object>();
    private ArrayAdapter<Object> adapter;

    public void setseled_list(ArrayList<SimpleUser> seled_list) {
        this.seled_list = seled_list;
    }

    public void sethaved_ids(ArrayList<String> haved_ids) {
        this.haved_ids = haved_ids;
    }

    /** 宿主改动了已选列表（如超过人数被去掉一个），按它重画勾选 */
    public void cancelSelectIcoForSelectUser(ArrayList<SimpleUser> userselList) {
        this.seled_list = userselList;
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_search);
        Bundle args = getArguments();
        if (args != null) {
            list_type = args.getInt("list_type", 0);
            hide_noactive = args.getBoolean("hide_noactive", false);
            filterUidList = args.getStringArrayList("filterUidList");
            filter_sel_str = args.getString("filter_sel_str");
        }
        super.onCreate(savedInstanceState);
    }

    /**
     * Any list_type other than 0 counts as selection mode.
     */
    private boolean isSelectMode() {
        return list_type != 0;
    }

    private void search(String key) {
        results.clear();
        // An empty key leaves results empty and keeps the empty hint hidden.
        if (!isNull(key)) {
            String uid = getUser().getId();
            ArrayList<SimpleUser> users = AllUserDBClient.get(mappContext, uid).select_s(uid, key);
            if (users != null) {
                for (SimpleUser user : users) {
                    // hide_noactive applies only in selection mode and drops users whose
                    // is_activated is 0.
                    if (isSelectMode() && hide_noactive && user.getis_activated() == 0)
                        continue;
                    results.add(user);
                }
            }
            if (!isSelectMode()) {
                ArrayList<Group> groups = GroupListDBClient.get(mappContext).select(uid);
                if (groups != null) {
                    for (Group group : groups) {
                        // Groups match by case-sensitive substring of the nickname. Groups without
                        // a nickname never match.
                        if (group.getNickname() != null && group.getNickname().contains(key))
                            results.add(group);
                    }
                }
            }
        }
        // The adapter exists by now because the text watcher that calls search is registered after
        // the adapter is created in setListener.
        adapter.notifyDataSetChanged();
        emptytxt.setVisibility(!isNull(key) && results.size() == 0 ? View.VISIBLE : View.GONE);
    }

    private String getShowName(SimpleUser user) {
        // A note name stored in the application takes precedence over the user's own nickname.
        String note = getApplicationContext().getnote_name(user.getClient_id());
        return isNull(note) ? user.getNickname() : note;
    }

    /**
     * Matches by client id rather than object identity, so a freshly loaded user finds the host's
     * entry for the same person. Returns -1 when the user is absent.
     */
    private int indexInSeled(SimpleUser user) {
        for (int i = 0; i < seled_list.size(); i++) {
            if (user.getClient_id().equals(seled_list.get(i).getClient_id()))
                return i;
        }
        return -1;
    }

    private boolean isHaved(String uid) {
        return haved_ids != null && haved_ids.contains(uid);
    }

    @Override
    protected void findView() {
        back = (ImageButton) rootView.findViewById(R.id.button_title_left);
        searchEdit = (EditText) rootView.findViewById(R.id.search_edit);
        listView = (ListView) rootView.findViewById(R.id.search_list);
        emptytxt = (TextView) rootView.findViewById(R.id.emptytxt);
    }

    @Override
    protected void setListener() {
        // The multiple-choice row is a CheckedTextView, which getView checks. Browse mode uses a
        // plain one-line row.
        int row = isSelectMode() ? android.R.layout.simple_list_item_multiple_choice : android.R.layout.simple_list_item_1;
        adapter = new ArrayAdapter<Object>(getActivity(), row, android.R.id.text1, results) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                Object item = getItem(position);
                if (item instanceof SimpleUser) {
                    SimpleUser user = (SimpleUser) item;
                    view.setText(getShowName(user));
                    if (view instanceof CheckedTextView)
                        ((CheckedTextView) view).setChecked(isHaved(user.getClient_id()) || indexInSeled(user) >= 0);
                } else {
                    view.setText(((Group) item).getNickname());
                }
                return view;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Selection mode adds only users to results, so the cast to SimpleUser matches
                // there.
                Object item = results.get(position);
                if (isSelectMode()) {
                    selectUser((SimpleUser) item);
                } else if (item instanceof SimpleUser) {
                    openUser((SimpleUser) item);
                } else {
                    openGroup((Group) item);
                }
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                search(s.toString().trim());
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In selection mode the search page was pushed over the picker, so popping returns
                // to it. In browse mode the whole activity closes.
                if (isSelectMode())
                    getFragmentManager().popBackStack();
                else
                    getActivity().finish();
            }
        });
    }

    private void selectUser(SimpleUser user) {
        String uid = user.getClient_id();
        // Taps on users already present are ignored without a message.
        if (isHaved(uid))
            return;
        if (filterUidList != null && filterUidList.contains(uid)) {
            // Picking yourself gets a fixed message. Other filtered users get filter_sel_str, or
            // no message if it is empty.
            if (uid.equals(getUser().getId())) {
                ToastUtil.showLongToast(mappContext, "不能选择自己!");
            } else if (!isNull(filter_sel_str)) {
                ToastUtil.showLongToast(mappContext, filter_sel_str);
            }
            return;
        }
        // Toggle example: with seled_list [A, B], tapping C appends it and reports (true, 2);
        // tapping A then removes it and reports (false, 0), the index it had before removal.
        int index = indexInSeled(user);
        boolean add = index < 0;
        if (add) {
            seled_list.add(user);
            index = seled_list.size() - 1;
        } else {
            seled_list.remove(index);
        }
        adapter.notifyDataSetChanged();
        // The host is told only if it implements MyChangeSelListener. Otherwise only the list and
        // the check marks change.
        if (getActivity() instanceof MyChangeSelListener)
            ((MyChangeSelListener) getActivity()).oneUserSel(add, index);
    }

    private void openUser(SimpleUser user) {
        Intent intent = new Intent(getActivity(), HomePageActivity.class);
        intent.putExtra("useravatorstr", user.getAvatar());
        intent.putExtra("useravatar_large", user.getAvatar_large());
        intent.putExtra("usernamestr", user.getNickname());
        intent.putExtra("useridstr", user.getClient_id());
        intent.putExtra("usercode", user.getusercode());
        intent.putExtra("usermobile", user.getmobile());
        intent.putExtra("userjob", user.getjob());
        intent.putExtra("usercompany", user.getcompany());
        startActivity(intent);
    }

    private void openGroup(Group group) {
        Uri uri = Uri.parse("rong://" + getActivity().getApplicationInfo().packageName).buildUpon()
                .appendPath("conversation").appendPath(Conversation.ConversationType.GROUP.getName().toLowerCase())
                .appendQueryParameter("targetId", group.getGroup_id())
                .appendQueryParameter("title", group.getNickname()).build();
        startActivity(new Intent("android.intent.action.VIEW", uri));
    }

    @Override
    protected void callBeforeDataBack(NetRequest request) {
    }

    @Override
    protected void callAfterDataBack(NetRequest request) {
    }

    @Override
    public void callBackForServerSucess(NetRequest request, BaseResult result) {
    }

    @Override
    public void callBackForServerFailed(NetRequest request, BaseResult result) {
    }
}
