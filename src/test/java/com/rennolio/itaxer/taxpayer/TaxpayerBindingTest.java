/*
 * Covers binding taxpayers from the user-centre tab: the bound list, the bind form that adds a
 * taxpayer with a chosen type, the same form reopened to edit a listed row, and the form's field
 * checks. Each test seeds a user and bindings in the server store, drives the screens with
 * Robolectric, then checks the toasts and what the server store and the preferences hold.
 * openBoundList and typesLoaded wait on the list field and on the form's visibility, so assertions
 * never run before the asynchronous loads finish.
 */
package com.rennolio.itaxer.taxpayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.rennolio.itaxer.activity.MainActivity;
import com.rennolio.itaxer.activity.UserCenterBoundTaxerActivity;
import com.rennolio.itaxer.activity.UserCenterBoundTaxerResultActivity;
import com.rennolio.itaxer.changchun.R;
import com.rennolio.itaxer.util.SharedPreferencesUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Binding a taxpayer and the list of bound taxpayers, from the user-centre tab. */
public class TaxpayerBindingTest extends TaxpayerTestSupport {

	/** MineFragment's bind row, as a signed-in user taps it. */
	private UserCenterBoundTaxerResultActivity openBoundList() {
		// Switches to tab index 3 and idles the main looper so that tab's content is attached
		// before its bind row is clicked.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.mTabHost.setCurrentTab(3);
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.ucenter_layout_bindingTaxPerson).performClick();
		final UserCenterBoundTaxerResultActivity list = follow(main, UserCenterBoundTaxerResultActivity.class);
		// taxPersonBeanList stays null until the list request returns, so waiting on it means the
		// rows or the empty text have been built.
		waitFor(() -> list.taxPersonBeanList != null);
		return list;
	}

	/** The bind screen once its taxpayer types have arrived (the form shows then). */
	private static UserCenterBoundTaxerActivity typesLoaded(final UserCenterBoundTaxerActivity bind) {
		// The scroll container is checked for VISIBLE because, per the javadoc, the form shows
		// only once the taxpayer types have arrived.
		waitFor(() -> bind.findViewById(R.id.scroll).getVisibility() == View.VISIBLE);
		return bind;
	}

	/**
	 * Sets the three text fields; passing an empty string leaves a field blank for the validation
	 * test.
	 */
	private static void fill(UserCenterBoundTaxerActivity bind, String company, String identifier, String person) {
		((EditText) bind.findViewById(R.id.et_bound_taxer)).setText(company);
		((EditText) bind.findViewById(R.id.et_recognition)).setText(identifier);
		((EditText) bind.findViewById(R.id.et_realname)).setText(person);
	}

	@Test
	public void bindsTaxpayerWithTypeFromEmptyList() throws Exception {
		// User 41 starts with no bindings, so the empty prompt shows; reading ifBinding with a
		// default of true proves it was stored as false rather than left unset.
		SharedPreferencesUtils sp = loggedIn("41", "13800000041");
		UserCenterBoundTaxerResultActivity list = openBoundList();
		assertNotNull(textView(list.ll_AllView, "您还没有绑定纳税人"));
		assertFalse(sp.getBoolean("ifBinding", true));

		textView(list.ll_AllView, "绑定纳税人").performClick();
		// Keeps the request intent so the list can be handed the bind screen's result by hand
		// further down.
		Intent started = shadowOf(list).peekNextStartedActivityForResult().intent;
		UserCenterBoundTaxerActivity bind = typesLoaded(follow(list, UserCenterBoundTaxerActivity.class));
		TextView type = (TextView) bind.findViewById(R.id.tv_juridical_person);
		assertEquals("法人代表", type.getText().toString());
		assertEquals("其他", ((TextView) bind.findViewById(R.id.tv_otherss)).getText().toString());

		fill(bind, "长春市宏达商贸有限公司", "220104123456789012", "王明");
		// Picks the first type before submitting; the stored payer_type below checks that the
		// choice reached the server.
		type.performClick();
		bind.findViewById(R.id.iv_binding_button).performClick();
		// Submitting is asynchronous, and the screen finishing marks the end of the request.
		waitFor(bind::isFinishing);
		assertEquals("绑定成功", toast());
		assertTrue(sp.getBoolean("ifBinding", false));
		// The first stored binding is read back as JSON to check the form's values as the server
		// received them.
		JSONObject stored = server.store.list("taxpayers", "41").get(0);
		assertEquals("220104123456789012", stored.getString("identifier"));
		assertEquals("王明", stored.getString("name"));
		assertEquals("法人代表", stored.getString("payer_type"));

		// the list reloads on the bind screen's result
		assertEquals(1, shadowOf(bind).getResultCode());
		// Result code 1 together with the bind screen's intent makes the list reload, after which
		// it should show one row.
		shadowOf(list).receiveResult(started, 1, shadowOf(bind).getResultIntent());
		final ListView rows = (ListView) list.findViewById(R.id.lv_binding_info_show);
		waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
		// The row is built with getView, and textView looks up an exact text, so the row's
		// identifier label includes its prefix.
		View row = rows.getAdapter().getView(0, null, rows);
		assertNotNull(textView(row, "长春市宏达商贸有限公司"));
		assertNotNull(textView(row, "识别号：220104123456789012"));
		assertNotNull(textView(row, "法人代表"));
	}

	@Test
	public void listedRowOpensForEditing() throws Exception {
		loggedIn("42", "13800000042");
		// Two bindings are seeded; index 1 is the second one, which this test edits.
		bound("42", "7", "吉林省远航物流有限公司", "220102987654321098", "李华");
		bound("42", "8", "长春市宏达商贸有限公司", "220104123456789012", "王明");
		UserCenterBoundTaxerResultActivity list = openBoundList();
		final ListView rows = (ListView) list.findViewById(R.id.lv_binding_info_show);
		assertEquals(2, rows.getAdapter().getCount());
		assertNull(textView(list.ll_AllView, "您还没有绑定纳税人"));

		// Idling lets the ListView lay out, so getChildAt returns a real row to click.
		shadowOf(Looper.getMainLooper()).idle();
		rows.getChildAt(1).performClick();
		UserCenterBoundTaxerActivity edit = typesLoaded(follow(list, UserCenterBoundTaxerActivity.class));
		final EditText person = (EditText) edit.findViewById(R.id.et_realname);
		assertEquals("王明", person.getText().toString());
		assertEquals("220104123456789012", ((EditText) edit.findViewById(R.id.et_recognition)).getText().toString());
		// In edit mode the company field is not focusable, so only the person and the type change.
		assertFalse(edit.findViewById(R.id.et_bound_taxer).isFocusable());

		person.setText("赵强");
		// Picks the other type, whose stored label is checked after the submit.
		edit.findViewById(R.id.tv_tax_manage).performClick();
		edit.findViewById(R.id.iv_binding_button).performClick();
		waitFor(edit::isFinishing);
		assertEquals("修改成功", toast());
		// A successful edit finishes the list too. The store still holds two bindings, showing the
		// edit replaced row 1 rather than adding a third.
		assertTrue(list.isFinishing());
		JSONObject stored = server.store.list("taxpayers", "42").get(1);
		assertEquals("赵强", stored.getString("name"));
		assertEquals("办税人", stored.getString("payer_type"));
		assertEquals(2, server.store.list("taxpayers", "42").size());

		// The edit screen starts a new list, whose row 1 shows the edited name.
		UserCenterBoundTaxerResultActivity again = follow(edit, UserCenterBoundTaxerResultActivity.class);
		final ListView shown = (ListView) again.findViewById(R.id.lv_binding_info_show);
		waitFor(() -> shown.getAdapter() != null);
		assertNotNull(textView(shown.getAdapter().getView(1, null, shown), "法人姓名：赵强"));
	}

	@Test
	public void bindingChecksEachField() throws Exception {
		loggedIn("43", "13800000043");
		// A flag of 0 and an explicit class name build the bind screen directly, without the list.
		Intent intent = new Intent().putExtra("flag", "0");
		intent.setClassName("com.rennolio.itaxer.changchun", UserCenterBoundTaxerActivity.class.getName());
		UserCenterBoundTaxerActivity bind = typesLoaded(Robolectric.buildActivity(UserCenterBoundTaxerActivity.class, intent).setup().get());
		View button = bind.findViewById(R.id.iv_binding_button);

		// Each press fills one more field, proving the checks run in the order company,
		// identifier, person. Nothing reaches the store and the screen stays open.
		button.performClick();
		assertEquals("请填写纳税人名称", toast());
		fill(bind, "长春市宏达商贸有限公司", "", "");
		button.performClick();
		assertEquals("请填写识别号", toast());
		fill(bind, "长春市宏达商贸有限公司", "220104123456789012", "");
		button.performClick();
		assertEquals("请填写法人姓名", toast());
		assertTrue(server.store.list("taxpayers", "43").isEmpty());
		assertFalse(bind.isFinishing());
	}
}
