/*
 * Drives the motif wizard, the stock chooser and the motif edit through their views, as a user
 * would, against the backend that the base class resets before each test. A screen is reached by
 * waiting for the activity the app started and building it from a parcelled copy of its intent.
 * Results return by handing a finished activity's parcelled result intent to its caller. The
 * helpers wait on adapter swaps, exact counts, toasts and thread exits rather than fixed delays,
 * because loads answer through the main looper. Each test follows one job end to end or checks one
 * rule those jobs rest on.
 */
package com.jalderen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.jalderen.app.ui.AddStockActivity;
import com.jalderen.app.ui.CreateMotifActivity;
import com.jalderen.app.ui.MainActivity;
import com.jalderen.app.ui.MotifDetailActivity;

import java.util.ArrayList;
import java.util.List;

import net.simonvt.numberpicker.NumberPicker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Create and edit a motif: the wizard, choosing stocks, weights, pending changes. */
public class CreateTest extends AppTest {

	// ---- helpers ----

	/** Like next(), but the intent crosses parcelled as on a device, so no list is shared by reference. */
	private static <T extends Activity> T nextParcelled(Class<T> expected) {
		return nextParcelledController(expected).get();
	}

	/** nextParcelled, keeping the controller that takes the activity through its lifecycle. */
	private static <T extends Activity> ActivityController<T> nextParcelledController(Class<T> expected) {
		// It peeks while waiting and takes the intent once it exists, so the started intent is
		// consumed exactly once.
		waitFor(expected.getSimpleName() + " to start",
				() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(expected.getName(), sent.getComponent().getClassName());
		// setup takes the activity through create, start and resume with the copied intent.
		return Robolectric.buildActivity(expected, parcelled(sent)).setup();
	}

	private static Intent parcelled(Intent intent) {
		Parcel p = Parcel.obtain();
		intent.writeToParcel(p, 0);
		// The parcel is rewound so reading starts at the first byte written.
		p.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(p);
		p.recycle();
		// Extras are unmarshalled on first access, and this loader is the one that loaded this
		// test and the app classes it uses.
		copy.setExtrasClassLoader(CreateTest.class.getClassLoader());
		return copy;
	}

	/** Hands a finished activity's result back to the activity that started it for a result. */
	private static void returnTo(Activity caller, Activity done) {
		// Only a finished activity has set its final result, so a screen that failed to close
		// fails here.
		assertTrue(done.isFinishing());
		Intent data = shadowOf(done).getResultIntent();
		// The request side is a new intent for the finished class. The result data is parcelled
		// like a start intent, and a missing result stays null.
		shadowOf(caller).receiveResult(new Intent(caller, done.getClass()), shadowOf(done).getResultCode(),
				data == null ? null : parcelled(data));
	}

	/** Clicks and waits for the toast, even when the last toast said the same. */
	private static void toast(View button, int text) {
		toast(button, string(text));
	}

	private static void toast(View button, String text) {
		// Clearing the toast record means an earlier toast with the same text cannot satisfy the
		// wait.
		ShadowToast.reset();
		button.performClick();
		waitForToast(text);
	}

	/** The row the list shows at a position (a fresh view from its adapter, bound as the list binds it). */
	private static View row(ListView list, int position) {
		// A null convertView makes the adapter build and bind a new row on each call, so clicks on
		// it reach the listeners the adapter sets, with no layout by the list.
		return list.getAdapter().getView(position, null, list);
	}

	private static List<String> texts(ListView list, int id) {
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View r = row(list, i);
			if (r.findViewById(id) != null) { // not a header
				l.add(text(r, id));
			}
		}
		return l;
	}

