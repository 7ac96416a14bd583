package com.rennolio.itaxer.award;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.rennolio.itaxer.activity.BeforeDarenListActivity;
import com.rennolio.itaxer.activity.MainActivity;
import com.rennolio.itaxer.activity.MonthDarenListActivity;
import com.rennolio.itaxer.changchun.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Rankings: this month's by invoices checked (own row first), the share offer, and last month's podium. */
public class RankingTest extends AwardTestBase {

	@Test
	public void monthRankingThenPreviousMonth() throws Exception {
		loggedIn("u1", "13800000001");
		for (int i = 0; i < 5; i++) {
			// The marks end 100 to 104, so they are five different invoices. The query of the
			// first one below must not raise u1's count above 5.
			did("u1", "check", "12201140000100000" + (100 + i));
		}
		did("u1", "query", "12201140000100000100");
		MainActivity main = main();
		main.findViewById(R.id.relative1).performClick();
		MonthDarenListActivity month = follow(main, MonthDarenListActivity.class);

		final ListView list = (ListView) month.findViewById(R.id.listView1);
		waitFor(() -> list.getAdapter() != null);
		// own row, then the 5 players: 9001 (12), 9002 (7), u1 (5), 9003 (3), 9004 (1)
		assertEquals(6, list.getAdapter().getCount());
		// Row 0 is the user's own row, with the check count in tv_second.
		TextView own = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_second);
		assertEquals("5", own.getText().toString());
		// a top-three row scrolled out and reused for rank 5 loses the red rank colour
		TextView fifth = (TextView) list.getAdapter().getView(4, null, list).findViewById(R.id.tv_num);
		// Row 0, u1 at rank 3, is passed back as the convertView for position 4. Its rank colour
		// must then match a freshly built row at that position.
		View reused = list.getAdapter().getView(4, list.getAdapter().getView(0, null, list), list);
		assertEquals(fifth.getCurrentTextColor(), ((TextView) reused.findViewById(R.id.tv_num)).getCurrentTextColor());
		// u1 is third of five, so two players are behind.
		assertTrue(((TextView) month.findViewById(R.id.tv_bottom)).getText().toString().startsWith("您已经打败2人"));

		month.findViewById(R.id.iv_daren_btn).performClick();
		android.app.AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(offer).getMessage().toString().contains("荣登第3名"));
		// Accepting the offer is expected to set month.oks, which the wait below polls for.
		offer.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> month.oks != null);

		month.findViewById(R.id.iv_register).performClick();
		BeforeDarenListActivity before = follow(month, BeforeDarenListActivity.class);
		final TextView first = (TextView) before.findViewById(R.id.tv_name1);
		// The podium names appear only after the previous month's answer is handled.
		waitFor(() -> first.getText().length() > 0);
		assertEquals("查票小能手", first.getText().toString());
		assertEquals("长春老王", ((TextView) before.findViewById(R.id.tv_name21)).getText().toString());
		assertEquals("发票侦探", ((TextView) before.findViewById(R.id.tv_name22)).getText().toString());
		assertEquals(1, ((GridView) before.findViewById(R.id.gridView1)).getAdapter().getCount());
	}
}
