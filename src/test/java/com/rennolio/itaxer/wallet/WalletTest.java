/*
 * Checks the invoice wallet screens against invoices written straight into the server store for
 * one user. The wallet tab lists one year's wallets by month, with a header for the month at the
 * top of the list, a year picker and an award icon. A wallet's own screen pages its invoices,
 * pushes the chosen ones through a form, removes one by long press, changes an invoice's category
 * and checks a pending invoice again. invoice() writes each invoice before the tab starts,
 * walletTab logs in and selects tab 1, and open() lays out the window so list rows exist before it
 * taps one. Assertions read view text, with header() for the tab's own header, or the JSON objects
 * the test keeps, which the server changes in place.
 */
package com.rennolio.itaxer.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.rennolio.itaxer.StandInTestBase;
import com.rennolio.itaxer.activity.AwardListActivity;
import com.rennolio.itaxer.activity.MainActivity;
import com.rennolio.itaxer.activity.WalletContentActivity;
import com.rennolio.itaxer.adapter.WalletContentAdapter;
import com.rennolio.itaxer.changchun.R;
import com.rennolio.itaxer.ui.WalletFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** The invoice wallet: months of a year, a wallet's invoices, push, remove, category, re-check. */
public class WalletTest extends StandInTestBase {

	/**
	 * User id that every invoice is stored under and that walletTab logs in with.
	 */
	private static final String UID = "7";
	private static final String PENDING = "待查验中";
	/**
	 * The current year, read once per test instance. Month strings are built from it so the tab's
	 * default year shows them.
	 */
	private final int year = Calendar.getInstance().get(Calendar.YEAR);

	/** A saved invoice as the check leaves it in the user's list. */
	private JSONObject invoice(String id, String month, String payer, String price) throws Exception {
		// The code ends in the id's length and the number is the id padded to eight digits: id "3"
		// gives code 12201157011 and number 00000003. The invoice is dated the 5th of the month
		// and queried on the 6th. wallet 1 is the value that a removal later turns to 0.
		JSONObject inv = new JSONObject().put("invoice_id", id).put("invoice_code", "1220115701" + id.length())
				.put("invoice_number", String.format("%08d", Integer.parseInt(id))).put("pay_company", payer)
				.put("invoice_company", "长春市示例超市").put("price", price).put("invoice_date", month + "-05")
				.put("query_date", month + "-06").put("company_number", "220104000000001")
				.put("month", month).put("wallet", 1);
		// The object goes into the live store list and is returned, so a test can later read what
		// the server changed on it.
		server.store.list("invoices", UID).add(inv);
		return inv;
	}

	private MainActivity walletTab() {
		// Logging in before the activity is built means the tabs start in the logged-in state.
		loggedIn(UID, "13800000007");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.mTabHost.setCurrentTab(1);
		return main;
	}

	private ListView months() {
		ListView list = (ListView) WalletFragment.activity.getView().findViewById(R.id.listV);
		// The month list fills asynchronously, so this waits until its adapter exists and has
		// rows.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		return list;
	}

	/** A header view of the wallet tab (rows in the list have views with the same ids). */
	private String header(int id) {
		// Rows of the list reuse the header's view ids, so the lookup must skip lists instead of
		// calling findViewById.
		return ((TextView) outsideLists(WalletFragment.activity.getView(), id)).getText().toString();
	}

