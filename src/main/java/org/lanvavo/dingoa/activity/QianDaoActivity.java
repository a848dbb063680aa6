/*
 * Check-in form built on BaseWorkFormActivity. setListener fills the group name and calls
 * showPosition, which puts the location name and coordinates from getPosition into the form, and
 * then starts locate. submit requires a place and a group id. It stores a line made of the
 * nickname and the place as the group's latest check-in in the local table, broadcasts group.sign
 * with the group id, and closes.
 */
package org.lanvavo.dingoa.activity;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.db.QiandaoLastDBClient;
import org.lanvavo.dingoa.entity.Position;

import xtom.frame.util.ToastUtil;

/**
 * 签到（选团队页、桌面小部件打开，extra "groupid"、"groupname"）：打开时定位，显示当前定位，
 * 可填地点和备注。
 * 代码中没有签到的接口，签到存为本地该团队的最新签到（QiandaoLastDBClient，团队主页显示它），
 * 并广播 group.sign（workgroup_id）。
 */
public class QianDaoActivity extends BaseWorkFormActivity {
    private TextView groupText;
    private EditText locationEdit, remarkEdit;
    private String groupid, groupname;

    @Override
    protected void getExras() {
        groupid = mIntent.getStringExtra("groupid");
        groupname = mIntent.getStringExtra("groupname");
    }

    @Override
    protected void findView() {
        // The base views such as title and back come from super.findView; the generic form fields
        // are then reused for place, remark and group.
        super.findView();
        locationEdit = (EditText) findViewById(R.id.edit_title);
        remarkEdit = (EditText) findViewById(R.id.edit_content);
        groupText = (TextView) findViewById(R.id.row_1);
        findViewById(R.id.row_2).setVisibility(View.GONE);
    }

    @Override
    protected void setListener() {
        title.setText("签到");
        showSubmit("签到");
        groupText.setText(isNull(groupname) ? "" : groupname);
        showPosition();
        locationEdit.setHint("签到地点");
        remarkEdit.setHint("备注");
        finishOnClick(back);
        locate();
    }

    @Override
    protected void showPosition() {
        Position position = getPosition();
        String location = position.getLocationName();
        // The place field prefers the location name and falls back to the site name; each call
        // overwrites whatever was typed.
        locationEdit.setText(isNull(location) ? position.getSitename() : location);
        ((TextView) findViewById(R.id.form_info)).setText("经度 " + position.getLng() + "  纬度 " + position.getLat());
    }

    @Override
    protected void submit() {
        String location = locationEdit.getText().toString().trim();
        if (isNull(location)) {
            ToastUtil.showLongToast(mContext, "请填写签到地点");
            return;
        }
        // Each missing value only shows a toast and keeps the form open for correction.
        if (isNull(groupid)) {
            ToastUtil.showLongToast(mContext, "没有选择团队");
            return;
        }
        String uid = getUser_2().getId();
        try {
            // For nickname A and place B, the text stored is A签到：B, keyed by the numeric group id.
            QiandaoLastDBClient.get(mappContext, uid).insert(Integer.parseInt(groupid),
                    getUser_2().getNickname() + "签到：" + location, uid);
        } catch (NumberFormatException e) {
        }
        // A local broadcast reaches only receivers inside this app; workgroup_id carries the group
        // id as the original string.
        LocalBroadcastManager.getInstance(mappContext)
                .sendBroadcast(new Intent("org.lanvavo.dingoa.group.sign").putExtra("workgroup_id", groupid));
        ToastUtil.showLongToast(mContext, "签到成功");
        finish();
    }
}
