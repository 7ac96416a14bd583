package com.rennolio.itaxer.check;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.rennolio.itaxer.StandInTestBase;
import com.rennolio.itaxer.activity.InvoiceValidateActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Shared bits of the invoice check tests: the seeded genuine invoice, tabs, toasts, QR codes. */
abstract class CheckTestSupport extends StandInTestBase {

	/** An invoice the stand-in check service knows as issued (seed-check.json). */
	static final String FPDM = "122011570101";
	static final String FPHM = "00451236";
	static final String SELLER = "长春市朝阳区红旗超市有限公司";
	/** Its QR text: 01,10,code,number,amount,yyyyMMdd,check code,crc */
	static final String QR_TEXT = "01,10," + FPDM + "," + FPHM + ",128.50,20150318,71204837561239480126,A5C3";

	static InvoiceValidateActivity checkScreen() {
		return Robolectric.buildActivity(InvoiceValidateActivity.class).setup().get();
	}

	/** Switches the check screen's tab as a tap on its indicator does. */
	static void tab(InvoiceValidateActivity a, String tag) {
		((TabHost) a.findViewById(android.R.id.tabhost)).setCurrentTabByTag(tag);
		a.getSupportFragmentManager().executePendingTransactions();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}



	static BitMatrix qr(String text, int size) throws Exception {
		return new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
	}
}
