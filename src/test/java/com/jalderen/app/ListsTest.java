/*
 * Robolectric tests that drive the main screen's list views against a stub backend and check what
 * the rows show and what taps start. Small helpers unwrap the row adapter from its header wrapper,
 * wait for a new non-empty adapter, build a row view by position and read one numeric column. Each
 * test opens a guest or logged-in main screen, waits for a load, then acts and compares rows,
 * dialogs, toasts or started intents. A load is detected by adapter identity, so a reload has to
 * install a new adapter object. Some tests swap the ranking fragment's API client by reflection,
 * or hold the stub backend class's lock, to control when replies arrive.
 */
package com.jalderen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalderen.app.api.ApiClient;
import com.jalderen.app.context.AppConfig;
import com.jalderen.app.entity.Motif;
import com.jalderen.app.ui.LoginActivity;
import com.jalderen.app.ui.MainActivity;
import com.jalderen.app.ui.MessageActivity;
import com.jalderen.app.ui.MotifDetailActivity;
import com.jalderen.app.ui.MotifRankFragment;
import com.jalderen.app.ui.SplashActivity;
import com.jalderen.app.widget.PullToRefreshListView;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The main screen's lists: ranking, banner, my motifs, follows, row buttons and messages. */
public class ListsTest extends AppTest {

