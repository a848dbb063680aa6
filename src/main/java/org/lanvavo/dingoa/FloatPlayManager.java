/*
 * Shows a small floating play control as a panel window on top of the current Activity and keeps
 * one view and one set of layout parameters across activities through a singleton.
 * addFloatPlayView checks a preference flag and inflates the view once. If the view is on another
 * window it is moved to the new activity's window, then the cover and play state are filled in
 * from preferences. The buttons send local broadcasts for close, play and pause, and the cover
 * sends a global broadcast carrying a stored web URL. closeFloatView detaches and drops the view
 * so the next show inflates it afresh.
 */
package org.lanvavo.dingoa;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.lanvavo.dingoa.view.FloatPlayView;

import xtom.frame.util.PrefsUtil;

public class FloatPlayManager {
    private String TAG = "FloatPlayManager";

    private FloatPlayManager() {

    }

    private static FloatPlayManager mFloatManager;

    private WindowManager.LayoutParams mLayoutParams;
    private FloatPlayView floatView;
    private ImageView coverImg;
    private ImageView statusImg;
    private ImageView closeImg;
    private View closeDevide;
    private DisplayImageOptions options;

    public static FloatPlayManager getInstance() {
        if (mFloatManager == null) {
            mFloatManager = new FloatPlayManager();
        }
        return mFloatManager;
    }

    /**
     * The parameters are built once. Later calls only swap the window token so the panel attaches
     * to the activity now in front while keeping its stored position.
     */
    public WindowManager.LayoutParams getFloatLayoutParams(Activity context) {
        if (mLayoutParams == null) {
            creatmLayoutParams(context);
        } else {
            mLayoutParams.token = context.getWindow().getDecorView().getWindowToken();
        }
        return mLayoutParams;
    }

    public View getFloatPlayView(Context context) {
      if (floatView == null) {
        // Inflated with the application context so the cached view holds no activity. Listeners
        // are set only on this first inflation.
        floatView = (FloatPlayView) LayoutInflater.from(context.getApplicationContext()).inflate(xtom.frame.R.layout.floatplay, null);
        coverImg = (ImageView) floatView.findViewById(xtom.frame.R.id.float_img);
        statusImg = (ImageView) floatView.findViewById(xtom.frame.R.id.float_status);
        closeImg = (ImageView) floatView.findViewById(xtom.frame.R.id.float_close);
        closeDevide = floatView.findViewById(xtom.frame.R.id.float_close_devide);

        closeImg.setOnClickListener(new View.OnClickListener() {

          public void onClick(View v) {
            closeFloatView(v.getContext());

            Intent intent = new Intent("org.lanvavo.dingoa.float.close");
            LocalBroadcastManager.getInstance(v.getContext()).sendBroadcast(intent);
          }
        });
        statusImg.setOnClickListener(new View.OnClickListener() {
          public void onClick(View v) {
            // The tag written by setStatusImg gives the current state: "playing" sends pause, and
            // any other tag, or none, sends play.
            if ("playing".equals((String) v.getTag())) {
              Intent intent = new Intent("org.lanvavo.dingoa.float.pause");
              LocalBroadcastManager.getInstance(v.getContext()).sendBroadcast(intent);
            } else {
              Intent intent = new Intent("org.lanvavo.dingoa.float.play");
              LocalBroadcastManager.getInstance(v.getContext()).sendBroadcast(intent);
            }
          }
        });

        coverImg.setOnClickListener(new View.OnClickListener() {

          @Override public void onClick(View v) {
            gotoWebView(v.getContext());
          }
        });
      }
      return floatView;
    }

    /**
     * 隐藏播放浮窗.
     */
    public void closeFloatView(Context context) {
        // Only an attached view is removed. Removal errors are ignored and the reference is
        // cleared, so the next show inflates a fresh view.
        if (floatView != null && floatView.isAttachedToWindow()) {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            try {
                windowManager.removeView(floatView);
            } catch (Exception e) {

            }
            floatView = null;
        }
    }

