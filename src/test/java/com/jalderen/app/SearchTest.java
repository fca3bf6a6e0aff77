/*
 * Robolectric tests for the search page: keyword search over users and motifs, label and
 * ranking-label lists with paging, another user's page, and the shake page that picks a random
 * motif from accelerometer readings. Helpers reach the search page through the ranking fragment's
 * search button, read rows by building views from the list adapter, and compare the titles shown
 * with what the stub backend answers over HTTP to the same query. shakePage sets three shared
 * fields, the sensor manager, an added accelerometer and the shake page's controller, so reading,
 * shake and lifecycle calls must come after it within a test. withdrawAllBut trims the backend's
 * motifs before a shake so that the random pick is known.
 */
package com.jalderen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.SoundPool;
import android.os.Looper;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalderen.app.ui.MainActivity;
import com.jalderen.app.ui.MotifDetailActivity;
import com.jalderen.app.ui.MotifRankFragment;
import com.jalderen.app.ui.OthersActivity;
import com.jalderen.app.ui.SearchPageActivity;
import com.jalderen.app.ui.ShakeActivity;
import com.jalderen.app.ui.StockDetailActivity;
import com.jalderen.app.widget.UpRefreshListView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** Search by keyword and by label, another user's page, and shake for a random motif. */
public class SearchTest extends AppTest {

	/** From the start to the search page, through the ranking page's search button. */
	private static SearchPageActivity searchPage() {
		// Logs in with the main test account first.
		return searchPage(mainScreen(USER, PWD));
	}