	/** The list's own adapter, under the header and footer wrapper. */
	private static Adapter rows(ListView list) {
		// A list with header or footer views reports a HeaderViewListAdapter; unwrapping it gives
		// the list's own adapter, so counts and positions leave those views out.
		ListAdapter adapter = list.getAdapter();
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	/**
	 * Waits until the list has an adapter whose unwrapped adapter is a different object from
	 * before and has at least one row, then returns it. Passing null accepts the first non-empty
	 * adapter. Passing the current adapter waits for a reload, which only ends if the app installs
	 * a new adapter object rather than refreshing the old one.
	 */
	private static Adapter loaded(ListView list, Adapter before) {
		waitFor("the list to load", () -> list.getAdapter() != null && rows(list) != before && rows(list).getCount() > 0);
		return rows(list);
	}

	/**
	 * Builds a fresh view for row i without a recycled view, so reads see the adapter's current
	 * data rather than what is laid out on screen; i is a row index without the header offset.
	 */
	private static View row(ListView list, int i) {
		return rows(list).getView(i, null, list);
	}

	/**
	 * Parses one text field of every row as a double; a field that isn't a plain number makes
	 * Double.valueOf throw NumberFormatException and fails the test.
	 */
	private static List<Double> column(ListView list, int id) {
		List<Double> values = new ArrayList<Double>();
		for (int i = 0; i < rows(list).getCount(); i++) {
			values.add(Double.valueOf(text(row(list, i), id)));
		}
		return values;
	}

	/**
	 * Each neighbouring pair must be non-increasing, and ties pass: [5.0, 5.0, 3.2] is in order,
	 * while [3.2, 5.0] fails at index 1. Lists of zero or one value always pass.
	 */
	private static void assertDescending(List<Double> values) {
		for (int i = 1; i < values.size(); i++) {
			assertTrue(values + " is not in rank order", values.get(i - 1) >= values.get(i));
		}
	}

	/**
	 * performItemClick takes the ListView's own position, so the header count is added to the row
	 * index: with one header, row 0 is clicked as position 1. Returns the next started intent, or
	 * null if the click started nothing.
	 */
	private static Intent clickRow(ListView list, int i) {
		list.performItemClick(row(list, i), i + list.getHeaderViewsCount(), 0);
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void theRankingTabsOrderTheRowsAsTheBackendRanksThemAndAPullReloads() {
		// The default income tab must hold ten rows sorted by the income column.
		MainActivity main = mainScreen(USER, PWD);
		ListView list = (ListView) main.findViewById(R.id.rank_list_income);
		Adapter income = loaded(list, null);
		assertEquals(10, income.getCount());
		assertDescending(column(list, R.id.niurrinfo_tv_income));

		// loaded(list, income) only returns once the five-day tab has installed a different
		// adapter from the income one.
		main.findViewById(R.id.rank_layer_five).performClick();
		loaded(list, income);
		assertDescending(column(list, R.id.niurrinfo_tv_five));
		// The selected tab's button text takes the ranking red colour.
		assertEquals(main.getResources().getColor(R.color.detail_rank_red_bg),
				((android.widget.Button) main.findViewById(R.id.rank_btn_five)).getCurrentTextColor());

		main.findViewById(R.id.rank_layer_now).performClick();
		// The five-day adapter is passed as the one to move past, so this waits for the now tab's
		// own load.
		Adapter now = loaded(list, rows(list));
		assertDescending(column(list, R.id.niurrinfo_tv_now));

		// a short pull springs back; a pull past the header reloads
		pull(list, 30);
		// The same adapter object shows that the 30-pixel pull did not reload.
		assertSame(now, rows(list));
		pull(list, 600);
		loaded(list, now);
		// After the reload, the header's last-updated text starts with the update label.
		assertTrue(text(list, R.id.head_lastUpdatedTextView).startsWith(string(R.string.pull_to_refresh_update)));
	}

	@Test
	public void aGuestsRowOpensLoginAndALoggedInUsersRowOpensTheDetailInItsMode() {
		// The splash button enters as a guest; any ranking row then opens the login screen instead
		// of the detail.
		start(SplashActivity.class).findViewById(R.id.splash_btn).performClick();
		MainActivity guest = next(MainActivity.class);
		ListView list = (ListView) guest.findViewById(R.id.rank_list_income);
		loaded(list, null);
		assertEquals(LoginActivity.class.getName(), clickRow(list, 0).getComponent().getClassName());

		MainActivity main = mainScreen(USER, PWD);
		list = (ListView) main.findViewById(R.id.rank_list_income);
		loaded(list, null);
		// Indexed by mode 1 to 3; slot 0 is unused.
		boolean[] seen = new boolean[4];
		for (int i = 0; i < rows(list).getCount(); i++) {
			View row = row(list, i);
			Intent detail = clickRow(list, i);
			assertEquals(MotifDetailActivity.class.getName(), detail.getComponent().getClassName());
			// The row may shorten the title with an ellipsis, so only a prefix is compared: a row
			// showing "Tech..." matches a name "Technology growth".
			assertTrue(detail.getStringExtra("motifName").startsWith(text(row, R.id.widget_niurrinfo_tv_motif).replace("...", "")));
			assertEquals(text(row, R.id.niurrinfo_tv_income), detail.getStringExtra("yield"));
			// Expected mode: 1 for the user's own motif, 2 when the row shows the followed label,
			// 3 otherwise. The detail intent carries it as isMyMotif.
			int mode = USER.equals(detail.getStringExtra("userName")) ? 1
					: text(row, R.id.niurrinfo_view_attend).equals(string(R.string.main_attend)) ? 2 : 3;
			assertEquals(mode, detail.getIntExtra("isMyMotif", 0));
			seen[mode] = true;
		}
		// The backend's ranking must hold all three kinds, so each branch of the mode choice is
		// exercised.
		assertTrue("own, followed and other motifs in the ranking", seen[1] && seen[2] && seen[3]);
	}

	@Test
	public void theRankingBannerShowsTheImagesTheBackendLists() {
		MainActivity main = mainScreen(USER, PWD);
		// The banner's image list is one comma-separated string in the app config; the pager must
		// have one page and the dot row one child per entry.
		String[] urls = AppConfig.getAppConfig(main).get("urls").split(",");
		ViewPager banner = (ViewPager) main.findViewById(R.id.img_load).findViewById(R.id.silde_viewPager);
		waitFor("the banner images", () -> banner.getAdapter() != null);
		assertEquals(urls.length, banner.getAdapter().getCount());
		assertEquals(urls.length, ((android.widget.LinearLayout) main.findViewById(R.id.dotLayout)).getChildCount());
		// With at least two images, the per-entry counts can't pass through a single default page.
		assertTrue(urls.length > 1);
	}

	@Test
	public void myMotifsShowTheirCountAndAveragesAndALongPressWithdrawsOne() {
		MainActivity main = mainScreen(USER, PWD);
		main.findViewById(R.id.main_foot_motif).performClick();
		ListView list = (ListView) main.findViewById(R.id.mymotif_list);
		Adapter mine = loaded(list, null);
		int count = mine.getCount();
		// The main account owns exactly four motifs, and the header shows the same count.
		assertEquals(4, count);
		assertEquals(String.valueOf(count), text(main, R.id.mymotif_tv_num));
		double sum = 0;
		for (double yield : column(list, R.id.niurrinfo_tv_income)) {
			sum += yield;
		}
		// Average yield rounded half-up to two places and printed as a double plus "%": yields 3,
		// 4, 5 and 6 give 4.5, shown as "4.5%", not "4.50%", because doubleValue drops trailing
		// zeros.
		assertEquals(new BigDecimal(sum / count).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() + "%",
				text(main, R.id.mymotif_tv_income));

		// A pull past the header reloads the list with the same count.
		pull(list, 600);
		Adapter reloaded = loaded(list, mine);
		assertEquals(count, reloaded.getCount());

		// cancel keeps the motif, confirm withdraws it and the list reloads without it
		String title = text(row(list, 0), R.id.widget_niurrinfo_tv_motif);
		// Calls the long-press listener directly at position 1, row 0 plus one header, with row
		// 0's view.
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 1, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// btn_close dismisses without withdrawing; the count checks further down would fail if it
		// had withdrawn.
		dialog.getWindow().findViewById(R.id.btn_close).performClick();
		assertFalse(dialog.isShowing());
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 1, 0);
		ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.btn_enter).performClick();
		// A new adapter object marks the reload after the withdrawal; the count and the header
		// both drop by one.
		waitFor("the list without the withdrawn motif", () -> rows(list) != reloaded);
		assertEquals(count - 1, rows(list).getCount());
		assertEquals(String.valueOf(count - 1), text(main, R.id.mymotif_tv_num));
		// No remaining row may carry the withdrawn motif's title.
		for (int i = 0; i < rows(list).getCount(); i++) {
			assertFalse(title.equals(text(row(list, i), R.id.widget_niurrinfo_tv_motif)));
		}
	}