	/**
	 * Depth-first search for the first view with this id. It never descends into an AdapterView,
	 * so matches inside list rows are skipped; it returns null when nothing matches.
	 */
	private static View outsideLists(View v, int id) {
		if (v.getId() == id) {
			return v;
		}
		if (v instanceof ViewGroup && !(v instanceof AdapterView)) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = outsideLists(((ViewGroup) v).getChildAt(i), id);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Opens the wallet of the given list row, as a tap on that row of the list on a 480x800 screen does. */
	private WalletContentActivity open(MainActivity main, int row) {
		ListView list = months();
		View root = main.getWindow().getDecorView();
		// Measuring and laying out the decor view at 480x800 makes the list create its visible row
		// views, which getChildAt below needs.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		// Child indexes count from the first visible position, so subtracting it maps the wanted
		// row even in a scrolled list.
		View v = list.getChildAt(row - list.getFirstVisiblePosition());
		assertNotNull("the list shows row " + row, v);
		v.findViewById(R.id.rl_content).performClick();
		WalletContentActivity content = follow(main, WalletContentActivity.class);
		// The wallet screen sets its expandable adapter once its invoices arrive, so callers get a
		// screen that is ready.
		waitFor(() -> groups(content).getExpandableListAdapter() != null);
		return content;
	}

	private static ExpandableListView groups(WalletContentActivity a) {
		return ((PullToRefreshExpandableListView) a.findViewById(R.id.pull_refresh_expandable_list)).getRefreshableView();
	}

	private static String text(WalletContentActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static View popup() {
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertNotNull(p);
		return p.getContentView();
	}


	/**
	 * Collects the tv_kpje text of each group row in adapter order, for example ￥：30.00元, so tests
	 * can compare the whole order as one string.
	 */
	private static List<String> ids(WalletContentActivity a) {
		WalletContentAdapter ad = (WalletContentAdapter) groups(a).getExpandableListAdapter();
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < ad.getGroupCount(); i++) {
			// Each group view is built fresh from the adapter rather than read from the screen, so
			// rows outside the layout are counted too.
			View g = ad.getGroupView(i, false, null, groups(a));
			l.add(((TextView) g.findViewById(R.id.tv_kpje)).getText().toString());
		}
		return l;
	}

	@Test
	public void monthsOfTheYearWithHeaderYearPickerAndAwardIcon() throws Exception {
		invoice("1", year + "-01", "吉林省瑞达科技有限公司", "45.00");
		invoice("2", year + "-03", "吉林省瑞达科技有限公司", "100.00");
		invoice("3", year + "-03", "吉林省瑞达科技有限公司", "1234.50");
		invoice("4", year + "-03", "长春市南关区实验小学", "20.00");
		invoice("5", (year - 1) + "-12", "长春市南关区实验小学", "3600.00");
		MainActivity main = walletTab();
		ListView list = months();

		// March's two wallets, then January's one; the header shows the month at the top of the list
		assertEquals(3, list.getAdapter().getCount() - list.getFooterViewsCount());
		waitFor(() -> header(R.id.tv_month).equals("3"));
		// March adds 100.00 + 1234.50 + 20.00 = 1354.50 across both payers' wallets, shown with a
		// thousands separator, and counts 3 invoices.
		assertEquals("月金额\n ￥1,354.50", header(R.id.tv_amount));
		assertEquals("月票数\n 3", header(R.id.tv_total_amount));
		// Row 2 is January's wallet. Scrolling to it moves the header to month 1, with 45.00 and 1
		// invoice.
		list.setSelection(2);
		waitFor(() -> header(R.id.tv_month).equals("1"));
		assertEquals("月金额\n ￥45.00", header(R.id.tv_amount));
		assertEquals("月票数\n 1", header(R.id.tv_total_amount));

		// the year picker lists this year back to 2014; last year holds one wallet
		WalletFragment.activity.getView().findViewById(R.id.tv_year).performClick();
		GridView years = (GridView) popup().findViewById(R.id.gridView1);
		// One entry per year from 2014 through this year inclusive, which is what year - 2014 + 1
		// counts.
		assertEquals(year - 2014 + 1, years.getAdapter().getCount());
		// The picker puts this year at position 0, so position 1 is last year and position 2 the
		// year before, which has no invoices.
		years.performItemClick(null, 1, 1);
		waitFor(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 1);
		waitFor(() -> header(R.id.tv_month).equals("12"));
		assertEquals("月金额\n ￥3,600.00", header(R.id.tv_amount));
		assertEquals(String.valueOf(year - 1), header(R.id.tv_year));

		// a year with no invoices shows the empty state
		years.performItemClick(null, 2, 2);
		waitFor(() -> list.getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, WalletFragment.activity.getView().findViewById(R.id.tv_new_wallet).getVisibility());

		// The award icon opens the award list from the main activity.
		WalletFragment.activity.getView().findViewById(R.id.wallet_award_icon).performClick();
		follow(main, AwardListActivity.class);
	}

	/**
	 * The main activity is built before login, and the year is picked after it. A fresh main
	 * activity from walletTab must then go back to this year, even through a reload.
	 */
	@Test
	public void aYearPickedAfterLoggingInShowsAndARestartGoesBackToThisYear() throws Exception {
		invoice("1", year + "-02", "吉林省瑞达科技有限公司", "45.00");
		invoice("2", (year - 1) + "-12", "长春市南关区实验小学", "3600.00");
		// the tabs were made before the user logged in
		cityChosen();
		Robolectric.buildActivity(MainActivity.class).setup().get().mTabHost.setCurrentTab(1);
		loggedIn(UID, "13800000007");
		WalletFragment.activity.getView().findViewById(R.id.tv_year).performClick();
		((GridView) popup().findViewById(R.id.gridView1)).performItemClick(null, 1, 1);
		months();
		waitFor(() -> header(R.id.tv_month).equals("12"));

		// after a restart the header shows this year, and a reload (as saving a checked invoice makes) keeps to it
		walletTab();
		months();
		WalletFragment.activity.refresh();
		waitForRequests();
		// Idling the main looper delivers the UI updates posted by the finished requests, so the
		// header is read after the reload has fully applied.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(String.valueOf(year), header(R.id.tv_year));
		assertEquals("2", header(R.id.tv_month));
	}

	@Test
	public void walletPagesThenPushesTheChosenInvoices() throws Exception {
		// Twelve invoices share one wallet. The first page shows 10 of them, while the unpushed
		// counter counts all 12.
		for (int i = 1; i <= 12; i++) {
			invoice(String.valueOf(i), year + "-02", "吉林省瑞达科技有限公司", i + ".00");
		}
		MainActivity main = walletTab();
		WalletContentActivity content = open(main, 0);
		assertEquals("吉林省瑞达科技有限公司", text(content, R.id.tv_content));
		assertEquals(10, groups(content).getExpandableListAdapter().getGroupCount());
		assertEquals("未推12", text(content, R.id.tv_unpush_count));

		// pulling at the end loads page 2
		PullToRefreshExpandableListView ptr = (PullToRefreshExpandableListView) content.findViewById(R.id.pull_refresh_expandable_list);
		// The pull-to-refresh library keeps its listener in a private field, so it is read by
		// reflection and called as a pull at the end would call it.
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
		f.setAccessible(true);
		@SuppressWarnings("unchecked")
		PullToRefreshBase.OnRefreshListener<ExpandableListView> pull = (PullToRefreshBase.OnRefreshListener<ExpandableListView>) f.get(ptr);
		pull.onRefresh(ptr);
		waitFor(() -> groups(content).getExpandableListAdapter().getGroupCount() == 12);

		// choose all but the newest, push with the form
		content.findViewById(R.id.tv_unpush_count).performClick();
		WalletContentAdapter ad = (WalletContentAdapter) groups(content).getExpandableListAdapter();
		ad.getGroupView(0, false, null, groups(content)).findViewById(R.id.checkBox1).performClick();
		// The push button opens a second popup, the form, which then becomes the latest popup
		// window.
		popup().findViewById(R.id.btn_push).performClick();
		View form = popup();
		((EditText) form.findViewById(R.id.et_invitation_code)).setText("CW1001");
		((EditText) form.findViewById(R.id.et_real_name)).setText("张三");
		((EditText) form.findViewById(R.id.et_department)).setText("销售部");
		form.findViewById(R.id.iv_sure_push).performClick();
		// The counters change to 1 unpushed and 11 pushed. The store marks each pushed invoice
		// with ispush "1" and keeps the form's real name under push.
		waitFor(() -> text(content, R.id.tv_unpush_count).equals("未推1"));
		assertEquals("已推财务11", text(content, R.id.tv_pushed_count));
		int pushed = 0;
		for (JSONObject inv : server.store.list("invoices", UID)) {
			if ("1".equals(inv.optString("ispush"))) {
				pushed++;
				assertEquals("张三", inv.getJSONObject("push").getString("real_name"));
			} else {
				assertEquals("12", inv.getString("invoice_id"));
			}
		}
		assertEquals(11, pushed);
	}

	@Test
	public void pushFormAsksForEachField() throws Exception {
		// Each empty field stops the push with its own toast, in this order: invitation code, real
		// name, department. No invoice gets marked, and both stay unpushed.
		invoice("1", year + "-02", "吉林省瑞达科技有限公司", "10.00");
		invoice("2", year + "-02", "吉林省瑞达科技有限公司", "20.00");
		WalletContentActivity content = open(walletTab(), 0);
		content.findViewById(R.id.tv_unpush_count).performClick();
		popup().findViewById(R.id.btn_push).performClick();
		View form = popup();
		View sure = form.findViewById(R.id.iv_sure_push);
		sure.performClick();
		waitFor(() -> "请填写邀请码".equals(toast()));
		((EditText) form.findViewById(R.id.et_invitation_code)).setText("CW1001");
		sure.performClick();
		waitFor(() -> "请填写真实姓名".equals(toast()));
		((EditText) form.findViewById(R.id.et_real_name)).setText("张三");
		sure.performClick();
		waitFor(() -> "请填写所在部门".equals(toast()));
		for (JSONObject inv : server.store.list("invoices", UID)) {
			assertFalse(inv.has("ispush"));
		}
		assertEquals("未推2", text(content, R.id.tv_unpush_count));
	}

	@Test
	public void longPressRemovesThatInvoiceWhileAnotherIsExpanded() throws Exception {
		invoice("1", year + "-02", "吉林省瑞达科技有限公司", "10.00");
		invoice("2", year + "-02", "吉林省瑞达科技有限公司", "20.00");
		JSONObject third = invoice("3", year + "-02", "吉林省瑞达科技有限公司", "30.00");
		WalletContentActivity content = open(walletTab(), 0);
		ExpandableListView elv = groups(content);
		// The groups list invoice 3 first, then 2, then 1.
		assertEquals("[￥：30.00元, ￥：20.00元, ￥：10.00元]", ids(content).toString());

		// with the first invoice open, the second invoice's row is flat position 2
		elv.expandGroup(0);
		// With group 0 expanded, its one child takes flat position 1, so group 1 is at flat
		// position 2. The long-click listener must map 2 back to group 1, not to group 2.
		int flat = elv.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(1));
		assertEquals(2, flat);
		elv.getOnItemLongClickListener().onItemLongClick(elv, null, flat, 0);
		popup().findViewById(R.id.iv_sure).performClick();
		waitFor(() -> ids(content).size() == 2);
		assertEquals("[￥：30.00元, ￥：10.00元]", ids(content).toString());
		for (JSONObject inv : server.store.list("invoices", UID)) {
			// Only invoice 2 leaves the wallet, with wallet set to 0; the others keep 1.
			assertEquals(inv.getString("invoice_id").equals("2") ? 0 : 1, inv.getInt("wallet"));
		}
		assertEquals(1, third.getInt("wallet"));
	}

