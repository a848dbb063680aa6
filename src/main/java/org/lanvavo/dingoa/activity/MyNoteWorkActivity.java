/*
 * Lists the user's local notes in time order, opens one on click, and offers a button to create a
 * new note. setListener builds the adapter over the rows list. onResume refills notes and rows in
 * place and then notifies the adapter, so returning from a note shows current data. notes and rows
 * are kept index-aligned, so a click position picks the matching note.
 */
package org.lanvavo.dingoa.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.db.NoteDBClient;
import org.lanvavo.dingoa.entity.NoteInfo;

/**
 * 我的记事：本地记事表（NoteDBClient）中的记事，每行是标题（没有时为内容）和时间，点击打开记事
 * （参数与今日工作列表相同）；右上角新建记事。
 */
public class MyNoteWorkActivity extends BaseWorkListActivity {
    private ArrayList<NoteInfo> notes = new ArrayList<NoteInfo>();
    private ArrayList<String> rows = new ArrayList<String>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onResume() {
        // adapter must already exist here; it is created in setListener, which therefore has to
        // run before the first onResume.
        super.onResume();
        String uid = getUser_2().getId();
        // Both lists are cleared and refilled rather than replaced, because the adapter holds this
        // same rows instance.
        notes.clear();
        rows.clear();
        ArrayList<NoteInfo> list = NoteDBClient.get(mappContext, uid).select_sorttime(uid);
        if (list != null) {
            notes.addAll(list);
        }
        for (NoteInfo note : notes) {
            // An empty title falls back to the content. For example, a note with no title and
            // content 买菜 gives 买菜 with its time on a second line; a null content gives an empty
            // first line.
            String name = isNull(note.getTitle()) ? note.getContent() : note.getTitle();
            rows.add((name == null ? "" : name) + "\n" + note.getDealTime());
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void setListener() {
        title.setText("记事");
        right.setText("新建");
        right.setVisibility(View.VISIBLE);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows);
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyview);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NoteInfo note = notes.get(position);
                Intent intent = new Intent(mContext, NoteActivity.class);
                // These are the same extras the today-work list passes to open a note; the note id
                // travels as a string.
                intent.putExtra("entry", "1");
                intent.putExtra("nId", String.valueOf(note.getId()));
                intent.putExtra("type", "3");
                intent.putExtra("work_creattime", note.local_create_time);
                startActivity(intent);
            }
        });
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NoteActivity.actionStart(MyNoteWorkActivity.this, "2", "", "0");
            }
        });
        finishOnClick(back);
    }
}