	@Test
	public void followsShowTheBestReturnsAndScrollingToTheEndLoadsTheNextTen() {
		MainActivity main = mainScreen(USER, PWD);
		main.findViewById(R.id.main_foot_attend).performClick();
		ListView follows = (ListView) main.findViewById(R.id.attend_list);
		loaded(follows, null);
		// Starting floor for the maximum; once rows are present, the result comes from them.
		double best = -1000;
		for (double yield : column(follows, R.id.niurrinfo_tv_income)) {
			best = Math.max(best, yield);
		}
		// The same half-up, two-place format: a best of 7.125 gives "7.13%".
		String expected = new BigDecimal(best).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() + "%";
		waitFor("the best return", () -> expected.equals(text(main, R.id.attend_tv_income)));

		// A second account whose follow list has twelve entries: the first page holds ten, and
		// selecting row 9, the last one, must bring in the remaining two.
		MainActivity watcher = mainScreen("watcher", "watch8888");
		watcher.findViewById(R.id.main_foot_attend).performClick();
		ListView list = (ListView) watcher.findViewById(R.id.attend_list);
		loaded(list, null);
		assertEquals(10, rows(list).getCount());
		list.setSelection(9);
		waitFor("the next page", () -> rows(list).getCount() == 12);
	}

	@Test
	public void aRowFollowsUnfollowsAndLikesOnceADay() {
		MainActivity main = mainScreen(USER, PWD);
		ListView list = (ListView) main.findViewById(R.id.rank_list_income);
		loaded(list, null);
		// own ends as the user's own row, and other as the last row of another user that shows the
		// unfollowed label. If either stays -1, row() fails on the lookup.
		int other = -1, own = -1;
		for (int i = 0; i < rows(list).getCount(); i++) {
			if (USER.equals(text(row(list, i), R.id.widget_niurrinfo_tv_user))) {
				own = i;
			} else if (text(row(list, i), R.id.niurrinfo_view_attend).equals(string(R.string.main_unattend))) {
				other = i;
			}
		}
		// Counts are read back from freshly built row views, so each check sees the adapter's data
		// after the reply.
		int fans = Integer.parseInt(text(row(list, other), R.id.niurrinfo_attend_num));
		row(list, other).findViewById(R.id.niurrinfo_btn_attend).performClick();
		waitForToast(string(R.string.attent_success));
		assertEquals(String.valueOf(fans + 1), text(row(list, other), R.id.niurrinfo_attend_num));
		assertEquals(string(R.string.main_attend), text(row(list, other), R.id.niurrinfo_view_attend));
		row(list, other).findViewById(R.id.niurrinfo_btn_attend).performClick();
		waitForToast(string(R.string.attent_cancel_success));
		assertEquals(String.valueOf(fans), text(row(list, other), R.id.niurrinfo_attend_num));
		assertEquals(string(R.string.main_unattend), text(row(list, other), R.id.niurrinfo_view_attend));

		// one's own motif can't be followed
		row(list, own).findViewById(R.id.niurrinfo_btn_attend).performClick();
		// Tapping follow on one's own row gives the error toast and no follow.
		waitForToast(string(R.string.error_attent));

		// A second like on the same row is refused with the already-liked toast, and the count
		// stays at one more than before.
		int likes = Integer.parseInt(text(row(list, other), R.id.niurrinfo_parise_num));
		row(list, other).findViewById(R.id.niurrinfo_btn_parise).performClick();
		waitForToast(string(R.string.point_success));
		assertEquals(String.valueOf(likes + 1), text(row(list, other), R.id.niurrinfo_parise_num));
		row(list, other).findViewById(R.id.niurrinfo_btn_parise).performClick();
		waitForToast(string(R.string.point_have));
		assertEquals(String.valueOf(likes + 1), text(row(list, other), R.id.niurrinfo_parise_num));
	}

