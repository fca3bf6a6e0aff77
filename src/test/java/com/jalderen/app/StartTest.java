/*
 * Covers the ways the app starts from its splash screen: the first-run guide, sign-up, log-in,
 * automatic log-in with stored credentials, a stored log-in that is refused, an offline start, and
 * the main screen's footer and back-key handling. Each test starts an activity and follows the
 * ones it launches with next. Form checks report through toasts, so each step waits for its toast
 * before the next input is typed.
 */
package com.jalderen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalderen.app.context.AppConfig;
import com.jalderen.app.ui.LoginActivity;
import com.jalderen.app.ui.MainActivity;
import com.jalderen.app.ui.SignActivity;
import com.jalderen.app.ui.SplashActivity;

import java.security.Permission;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** First-run guide, sign up, log in, automatic log-in, offline start and the main screen. */
public class StartTest extends AppTest {

	@Test
	public void firstStartShowsTheGuideThenTheGuestMainScreen() {
		SplashActivity splash = start(SplashActivity.class);
		ViewPager pager = (ViewPager) splash.findViewById(R.id.splashpager);
		LinearLayout dots = (LinearLayout) splash.findViewById(R.id.splashlayout);
		View button = splash.findViewById(R.id.splash_btn);
		// Five guide pages, each with one dot; the selected dot follows the current page, and only
		// the last page shows the button and hides the dots.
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
		// The guest main screen has no footer and a single page, against four pages for a
		// logged-in user.
		assertEquals(View.GONE, main.findViewById(R.id.main_foot_linear).getVisibility());
		assertEquals(1, ((ViewPager) main.findViewById(R.id.main_viewpager)).getAdapter().getCount());
	}

	/** A later start, not logged in: the splash goes to Login. */
	private static LoginActivity loginScreen() {
		// loginTimes set to "1" makes the splash skip the first-run guide.
		AppConfig.getAppConfig(RuntimeEnvironment.getApplication()).setPreferences("loginTimes", "1");
		start(SplashActivity.class);
		return next(LoginActivity.class);
	}

	@Test
	public void signUpChecksTheFormThenRegistersLogsInAndOpensTheMainScreen() {
		loginScreen().findViewById(R.id.login_btn_sign).performClick();
		SignActivity sign = next(SignActivity.class);
		View submit = sign.findViewById(R.id.sign_next_btn);

		// Each submit changes one field to reach the next check: an empty name, a password with a
		// space and '!', a six-character password, then a two-character name with a valid
		// password.
		submit.performClick();
		waitForToast(string(R.string.msg_login_user_null));
		type(sign, R.id.sign_edt_user, "newcomer");
		type(sign, R.id.sign_edt_mima, "bad pass!");
		submit.performClick();
		waitForToast(string(R.string.msg_sign_fail_pwd_ill));
		type(sign, R.id.sign_edt_mima, "short1");
		submit.performClick();
		waitForToast(string(R.string.msg_sing_text_fail));
		type(sign, R.id.sign_edt_user, "nc");
		type(sign, R.id.sign_edt_mima, "password1");
		submit.performClick();
		waitForToast(string(R.string.msg_sign_fail_user_ill));

		// the name field checks a taken name with the backend when it loses focus
		type(sign, R.id.sign_edt_user, USER);
		// Focusing the name field and then the phone field makes the name field lose focus, which
		// starts the backend check for a taken name.
		sign.findViewById(R.id.sign_edt_user).requestFocus();
		sign.findViewById(R.id.sign_edt_phone).requestFocus();
		waitForToast(string(R.string.msg_sign_fail_name));

		type(sign, R.id.sign_edt_user, "newcomer");
		type(sign, R.id.sign_edt_phone, "13800000000");
		type(sign, R.id.sign_edt_mima, "password1");
		submit.performClick();
		MainActivity main = next(MainActivity.class);
		assertEquals(string(R.string.msg_sing_success), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_foot_linear).getVisibility());
		assertEquals(4, ((ViewPager) main.findViewById(R.id.main_viewpager)).getAdapter().getCount());

		// what was stored logs the new user in at the next start
		start(SplashActivity.class);
		next(MainActivity.class);
		assertEquals("newcomer", AppConfig.getAppConfig(main).get("userName"));
	}

	@Test
	public void logInChecksTheFieldsRefusesAWrongPasswordAndOpensTheMainScreen() throws Exception {
		LoginActivity login = loginScreen();
		View button = login.findViewById(R.id.login_btn_login);
		button.performClick();
		waitForToast(string(R.string.msg_login_user_null));
		type(login, R.id.login_edt_user, USER);
		button.performClick();
		waitForToast(string(R.string.msg_login_pwd_null));

		type(login, R.id.login_edt_pwd, "wrongpassword");
		button.performClick();
		waitForToast(string(R.string.msg_login_error));
		// A wrong password starts no activity and keeps the login screen open.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertFalse(login.isFinishing());

		type(login, R.id.login_edt_pwd, PWD);
		button.performClick();
		next(MainActivity.class);
		waitForToast(string(R.string.msg_login_success));
		assertTrue(login.isFinishing());
		assertEquals(USER, AppConfig.getAppConfig(login).get("userName"));
		// the password, the session cookie and the main screen's requests went over HTTPS only
		assertEquals(List.of(), backend("cleartext"));
	}

	@Test
	public void aLaterStartLogsInByItselfAndGoesStraightToTheMainScreen() {
		MainActivity main = mainScreen(USER, PWD);
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_foot_linear).getVisibility());
	}

	@Test
	public void aStoredLoginTheBackendRefusesGoesToLogin() {
		// Stored credentials with a wrong password are sent at start and refused, so the splash
		// goes to login.
		loggedInBefore(USER, "notthepassword");
		start(SplashActivity.class);
		next(LoginActivity.class);
	}

	@Test
	public void anOfflineStartGoesToLoginWithTheNetworkToast() {
		loggedInBefore(USER, PWD);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the device count as offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		start(SplashActivity.class);
		next(LoginActivity.class);
		assertEquals(string(R.string.network_not_connected), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theFooterAndSwipesSwitchTheFourPagesAndBackTwiceExits() {
		MainActivity main = mainScreen(USER, PWD);
		ViewPager pager = (ViewPager) main.findViewById(R.id.main_viewpager);
		int white = main.getResources().getColor(R.color.white);
		main.findViewById(R.id.main_foot_attend).performClick();
		// The attend footer selects page 2 and turns its label white.
		assertEquals(2, pager.getCurrentItem());
		assertEquals(white, ((TextView) main.findViewById(R.id.foot_txt_attend)).getCurrentTextColor());
		// Switching the pager directly, as a swipe does, moves the white label to the settings
		// footer and takes it off the attend footer.
		pager.setCurrentItem(3);
		assertEquals(white, ((TextView) main.findViewById(R.id.foot_txt_set)).getCurrentTextColor());
		assertTrue(white != ((TextView) main.findViewById(R.id.foot_txt_attend)).getCurrentTextColor());
		main.findViewById(R.id.main_foot_rank).performClick();
		assertEquals(0, pager.getCurrentItem());

		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first Back only shows the toast.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(string(R.string.back_info), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		// The installed manager permits every other permission check, so restoring the old manager
		// still works, and it turns System.exit into a SecurityException so the second Back can be
		// observed without ending the test run.
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
			fail("the second Back should end the process");
		} catch (SecurityException expected) {
			// The activity is already finishing when the exit is attempted.
			assertTrue(main.isFinishing());
		} finally {
			// Restored in finally so that later tests run without the exit trap even if an
			// assertion fails.
			System.setSecurityManager(before);
		}
	}
}
