package com.rennolio.itaxer.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.EditTextPreference;
import android.view.View;

import com.rennolio.itaxer.activity.MainActivity;
import com.rennolio.itaxer.activity.RemainLoginDialogActivity;
import com.rennolio.itaxer.activity.SetActivity;
import com.rennolio.itaxer.activity.SetUrlActivity;
import com.rennolio.itaxer.activity.SuggestFeekbackActivity;
import com.rennolio.itaxer.activity.UserCenterLoginActivity;
import com.rennolio.itaxer.activity.UserCenterSetActivity;
import com.rennolio.itaxer.activity.UserCenterSetSuggestFeedbackActivity;
import com.rennolio.itaxer.activity.UserCenterTwoCodeActivity;
import com.rennolio.itaxer.changchun.R;
import com.rennolio.itaxer.util.Contant;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

/** Settings (feedback, server settings, update check, logout), the older settings screen, the QR code, prompts. */
public class SettingsTest extends UserTestBase {

	@Test
	public void settingsFeedbackUpdateCheckAndLogout() {
		MainActivity main = mineTab();
		signIn(main, "13800000001", "123456");
		String token = sp().getString("userToken");
		main.findViewById(R.id.relative4).performClick();
		UserCenterSetActivity set = follow(main, UserCenterSetActivity.class);

		set.feedback(null);
		UserCenterSetSuggestFeedbackActivity feedback = follow(set, UserCenterSetSuggestFeedbackActivity.class);
		feedback.commitBtn(null);
		assertEquals("请填写内容之后再提交", toast());
		type(feedback, R.id.et_suggest, "希望增加发票导出");
		feedback.commitBtn(null);
		waitFor(feedback::isFinishing);
		assertEquals("希望增加发票导出", server.store.list("opinions", "1001").get(0).optString("opinion_content"));

		set.serviceSet(null);
		SetUrlActivity url = follow(set, SetUrlActivity.class);
		assertEquals(SetUrlActivity.DEF_SERVER_IP,
				((EditTextPreference) url.getPreferenceScreen().findPreference("server_ip")).getText());
		set.checkUpdate(null);
		waitForToast("已是最新版本");

		set.exit(null);
		waitFor(set::isFinishing);
		assertEquals(8, shadowOf(set).getResultCode());
		assertFalse(sp().getBoolean("login", false));
		assertFalse(server.store.tokens.containsKey(token));
		assertEquals(server.domain(), sp().getString("domain"));
		backOnTab();
		assertEquals(View.GONE, main.findViewById(R.id.tv_user_name).getVisibility());
	}

	@Test
	public void olderSettingsAskLoginThenFeedbackShareAndLogout() {
		MainActivity main = mineTab();
		main.findViewById(R.id.ucenter_layout_set).performClick();
		SetActivity set = follow(main, SetActivity.class);
		assertEquals(View.GONE, set.findViewById(R.id.iv_exit_login).getVisibility());
		click(set, R.id.relative2);
		popup().getContentView().findViewById(R.id.iv_sure).performClick();
		signInOn(follow(set, UserCenterLoginActivity.class), "13800000001", "123456");
		String token = sp().getString("userToken");
		set.finish();

		main.findViewById(R.id.ucenter_layout_set).performClick();
		set = follow(main, SetActivity.class);
		click(set, R.id.relative2);
		SuggestFeekbackActivity feedback = follow(set, SuggestFeekbackActivity.class);
		click(feedback, R.id.iv_commit);
		assertEquals("请填写反馈内容", toast());
		type(feedback, R.id.et_suggest, "登录后闪退");
		click(feedback, R.id.iv_commit);
		waitFor(feedback::isFinishing);
		assertEquals("感谢您的反馈", toast());
		assertEquals(1, server.store.list("opinions", "1001").size());

		click(set, R.id.relative1);
		waitForToast("分享成功");
		click(set, R.id.iv_exit_login);
		waitFor(set::isFinishing);
		assertFalse(sp().getBoolean("login", false));
		assertFalse(server.store.tokens.containsKey(token));
	}

	@Test
	public void qrCodeSavedAndShared() {
		MainActivity main = mineTab();
		main.findViewById(R.id.relative3).performClick();
		UserCenterTwoCodeActivity code = follow(main, UserCenterTwoCodeActivity.class);
		code.saveSdcard(null);
		assertTrue(new File(Contant.ETAXER_PATH, "share_two_code.jpg").length() > 0);
		code.shareTwoCode(null);
		waitForToast("分享成功");
	}

	@Test
	public void loginPromptOpensLogin() {
		RemainLoginDialogActivity remain = Robolectric.buildActivity(RemainLoginDialogActivity.class).setup().get();
		remain.sureBtn(null);
		assertTrue(remain.isFinishing());
		follow(remain, UserCenterLoginActivity.class);
	}
}
