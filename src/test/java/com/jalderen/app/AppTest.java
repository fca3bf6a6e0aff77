package com.jalderen.app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalderen.app.common.CyptoUtils;
import com.jalderen.app.context.AppConfig;
import com.jalderen.app.ui.MainActivity;
import com.jalderen.app.ui.SplashActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Base of the app's tests: every test starts as a fresh process (the app's static fields back at
 * their first values) against the backend replacement in stubs/ reset to its seed.
 */
@RunWith(AppRunner.class)
public abstract class AppTest {
	/** Seed users of stubs/data/seed.json. */
	protected static final String USER = "laoniu", PWD = "niuniu2015";

	private static Map<Field, Object> firstValues;

	@Before
	public void freshProcess() throws Exception {
		backend("start");
		backend("reset");
		if (firstValues == null) {
			firstValues = new LinkedHashMap<Field, Object>();
			collect(new File("target/classes"), "");
			for (Field f : firstValues.keySet()) {
				firstValues.put(f, copy(f.get(null)));
			}
		} else {
			for (Map.Entry<Field, Object> e : firstValues.entrySet()) {
				e.getKey().set(null, copy(e.getValue()));
			}
		}
		// Binds the settings singleton to this test's application at once, before a late worker of
		// the last test can bind it to that test's, whose settings would then be read here.
		AppConfig.getAppConfig(RuntimeEnvironment.getApplication());
	}

	/**
	 * Lets this test's workers finish, so that none of them answers into the next test (a late request
	 * without the next test's session makes the app log in again, and the requests sent meanwhile carry no session).
	 */
	@After
	public void workersDone() throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		for (Thread t; (t = worker("com.jalderen.app.")) != null && System.currentTimeMillis() < end;) {
			t.join(100);
		}
	}

	/** Another running thread in code whose class name starts with the prefix. */
	protected static Thread worker(String classPrefix) {
		for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
			for (StackTraceElement e : t.getValue()) {
				if (t.getKey() != Thread.currentThread() && e.getClassName().startsWith(classPrefix)) {
					return t.getKey();
				}
			}
		}
		return null;
	}

	private void collect(File dir, String pkg) throws Exception {
		for (File f : dir.listFiles()) {
			String name = pkg + f.getName();
			if (f.isDirectory()) {
				collect(f, name + ".");
			} else if (name.startsWith("com.jalderen.app.") && name.endsWith(".class") && !name.contains(".R$")) {
				Class<?> c = Class.forName(name.substring(0, name.length() - 6), true, getClass().getClassLoader());
				for (Field field : c.getDeclaredFields()) {
					int m = field.getModifiers();
					if (Modifier.isStatic(m) && !Modifier.isFinal(m)) {
						field.setAccessible(true);
						firstValues.put(field, null);
					}
				}
			}
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static Object copy(Object value) {
		if (value instanceof List) {
			return new ArrayList((List) value);
		}
		if (value instanceof Map) {
			return new HashMap((Map) value);
		}
		return value;
	}

	/** Calls a static method of the backend replacement, loaded once per JVM by the system class loader. */
	protected static Object backend(String method, Object... args) throws Exception {
		Class<?> backend = ClassLoader.getSystemClassLoader().loadClass("stubserver.Backend");
		for (java.lang.reflect.Method m : backend.getMethods()) {
			if (m.getName().equals(method) && m.getParameterCount() == args.length) {
				return m.invoke(null, args);
			}
		}
		throw new NoSuchMethodException(method);
	}

	/** Stores what LoginActivity stores after a log-in, so the next start logs in by itself. */
	protected static void loggedInBefore(String user, String pwd) {
		AppConfig config = AppConfig.getAppConfig(RuntimeEnvironment.getApplication());
		config.setPreferences("loginTimes", "1");
		config.setPreferences("userName", user);
		config.setPreferences("pwd", CyptoUtils.encode("CRYPTO_KEY_PLACEHOLDER", pwd));
		config.setPreferences("isRememberMe", "true");
	}

	/** A start after that user logged in before: the splash logs in by itself and opens the main screen. */
	protected static MainActivity mainScreen(String user, String pwd) {
		loggedInBefore(user, pwd);
		start(SplashActivity.class);
		return next(MainActivity.class);
	}

	/** Runs the main looper, and the workers that post to it, until the condition holds. */
	protected static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Waits for the next activity the app starts, checks its class, and brings it up with its intent. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Class<T> expected) {
		final Intent[] started = new Intent[1];
		waitFor(expected.getSimpleName() + " to start", () -> {
			started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			return started[0] != null;
		});
		assertNotNull(started[0].getComponent());
		if (!expected.getName().equals(started[0].getComponent().getClassName())) {
			fail("started " + started[0].getComponent().getClassName() + ", not " + expected.getName());
		}
		return (T) Robolectric.buildActivity(expected, started[0]).setup().get();
	}

	/** Brings up the launcher activity as the system does at a start. */
	protected static <T extends Activity> T start(Class<T> launcher) {
		return Robolectric.buildActivity(launcher).setup().get();
	}

	protected static void waitForToast(String text) {
		waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected static int colour(int id) {
		return RuntimeEnvironment.getApplication().getResources().getColor(id);
	}

	/** A private field of o, declared in class c. */
	@SuppressWarnings("unchecked")
	protected static <T> T field(Object o, Class<?> c, String name) {
		try {
			Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			return (T) f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	protected static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	protected static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** Pulls a list down by dy pixels from its top and lets go. */
	protected static void pull(ListView list, int dy) {
		long t = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 10 + dy, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 10 + dy, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
