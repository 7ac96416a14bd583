/*
 * Drives the declaration flow with Robolectric. A signed-in user with bound taxpayers opens the
 * declare screen from the home tab, picks a taxpayer in a popup list, queries that taxpayer's
 * declarations and opens one row's details. Each test seeds its user and bindings through the
 * shared helpers before MainActivity is built, so the declare screen's first request sees them.
 * The cases are two bindings with declarations, one binding with none, and no binding with a
 * company name typed in by hand.
 */
package com.rennolio.itaxer.taxpayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rennolio.itaxer.activity.DeclareActivity;
import com.rennolio.itaxer.activity.DeclareQueryActivity;
import com.rennolio.itaxer.activity.DeclareQueryDedetailsActivity;
import com.rennolio.itaxer.activity.MainActivity;
import com.rennolio.itaxer.changchun.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Picking a bound taxpayer, its declarations and one declaration's details. */
public class DeclareQueryTest extends TaxpayerTestSupport {

	/** The home tab's declare entry, once the bound taxpayers have been asked for. */
	private DeclareActivity openDeclare() {
		// setup() carries the activity through create, start and resume, so its views exist before
		// the click.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.home_declare).performClick();
		DeclareActivity declare = follow(main, DeclareActivity.class);
		// Returns only after the latest dialog has closed, so callers can read the prefilled
		// fields.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		return declare;
	}

	/**
	 * Reads a TextView's current text by id; a ClassCastException here means the id names some
	 * other kind of view.
	 */
	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void picksTaxpayerQueriesDeclarationsAndOpensOne() throws Exception {
		// User 51 gets two bindings in this order, and the screen is expected to prefill the first
		// one's identifier.
		loggedIn("51", "13800000051");
		bound("51", "1", "吉林省远航物流有限公司", "220102987654321098", "李华");
		bound("51", "2", "长春市宏达商贸有限公司", "220104123456789012", "王明");
		DeclareActivity declare = openDeclare();
		assertEquals("220102987654321098", text(declare, R.id.et_taxer_num));

		button(declare, "选择").performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView choices = (ListView) pop.getContentView().findViewById(R.id.lv_list);
		assertEquals(2, choices.getAdapter().getCount());
		// Position 1 is the second binding; the popup should close and copy that company into the
		// form, so the query runs for its identifier.
		choices.performItemClick(null, 1, 1);
		assertFalse(pop.isShowing());
		assertEquals("长春市宏达商贸有限公司", text(declare, R.id.et_company_name));

		button(declare, "查询").performClick();
		DeclareQueryActivity query = follow(declare, DeclareQueryActivity.class);
		final ListView rows = (ListView) query.findViewById(R.id.myListView);
		waitFor(() -> rows.getAdapter() != null);
		// Four declarations are expected; getView builds row 0 into a fresh view so its labels can
		// be read without a layout pass.
		assertEquals(4, rows.getAdapter().getCount());
		View newest = rows.getAdapter().getView(0, null, rows);
		assertEquals("企业所得税", ((TextView) newest.findViewById(R.id.tv_declare_query_label)).getText().toString());
		assertEquals("申报日期：2015-04-20", ((TextView) newest.findViewById(R.id.tv_declare_query_date)).getText().toString());

		// Clicking row 0 opens the details, which show the picked taxpayer's identifier and that
		// declaration's amounts.
		rows.performItemClick(newest, 0, 0);
		DeclareQueryDedetailsActivity details = follow(query, DeclareQueryDedetailsActivity.class);
		assertEquals("220104123456789012", text(details, R.id.tv_taxernumber));
		assertEquals("2015-01-01", text(details, R.id.tv_taxable_date_begin));
		assertEquals("30000.00", text(details, R.id.tv_declare_query_details_ynse));
		assertEquals("8000.00", text(details, R.id.tv_declare_query_details_ybtse));
	}

	@Test
	public void taxpayerWithoutDeclarations() throws Exception {
		// User 52 has a single binding, and the query for it is expected to come back empty.
		loggedIn("52", "13800000052");
		bound("52", "3", "长春市新开张餐饮有限公司", "22010455667788990A", "周丽");
		DeclareActivity declare = openDeclare();
		button(declare, "查询").performClick();
		DeclareQueryActivity query = follow(declare, DeclareQueryActivity.class);
		// Waits for the query's dialog to close before reading the toast; the adapter stays null
		// because no list is built.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("没有可请求的数据", toast());
		assertNull(((ListView) query.findViewById(R.id.myListView)).getAdapter());
	}

	@Test
	public void queryWithoutTaxpayerPicked() throws Exception {
		loggedIn("53", "13800000053");
		// User 53 has no binding, so the taxpayer number stays empty after the load.
		DeclareActivity declare = openDeclare();
		assertEquals("", text(declare, R.id.et_taxer_num));
		((EditText) declare.findViewById(R.id.et_company_name)).setText("长春市宏达商贸有限公司");
		// The query is refused on the empty taxpayer number even though a company name is filled
		// in.
		button(declare, "查询").performClick();
		assertEquals("纳税人识别码不能为空", toast());
		// Idling the main looper runs any posted work before the check that no activity was
		// started.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(declare).getNextStartedActivity());
	}
}
