package com.jalderen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.jalderen.app.ui.MainActivity;
import com.jalderen.app.ui.SplashActivity;

import org.junit.Test;

/** First-run guide, sign up, log in, automatic log-in, offline start and the main screen. */
public class StartTest extends AppTest {

	@Test
	public void firstStartShowsTheGuideThenTheGuestMainScreen() {
		SplashActivity splash = start(SplashActivity.class);
		ViewPager pager = (ViewPager) splash.findViewById(R.id.splashpager);
		LinearLayout dots = (LinearLayout) splash.findViewById(R.id.splashlayout);
		View button = splash.findViewById(R.id.splash_btn);
		assertEquals(5, pager.getAdapter().getCount());
		assertEquals(5, dots.getChildCount());
		assertTrue(dots.getChildAt(0).isSelected());
		pager.setCurrentItem(2);
		assertTrue(dots.getChildAt(2).isSelected());
		assertEquals(View.GONE, button.getVisibility());
		pager.setCurrentItem(4);
		assertEquals(View.VISIBLE, button.getVisibility());
		assertEquals(View.GONE, dots.getVisibility());

		button.performClick();
		MainActivity main = next(MainActivity.class);
		assertEquals(View.GONE, main.findViewById(R.id.main_foot_linear).getVisibility());
		assertEquals(1, ((ViewPager) main.findViewById(R.id.main_viewpager)).getAdapter().getCount());
	}
}