	@Test
	public void likesAndFollowsTappedOnTwoRowsBeforeTheRepliesComeBackEachLandOnTheirOwnRow() {
		MainActivity main = mainScreen(USER, PWD);
		ListView list = (ListView) main.findViewById(R.id.rank_list_income);
		Adapter ranking = loaded(list, null);
		// a is the first unliked row of another user that is not followed; b is the first such row
		// that is followed. A row counts as liked when its like label is white.
		int a = -1, b = -1;
		for (int i = 0; i < ranking.getCount(); i++) {
			View row = row(list, i);
			boolean followed = text(row, R.id.niurrinfo_view_attend).equals(string(R.string.main_attend));
			boolean liked = ((TextView) row.findViewById(R.id.niurrinfo_view_parise)).getCurrentTextColor() == colour(R.color.white);
			if (!liked && !USER.equals(text(row, R.id.widget_niurrinfo_tv_user))) {
				a = a < 0 && !followed ? i : a;
				b = b < 0 && followed ? i : b;
			}
		}
		// rows, likes and fans are parallel arrays indexed by k: 0 for a, 1 for b.
		int[] rows = { a, b }, likes = new int[2], fans = new int[2];
		for (int k = 0; k < 2; k++) {
			likes[k] = Integer.parseInt(text(row(list, rows[k]), R.id.niurrinfo_parise_num));
			fans[k] = Integer.parseInt(text(row(list, rows[k]), R.id.niurrinfo_attend_num));
		}
		// a likes and follows, b likes and unfollows, all four taps before any reply is handled
		int toasts = ShadowToast.shownToastCount();
		// The taps interleave like a, like b, follow a, follow b, so a reply applied to the wrong
		// row shows up in the other row's numbers.
		for (int id : new int[] { R.id.niurrinfo_btn_parise, R.id.niurrinfo_btn_attend }) {
			row(list, a).findViewById(id).performClick();
			row(list, b).findViewById(id).performClick();
		}
		waitFor("the four replies", () -> ShadowToast.shownToastCount() == toasts + 4);
		String[] follow = { string(R.string.main_attend), string(R.string.main_unattend) };
		// on the rows as the replies left them, then as the backend lists them at the next start
		ListView[] shown = { list };
		// Pass 0 checks the rows as the replies left them. Pass 1 opens a fresh main screen and
		// reads the same positions, which relies on the ranking order being unchanged between the
		// two.
		for (int pass = 0; pass < 2; pass++) {
			if (pass == 1) {
				shown[0] = (ListView) mainScreen(USER, PWD).findViewById(R.id.rank_list_income);
				loaded(shown[0], null);
			}
			for (int k = 0; k < 2; k++) {
				View row = row(shown[0], rows[k]);
				assertEquals(String.valueOf(likes[k] + 1), text(row, R.id.niurrinfo_parise_num));
				assertEquals(colour(R.color.white), ((TextView) row.findViewById(R.id.niurrinfo_view_parise)).getCurrentTextColor());
				// fans[k] + 1 - 2k: a gains one follower (k = 0 gives +1), and b loses one (k = 1
				// gives -1).
				assertEquals(String.valueOf(fans[k] + 1 - 2 * k), text(row, R.id.niurrinfo_attend_num));
				assertEquals(follow[k], text(row, R.id.niurrinfo_view_attend));
			}
		}
	}

	@Test
	public void theMessageButtonOpensSystemNoticesAndPrivateMessages() {
		MainActivity main = mainScreen(USER, PWD);
		View dot = main.findViewById(R.id.main_head_linear).findViewById(R.id.rdot);
		// The header's new-message dot must become visible before the message button is tapped.
		waitFor("the new-message dot", () -> dot.getVisibility() == View.VISIBLE);
		main.findViewById(R.id.main_head_linear).findViewById(R.id.head_message).performClick();
		MessageActivity messages = next(MessageActivity.class);
		ListView notices = (ListView) messages.findViewById(R.id.info_lsv_sys);
		ListView personal = (ListView) messages.findViewById(R.id.info_lsv_person);
		waitFor("the messages", () -> notices.getAdapter() != null);
		assertTrue(notices.getAdapter().getCount() > 0);
		// Exactly three private messages, and the first one's content is not empty.
		assertEquals(3, personal.getAdapter().getCount());
		assertFalse(text(personal.getAdapter().getView(0, null, personal), R.id.info_content).isEmpty());
		messages.findViewById(R.id.info_back).performClick();
		assertTrue(messages.isFinishing());
	}

