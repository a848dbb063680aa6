/*
 * Shows a short message bar inside an Activity's content view, fading it in, keeping it for a set
 * time and fading it out. show() reuses or rebuilds a single static instance and sets the text;
 * display() starts the fade-in and schedules the fade-out on a Handler; cancel() hides the bar at
 * once. The message TextView and context are static, so they belong to the most recently built
 * instance.
 */
package xtom.frame.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import xtom.frame.R;

/**
 * An in-window message bar attached to the current Activity's content view. It keeps one instance
 * and rebuilds it when a different Activity asks.
 */
public class NToast {
	
	private static NToast instance;
	private LinearLayout container;
	private View inflatedView;
	private static TextView messageView;
	private ViewGroup rootView;
	private AlphaAnimation showAnim;
	private AlphaAnimation hideAnim;
	private final int duration = 600;
	private int displayMs = 2000;
	private boolean showing = false;
	private static Context appContext;
	/**
	 * Created with the instance, so construction must happen on a thread with a Looper; the
	 * fade-out runs on that thread.
	 */
	private Handler handler = new Handler();
	
	/**
	 * showAnim fades from alpha 1 to 0, so this runnable starts the fade-out.
	 */
	private final Runnable hideRunnable = new Runnable() {
		@Override
		public void run() {
			container.startAnimation(showAnim);
		}
	};
	
	/**
	 * The context must be an Activity. The bar layout is inflated into the content view only when
	 * no mbContainer exists there yet, and starts hidden.
	 */
	private NToast(Context context) {
		appContext = context;
		rootView = (ViewGroup) ((Activity) context).findViewById(android.R.id.content);
		container = (LinearLayout) rootView.findViewById(R.id.mbContainer);
		if (container == null) {
			inflatedView = ((Activity) context).getLayoutInflater().inflate(R.layout.ntoast, rootView);
			container = (LinearLayout) inflatedView.findViewById(R.id.mbContainer);
			container.setVisibility(View.GONE);
			messageView = (TextView) inflatedView.findViewById(R.id.mbMessage);
		} else {
			messageView = (TextView) container.findViewById(R.id.mbMessage);
		}
	}
	
	public static NToast show(Context context, String message, int duration) {
		if (instance == null) {
			instance = new NToast(context);
		} else {
			String cn = appContext.getClass().getName();
			String cn2 = context.getClass().getName();
			// Instances are matched by Activity, so each Activity, even of the same class, gets its
			// own instance.
			if (!cn.equals(cn2) || appContext != context) {
				instance = new NToast(context);
			}
		}
		// LENGTH_LONG shows for 3000 ms and any other value for 1500 ms, replacing the field's
		// 2000 ms default; the fade time stays 600 ms.
		if (duration == Toast.LENGTH_LONG) {
			instance.displayMs = 3000;
		} else {
			instance.displayMs = 1500;
		}
		messageView.setText(message);
		
		return instance;
	}
	
	/**
	 * Ignored while a bar is showing. hideAnim fades in over 600 ms, and after displayMs the
	 * fade-out starts; showing is cleared when the fade-out starts and the view is hidden when it
	 * ends.
	 */
	public void display() {
		if (!showing) {
			showing = true;
			hideAnim = new AlphaAnimation(0.0f, 1.0f);
			showAnim = new AlphaAnimation(1.0f, 0.0f);
			showAnim.setDuration(duration);
			showAnim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					showing = false;
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					container.setVisibility(View.GONE);
				}
			});
			container.setVisibility(View.VISIBLE);
			hideAnim.setDuration(duration);
			container.startAnimation(hideAnim);
			handler.postDelayed(hideRunnable, displayMs);
		}
	}
	
	// 立即隐藏提示
	public void cancel() {
		// Removing the pending runnable keeps a later fade-out from running on the hidden bar.
		if (showing) {
			showing = false;
			container.setVisibility(View.GONE);
			handler.removeCallbacks(hideRunnable);
		}
	}
	
	/**
	 * Makes the next show() build a new instance.
	 */
	public static void reset() {
		if (instance != null) {
			instance = null;
		}
	}
}
