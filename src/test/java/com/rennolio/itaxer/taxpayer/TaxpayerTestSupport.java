package com.rennolio.itaxer.taxpayer;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.rennolio.itaxer.StandInTestBase;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowToast;

/** What the taxpayer and declaration tests share: a stored binding, the text of the app's toasts, views by text. */
abstract class TaxpayerTestSupport extends StandInTestBase {

	/** A binding as the stand-in keeps it for the user. */
	protected void bound(String uid, String bindId, String company, String identifier, String person) throws Exception {
		server.store.list("taxpayers", uid).add(new JSONObject().put("bind_id", bindId).put("company_name", company)
				.put("identifier", identifier).put("taxpayer_id", identifier).put("name", person)
				.put("payer_typeid", "1").put("payer_type", "纳税人"));
	}


}
