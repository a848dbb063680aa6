/*
 * Chat-extension plugin that shows a notice icon and title. On click, it opens the
 * notice-composing screen for the current target and records an analytics event. The constructor
 * starts a background HandlerThread and binds a Handler to its looper. MyRunnable, when posted,
 * wraps a GongGao as JSON inside an ExMessageContent and sends it to the current conversation.
 */
package org.lanvavo.dingoa.rongIM.widget.provider;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.app.Fragment;

import com.umeng.analytics.MobclickAgent;

import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.activity.SendGonggaoActivity;
import org.lanvavo.dingoa.entity.GongGao;

public class GonggaoInputProvider extends ProviderFromIPluginModule{

    /**
     * Request code passed with the plugin intent; results for it arrive in onActivityResult.
     */
    private int REQUEST_GONGGAO = 20;
    
    public GonggaoInputProvider(){
    	super();
    	// Field initializers run before this body, so mWorkThread already exists here. The thread
    	// must be started before getLooper is called.
    	mWorkThread.start();
    	mUploadHandler = new Handler(mWorkThread.getLooper());
    }
    
    @Override
    public Drawable obtainPluginDrawable(Context context) {
        return context.getResources().getDrawable(R.drawable.app_gonggao);
    }

    @Override
    public CharSequence obtainPluginTitle(Context context) {
        return context.getString(R.string.string_gonggao);
    }

    @Override
    public void onClick(Fragment currentFragment, final RongExtension extension) {
        super.onClick(currentFragment, extension);
        Intent intent = new Intent();
        intent.setClass(context, SendGonggaoActivity.class);
        // Extras read by SendGonggaoActivity: a fixed origin value of 2 and the current target id
        // as the workgroup id.
        intent.putExtra("from", 2);
        intent.putExtra("workgroup_id", targetId);
        extension.startActivityForPluginResult(intent, REQUEST_GONGGAO, this);
        
        HashMap<String, String> map = new HashMap<String, String>();;
        // The analytics event carries an "entry" attribute so this chat entry point can be counted
        // separately.
        map.put("entry", "workgroup_chat");
        MobclickAgent.onEvent(context, "workgroup_notice", map);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
    
    HandlerThread mWorkThread = new HandlerThread("RongDemo");
    Handler mUploadHandler;
    
    
    class MyRunnable implements Runnable {
    	GongGao mGonggao;
    	public MyRunnable(GongGao gonggao) {
    		this.mGonggao = gonggao;
    	}
		@Override
		public void run() {
			// The bracketed plugin title becomes the message's content text, in the form "[" +
			// title + "]".
			String systemCautionStr = "[" + context.getResources().getString(R.string.string_gonggao) + "]";
        	ExMessageContent mContent = ExMessageContent.obtain(systemCautionStr, getExtraGongGao(mGonggao));
            // A fixed push text is used, and the callbacks are null, so the send outcome is not
            // observed.
            RongIM.getInstance().sendMessage(conversationType, targetId, mContent, "你有一条新消息", null, null, null);
		}
    	
    }
    
    /**
     * Serializes the notice with a constant category of "1" and a stringified id. If a put throws,
     * the partially filled object is still returned as a string.
     */
    private String getExtraGongGao(GongGao gongGao){
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("category", "1");
			jsonObj.put("notice_id", String.valueOf(gongGao.getid()));
			jsonObj.put("workgroup_id", targetId);
			jsonObj.put("create_uid", gongGao.getcreate_uid());
			jsonObj.put("title", gongGao.gettitle());
			jsonObj.put("content", gongGao.getcontent());
			jsonObj.put("create_nickname", gongGao.getcreate_nickname());
			jsonObj.put("create_time", gongGao.getcreate_time());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObj.toString();
	}
}
