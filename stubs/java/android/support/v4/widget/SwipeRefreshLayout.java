/*
 * Stand-in for SwipeRefreshLayout: support-v4 19.1.0, the version served here, has no
 * setColorSchemeResources. Pulling the child down while it is at its top starts a refresh and
 * calls the listener; a bar in the first scheme colour shows while refreshing.
 */
package android.support.v4.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeRefreshLayout extends FrameLayout {
	private OnRefreshListener mListener;
	private boolean mRefreshing;
	private float mDownY;
	private final int mTouchSlop;
	private final float mDistanceToRefresh;
	private final Paint mPaint = new Paint();

	public interface OnRefreshListener {
		void onRefresh();
	}

	public SwipeRefreshLayout(Context context) {
		this(context, null);
	}

	public SwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mDistanceToRefresh = 64 * getResources().getDisplayMetrics().density;
		setWillNotDraw(false);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	public void setColorSchemeResources(int... colorResIds) {
		// Only the first colour is used, for a flat bar; the library's refresh indicator cycles
		// through all the colours given.
		mPaint.setColor(getResources().getColor(colorResIds[0]));
	}

	public void setRefreshing(boolean refreshing) {
		mRefreshing = refreshing;
		invalidate();
	}

	public boolean isRefreshing() {
		return mRefreshing;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getY();
			return false;
		}
		View child = getChildAt(0);
		return ev.getActionMasked() == MotionEvent.ACTION_MOVE && !mRefreshing && ev.getY() - mDownY > mTouchSlop
				&& (child == null || !child.canScrollVertically(-1));
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getY();
		} else if (ev.getActionMasked() == MotionEvent.ACTION_UP && !mRefreshing
				&& ev.getY() - mDownY > mDistanceToRefresh) {
			setRefreshing(true);
			if (mListener != null) {
				mListener.onRefresh();
			}
		}
		return true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mRefreshing) {
			canvas.drawRect(0, 0, getWidth(), 4 * getResources().getDisplayMetrics().density, mPaint);
		}
	}
}
