/*
 * Drives the settings tab and the screens it opens as real activities, with native graphics so
 * that bitmaps can be read pixel by pixel. Each test logs in through settings, which stores the
 * main screen in a field the helpers share. A picture is identified by the colour at its centre,
 * compared with alike to allow for JPEG loss. changePicture chains the tap, the gallery pick, the
 * clip, the wait for the upload and handBack, because the finished picture screen's result has to
 * be delivered to its opener by the test. Backend behaviour is switched with backend calls before
 * the screens start.
 */
package com.jalderen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalderen.app.context.AppConfig;
import com.jalderen.app.ui.LoginActivity;
import com.jalderen.app.ui.MainActivity;
import com.jalderen.app.ui.MotifDetailActivity;
import com.jalderen.app.ui.SettingAboutActivity;
import com.jalderen.app.ui.SettingHelpActivity;
import com.jalderen.app.ui.SettingUserPictureActivity;
import com.jalderen.app.ui.SplashActivity;
import com.jalderen.app.ui.UserInfoActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Settings tab: the page, the picture change, the account page and log out, the campaign flag, update, help, about. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest extends AppTest {
	/** The seed's pictures (laoniu's, xiaoma's, bullrider's), the placeholder, and the one picked in the gallery. */
	private static final int ORANGE = 0xE67E22, PURPLE = 0x8E44AD, TEAL = 0x16A085, GREY = 0x9E9E9E, PICKED = 0x1E90FF;

	/**
	 * Set by every call to settings and replaced by a later call, so a test that logs in twice
	 * reads only the newest main screen from then on.
	 */
	private MainActivity main;

	/** Starts the app logged in as the user and opens the settings tab. */
	private void settings(String user, String pwd) {
		main = mainScreen(user, pwd);
		// The footer tap switches the main pager to the settings page, whose views are then read
		// through main.
		main.findViewById(R.id.main_foot_set).performClick();
	}

	/** The colour at the middle of the picture an image view holds. */
	private static int picture(View view) {
		// The cast assumes the view is an ImageView holding a BitmapDrawable; any other drawable
		// throws ClassCastException.
		Bitmap b = ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
		// The mask drops the alpha byte so the result compares directly with the RGB constants,
		// e.g. opaque 0xFFE67E22 becomes 0xE67E22.
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2) & 0xFFFFFF;
	}

	/** Colours alike but for JPEG's rounding. */
	private static boolean alike(int a, int b) {
		// Shifts of 0, 8 and 16 select blue, green and red, and each channel may differ by at most
		// 6. For example, 0xE67E22 and 0xE47F24 differ by 2, 1 and 2 and count as alike, while a
		// blue of 0x2A against 0x22 differs by 8 and fails.
		for (int s = 0; s < 24; s += 8) {
			if (Math.abs((a >> s & 0xFF) - (b >> s & 0xFF)) > 6) {
				return false;
			}
		}
		return true;
	}

	private static void waitForPicture(View view, int colour) {
		// Pictures load asynchronously, so this polls until the centre colour matches; the label
		// gives the colour in hex for the failure message.
		waitFor("picture " + Integer.toHexString(colour), () -> alike(picture(view), colour));
	}

	private static int textColour(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getCurrentTextColor();
	}

	/** Answers the gallery that the picture screen opens with a picture of one colour. */
	private static void pick(SettingUserPictureActivity screen) {
		screen.findViewById(R.id.id_action_loadPicture).performClick();
		// getNextStartedActivity removes the intent from the queue, so later checks for a started
		// activity do not see the gallery.
		Intent gallery = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		// An 80 by 60 solid PICKED image is encoded as lossless PNG, so any colour drift comes
		// only from the app's own handling.
		Bitmap photo = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
		photo.eraseColor(0xFF000000 | PICKED);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		photo.compress(Bitmap.CompressFormat.PNG, 100, png);
		Uri uri = Uri.parse("content://media/external/images/media/7");
		// The bytes are registered under the URI so that the screen's content resolver returns
		// them when it opens the URI from the result; the URI only has to match the one in the
		// result.
		shadowOf(screen.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
		// RESULT_OK with the URI as data is what a gallery returns after a pick.
		shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(uri));
	}

	/** Hands the result the picture screen finished with to the screen that opened it. */
	private static void handBack(SettingUserPictureActivity screen, Activity from) {
		// The screen must already have finished, or its result code and intent would not be final.
		assertTrue(screen.isFinishing());
		// Passing the picture screen's own intent lets the opener receive the result under the
		// request it started the screen with.
		shadowOf(from).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	/** Taps the picture; the picture screen shows it, takes a new one from the gallery, uploads it and returns it. */
	private static void changePicture(Activity from, int viewId) {
		from.findViewById(viewId).performClick();
		SettingUserPictureActivity screen = next(SettingUserPictureActivity.class);
		// Before a pick, the screen shows the current picture, ORANGE for the default user.
		assertTrue(alike(picture(screen.findViewById(R.id.id_clipImageLayout)), ORANGE));
		pick(screen);
		screen.findViewById(R.id.id_action_clip).performClick();
		// The upload runs asynchronously and the screen finishes only once it succeeds, so the
		// success toast is checked afterwards.
		waitFor("the upload", screen::isFinishing);
		assertEquals(string(R.string.user_pic_set_success), ShadowToast.getTextOfLatestToast());
		handBack(screen, from);
		// The opener shows the new picture taken from the returned result.
		assertTrue(alike(picture(from.findViewById(viewId)), PICKED));
	}

	@Test
	public void theSettingsPageShowsNamePictureWeChatBindingAndTheUpdateBadge() throws Exception {
		// Publishing version 2 makes the backend report a newer version, which is what shows the
		// update badge.
		backend("setPublishedVersion", 2);
		settings(USER, PWD);
		assertEquals(USER, text(main, R.id.set_tv_user));
		View avatar = main.findViewById(R.id.set_iv_user);
		waitForPicture(avatar, ORANGE);
		// The main_weixin text colour marks a bound WeChat account; an unbound one is shown in
		// divider_line.
		assertEquals(colour(R.color.main_weixin), textColour(main, R.id.set_tv_wx));
		waitFor("the update badge", () -> main.findViewById(R.id.set_btn_update).getVisibility() == View.VISIBLE);
		// drawn as a circle in its border: clear corners, the border colour on the rim, the picture inside
		Bitmap shown = Bitmap.createBitmap(avatar.getWidth(), avatar.getHeight(), Bitmap.Config.ARGB_8888);
		avatar.draw(new Canvas(shown));
		// The centre coordinate is used for both axes, which assumes a square view. The corner at
		// (2,2) must be fully transparent, the top rim at row 1 must equal the border colour
		// exactly, and row 4 already lies inside the circle and shows the picture.
		int middle = shown.getWidth() / 2;
		assertEquals(0, Color.alpha(shown.getPixel(2, 2)));
		assertEquals(colour(R.color.divider_line), shown.getPixel(middle, 1));
		assertTrue(alike(shown.getPixel(middle, middle), ORANGE));
		assertTrue(alike(shown.getPixel(middle, 4), ORANGE));
	}

	@Test
	public void thePictureChangedOnTheSettingsPageIsUploadedAndShownThere() throws Exception {
		settings(USER, PWD);
		waitForPicture(main.findViewById(R.id.set_iv_user), ORANGE);
		changePicture(main, R.id.set_iv_user);
		// the backend serves the new picture: the account page loads it
		main.findViewById(R.id.view_click).performClick();
		waitForPicture(next(UserInfoActivity.class).findViewById(R.id.user_iv_user), PICKED);
	}

	@Test
	public void thePictureChangedOnTheAccountPageIsShownThere() throws Exception {
		settings(USER, PWD);
		// set_info_detail is a second way into the account page.
		main.findViewById(R.id.set_info_detail).performClick();
		UserInfoActivity account = next(UserInfoActivity.class);
		waitForPicture(account.findViewById(R.id.user_iv_user), ORANGE);
		changePicture(account, R.id.user_iv_user);
	}

	@Test
	public void thePictureChangedOnOnesOwnMotifIsShownThere() throws Exception {
		settings(USER, PWD);
		main.findViewById(R.id.main_foot_motif).performClick();
		ListView list = (ListView) main.findViewById(R.id.mymotif_list);
		// Waits until there are at least two rows so position 1 exists, then opens that motif's
		// detail page.
		waitFor("my motifs", () -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		list.performItemClick(null, 1, 0);
		MotifDetailActivity detail = next(MotifDetailActivity.class);
		waitForPicture(detail.findViewById(R.id.iv_set_user), ORANGE);
		changePicture(detail, R.id.iv_set_user);
	}

	@Test
	public void theAccountPageShowsNameAndPictureAndLogOutGoesToLoginForGood() throws Exception {
		settings(USER, PWD);
		main.findViewById(R.id.view_click).performClick();
		UserInfoActivity account = next(UserInfoActivity.class);
		assertEquals(USER, text(account, R.id.user_tv_name));
		waitForPicture(account.findViewById(R.id.user_iv_user), ORANGE);
		assertEquals(colour(R.color.main_weixin), textColour(account, R.id.user_tv_wx));

		account.findViewById(R.id.user_out_btn).performClick();
		// peek leaves the intent in the queue so that next can still take LoginActivity from it.
		Intent login = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		// assertEquals on the whole flag set means the login intent carries these two flags and no
		// others, which clears the back stack.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
		next(LoginActivity.class);
		AppConfig config = AppConfig.getAppConfig(account);
		// Logging out clears the stored name and password, so the restart from the splash must
		// land on login instead of logging in automatically.
		assertNull(config.get("userName"));
		assertNull(config.get("pwd"));
		start(SplashActivity.class);
		next(LoginActivity.class);
	}

	@Test
	public void theCampaignButtonLeavesAndJoinsAsTheBackendRecords() throws Exception {
		settings(USER, PWD);
		TextView button = (TextView) main.findViewById(R.id.set_tv_action);
		waitFor("the campaign button", () -> button.getVisibility() == View.VISIBLE);
		// The label and blue background mark a member; after a click, the other label and a white
		// background mark a non-member.
		assertEquals("我是申花球迷", button.getText().toString());
		assertEquals(colour(R.color.main_blue), ((ColorDrawable) button.getBackground()).getColor());
		button.performClick();
		waitFor("leaving", () -> "成为申花球迷".equals(button.getText().toString()));
		assertEquals(colour(R.color.white), ((ColorDrawable) button.getBackground()).getColor());

		// the next start shows what the backend kept, and the button joins again
		settings(USER, PWD);
		TextView again = (TextView) main.findViewById(R.id.set_tv_action);
		waitFor("the campaign button", () -> again.getVisibility() == View.VISIBLE);
		assertEquals("成为申花球迷", again.getText().toString());
		again.performClick();
		waitFor("joining", () -> "我是申花球迷".equals(again.getText().toString()));
		assertEquals(colour(R.color.main_blue), ((ColorDrawable) again.getBackground()).getColor());
	}

	@Test
	public void aFailedCampaignCheckHidesTheButtonButKeepsPictureAndBindingOnBothPages() throws Exception {
		// Only the campaign status path fails, so the other requests still succeed and the picture
		// and binding must still appear.
		backend("fail", (Object) new String[] { "/active/isShenhua" });
		settings(USER, PWD);
		waitForPicture(main.findViewById(R.id.set_iv_user), ORANGE);
		assertEquals(colour(R.color.main_weixin), textColour(main, R.id.set_tv_wx));
		assertEquals(View.GONE, main.findViewById(R.id.set_tv_action).getVisibility());
		main.findViewById(R.id.view_click).performClick();
		UserInfoActivity account = next(UserInfoActivity.class);
		waitForPicture(account.findViewById(R.id.user_iv_user), ORANGE);
		assertEquals(colour(R.color.main_weixin), textColour(account, R.id.user_tv_wx));
	}

	@Test
	public void theUpdateRowReportsWhetherANewerVersionIsPublished() throws Exception {
		settings(USER, PWD);
		main.findViewById(R.id.set_linear_update).performClick();
		// With the default published version the check reports that the app is up to date; after
		// raising it to 2 the same row reports 1.1 as the newer version.
		waitForToast("当前已经是最新版本");
		backend("setPublishedVersion", 2);
		main.findViewById(R.id.set_linear_update).performClick();
		waitForToast("发现新版本：1.1");
	}

	@Test
	public void helpListsItsTwelveEntriesAndItsBackButtonsCloseIt() {
		settings(USER, PWD);
		main.findViewById(R.id.set_linear_qa).performClick();
		SettingHelpActivity help = next(SettingHelpActivity.class);
		ListView list = (ListView) help.findViewById(R.id.ListViewHelp);
		// getView with a null convertView inflates the first row so its title can be read.
		assertEquals(12, list.getAdapter().getCount());
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("如何绑定微信？", text(first, R.id.tv_help_title));
		// Both back controls are checked, each on a freshly opened help page, since the first one
		// finishes the screen.
		help.findViewById(R.id.help_back_button).performClick();
		assertTrue(help.isFinishing());
		main.findViewById(R.id.set_linear_qa).performClick();
		help = next(SettingHelpActivity.class);
		help.findViewById(R.id.img_help_back).performClick();
		assertTrue(help.isFinishing());
	}

	@Test
	public void aboutShowsTheVersionAndItsBackButtonsCloseIt() {
		settings(USER, PWD);
		main.findViewById(R.id.set_linear_us).performClick();
		SettingAboutActivity about = next(SettingAboutActivity.class);
		// The About page shows the version name 1.0.
		assertEquals("1.0", text(about, R.id.aboutVersion));
		about.findViewById(R.id.about_back_button).performClick();
		assertTrue(about.isFinishing());
		main.findViewById(R.id.set_linear_us).performClick();
		about = next(SettingAboutActivity.class);
		about.findViewById(R.id.img_about_back).performClick();
		assertTrue(about.isFinishing());
	}

	@Test
	public void theSettingsPageFollowsEachUsersBindingPictureAndCampaign() {
		// not bound, out of the campaign: the button offers to join
		settings("xiaoma", "xiaoma2015");
		waitForPicture(main.findViewById(R.id.set_iv_user), PURPLE);
		assertEquals(colour(R.color.divider_line), textColour(main, R.id.set_tv_wx));
		assertEquals(View.VISIBLE, main.findViewById(R.id.set_tv_action).getVisibility());
		assertEquals("成为申花球迷", text(main, R.id.set_tv_action));
		// no campaign status (0): no button
		settings("bullrider", "ride4ever");
		waitForPicture(main.findViewById(R.id.set_iv_user), TEAL);
		assertEquals(View.GONE, main.findViewById(R.id.set_tv_action).getVisibility());
		// bound, with no picture: the placeholder stays
		settings("stockfan", "fan12345678");
		// This account has no picture to wait for, so the test waits on the binding colour, after
		// which the GREY placeholder must still be shown.
		waitFor("the bound colour", () -> textColour(main, R.id.set_tv_wx) == colour(R.color.main_weixin));
		assertTrue(alike(picture(main.findViewById(R.id.set_iv_user)), GREY));
	}

	@Test
	public void aCancelledOrRefusedChangeKeepsThePictureAndAnothersMotifOffersNone() {
		settings(USER, PWD);
		// a followed motif's picture is its owner's: tapping it opens nothing
		main.findViewById(R.id.main_foot_attend).performClick();
		ListView follows = (ListView) main.findViewById(R.id.attend_list);
		waitFor("the follows", () -> follows.getAdapter() != null && follows.getAdapter().getCount() > 0);
		follows.performItemClick(null, 0, 0);
		MotifDetailActivity detail = next(MotifDetailActivity.class);
		detail.findViewById(R.id.iv_set_user).performClick();
		// null means the tap on a followed motif's picture started no activity.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		// Returns to the settings tab on the same main screen to test the change screen itself.
		main.findViewById(R.id.main_foot_set).performClick();
		View avatar = main.findViewById(R.id.set_iv_user);
		waitForPicture(avatar, ORANGE);
		// the gallery left without a pick, then cancel: the picture stays
		avatar.performClick();
		SettingUserPictureActivity screen = next(SettingUserPictureActivity.class);
		screen.findViewById(R.id.id_action_loadPicture).performClick();
		Intent gallery = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// A cancelled result with null data must leave the current picture on the clip view.
		shadowOf(screen).receiveResult(gallery, Activity.RESULT_CANCELED, null);
		assertTrue(alike(picture(screen.findViewById(R.id.id_clipImageLayout)), ORANGE));
		// Cancelling finishes the screen, and handing its result back must leave the avatar
		// unchanged.
		screen.findViewById(R.id.id_action_pictureCancel).performClick();
		handBack(screen, main);
		assertTrue(alike(picture(avatar), ORANGE));

		// without a session the backend refuses the upload: the screen stays and says so
		AppConfig.getAppConfig(main).removePreferences("Cookie");
		avatar.performClick();
		screen = next(SettingUserPictureActivity.class);
		pick(screen);
		screen.findViewById(R.id.id_action_clip).performClick();
		waitForToast("头像上传失败");
		assertFalse(screen.isFinishing());
	}
}