	@Test
	public void typeIconChangesTheInvoiceCategory() throws Exception {
		JSONObject inv = invoice("1", year + "-02", "吉林省瑞达科技有限公司", "10.00");
		WalletContentActivity content = open(walletTab(), 0);
		WalletContentAdapter ad = (WalletContentAdapter) groups(content).getExpandableListAdapter();
		ad.getGroupView(0, false, null, groups(content)).findViewById(R.id.iv_fplx).performClick();
		// The category popup appears asynchronously, so the test waits before reading it.
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		GridView grid = (GridView) pop.getContentView().findViewById(R.id.gridView1);
		assertEquals(4, grid.getAdapter().getCount());
		// Position 1 of the four categories sets category 2 and the office icon on the stored
		// invoice and closes the popup.
		grid.performItemClick(null, 1, 1);
		waitFor(() -> !pop.isShowing());
		assertEquals("2", inv.getString("category_id"));
		assertEquals("images/category/office.png", inv.getString("category_icon"));
	}

	@Test
	public void pendingInvoiceIsCheckedAgainAndLeavesThePendingWallet() throws Exception {
		// saved while the check service had not named the payer
		JSONObject inv = invoice("1", "2015-03", PENDING, "128.50");
		// The fixed code and number are what the check below looks up. It must replace both
		// pending names with the names the server returns.
		inv.put("invoice_code", "122011570101").put("invoice_number", "00451236").put("invoice_company", "待获取中");
		MainActivity main = walletTab();
		// The year picker starts at this year at position 0, so position year - 2015 picks 2015,
		// the invoice's year.
		WalletFragment.activity.getView().findViewById(R.id.tv_year).performClick();
		((GridView) popup().findViewById(R.id.gridView1)).performItemClick(null, year - 2015, year - 2015);
		WalletContentActivity content = open(main, 0);
		assertEquals(PENDING, text(content, R.id.tv_content));
		WalletContentAdapter ad = (WalletContentAdapter) groups(content).getExpandableListAdapter();
		View row = ad.getGroupView(0, false, null, groups(content));
		// The pending row shows the icon that starts the check again.
		assertEquals(View.VISIBLE, row.findViewById(R.id.iv_message_short).getVisibility());
		// The wallet id before the check, kept to show that the invoice moves to another wallet.
		String pendingWallet = inv.getString("wallet_id");
		row.findViewById(R.id.iv_message_short).performClick();
		// Once the invoice is checked it leaves this pending wallet, so this screen ends up with
		// no groups.
		waitFor(() -> ad.getGroupCount() == 0);
		assertEquals("吉林省瑞达科技有限公司", inv.getString("pay_company"));
		assertEquals("长春市朝阳区红旗超市有限公司", inv.getString("invoice_company"));
		assertFalse(pendingWallet.equals(inv.getString("wallet_id")));
	}
}
