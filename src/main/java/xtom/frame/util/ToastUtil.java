/*
 * Shows short messages either as a platform Toast centered on screen or through NToast, choosing
 * once per process by checking through AppOpsManager whether the app may post notifications. The
 * public methods pass a text or a string resource id to one of two synchronized internal methods,
 * which resolve the text, settle the cached mode on first use and then display it.
 */
package xtom.frame.util;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.view.Gravity;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import xtom.frame.ActivityStack;

public class ToastUtil {
    /**
     * Cached display mode: -1 means not yet decided, 0 means platform Toast and 1 means NToast;
     * once set it is never changed back.
     */
    private static int toastMode = -1;

    public static void showToast(Context context, String msg) {
        showToastInternal(context, 0, msg);
    }

    public static void showLongToast(Context context, String msg) {
        showLongToastInternal(context, 0, msg);
    }

    public static void showToastRes(Context context, int resId) {
        showToastInternal(context, resId, null);
    }

    public static void showLongToastRes(Context context, int resId) {
        showLongToastInternal(context, resId, null);
    }
    private static synchronized void showToastInternal(Context context, int resId, String msg) {
        // A null msg means a resource lookup; showToast(context, null) looks up id 0, which
        // throws, so the fixed fallback text is shown.
        if (msg == null) {
            try {
                msg = context.getResources().getString(resId);
            } catch (Exception e) {
                msg = "吐司信息为空或资源不存在";
            }
        }

        // Only the -1 case acts: the first call on either path decides the mode, and the class
        // lock keeps two threads from deciding at once.
        switch (toastMode) {
            case -1:
                toastMode = canShowSystemToast(context) ? 0 : 1;
                break;
            case 0:
                break;
            case 1:
                break;
        }
        if (toastMode == 1) {
            // NToast is given the context when it is an Activity, otherwise the top Activity from
            // ActivityStack.
            NToast.show(
                    (context instanceof Activity) ? context : ActivityStack.getTopActivity(),
                    msg, Toast.LENGTH_LONG).display();
        }else {
            Toast temp = Toast.makeText(context, msg, //
                    Toast.LENGTH_LONG);
            temp.setGravity(Gravity.CENTER, 0, 0);
            temp.show();
        }
    }

    private static synchronized void showLongToastInternal(Context context, int resId, String msg) {
        if (msg == null) {
            try {
                msg = context.getResources().getString(resId);
            } catch (Exception e) {
                msg = "吐司信息为空或资源不存在";
            }
        }

        switch (toastMode) {
            case -1:
                toastMode = canShowSystemToast(context) ? 0 : 1;
                break;
            case 0:
                break;
            case 1:
                break;
        }
        if (toastMode == 1) {
            NToast.show(
                    (context instanceof Activity) ? context : ActivityStack.getTopActivity(),
                    msg, Toast.LENGTH_SHORT).display();
        }else {
            Toast temp = Toast.makeText(context, msg, //
                    Toast.LENGTH_SHORT);
            temp.setGravity(Gravity.CENTER, 0, 0);
            temp.show();
        }
    }

    /**
     * 判断是否可以显示系统吐司
     */
    private static boolean canShowSystemToast(Context context) {
        boolean isCanUse = true;
        // Below API 19 the check is skipped and the system toast is assumed to work.
        if (Build.VERSION.SDK_INT >= 19) {
            AppOpsManager mAppOps = (AppOpsManager)context.getSystemService(Context.APP_OPS_SERVICE);
            ApplicationInfo appInfo = context.getApplicationInfo();
            String pkg = context.getApplicationContext().getPackageName();
            int uid = appInfo.uid;
            Class appOpsClass = null;
            try {
                // checkOpNoThrow and OP_POST_NOTIFICATION are reached by reflection; if any lookup
                // or call fails, isCanUse stays true and the platform Toast is used.
                appOpsClass = Class.forName(AppOpsManager.class.getName());
                Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE,
                        String.class);
                Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");

                // The field is static, so the object passed to get is ignored.
                int value = (int)opPostNotificationValue.get(Integer.class);
                isCanUse  =  ((int)checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isCanUse;
    }

    /**
     * 销毁图层
     */
    public static void dismissToast(){
        NToast.reset();
    }
}