	/** "+" on the main screen, then a free name: the wizard at step 2. */
	private static CreateMotifActivity wizardAtStep2(MainActivity main, String name) {
		main.findViewById(R.id.main_foot_add).performClick();
		CreateMotifActivity create = nextParcelled(CreateMotifActivity.class);
		type(create, R.id.create_motif_title, name);
		create.findViewById(R.id.create_next_btn).performClick();
		// Step 2 is recognised by the stock panel becoming visible, so the click itself is not
		// assumed to switch at once.
		waitFor("step 2", () -> create.findViewById(R.id.create_stocks).getVisibility() == View.VISIBLE);
		return create;
	}

	private static AddStockActivity addStock(CreateMotifActivity create) {
		create.findViewById(R.id.create_linear_add).performClick();
		return nextParcelled(AddStockActivity.class);
	}

	private static ListView results(AddStockActivity add, int count) {
		ListView result = (ListView) add.findViewById(R.id.add_lsv_result);
		// An exact count keeps a list that is still empty or still filling from passing.
		waitFor(count + " results", () -> result.getAdapter() != null && result.getAdapter().getCount() == count);
		return result;
	}

	private static ListView search(AddStockActivity add, String keyword, int count) {
		ListView before = (ListView) add.findViewById(R.id.add_lsv_result);
		ListAdapter old = before.getAdapter();
		type(add, R.id.add_ed_search, keyword);
		add.findViewById(R.id.add_tv_search).performClick();
		// Waiting for a new adapter first stops the previous search's results, which may be the
		// same size, from counting as this search's.
		waitFor("search " + keyword, () -> before.getAdapter() != old);
		return results(add, count);
	}

