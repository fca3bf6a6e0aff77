/*
 * Robolectric tests that sign in, open a motif's detail screen from a list row on the main screen,
 * and check what it shows and does: mode-dependent controls, charts, follow and like, comments,
 * the day comment, the change history, stock quote pages and sharing. open() is the common entry:
 * it clicks a footer tab, finds the row whose title matches, clicks it and polls until the stock
 * count, comment count and today's chart are filled in. Rendering helpers draw a view into a
 * bitmap and find where a colour appears, so chart tests check real pixels rather than only the
 * data fed to the chart. The tests depend on the seeded accounts, motifs, comments and images, and
 * on base-class helpers such as mainScreen, waitFor, text, next, field and backend.
 */
package com.jalderen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.garnobex.androidcharts.entity.LineEntity;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.jalderen.app.common.Constants;
import com.jalderen.app.ui.MainActivity;
import com.jalderen.app.ui.MotifDetailActivity;
import com.jalderen.app.ui.MotifHistoryActivity;
import com.jalderen.app.ui.StockDetailActivity;
import com.jalderen.app.widget.GridChart;
import com.jalderen.app.widget.MAChart;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** A motif's detail from a list row: modes, charts, follow and like, comments, day comment, history, stock page, share. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DetailTest extends AppTest {

	/**
	 * Prefix of mainland quote pages; the tests append the exchange prefix and the code, as in
	 * sh600101 or sz000101, followed by nc.shtml.
	 */
	private static final String SINA = "http://finance.sina.com.cn/realstock/company/";

	/** Opens the detail from the ranking row of that title. */
	private static MotifDetailActivity ranked(MainActivity main, String title) {
		return open(main, R.id.main_foot_rank, R.id.rank_list_income, title);
	}

	/** Opens one's own motif from its row on the "my motifs" page. */
	private static MotifDetailActivity mine(MainActivity main, String title) {
		return open(main, R.id.main_foot_motif, R.id.mymotif_list, title);
	}

	/** Opens the detail from a row of the page and waits until its stocks, comments and chart have loaded. */
	private static MotifDetailActivity open(MainActivity main, int page, int listId, String title) {
		// The footer click switches the main page, and its list then fills asynchronously, which
		// is why the next line polls.
		main.findViewById(page).performClick();
		ListView list = (ListView) main.findViewById(listId);
		// The loop below starts at index 1, so row 0 is never matched; a count above one
		// guarantees at least one candidate row.
		waitFor("the list", () -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		ListAdapter rows = list.getAdapter();
		for (int i = 1; i < rows.getCount(); i++) {
			// With a null convertView the adapter inflates a fresh row, so its text can be read
			// without the list having laid it out.
			View row = rows.getView(i, null, list);
			if (title.equals(text(row, R.id.widget_niurrinfo_tv_motif))) {
				// An id of 0 is passed because only the position and view are needed; the list's
				// item-click listener starts the detail activity.
				list.performItemClick(row, i, 0);
				MotifDetailActivity detail = next(MotifDetailActivity.class);
				// The count labels gain their full-width parenthesis only once data arrives, and
				// tb_now holds one child only after today's chart is added, so all three together
				// mean the page has loaded.
				waitFor("the detail", () -> text(detail, R.id.tv_motif_stock_num).contains("（")
						&& text(detail, R.id.tv_motif_comment_num).contains("（")
						&& ((ViewGroup) detail.findViewById(R.id.tb_now)).getChildCount() == 1);
				return detail;
			}
		}
		// Reached when no row from index 1 onward carries the title.
		throw new AssertionError("no row " + title);
	}

	/**
	 * The cast throws ClassCastException unless the background is a plain ColorDrawable, which
	 * makes a non-flat background fail the test.
	 */
	private static int background(View v) {
		return ((ColorDrawable) v.getBackground()).getColor();
	}

	/**
	 * Pictures still loading may not be BitmapDrawables yet; the history test checks the type
	 * before calling this.
	 */
	private static Bitmap picture(ImageView v) {
		return ((BitmapDrawable) v.getDrawable()).getBitmap();
	}

	/** The colour in the middle of a picture (the placeholders are plain shapes). */
	private static int middle(Bitmap b) {
		// Sampling one centre pixel is enough to tell the seed pictures apart; for a 64 by 64
		// picture it reads (32, 32).
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	/**
	 * Reads the same seed image the backend serves, relative to the working directory, so a shown
	 * picture can be compared with it by centre colour.
	 */
	private static int seedPicture(String file) throws Exception {
		byte[] b = Files.readAllBytes(Paths.get("stubs/data/img", file));
		return middle(BitmapFactory.decodeByteArray(b, 0, b.length));
	}

	private static Bitmap drawn(View v) {
		// The view must already be laid out; Bitmap.createBitmap throws IllegalArgumentException
		// for a zero width or height.
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		return b;
	}

	/** Where a chart draws in the colour (anti-aliased over white), or null. */
	private static Rect drawnIn(Bitmap b, int c) {
		// Stays null until a pixel matches, so callers use assertNotNull to check that the colour
		// was drawn at all.
		Rect r = null;
		for (int y = 0; y < b.getHeight(); y++) {
			for (int x = 0; x < b.getWidth(); x++) {
				int p = b.getPixel(x, y);
				float a = -1;
				boolean same = true;
				// Shifts 0, 8 and 16 take blue, green and red; alpha is ignored. f is how far the
				// pixel has moved from white toward c in that channel. For c = 0x336699 and pixel
				// 0x5C85AD, red gives 163/204 = 0.80, green 122/153 = 0.80 and blue 82/102 = 0.80,
				// so the pixel counts as c at 80% coverage.
				for (int shift = 0; shift <= 16; shift += 8) {
					float f = (255f - (p >> shift & 255)) / (255 - (c >> shift & 255));
					// The first channel only seeds a; each later channel must agree with the
					// previous one within 0.1, otherwise the pixel is a different hue.
					same &= a < 0 || Math.abs(a - f) < 0.1f;
					a = f;
				}
				// Coverage must exceed 0.6, so faint anti-aliased edges are left out, while up to
				// 1.05 allows rounding at full strength. Rect.union(x, y) widens the bounds to the
				// point, so right and bottom end up as the last matching column and row, not one
				// past them.
				if (same && a > 0.6f && a < 1.05f) {
					r = r == null ? new Rect(x, y, x, y) : r;
					r.union(x, y);
				}
			}
		}
		return r;
	}

	private static float call(Object o, String method) {
		try {
			// getDeclaredMethod only sees methods declared on GridChart itself, so the private
			// no-argument method is looked up there even when o is an MAChart; the result must be
			// a Float or the cast fails.
			Method m = GridChart.class.getDeclaredMethod(method);
			m.setAccessible(true);
			return (Float) m.invoke(o);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Synthesises a horizontal swipe: down at (150, 50), a move halfway, and up at 150 + dx, 10 ms
	 * apart. A negative dx swipes left, which the chart tests use to return to today's chart, and
	 * a positive dx opens the history.
	 */
	private static void fling(View v, float dx) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 150, 50, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 150 + dx / 2, 50, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 150 + dx, 50, 0));
	}

	/**
	 * For a second, with the main thread held, the list's adapter counts as many rows as the list
	 * knows of: rows changed behind the list by a worker thread crash it at its next layout or scroll.
	 */
	private static void unchangedBehind(ListView list) throws InterruptedException {
		// list.getCount() is the count the ListView recorded at its last change notification,
		// while the adapter's count is live, so any mismatch means the adapter's data changed
		// without a notification. 100 checks 10 ms apart make up the second.
		for (int i = 0; i < 100; i++) {
			assertEquals(list.getCount(), list.getAdapter().getCount());
			Thread.sleep(10);
		}
	}

	private static void touch(View v) {
		// A lone ACTION_DOWN at (1, 1) with no ACTION_UP is enough for handlers that react to a
		// touch starting, such as the one that takes focus off the day comment.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
	}

	@Test
	public void theDetailShowsTheMotifAndWhatItsModeAllows() throws Exception {
		MainActivity main = mainScreen(USER, PWD);
		MotifDetailActivity own = mine(main, "银行稳健");
		assertEquals("银行稳健", text(own, R.id.tv_motif_name));
		assertEquals("1", text(own, R.id.tv_yield_all_rank));
		assertEquals("7", text(own, R.id.tv_yield_five_rank));
		assertEquals("5.15", text(own, R.id.tv_total_yield));
		assertEquals("0.19", text(own, R.id.tv_five_yield));
		// A positive total yield, 5.15 here, gives the red panel; the followed and other motifs
		// below cover blue for a negative yield and black for zero.
		assertEquals(colour(R.color.detail_desc_red_bg), background(own.findViewById(R.id.main_desc_linear)));
		assertEquals("金融", text(own, R.id.type_1));
		// With two labels the middle slot is hidden and the outer ones are used;
		// oneLabelTakesTheMiddleSlotAndThreeTakeAll covers one and three labels.
		assertEquals(View.GONE, own.findViewById(R.id.type_2).getVisibility());
		assertEquals("港股", text(own, R.id.type_3));
		assertEquals("laoniu", text(own, R.id.tv_user_name));
		ImageView avatar = (ImageView) own.findViewById(R.id.iv_set_user);
		int avatar1 = seedPicture("avatar1.png");
		// The owner's picture arrives after the page data, so this polls until its centre matches
		// the seed file.
		waitFor("the owner's picture", () -> middle(picture(avatar)) == avatar1);
		assertEquals("银行股护盘，继续持有", text(own, R.id.tv_user_comment));
		// the stocks with their change and weight, and the cash left over
		assertEquals("牛栏成分股（4）", text(own, R.id.tv_motif_stock_num));
		ListView stocks = (ListView) own.findViewById(R.id.lsv_constituent_stock);
		// Unlike the main lists, this list has no leading extra row, so position 0 is the first
		// stock.
		View row = stocks.getAdapter().getView(0, null, stocks);
		assertEquals("600101", text(row, R.id.tv_stock_code));
		assertEquals("华东银行", text(row, R.id.tv_stock_name));
		assertEquals("+0.12%", text(row, R.id.tv_stock_status));
		assertEquals(colour(R.color.detail_stock_us_bg), background(row.findViewById(R.id.tv_stock_status)));
		assertEquals("30%", text(row, R.id.tv_stock_point));
		assertEquals(View.VISIBLE, own.findViewById(R.id.linear_point).getVisibility());
		assertEquals("10", text(own, R.id.tv_point));
		// the owner's controls
		assertEquals(View.VISIBLE, own.findViewById(R.id.draw_linear).getVisibility());
		assertEquals(View.VISIBLE, own.findViewById(R.id.btn_detail_set).getVisibility());
		assertEquals(View.GONE, own.findViewById(R.id.view_attent).getVisibility());
		// Only the owner's day-comment field is enabled; for a follower it is disabled and shows a
		// hint when empty.
		assertTrue(own.findViewById(R.id.tv_user_comment).isEnabled());
		own.findViewById(R.id.btn_back).performClick();
		assertTrue(own.isFinishing());

		// followed: the chart and history, follow but no editing; negative returns are blue
		MotifDetailActivity followed = ranked(main, "消费升级");
		assertEquals("stockfan", text(followed, R.id.tv_user_name));
		assertEquals(colour(R.color.detail_desc_blue_bg), background(followed.findViewById(R.id.main_desc_linear)));
		assertEquals(View.VISIBLE, followed.findViewById(R.id.draw_linear).getVisibility());
		assertEquals(View.VISIBLE, followed.findViewById(R.id.btn_detail_history).getVisibility());
		assertEquals(View.GONE, followed.findViewById(R.id.btn_detail_set).getVisibility());
		assertEquals("取消关注", text(followed, R.id.tv_fattent));
		assertEquals("这个牛人很懒，什么都没留下", ((EditText) followed.findViewById(R.id.tv_user_comment)).getHint().toString());
		assertFalse(followed.findViewById(R.id.tv_user_comment).isEnabled());
		assertEquals("", text(followed, R.id.btn_share));
		followed.findViewById(R.id.btn_back).performClick();

		// not followed: no chart, history or comment count; a return of zero is black
		MotifDetailActivity other = ranked(main, "今日新栏");
		assertEquals(colour(R.color.detail_desc_black_bg), background(other.findViewById(R.id.main_desc_linear)));
		assertEquals(View.GONE, other.findViewById(R.id.draw_linear).getVisibility());
		assertEquals(View.GONE, other.findViewById(R.id.btn_detail_history).getVisibility());
		// open() still waited on this label's text, so the count is filled in even though the view
		// is hidden.
		assertEquals(View.GONE, other.findViewById(R.id.tv_motif_comment_num).getVisibility());
		assertEquals("关注", text(other, R.id.tv_fattent));
		// The day comment for a motif the reader does not follow arrives after the page has
		// loaded, so it needs its own wait.
		waitFor("the day comment", () -> "第一天建仓".equals(text(other, R.id.tv_user_comment)));
		assertEquals("牛栏成分股（2）", text(other, R.id.tv_motif_stock_num));
	}

	@Test
	public void theChartsDrawTodayAgainstYesterdayAndTheHistoryAgainstTheIndicesSwitchedByTabsAndFlings() {
		MotifDetailActivity detail = mine(mainScreen(USER, PWD), "银行稳健");
		View now = detail.findViewById(R.id.chart_now), past = detail.findViewById(R.id.chart_past);
		Bitmap today = drawn(now);
		// Today's chart draws the motif's line and the comparison line, each in its own colour.
		assertNotNull(drawnIn(today, colour(R.color.create_motif_del)));
		assertNotNull(drawnIn(today, colour(R.color.detail_stock_all_bg)));

		detail.findViewById(R.id.btn_past).performClick();
		assertEquals(View.VISIBLE, detail.findViewById(R.id.tb_past).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.tb_now).getVisibility());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.linear_bar_mid).getVisibility());
		// The history chart is only added once its data loads, after the tab is shown.
		waitFor("the history", () -> ((ViewGroup) detail.findViewById(R.id.tb_past)).getChildCount() == 1);
		Bitmap history = drawn(past);
		// The history adds the three index colours to the two lines of today's chart.
		for (int c : new int[] { R.color.create_motif_del, R.color.detail_stock_all_bg, R.color.detail_info_color_2,
				R.color.detail_info_color_3, R.color.detail_info_color_4 }) {
			assertNotNull(drawnIn(history, colour(c)));
		}

		View area = detail.findViewById(R.id.draw_linear);
		fling(area, -100);
		// The tab switch itself is immediate, but today's chart is added again asynchronously,
		// hence the wait.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.tb_now).getVisibility());
		waitFor("today's chart", () -> ((ViewGroup) detail.findViewById(R.id.tb_now)).getChildCount() == 1);
		fling(area, 100);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.tb_past).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.tb_now).getVisibility());
	}

	@Test
	public void followUnfollowAndLikeFromTheDetailWithTheirToasts() {
		MotifDetailActivity detail = ranked(mainScreen(USER, PWD), "消费升级");
		View follow = detail.findViewById(R.id.view_attent), like = detail.findViewById(R.id.view_point);
		// The motif starts out followed, so the first click unfollows and the second follows
		// again, each with its own toast.
		follow.performClick();
		waitForToast(string(R.string.attent_cancel_success));
		assertEquals("关注", text(detail, R.id.tv_fattent));
		follow.performClick();
		waitForToast(string(R.string.attent_success));
		assertEquals("取消关注", text(detail, R.id.tv_fattent));
		like.performClick();
		waitForToast(string(R.string.point_success));
		// A successful like recolours its label; the second like only yields the already-liked
		// toast.
		assertEquals(colour(R.color.detail_tab_text_color), ((TextView) detail.findViewById(R.id.tv_fpoint)).getCurrentTextColor());
		like.performClick();
		waitForToast(string(R.string.point_have));
	}

	@Test
	public void commentsShowFiveThenMoreOnPullAndPostingAddsOneButNotForAReaderWhoDoesNotFollow() throws Exception {
		// This reader follows the motif, so comments are shown and may be posted.
		MotifDetailActivity detail = ranked(mainScreen("watcher", "watch8888"), "银行稳健");
		ListView list = (ListView) detail.findViewById(R.id.lsv_comment);
		assertEquals("评论（7）", text(detail, R.id.tv_motif_comment_num));
		// One leading row plus the newest five of the seven comments.
		assertEquals(1 + 5, list.getAdapter().getCount());
		assertEquals("已关注，学习一下", text(list.getAdapter().getView(1, null, list), R.id.tv_comment_content));
		View last = list.getAdapter().getView(5, null, list);
		assertEquals("明天还会涨吗", text(last, R.id.tv_comment_content));
		assertEquals("watcher", text(last, R.id.tv_comment_username));
		assertTrue(text(last, R.id.tv_comment_date).matches("\\d\\d-\\d\\d"));
		// bound again into xiaoma's row, as the list recycles it, a commenter without a picture keeps the default one
		View recycled = list.getAdapter().getView(5, list.getAdapter().getView(3, null, list), list);
		assertEquals(middle(picture((ImageView) last.findViewById(R.id.iv_comment_user))),
				middle(picture((ImageView) recycled.findViewById(R.id.iv_comment_user))));

		// a pull on the list puts the older ones on top
		pull(list, 600);
		waitFor("the older comments", () -> list.getAdapter().getCount() == 1 + 7);
		View first = list.getAdapter().getView(1, null, list);
		assertEquals("银行股稳，适合长期拿", text(first, R.id.tv_comment_content));
		assertEquals("xiaoma", text(first, R.id.tv_comment_username));
		assertEquals(seedPicture("avatar2.png"), middle(picture((ImageView) first.findViewById(R.id.iv_comment_user))));

		// The comment button opens the editor for a follower.
		detail.findViewById(R.id.view_comment).performClick();
		assertEquals(View.VISIBLE, detail.findViewById(R.id.view_edit_comment).getVisibility());
		((EditText) detail.findViewById(R.id.et_comment)).setText("学到了");
		detail.findViewById(R.id.btn_comment).performClick();
		waitForToast(string(R.string.comment_success));
		// while the comments reload, the rows shown stay the ones the list knows of
		unchangedBehind(list);
		waitFor("the new comment", () -> text(detail, R.id.tv_motif_comment_num).equals("评论（8）"));
		// After posting, the list reloads back to the newest five, with the new comment last, and
		// the input is cleared.
		assertEquals(1 + 5, list.getAdapter().getCount());
		assertEquals("学到了", text(list.getAdapter().getView(5, null, list), R.id.tv_comment_content));
		assertEquals("", text(detail, R.id.et_comment));
		pull(list, 600);
		// Pulling again now loads all eight.
		waitFor("the older comments again", () -> list.getAdapter().getCount() == 1 + 8);

		// This reader does not follow the motif, so the comment button only shows the toast, which
		// is already there without any wait.
		MotifDetailActivity notFollowed = ranked(mainScreen("newbie", "newbie2024"), "银行稳健");
		notFollowed.findViewById(R.id.view_comment).performClick();
		assertEquals(string(R.string.daycomment_auth), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, notFollowed.findViewById(R.id.view_edit_comment).getVisibility());
	}

	@Test
	public void theOwnerEditsAndSavesTheDayCommentWhichTheNextOpenShows() {
		MainActivity main = mainScreen("stockfan", "fan12345678");
		MotifDetailActivity detail = mine(main, "消费升级");
		EditText comment = (EditText) detail.findViewById(R.id.tv_user_comment);
		View save = detail.findViewById(R.id.btn_day_comment), elsewhere = detail.findViewById(R.id.all_linear);
		comment.requestFocus();
		// Focusing and leaving without editing keeps the save button hidden; it appears only after
		// the text changes and focus leaves.
		touch(elsewhere);
		assertEquals(View.GONE, save.getVisibility());
		comment.requestFocus();
		comment.setText("明天减仓");
		touch(elsewhere);
		assertFalse(comment.hasFocus());
		assertEquals(View.VISIBLE, save.getVisibility());
		save.performClick();
		waitForToast(string(R.string.daycomment_success));
		// Saving hides the button again until the next edit.
		assertEquals(View.GONE, save.getVisibility());
		// an owner without a picture keeps the default one
		assertEquals(64, picture((ImageView) detail.findViewById(R.id.iv_set_user)).getWidth());
		detail.findViewById(R.id.btn_back).performClick();

		// Reopening reads the day comment from the backend again, so it shows the saved text.
		MotifDetailActivity again = mine(main, "消费升级");
		waitFor("the day comment", () -> "明天减仓".equals(text(again, R.id.tv_user_comment)));
	}

	@Test
	public void theHistoryGroupsTheChangesByDayWithTheCashAndAStockRowOpensItsPage() throws Exception {
		MotifDetailActivity detail = ranked(mainScreen("watcher", "watch8888"), "港股精选");
		detail.findViewById(R.id.btn_detail_history).performClick();
		// created, the page loads the changes while the main thread is held
		ActivityController<MotifHistoryActivity> page = Robolectric.buildActivity(MotifHistoryActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).create();
		MotifHistoryActivity history = page.get();
		unchangedBehind((ExpandableListView) history.findViewById(R.id.lsv_old));
		page.start().postCreate(null).resume().visible();
		assertEquals("港股精选的变更历史", text(history, R.id.tv_his_motif_name));
		assertEquals("xiaoma", text(history, R.id.tv_user_name));
		assertEquals("科技", text(history, R.id.type_1));
		// the owner's picture, not the reader's (who has none)
		ImageView avatar = (ImageView) history.findViewById(R.id.iv_set_user);
		int avatar2 = seedPicture("avatar2.png");
		waitFor("the owner's picture", () -> avatar.getDrawable() instanceof BitmapDrawable && middle(picture(avatar)) == avatar2);
		ExpandableListAdapter days = ((ExpandableListView) history.findViewById(R.id.lsv_old)).getExpandableListAdapter();
		waitFor("the changes", () -> days.getGroupCount() == 2);
		// The days are date strings in descending order, so the newest day is group 0.
		assertTrue(((String) days.getGroup(0)).compareTo((String) days.getGroup(1)) > 0);
		View group = days.getGroupView(0, true, null, null);
		assertEquals("1", text(group, R.id.img_head));
		assertEquals(days.getGroup(0), text(group, R.id.change_time));
		assertEquals(4, days.getChildrenCount(0));
		String[] rows = new String[4];
		for (int i = 0; i < 4; i++) {
			// The isLastChild flag is true only for the fourth row, the last of the day.
			View row = days.getChildView(0, i, i == 3, null, null);
			rows[i] = text(row, R.id.tv_stock_name) + " " + text(row, R.id.tv_stock_point);
		}
		// The stocks come first with their weights and the cash share is appended as the last row.
		assertEquals("[星河科技 45%, 港湾银行 35%, 维港地产 10%, 现金比例 10%]", Arrays.toString(rows));

		// A stock row in the history opens the same quote page as the detail's stock list; a Hong
		// Kong code gets the Hong Kong quote page.
		days.getChildView(0, 0, false, null, null).performClick();
		StockDetailActivity stock = next(StockDetailActivity.class);
		assertEquals("星河科技", text(stock, R.id.stock_detail_name));
		assertEquals("http://stock.finance.sina.com.cn/hkstock/quotes/08801.html",
				shadowOf((WebView) stock.findViewById(R.id.wv_stock)).getLastLoadedUrl());
	}

	@Test
	public void theStockPageShowsTheQuoteOfTheStockTapped() {
		MotifDetailActivity detail = mine(mainScreen(USER, PWD), "银行稳健");
		ListView stocks = (ListView) detail.findViewById(R.id.lsv_constituent_stock);
		// Tapping the name inside the row, not the row itself, opens the quote page.
		stocks.getAdapter().getView(0, null, stocks).findViewById(R.id.tv_stock_name).performClick();
		StockDetailActivity stock = next(StockDetailActivity.class);
		assertEquals("华东银行", text(stock, R.id.stock_detail_name));
		WebView page = (WebView) stock.findViewById(R.id.wv_stock);
		assertEquals(SINA + "sh600101/nc.shtml", shadowOf(page).getLastLoadedUrl());
		assertTrue(page.getSettings().getJavaScriptEnabled());
		stock.findViewById(R.id.btn_stock_back).performClick();
		assertTrue(stock.isFinishing());
	}

	@Test
	public void shareSavesTheWatermarkedChartGetsTheAddressAndRecordsTheShare() throws Exception {
		// Resetting the static hook and deleting the old file make sure the sheet and picture
		// checked below come from this click.
		OnekeyShare.lastShown = null;
		File saved = new File(Constants.PICTURE_TMP_PATH + "/share.jpg");
		saved.delete();
		MotifDetailActivity detail = mine(mainScreen(USER, PWD), "银行稳健");
		View chart = detail.findViewById(R.id.chart_now);
		detail.findViewById(R.id.btn_share).performClick();
		// The private shareDest texts are read by reflection; index 0 holds the owner and motif,
		// index 2 the chart's name.
		String[] texts = field(detail, MotifDetailActivity.class, "shareDest");
		assertEquals("laoniu，牛栏：银行稳健", texts[0]);
		assertEquals("实时收益率", texts[2]);
		Bitmap picture = BitmapFactory.decodeByteArray(Files.readAllBytes(saved.toPath()), 0, (int) saved.length());
		assertEquals(chart.getWidth(), picture.getWidth());
		// The saved picture keeps the chart's width but is taller, as the watermark is added to
		// it.
		assertTrue(picture.getHeight() > chart.getHeight());

		waitFor("the share sheet", () -> OnekeyShare.lastShown != null);
		OnekeyShare share = OnekeyShare.lastShown;
		assertEquals(string(R.string.detail_share_text), share.title);
		assertEquals("牛人人，比比谁的收益高，唯有我最牛！", share.text);
		assertEquals(saved.getPath(), share.imagePath);
		assertEquals("http://www.stockapp.example/share/m/2", share.url);
		assertEquals("2", share.motifId);
		// The backend records the share date as yyyy-MM-dd, so today's date in that format
		// identifies this share.
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		waitFor("the share record", () -> {
			try {
				// The record list comes back untyped, so the cast is unchecked; a match needs the
				// user, the motif and the date together.
				for (Map<String, String> r : (List<Map<String, String>>) backend("shares")) {
					if ("laoniu".equals(r.get("userName")) && "2".equals(r.get("motifId")) && today.equals(r.get("shareDate"))) {
						return true;
					}
				}
				return false;
			} catch (Exception e) {
				// Any failure to read the records is rethrown unchecked so the wait fails instead
				// of retrying silently.
				throw new RuntimeException(e);
			}
		});
	}

	@Test
	public void theHistoryChartFlungToSharesWithItsBarAndSharesAgain() throws Exception {
		File saved = new File(Constants.PICTURE_TMP_PATH + "/share.jpg");
		MotifDetailActivity detail = mine(mainScreen(USER, PWD), "银行稳健");
		// A rightward fling switches to the history chart, which the share then uses.
		fling(detail.findViewById(R.id.draw_linear), 100);
		waitFor("the history", () -> ((ViewGroup) detail.findViewById(R.id.tb_past)).getChildCount() == 1);
		View chart = detail.findViewById(R.id.chart_past), bar = detail.findViewById(R.id.linear_bar_mid);
		// Two rounds, each reset beforehand, check that sharing works again after the first share.
		for (int i = 0; i < 2; i++) {
			OnekeyShare.lastShown = null;
			saved.delete();
			detail.findViewById(R.id.btn_share).performClick();
			assertEquals("历史收益率", ((String[]) field(detail, MotifDetailActivity.class, "shareDest"))[2]);
			Bitmap picture = BitmapFactory.decodeByteArray(Files.readAllBytes(saved.toPath()), 0, (int) saved.length());
			// From the history the picture also takes in the bar below the chart, so it is taller
			// than both together.
			assertTrue(picture.getHeight() > chart.getHeight() + bar.getHeight());
			waitFor("the share sheet", () -> OnekeyShare.lastShown != null);
		}
	}

	@Test
	public void theRealTimeChartScalesTheDayBetweenItsAxisValuesAndRunsToFourWithHongKongStocks() {
		MainActivity main = mainScreen(USER, PWD);
		MotifDetailActivity detail = mine(main, "白酒龙头");
		MAChart chart = (MAChart) detail.findViewById(R.id.chart_now);
		// The midday break shares one label, so the trading day needs five.
		assertEquals("[9:30, 10:30, 11:30/13:00, 14:00, 15:00]", field(chart, GridChart.class, "axisXTitles").toString());
		List<LineEntity<Float>> lines = field(chart, MAChart.class, "lineData");
		// The day's series is the last line; the lines before it are drawn alongside.
		List<Float> day = lines.get(lines.size() - 1).getLineData();
		// The series always holds CURVE_X_COUNT values, while only the first maxPointNum count as
		// drawn points, hence the subList below.
		assertEquals(Constants.CURVE_X_COUNT, day.size());
		// the drawn points lie between the axis' lowest and highest values
		int num = field(chart, MAChart.class, "maxPointNum");
		float min = field(chart, MAChart.class, "minValue"), max = field(chart, MAChart.class, "maxValue");
		float lo = Float.MAX_VALUE, hi = -Float.MAX_VALUE;
		for (float v : day.subList(0, Math.min(num, day.size()))) {
			lo = Math.min(lo, v);
			hi = Math.max(hi, v);
		}
		assertTrue(min <= lo && hi <= max);
		Rect line = drawnIn(drawn(chart), colour(R.color.create_motif_del));
		float top = call(chart, "dataTop"), height = call(chart, "dataHeight");
		// A value v maps to y = top + height - (v - min) / (max - min) * height; with min 0, max
		// 10, top 20 and height 200, hi = 7.5 lands at y = 70. The 4-pixel tolerance absorbs
		// stroke width and anti-aliasing.
		assertEquals(top + height - (hi - min) / (max - min) * height, line.top, 4);
		assertEquals(top + height - (lo - min) / (max - min) * height, line.bottom, 4);
		// The line begins at the data area's left edge.
		assertEquals(call(chart, "dataLeft"), line.left, 4);
		detail.findViewById(R.id.btn_back).performClick();

		MotifDetailActivity hk = mine(main, "银行稳健");
		chart = (MAChart) hk.findViewById(R.id.chart_now);
		// A motif holding Hong Kong stocks adds a sixth label and 60 more points, one per minute
		// of the extra hour.
		assertEquals("16:00", ((List<?>) field(chart, GridChart.class, "axisXTitles")).get(5));
		lines = field(chart, MAChart.class, "lineData");
		assertEquals(Constants.CURVE_X_COUNT + 60, lines.get(lines.size() - 1).getLineData().size());
	}

	@Test
	public void oneLabelTakesTheMiddleSlotAndThreeTakeAll() {
		MainActivity main = mainScreen(USER, PWD);
		// A single label goes into the middle slot and both outer slots are hidden.
		MotifDetailActivity one = ranked(main, "医药先锋");
		assertEquals(View.GONE, one.findViewById(R.id.type_1).getVisibility());
		assertEquals("医药", text(one, R.id.type_2));
		assertEquals(View.GONE, one.findViewById(R.id.type_3).getVisibility());
		one.findViewById(R.id.btn_back).performClick();
		MotifDetailActivity three = ranked(main, "港股精选");
		assertEquals("科技 港股 金融", text(three, R.id.type_1) + " " + text(three, R.id.type_2) + " " + text(three, R.id.type_3));
		assertEquals(View.VISIBLE, three.findViewById(R.id.type_2).getVisibility());
	}

	@Test
	public void aStockRowShowsItsChangeBySignAndItsWeightAsABar() {
		MotifDetailActivity detail = ranked(mainScreen(USER, PWD), "能源周期");
		ListView stocks = (ListView) detail.findViewById(R.id.lsv_constituent_stock);
		// The first row has a negative change and the second none; these lie on the two other
		// sides of the sign rule from the positive change in the first test.
		View down = stocks.getAdapter().getView(0, null, stocks), flat = stocks.getAdapter().getView(1, null, stocks);
		assertEquals("北岭煤业 -3.61% 40%", text(down, R.id.tv_stock_name) + " " + text(down, R.id.tv_stock_status) + " "
				+ text(down, R.id.tv_stock_point));
		assertEquals(colour(R.color.detail_stock_ds_bg), background(down.findViewById(R.id.tv_stock_status)));
		// The weight bar splits 100 between its two halves: 40 filled and 60 empty.
		assertEquals(40f, ((LinearLayout.LayoutParams) down.findViewById(R.id.ll_bgl).getLayoutParams()).weight, 0);
		assertEquals(60f, ((LinearLayout.LayoutParams) down.findViewById(R.id.ll_bgr).getLayoutParams()).weight, 0);
		// A zero change shows one decimal and takes its own colour.
		assertEquals("0.0%", text(flat, R.id.tv_stock_status));
		assertEquals(colour(R.color.detail_stock_st_bg), background(flat.findViewById(R.id.tv_stock_status)));
		assertEquals("15", text(detail, R.id.tv_point));
	}

	@Test
	public void theQuoteAddressFollowsTheSecurityTypeInTheDetailAndTheHistory() {
		MotifDetailActivity detail = mine(mainScreen(USER, PWD), "银行稳健");
		ListView stocks = (ListView) detail.findViewById(R.id.lsv_constituent_stock);
		// Row 3 is a Hong Kong stock; tapping its code also opens the quote page.
		stocks.getAdapter().getView(3, null, stocks).findViewById(R.id.tv_stock_code).performClick();
		StockDetailActivity hk = next(StockDetailActivity.class);
		assertEquals("港湾银行", text(hk, R.id.stock_detail_name));
		assertEquals("http://stock.finance.sina.com.cn/hkstock/quotes/08802.html",
				shadowOf((WebView) hk.findViewById(R.id.wv_stock)).getLastLoadedUrl());

		detail.findViewById(R.id.btn_detail_history).performClick();
		MotifHistoryActivity history = next(MotifHistoryActivity.class);
		ExpandableListAdapter days = ((ExpandableListView) history.findViewById(R.id.lsv_old)).getExpandableListAdapter();
		waitFor("the changes", () -> days.getGroupCount() == 2);
		// The older day, group 1, holds the Shenzhen stock, whose quote address takes the sz
		// prefix.
		for (int i = 0; i < days.getChildrenCount(1); i++) {
			View row = days.getChildView(1, i, false, null, null);
			if ("深城银行".equals(text(row, R.id.tv_stock_name))) {
				row.performClick();
			}
		}
		StockDetailActivity sz = next(StockDetailActivity.class);
		assertEquals(SINA + "sz000101/nc.shtml", shadowOf((WebView) sz.findViewById(R.id.wv_stock)).getLastLoadedUrl());
	}
}
