/*
 * Pages through a fixed list of views: each page is added to the container when the pager asks for
 * it and removed when it is destroyed, and the view itself serves as the page's key object.
 */
package com.jalderen.app.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 引导页适配器
 */
public class SplashAdapter extends PagerAdapter {
	private List<View> views;

	public SplashAdapter(List<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Identity comparison works because instantiateItem returns the view itself as the key.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The cast holds because every key this adapter hands out is a View.
		container.removeView((View) object);
	}
}
