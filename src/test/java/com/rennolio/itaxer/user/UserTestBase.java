package com.rennolio.itaxer.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.rennolio.itaxer.StandInTestBase;
import com.rennolio.itaxer.activity.MainActivity;
import com.rennolio.itaxer.activity.RemainBoundTaxDialogActivity;
import com.rennolio.itaxer.activity.UserCenterLoginActivity;
import com.rennolio.itaxer.changchun.R;
import com.rennolio.itaxer.util.SharedPreferencesUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Base64;

/** Shared steps of the user-account tests: the app on its user-centre tab, signing in, toasts. */
abstract class UserTestBase extends StandInTestBase {

	static final byte[] PNG = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEUlEQVR4nGM4YWODFTEMLQkAZZlQAVIPr1MAAAAASUVORK5CYII=");

	ActivityController<MainActivity> mainController;

	/** The app started with a city chosen, on the user-centre tab. */
	MainActivity mineTab() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		cityChosen();
		mainController = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = mainController.get();
		main.mTabHost.setCurrentTab(3);
		return main;
	}

	/** Back on the tab after another screen: it shows what the preferences hold now. */
	void backOnTab() {
		mainController.pause().resume();
	}

	SharedPreferencesUtils sp() {
		return SharedPreferencesUtils.getSharedPreferencesUtil(RuntimeEnvironment.getApplication());
	}

	/** The login screen that the banner of the tab opens. */
	static UserCenterLoginActivity loginScreen(MainActivity main) {
		main.findViewById(R.id.rl_banner).performClick();
		return follow(main, UserCenterLoginActivity.class);
	}

	/** Signs in through the login screen that the banner of the tab opens; no taxpayer bound yet. */
	void signIn(MainActivity main, String phone, String password) {
		signInOn(loginScreen(main), phone, password);
	}

	/** Logs in on an open login screen with no taxpayer bound yet: the prompt to bind one opens. */
	static RemainBoundTaxDialogActivity bindPrompt(UserCenterLoginActivity login, String phone, String password) {
		type(login, R.id.user_center_login_account, phone);
		type(login, R.id.user_center_login_password, password);
		press(login, "login Btn");
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		return follow(login, RemainBoundTaxDialogActivity.class);
	}

	/** Signs in on an open login screen; no taxpayer bound yet, so the binding prompt is declined. */
	static void signInOn(UserCenterLoginActivity login, String phone, String password) {
		RemainBoundTaxDialogActivity remain = bindPrompt(login, phone, password);
		press(remain, "cancel Btn");
		shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent,
				shadowOf(remain).getResultCode(), null);
		assertEquals(6, shadowOf(login).getResultCode());
		assertTrue(toast().startsWith("登录成功"));
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}



	/** Waits for the toast with this text. */
	static void waitForToast(String text) {
		waitFor(() -> text.equals(toast()));
	}

	/** The SMS code the stand-in sent to this phone. */
	String smsCode(String phone) {
		waitFor(() -> server.store.count("sms:" + phone) != 0);
		return String.valueOf(server.store.count("sms:" + phone));
	}

	/** What the stand-in serves at this address. */
	static byte[] fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	static void writePng(String path) throws Exception {
		try (FileOutputStream out = new FileOutputStream(path)) {
			out.write(PNG);
		}
	}
}
