/*
 * Extends ListView with a load-more footer, a pull-down callback and a size-change callback.
 * Scrolling goes through PauseOnScrollListener into LoadmoreScrollListener, which calls the
 * load-more listener once the last row is visible and then sets the loading flag. The flag stays
 * set until finishLoadmore or resetLoading clears it. Touch moves are turned into vertical deltas,
 * and onPull fires when the list sits at the top and has over-scrolled since the last scroll
 * callback.
 */
package xtom.frame.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

public class XtomListView extends ListView {

	/**
	 * Ensures the footer is added only once, even when setAdapter is called repeatedly.
	 */
	private boolean footerAdded = false;
	private boolean noFootView = false;
	private boolean loadmoreable = false;
	/**
	 * While true, reaching the bottom again starts no new load.
	 */
	private boolean loading = false;
	private XtomListViewFooter footer;
	private OnLoadmoreListener startLoadListener;

	public interface OnPullListener {
		public void onPull();
	}

	public XtomListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public XtomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public XtomListView(Context context) {
		this(context, null);
	}

	private void initView(Context context) {
		if (!isInEditMode()) {
			LoadmoreScrollListener listener = new LoadmoreScrollListener();
			// Pauses image loading while the list scrolls or flings, and passes scroll events on
			// to the load-more listener.
			setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true,
					listener));
			footer = new XtomListViewFooter(context);
		}
	}

	public void setnofootview(boolean nofootview) {
		this.noFootView = nofootview;
	}

	/**
	 * Collapses the footer and allows the next load-more to fire.
	 */
	public void finishLoadmore() {
		footer.hide();
		loading = false;
	}

	public void showFooter() {
		footer.show();
	}

	/**
	 * Allows another load-more but leaves the footer as it is.
	 */
	public void resetLoading() {
		loading = false;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// setnofootview only has an effect if it is called before the first setAdapter.
		if (!footerAdded && !noFootView) {
			footerAdded = true;
			addFooterView(footer);
		}
		super.setAdapter(adapter);
	}

	public interface OnSizeChangedListener {
		void onSizeChanged(XtomListView v, int w, int h, int oldw, int oldh);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (xtomSizeChangedListener != null)
			xtomSizeChangedListener.onSizeChanged(this, w, h, oldw, oldh);
	}

	private OnSizeChangedListener xtomSizeChangedListener;
	private OnPullListener pullListener;

	public void setOnOvalstollListener(OnPullListener pullListener) {
		this.pullListener = pullListener;
	}

	/**
	 * Set by onOverScrolled and cleared by every onScroll, so it reflects only over-scrolling
	 * since the last scroll callback.
	 */
	boolean overScrolled = false;

	@Override
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX,
			boolean clampedY) {
		overScrolled = true;
	}

	/**
	 * The delta is the previous Y minus the current Y, so a negative value means the finger is
	 * moving down while the first row is showing.
	 */
	public boolean isPullingDown(float delta) {
		return overScrolled && getChildCount() > 0
				&& getFirstVisiblePosition() == 0 && delta < 0;
	}

	private float lastY;

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		handleTouch(ev);
		return super.onTouchEvent(ev);
	}

	public void handleTouch(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			lastY = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			// a zero lastY means no previous position, so the delta is zero
			float currentY = lastY == 0 ? ev.getY() : lastY;
			float y = ev.getY();
			float delta = currentY - y;
			lastY = y;
			// The cast truncates toward zero. For example, lastY 100 and y 100.6 give -0.6, which
			// becomes 0 and is not a pull, while y 130 gives -30, which is a pull.
			if (isPullingDown((int) delta) && pullListener != null)
				pullListener.onPull();
		}

	}

	public interface XtomScrollListener {

	}

	private XtomScrollListener xtomScrollListener;

	public XtomScrollListener getXtomScrollListener() {
		return xtomScrollListener;
	}

	public void setXtomScrollListener(XtomScrollListener xtomScrollListener) {
		this.xtomScrollListener = xtomScrollListener;
	}

	public OnSizeChangedListener getXtomSizeChangedListener() {
		return xtomSizeChangedListener;
	}

	public void setXtomSizeChangedListener(
			OnSizeChangedListener xtomSizeChangedListener) {
		this.xtomSizeChangedListener = xtomSizeChangedListener;
	}

	public interface OnLoadmoreListener {
		public void onStartLoadmore();
	}

	/**
	 * Registering a listener also turns load-more on.
	 */
	public void setOnStartLoadListener(OnLoadmoreListener listener) {
		this.startLoadListener = listener;
		this.loadmoreable = true;
	}

	public void setLoadmoreable(boolean loadmoreable) {
		this.loadmoreable = loadmoreable;
	}

	private class LoadmoreScrollListener implements OnScrollListener {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// totalItemCount counts the footer too. With an empty adapter plus the footer, 0 + 1
			// == 1, so load-more fires at once.
			if (!loading && loadmoreable && totalItemCount > 0
					&& firstVisibleItem + visibleItemCount == totalItemCount) {
				loading = true;

				if (startLoadListener != null)
					startLoadListener.onStartLoadmore();
			}
			overScrolled = false;
		}

	}
}
