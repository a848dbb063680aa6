/*
 * Single-field editor whose type code picks the title, which of four EditTexts is shown, how far
 * the old value is cut, and what happens on confirm. getExras reads type from the intent and lets
 * the group-name and department-name flags override it. setListener sets up the title, the visible
 * field and its prefill, and editdone reads back whichever field is visible. Types 3, 4, 5 and 6
 * return the text as the activity result, while types 0, 1 and 2 broadcast it locally and finish
 * without a result.
 */
package org.lanvavo.dingoa.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import org.lanvavo.dingoa.BaseActivity;
import org.lanvavo.dingoa.BaseResult;
import org.lanvavo.dingoa.R;

import xtom.frame.net.NetRequest;
import xtom.frame.util.ToastUtil;

public class EditNameActivity extends BaseActivity{

    //0为修改我的姓名，1为修改公司名，2为修改职位名
    private int type = 0;
    private String titlestr;
    private String titleHint;
    private boolean bgroupname = false;
    private boolean bdepartmentname = false;
    /**
     * When true, empty input or a missing network closes the screen instead of showing a toast.
     */
    private boolean needFinish = false;

    private Button okbtn;

    private ImageButton back;
    private Button right;
    private TextView title;
    /**
     * Only one of these is visible at a time: name4 for type 0, name for 5, name3 for 4 and 6,
     * name2 for the rest; editdone relies on this to know which one to read.
     */
    private EditText name, name2, name3, name4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.setContentView(R.layout.activity_changename);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected boolean onKeyBack() {
        // Returning false means this hook does not consume the back key.
        return false;
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    @Override
    protected void findView() {
        back = (ImageButton) findViewById(R.id.button_title_left);
        right = (Button) findViewById(R.id.button_title_right);
        title = (TextView) findViewById(R.id.text_title);
        name = (EditText) findViewById(R.id.name);
        name2 = (EditText) findViewById(R.id.name2);
        name3 = (EditText) findViewById(R.id.name3);
        name4 = (EditText) findViewById(R.id.name4);
        okbtn = (Button) findViewById(R.id.okbtn);
    }

    @Override
    protected void getExras() {
        // Defaults to 0, the own-name case, when the extra is missing.
        type = mIntent.getIntExtra("type", 0);
        titlestr = mIntent.getStringExtra("titlestr");
        titleHint = mIntent.getStringExtra("titlehintstr");
        bgroupname = mIntent.getBooleanExtra("bgroupname", false);
        if (bgroupname) {
            type = 3;
        }
        bdepartmentname = mIntent.getBooleanExtra("bdepartmentname", false);
        // Checked after the group flag, so when both flags are true the type ends up as 5.
        if (bdepartmentname) {
            type = 5;
        }
    }

    @Override
    protected void setListener() {
        if (type == 1) {
            title.setText("修改公司名");
        } else if (type == 2) {
            title.setText("修改职位名称");
        } else if (type == 3) {
            title.setText("修改团队名称");
        } else if (type == 4) {
            title.setText("设置企业简称");
        } else if (type == 5) {
            // For type 5 a caller-supplied title also brings its own hint for the field.
            if (isNull(titlestr)) {
                title.setText("修改部门名称");
            } else {
                title.setText(titlestr);
                name.setHint(titleHint);
            }
        } else if (type == 6) {
            title.setText("设置企业名称");
        } else {
            title.setText("修改姓名");
        }
        if (type == 0) {//名字
            name.setVisibility(View.GONE);
            name2.setVisibility(View.GONE);
            name3.setVisibility(View.GONE);
            name4.setVisibility(View.VISIBLE);
        } else if (type == 5) {
            name.setVisibility(View.VISIBLE);
            name2.setVisibility(View.GONE);
            name3.setVisibility(View.GONE);
            name4.setVisibility(View.GONE);
        } else if (type == 4 || type == 6) {
            name.setVisibility(View.GONE);
            name2.setVisibility(View.GONE);
            name3.setVisibility(View.VISIBLE);
            name4.setVisibility(View.GONE);
        } else {
            name2.setVisibility(View.VISIBLE);
            name.setVisibility(View.GONE);
            name3.setVisibility(View.GONE);
            name4.setVisibility(View.GONE);
        }
        // INVISIBLE hides the right button but keeps its space in the title bar.
        right.setVisibility(View.INVISIBLE);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        okbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                editdone();
            }
        });
        // The old value is cut to the field's limit: 11 chars for type 0, 9 for type 5, 20 for 4
        // and 6, 40 for 1 and 3; e.g. a 15-char name with type 0 shows its first 11. The cursor is
        // placed after the text.
        String oldname = mIntent.getStringExtra("name");
        if (!isNull(oldname)) {
            if (type == 0) {
                if (oldname.length() > 11) {
                    oldname = oldname.substring(0, 11);
                }
                name4.setText(oldname);
                name4.setSelection(oldname.length());
            } else if (type == 5) {
                if (oldname.length() > 9) {
                    oldname = oldname.substring(0, 9);
                }
                // Type 5 also caps further typing at 9 chars, but only when an old name was
                // passed.
                name.setFilters(new InputFilter[]{new InputFilter.LengthFilter(9)});
                name.setText(oldname);
                name.setSelection(oldname.length());
            } else if (type == 4 || type == 6) {
                if (oldname.length() > 20) {
                    oldname = oldname.substring(0, 20);
                }
                name3.setText(oldname);
                name3.setSelection(oldname.length());
            } else if (type == 3 || type == 1) {
                if (oldname.length() > 40) {
                    oldname = oldname.substring(0, 40);
                }
                name2.setText(oldname);
                name2.setSelection(oldname.length());
            }
        }
        // For type 1 a non-empty company extra replaces the prefill taken from name; type 2 is
        // prefilled only from job.
        if (type == 1) {//公司
            String company = mIntent.getStringExtra("company");
            if (!isNull(company)) {
                if (company.length() > 40) {
                    company = company.substring(0, 40);
                }
                name2.setText(company);
                name2.setSelection(company.length());
            }
        }
        if (type == 2) {//职位
            String job = mIntent.getStringExtra("job");
            if (!isNull(job)) {
                if (job.length() > 40) {
                    job = job.substring(0, 40);
                }
                name2.setText(job);
                name2.setSelection(job.length());
            }
        }
    }

    private void editdone() {
        String newname = "";
        // Checks visibility in the same order setListener assigns it, so the text always comes
        // from the one field shown.
        if (name.getVisibility() == View.VISIBLE) {
            newname = name.getText().toString();
        } else if (name3.getVisibility() == View.VISIBLE) {
            newname = name3.getText().toString();
        } else if (name4.getVisibility() == View.VISIBLE) {
            newname = name4.getText().toString();
        } else {
            newname = name2.getText().toString();
        }
        newname = newname.trim();
        // Empty text is refused only for types 0, 3, 5 and 6; types 1, 2 and 4 go on with an empty
        // value.
        if (isNull(newname) && (type == 0 || type == 3 || type == 5 || type == 6)) {
            if (needFinish) {
                finish();
            } else {
                if (type == 6) {
                    ToastUtil.showLongToast(mappContext, "企业名称不能为空");
                } else {
                    ToastUtil.showLongToast(mappContext, "没有输入内容，请重新输入!");
                }
            }
            return;
        }
        // A network connection is required even though the value is only handed back or broadcast
        // locally here.
        if (!hasNetWork()) {
            if (needFinish) {
                finish();
            } else {
                ToastUtil.showLongToast(mappContext, "无网络连接，请检查网络设置");
            }
            return;
        }
        if (type == 3 || type == 5 || type == 6) {
            // The incoming intent is reused as the result, so newname travels alongside the extras
            // it arrived with.
            mIntent.putExtra("newname", newname);
            setResult(Activity.RESULT_OK, mIntent);
            finish();
        } else if (type == 4) {
            // The short name is limited to 8 chars even though the prefill allows 20; e.g. 9 chars
            // shows a toast and keeps the screen open.
            if (newname.length() > 8) {
                ToastUtil.showLongToast(this, "企业简称最多不超过8个字");
                return;
            }
            mIntent.putExtra("shortname", newname);
            setResult(Activity.RESULT_OK, mIntent);
            finish();
        } else {
            // Types 0, 1 and 2 reach local receivers through separate actions carrying newname;
            // any other type just closes the screen.
            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(mappContext);
            Intent intent = new Intent();
            if (type == 0) {
                intent.setAction("org.lanvavo.dingoa.change.myname");
                intent.putExtra("newname", newname);
                broadcastManager.sendBroadcast(intent);
            } else if (type == 1) {
                intent.setAction("org.lanvavo.dingoa.change.company");
                intent.putExtra("newname", newname);
                broadcastManager.sendBroadcast(intent);
            } else if (type == 2) {
                intent.setAction("org.lanvavo.dingoa.change.job");
                intent.putExtra("newname", newname);
                broadcastManager.sendBroadcast(intent);
            }
            finish();
        }
    }

    @Override
    public void callBackForServerFailed(NetRequest request, BaseResult result) {
    }

    @Override
    public void callBackForServerSucess(NetRequest request, BaseResult result) {
    }

    @Override
    protected void callBeforeDataBack(NetRequest request) {
    }

    @Override
    protected void callAfterDataBack(NetRequest request) {
    }
}
