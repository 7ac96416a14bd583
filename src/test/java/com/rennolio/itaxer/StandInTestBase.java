package com.rennolio.itaxer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.rennolio.itaxer.net.RequestManager;
import com.rennolio.itaxer.util.SharedPreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Set;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * Runs the app under Robolectric against the backend stand-in: a fresh server per test, reached
 * directly through the domain it hands out and, for the hosts the code names, through the proxy setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTestBase {

	protected StandInServer server;

	@Before
	public void startServer() throws Exception {
		server = StandInServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		System.setProperty("baidu.location.latitude", "43.8868");
		System.setProperty("baidu.location.longitude", "125.3245");
		System.setProperty("baidu.location.city", "长春市");
		System.setProperty("baidu.location.addr", "吉林省长春市朝阳区人民大街");
	}

	@After
	public void stopServer() throws Exception {
		// requests still in flight would answer into the next test's looper: drop them with the queue
		RequestQueue q = (RequestQueue) field(RequestManager.class, null, "mRequestQueue");
		if (q != null) {
			q.cancelAll(request -> true);
			q.stop();
		}
		server.stop();
	}

	/** The state a phone has after the city was chosen once: domain and city stored. */
	protected SharedPreferencesUtils cityChosen() {
		SharedPreferencesUtils sp = SharedPreferencesUtils.getSharedPreferencesUtil(RuntimeEnvironment.getApplication());
		sp.setValue("domain", server.domain());
		sp.setValue("city_id", "2201");
		sp.setValue("city_name", "长春市");
		((EtaxApplication) RuntimeEnvironment.getApplication()).setDomain(server.domain());
		return sp;
	}

	/**
	 * A signed-in user as the login screen leaves it: the session in the preferences under the keys login
	 * writes, and the token known to the stand-in server.
	 */
	protected SharedPreferencesUtils loggedIn(String userId, String phone) {
		SharedPreferencesUtils sp = cityChosen();
		String token = "token-" + userId;
		server.store.tokens.put(token, userId);
		sp.setValue("login", true);
		sp.setValue("userToken", token);
		sp.setValue("userServerId", userId);
		sp.setValue("user_name", "user" + userId);
		sp.setValue("phone_number", phone);
		return sp;
	}

	/** Runs the main looper until the condition holds (network answers arrive on it). */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Runs the main looper until every request the app sent has been answered and its answer handled. */
	protected static void waitForRequests() {
		Set<?> current = (Set<?>) field(RequestQueue.class,
				field(RequestManager.class, null, "mRequestQueue"), "mCurrentRequests");
		waitFor(() -> {
			synchronized (current) {
				return current.isEmpty();
			}
		});
	}

	private static Object field(Class<?> type, Object of, String name) {
		try {
			Field f = type.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(of);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The text of the latest toast (Util.toastDialog shows it in a TextView of its own view). */
	protected static String toast() {
		shadowOf(Looper.getMainLooper()).idle();
		Toast t = ShadowToast.getLatestToast();
		if (t == null) {
			return null;
		}
		TextView tv = t.getView() == null ? null : textView(t.getView(), null);
		return tv == null ? ShadowToast.getTextOfLatestToast() : tv.getText().toString();
	}

	/** The first TextView (Buttons too) under root showing the text, or any TextView when text is null. */
	protected static TextView textView(View root, String text) {
		if (root instanceof TextView && (text == null || text.equals(((TextView) root).getText().toString()))) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView found = textView(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The button or text on the activity's screen that shows this word. */
	protected static View button(Activity a, String word) {
		return textView(a.getWindow().getDecorView(), word);
	}

	/** Presses what the activity's screen shows with this word, as a user does. */
	protected static void press(Activity a, String word) {
		button(a, word).performClick();
	}

	/** Starts the activity that the given one started last, as Android would. */
	protected static <T extends Activity> T follow(Activity from, Class<T> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null || !type.getName().equals(next.getComponent().getClassName())) {
			throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + next);
		}
		ActivityController<T> c = Robolectric.buildActivity(type, next).setup();
		return c.get();
	}
}
