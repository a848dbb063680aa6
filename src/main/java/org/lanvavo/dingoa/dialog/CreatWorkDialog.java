/*
 * A dialog with four "create" choices, placed at a fixed offset from the top-left corner. Each
 * time it is shown, a panel grows from 0 to 450 pixels tall over 250 ms. onCreate sets the layout.
 * show looks up the four choice views after super.show and routes their taps through onClick to
 * the CreatSelListener given to the constructor. That listener must be non-null, because onClick
 * calls it without a check.
 */
package org.lanvavo.dingoa.dialog;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.widget.TextView;

import org.lanvavo.dingoa.R;

public class CreatWorkDialog extends Dialog implements View.OnClickListener {
    private TextView newwork;
    private TextView newgg;
    private TextView newqiandao;
    private TextView newmore;
    private CreatSelListener selclicklistener;
    private View downlay;
    public CreatWorkDialog(Context context, CreatSelListener listener){
        super(context);
        this.selclicklistener=listener;
    }

    public CreatWorkDialog(Context context, int theme, CreatSelListener listener) {
        super(context, theme);
        this.selclicklistener=listener;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_creatwork);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void show(){
        // super.show runs first because on the first show it triggers onCreate and its
        // setContentView. The findViewById calls below rely on that layout being present.
        super.show();
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.LEFT | Gravity.TOP);
        // With LEFT|TOP gravity, x and y are pixel offsets from the top-left corner. The width is
        // a raw 780 pixels, not dp.
        lp.x = 200;
        lp.y = 100;
        lp.width = 780;//宽度
        window.setAttributes(lp);

        // The views are looked up and their click listeners set again on every show. Each set
        // replaces the previous listener.
        newwork=(TextView) findViewById(R.id.newwork);
        newgg=(TextView) findViewById(R.id.newgg);
        newqiandao=(TextView) findViewById(R.id.newqiandao);
        newmore=(TextView) findViewById(R.id.newmore);
        newwork.setOnClickListener(this);
        newgg.setOnClickListener(this);
        newqiandao.setOnClickListener(this);
        newmore.setOnClickListener(this);

        //开启动画
        downlay=(View) findViewById(R.id.downlay);

        // downlay's height is animated linearly from 0 to 450 pixels over 250 ms. For example, 125
        // ms in, the height is 225.
        ValueAnimator valueAnimator=ValueAnimator.ofInt(0, 450);
        valueAnimator.setDuration(250);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {}
            @Override
            public void onAnimationRepeat(Animator animation) {}
            @Override
            public void onAnimationEnd(Animator animation) {}
            @Override
            public void onAnimationCancel(Animator animation) {}
        });
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer h=(Integer) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = downlay.getLayoutParams();
                // Writing the height and passing the params back through setLayoutParams makes the
                // view re-lay out with the new height on each frame.
                layoutParams.height=h;
                downlay.setLayoutParams(layoutParams);
                Log.w("StretchAnimation", "h=" + h);
            }
        });
        valueAnimator.start();
    }

    public void cancel(){
        // cancel goes straight to dismiss instead of Dialog.cancel. As a result, an
        // OnCancelListener set on this dialog is not notified on this path.
        super.dismiss();
    }

    /**
     * Taps do not dismiss the dialog; the listener decides. Views without a case here are ignored.
     */
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.newgg:
                selclicklistener.new_gg();
                break;
            case R.id.newwork:
                selclicklistener.new_work();
                break;
            case R.id.newqiandao:
                selclicklistener.new_qiandao();
                break;
            case R.id.newmore:
                selclicklistener.new_more();
                break;
        }
    }

    /**
     * An Animation that sets a view's height to startHeight + deltaHeight * interpolatedTime. For
     * 0 to 450 at time 0.5 that gives 225. It does nothing when the view is null.
     */
    private class StretchAnimation extends Animation{
        private int startHeight;
        private int deltaHeight;//height difference
        private View mStretchView;
        public StretchAnimation(View stretchView,int startHeight,int endHeight){
            this.startHeight=startHeight;
            this.deltaHeight=endHeight-startHeight;
            this.mStretchView=stretchView;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            if(mStretchView!=null){
                ViewGroup.LayoutParams layoutParams=mStretchView.getLayoutParams();
                layoutParams.height=(int)(startHeight+deltaHeight*interpolatedTime);
                mStretchView.setLayoutParams(layoutParams);
                Log.w("StretchAnimation", "h=" + layoutParams.height);
            }
        }
    }

    public interface CreatSelListener{
        public void new_work();
        public void new_gg();
        public void new_qiandao();
        public void new_more();
    }
}
