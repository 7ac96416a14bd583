/*
 * Exercises account flows from the user-centre tab: password login with its input checks, a login
 * followed by the bind-taxpayer prompt, QQ and Weibo login, two-step registration with an SMS
 * code, and a password reset. Each test checks the toasts, the preferences that mark a signed-in
 * user, and that the saved token maps to the expected server user id in the store. SMS codes are
 * read back with smsCode, and the wrong code is chosen so that it can never equal the real one.
 */
package com.rennolio.itaxer.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.rennolio.itaxer.activity.MainActivity;
import com.rennolio.itaxer.activity.RemainBoundTaxDialogActivity;
import com.rennolio.itaxer.activity.UserCenterBoundTaxerActivity;
import com.rennolio.itaxer.activity.UserCenterLoginActivity;
import com.rennolio.itaxer.activity.UserCenterRegisterActivity;
import com.rennolio.itaxer.activity.UserCenterRegisterFinishActivity;
import com.rennolio.itaxer.activity.UserCenterResetPasswordActivity;
import com.rennolio.itaxer.changchun.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** Password, QQ and Weibo login, registering in two steps, resetting the password. */
public class AccountTest extends UserTestBase {

	@Test
	public void passwordLoginFromTheTab() {
		// The login checks run in order: empty phone, bad format, then a wrong password the server
		// rejects, after which the login flag is still false.
		MainActivity main = mineTab();
		UserCenterLoginActivity login = loginScreen(main);
		press(login, "login Btn");
		assertEquals("请填写手机号", toast());
		type(login, R.id.user_center_login_account, "1380000");
		press(login, "login Btn");
		assertEquals("您填写的手机格式不正确", toast());
		type(login, R.id.user_center_login_account, "13800000001");
		type(login, R.id.user_center_login_password, "654321");
		press(login, "login Btn");
		waitForToast("手机号或密码错误");
		assertFalse(sp().getBoolean("login", false));
		// The failed screen is finished before signIn drives a new login from the tab.
		login.finish();

		signIn(main, "13800000001", "123456");
		// The saved token must resolve in the server store to user 1001, the same id saved as
		// userServerId.
		assertEquals("1001", server.store.tokens.get(sp().getString("userToken")));
		assertEquals("1001", sp().getString("userServerId"));
		// the typed password is kept nowhere in the preferences, only its hash
		assertFalse(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getAll()
				.containsValue("123456"));
		// The avatar path kept in the preferences names a file that exists and is not empty.
		assertTrue(new File(sp().getString("avatar")).length() > 0);
		// Once back on the tab, the header shows the account's name and phone.
		backOnTab();
		assertEquals("张三", ((TextView) main.findViewById(R.id.tv_user_name)).getText().toString());
		assertEquals("13800000001", ((TextView) main.findViewById(R.id.tv_account)).getText().toString());
	}

