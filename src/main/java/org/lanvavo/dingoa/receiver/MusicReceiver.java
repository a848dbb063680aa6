/*
 * Picks the screen from the courseType extra. An empty value or "2" opens the course player with
 * ids and a title read from the weburl query string. Any other value opens the radio station
 * screen with no extras.
 */
package org.lanvavo.dingoa.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import org.lanvavo.dingoa.activity.RadioStationActivity;
import org.lanvavo.dingoa.qyxy.SchoolCoursePlayerActivity;

/**
 * Reopens the player screen for the audio broadcast "com.brirobex.audio.lay"; all other actions are
 * ignored.
 */
public class MusicReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String weburl = null;
        String action = intent.getAction();
        Log.w("MusicReceiver","onReceive action = "+action);

        if ((action == null) || (!action.equals("com.brirobex.audio.lay"))) {
            return;
        } else {
            weburl = intent.getStringExtra("weburl");
            Intent newIntent = null;
            String courseType = intent.getStringExtra("courseType");
            // An absent or empty courseType takes the same path as "2".
            if (TextUtils.isEmpty(courseType) || TextUtils.equals("2", courseType)) {
            	String cId = "";
                String sId = "";
                String cTitle = "";
                // Without a weburl the three extras stay empty strings; with one, a query of
                // id=5&sid=9&title=abc yields cId "5", sId "9" and cTitle "abc", and any parameter
                // not present comes back null.
                if (!TextUtils.isEmpty(weburl)) {
                    Uri uri = Uri.parse(weburl);
                    cId = uri.getQueryParameter("id");
                    sId = uri.getQueryParameter("sid");
                    cTitle = uri.getQueryParameter("title");
				}
                newIntent = new Intent(context, SchoolCoursePlayerActivity.class);
                newIntent.putExtra("cId", cId);
                newIntent.putExtra("sId", sId);
                newIntent.putExtra("cTitle", cTitle);
                // NEW_TASK is required because a receiver's context is not an activity.
                newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                newIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                newIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                context.startActivity(newIntent);
            } else {
                // The radio screen gets no extras, so weburl is unused on this path.
                newIntent = new Intent(context, RadioStationActivity.class);
                newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                newIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                newIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                context.startActivity(newIntent);
            }
        }
    }
}