	private static ListView plate(AddStockActivity add, String name, int count) {
		GridView grid = (GridView) add.findViewById(R.id.add_gv_plate);
		ListView list = (ListView) add.findViewById(R.id.add_lsv_result);
		ListAdapter old = list.getAdapter();
		// Cells are built fresh from the grid's adapter and matched by their label. The click
		// passes the position as both position and id.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View cell = grid.getAdapter().getView(i, null, grid);
			if (name.equals(text(cell, R.id.gv_btn))) {
				grid.performItemClick(cell, i, i);
				waitFor("plate " + name, () -> list.getAdapter() != old);
				return results(add, count);
			}
		}
		throw new AssertionError("no plate " + name);
	}

	/** Adds the result rows at these positions, as the user taps their "+". */
	private static void pick(ListView result, int... positions) {
		for (int p : positions) {
			// Each tap uses a freshly bound row, so it acts on the adapter's current data even
			// after earlier taps changed tags.
			row(result, p).findViewById(R.id.add_tv_add).performClick();
		}
	}

	private static void finish(CreateMotifActivity create, AddStockActivity add) {
		add.findViewById(R.id.add_tv_finish).performClick();
		// The chooser's finish button closes it, and its result goes to the wizard as a returned
		// activity result.
		returnTo(create, add);
	}

	private static ListView stocks(CreateMotifActivity create) {
		return (ListView) create.findViewById(R.id.create_lsv_stocks);
	}

	private static AlertDialog weightDialog(CreateMotifActivity create, int position) {
		row(stocks(create), position).findViewById(R.id.create_item_point).performClick();
		// The click opens the weight dialog, which is taken as the latest dialog shown.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static NumberPicker picker(AlertDialog dialog, int id) {
		return (NumberPicker) dialog.findViewById(id);
	}

	private static void setWeight(CreateMotifActivity create, int position, int weight) {
		AlertDialog dialog = weightDialog(create, position);
		// The weight is split over the tens and units pickers: 60 sets 6 and 0, 45 sets 4 and 5,
		// and 100 sets 10 and 0.
		picker(dialog, R.id.np_sw).setValue(weight / 10);
		picker(dialog, R.id.np_gw).setValue(weight % 10);
		dialog.findViewById(R.id.modify_enter).performClick();
		// An accepted weight closes the dialog, and a refused one leaves it open and fails here.
		assertFalse(dialog.isShowing());
	}

	private static String cash(CreateMotifActivity create) {
		return text(create, R.id.create_tv_cash);
	}

	/** Opens the detail of one of the user's own motifs from the "my motifs" page. */
	private static MotifDetailActivity ownMotif(MainActivity main, String title) {
		main.findViewById(R.id.main_foot_motif).performClick();
		ListView list = (ListView) main.findViewById(R.id.mymotif_list);
		// It needs more than one entry because the search below starts at position 1 and never
		// looks at position 0.
		waitFor("my motifs", () -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		for (int i = 1; i < list.getAdapter().getCount(); i++) {
			View r = row(list, i);
			if (title.equals(text(r, R.id.widget_niurrinfo_tv_motif))) {
				// The list receives the row's position, with 0 passed as the id.
				list.performItemClick(r, i, 0);
				return next(MotifDetailActivity.class);
			}
		}
		throw new AssertionError("no motif " + title);
	}

	// ---- jobs ----

	@Test
	public void createChecksTheNameAndTheStocksThenCreatesTheMotif() {
		MainActivity main = mainScreen(USER, PWD);
		main.findViewById(R.id.main_foot_add).performClick();
		CreateMotifActivity create = nextParcelled(CreateMotifActivity.class);
		View next = create.findViewById(R.id.create_next_btn);
		assertEquals("新建牛栏", text(create, R.id.create_tv_title));

		// Three names are refused in turn before a free one is accepted: one too short, one with
		// characters outside the allowed set, and one the user already has, which is opened as an
		// own motif in a later test.
		type(create, R.id.create_motif_title, "ab");
		toast(next, R.string.create_motif_name_short);
		type(create, R.id.create_motif_title, "牛栏 #1");
		toast(next, R.string.create_motif_name_reg);
		type(create, R.id.create_motif_title, "银行稳健");
		toast(next, R.string.creat_error_contain);
		type(create, R.id.create_motif_title, "新的牛栏");
		next.performClick();
		waitFor("step 2", () -> create.findViewById(R.id.create_stocks).getVisibility() == View.VISIBLE);

		// Going on with no stocks is refused first.
		toast(next, R.string.create_motif_img_min);
		AddStockActivity add = addStock(create);
		pick(search(add, "银行", 4), 0, 1, 2);
		finish(create, add);
		assertEquals(3, stocks(create).getAdapter().getCount());
		// With every weight at 0, cash is 100 and cash_num_over is shown; giving one stock 60 then
		// breaks the half limit.
		toast(next, R.string.cash_num_over);
		setWeight(create, 0, 60);
		toast(next, R.string.point_over_half);
		setWeight(create, 0, 40);
		setWeight(create, 1, 30);
		// Weights of 40, 30 and 0 leave one stock at zero.
		toast(next, R.string.detail_modify_zero);
		// Averaging spreads the 30 points of cash as 10 per stock, giving 50, 40 and 10, which the
		// detail lists at the end, and cash 0.
		create.findViewById(R.id.create_average_btn).performClick();
		assertEquals("0%", cash(create));

		// The third step shows the words panel, and the button label becomes the finish text.
		next.performClick();
		assertEquals(View.VISIBLE, create.findViewById(R.id.create_words).getVisibility());
		assertEquals("完 成", text(create, R.id.create_tv_next));
		// The space typed here is expected to be gone from the comment the detail shows.
		type(create, R.id.edt_words, "长期 持有");
		toast(next, R.string.creat_success);
		// The wizard's result moves the main pager to page 1, where "my motifs" reaches 6 entries,
		// including the new one.
		returnTo(main, create);
		assertEquals(1, ((ViewPager) main.findViewById(R.id.main_viewpager)).getCurrentItem());
		ListView mine = (ListView) main.findViewById(R.id.mymotif_list);
		waitFor("my motifs", () -> mine.getAdapter() != null && mine.getAdapter().getCount() == 6);
		assertTrue(texts(mine, R.id.widget_niurrinfo_tv_motif).contains("新的牛栏"));
		MotifDetailActivity detail = ownMotif(main, "新的牛栏");
		ListView held = (ListView) detail.findViewById(R.id.lsv_constituent_stock);
		waitFor("its stocks", () -> held.getAdapter() != null && held.getAdapter().getCount() == 3);
		assertEquals(List.of("华东银行", "江南银行", "深城银行"), texts(held, R.id.tv_stock_name));
		assertEquals(List.of("50%", "40%", "10%"), texts(held, R.id.tv_stock_point));
		waitFor("its day comment", () -> "长期持有".equals(text(detail, R.id.tv_user_comment)));

		// the next new motif starts empty, with all cash
		CreateMotifActivity again = wizardAtStep2(main, "又一个牛栏");
		assertEquals(0, stocks(again).getAdapter().getCount());
		assertEquals("100%", cash(again));
	}

	@Test
	public void chooseStocksByPlateAndKeywordRefusesWhatCannotBeBoughtAndReturnsTheChosen() {
		CreateMotifActivity create = wizardAtStep2(mainScreen(USER, PWD), "选股牛栏");
		AddStockActivity add = addStock(create);
		GridView grid = (GridView) add.findViewById(R.id.add_gv_plate);
		// There are 11 plates. Pressing "more" hides the button but keeps the count at 11.
		waitFor("plates", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 11);
		add.findViewById(R.id.add_btn_more).performClick();
		assertEquals(View.GONE, add.findViewById(R.id.add_btn_more).getVisibility());
		assertEquals(11, grid.getAdapter().getCount());

		// The plate lists three stocks. Row 1 is tagged limit-up and refused with a toast naming
		// it; row 0 is picked.
		ListView result = plate(add, "半导体", 3);
		assertEquals("涨停", text(row(result, 1), R.id.add_item_tag));
		toast(row(result, 1).findViewById(R.id.add_tv_add), "股票 微晶科技 涨停，不能调入！");
		pick(result, 0);
		// Back leaves the results and shows the default panel with the plates.
		add.findViewById(R.id.add_back).performClick();
		assertEquals(View.VISIBLE, add.findViewById(R.id.add_default_linear).getVisibility());
		result = plate(add, "石油", 1);
		assertEquals("停盘", text(row(result, 0), R.id.add_item_tag));
		toast(row(result, 0).findViewById(R.id.add_tv_add), "股票 海宁石化 已停牌 ，不能买调入！");

		// a keyword after a plate searches the keyword
		result = search(add, "6009", 2);
		// A delisted row is refused in the same way.
		assertEquals("退市", text(row(result, 1), R.id.add_item_tag));
		toast(row(result, 1).findViewById(R.id.add_tv_add), "股票 远山药业 已退市 ，不能买调入！");
		View first = row(result, 0);
		// Adding the same row a second time is refused with add_stock_code_contain.
		first.findViewById(R.id.add_tv_add).performClick();
		toast(first.findViewById(R.id.add_tv_add), R.string.add_stock_code_contain);
		// After these picks the chosen list holds 10: one from the plate, one from 6009, four
		// banks, and one, two and one from the last three searches.
		pick(search(add, "银行", 4), 0, 1, 2, 3);
		pick(search(add, "Nova Chip", 1), 0);
		pick(search(add, "6002", 2), 0, 1);
		pick(search(add, "6003", 1), 0);
		ListView chosen = (ListView) add.findViewById(R.id.add_lsv_chosed);
		assertEquals(10, chosen.getAdapter().getCount());
		// The last search's row is now tagged as chosen, and an eleventh pick is refused with
		// add_stock_num_over.
		assertEquals("已 选", text(row(result, 0), R.id.add_item_tag));
		toast(row(search(add, "6007", 2), 0).findViewById(R.id.add_tv_add), R.string.add_stock_num_over);

		// a stock taken off the chosen list does not join the motif
		assertEquals("华东银行", text(row(chosen, 2), R.id.add_item_name));
		// Removing chosen row 2 leaves 9. The wizard then receives exactly those nine, in the
		// order they were chosen.
		row(chosen, 2).findViewById(R.id.add_item_operate).performClick();
		assertEquals(9, chosen.getAdapter().getCount());
		finish(create, add);
		assertEquals(List.of("芯源半导体", "晨星医药", "江南银行", "深城银行", "港湾银行", "NovaChip", "长河证券", "启明证券", "安盛保险"),
				texts(stocks(create), R.id.create_item_name));
	}

	@Test
	public void aPlateWhoseStocksFailToLoadShowsNoneAndTheKeywordSearchStillWorks() throws Exception {
		// Asks the backend to fail the plate-stock path before the app starts. Both plates are
		// then expected to show no results while the keyword search still returns four.
		backend("fail", (Object) new String[] { "/api/plate/stocks" });
		CreateMotifActivity create = wizardAtStep2(mainScreen(USER, PWD), "选股牛栏");
		AddStockActivity add = addStock(create);
		GridView grid = (GridView) add.findViewById(R.id.add_gv_plate);
		waitFor("plates", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 11);
		plate(add, "半导体", 0);
		plate(add, "石油", 0);
		pick(search(add, "银行", 4), 0);
		finish(create, add);
		assertEquals(List.of("华东银行"), texts(stocks(create), R.id.create_item_name));
	}

	@Test
	public void aFailedSearchLeavesTheEarlierResultsAndPicksOutliveLeavingTheApp() throws Exception {
		CreateMotifActivity create = wizardAtStep2(mainScreen(USER, PWD), "离开牛栏");
		create.findViewById(R.id.create_linear_add).performClick();
		ActivityController<AddStockActivity> controller = nextParcelledController(AddStockActivity.class);
		AddStockActivity add = controller.get();
		ListView result = search(add, "银行", 4);
		pick(result, 0, 1);

		// the next search fails on the server
		backend("fail", (Object) new String[] { "/stock/getStockByKeyword" });
		type(add, R.id.add_ed_search, "6002");
		add.findViewById(R.id.add_tv_search).performClick();
		// Waits until no thread runs code nested in AddStockActivity, so the search worker has
		// ended. It then idles the looper so any posted answer is handled before the count is
		// checked.
		waitFor("the search to end", () -> worker(AddStockActivity.class.getName() + "$") == null);
		shadowOf(Looper.getMainLooper()).idle();
		// The failed search keeps the four earlier results.
		assertEquals(4, result.getAdapter().getCount());

		// the user switches to another app and back
		controller.pause().stop().restart().resume();
		ListView chosen = (ListView) add.findViewById(R.id.add_lsv_chosed);
		// Both picks survive the stop and restart and reach the wizard.
		assertEquals(List.of("华东银行", "江南银行"), texts(chosen, R.id.add_item_name));
		finish(create, add);
		assertEquals(List.of("华东银行", "江南银行"), texts(stocks(create), R.id.create_item_name));
	}

	@Test
	public void weightsAreSetWithTwoPickersWithinTheCashSplitEvenlyAndReturnedOnDelete() {
		CreateMotifActivity create = wizardAtStep2(mainScreen(USER, PWD), "权重牛栏");
		AddStockActivity add = addStock(create);
		pick(search(add, "银行", 4), 0, 1, 2);
		finish(create, add);
		// Three stocks at 0 leave all 100 in cash.
		assertEquals("100%", cash(create));

		AlertDialog dialog = weightDialog(create, 0);
		NumberPicker tens = picker(dialog, R.id.np_sw), units = picker(dialog, R.id.np_gw);
		// The tens picker goes up to 10 and units to 9, so 100 is entered as 10 and 0. The dialog
		// opens at the row's current weight, 0.
		assertEquals(10, tens.getMaxValue());
		assertEquals(9, units.getMaxValue());
		assertEquals(0, tens.getValue() * 10 + units.getValue());
		// Max fills in all the remaining cash, 100 here.
		dialog.findViewById(R.id.modify_max).performClick();
		assertEquals(100, tens.getValue() * 10 + units.getValue());
		tens.setValue(4);
		units.setValue(5);
		dialog.findViewById(R.id.modify_enter).performClick();
		assertFalse(dialog.isShowing());
		// Putting 45 on row 0 leaves 55 in cash.
		assertEquals("45%", text(row(stocks(create), 0), R.id.create_item_point));
		assertEquals("55%", cash(create));

		// the units run past what the cash allows
		dialog = weightDialog(create, 1);
		dialog.findViewById(R.id.modify_max).performClick();
		// Max now gives 55, the remaining cash.
		assertEquals(55, picker(dialog, R.id.np_sw).getValue() * 10 + picker(dialog, R.id.np_gw).getValue());
		// Units of 9 make 59, above the 55 in cash, so confirming is refused with create_low_zero
		// and the dialog stays open. Quitting keeps the row at 0.
		picker(dialog, R.id.np_gw).setValue(9);
		toast(dialog.findViewById(R.id.modify_enter), R.string.create_low_zero);
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.modify_quit).performClick();
		assertEquals("0%", text(row(stocks(create), 1), R.id.create_item_point));
		assertEquals("55%", cash(create));

		create.findViewById(R.id.create_average_btn).performClick();
		// Averaging adds the 55 of cash as 18, 18 and 19, with the extra point on the last row, so
		// row 0 becomes 63.
		assertEquals(List.of("63%", "18%", "19%"), texts(stocks(create), R.id.create_item_point));
		assertEquals("0%", cash(create));
		row(stocks(create), 0).findViewById(R.id.create_item_delete).performClick();
		assertEquals(List.of("江南银行", "深城银行"), texts(stocks(create), R.id.create_item_name));
		// Deleting the 63 row returns its weight to cash.
		assertEquals("63%", cash(create));
	}

	@Test
	public void editingOnesOwnMotifChecksTheWeightsAndLeavesAPendingChange() {
		MainActivity main = mainScreen(USER, PWD);
		MotifDetailActivity detail = ownMotif(main, "银行稳健");
		ListView held = (ListView) detail.findViewById(R.id.lsv_constituent_stock);
		waitFor("the stocks", () -> held.getAdapter() != null && held.getAdapter().getCount() >= 4);
		// The pending-change button is hidden before any edit.
		assertEquals(View.GONE, detail.findViewById(R.id.btn_detail_effect).getVisibility());

		detail.findViewById(R.id.btn_detail_set).performClick();
		CreateMotifActivity edit = nextParcelled(CreateMotifActivity.class);
		View done = edit.findViewById(R.id.create_next_btn);
		assertEquals("修改牛栏", text(edit, R.id.create_tv_title));
		// The edit hides the step navigation and starts from the motif's weights: 30, 20, 20, 20,
		// with 10 in cash.
		assertEquals(View.GONE, edit.findViewById(R.id.create_navigate).getVisibility());
		assertEquals(List.of("30%", "20%", "20%", "20%"), texts(stocks(edit), R.id.create_item_point));
		assertEquals("10%", cash(edit));
		// Each bad state is refused in turn. Row 1 at 0 gives a zero weight; row 0 at 60 goes
		// above half; row 0 at 20 gives 20, 0, 20, 20 and leaves 40 in cash.
		setWeight(edit, 1, 0);
		toast(done, R.string.detail_modify_zero);
		setWeight(edit, 0, 60);
		toast(done, R.string.point_over_half);
		setWeight(edit, 0, 20);
		toast(done, R.string.cash_num_over);
		// Deleting the zero row and adding one stock at 30 gives 20, 20, 20, 30, with 10 in cash.
		row(stocks(edit), 1).findViewById(R.id.create_item_delete).performClick();
		AddStockActivity add = addStock(edit);
		pick(search(add, "600701", 1), 0);
		finish(edit, add);
		setWeight(edit, 3, 30);
		assertEquals(List.of("华东银行", "安盛保险", "港湾银行", "云岭酒业"), texts(stocks(edit), R.id.create_item_name));
		assertEquals("10%", cash(edit));

		// After saving, the detail shows the pending button. Its dialog lists the four stocks with
		// their new weights and the cash row last.
		toast(done, R.string.detail_modify_success);
		returnTo(detail, edit);
		View pending = detail.findViewById(R.id.btn_detail_effect);
		assertEquals(View.VISIBLE, pending.getVisibility());
		pending.performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView changes = (ListView) dialog.findViewById(R.id.lsv_invalid);
		waitFor("the pending change", () -> changes.getAdapter() != null && changes.getAdapter().getCount() == 5);
		assertEquals(List.of("华东银行", "安盛保险", "港湾银行", "云岭酒业", "现金比例"), texts(changes, R.id.tv_stock_name));
		assertEquals(List.of("20%", "20%", "20%", "30%", "10%"), texts(changes, R.id.tv_stock_point));
		dialog.findViewById(R.id.btn_close).performClick();
		assertFalse(dialog.isShowing());
	}

	// ---- rules the jobs rest on ----

	@Test
	public void backGoesOneStepAtATimeAndANewWizardAfterACancelStartsEmpty() {
		MainActivity main = mainScreen(USER, PWD);
		CreateMotifActivity create = wizardAtStep2(main, "回退牛栏");
		AddStockActivity add = addStock(create);
		pick(search(add, "6002", 2), 0, 1);
		finish(create, add);
		create.findViewById(R.id.create_average_btn).performClick();
		View next = create.findViewById(R.id.create_next_btn), back = create.findViewById(R.id.create_back);
		next.performClick();
		assertEquals(View.VISIBLE, create.findViewById(R.id.create_words).getVisibility());

		// One back from step 3 returns to step 2 with its labels restored and the averaged 50/50
		// weights kept.
		back.performClick();
		assertEquals(View.GONE, create.findViewById(R.id.create_words).getVisibility());
		assertEquals(View.VISIBLE, create.findViewById(R.id.create_stocks).getVisibility());
		assertEquals(string(R.string.create_next), text(create, R.id.create_tv_next));
		assertEquals(string(R.string.main_forward), text(create, R.id.create_tv_forward));
		assertEquals(List.of("50%", "50%"), texts(stocks(create), R.id.create_item_point));
		// Further backs go to step 1, then finish the wizard.
		back.performClick();
		assertEquals(View.VISIBLE, create.findViewById(R.id.create_title).getVisibility());
		back.performClick();
		assertTrue(create.isFinishing());

		// Reusing the name after the cancel still gives an empty wizard, which refuses to go on
		// without stocks.
		CreateMotifActivity again = wizardAtStep2(main, "回退牛栏");
		assertEquals(0, stocks(again).getAdapter().getCount());
		assertEquals("100%", cash(again));
		toast(again.findViewById(R.id.create_next_btn), R.string.create_motif_img_min);
	}

	@Test
	public void aNewMotifNeverStartsWithTheStocksOrCashOfAnEdit() {
		MainActivity main = mainScreen(USER, PWD);
		// Three ways out of an edit are checked: the screen's back button, a successful save, and
		// the device back key. After each, a new wizard must start empty.
		MotifDetailActivity detail = ownMotif(main, "白酒龙头");
		ListView held = (ListView) detail.findViewById(R.id.lsv_constituent_stock);
		waitFor("the stocks", () -> held.getAdapter() != null && held.getAdapter().getCount() >= 3);
		detail.findViewById(R.id.btn_detail_set).performClick();
		CreateMotifActivity edit = nextParcelled(CreateMotifActivity.class);
		// The edit holds 10 in cash before it is left.
		assertEquals("10%", cash(edit));
		edit.findViewById(R.id.create_back).performClick();
		returnTo(detail, edit);
		newWizardStartsEmpty(main);

		detail.findViewById(R.id.btn_detail_set).performClick();
		edit = nextParcelled(CreateMotifActivity.class);
		edit.findViewById(R.id.create_average_btn).performClick();
		toast(edit.findViewById(R.id.create_next_btn), R.string.detail_modify_success);
		returnTo(detail, edit);
		newWizardStartsEmpty(main);

		// left by the device's back key
		detail.findViewById(R.id.btn_detail_set).performClick();
		edit = nextParcelled(CreateMotifActivity.class);
		edit.onBackPressed();
		returnTo(detail, edit);
		newWizardStartsEmpty(main);
	}

	/** A new wizard at step 2 holds no stocks and all cash; it is then backed out of. */
	private static void newWizardStartsEmpty(MainActivity main) {
		CreateMotifActivity create = wizardAtStep2(main, "编辑之后");
		assertEquals(0, stocks(create).getAdapter().getCount());
		assertEquals("100%", cash(create));
		// The first back goes from step 2 to step 1, and the second finishes the wizard.
		create.findViewById(R.id.create_back).performClick();
		create.findViewById(R.id.create_back).performClick();
	}

	@Test
	public void aPendingChangeShowsItsButtonWhenTheDetailOpensWithTheNewWeightsAndTheCash() {
		MotifDetailActivity detail = ownMotif(mainScreen(USER, PWD), "科技成长");
		View pending = detail.findViewById(R.id.btn_detail_effect);
		// The button appears on opening, with no edit made in this test.
		waitFor("the pending-changes button", () -> pending.getVisibility() == View.VISIBLE);
		pending.performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView changes = (ListView) dialog.findViewById(R.id.lsv_invalid);
		waitFor("the pending change", () -> changes.getAdapter() != null && changes.getAdapter().getCount() == 5);
		assertEquals(List.of("芯源半导体", "云帆软件", "星河科技", "美居电器", "现金比例"), texts(changes, R.id.tv_stock_name));
		// The cash row has an empty code.
		assertEquals(List.of("000301", "000401", "08801", "000501", ""), texts(changes, R.id.tv_stock_code));
		// the detail's own load ends here, not in the next test (it writes the shared stock list)
		ListView held = (ListView) detail.findViewById(R.id.lsv_constituent_stock);
		waitFor("the stocks", () -> held.getAdapter().getCount() > 0);
	}

	@Test
	public void elevenStocksReachTheWizardOnlyWhenABroughtStockIsTakenOffInTheChooserAndAreRefused() {
		CreateMotifActivity create = wizardAtStep2(mainScreen(USER, PWD), "十一只股");
		AddStockActivity add = addStock(create);
		pick(search(add, "银行", 4), 0, 1, 2, 3);
		// Four banks plus six of the eleven "600" results make 10.
		pick(search(add, "600", 11), 2, 3, 4, 5, 6, 7);
		finish(create, add);
		assertEquals(10, stocks(create).getAdapter().getCount());

		add = addStock(create);
		ListView chosen = (ListView) add.findViewById(R.id.add_lsv_chosed);
		ListView result = search(add, "6009", 2);
		// Reopening the chooser shows the wizard's 10 stocks as chosen, so a new pick is refused.
		assertEquals(10, chosen.getAdapter().getCount());
		toast(row(result, 0).findViewById(R.id.add_tv_add), R.string.add_stock_num_over);
		// Removing a chosen stock frees a slot. The wizard keeps that stock and also gains the new
		// one, so 11 arrive and going on is refused with create_motif_img_max.
		row(chosen, 0).findViewById(R.id.add_item_operate).performClick();
		pick(result, 0);
		finish(create, add);
		assertEquals(11, stocks(create).getAdapter().getCount());
		toast(create.findViewById(R.id.create_next_btn), R.string.create_motif_img_max);
	}
}
