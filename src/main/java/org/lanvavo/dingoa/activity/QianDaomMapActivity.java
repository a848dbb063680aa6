/*
 * Lets the user pick and send a location in chat. The form shows the current position's editable
 * name and its coordinates, and locate is started after the first showPosition. submit parses the
 * coordinates and hands a LocationMessage to the pending location callback held by RongCloudEvent,
 * then closes.
 */
package org.lanvavo.dingoa.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.entity.Position;
import org.lanvavo.dingoa.rongIM.RongCloudEvent;

import io.rong.imkit.RongIM;
import io.rong.message.LocationMessage;
import xtom.frame.util.ToastUtil;

/**
 * 聊天里发送位置（RongCloudEvent.onStartLocation 打开，extra "getloc" 为 true）：打开时定位，显示当前定位，
 * 地点名称可改，“发送”把位置交给聊天的位置回调（RongCloudEvent.getLastLocationCallback）并关闭。
 */
public class QianDaomMapActivity extends BaseWorkFormActivity {
    private TextView coordinate;
    private EditText nameEdit;
    /**
     * Set by showPosition, which setListener calls before locate, so submit reads the position
     * captured there.
     */
    private Position position;

    @Override
    protected void getExras() {
    }

    @Override
    protected void findView() {
        super.findView();
        nameEdit = (EditText) findViewById(R.id.edit_title);
        coordinate = (TextView) findViewById(R.id.row_1);
        // Remark, second row and info line are hidden, leaving only the name field and the
        // coordinate row.
        findViewById(R.id.edit_content).setVisibility(View.GONE);
        findViewById(R.id.row_2).setVisibility(View.GONE);
        findViewById(R.id.form_info).setVisibility(View.GONE);
    }

    @Override
    protected void setListener() {
        title.setText("位置");
        showSubmit("发送");
        showPosition();
        nameEdit.setHint("地点名称");
        finishOnClick(back);
        locate();
    }

    @Override
    protected void showPosition() {
        position = getPosition();
        String name = position.getLocationName();
        nameEdit.setText(isNull(name) ? position.getSitename() : name);
        // The coordinates are shown as the position stores them, longitude first.
        coordinate.setText("经度 " + position.getLng() + "  纬度 " + position.getLat());
    }

    @Override
    protected void submit() {
        RongIM.LocationProvider.LocationCallback callback = RongCloudEvent.getInstance().getLastLocationCallback();
        double lat, lng;
        try {
            // Coordinates are stored as strings; a null or unparsable value shows 定位失败 and keeps
            // the screen open, for example an empty latitude before any fix.
            lat = Double.parseDouble(position.getLat());
            lng = Double.parseDouble(position.getLng());
        } catch (Exception e) {
            ToastUtil.showLongToast(mContext, "定位失败");
            return;
        }
        // Without a pending callback nothing is sent, but the screen still closes.
        if (callback != null) {
            // The trimmed name from the edit field is sent as the place name together with the
            // parsed latitude and longitude.
            callback.onSuccess(LocationMessage.obtain(lat, lng, nameEdit.getText().toString().trim(), null));
        }
        finish();
    }
}
