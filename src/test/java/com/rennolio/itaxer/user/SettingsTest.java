/*
 * Drives the account screens of the app under Robolectric against the test server. It covers the
 * newer settings screen (feedback, server address preference, update check, logout), the older
 * settings screen that asks for login first, saving and sharing the QR code, the standalone login
 * prompt, and the my-feedback list and detail, including that list with no network. Each test
 * opens the main activity on the user-centre tab through mineTab. It moves between screens by
 * clicking views and following the activity each click starts, then checks toasts, shared
 * preferences and what the server store holds. The first two tests sign in through the login
 * screens, while the last two call loggedIn with a user id and phone before opening the tab.
 */
package com.rennolio.itaxer.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.preference.EditTextPreference;
import android.view.View;
import android.widget.ListView;

import com.rennolio.itaxer.activity.MainActivity;
import com.rennolio.itaxer.activity.RemainLoginDialogActivity;
import com.rennolio.itaxer.activity.SetActivity;
import com.rennolio.itaxer.activity.SetUrlActivity;
import com.rennolio.itaxer.activity.SuggestFeekbackActivity;
import com.rennolio.itaxer.activity.UcenterMyFeedbackDetailActivity;
import com.rennolio.itaxer.activity.UcenterMyFeedbackListActivity;
import com.rennolio.itaxer.activity.UserCenterLoginActivity;
import com.rennolio.itaxer.activity.UserCenterSetActivity;
import com.rennolio.itaxer.activity.UserCenterSetSuggestFeedbackActivity;
import com.rennolio.itaxer.activity.UserCenterTwoCodeActivity;
import com.rennolio.itaxer.changchun.R;
import com.rennolio.itaxer.util.Contant;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** Settings (feedback, server settings, update check, logout), the older settings screen, the QR code, prompts. */
public class SettingsTest extends UserTestBase {

	/**
	 * One session runs through the whole newer settings screen, so every step relies on the
	 * sign-in at the start, and logout has to come last.
	 */
	@Test
	public void settingsFeedbackUpdateCheckAndLogout() {
		MainActivity main = mineTab();
		signIn(main, "13800000001", "123456");
		// The token is kept so the logout step can check that the server dropped exactly this one.
		String token = sp().getString("userToken");
		main.findViewById(R.id.relative4).performClick();
		// follow gives back the screen that the click just started, here the settings screen.
		UserCenterSetActivity set = follow(main, UserCenterSetActivity.class);

		press(set, "feedback");
		UserCenterSetSuggestFeedbackActivity feedback = follow(set, UserCenterSetSuggestFeedbackActivity.class);
		// An empty submit only toasts "please fill in content before submitting" and leaves the
		// screen open; the filled submit below is the one that finishes it.
		press(feedback, "commit Btn");
		assertEquals("请填写内容之后再提交", toast());
		type(feedback, R.id.et_suggest, "希望增加发票导出");
		press(feedback, "commit Btn");
		// The screen finishes only once the submit is done, so the store check below has to wait
		// for that first.
		waitFor(feedback::isFinishing);
		// The test expects the opinion under user id 1001, the id the server holds for this phone
		// number.
		assertEquals("希望增加发票导出", server.store.list("opinions", "1001").get(0).optString("opinion_content"));

		press(set, "service Set");
		SetUrlActivity url = follow(set, SetUrlActivity.class);
		// Nothing in this test changes the server address, so the preference still shows the
		// class's default.
		assertEquals(SetUrlActivity.DEF_SERVER_IP,
				((EditTextPreference) url.getPreferenceScreen().findPreference("server_ip")).getText());
		press(set, "check Update");
		// The update answer is not there at once, so the test polls for the toast instead of
		// reading it directly.
		waitForToast("已是最新版本");

		press(set, "exit");
		waitFor(set::isFinishing);
		// Logout finishes settings with result code 8, clears the login flag and removes the token
		// on the server. It keeps the domain and city id 2201 in preferences.
		assertEquals(8, shadowOf(set).getResultCode());
		assertFalse(sp().getBoolean("login", false));
		assertFalse(server.store.tokens.containsKey(token));
		assertEquals(server.domain(), sp().getString("domain"));
		assertEquals("2201", sp().getString("city_id"));
		// Pausing and resuming the main activity makes the tab read preferences again; after
		// logout that hides the user-name view.
		backOnTab();
		assertEquals(View.GONE, main.findViewById(R.id.tv_user_name).getVisibility());
	}

