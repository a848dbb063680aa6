/*
 * Opens the self-media follow web page and reports RESULT_OK to the caller when it closes. Both
 * start methods build the same Intent, whose "weburl" extra carries the page address.
 */
package org.lanvavo.dingoa.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import org.lanvavo.dingoa.mediaaccount.activity.FansAttentionWebActivity;
import org.lanvavo.dingoa.util.H5UrlFactory;

/**
 * 添加关注：打开自媒体关注网页（attention/attention.html），在其中关注更多自媒体。
 * 关闭时返回 RESULT_OK，调用页据此重新读取关注列表。
 */
public class AddAttentionWebActivity extends FansAttentionWebActivity {

    /**
     * Shared by the Activity and Fragment start methods, so the page address is built in one
     * place.
     */
    private static Intent createIntent(android.content.Context context) {
        Intent intent = new Intent(context, AddAttentionWebActivity.class);
        intent.putExtra("weburl", H5UrlFactory.getH5MediaHttpUrl("attention/attention.html"));
        return intent;
    }

    public static void startActivity(Activity activity, int requestCode) {
        activity.startActivityForResult(createIntent(activity), requestCode);
    }

    public static void startActivity(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(createIntent(fragment.getActivity()), requestCode);
    }

    @Override
    public void finish() {
        // The result is set before super.finish, so every close path that goes through finish
        // reports RESULT_OK.
        setResult(Activity.RESULT_OK);
        super.finish();
    }
}
