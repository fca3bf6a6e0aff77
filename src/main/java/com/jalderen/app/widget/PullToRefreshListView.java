/*
 * Turns a downward drag at the top of the list into a head that follows the finger at half speed,
 * moving through pull, release and refreshing states. onTouchEvent advances the state and
 * showState applies it to the head's top padding, arrow, progress bar and tip, while the list
 * still scrolls on every event. While refreshing, drags are ignored and the head stays open until
 * onRefreshComplete closes it.
 */
package com.jalderen.app.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalderen.app.R;
import com.jalderen.app.common.DensityUtils;

/**
 * 下拉刷新列表：只有一个头部（pull_to_refresh_head）。
 * 下拉超过头部高度再多一段距离后松手，进入刷新状态并调用一次 onRefresh。
 */
public class PullToRefreshListView extends ListView {

	/**
	 * DONE hides the head, PULL shows it short of the trigger, RELEASE is past the trigger so
	 * lifting starts a refresh, and REFRESHING lasts until onRefreshComplete.
	 */
	private final static int DONE = 0, PULL = 1, RELEASE = 2, REFRESHING = 3;
	private final static int RATIO = 2;	// 手指移动距离与头部移动距离之比

	private LinearLayout headWrap;	// 包住头部，用负的上边距收起
	private View arrowView, progressView;
	private TextView tipsView, lastUpdatedView;
	/**
	 * Both are pixels: the head's measured height, and the extra pull past it that arms a refresh.
	 */
	private int headHeight, margin;
	private int state = DONE;
	/**
	 * -1 means no drag is tracked; otherwise it holds the y where tracking began.
	 */
	private float startY = -1;
	private OnRefreshListener refreshListener;

	public interface OnRefreshListener {
		void onRefresh();
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headWrap = new LinearLayout(context);
		View head = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_head, headWrap, false);
		headWrap.addView(head);
		arrowView = head.findViewById(R.id.head_arrowImageView);
		progressView = head.findViewById(R.id.head_progressBar);
		tipsView = (TextView) head.findViewById(R.id.head_tipsTextView);
		lastUpdatedView = (TextView) head.findViewById(R.id.head_lastUpdatedTextView);
		// The head is measured unconstrained because the list has not laid it out yet, which gives
		// the natural height that the padding math uses.
		headWrap.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headHeight = head.getMeasuredHeight();
		margin = DensityUtils.dipTopx(context, 20);
		addHeaderView(headWrap, null, false);
		// A top padding of minus the head height hides the head.
		showState(DONE, 0);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A touch that starts with the first row scrolled away is not tracked, so an ordinary
			// scroll does not open the head.
			startY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (state == REFRESHING)
				break;
			// A drag that started lower down begins tracking where the first row comes into view.
			if (startY < 0 && getFirstVisiblePosition() == 0) {
				startY = ev.getY();
			}
			if (startY >= 0) {
				// A finger moved 240 pixels gives dy 120; with head height 80 and margin 40, that
				// reaches the release threshold.
				int dy = (int) (ev.getY() - startY) / RATIO;
				if (dy > 0) {
					showState(dy >= headHeight + margin ? RELEASE : PULL, dy);
				} else if (state != DONE) {
					// Dragging back above the start point closes the head again.
					showState(DONE, 0);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		// A cancelled gesture counts as a lift, so an armed head still refreshes.
		case MotionEvent.ACTION_CANCEL:
			startY = -1;
			if (state == RELEASE) {
				showState(REFRESHING, headHeight);
				if (refreshListener != null) {
					refreshListener.onRefresh();
				}
			} else if (state == PULL) {
				// Letting go short of the threshold only hides the head.
				showState(DONE, 0);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * 刷新完成：收起头部并显示最后更新时间。可在任意线程调用。
	 */
	public void onRefreshComplete(final String lastUpdatedText) {
		Runnable r = new Runnable() {
			public void run() {
				if (lastUpdatedView != null) {
					lastUpdatedView.setText(lastUpdatedText);
				}
				showState(DONE, 0);
			}
		};
		// Views must be changed on the main thread, so a call from a worker is posted there.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			new Handler(Looper.getMainLooper()).post(r);
		}
	}

	/**
	 * 切换状态；shown 为头部露出的高度
	 */
	private void showState(int newState, int shown) {
		state = newState;
		// shown 0 gives -headHeight and hides the head; shown headHeight gives 0 and shows all of
		// it.
		headWrap.setPadding(0, shown - headHeight, 0, 0);
		if (progressView != null)
			progressView.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
		if (arrowView != null) {
			arrowView.setVisibility(state == REFRESHING ? View.GONE : View.VISIBLE);
			arrowView.setRotation(state == RELEASE ? 180 : 0);
		}
		if (tipsView != null) {
			tipsView.setText(state == REFRESHING ? R.string.pull_to_refresh_refreshing_label
					: state == RELEASE ? R.string.pull_to_refresh_release_label
					: R.string.pull_to_refresh_pull_label);
		}
	}
}
