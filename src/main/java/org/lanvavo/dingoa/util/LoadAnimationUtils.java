/*
 * Holds one shared pair of slide-in and slide-out animations loaded from resources, plus a static
 * flag that callers poll to learn whether the last animation handed out has ended. getInstance
 * must run once with an Activity before the static getters, because only the constructor loads the
 * animations. Fetching either animation clears the flag, and the end listener of either one sets
 * it again.
 */
package org.lanvavo.dingoa.util;

import android.app.Activity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import org.lanvavo.dingoa.R;

public class LoadAnimationUtils {
    private static LoadAnimationUtils instance = null;
    /**
     * Starts true, so a poll made before any animation is requested reports finished; both
     * animations share it, so it reflects whichever ended last.
     */
    private static boolean isAnimationFinish = true;
    private static Animation leftoutAnimation;
    private static Animation leftinAnimation;

    private LoadAnimationUtils(Activity context) {
        leftinAnimation = AnimationUtils.loadAnimation(context, R.anim.left_in);
        leftoutAnimation = AnimationUtils.loadAnimation(context, R.anim.left_out);
        leftoutAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isAnimationFinish = true;
            }
        });

        leftinAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isAnimationFinish = true;
            }
        });
    }

    public static LoadAnimationUtils getInstance(Activity context) {
        if (instance == null) {
            // Only the first call's Activity is used to load the animations; later calls return
            // the same instance.
            instance = new LoadAnimationUtils(context);
        }
        return instance;
    }

    public static Animation getLeftOutAnimation() {
        // Cleared when the animation is fetched, not when it starts, so the flag reads unfinished
        // from the moment a caller takes it.
        isAnimationFinish = false;
        return leftoutAnimation;
    }

    public static Animation getLeftInAnimation() {
        isAnimationFinish = false;
        return leftinAnimation;
    }

    public static boolean isAnimatinFinish() {
        return isAnimationFinish;
    }

}
