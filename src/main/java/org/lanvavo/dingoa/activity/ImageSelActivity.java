/*
 * Lets the user pick up to maxnum images from the device's media store and returns their file
 * paths. setListener queries image paths newest first and shows their file names in a
 * multiple-choice list. It keeps paths in the same order, so a checked row index maps to its path.
 * A click that pushes the checked count past maxnum unchecks that row, and the done button returns
 * the checked paths.
 */
package org.lanvavo.dingoa.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import org.lanvavo.dingoa.BaseSimpleActivity;
import org.lanvavo.dingoa.R;

import xtom.frame.util.ToastUtil;

/**
 * 相册选图：列出手机里的图片（新的在前），最多选 "maxnum" 张，点完成以 "selimgs"（图片路径列表）
 * 返回 RESULT_OK。
 */
public class ImageSelActivity extends BaseSimpleActivity {
    private ImageButton back;
    private TextView title, right, emptyview;
    private ListView listView;
    private int maxnum;
    /**
     * Full file paths, index-aligned with the displayed names and the list rows.
     */
    private ArrayList<String> paths = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_imagesel);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void getExras() {
        // Defaults to 9 when the caller sets no limit.
        maxnum = mIntent.getIntExtra("maxnum", 9);
    }

    @Override
    protected void findView() {
        back = (ImageButton) findViewById(R.id.button_title_left);
        title = (TextView) findViewById(R.id.text_title);
        right = (TextView) findViewById(R.id.txt_title_right);
        listView = (ListView) findViewById(R.id.listview);
        emptyview = (TextView) findViewById(R.id.emptyview);
    }

    @Override
    protected void setListener() {
        title.setText("相册");
        right.setText("完成");
        Cursor cursor = null;
        try {
            // Asks only for the DATA column, the file path, ordered by DATE_ADDED descending.
            cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA}, null, null,
                    MediaStore.Images.Media.DATE_ADDED + " DESC");
        } catch (SecurityException e) {
            // 没有读存储权限时列表为空
        }
        ArrayList<String> names = new ArrayList<String>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Rows without a path are skipped for both lists, so paths and names stay aligned.
                if (!isNull(path)) {
                    paths.add(path);
                    names.add(new File(path).getName());
                }
            }
            cursor.close();
        }
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, names));
        listView.setEmptyView(emptyview);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click has already toggled the row, so the count includes it. With maxnum 9,
                // checking a tenth image gives 10, so that row is unchecked again. Unchecking a
                // row never exceeds the limit.
                if (listView.getCheckedItemCount() > maxnum) {
                    listView.setItemChecked(position, false);
                    ToastUtil.showLongToast(mContext, "最多只能选择" + maxnum + "张图片");
                }
            }
        });
        finishOnClick(back);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> selimgs = new ArrayList<String>();
                // Walks paths in display order, so selimgs is newest first, whatever order the
                // items were checked in. With nothing checked, an empty list is still returned
                // with RESULT_OK.
                for (int i = 0; i < paths.size(); i++) {
                    if (listView.isItemChecked(i)) {
                        selimgs.add(paths.get(i));
                    }
                }
                setResult(RESULT_OK, new Intent().putStringArrayListExtra("selimgs", selimgs));
                finish();
            }
        });
    }
}
