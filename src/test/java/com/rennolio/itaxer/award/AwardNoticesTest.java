package com.rennolio.itaxer.award;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import com.rennolio.itaxer.activity.AwardDetailsActivity;
import com.rennolio.itaxer.activity.AwardListActivity;
import com.rennolio.itaxer.changchun.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Award notices: the user's checked/saved invoices that won, unread until opened, then the details. */
public class AwardNoticesTest extends AwardTestBase {

	@Test
	public void winningInvoicesListedThenOpenedAsRead() throws Exception {
		loggedIn("u1", "13800000001");
		server.store.list("invoices", "u1").add(new JSONObject().put("invoice_code", "122011400001")
				.put("invoice_number", "00012345"));
		// Each check mark is the 12-digit invoice code followed by the 8-digit number, here
		// 122011400001 with 01234567 and with 99999999.
		did("u1", "check", "12201140000101234567");
		did("u1", "check", "12201140000199999999");

		AwardListActivity list = Robolectric.buildActivity(AwardListActivity.class).setup().get();
		waitFor(() -> list.awardListAdapter != null);
		assertEquals(2, list.awardListAdapter.getCount());
		assertEquals("恭喜您的发票中了一等奖", title(list, 0));
		assertEquals(View.VISIBLE, dot(list, 0));

		// Position 1 of the list view maps to adapter row 0. That row shows as read after
		// reloading, while row 1 stays unread.
		list.actualListView.performItemClick(null, 1, 1);
		AwardDetailsActivity details = follow(list, AwardDetailsActivity.class);
		final TextView number = (TextView) details.findViewById(R.id.tv_fphm);
		waitFor(() -> number.getText().length() > 0);
		assertEquals("01234567", number.getText().toString());
		assertEquals("122011400001", ((TextView) details.findViewById(R.id.tv_fpdm)).getText().toString());
		assertEquals("3", ((TextView) details.findViewById(R.id.tv_qishu)).getText().toString());
		assertEquals("长春市国家税务局朝阳分局", ((TextView) details.findViewById(R.id.tv_tax_name)).getText().toString());

		AwardListActivity again = Robolectric.buildActivity(AwardListActivity.class).setup().get();
		waitFor(() -> again.awardListAdapter != null);
		assertEquals(View.INVISIBLE, dot(again, 0));
		assertEquals(View.VISIBLE, dot(again, 1));
	}

	@Test
	public void noticesWonAfterAnEmptyFirstLoadShowOnPullingDown() throws Exception {
		loggedIn("u2", "13800000002");
		AwardListActivity list = Robolectric.buildActivity(AwardListActivity.class).setup().get();
		// waitForRequests lets the empty answer arrive and be handled, so the toast exists before
		// it is read.
		waitForRequests();
		assertEquals("没有可请求的数据", toastText());

		did("u2", "check", "12201140000101234567");
		pullDown((PullToRefreshListView) list.findViewById(R.id.pull_refresh_list));
		waitFor(() -> list.awardListAdapter != null && list.awardListAdapter.getCount() == 1);
		assertEquals("恭喜您的发票中了一等奖", title(list, 0));
	}

	/** Drags the list down from its top, as a finger does to reload it. */
	private static void pullDown(PullToRefreshListView ptr) {
		long t = SystemClock.uptimeMillis();
		// Drags from y 10 to y 310 with a down, four moves and an up, all at x 100 and one
		// timestamp. The 300-pixel pull is meant to pass the refresh threshold and start a reload.
		for (float[] step : new float[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 30 }, { MotionEvent.ACTION_MOVE, 40 },
				{ MotionEvent.ACTION_MOVE, 210 }, { MotionEvent.ACTION_MOVE, 310 }, { MotionEvent.ACTION_UP, 310 } }) {
			// The arguments are down time, event time, action, x, y and meta state. The event is
			// recycled after dispatch because obtain takes it from a pool.
			MotionEvent ev = MotionEvent.obtain(t, t, (int) step[0], 100, step[1], 0);
			ptr.dispatchTouchEvent(ev);
			ev.recycle();
		}
	}

	private static View row(AwardListActivity a, int i) {
		// Passes no view to reuse, so each call binds a fresh row and shows the adapter's current
		// state for that position.
		return a.awardListAdapter.getView(i, null, a.actualListView);
	}

	private static String title(AwardListActivity a, int i) {
		return ((TextView) row(a, i).findViewById(R.id.message_company_item_title)).getText().toString();
	}

	private static int dot(AwardListActivity a, int i) {
		return row(a, i).findViewById(R.id.message_company_item_icon).getVisibility();
	}
}
