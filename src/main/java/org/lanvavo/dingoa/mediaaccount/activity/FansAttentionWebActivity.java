/*
 * Extends the common web page by catching one H5 method name and passing every other name to the
 * parent handler. The caught call opens a profile page for the id in its payload.
 */
package org.lanvavo.dingoa.mediaaccount.activity;

import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingoa.activity.CommonWebActivity;

/**
 * 自媒体的关注/粉丝网页（weburl）。网页点某人（h5MediaOpenPersonVC，detailid 为其 id）时打开其自媒体主页，
 * 自己的为 TYPE_OWN，别人的为 TYPE_OTHWERS。
 */
public class FansAttentionWebActivity extends CommonWebActivity {

    @Override
    public void otherMothdForH5(String method, JSONObject jo) {
        if ("h5MediaOpenPersonVC".equals(method)) {
            h5MediaOpenPersonVC(jo);
        } else {
            super.otherMothdForH5(method, jo);
        }
    }

    private void h5MediaOpenPersonVC(JSONObject jo) {
        // A null payload or one without detailid is ignored.
        if (jo == null || !jo.has("detailid")) {
            return;
        }
        try {
            String userid = jo.getString("detailid");
            Intent intent = new Intent(this, PersonalMediaActivity.class);
            intent.putExtra("userid", userid);
            // Compares the tapped id with the logged-in user's id to pick the own or others type.
            intent.putExtra("type", userid.equals(getUser_2().getId()) ? PersonalMediaActivity.TYPE_OWN : PersonalMediaActivity.TYPE_OTHWERS);
            startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
