/*
 * Builds one flat list from the local LitePal table when the screen is created and gives it to a
 * single adapter. Each lesson row is followed by its file rows. The adapter and click handler tell
 * the two kinds apart with instanceof, and only file rows react to taps. The list is not reloaded
 * while the screen stays open.
 */
package org.lanvavo.dingoa.qyxy;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.brirobex.filemanager.FileManagerHelper;

import java.util.ArrayList;
import java.util.List;

import org.lanvavo.dingoa.BaseSimpleActivity;
import org.litepal.LitePal;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.entity.QyxyFile;
import org.lanvavo.dingoa.entity.QyxyLesson;

/**
 * 企业学院的我的下载：当前用户下载过的课程（本地表 QyxyLesson，uids 中含 "m用户id,"），每门课后列出其文件；
 * 点文件打开文件详情（已下载的可打开，未下载完的可下载）。
 */
public class CompanySchoolDownActivity extends BaseSimpleActivity {
    private ImageButton back;
    private TextView title;
    private ListView listView;
    private TextView emptyView;
    /** 课程（QyxyLesson）与其文件（QyxyFile）依次排列 */
    private ArrayList<Object> rows = new ArrayList<Object>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, and listView and emptyView, used below, are
        // assigned only in findView; this relies on the base class running findView during
        // super.onCreate.
        setContentView(R.layout.activity_companyschooldown);
        super.onCreate(savedInstanceState);
        // When checkLoginStatus returns true, the list is never built.
        if (checkLoginStatus())
            return;
        String uid = getUser_2().getId();
        // The comma and the "m" bound the id. For uid "42" the pattern is "%m42,%", which matches
        // uids "m7,m42," but not "m142,".
        List<QyxyLesson> lessons = LitePal.where("uids like ?", "%m" + uid + ",%").find(QyxyLesson.class);
        if (lessons != null) {
            for (QyxyLesson lesson : lessons) {
                rows.add(lesson);
                // A lesson with a null file list still gets its own row.
                if (lesson.getFile_list() != null) {
                    rows.addAll(lesson.getFile_list());
                }
            }
        }
        listView.setAdapter(new DownAdapter());
        // The empty text shows only when no lesson matched at all.
        emptyView.setVisibility(rows.size() == 0 ? View.VISIBLE : View.GONE);
    }

    private class DownAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Object getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_2, parent, false);
            }
            TextView text1 = (TextView) convertView.findViewById(android.R.id.text1);
            TextView text2 = (TextView) convertView.findViewById(android.R.id.text2);
            Object row = rows.get(position);
            // Any row that is not a QyxyLesson is cast to QyxyFile, so rows may hold only these
            // two types.
            if (row instanceof QyxyLesson) {
                QyxyLesson lesson = (QyxyLesson) row;
                text1.setText(lesson.getLesson_name());
                text2.setText(isNull(lesson.getAuthor()) ? "" : lesson.getAuthor());
            } else {
                QyxyFile file = (QyxyFile) row;
                // File rows are indented with four spaces so they read as children of the lesson
                // above.
                text1.setText("    " + file.getFile_name());
                // finish 1 shows as downloaded and any other value as not finished; a null size
                // shows as nothing.
                text2.setText("    " + (file.getFinish() == 1 ? "已下载" : "未下载完") + "  " + (file.getSize() == null ? "" : file.getSize()));
            }
            return convertView;
        }
    }

    @Override
    protected void getExras() {
    }

    @Override
    protected void findView() {
        back = (ImageButton) findViewById(R.id.button_title_left);
        title = (TextView) findViewById(R.id.text_title);
        listView = (ListView) findViewById(R.id.schooldown_list);
        emptyView = (TextView) findViewById(R.id.schooldown_empty);
    }

    @Override
    protected void setListener() {
        title.setText("我的下载");
        finishOnClick(back);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object row = rows.get(position);
                // Taps on lesson rows are ignored.
                if (row instanceof QyxyFile) {
                    QyxyFile file = (QyxyFile) row;
                    FileManagerHelper.openFileInfo(mContext, file.getWebpath(), file.getLocal_path(),
                            file.getFile_name(), 0, file.getSize(), getUser_2().getId());
                }
            }
        });
    }

    @Override
    protected boolean onKeyBack() {
        return false;
    }
}