	@Test
	public void olderSettingsAskLoginThenFeedbackShareAndLogout() {
		MainActivity main = mineTab();
		main.findViewById(R.id.ucenter_layout_set).performClick();
		SetActivity set = follow(main, SetActivity.class);
		// While logged out the exit icon is hidden. Tapping feedback raises a login popup whose
		// confirm button opens the login screen.
		assertEquals(View.GONE, set.findViewById(R.id.iv_exit_login).getVisibility());
		click(set, R.id.relative2);
		popup().getContentView().findViewById(R.id.iv_sure).performClick();
		signInOn(follow(set, UserCenterLoginActivity.class), "13800000001", "123456");
		String token = sp().getString("userToken");
		// This instance was built while logged out, so it is closed, and settings is opened again
		// in the logged-in state.
		set.finish();

		main.findViewById(R.id.ucenter_layout_set).performClick();
		set = follow(main, SetActivity.class);
		click(set, R.id.relative2);
		// Now that the user is logged in, the same row opens the feedback screen directly.
		SuggestFeekbackActivity feedback = follow(set, SuggestFeekbackActivity.class);
		click(feedback, R.id.iv_commit);
		// The older screen rejects an empty text with its own wording, "please fill in the
		// feedback".
		assertEquals("请填写反馈内容", toast());
		type(feedback, R.id.et_suggest, "登录后闪退");
		click(feedback, R.id.iv_commit);
		waitFor(feedback::isFinishing);
		assertEquals("感谢您的反馈", toast());
		// Only one opinion is stored, which shows that the empty submit stored nothing.
		assertEquals(1, server.store.list("opinions", "1001").size());

		click(set, R.id.relative1);
		waitForToast("分享成功");
		// Logout from the older screen must also clear the login flag and drop the server's token.
		press(set, "退出登录");
		waitFor(set::isFinishing);
		assertFalse(sp().getBoolean("login", false));
		assertFalse(server.store.tokens.containsKey(token));
	}

	@Test
	public void qrCodeSavedAndShared() {
		MainActivity main = mineTab();
		main.findViewById(R.id.relative3).performClick();
		UserCenterTwoCodeActivity code = follow(main, UserCenterTwoCodeActivity.class);
		// Saving works because mineTab marks external storage as mounted; the saved image must not
		// be empty.
		press(code, "save Sdcard");
		assertTrue(new File(Contant.ETAXER_PATH, "share_two_code.jpg").length() > 0);
		press(code, "share Two Code");
		waitForToast("分享成功");
	}

	@Test
	public void loginPromptOpensLogin() {
		// The prompt is started by itself, without the main activity. Its confirm button finishes
		// it and starts the login screen.
		RemainLoginDialogActivity remain = Robolectric.buildActivity(RemainLoginDialogActivity.class).setup().get();
		click(remain, R.id.iv_sure);
		assertTrue(remain.isFinishing());
		follow(remain, UserCenterLoginActivity.class);
	}

	@Test
	public void sentFeedbackListedInMyFeedbackAndOneOpened() {
		// Two opinions go in through the older settings screen, one per loop pass. Each pass waits
		// for its screen to finish, so they are stored in this order.
		loggedIn("1001", "13800000001");
		MainActivity main = mineTab();
		main.findViewById(R.id.ucenter_layout_set).performClick();
		SetActivity set = follow(main, SetActivity.class);
		for (String text : new String[] {"发票查验太慢", "希望支持电子发票导出"}) {
			click(set, R.id.relative2);
			SuggestFeekbackActivity feedback = follow(set, SuggestFeekbackActivity.class);
			type(feedback, R.id.et_suggest, text);
			click(feedback, R.id.iv_commit);
			waitFor(feedback::isFinishing);
		}
		main.findViewById(R.id.tv_my_message).performClick();
		UcenterMyFeedbackListActivity mine = follow(main, UcenterMyFeedbackListActivity.class);
		// actualListView is the list inside the pull-to-refresh widget, so its adapter also counts
		// header and footer: two opinions make four rows.
		ListView list = mine.actualListView;
		// newest first, between the pull-to-refresh header and footer
		waitFor(() -> list.getAdapter().getCount() == 4);
		assertTrue(textView(list.getAdapter().getView(1, null, list), "希望支持电子发票导出") != null);
		assertTrue(textView(list.getAdapter().getView(2, null, list), "发票查验太慢") != null);

		// Position 2 is the older opinion. The detail screen must show its text and the "no reply
		// yet" text.
		list.performItemClick(null, 2, 2);
		UcenterMyFeedbackDetailActivity detail = follow(mine, UcenterMyFeedbackDetailActivity.class);
		waitFor(() -> textView(detail.findViewById(R.id.feedback_content), "发票查验太慢") != null);
		assertTrue(textView(detail.findViewById(R.id.feedback_reply), "暂无回复") != null);
	}

	@Test
	public void myFeedbackOfflineClosesItsProgressDialog() {
		// The network is removed after the tab is built, so only the feedback list screen sees it
		// missing. That screen toasts "please check the network" and must close the progress
		// dialog it opened.
		loggedIn("1001", "13800000001");
		MainActivity main = mineTab();
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		main.findViewById(R.id.tv_my_message).performClick();
		follow(main, UcenterMyFeedbackListActivity.class);
		assertEquals("请检查网络", toast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
