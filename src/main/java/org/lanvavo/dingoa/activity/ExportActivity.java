/*
 * Writes the user's local work records of one chosen kind to a text file. setListener fills a list
 * of export types, and a tap passes the matching ExportType to export(). export() gathers rows
 * from the work store, the vote store or both, formats one tab-separated line per record, and
 * writes the lines as UTF-8. The path and count are shown after a successful write, and a toast
 * appears on failure.
 */
package org.lanvavo.dingoa.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.lanvavo.dingoa.BaseSimpleActivity;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.db.VoteDBClient;
import org.lanvavo.dingoa.db.WorkDBClient;
import org.lanvavo.dingoa.entity.ExportType;
import org.lanvavo.dingoa.entity.WorkList;
import org.lanvavo.dingoa.util.BaseUtil;

import xtom.frame.util.ToastUtil;

/**
 * 导出工作库：选一类工作（任务、审批、汇报、OKR、投票，或 999 全部；工作库打开时 extra
 * "export_item_type" 为 999），把本地记录写成文本文件（每行：时间、类型、发起人、内容，制表符分隔），
 * 存在应用的 export 文件夹并显示路径。代码中没有导出的接口。
 */
public class ExportActivity extends BaseSimpleActivity {
    private ImageButton back;
    private TextView title, tips, pathText;
    private ListView listView;
    private ArrayList<ExportType> types = new ArrayList<ExportType>();
    private int export_item_type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_work_detail);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void getExras() {
        // A missing extra defaults to 999, which the list treats as "all" and marks no row as
        // current.
        export_item_type = mIntent.getIntExtra("export_item_type", 999);
    }

    @Override
    protected void findView() {
        back = (ImageButton) findViewById(R.id.button_title_left);
        title = (TextView) findViewById(R.id.text_title);
        tips = (TextView) findViewById(R.id.detail_title);
        pathText = (TextView) findViewById(R.id.detail_info);
        listView = (ListView) findViewById(R.id.listview);
        findViewById(R.id.detail_content).setVisibility(View.GONE);
    }

    @Override
    protected void setListener() {
        title.setText("导出");
        tips.setText("选择要导出的工作");
        // The order of this list is the list-row order: a tap at position maps back through
        // types.get(position), so names below must stay one-to-one with types. The numbers are the
        // category codes that export() compares with WorkList.category.
        types.add(new ExportType("全部", 999));
        types.add(new ExportType("任务", 2));
        types.add(new ExportType("审批", 6));
        types.add(new ExportType("汇报", 7));
        types.add(new ExportType("OKR", 11));
        types.add(new ExportType("投票", 12));
        ArrayList<String> names = new ArrayList<String>();
        for (ExportType type : types) {
            // The type matching the launch extra gets the "（当前）" suffix, for example 7 labels
            // "汇报（当前）". The suffix is skipped for 999 so that "全部" is never marked.
            names.add(type.getSel_work_type() == export_item_type && export_item_type != 999
                    ? type.getName() + "（当前）" : type.getName());
        }
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                export(types.get(position));
            }
        });
        finishOnClick(back);
    }

    private void export(ExportType type) {
        String uid = getUser_2().getId();
        int sel = type.getSel_work_type();
        ArrayList<WorkList> works = new ArrayList<WorkList>();
        // Votes (12) come only from the vote store. Every other choice, 999 included, scans the
        // work store and keeps rows whose category string equals the code; for example, sel 6
        // keeps rows with category "6".
        if (sel != 12) {
            ArrayList<WorkList> all = WorkDBClient.get(mappContext, uid).select_for_store(uid);
            if (all != null) {
                for (WorkList work : all) {
                    if (sel == 999 || String.valueOf(sel).equals(work.category)) {
                        works.add(work);
                    }
                }
            }
        }
        // For 999 the votes are appended after the work rows, so "all" means work records followed
        // by votes.
        if (sel == 12 || sel == 999) {
            ArrayList<WorkList> votes = VoteDBClient.get(mappContext, uid).select_search(uid, "");
            if (votes != null) {
                works.addAll(votes);
            }
        }
        StringBuilder sb = new StringBuilder();
        for (WorkList work : works) {
            // Each record becomes time, type name, poster and content separated by tabs. Newlines
            // in the content become spaces so a record stays on one line, and null content writes
            // an empty field.
            sb.append(work.create_time).append('\t').append(SearchWorkActivity.typeName(work.category)).append('\t')
                    .append(work.post_nickname).append('\t')
                    .append(work.content == null ? "" : work.content.replace('\n', ' ')).append('\n');
        }
        // getExternalFilesDir returns null when external storage is unavailable, so the folder
        // falls back to the app's internal files directory.
        File dir = getExternalFilesDir("export");
        if (dir == null) {
            dir = new File(getFilesDir(), "export");
        }
        dir.mkdirs();
        // The name joins the type label and a time string from BaseUtil, so exports of the same
        // type made at different times go to different files.
        File file = new File(dir, type.getName() + "_" + BaseUtil.getnowdaytimestrForOss() + ".txt");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(sb.toString().getBytes("UTF-8"));
            // Reached only after the write succeeded, and an empty selection still writes an empty
            // file and reports 0. On IOException, pathText keeps its previous text.
            pathText.setText("已导出 " + works.size() + " 条：" + file.getAbsolutePath());
        } catch (IOException e) {
            ToastUtil.showLongToast(mContext, "导出失败");
        } finally {
            // A failure while closing is ignored, since the outcome was already shown to the user.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