	private static SearchPageActivity searchPage(MainActivity main) {
		// Taps the search button of every MotifRankFragment attached to the main screen; the next
		// started activity must be the search page.
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof MotifRankFragment) {
				f.getView().findViewById(R.id.head_search).performClick();
			}
		}
		return next(SearchPageActivity.class);
	}

	/** Waits for the labels; they turn the page back to its default view when they come, so a test acts after them. */
	private static void labels(SearchPageActivity s) {
		waitFor("labels", () -> text(s, R.id.btn_search_label_one).length() > 0);
	}

	/**
	 * Types the keyword exactly as given, spaces included, and then taps the search label.
	 */
	private static void search(SearchPageActivity s, String key) {
		((EditText) s.findViewById(R.id.search_edt_search)).setText(key);
		s.findViewById(R.id.search_tv_search).performClick();
	}

	private static ListView list(Activity a, int id) {
		return (ListView) a.findViewById(id);
	}

	/** Rows the list's adapter holds (the footer aside). */
	private static int rows(ListView l) {
		// Footer views are subtracted from the count. With no adapter yet the count is 0, so waits
		// on row counts can start before the first load.
		return l.getAdapter() == null ? 0 : l.getAdapter().getCount() - l.getFooterViewsCount();
	}

	private static View row(ListView l, int position) {
		return l.getAdapter().getView(position, null, l);
	}

	private static void click(android.widget.AbsListView l, int position) {
		// The position is passed without any header offset, so this fits lists and grids that have
		// no header views.
		l.performItemClick(l.getAdapter().getView(position, null, l), position, 0);
	}

	/** The motif titles a list shows. */
	private static List<String> titles(ListView l) {
		List<String> t = new ArrayList<String>();
		for (int i = 0; i < rows(l); i++) {
			t.add(text(row(l, i), R.id.widget_niurrinfo_tv_motif));
		}
		return t;
	}

	/** Scrolls the list to its last row, as a finger would, and lets the frame run. */
	private static void scrollToEnd(ListView l) {
		// Selecting the last row brings the list's end into view; the 50 ms of main-looper time
		// lets layout and scroll callbacks run.
		l.setSelection(rows(l) - 1);
		idle(50);
	}

	/**
	 * Lets the list lay out and finish the next page that showing its end asks for, before the page
	 * turns to another query (the app pages through whichever query was chosen last).
	 */
	private static void settle(ListView l) {
		idle(50);
		// isLoading is read from UpRefreshListView by reflection, and the wait ends once it is
		// false.
		waitFor("the next page", () -> !(Boolean) field(l, UpRefreshListView.class, "isLoading"));
	}

	private static void idle(long ms) {
		// Advances the main looper's clock by ms and runs what falls due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** A request straight to the backend replacement; returns the connection, answered. */
	private static HttpURLConnection call(String path, String cookie) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://www.stockapp.example" + path).openConnection();
		c.setRequestMethod("POST");
		if (cookie != null) {
			// A session cookie from a login, sent so the call acts as that user.
			c.setRequestProperty("Cookie", cookie);
		}
		// getResponseCode sends the request and waits for the answer before the connection is
		// returned.
		c.getResponseCode();
		return c;
	}

	private static String body(String path) throws Exception {
		// The stream is closed by try-with-resources, and the body is decoded as UTF-8 so
		// non-ASCII titles compare equal to the ones shown.
		try (InputStream in = call(path, null).getInputStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	/** Titles of the motifs the backend answers to a list query. */
	private static List<String> backendTitles(String path) throws Exception {
		List<String> t = new ArrayList<String>();
		// The answer must be a top-level JSON array whose items each have a title; any other shape
		// throws ClassCastException or NullPointerException.
		for (JsonElement m : (JsonArray) JsonParser.parseString(body(path))) {
			t.add(m.getAsJsonObject().get("title").getAsString());
		}
		return t;
	}

	/** Withdraws every motif but the ones kept, through the withdraw endpoint as each owner. */
	private static void withdrawAllBut(Integer... kept) throws Exception {
		// Logs in as each of four owners and, with that session, calls the withdraw path with
		// type=1 for every motif id from 2 to 16 that is not kept.
		String[][] owners = { { USER, PWD }, { "xiaoma", "xiaoma2015" }, { "stockfan", "fan12345678" },
				{ "bullrider", "ride4ever" } };
		for (String[] o : owners) {
			// The cookie sent back is the first name=value pair of Set-Cookie: "SID=abc; Path=/"
			// gives "SID=abc".
			String cookie = call("/user/loginEmail?userName=" + o[0] + "&password=" + o[1], null)
					.getHeaderField("Set-Cookie").split(";")[0];
			for (int id = 2; id <= 16; id++) {
				// contains compares boxed ids. With no arguments nothing is kept, and every id in
				// the range is withdrawn.
				if (!Arrays.asList(kept).contains(id)) {
					call("/api/motif/handleMotif/" + id + "?type=1", cookie);
				}
			}
		}
	}

	@Test
	public void keywordSearchListsUsersAndMotifsLoadsMoreAndOpensRows() {
		SearchPageActivity s = searchPage();
		ListView motifs = list(s, R.id.search_lsv_motif), users = list(s, R.id.search_lsv_user);
		View results = s.findViewById(R.id.linear_search_lsv), start = s.findViewById(R.id.linear_search_default);
		labels(s);
		// Searching for a key padded with spaces must show the results view, with ten motifs and
		// four users counted.
		search(s, " i ");
		waitFor("results", () -> rows(motifs) > 0);
		assertEquals(View.VISIBLE, results.getVisibility());
		assertEquals("(10)", text(s, R.id.search_motif_num));
		assertEquals("(4)", text(s, R.id.search_user_num));

		// an empty keyword returns to the default view; a later search still loads more at the end
		search(s, "  ");
		assertEquals(View.VISIBLE, start.getVisibility());
		assertEquals(View.GONE, results.getVisibility());
		search(s, "i");
		waitFor("results again", () -> results.getVisibility() == View.VISIBLE);
		scrollToEnd(motifs);
		// Scrolling to the end adds one more motif, eleven in all.
		waitFor("more motifs", () -> rows(motifs) == 11);

		// laoniu follows 港股精选 (the fifth), so it opens as followed
		click(motifs, 4);
		MotifDetailActivity detail = next(MotifDetailActivity.class);
		assertEquals("6", detail.getIntent().getStringExtra("id"));
		assertEquals("港股精选", detail.getIntent().getStringExtra("motifName"));
		assertEquals("xiaoma", detail.getIntent().getStringExtra("userName"));
		// Mode 2 is the followed case. Row 0 opens in mode 3: neither the user's own motif nor a
		// followed one.
		assertEquals(2, detail.getIntent().getIntExtra("isMyMotif", 0));
		click(motifs, 0);
		assertEquals(3, next(MotifDetailActivity.class).getIntent().getIntExtra("isMyMotif", 0));

		// The user tab hides the motif list; the motif count now reads eleven after paging.
		s.findViewById(R.id.search_btn_user).performClick();
		assertEquals(View.VISIBLE, users.getVisibility());
		assertEquals(View.GONE, motifs.getVisibility());
		assertEquals("(11)", text(s, R.id.search_motif_num));
		// The user row's header text holds the user id, the same id the others page receives.
		assertEquals("2", text(row(users, 1), R.id.search_user_header));
		assertEquals("xiaoma", text(row(users, 1), R.id.search_user_name));
		click(users, 1);
		OthersActivity others = next(OthersActivity.class);
		assertEquals("2", others.getIntent().getStringExtra("id"));
		assertEquals("xiaoma", others.getIntent().getStringExtra("name"));
	}

	@Test
	public void labelsTopLabelsWavesAndStatesListTheirMotifsAndLoadMore() throws Exception {
		SearchPageActivity s = searchPage();
		ListView motifs = list(s, R.id.search_lsv_motif);
		Button one = (Button) s.findViewById(R.id.btn_search_label_one);
		labels(s);
		assertEquals(Arrays.asList("金融", "科技", "消费"), Arrays.asList(one.getText().toString(),
				text(s, R.id.btn_search_label_two), text(s, R.id.btn_search_label_three)));
		one.performClick();
		// The expected titles are the backend's first ten for the same URL-encoded label; the
		// page's list must match them in order.
		List<String> finance = backendTitles("/motif/label2motif?label=" + URLEncoder.encode("金融", "UTF-8") + "&start=0&end=10");
		assertEquals(8, finance.size());
		waitFor("金融", () -> titles(motifs).equals(finance));
		settle(motifs);
		s.findViewById(R.id.search_back).performClick();
		assertEquals(View.VISIBLE, s.findViewById(R.id.linear_search_default).getVisibility());

		// the first tap on "more" opens the grid of every label; a grid label lists its motifs
		s.findViewById(R.id.tv_search_plate_more).performClick();
		// The more label switches to the collapse text, and the grid shows six labels, the fourth
		// being the energy label.
		assertEquals("收 起", text(s, R.id.tv_search_plate_more));
		assertEquals(View.VISIBLE, s.findViewById(R.id.search_plate_more_view).getVisibility());
		GridView grid = (GridView) s.findViewById(R.id.gv_plate);
		assertEquals(6, grid.getAdapter().getCount());
		assertEquals("能源", text(grid.getAdapter().getView(3, null, grid), R.id.gv_btn));
		click(grid, 3);
		waitFor("能源", () -> titles(motifs).equals(Arrays.asList("能源周期")));
		settle(motifs);
		s.findViewById(R.id.search_back).performClick();
		s.findViewById(R.id.tv_search_plate_more).performClick();
		// A second tap on more collapses the grid and restores the label text and the default
		// view.
		assertEquals("更 多", text(s, R.id.tv_search_plate_more));
		assertEquals(View.VISIBLE, s.findViewById(R.id.search_plate_default_view).getVisibility());

		// Parallel arrays: each button is checked against the backend query at the same index, and
		// each must list at least one motif.
		int[] buttons = { R.id.btn_search_zb_two, R.id.btn_search_zb_six, R.id.btn_search_cz_three };
		String[] queries = { "/search/motif/toplabel?type=2&orderType=2", "/search/motif/wave?type=3",
				"/search/motif/status?type=3" };
		for (int i = 0; i < buttons.length; i++) {
			s.findViewById(buttons[i]).performClick();
			List<String> expected = backendTitles(queries[i] + "&start=0&end=10");
			assertTrue(queries[i], expected.size() > 0);
			waitFor(queries[i], () -> titles(motifs).equals(expected));
			settle(motifs);
			s.findViewById(R.id.search_back).performClick();
		}
		s.findViewById(R.id.btn_search_zb_one).performClick();
		// Asking for twenty returns all fourteen; the page first shows ten and, after scrolling to
		// the end, all fourteen in the backend's order.
		List<String> top = backendTitles("/search/motif/toplabel?type=1&orderType=2&start=0&end=20");
		assertEquals(14, top.size());
		waitFor("top", () -> titles(motifs).equals(top.subList(0, 10)));
		scrollToEnd(motifs);
		waitFor("more top", () -> titles(motifs).equals(top));
	}

	@Test
	public void anotherUsersPageShowsNamePictureTotalsAndMotifs() {
		SearchPageActivity s = searchPage();
		search(s, "xiaoma");
		ListView users = list(s, R.id.search_lsv_user);
		waitFor("users", () -> rows(users) == 1);
		s.findViewById(R.id.search_btn_user).performClick();
		click(users, 0);
		OthersActivity o = next(OthersActivity.class);
		ListView motifs = list(o, R.id.others_lsv_motif);
		waitFor("motifs", () -> rows(motifs) == 3);
		assertEquals("xiaoma", text(o, R.id.others_tv_name));
		assertEquals("3", text(o, R.id.others_tv_num));
		// The others page shows the user's motif count and the follow and like totals from the
		// backend.
		assertEquals("5", text(o, R.id.others_tv_attend));
		assertEquals("2", text(o, R.id.others_tv_point));
		ImageView img = (ImageView) o.findViewById(R.id.others_iv_img);
		// The picture counts as loaded once the drawable is no longer the tmp placeholder
		// resource.
		waitFor("picture", () -> img.getDrawable() != null && shadowOf(img.getDrawable()).getCreatedFromResId() != R.drawable.tmp);

		click(motifs, 0);
		MotifDetailActivity detail = next(MotifDetailActivity.class);
		assertEquals("6", detail.getIntent().getStringExtra("id"));
		// This motif opens in mode 2, as followed by the searching user.
		assertEquals(2, detail.getIntent().getIntExtra("isMyMotif", 0));

		// a user without a picture: the toast
		search(s, "stockfan");
		waitFor("stockfan", () -> rows(users) == 1 && text(row(users, 0), R.id.search_user_name).equals("stockfan"));
		click(users, 0);
		next(OthersActivity.class);
		// Opening a user without a picture shows the failed-picture toast.
		waitForToast("抱歉，头像获取失败！");
	}

	@Test
	public void searchPageShowsNoCountForNoneGoesBackAndALaterPageOpensTheGrid() {
		MainActivity main = mainScreen(USER, PWD);
		SearchPageActivity s = searchPage(main);
		ListView motifs = list(s, R.id.search_lsv_motif);
		labels(s);
		// no user found: no user count
		search(s, "银行");
		waitFor("银行", () -> titles(motifs).equals(Arrays.asList("银行稳健")));
		assertEquals("(1)", text(s, R.id.search_motif_num));
		// A search that finds no user leaves the user count empty, not "(0)".
		assertEquals("", text(s, R.id.search_user_num));

		// back goes from the results to the default view, then leaves; a page opened later
		// still opens the label grid on the first tap
		s.findViewById(R.id.tv_search_plate_more).performClick();
		s.findViewById(R.id.search_back).performClick();
		assertEquals(View.VISIBLE, s.findViewById(R.id.linear_search_default).getVisibility());
		s.findViewById(R.id.search_back).performClick();
		assertTrue(s.isFinishing());
		// A new search page opened from the same main screen must open the grid on its first tap,
		// so the open or closed state of the grid does not carry over from the finished page.
		SearchPageActivity again = searchPage(main);
		labels(again);
		again.findViewById(R.id.tv_search_plate_more).performClick();
		assertEquals(View.VISIBLE, again.findViewById(R.id.search_plate_more_view).getVisibility());
	}

	@Test
	public void aFailedLabelRequestLeavesTheLabelsOffAndTheSearchWorking() throws Exception {
		// The label path fails before the search page opens.
		backend("fail", (Object) new String[] { "/search/motif/label" });
		SearchPageActivity s = searchPage();
		// plateList becoming non-null marks that the failed label reply has been handled.
		waitFor("the labels' answer", () -> field(s, SearchPageActivity.class, "plateList") != null);
		ListView motifs = list(s, R.id.search_lsv_motif);
		search(s, "银行");
		waitFor("银行", () -> titles(motifs).equals(Arrays.asList("银行稳健")));
		Button one = (Button) s.findViewById(R.id.btn_search_label_one);
		// After the failure the first label button stays empty and cannot be clicked.
		assertEquals("", one.getText().toString());
		assertFalse(one.isClickable());
	}

	/**
	 * These three fields are set by shakePage and used by reading and the shake tests; they stay
	 * null until shakePage runs.
	 */
	private SensorManager sensors;
	private Sensor accelerometer;
	private ActivityController<ShakeActivity> shakeScreen;

	/** The shake page of the search page, on a device with an accelerometer. */
	private ShakeActivity shakePage(String user, String pwd) {
		// The accelerometer is added to the shadow sensor manager before the shake page starts, so
		// the page finds one to listen to.
		sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		SearchPageActivity s = searchPage(mainScreen(user, pwd));
		s.findViewById(R.id.search_tv_shake).performClick();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ShakeActivity.class.getName(), started.getComponent().getClassName());
		// The shake page is built from the captured intent through a controller kept in
		// shakeScreen, so a test can pause, stop and destroy it.
		shakeScreen = Robolectric.buildActivity(ShakeActivity.class, started).setup();
		return shakeScreen.get();
	}

	private void reading(float x, float y, float z) {
		// Sends one reading with the given x, y and z to every listener registered with the sensor
		// manager.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setValues(new float[] { x, y, z }).build());
	}

	/** Two accelerometer readings far apart: a shake. */
	private void shake() {
		// A still reading followed by a jump of 15 on x and -12 on y counts as a shake, where a
		// change of 0.01 does not.
		reading(0, 0, 9.8f);
		reading(15, -12, 9.8f);
	}

	/** Lets time pass until the drawer is open (or closed). */
	private static void drawer(ShakeActivity shake, boolean open) {
		SlidingDrawer drawer = (SlidingDrawer) shake.findViewById(R.id.slidingDrawer1);
		// Each check advances the main looper by 20 ms, so the drawer's movement can progress.
		waitFor("the drawer", () -> {
			idle(20);
			return drawer.isOpened() == open;
		});
	}

	@Test
	public void aShakeLoadsARandomMotifIntoTheDrawerWhereFollowLikeAndStocksWork() throws Exception {
		withdrawAllBut(6);	// 港股精选, which newbie neither follows nor likes
		ShakeActivity shake = shakePage("newbie", "newbie2024");
		Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
		shake();
		// The shake sound from the page's SoundPool has been played, and the vibrator runs with
		// the exact pattern checked next.
		assertTrue(shadowOf((SoundPool) field(shake, ShakeActivity.class, "soundPool")).wasResourcePlayed(R.raw.shake));
		assertTrue(shadowOf(vibrator).isVibrating());
		assertTrue(Arrays.equals(new long[] { 500, 200, 500, 200 }, shadowOf(vibrator).getPattern()));
		// A shake unregisters the page's listener, so movement during the load is ignored.
		assertEquals(0, shadowOf(sensors).getListeners().size());
		// After two seconds of looper time the drawer is open and the vibration has ended.
		idle(2000);
		drawer(shake, true);
		assertTrue(!shadowOf(vibrator).isVibrating());
		assertEquals("港股精选", text(shake, R.id.setShakeTextMotifTitle));
		assertEquals("xiaoma", text(shake, R.id.setShakeTextUserName));
		// The ratio line is built from motif 6's yield and volatility fields as the backend
		// returns them, each printed as a float.
		JsonObject m = JsonParser.parseString(body("/motif/getModifStockWeight/6")).getAsJsonObject();
		assertEquals("总收益：" + m.get("Yield").getAsFloat() + "，五日收益：" + m.get("fiveYield").getAsFloat() + "，当日收益："
				+ m.get("currentYield").getAsFloat() + "，波动率：" + m.get("Volatility").getAsFloat(),
				text(shake, R.id.setShakeTextRatio));
		assertEquals("关注数：3，点赞数：2", text(shake, R.id.setShakeTextNum));
		assertEquals(Arrays.asList("科技", "港股", "金融"), Arrays.asList(text(shake, R.id.type_shake_1),
				text(shake, R.id.type_shake_2), text(shake, R.id.type_shake_3)));
		ImageView img = (ImageView) shake.findViewById(R.id.iv_shake_user);
		assertTrue(shadowOf(img.getDrawable()).getCreatedFromResId() != R.drawable.tmp);
		ListView stocks = list(shake, R.id.lsv_shake_detail);
		assertEquals(3, rows(stocks));
		assertEquals("(08801)", text(row(stocks, 0), R.id.tv_stock_code));
		View first = row(stocks, 0);
		// The first stock row shows its rank, name, price, change, gain and weight as given.
		assertEquals(Arrays.asList("1", "星河科技", "324.93", "5.09", "+1.59%", "45%"), Arrays.asList(text(first, R.id.img_head),
				text(first, R.id.tv_stock_name), text(first, R.id.tv_stock_price), text(first, R.id.tv_stock_change),
				text(first, R.id.tv_stock_gains), text(first, R.id.tv_stock_point)));

		// Follow toggles the button text from unfollowed to followed and back, with a toast for
		// each reply.
		assertEquals(string(R.string.main_unattend), text(shake, R.id.shake_button_txt));
		shake.findViewById(R.id.shake_button_attent).performClick();
		waitForToast(string(R.string.attent_success));
		assertEquals(string(R.string.main_attend), text(shake, R.id.shake_button_txt));
		shake.findViewById(R.id.shake_button_attent).performClick();
		waitForToast(string(R.string.attent_cancel_success));
		assertEquals(string(R.string.main_unattend), text(shake, R.id.shake_button_txt));
		shake.findViewById(R.id.shake_button_point).performClick();
		waitForToast(string(R.string.point_success));
		// After a like, the like label takes the divider colour.
		assertEquals(shake.getResources().getColor(R.color.main_divider_color),
				((TextView) shake.findViewById(R.id.shake_btn_point_txt)).getCurrentTextColor());

		// Tapping a stock name opens the stock detail with a quote URL built from that code and
		// shows its name.
		row(stocks, 0).findViewById(R.id.tv_stock_name).performClick();
		StockDetailActivity stock = next(StockDetailActivity.class);
		assertEquals("http://stock.finance.sina.com.cn/hkstock/quotes/08801.html", stock.getIntent().getStringExtra("url"));
		assertEquals("星河科技", text(stock, R.id.stock_detail_name));
	}

	@Test
	public void shakeRulesDrawerByHandThresholdOwnMotifLabelsPictureLikesAndNothingToRecommend() throws Exception {
		withdrawAllBut(3);	// 科技成长: laoniu's own, one label
		ShakeActivity shake = shakePage(USER, PWD);
		// the drawer opened by hand before any motif: the toast and nothing in it
		shake.findViewById(R.id.handle).performClick();
		drawer(shake, true);
		waitForToast("抱歉，暂无推荐的牛栏！");
		assertEquals(View.GONE, shake.findViewById(R.id.ll_shake_stocks).getVisibility());
		shake.findViewById(R.id.handle).performClick();
		drawer(shake, false);
		// a small movement is no shake
		reading(0, 0, 9.8f);
		reading(0.01f, 0, 9.8f);
		// The listener is still registered after the small movement, because no load started.
		assertEquals(1, shadowOf(sensors).getListeners().size());

		shake();
		idle(2000);
		drawer(shake, true);
		assertEquals(View.VISIBLE, shake.findViewById(R.id.ll_shake_stocks).getVisibility());
		assertEquals("科技", text(shake, R.id.type_shake_2));
		// A motif with one label shows it in the middle slot and hides the first slot.
		assertEquals(View.GONE, shake.findViewById(R.id.type_shake_1).getVisibility());
		// one's own motif cannot be followed; a code opens the Shenzhen quote
		shake.findViewById(R.id.shake_button_attent).performClick();
		waitForToast(string(R.string.error_attent));
		ListView stocks = list(shake, R.id.lsv_shake_detail);
		row(stocks, 0).findViewById(R.id.tv_stock_code).performClick();
		// Tapping the code opens a quote URL built from the Shenzhen form of the code.
		assertEquals("http://finance.sina.com.cn/realstock/company/sz000301/nc.shtml",
				next(StockDetailActivity.class).getIntent().getStringExtra("url"));

		// closing the drawer listens again; a motif with three labels shows all three, and one
		// without a picture the placeholder; liking twice a day is refused
		shake.findViewById(R.id.handle).performClick();
		drawer(shake, false);
		// Closing the drawer registers the listener again.
		assertEquals(1, shadowOf(sensors).getListeners().size());
		// Reset comes first because motif 13 was withdrawn by the earlier call, and withdrawAllBut
		// can only withdraw.
		backend("reset");
		withdrawAllBut(13);	// 均衡配置
		shake();
		idle(2000);
		drawer(shake, true);
		for (int id : new int[] { R.id.type_shake_1, R.id.type_shake_2, R.id.type_shake_3 }) {
			assertEquals(View.VISIBLE, shake.findViewById(id).getVisibility());
		}
		assertEquals("消费", text(shake, R.id.type_shake_3));
		ImageView img = (ImageView) shake.findViewById(R.id.iv_shake_user);
		// A motif whose owner has no picture shows the tmp placeholder.
		assertEquals(R.drawable.tmp, shadowOf(img.getDrawable()).getCreatedFromResId());
		shake.findViewById(R.id.shake_button_point).performClick();
		waitForToast(string(R.string.point_success));
		shake.findViewById(R.id.shake_button_point).performClick();
		// A second like on the same day is refused.
		waitForToast(string(R.string.point_have));

		// nothing to recommend: the toast, the drawer stays shut and the listener listens again
		shake.findViewById(R.id.handle).performClick();
		drawer(shake, false);
		// With no arguments, every motif from 2 to 16 is withdrawn, which leaves nothing to
		// recommend.
		withdrawAllBut();
		shake();
		idle(2000);
		waitForToast("抱歉，暂时没有找到可以推荐的牛栏，再试一次吧！");
		// The listener is registered again, and the drawer stays shut.
		assertEquals(1, shadowOf(sensors).getListeners().size());
		assertTrue(!((SlidingDrawer) shake.findViewById(R.id.slidingDrawer1)).isOpened());
	}

	@Test
	public void leavingRightAfterAShakeWhoseLoadFailsLeavesNoSensorListener() throws Exception {
		ShakeActivity shake = shakePage(USER, PWD);
		// The random-motif path fails once the page is up, so the shake's load gets an error.
		backend("fail", (Object) new String[] { "/motif/random" });
		shake();
		// the page's back label, then the system ends the page before the load answers
		((ViewGroup) shake.findViewById(R.id.shake_title_bar)).getChildAt(0).performClick();
		assertTrue(shake.isFinishing());
		// The page is destroyed before its load is answered.
		shakeScreen.pause().stop().destroy();
		// Time passes after the destroy, so the failed reply is handled then: the no-motif toast
		// still shows, and no sensor listener is left registered.
		idle(2000);
		waitForToast("抱歉，暂时没有找到可以推荐的牛栏，再试一次吧！");
		assertEquals(0, shadowOf(sensors).getListeners().size());
	}
}
