package org.lanvavo.dingoa.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import org.lanvavo.dingoa.BaseActivity;
import org.lanvavo.dingoa.BaseResult;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.entity.Position;
import org.lanvavo.dingoa.rongIM.RongCloudEvent;

import io.rong.imkit.RongIM;
import io.rong.message.LocationMessage;
import xtom.frame.net.NetRequest;
import xtom.frame.util.ToastUtil;

/**
 * 聊天里发送位置（RongCloudEvent.onStartLocation 打开，extra "getloc" 为 true）：显示当前定位，
 * 地点名称可改，“发送”把位置交给聊天的位置回调（RongCloudEvent.getLastLocationCallback）并关闭。
 */
public class QianDaomMapActivity extends BaseActivity {
    private ImageButton back;
    private TextView title, right, coordinate;
    private EditText nameEdit;
    private Position position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_work_form);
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
        nameEdit = (EditText) findViewById(R.id.edit_title);
        coordinate = (TextView) findViewById(R.id.row_1);
        findViewById(R.id.edit_content).setVisibility(View.GONE);
        findViewById(R.id.row_2).setVisibility(View.GONE);
        findViewById(R.id.form_info).setVisibility(View.GONE);
    }

    @Override
    protected void setListener() {
        title.setText("位置");
        right.setText("发送");
        right.setVisibility(View.VISIBLE);
        position = getPosition();
        String name = position.getLocationName();
        nameEdit.setText(isNull(name) ? position.getSitename() : name);
        nameEdit.setHint("地点名称");
        coordinate.setText("经度 " + position.getLng() + "  纬度 " + position.getLat());
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RongIM.LocationProvider.LocationCallback callback = RongCloudEvent.getInstance().getLastLocationCallback();
                double lat, lng;
                try {
                    lat = Double.parseDouble(position.getLat());
                    lng = Double.parseDouble(position.getLng());
                } catch (Exception e) {
                    ToastUtil.showLongToast(mContext, "定位失败");
                    return;
                }
                if (callback != null) {
                    callback.onSuccess(LocationMessage.obtain(lat, lng, nameEdit.getText().toString().trim(), null));
                }
                finish();
            }
        });
    }

    @Override
    protected boolean onKeyBack() {
        finish();
        return true;
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    @Override
    public void callBackForServerSucess(NetRequest request, BaseResult result) {
    }

    @Override
    public void callBackForServerFailed(NetRequest request, BaseResult result) {
    }

    @Override
    protected void callBeforeDataBack(NetRequest request) {
    }

    @Override
    protected void callAfterDataBack(NetRequest request) {
    }
}
