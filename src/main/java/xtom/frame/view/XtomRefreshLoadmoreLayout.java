package xtom.frame.view;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的容器：包住一个可滚动的内容View（布局里的唯一子View），
 * 内容在顶部时下拉出现刷新头，在底部时上拉出现加载脚，松手超过阈值即回调OnStartListener。
 * 刷新或加载结束后由调用者调用refreshSuccess/refreshFailed/loadmoreSuccess/loadmoreFailed收起。
 */
public class XtomRefreshLoadmoreLayout extends LinearLayout {

	public interface OnStartListener {
		void onStartRefresh(XtomRefreshLoadmoreLayout v);

		void onStartLoadmore(XtomRefreshLoadmoreLayout v);
	}

	/**
	 * A new drag can start only from IDLE. REFRESHING and LOADING last until the caller invokes
	 * one of the finish methods.
	 */
	private static final int STATE_IDLE = 0;
	private static final int STATE_PULLING = 1;
	private static final int STATE_REFRESHING = 2;
	private static final int STATE_PUSHING = 3;
	private static final int STATE_LOADING = 4;

	private TextView header;
	private TextView footer;
	private View content;
	private OnStartListener onStartListener;
	private boolean refreshable = true;
	private boolean loadmoreable = true;
	private int state = STATE_IDLE;
	private int touchSlop;
	private int threshold;
	private float downY;

	public XtomRefreshLoadmoreLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// 60dp in pixels: at density 3.0 this is 180px. It is both the release distance and the
		// bar height held while refreshing or loading.
		threshold = (int) (60 * context.getResources().getDisplayMetrics().density);
		header = createBar(context);
		footer = createBar(context);
	}

	private TextView createBar(Context context) {
		TextView bar = new TextView(context);
		bar.setGravity(Gravity.CENTER);
		// Bars start at height 0, so they are hidden until a drag grows them.
		bar.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		return bar;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// 布局里的子View是内容，刷新头放在最前、加载脚放在最后，内容占满中间
		if (getChildCount() > 0) {
			content = getChildAt(0);
			// Zero height with weight 1 makes the content take whatever space the two bars leave.
			content.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		}
		// Added only after the content was read from index 0, because inserting the header shifts
		// the content to index 1.
		addView(header, 0);
		addView(footer);
	}

	public void setOnStartListener(OnStartListener onStartListener) {
		this.onStartListener = onStartListener;
	}

	public void setRefreshable(boolean refreshable) {
		this.refreshable = refreshable;
	}

	public void setLoadmoreable(boolean loadmoreable) {
		this.loadmoreable = loadmoreable;
	}

	public void refreshSuccess() {
		finish(header);
	}

	public void refreshFailed() {
		finish(header);
	}

	public void loadmoreSuccess() {
		finish(footer);
	}

	public void loadmoreFailed() {
		finish(footer);
	}

	private void finish(TextView bar) {
		setBarHeight(bar, 0);
		state = STATE_IDLE;
	}

	private void setBarHeight(TextView bar, int height) {
		LayoutParams lp = (LayoutParams) bar.getLayoutParams();
		// A finger moving back past the down point gives a negative height, which is clamped to 0.
		lp.height = Math.max(0, height);
		bar.setLayoutParams(lp);
	}

	private boolean atTop() {
		return content == null || !ViewCompat.canScrollVertically(content, -1);
	}

	private boolean atBottom() {
		return content == null || !ViewCompat.canScrollVertically(content, 1);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Once a drag or a refresh is under way, no new gesture is intercepted.
			if (state != STATE_IDLE)
				break;
			// The move must exceed the touch slop, so taps and small moves still reach the
			// content.
			float dy = ev.getY() - downY;
			// A downward drag at the top is checked before an upward one.
			if (dy > touchSlop && refreshable && atTop()) {
				state = STATE_PULLING;
				return true;
			}
			if (dy < -touchSlop && loadmoreable && atBottom()) {
				state = STATE_PUSHING;
				return true;
			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The bar grows at half the finger's speed. For example, a 400px pull gives 200px, which
		// is past a 180px threshold.
		float dy = (ev.getY() - downY) / 2;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A DOWN arriving here was not taken by a child. Returning true keeps the following
			// moves coming to this view.
			downY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (state == STATE_PULLING) {
				setBarHeight(header, (int) dy);
				header.setText(dy > threshold ? "松开刷新" : "下拉刷新");
				return true;
			}
			if (state == STATE_PUSHING) {
				setBarHeight(footer, (int) -dy);
				footer.setText(-dy > threshold ? "松开加载更多" : "上拉加载更多");
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		// A cancel is treated the same as a release.
		case MotionEvent.ACTION_CANCEL:
			if (state == STATE_PULLING) {
				// A release short of the threshold only collapses the header and returns to IDLE.
				// The listener is not called.
				if (dy > threshold)
					startRefresh();
				else
					refreshFailed();
				return true;
			}
			if (state == STATE_PUSHING) {
				if (-dy > threshold)
					startLoadmore();
				else
					loadmoreFailed();
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void startRefresh() {
		// State is set before the listener runs, so a listener that finishes synchronously leaves
		// the layout in IDLE.
		state = STATE_REFRESHING;
		setBarHeight(header, threshold);
		header.setText("正在刷新");
		if (onStartListener != null)
			onStartListener.onStartRefresh(this);
	}

	private void startLoadmore() {
		state = STATE_LOADING;
		setBarHeight(footer, threshold);
		footer.setText("正在加载");
		if (onStartListener != null)
			onStartListener.onStartLoadmore(this);
	}
}
