/*
 * Launches a share screen for a result, choosing a recent-contacts screen when the recent store
 * for the given user has entries and a selection screen otherwise. Message content, title and word
 * travel as intent extras only when non-null, while the rightin flag is always sent and also picks
 * the enter animation. The callback given to startShare2 is kept in one static field, readable
 * afterwards through getDdShareCallBack, and each new share replaces it.
 */
package com.brirobex.share;

import android.app.Activity;
import android.content.Intent;

import com.brirobex.share.activity.DdShareRecentActivity;
import com.brirobex.share.activity.DdShareSelActivity;

import io.rong.imlib.model.MessageContent;

import org.lanvavo.dingoa.db.RecentDbClient;

import xtom.frame.R;

public class DdShareManager {

    /**
     * Shared across all share calls, so only the callback of the most recent share is held.
     */
    private static DdShareCallBack ddShareCallBack;

    /**
     * Uses the bottom-in animation and passes a null callback, which clears any callback stored by
     * an earlier share.
     */
    public static void startShare(Activity activity, MessageContent messageContent,String from_user_id, int requestCode, String title, String word) {
        startShare2(activity, messageContent,from_user_id, requestCode, title, word,false, null);
    }

    public static void startShare2(Activity activity, MessageContent messageContent,String from_user_id, int requestCode, String title, String word, boolean rightin, DdShareCallBack ddShareCallBack) {
        DdShareManager.ddShareCallBack = ddShareCallBack;
        // For example, a user with no recent entries goes to DdShareSelActivity.
        if (!RecentDbClient.get(activity,from_user_id).isEmpty(from_user_id)) {
            Intent intent = new Intent(activity, DdShareRecentActivity.class);
            if (messageContent != null) {
                intent.putExtra("messageContent", messageContent);
            }
            if(title!=null){
                intent.putExtra("share_title", title);
            }
            if(word!=null){
                intent.putExtra("share_word", word);
            }
            // Sent even when false, so the opened screen always receives an explicit value.
            intent.putExtra("rightin",rightin);
            activity.startActivityForResult(intent, requestCode);
            // Called right after startActivityForResult so the chosen animation applies to this
            // transition.
            if(rightin){
                activity.overridePendingTransition(R.anim.right_in,R.anim.left_out);
            }else{
                activity.overridePendingTransition(R.anim.bottom_in,R.anim.none);
            }
        } else {
            Intent intent = new Intent(activity, DdShareSelActivity.class);
            if (messageContent != null) {
                intent.putExtra("messageContent", messageContent);
            }
            if(title!=null){
                intent.putExtra("share_title", title);
            }
            if(word!=null){
                intent.putExtra("share_word", word);
            }
            intent.putExtra("rightin",rightin);
            activity.startActivityForResult(intent, requestCode);
            if(rightin){
                activity.overridePendingTransition(R.anim.right_in,R.anim.left_out);
            }else{
                activity.overridePendingTransition(R.anim.bottom_in,R.anim.none);
            }
        }
    }

    /**
     * Returns null when the latest share was started through startShare or without a callback.
     */
    public static DdShareCallBack getDdShareCallBack() {
        return ddShareCallBack;
    }

}