	@Test
	public void aRankingPullThatFailsKeepsTheRowsShown() throws Exception {
		MainActivity main = mainScreen(USER, PWD);
		PullToRefreshListView list = (PullToRefreshListView) main.findViewById(R.id.rank_list_income);
		Adapter income = loaded(list, null);
		// Makes the backend fail the ranking list path. The Object cast passes the array as one
		// argument instead of spreading it over the varargs.
		backend("fail", (Object) new String[] { "/motif/getSimpleMotifList" });
		pull(list, 600);
		// Reads PullToRefreshListView's private state field by reflection; the wait treats 0 as
		// the pull having ended.
		waitFor("the pull to end", () -> (int) field(list, PullToRefreshListView.class, "state") == 0);
		// The failed pull leaves the same adapter object in place, with its ten rows.
		assertSame(income, rows(list));
		assertEquals(10, income.getCount());
	}

	@Test
	public void aTabsRankingThatArrivesAfterTheNextTabsIsNotShown() throws Exception {
		MainActivity main = mainScreen(USER, PWD);
		ListView list = (ListView) main.findViewById(R.id.rank_list_income);
		Adapter income = loaded(list, null);
		// the five-day ranking answers late
		CountDownLatch answer = new CountDownLatch(1);
		Thread[] slow = new Thread[1];
		// Replaces the ranking fragment's private api field with a client that blocks only when
		// orderType is 4, the request the five-day tab makes here; any other order goes straight
		// to the real client.
		Field api = MotifRankFragment.class.getDeclaredField("api");
		api.setAccessible(true);
		api.set(field(main, MainActivity.class, "rankFragment"), new ApiClient() {
			@Override
			public List<Motif> getTopFiveMotif(Context context, int orderType) {
				if (orderType == 4) {
					// Recording the blocked thread tells the test the five-day request is in
					// flight and lets it join that thread later.
					slow[0] = Thread.currentThread();
					try {
						answer.await();
					} catch (InterruptedException e) {
						throw new RuntimeException(e);
					}
				}
				return super.getTopFiveMotif(context, orderType);
			}
		});
		main.findViewById(R.id.rank_layer_five).performClick();
		waitFor("the five-day load", () -> slow[0] != null);
		main.findViewById(R.id.rank_layer_now).performClick();
		Adapter now = loaded(list, income);
		// Releases the late reply, waits for its thread to end, then idles the main looper so
		// anything that thread posted is handled before the assertions.
		answer.countDown();
		slow[0].join();
		shadowOf(Looper.getMainLooper()).idle();
		// The now tab's adapter must still be shown and still sorted by the now column; a late
		// five-day result put in its place fails here.
		assertSame(now, rows(list));
		assertDescending(column(list, R.id.niurrinfo_tv_now));
	}

	@Test
	public void aGuestWhoLeavesWhileTheRankingLoadsLeavesNoCrashBehind() throws Exception {
		start(SplashActivity.class).findViewById(R.id.splash_btn).performClick();
		Intent[] started = new Intent[1];
		// Captures the intent the splash screen started instead of opening it through next, so the
		// test builds the screen and controls its lifecycle itself.
		waitFor("the guest's main screen", () -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		Thread[] load = new Thread[1];
		// the backend answers nothing while it is held, so the ranking's first load is still out
		synchronized (ClassLoader.getSystemClassLoader().loadClass("stubserver.Backend")) {
			// The guest screen is built while the lock is held, so its first ranking request stays
			// unanswered.
			ActivityController<MainActivity> guest = Robolectric.buildActivity(MainActivity.class, started[0]).setup();
			// Keeps the running worker found by the ranking fragment's class name plus "$", so it
			// can be joined after the lock is released.
			waitFor("the ranking's load", () -> (load[0] = worker(MotifRankFragment.class.getName() + "$")) != null);
			// The login button leaves the guest main screen, which must be finishing.
			guest.get().findViewById(R.id.main_head_linear).findViewById(R.id.head_login).performClick();
			assertTrue(guest.get().isFinishing());
			// The screen is paused, stopped and destroyed while its load is still blocked.
			guest.pause().stop().destroy();
		}
		// Outside the lock the backend answers. Joining the load and idling the main looper runs
		// whatever it posted against the destroyed screen, and any exception there fails the test.
		load[0].join();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
