/*
 * Lets the user edit a friend's note name. The current note is placed in the input, and saving
 * trims the text, updates the app-wide note cache for to_uid, and hands the value back to the
 * caller as note_nickname with RESULT_OK. Leaving with the back button finishes without setting a
 * result.
 */
package org.lanvavo.dingoa.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import org.lanvavo.dingoa.BaseSimpleActivity;
import org.lanvavo.dingoa.R;

/**
 * 修改好友 to_uid 的备注名（起始为 notename）。保存后以 note_nickname 返回（可为空，即去掉备注），
 * 并更新应用里的备注名缓存；本地库由调用页写入。服务器没有保存备注名的接口，这里不发请求。
 */
public class EditNoteNameActivity extends BaseSimpleActivity {
    private ImageButton back;
    private TextView title;
    private Button save;
    private EditText nameEdit;
    private String to_uid;
    private String notename;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_editnotename);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void getExras() {
        to_uid = mIntent.getStringExtra("to_uid");
        notename = mIntent.getStringExtra("notename");
    }

    @Override
    protected void findView() {
        back = (ImageButton) findViewById(R.id.button_title_left);
        title = (TextView) findViewById(R.id.text_title);
        save = (Button) findViewById(R.id.button_title_right);
        nameEdit = (EditText) findViewById(R.id.notename_edit);
    }

    @Override
    protected void setListener() {
        title.setText("设置备注");
        save.setText("保存");
        save.setVisibility(View.VISIBLE);
        // The input is filled only when a note exists, and the cursor moves to the end so typing
        // appends to the old note.
        if (!isNull(notename)) {
            nameEdit.setText(notename);
            nameEdit.setSelection(nameEdit.getText().length());
        }
        finishOnClick(back);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed, so an entry made only of spaces becomes "". That empty
                // value is still cached and returned, which removes the note.
                String note_nickname = nameEdit.getText().toString().trim();
                getApplicationContext().setnote_name(note_nickname, to_uid);
                // The result reuses the launching intent, so to_uid and notename travel back
                // together with note_nickname.
                mIntent.putExtra("note_nickname", note_nickname);
                setResult(Activity.RESULT_OK, mIntent);
                finish();
            }
        });
    }

    @Override
    protected boolean onKeyBack() {
        return false;
    }
}
