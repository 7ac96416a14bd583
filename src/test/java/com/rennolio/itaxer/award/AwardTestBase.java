package com.rennolio.itaxer.award;

import android.view.ViewGroup;
import android.widget.TextView;

import com.rennolio.itaxer.StandInTestBase;
import com.rennolio.itaxer.activity.MainActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Shared steps of the prize/points tests: the main screen, past behaviour records, the toast text. */
abstract class AwardTestBase extends StandInTestBase {

	protected MainActivity main() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Something the user did earlier, as the server recorded it (a check is code + number). */
	protected void did(String uid, String type, String mark) throws Exception {
		server.store.list("behaviors", uid).add(new JSONObject().put("type", type)
				.put("time", System.currentTimeMillis()).put("mark", mark));
	}

	/** The text of the latest Util.toastDialog toast. */
	protected static String toastText() {
		ViewGroup v = (ViewGroup) ShadowToast.getLatestToast().getView();
		return ((TextView) v.getChildAt(v.getChildCount() - 1)).getText().toString();
	}
}