    /**
     * 在当前 Activity 的窗口上显示播放浮窗.
     */
    public void addFloatPlayView(Activity context) {
      // The preference gate is checked before anything is inflated or attached.
      boolean showFloatPlayer = PrefsUtil.getBoolean2(context, "show_school_play_float");
      if (showFloatPlayer == false) {
        return;
      }
      IBinder token = context.getWindow().getDecorView().getWindowToken();
      // A null token means the activity's window is not attached yet, so nothing is shown.
      if (token != null) {
        View root = getFloatPlayView(context);
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        // If the view is already on this activity's window there is nothing to do. If it is on
        // another window it is detached first, because a view can belong to only one window.
        if (root.isAttachedToWindow()) {
          if (token.equals(root.getWindowToken())) {
            return;
          } else {
            try {
              windowManager.removeView(root);
            } catch (Exception e) {
            }
          }
        }

        // getFloatLayoutParams points the token at this activity before addView. addView failures
        // are ignored, but the images are still updated.
        WindowManager.LayoutParams layoutParameters = getFloatLayoutParams(context);
        try {
          windowManager.addView(root, layoutParameters);
        } catch (Exception e) {

        }
        //设置封面
        setCoveImg(context);
        setStatusImg(context);
      }
    }

    private void setCoveImg(Context context) {
      // An empty cover path leaves the previous image in place. Covers are cached on disk and
      // drawn with rounded corners of radius 6.
      String cover_path = PrefsUtil.getString2(context, "school_play_covepath");
      if (!TextUtils.isEmpty(cover_path)) {
        if (options == null) {
          options = new DisplayImageOptions.Builder().cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(6)).build();
        }
        ImageLoader.getInstance().displayImage(cover_path, coverImg, options, null);
      }
    }

    public void setStatusImg(Context context) {
      // Does nothing until the view and its children have been inflated.
      if (floatView == null || statusImg == null || closeImg == null) {
        return;
      }
      boolean isplay = PrefsUtil.getBoolean2(context, "audio_isPlaying");
      // While playing, the close button and its divider are hidden and the side animation starts
      // after 100 ms. floatView is rechecked then because it may have been closed in the meantime.
      if (isplay) {
        statusImg.setImageResource(xtom.frame.R.drawable.float_pause);
        statusImg.setTag("playing");
        closeImg.setVisibility(View.GONE);
        closeDevide.setVisibility(View.GONE);
        floatView.postDelayed(new Runnable() {
          @Override public void run() {
            if (floatView != null) {
              floatView.startSideAnimation();
            }
          }
        }, 100);
      } else {
        statusImg.setImageResource(xtom.frame.R.drawable.float_play);
        statusImg.setTag("pause");
        closeImg.setVisibility(View.VISIBLE);
        closeDevide.setVisibility(View.VISIBLE);
      }
    }

    public void gotoWebView(Context context) {
      // Sent as a global broadcast, unlike the local broadcasts used by the play and close
      // buttons.
      Intent intent = new Intent("com.brirobex.audio.lay");
      String weburl = PrefsUtil.getString2(context, "school_play_weburl");
      intent.putExtra("weburl", weburl);
      context.sendBroadcast(intent);
    }

    private WindowManager.LayoutParams creatmLayoutParams(Activity context) {
        mLayoutParams = new WindowManager.LayoutParams();
        // A panel type tied to the activity's window token. It is not focusable, so key input
        // stays with the activity.
        mLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        // 设置flag
        mLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        mLayoutParams.token = context.getWindow().getDecorView().getWindowToken();
        mLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mLayoutParams.format = PixelFormat.TRANSLUCENT;

        mLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        // With no saved position (x and y both 0), the panel is centred between floatplay_miny and
        // floatplay_maxy and placed 109dp in from maxx. Any positive x snaps to that same
        // right-hand spot and keeps the saved y, while other values are used as stored. For
        // example, density 2 and maxx 1080 give x = 1080 - 218 = 862; miny 200 and maxy 1800 give
        // y = 1000.
        int x = PrefsUtil.getInt2(context, "floatplay_x");
        int y = PrefsUtil.getInt2(context, "floatplay_y");
        int maxx = PrefsUtil.getInt2(context, "floatplay_maxx");

        if (x == 0 && y == 0) {
            int miny = PrefsUtil.getInt2(context, "floatplay_miny");
            int maxy = PrefsUtil.getInt2(context, "floatplay_maxy");
            y = miny + (maxy - miny) / 2;
            // 靠右显示,109dp 换算为像素
            x = maxx - (int) (context.getResources().getDisplayMetrics().density * 109.0F + 0.5F);
        } else if (x > 0) {
            x = maxx - (int) (context.getResources().getDisplayMetrics().density * 109.0F + 0.5F);
        }
        mLayoutParams.x = x;
        mLayoutParams.y = y;
        return mLayoutParams;
    }
}
