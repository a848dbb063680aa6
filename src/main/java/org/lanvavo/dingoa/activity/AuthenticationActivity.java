/*
 * Shows the user's real-name verification status. When the "type" extra is "1", it asks the server
 * for the verification result and fills in the verified name from the reply's data. Any other
 * value, including a missing extra, shows the unverified state without sending a request. The
 * reply is handled as raw JSON in callBackForServerData rather than through a parsed result
 * object.
 */
package org.lanvavo.dingoa.activity;

import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingoa.BaseResult;
import org.lanvavo.dingoa.BaseSimpleActivity;
import org.lanvavo.dingoa.R;

import xtom.frame.error.WrappedException;
import xtom.frame.net.NetRequest;

/**
 * 实名认证。type 为 "1"（已认证）时查询认证结果（aliauth/check.php，请求 452，code 0 为已认证）并显示认证姓名；
 * 为 "0" 时显示未认证。发起认证要用第三方的身份核验服务，这里没有，也不发请求。
 */
public class AuthenticationActivity extends BaseSimpleActivity {
    private ImageButton back;
    private TextView title;
    private TextView statusText;
    private TextView nameText;
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_authentication);
        super.onCreate(savedInstanceState);
        // type is assigned only in getExras and is read right after super.onCreate, so getExras
        // has run by now. Calling "1".equals(type) also copes with a missing extra.
        if ("1".equals(type)) {
            statusText.setText("已实名认证");
            HashMap<String, String> params = new HashMap<String, String>();
            // With no logged-in user, the uid parameter is put as null.
            params.put("uid", getUser_2() == null ? null : getUser_2().getId());
            getDataFromServer(new NetRequest(452, "https://service.example/aliauth/check.php", params) {
                @Override
                public Object parse(JSONObject t) throws WrappedException {
                    return new BaseResult(t);
                }
            });
        } else {
            statusText.setText("未实名认证");
            nameText.setText("实名认证服务暂不可用");
        }
    }

    @Override
    public void callBackForServerData(NetRequest request, String json) {
        if (request.getId() != 452) {
            return;
        }
        try {
            JSONObject obj = new JSONObject(json);
            // A missing code counts as -1, so it falls into the unverified branch.
            int code = obj.isNull("code") ? -1 : obj.getInt("code");
            // There are three outcomes. Code 0 with data shows the name, if the data has one. Code
            // 0 without data keeps the verified status and leaves the name empty. Any other code
            // switches the status back to unverified.
            if (code == 0 && !obj.isNull("data")) {
                JSONObject data = obj.getJSONObject("data");
                if (!data.isNull("name")) {
                    nameText.setText(data.getString("name"));
                }
            } else if (code != 0) {
                statusText.setText("未实名认证");
            }
        } catch (JSONException e) {
            // A malformed reply is only logged. The screen keeps what onCreate set.
            e.printStackTrace();
        }
    }

    @Override
    protected void getExras() {
        type = mIntent.getStringExtra("type");
    }

    @Override
    protected void findView() {
        back = (ImageButton) findViewById(R.id.button_title_left);
        title = (TextView) findViewById(R.id.text_title);
        statusText = (TextView) findViewById(R.id.auth_status);
        nameText = (TextView) findViewById(R.id.auth_name);
    }

    @Override
    protected void setListener() {
        title.setText("实名认证");
        finishOnClick(back);
    }

    @Override
    protected boolean onKeyBack() {
        return false;
    }
}
