/*
 * Exercises the typed-in invoice form on InvoiceValidateActivity's input tab: a genuine invoice
 * reached from the home page, a wrong amount, and each form rule in turn. A filled form is
 * submitted with tv_query, which starts InvoiceQueryResultActivity. The tests then wait for that
 * screen's fields and read the server store under the user id for the saved invoice and its wallet
 * flag. Only the first test logs in (user 21); the others only choose a city, which gives the
 * input tab a different hint line.
 */
package com.rennolio.itaxer.check;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.EditText;

import com.rennolio.itaxer.activity.InvoiceQueryResultActivity;
import com.rennolio.itaxer.activity.InvoiceValidateActivity;
import com.rennolio.itaxer.activity.MainActivity;
import com.rennolio.itaxer.changchun.R;
import com.rennolio.itaxer.datepicker.WheelView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/** An invoice typed in, checked through the check protocol, then saved to the wallet. */
public class ManualCheckTest extends CheckTestSupport {

	/**
	 * Sets number, code and amount in that argument order. The date is left to each test, which
	 * picks it from the wheels or types it.
	 */
	private static void fill(InvoiceValidateActivity a, String fphm, String fpdm, String kpje) {
		((EditText) a.findViewById(R.id.et_fphm)).setText(fphm);
		((EditText) a.findViewById(R.id.et_fpdm)).setText(fpdm);
		((EditText) a.findViewById(R.id.et_kpje)).setText(kpje);
	}

	@Test
	public void genuineInvoiceTypedInIsShownAndSavedToTheWallet() throws Exception {
		loggedIn("21", "13800000021");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.home_invoice_validate).performClick();
		final InvoiceValidateActivity check = follow(main, InvoiceValidateActivity.class);
		tab(check, "input");
		// For a logged-in user the counter line comes from the server, so the test waits for it;
		// it starts at zero checks.
		waitFor(() -> text(check, R.id.textView1).equals("您已查询了0张发票，再查询5张就可以获得抽奖机会，加油！"));

		fill(check, "00451237", FPDM, "3600");
		check.findViewById(R.id.et_kprq).performClick();
		// The date field opens a wheel popup. The year index is the offset from 1990, while month
		// and day are zero-based, so indices 25, 3 and 1 give 2015-04-02.
		View wheels = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((WheelView) wheels.findViewById(R.id.year)).setCurrentItem(2015 - 1990);
		((WheelView) wheels.findViewById(R.id.month)).setCurrentItem(3);
		((WheelView) wheels.findViewById(R.id.day)).setCurrentItem(1);
		wheels.findViewById(R.id.btn_datetime_sure).performClick();
		assertEquals("2015-04-02", text(check, R.id.et_kprq));

		check.findViewById(R.id.tv_query).performClick();
		final InvoiceQueryResultActivity result = follow(check, InvoiceQueryResultActivity.class);
		final List<JSONObject> saved = server.store.list("invoices", "21");
		// Three conditions because the wallet label, the stored invoice and the prize line arrive
		// separately.
		waitFor(() -> "已加入票夹".equals(text(result, R.id.checkBox1)) && !saved.isEmpty()
				&& text(result, R.id.tv_price_lable).startsWith("此发票是"));
		assertEquals("查询结果：此发票为税务机关开具的真实发票", text(result, R.id.tv_fpsmjg));
		assertEquals(SELLER, text(result, R.id.tv_fpdw));
		assertEquals("长春市南关区实验小学", text(result, R.id.tv_fkdw));
		assertEquals("￥：3600.00元", text(result, R.id.tv_fpje));
		assertEquals("开票日期：2015-04-02", text(result, R.id.tv_kprq));
		assertEquals("此发票是二等奖", text(result, R.id.tv_price_lable));
		JSONObject inv = saved.get(0);
		assertEquals("00451237", inv.getString("invoice_number"));
		assertEquals(SELLER, inv.getString("invoice_company"));
		// The saved month is the invoice date's year and month: 2015-04 from 2015-04-02.
		assertEquals("2015-04", inv.getString("month"));
		assertEquals(1, inv.getInt("wallet"));
		waitFor(() -> server.store.list("behaviors", "21").size() >= 2);
		// the save's follow-up add to the wallet shares the screen's request code: let it finish first
		waitForRequests();

		// Unticking takes it out of the wallet again.
		result.findViewById(R.id.checkBox1).performClick();
		waitFor(() -> "已移除票夹".equals(text(result, R.id.checkBox1)));
		// inv is the same stored object read earlier, so its wallet flag shows 0 without fetching
		// it again.
		assertEquals(0, inv.getInt("wallet"));
	}

	@Test
	public void invoiceWithWrongAmountIsRejected() throws Exception {
		// A city is chosen but no one is logged in, so the hint line is the logged-out one.
		cityChosen();
		InvoiceValidateActivity check = checkScreen();
		tab(check, "input");
		assertEquals("发票在手，查了再走。登录后查发票更有机会中大奖！", text(check, R.id.textView1));
		// Number, code and date match the known invoice, but the amount is 100 instead of 128.50.
		fill(check, FPHM, FPDM, "100");
		((EditText) check.findViewById(R.id.et_kprq)).setText("2015-03-18");
		check.findViewById(R.id.tv_query).performClick();
		InvoiceQueryResultActivity result = follow(check, InvoiceQueryResultActivity.class);

		// A ProgressDialog is also an AlertDialog, so the wait skips it and stops at the first
		// other dialog, which holds the verdict.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("开票金额与税务机关开具的记录不符", shadowOf(dialog).getMessage().toString());
		assertEquals("查询结果：开票金额与税务机关开具的记录不符", text(result, R.id.tv_fpsmjg));
		// A failed check blocks the wallet tick with a toast.
		result.findViewById(R.id.checkBox1).performClick();
		assertEquals("发票有误不能加入票夹", toast());
	}

	@Test
	public void formChecksRefuseIncompleteInput() {
		cityChosen();
		InvoiceValidateActivity check = checkScreen();
		tab(check, "input");
		View query = check.findViewById(R.id.tv_query);
		// Each row holds number, code, amount and the expected toast. Fields are checked in the
		// order number, code, amount, date, and the first bad one wins. A 7-digit number and an
		// 11-digit code fail the format check, while the valid ones have 8 and 12 digits. The date
		// is never filled, which is what the last row checks.
		String[][] cases = {
				{ "", FPDM, "10", "请填写发票号码" },
				{ "0045123", FPDM, "10", "发票号码格式不正确" },
				{ FPHM, "", "10", "请填写发票代码" },
				{ FPHM, "12201157010", "10", "发票代码格式不正确" },
				{ FPHM, FPDM, "", "请填写开票金额" },
				{ FPHM, FPDM, "10", "请填写开票日期" } };
		for (String[] c : cases) {
			fill(check, c[0], c[1], c[2]);
			query.performClick();
			assertEquals(c[3], toast());
		}
		// None of the six taps started a result screen.
		assertNull(shadowOf(check).getNextStartedActivity());
	}
}
