/*
 * Lets the user confirm or edit a check-in location and returns it to the caller. getExras reads
 * the passed coordinates and category. setListener fills the form from the passed location, or
 * from getPosition when a coordinate is missing. submit returns the name, address, coordinates and
 * the original category. The BaseWorkFormActivity form is reused: the title and content fields
 * hold the name and address, row_1 shows the coordinates, and the other rows are hidden.
 */
package org.lanvavo.dingoa.attendance;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.activity.BaseWorkFormActivity;
import org.lanvavo.dingoa.entity.Position;

import xtom.frame.util.ToastUtil;

/**
 * 选择考勤地点：H5 审批单给出已选地点（extra lat、lng、location_name、location_address）时显示它，
 * 没有时显示当前定位。地点名称和地址可以修改，“确定”把它返回（location、address、save_lat、
 * save_lng，type 为打开时的 category）。
 */
public class AttendanceLocationActivity extends BaseWorkFormActivity {
    private TextView coordinate;
    private EditText nameEdit, addressEdit;
    private String lat, lng, category;

    @Override
    protected void getExras() {
        lat = mIntent.getStringExtra("lat");
        lng = mIntent.getStringExtra("lng");
        category = mIntent.getStringExtra("category");
    }

    @Override
    protected void findView() {
        super.findView();
        nameEdit = (EditText) findViewById(R.id.edit_title);
        addressEdit = (EditText) findViewById(R.id.edit_content);
        coordinate = (TextView) findViewById(R.id.row_1);
        findViewById(R.id.row_2).setVisibility(View.GONE);
        findViewById(R.id.form_info).setVisibility(View.GONE);
    }

    @Override
    protected void setListener() {
        title.setText("考勤地点");
        showSubmit("确定");
        nameEdit.setHint("地点名称");
        addressEdit.setHint("详细地址");
        String name = mIntent.getStringExtra("location_name");
        String address = mIntent.getStringExtra("location_address");
        // If either coordinate is empty, all four values come from the current position. A passed
        // name and address are then dropped.
        if (isNull(lat) || isNull(lng)) {
            Position position = getPosition();
            lat = position.getLat();
            lng = position.getLng();
            name = position.getLocationName();
            address = position.getSitename();
        }
        nameEdit.setText(name);
        addressEdit.setText(address);
        // Longitude is shown before latitude.
        coordinate.setText("经度 " + lng + "  纬度 " + lat);
        finishOnClick(back);
    }

    @Override
    protected void submit() {
        String name = nameEdit.getText().toString().trim();
        // The name is required; the address may be empty.
        if (isNull(name)) {
            ToastUtil.showLongToast(mContext, "请填写地点名称");
            return;
        }
        Intent data = new Intent();
        data.putExtra("location", name);
        data.putExtra("address", addressEdit.getText().toString().trim());
        data.putExtra("save_lat", lat);
        data.putExtra("save_lng", lng);
        // The category is echoed back under "type", so the caller can tell which request this
        // result answers.
        data.putExtra("type", category);
        setResult(Activity.RESULT_OK, data);
        finish();
    }
}
