/*
 * Maps MobLink paths to the local Activity that should open them; the static block registers the
 * web-page path to StartActivity when the class loads.
 */
package org.lanvavo.dingoa.util;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

import org.lanvavo.dingoa.activity.StartActivity;

public class MobLinkUtils {
    public static final String OPENWEB_PATH="/DDOpenWebView";//打开网页路径

    //MobLink需要注册页面对应的本地路径
    public static final Map<String, Class<? extends Activity>> PATH_MAP_LOCAL =
            new HashMap<String, Class<? extends Activity>> ();

    static{
        PATH_MAP_LOCAL.put(OPENWEB_PATH, StartActivity.class);

    }
}
