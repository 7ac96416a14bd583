/*
 * Tests the invoice card screens for user 16: the list reached from the user tab, swipe-to-delete,
 * the create and edit form with its required fields, and the detail screen whose QR code is
 * decoded back to text. card seeds the server's store before a screen asks for it. cards logs in
 * and opens the list, detail opens one card, and qr reads the shown bitmap with ZXing. NATIVE
 * graphics mode is set on the class so bitmaps hold real pixels the QR reader can decode.
 */
package com.rennolio.itaxer.invoiceopen;

import static com.rennolio.itaxer.invoiceopen.InvoiceOpenTest.set;
import static com.rennolio.itaxer.invoiceopen.InvoiceOpenTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.rennolio.itaxer.StandInTestBase;
import com.rennolio.itaxer.activity.InvoiceCardActivity;
import com.rennolio.itaxer.activity.InvoiceCardDetailActivity;
import com.rennolio.itaxer.activity.InvoiceCardManagerActivity;
import com.rennolio.itaxer.activity.MainActivity;
import com.rennolio.itaxer.changchun.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.util.Collections;

/** Invoice cards: list, swipe-delete, create, QR detail, edit, a card with a name only. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InvoiceCardTest extends StandInTestBase {

	/**
	 * The user id the cards are stored under; cards logs in with it.
	 */
	private static final String UID = "16";

	private JSONObject card(String id, String name, String code) throws Exception {
		// An empty taxpayer code also empties the address, phone and bank fields, which gives a
		// card with a name only.
		JSONObject c = new JSONObject().put("card_id", id).put("company_name", name).put("taxpayer_code", code)
				.put("register_addr", code.isEmpty() ? "" : "长春市人民大街1号").put("phone_number", code.isEmpty() ? "" : "043188880000")
				.put("account_bank", code.isEmpty() ? "" : "6222000011112222").put("bank_name", code.isEmpty() ? "" : "中国工商银行长春分行");
		// Adds to the list the server keeps, so cards must be added before the list screen asks
		// for them; the returned object is the one the server later edits in place.
		server.store.list("cards", UID).add(c);
		return c;
	}

	/** The card list, reached from the user tab's row. */
	private InvoiceCardActivity cards(int expected) {
		loggedIn(UID, "13800000016");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.mTabHost.setCurrentTab(3);
		main.findViewById(R.id.ucenter_layout_Invoice_card).performClick();
		InvoiceCardActivity list = follow(main, InvoiceCardActivity.class);
		// rows(list) is looked up again on each poll, and the count includes every adapter item.
		waitFor(() -> rows(list).getAdapter() != null && rows(list).getAdapter().getCount() == expected);
		return list;
	}

	private static ListView rows(InvoiceCardActivity a) {
		return (ListView) a.findViewById(R.id.listView1);
	}

	/** Shows the card at a position and reads its QR code back. */
	private InvoiceCardDetailActivity detail(InvoiceCardActivity list, int position) {
		rows(list).performItemClick(null, position, position);
		InvoiceCardDetailActivity d = follow(list, InvoiceCardDetailActivity.class);
		// Waits only for the QR image view to exist; qr reads the bitmap in it later.
		waitFor(() -> d.findViewById(R.id.iv_sweep) != null);
		return d;
	}

	private static String qr(InvoiceCardDetailActivity d) throws Exception {
		// Copies the bitmap's pixels row by row, with the width as stride, into an int array for
		// RGBLuminanceSource; HybridBinarizer then turns them black and white, and the UTF-8 hint
		// lets the Chinese text decode.
		Bitmap bm = ((BitmapDrawable) ((ImageView) d.findViewById(R.id.iv_sweep)).getDrawable()).getBitmap();
		int[] px = new int[bm.getWidth() * bm.getHeight()];
		bm.getPixels(px, 0, bm.getWidth(), 0, 0, bm.getWidth(), bm.getHeight());
		BinaryBitmap bits = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(bm.getWidth(), bm.getHeight(), px)));
		return new QRCodeReader().decode(bits, Collections.singletonMap(DecodeHintType.CHARACTER_SET, "UTF-8")).getText();
	}

	@Test
	public void listDeletesBySwipeAndCreatesACard() throws Exception {
		card("1", "吉林省瑞达科技有限公司", "220104123456789");
		card("2", "长春市南关区实验小学", "220102987654321");
		InvoiceCardActivity list = cards(2);

		// drag the first row left, tap its delete item
		ListView lv = rows(list);
		// Both rows must be laid out before touch events can reach the first child.
		waitFor(() -> lv.getChildCount() == 2);
		ViewGroup row = (ViewGroup) lv.getChildAt(0);
		// The drag starts 5 pixels from the right edge at the row's vertical middle and moves left
		// 40 pixels per step over 10 steps, ending 400 pixels to the left.
		float y = row.getTop() + row.getHeight() / 2f, from = lv.getWidth() - 5;
		lv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from, y, 0));
		for (int i = 1; i <= 10; i++) {
			lv.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, MotionEvent.ACTION_MOVE, from - i * 40, y, 0));
		}
		lv.dispatchTouchEvent(MotionEvent.obtain(0, 120, MotionEvent.ACTION_UP, from - 400, y, 0));
		((ViewGroup) row.getChildAt(1)).getChildAt(0).performClick();
		waitFor(() -> lv.getAdapter().getCount() == 1);
		assertEquals("名片已删除", toast());
		assertEquals("2", server.store.list("cards", UID).get(0).getString("card_id"));

		// the plus icon opens an empty form; the name alone is refused, then a full card is saved
		list.findViewById(R.id.iv_plus_image).performClick();
		// The intent is peeked before follow takes it, so the result can later be delivered
		// against the same request.
		Intent started = shadowOf(list).peekNextStartedActivityForResult().intent;
		InvoiceCardManagerActivity form = follow(list, InvoiceCardManagerActivity.class);
		set(form, R.id.et_name, "长春市示例贸易有限公司");
		// Saves with missing fields are refused one field at a time: with only the name, the
		// taxpayer code is asked for; with the code and address, the phone.
		form.findViewById(R.id.tv_save).performClick();
		assertEquals("纳税人识别号不能为空!", toast());
		set(form, R.id.et_identity, "220101555666777");
		set(form, R.id.et_address, "长春市西安大路2号");
		form.findViewById(R.id.tv_save).performClick();
		assertEquals("电话不能为空!", toast());
		set(form, R.id.et_phone, "043185550000");
		set(form, R.id.et_bank, "6222000033334444");
		set(form, R.id.et_bank_name, "中国银行长春分行");
		form.findViewById(R.id.tv_save).performClick();
		waitFor(form::isFinishing);
		// Result code 1 follows a new card, and the list reloads only once that result is
		// delivered to it.
		assertEquals(1, shadowOf(form).getResultCode());
		shadowOf(list).receiveResult(started, 1, null);
		waitFor(() -> lv.getAdapter().getCount() == 2);
		JSONObject saved = server.store.list("cards", UID).get(1);
		assertEquals("长春市示例贸易有限公司", saved.getString("company_name"));
		// The account is stored grouped in fours, so 6222000033334444 becomes 6222 0000 3333 4444.
		assertEquals("6222 0000 3333 4444", saved.getString("account_bank"));
	}

	@Test
	public void detailShowsTheCardAsQrAndEditsIt() throws Exception {
		card("1", "吉林省瑞达科技有限公司", "220104123456789");
		JSONObject second = card("2", "长春市南关区实验小学", "220102987654321");
		InvoiceCardActivity list = cards(2);
		InvoiceCardDetailActivity d = detail(list, 1);
		// The QR text joins name, taxpayer code, address, phone, account and bank name with |, in
		// that order.
		assertEquals("长春市南关区实验小学|220102987654321|长春市人民大街1号|043188880000|6222000011112222|中国工商银行长春分行", qr(d));
		assertEquals(View.VISIBLE, d.findViewById(R.id.relative_bank).getVisibility());

		press(d, "管理");
		Intent started = shadowOf(d).peekNextStartedActivityForResult().intent;
		InvoiceCardManagerActivity form = follow(d, InvoiceCardManagerActivity.class);
		assertEquals("220102987654321", text(form, R.id.et_identity));
		set(form, R.id.et_address, "长春市人民大街9号");
		form.findViewById(R.id.tv_save).performClick();
		waitFor(form::isFinishing);
		// Result code 2 follows an edit; the server changed the seeded object itself, and the
		// detail screen redraws its text and QR once it receives the result.
		assertEquals(2, shadowOf(form).getResultCode());
		assertEquals("长春市人民大街9号", second.getString("register_addr"));
		shadowOf(d).receiveResult(started, 2, null);
		waitFor(() -> text(d, R.id.tv_address).equals("长春市人民大街9号"));
		assertTrue(qr(d).contains("|长春市人民大街9号|"));
	}

	@Test
	public void aCardStaysOnItsPageWhenThePageChangesWhileItLoads() throws Exception {
		card("1", "吉林省瑞达科技有限公司", "220104123456789");
		card("2", "长春市南关区实验小学", "220102987654321");
		InvoiceCardDetailActivity d = detail(cards(2), 0);
		// on to the second card and straight back, before its details have arrived
		d.findViewById(R.id.viewpager_right).performClick();
		d.findViewById(R.id.viewpager_left).performClick();
		waitForRequests();

		press(d, "管理");
		InvoiceCardManagerActivity form = follow(d, InvoiceCardManagerActivity.class);
		assertEquals("吉林省瑞达科技有限公司", text(form, R.id.et_name));
		assertEquals("220104123456789", text(form, R.id.et_identity));
	}

	@Test
	public void cardWithoutTaxpayerCodeShowsNameOnly() throws Exception {
		card("1", "个体工商户王记小吃", "");
		InvoiceCardDetailActivity d = detail(cards(1), 0);
		// With no taxpayer code, the QR holds just the name, and the code, address and bank rows
		// are hidden.
		assertEquals("个体工商户王记小吃", qr(d));
		assertEquals(View.GONE, d.findViewById(R.id.relative_taxpayer_code).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.relative_address).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.relative_bank).getVisibility());
		// Idles the looper so the tasks the detail screen queued run before the test ends.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
