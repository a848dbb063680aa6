/*
 * Gives list pages a common title bar, search box, empty hint and list, plus a helper that reads
 * stored work items from the local database. getLayoutId picks the layout before the views are
 * looked up. Whichever list view the layout lacks is looked up as null, as the field comments
 * note. storeWorks filters the locally stored works by category and, optionally, by team.
 */
package org.lanvavo.dingoa.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.lanvavo.dingoa.BaseSimpleActivity;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.db.WorkDBClient;
import org.lanvavo.dingoa.entity.WorkList;

/**
 * 标题栏加列表的页面的骨架：布局 activity_work_list（ListView）或 activity_work_recycler
 * （RecyclerView），两者都有标题栏（返回键、标题、右键）、隐藏的搜索框和空白提示。
 * 子类在 setListener 中设标题、装入列表，并用 finishOnClick(back) 让返回键关闭页面。
 */
public abstract class BaseWorkListActivity extends BaseSimpleActivity {
    protected ImageButton back;
    protected TextView title, right, emptyview;
    protected EditText searchEdit;
    /** activity_work_list 的列表；activity_work_recycler 中为 null */
    protected ListView listView;
    /** activity_work_recycler 的列表；activity_work_list 中为 null */
    protected RecyclerView recyclerView;

    /** 页面布局：activity_work_list；用 RecyclerView 的页面返回 activity_work_recycler */
    protected int getLayoutId() {
        return R.layout.activity_work_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // getLayoutId is called here, before super.onCreate, so a subclass override takes effect
        // before findView looks up the views.
        setContentView(getLayoutId());
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void getExras() {
    }

    @Override
    protected void findView() {
        back = (ImageButton) findViewById(R.id.button_title_left);
        title = (TextView) findViewById(R.id.text_title);
        right = (TextView) findViewById(R.id.txt_title_right);
        searchEdit = (EditText) findViewById(R.id.exittxt);
        listView = (ListView) findViewById(R.id.listview);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        emptyview = (TextView) findViewById(R.id.emptyview);
    }

    /** 本地工作表（WorkDBClient，含还在发送的）中 category 类的工作；groupid 不为 null 时只取该团队的 */
    static ArrayList<WorkList> storeWorks(Context context, String uid, String category, String groupid) {
        ArrayList<WorkList> works = new ArrayList<WorkList>();
        // select_for_store may return null; the method then returns an empty list, never null.
        ArrayList<WorkList> all = WorkDBClient.get(context, uid).select_for_store(uid);
        if (all != null) {
            for (WorkList work : all) {
                // category must not be null, because equals is called on it. A null groupid keeps
                // every team. For example, category "A" with groupid null keeps every stored work
                // of category "A", while groupid "5" keeps only those whose workgroup_id is "5".
                if (category.equals(work.category) && (groupid == null || groupid.equals(work.workgroup_id))) {
                    works.add(work);
                }
            }
        }
        return works;
    }
}
