/*
 * Shows a hidden footer and calls onLoad once when scrolling brings the last data row into view.
 * It will not fire again until loadComplete has been called. setStop suppresses triggering but
 * leaves the footer as it is.
 */
package com.jalderen.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.jalderen.app.R;

/**
 * 上拉加载更多列表：没有头部，底部有一个不可选的加载提示（footer）。
 * 最后一行出现时（不在加载中、未停止）显示提示并调用一次 onLoad，loadComplete 后才会再次触发。
 */
public class UpRefreshListView extends ListView implements AbsListView.OnScrollListener {

	private View footer;
	private boolean isLoading = false;
	private boolean isStop = false;
	private boolean atEnd = false;	// 上次滚动时最后一行是否可见
	private OnLoadListener loadListener;

	public interface OnLoadListener {
		void onLoad();
	}

	public UpRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 外面包一层，隐藏提示时底部高度为0
		FrameLayout wrap = new FrameLayout(context);
		footer = LayoutInflater.from(context).inflate(R.layout.footer, wrap, false);
		wrap.addView(footer);
		footer.setVisibility(View.GONE);
		addFooterView(wrap, null, false);
		setOnScrollListener(this);
	}

	public void setOnLoadListener(OnLoadListener listener) {
		loadListener = listener;
	}

	/**
	 * 加载完成：隐藏提示，可以再次加载
	 */
	public void loadComplete() {
		isLoading = false;
		footer.setVisibility(View.GONE);
	}

	/**
	 * true 停止加载更多，false 恢复
	 */
	public void setStop(boolean stop) {
		isStop = stop;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The footer is left out of the count: 20 data rows plus the footer give totalItemCount 21
		// and dataCount 20, so first 12 with 8 visible counts as the end.
		int dataCount = totalItemCount - getFooterViewsCount();
		// An empty list never counts as the end, so nothing loads before data arrives.
		boolean end = dataCount > 0 && firstVisibleItem + visibleItemCount >= dataCount;
		// 只在最后一行刚出现时触发
		if (end && !atEnd && !isLoading && !isStop && loadListener != null) {
			isLoading = true;
			footer.setVisibility(View.VISIBLE);
			loadListener.onLoad();
		}
		// atEnd is updated even when no load fires, so staying at the end after loadComplete does
		// not fire again. The last row must leave and return, or new rows must move the end.
		atEnd = end;
	}
}