	@Test
	public void passwordLoginBindsATaxpayerFromThePrompt() {
		MainActivity main = mineTab();
		UserCenterLoginActivity login = loginScreen(main);
		// The login screen started the bind prompt for result, so its request intent is kept to
		// route the final result by hand.
		RemainBoundTaxDialogActivity remain = bindPrompt(login, "13800000001", "123456");
		Intent prompt = shadowOf(login).getNextStartedActivityForResult().intent;
		press(remain, "sure Btn");
		// The prompt starts the bind screen with FLAG_ACTIVITY_FORWARD_RESULT, so the bind
		// screen's result goes to the login screen, not to the prompt.
		assertTrue((shadowOf(remain).peekNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
		UserCenterBoundTaxerActivity bind = follow(remain, UserCenterBoundTaxerActivity.class);
		waitFor(() -> bind.findViewById(R.id.scroll).getVisibility() == View.VISIBLE);
		type(bind, R.id.et_bound_taxer, "长春市宏达商贸有限公司");
		type(bind, R.id.et_recognition, "220104123456789012");
		type(bind, R.id.et_realname, "张三");
		click(bind, R.id.tv_juridical_person);
		click(bind, R.id.iv_binding_button);
		waitFor(bind::isFinishing);
		// Android hands the bind screen's result on to the login screen, which started the prompt
		shadowOf(login).receiveResult(prompt, shadowOf(bind).getResultCode(), shadowOf(bind).getResultIntent());
		// Result code 6 on the login screen follows the forwarded result, and one binding is now
		// stored for user 1001.
		assertEquals(6, shadowOf(login).getResultCode());
		assertTrue(toast().startsWith("登录成功"));
		assertEquals(1, server.store.list("taxpayers", "1001").size());
	}

	@Test
	public void qqThenWeiboLogin() {
		MainActivity main = mineTab();
		UserCenterLoginActivity login = loginScreen(main);
		// QQ login finishes the screen and saves a server user id that the token maps to.
		press(login, "qq Login");
		waitFor(login::isFinishing);
		assertEquals("qq", sp().getString("loginType"));
		assertEquals("QQ用户", sp().getString("user_name"));
		String qqUser = sp().getString("userServerId");
		assertEquals(qqUser, server.store.tokens.get(sp().getString("userToken")));

		// A new login screen is built because the first one has finished; Weibo login must yield a
		// different user.
		UserCenterLoginActivity again = Robolectric.buildActivity(UserCenterLoginActivity.class).setup().get();
		press(again, "sina Login");
		waitFor(again::isFinishing);
		assertEquals("sina", sp().getString("loginType"));
		assertTrue(sp().getString("user_name").startsWith("用户"));
		assertNotEquals(qqUser, sp().getString("userServerId"));
		assertEquals(sp().getString("userServerId"), server.store.tokens.get(sp().getString("userToken")));

		// the same QQ account again: the same user
		UserCenterLoginActivity third = Robolectric.buildActivity(UserCenterLoginActivity.class).setup().get();
		// A second QQ login must return the earlier QQ user rather than create another one.
		press(third, "qq Login");
		waitFor(third::isFinishing);
		assertEquals(qqUser, sp().getString("userServerId"));
	}

	@Test
	public void registerWithSmsCodeThenSignedIn() {
		MainActivity main = mineTab();
		UserCenterLoginActivity login = loginScreen(main);
		type(login, R.id.user_center_login_account, "13800000001");
		// An already registered number is refused when a code is requested; the empty and
		// malformed checks follow.
		press(login, "register");
		UserCenterRegisterActivity step1 = follow(login, UserCenterRegisterActivity.class);
		press(step1, "获取验证码");
		waitForToast("该手机号已注册");
		type(step1, R.id.user_center_telephone_number, "");
		click(step1, R.id.user_center_get_check_code);
		assertEquals("请填写手机号", toast());
		// The number has eleven digits but starts with 2, and the format check rejects it.
		type(step1, R.id.user_center_telephone_number, "23700000003");
		click(step1, R.id.user_center_get_check_code);
		assertEquals("您填写的手机格式不正确", toast());
		type(step1, R.id.user_center_telephone_number, "13700000003");
		click(step1, R.id.user_center_get_check_code);
		String code = smsCode("13700000003");
		// The code also lands under verification_code in the preferences, so waiting for it means
		// the request has returned.
		waitFor(() -> code.equals(sp().getString("verification_code")));
		// The wrong code always differs from the real one: 654321 when the real code is 123456,
		// else 123456.
		type(step1, R.id.user_center_register_checkcode, code.equals("123456") ? "654321" : "123456");
		press(step1, "register");
		assertEquals("手机号与验证码不匹配", toast());
		type(step1, R.id.user_center_register_checkcode, code);
		press(step1, "register");

		// The second step checks that the passwords match, then that an identity is chosen, before
		// it registers.
		UserCenterRegisterFinishActivity step2 = follow(step1, UserCenterRegisterFinishActivity.class);
		type(step2, R.id.user_center_name, "王五");
		type(step2, R.id.user_center_password, "pass01");
		type(step2, R.id.user_center_sure_password, "pass02");
		press(step2, "register");
		assertEquals("两次密码不一致", toast());
		type(step2, R.id.user_center_sure_password, "pass01");
		press(step2, "register");
		assertEquals("请选择身份", toast());
		click(step2, R.id.iv_tax);
		press(step2, "register");
		waitFor(step2::isFinishing);
		// Result code 6, plus the login and first-step screens finishing, means the new user is
		// signed in directly. The store then holds no SMS entry for the number.
		assertEquals(6, shadowOf(step2).getResultCode());
		assertTrue(login.isFinishing() && step1.isFinishing());
		assertEquals("王五", sp().getString("user_name"));
		assertEquals(sp().getString("userServerId"), server.store.tokens.get(sp().getString("userToken")));
		assertEquals(0, server.store.count("sms:13700000003"));
	}

	@Test
	public void resetPasswordThenLoginWithTheNewOne() {
		MainActivity main = mineTab();
		UserCenterLoginActivity login = loginScreen(main);
		// The number typed here reaches the reset screen, where the code request refuses it as
		// unregistered.
		type(login, R.id.user_center_login_account, "13600000009");
		press(login, "忘记密码");
		UserCenterResetPasswordActivity reset = follow(login, UserCenterResetPasswordActivity.class);
		press(reset, "获取验证码");
		waitForToast("该手机号尚未注册");
		type(reset, R.id.user_center_telephone_number, "13900000002");
		click(reset, R.id.user_center_get_check_code);
		String code = smsCode("13900000002");
		type(reset, R.id.user_center_check_code, code.equals("123456") ? "654321" : "123456");
		type(reset, R.id.user_center_new_password, "newpass");
		press(reset, "reset Password");
		// The wrong code is rejected by the server and shown as a toast after the request.
		waitForToast("验证码错误");
		type(reset, R.id.user_center_check_code, code);
		press(reset, "reset Password");
		waitFor(reset::isFinishing);
		assertEquals("重置密码成功", toast());
		login.finish();

		// Signing in with the new password maps the token to user 1002.
		signIn(main, "13900000002", "newpass");
		assertEquals("1002", server.store.tokens.get(sp().getString("userToken")));
	}
}
