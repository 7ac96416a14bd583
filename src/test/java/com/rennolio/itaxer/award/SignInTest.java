package com.rennolio.itaxer.award;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.rennolio.itaxer.activity.EveryDaySignActivity;
import com.rennolio.itaxer.activity.MainActivity;
import com.rennolio.itaxer.changchun.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Daily sign-in from the home tab; a second sign-in the same day is refused. */
public class SignInTest extends AwardTestBase {

	private EveryDaySignActivity open() {
		MainActivity main = main();
		main.findViewById(R.id.home_sign).performClick();
		EveryDaySignActivity sign = follow(main, EveryDaySignActivity.class);
		// Returns only after the latest dialog has closed, so the server's sign-in state has been
		// applied to the screen.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		return sign;
	}

	private static void signIn(EveryDaySignActivity sign) {
		sign.findViewById(R.id.iv_now_sign).performClick();
		// The confirm button is inside a popup window, found through the application's shadow.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.iv_sure).performClick();
	}

	private int signs() {
		int n = 0;
		for (org.json.JSONObject e : server.store.list("behaviors", "u1")) {
			// Counts only records of type sign and skips every other type.
			n += "sign".equals(e.optString("type")) ? 1 : 0;
		}
		return n;
	}

	@Test
	public void signsInOncePerDay() {
		loggedIn("u1", "13800000001");
		EveryDaySignActivity sign = open();
		assertEquals(View.VISIBLE, sign.findViewById(R.id.iv_now_sign).getVisibility());
		signIn(sign);
		waitFor(() -> sign.findViewById(R.id.iv_now_sign).getVisibility() == View.GONE);
		assertEquals(1, signs());

		EveryDaySignActivity later = open();
		assertEquals(View.GONE, later.findViewById(R.id.iv_now_sign).getVisibility());
	}

	@Test
	public void secondSignInSameDayRefused() {
		loggedIn("u1", "13800000001");
		EveryDaySignActivity first = open();
		EveryDaySignActivity second = Robolectric.buildActivity(EveryDaySignActivity.class).setup().get();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		signIn(first);
		// Waits for both the new record and the closed dialog, so the second attempt starts only
		// after the first was handled.
		waitFor(() -> signs() == 1 && !ShadowDialog.getLatestDialog().isShowing());

		signIn(second);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(View.VISIBLE, second.findViewById(R.id.iv_now_sign).getVisibility());
		assertEquals(1, signs());
	}
}
