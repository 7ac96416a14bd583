package com.rennolio.itaxer.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.rennolio.itaxer.activity.MainActivity;
import com.rennolio.itaxer.activity.UserCenterLoginActivity;
import com.rennolio.itaxer.activity.UserCenterRegisterActivity;
import com.rennolio.itaxer.activity.UserCenterRegisterFinishActivity;
import com.rennolio.itaxer.activity.UserCenterResetPasswordActivity;
import com.rennolio.itaxer.changchun.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

/** Password, QQ and Weibo login, registering in two steps, resetting the password. */
public class AccountTest extends UserTestBase {

	@Test
	public void passwordLoginFromTheTab() {
		MainActivity main = mineTab();
		main.findViewById(R.id.rl_banner).performClick();
		UserCenterLoginActivity login = follow(main, UserCenterLoginActivity.class);
		login.loginBtn(null);
		assertEquals("请填写手机号", toast());
		type(login, R.id.user_center_login_account, "1380000");
		login.loginBtn(null);
		assertEquals("您填写的手机格式不正确", toast());
		type(login, R.id.user_center_login_account, "13800000001");
		type(login, R.id.user_center_login_password, "654321");
		login.loginBtn(null);
		waitForToast("手机号或密码错误");
		assertFalse(sp().getBoolean("login", false));
		login.finish();

		signIn(main, "13800000001", "123456");
		assertEquals("1001", server.store.tokens.get(sp().getString("userToken")));
		assertEquals("1001", sp().getString("userServerId"));
		assertTrue(new File(sp().getString("avatar")).length() > 0);
		backOnTab();
		assertEquals("张三", ((TextView) main.findViewById(R.id.tv_user_name)).getText().toString());
		assertEquals("13800000001", ((TextView) main.findViewById(R.id.tv_account)).getText().toString());
	}

	@Test
	public void qqThenWeiboLogin() {
		MainActivity main = mineTab();
		main.findViewById(R.id.rl_banner).performClick();
		UserCenterLoginActivity login = follow(main, UserCenterLoginActivity.class);
		login.qqLogin(null);
		waitFor(login::isFinishing);
		assertEquals("qq", sp().getString("loginType"));
		assertEquals("QQ用户", sp().getString("user_name"));
		String qqUser = sp().getString("userServerId");
		assertEquals(qqUser, server.store.tokens.get(sp().getString("userToken")));

		UserCenterLoginActivity again = Robolectric.buildActivity(UserCenterLoginActivity.class).setup().get();
		again.sinaLogin(null);
		waitFor(again::isFinishing);
		assertEquals("sina", sp().getString("loginType"));
		assertTrue(sp().getString("user_name").startsWith("用户"));
		assertNotEquals(qqUser, sp().getString("userServerId"));
		assertEquals(sp().getString("userServerId"), server.store.tokens.get(sp().getString("userToken")));
	}

	@Test
	public void registerWithSmsCodeThenSignedIn() {
		MainActivity main = mineTab();
		main.findViewById(R.id.rl_banner).performClick();
		UserCenterLoginActivity login = follow(main, UserCenterLoginActivity.class);
		type(login, R.id.user_center_login_account, "13800000001");
		login.register(null);
		UserCenterRegisterActivity step1 = follow(login, UserCenterRegisterActivity.class);
		click(step1, R.id.user_center_get_check_code);
		waitForToast("该手机号已注册");
		type(step1, R.id.user_center_telephone_number, "");
		click(step1, R.id.user_center_get_check_code);
		assertEquals("请填写手机号", toast());
		type(step1, R.id.user_center_telephone_number, "23700000003");
		click(step1, R.id.user_center_get_check_code);
		assertEquals("您填写的手机格式不正确", toast());
		type(step1, R.id.user_center_telephone_number, "13700000003");
		click(step1, R.id.user_center_get_check_code);
		String code = smsCode("13700000003");
		waitFor(() -> code.equals(sp().getString("verification_code")));
		type(step1, R.id.user_center_register_checkcode, code.equals("123456") ? "654321" : "123456");
		step1.register(null);
		assertEquals("手机号与验证码不匹配", toast());
		type(step1, R.id.user_center_register_checkcode, code);
		step1.register(null);

		UserCenterRegisterFinishActivity step2 = follow(step1, UserCenterRegisterFinishActivity.class);
		type(step2, R.id.user_center_name, "王五");
		type(step2, R.id.user_center_password, "pass01");
		type(step2, R.id.user_center_sure_password, "pass02");
		step2.register(null);
		assertEquals("两次密码不一致", toast());
		type(step2, R.id.user_center_sure_password, "pass01");
		step2.register(null);
		assertEquals("请选择身份", toast());
		click(step2, R.id.iv_tax);
		step2.register(null);
		waitFor(step2::isFinishing);
		assertEquals(6, shadowOf(step2).getResultCode());
		assertTrue(login.isFinishing() && step1.isFinishing());
		assertEquals("王五", sp().getString("user_name"));
		assertEquals(sp().getString("userServerId"), server.store.tokens.get(sp().getString("userToken")));
		assertEquals(0, server.store.count("sms:13700000003"));
	}

	@Test
	public void resetPasswordThenLoginWithTheNewOne() {
		MainActivity main = mineTab();
		main.findViewById(R.id.rl_banner).performClick();
		UserCenterLoginActivity login = follow(main, UserCenterLoginActivity.class);
		type(login, R.id.user_center_login_account, "13600000009");
		click(login, R.id.user_center_login_unpassword);
		UserCenterResetPasswordActivity reset = follow(login, UserCenterResetPasswordActivity.class);
		click(reset, R.id.user_center_get_check_code);
		waitForToast("该手机号尚未注册");
		type(reset, R.id.user_center_telephone_number, "13900000002");
		click(reset, R.id.user_center_get_check_code);
		String code = smsCode("13900000002");
		type(reset, R.id.user_center_check_code, code.equals("123456") ? "654321" : "123456");
		type(reset, R.id.user_center_new_password, "newpass");
		reset.resetPassword(null);
		waitForToast("验证码错误");
		type(reset, R.id.user_center_check_code, code);
		reset.resetPassword(null);
		waitFor(reset::isFinishing);
		assertEquals("重置密码成功", toast());
		login.finish();

		signIn(main, "13900000002", "newpass");
		assertEquals("1002", server.store.tokens.get(sp().getString("userToken")));
	}
}
