/*
 * Reads comma-separated image addresses from the "urls" preference and downloads them on a worker
 * thread. Back on the main thread, it adds one pager page and one dot per downloaded bitmap. A
 * single Runnable advances the pager and reschedules itself, and startTimer keeps at most one
 * pending, only while the view is attached and holds two or more images.
 */
package com.jalderen.app.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalderen.app.R;
import com.jalderen.app.adapter.SplashAdapter;
import com.jalderen.app.common.DensityUtils;
import com.jalderen.app.common.HttpClientHelper;
import com.jalderen.app.context.AppConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页轮播图：显示偏好 "urls"（ApiClient.getActionImg 保存的逗号分隔图片地址）中的图片，
 * 每张图一个圆点，附着在窗口上时定时翻页。
 */
public class SlideShowView extends FrameLayout {

	private final static int INTERVAL = 5000;	// 翻页间隔(ms)

	private ViewPager viewPager;
	private LinearLayout dotLayout;
	private List<View> imageViews = new ArrayList<View>();
	private List<ImageView> dots = new ArrayList<ImageView>();
	/**
	 * Bound to the main looper, so both the download result and the page timer run on the UI
	 * thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean attached = false;

	/**
	 * Wraps around: with three images, page 2 is followed by page 0. It is posted only with two or
	 * more images, so the modulus is never zero.
	 */
	private final Runnable nextPage = new Runnable() {
		public void run() {
			viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % imageViews.size());
			startTimer();
		}
	};

	public SlideShowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.layout_slideshow, this, true);
		viewPager = (ViewPager) findViewById(R.id.silde_viewPager);
		dotLayout = (LinearLayout) findViewById(R.id.dotLayout);
		// The preference is read once, when the view is built.
		loadImages(AppConfig.getAppConfig(context).get("urls"));
	}

	/**
	 * 在工作线程下载图片，完成后在主线程显示
	 */
	private void loadImages(String urls) {
		// No addresses means no pages, no dots and no timer.
		if (urls == null || urls.trim().length() == 0)
			return;
		final String[] arr = urls.split(",");
		// Downloads cannot run on the main thread.
		new Thread() {
			public void run() {
				final List<Bitmap> bitmaps = new ArrayList<Bitmap>();
				for (String url : arr) {
					if (url.trim().length() == 0)
						continue;
					Bitmap bmp = HttpClientHelper.getHttpBitmap(url.trim());
					// Failed downloads are skipped, so pages and dots match the images that
					// arrived, not the addresses given.
					if (bmp != null)
						bitmaps.add(bmp);
				}
				handler.post(new Runnable() {
					public void run() {
						showImages(bitmaps);
					}
				});
			}
		}.start();
	}

	/**
	 * Runs on the main thread and appends to imageViews and dots before wiring the adapter.
	 */
	private void showImages(List<Bitmap> bitmaps) {
		int dotMargin = DensityUtils.dipTopx(getContext(), 4);
		for (Bitmap bmp : bitmaps) {
			ImageView iv = new ImageView(getContext());
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			iv.setImageBitmap(bmp);
			imageViews.add(iv);
			ImageView dot = new ImageView(getContext());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(dotMargin, 0, dotMargin, 0);
			dotLayout.addView(dot, lp);
			dots.add(dot);
		}
		viewPager.setAdapter(new SplashAdapter(imageViews));
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectDot(position);
			}
		});
		// The page listener fires only on later page changes, so the first dot is set here.
		selectDot(0);
		startTimer();
	}

	/**
	 * 附着在窗口上且多于一张图时定时翻页
	 */
	private void startTimer() {
		// Removing first keeps a single pending change, even when attach, showImages and nextPage
		// each call this.
		handler.removeCallbacks(nextPage);
		if (attached && imageViews.size() > 1) {
			handler.postDelayed(nextPage, INTERVAL);
		}
	}

	private void selectDot(int position) {
		for (int i = 0; i < dots.size(); i++) {
			dots.get(i).setImageResource(i == position ? R.drawable.dot_focus : R.drawable.dot_blur);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Images that arrived while detached start rotating here.
		attached = true;
		startTimer();
	}

	@Override
	protected void onDetachedFromWindow() {
		// The pager is not advanced while off screen.
		attached = false;
		handler.removeCallbacks(nextPage);
		super.onDetachedFromWindow();
	}
}
