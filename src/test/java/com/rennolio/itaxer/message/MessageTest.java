/*
 * Robolectric tests that drive the message screens against the test server: the deals web page and
 * its image bridge, per-taxpayer notice lists with unread dots and category tabs, an empty
 * category that fills after a pull reload, notices for users with no bound taxpayer, personal
 * messages, and push registration with notifications. Each test first seeds state, through
 * loggedIn, bind or the MessageApi posts. It then builds or follows an activity and uses waitFor
 * wherever results arrive after the screen is built. The private helpers count list rows without
 * the pull-to-refresh header and footer, read a notice's HTML from its WebView, and fetch URLs
 * over HTTP.
 */
package com.rennolio.itaxer.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rennolio.itaxer.StandInTestBase;
import com.rennolio.itaxer.activity.CompanySelectTypeActivity;
import com.rennolio.itaxer.activity.MainActivity;
import com.rennolio.itaxer.activity.MessageActivity;
import com.rennolio.itaxer.activity.MessageCompanyContentActivity;
import com.rennolio.itaxer.activity.MessageCompanyListViewActivity;
import com.rennolio.itaxer.activity.MyMessageActivity;
import com.rennolio.itaxer.activity.MyMessageDetailActivity;
import com.rennolio.itaxer.activity.UserCenterBoundTaxerActivity;
import com.rennolio.itaxer.activity.UserCenterLoginActivity;
import com.rennolio.itaxer.bean.MessageBean;
import com.rennolio.itaxer.changchun.R;
import com.rennolio.itaxer.fragment.ItemFragment;
import com.rennolio.itaxer.receiver.PushMessageReceiver;
import com.rennolio.itaxer.util.SharedPreferencesUtils;
import com.rennolio.itaxer.util.TimeUtil;
import com.rennolio.itaxer.util.WebViewImageDao;
import com.tencent.android.tpush.XGPushStandIn;
import com.tencent.connect.avatar.ImageActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import standin.MessageApi;
import standin.StandInServer;

/** The deals page, notices of bound taxpayers, my messages, push (reply polling: ChatTest). */
public class MessageTest extends StandInTestBase {

	@Test
	public void dealsPageWithImageBridge() throws Exception {
		cityChosen();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Tab index 2 holds the message fragment; idling the main looper runs the pending tab
		// switch, so the fragment's view and its WebView exist before they are looked up.
		main.mTabHost.setCurrentTab(2);
		shadowOf(Looper.getMainLooper()).idle();
		WebView web = (WebView) main.getSupportFragmentManager().findFragmentById(R.id.main_message).getView()
				.findViewById(R.id.webView1);
		String url = shadowOf(web).getLastLoadedUrl();
		assertEquals("http://203.0.113.40:8585/Itaxer/yhsc.jsp", url);

		// the page as the phone fetches it (the proxy setting sends the host to the stand-in)
		String page = new String(fetch(url), StandardCharsets.UTF_8);
		// The page must carry both deal headings and an onclick that calls the bridge under the
		// name webViewImageListener, the same name the interface is fetched by below.
		assertTrue(page.contains("办税积分兑换") && page.contains("发票抽奖"));
		assertTrue(page.contains("window.webViewImageListener.onImageClick(this.src)"));
		// Resolving an absolute path against the page URL keeps the page's scheme, host and port
		// and replaces only the path, so the image is fetched from the same server as the page.
		String image = new URL(new URL(url), "/Itaxer/images/deal_points.png").toString();
		assertTrue(fetch(image).length > 0);

		// the page's image click through the bridge the fragment installs
		Object bridge = shadowOf(web).getJavascriptInterface("webViewImageListener");
		Method onImageClick = bridge.getClass().getMethod("onImageClick", String.class);
		// Android exposes only methods marked @JavascriptInterface to page scripts on API 17 and
		// later, so the test checks the annotation, not just that the method exists.
		assertTrue(onImageClick.isAnnotationPresent(JavascriptInterface.class));
		// Drains every activity already started, so the next getNextStartedActivity call returns
		// only the one the image click opens.
		while (shadowOf(main).getNextStartedActivity() != null) {
		}
		((WebViewImageDao) bridge).onImageClick(image);
		Intent viewer = shadowOf(main).getNextStartedActivity();
		assertEquals(ImageActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals(image, viewer.getStringExtra("url"));
	}

	@Test
	public void noticesOfBoundTaxpayersByCategory() throws Exception {
		// User 71 binds two companies and only the first, ending 071, gets a notice, so only its
		// row should show the unread dot.
		loggedIn("71", "13800000071");
		bind("71", "长春甲商贸有限公司", "220102000000000071");
		bind("71", "长春乙科技有限公司", "220102000000000072");
		MessageApi.postNotice(server, "220102000000000071", "1", "个税汇算提醒",
				"<p>请于6月30日前完成个人所得税汇算。</p>", true);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.home_message).performClick();
		MessageActivity messages = follow(main, MessageActivity.class);

		// The list view itself appears only once the load finishes, so the wait checks for the
		// view before reading its adapter.
		waitFor(() -> messages.findViewById(R.id.lv_list) != null);
		ListView list = (ListView) messages.findViewById(R.id.lv_list);
		assertEquals(2, list.getAdapter().getCount());
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("长春甲商贸有限公司", ((TextView) first.findViewById(R.id.message_item_company)).getText().toString());
		assertEquals(View.VISIBLE, first.findViewById(R.id.iv_unread_count).getVisibility());
		assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.iv_unread_count).getVisibility());

		// Position 0 is the first company, because this plain ListView has no header, unlike the
		// pull-to-refresh lists below, where data starts at position 1.
		list.performItemClick(null, 0, 0);
		CompanySelectTypeActivity types = follow(messages, CompanySelectTypeActivity.class);
		ViewGroup tabs = (ViewGroup) types.findViewById(R.id.company_type_tabs);
		// The category tabs are built after their load finishes; three are expected, and the first
		// is 政策法规.
		waitFor(() -> tabs.getChildCount() == 3);
		assertEquals("政策法规", ((TextView) tabs.getChildAt(0)).getText().toString());
		ItemFragment category = (ItemFragment) types.getSupportFragmentManager().findFragmentById(R.id.company_type_content);
		// rows drops the header and footer, so 1 means exactly one notice in the first category.
		waitFor(() -> rows(category.actualListView) == 1);
		category.actualListView.performItemClick(null, 1, 1);
		MessageCompanyContentActivity notice = follow(types, MessageCompanyContentActivity.class);
		// The content screen's title shows the category name 政策法规, not the notice's own title, so
		// the wait keys on the category.
		waitFor(() -> "政策法规".equals(text(notice, R.id.tv_messagetitle)));
		assertTrue(loadedHtml(notice).contains("请于6月30日前完成个人所得税汇算"));

		// read now: the company's dot is gone
		MessageActivity again = Robolectric.buildActivity(MessageActivity.class).setup().get();
		waitFor(() -> again.findViewById(R.id.lv_list) != null);
		ListView l2 = (ListView) again.findViewById(R.id.lv_list);
		assertEquals(View.GONE, l2.getAdapter().getView(0, null, l2).findViewById(R.id.iv_unread_count).getVisibility());
	}

	@Test
	public void anEmptyCategoryShowsANewNoticeAfterAReload() throws Exception {
		loggedIn("77", "13800000077");
		bind("77", "长春丁建材有限公司", "220102000000000077");
		MessageActivity messages = Robolectric.buildActivity(MessageActivity.class).setup().get();
		waitFor(() -> messages.findViewById(R.id.lv_list) != null);
		((ListView) messages.findViewById(R.id.lv_list)).performItemClick(null, 0, 0);
		CompanySelectTypeActivity types = follow(messages, CompanySelectTypeActivity.class);
		// An empty category reports itself with this toast instead of showing rows.
		waitFor(() -> "没有可请求的数据".equals(toast()));
		ItemFragment category = (ItemFragment) types.getSupportFragmentManager().findFragmentById(R.id.company_type_content);
		assertEquals(0, rows(category.actualListView));

		// The notice is posted after the category has loaded empty, so it can only appear after a
		// reload.
		MessageApi.postNotice(server, "220102000000000077", "1", "发票新规", "<p>新版发票自下月起使用。</p>", false);
		// pulled down from the top (the list's current mode), the list reloads
		PullToRefreshListView ptr = (PullToRefreshListView) category.getView().findViewById(R.id.pull_refresh_list);
		// The refresh listener is a private field of PullToRefreshBase, so reflection reads the
		// one the fragment registered and calls it directly instead of simulating the drag; a
		// renamed field would make getDeclaredField throw NoSuchFieldException.
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
		f.setAccessible(true);
		@SuppressWarnings("unchecked")
		PullToRefreshBase.OnRefreshListener<ListView> pull = (PullToRefreshBase.OnRefreshListener<ListView>) f.get(ptr);
		pull.onRefresh(ptr);
		waitFor(() -> rows(category.actualListView) == 1);
		category.actualListView.performItemClick(null, 1, 1);
		MessageCompanyContentActivity notice = follow(types, MessageCompanyContentActivity.class);
		waitFor(() -> "政策法规".equals(text(notice, R.id.tv_messagetitle)));
		assertTrue(loadedHtml(notice).contains("新版发票自下月起使用"));
	}

	@Test
	public void withoutTaxpayerNoticesForAllAndBindPrompt() throws Exception {
		loggedIn("72", "13800000072");
		MessageActivity messages = Robolectric.buildActivity(MessageActivity.class).setup().get();
		// With no taxpayer bound, the badge counts the notices for all users, two here, and its
		// background becomes visible.
		waitFor(() -> "2".equals(text(messages, R.id.message_item_count)));
		assertEquals(View.VISIBLE, messages.findViewById(R.id.message_item_remind_num_bg).getVisibility());

		messages.findViewById(R.id.rl_mymessage).performClick();
		MessageCompanyListViewActivity notices = follow(messages, MessageCompanyListViewActivity.class);
		waitFor(() -> rows(notices.actualListView) == 2);
		// Position 1 is the first notice, since position 0 is the list's header.
		notices.actualListView.performItemClick(null, 1, 1);
		// the opened row is drawn as read at once
		assertEquals(View.GONE, notices.actualListView.getAdapter().getView(1, null, notices.actualListView)
				.findViewById(R.id.message_company_item_icon).getVisibility());
		MessageCompanyContentActivity notice = follow(notices, MessageCompanyContentActivity.class);
		waitFor(() -> "办税通知".equals(text(notice, R.id.tv_messagetitle)));
		// The expected time is built with TimeUtil itself, so the assertion follows that formatter
		// instead of a fixed string.
		assertEquals(TimeUtil.getTime(1717200000L), text(notice, R.id.tv_common_show_time));
		// The notice's image path must appear in the loaded HTML prefixed with the server's
		// domain.
		assertTrue(loadedHtml(notice).contains(server.domain() + "/upload/notice/holiday.png"));

		messages.findViewById(R.id.message_layout_bound).performClick();
		Intent bind = shadowOf(messages).getNextStartedActivity();
		assertEquals(UserCenterBoundTaxerActivity.class.getName(), bind.getComponent().getClassName());
		// The bind prompt starts the binding screen with flag "0" and tag "1", the extras that
		// screen is opened with from here.
		assertEquals("0", bind.getStringExtra("flag"));
		assertEquals("1", bind.getStringExtra("tag"));
	}

	@Test
	public void emptyNoticeList() throws Exception {
		loggedIn("75", "13800000075");
		bind("75", "长春丙物流有限公司", "220102000000000075");
		MessageBean bean = new MessageBean();
		bean.setTaxpayer_id("220102000000000075");
		bean.setMessageBindingTaxPerson("长春丙物流有限公司");
		// Builds the notice list directly from an Intent carrying a MessageBean under
		// "messageBean", skipping the company list; putExtra accepts the bean only because it is
		// Serializable or Parcelable.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageCompanyListViewActivity.class)
				.putExtra("messageBean", bean);
		MessageCompanyListViewActivity notices = Robolectric.buildActivity(MessageCompanyListViewActivity.class, intent)
				.setup().get();
		// This taxpayer has no notices, so the empty-data toast appears and the list keeps zero
		// rows.
		waitFor(() -> "没有可请求的数据".equals(toast()));
		assertEquals(0, rows(notices.actualListView));
	}

	@Test
	public void myMessages() throws Exception {
		loggedIn("73", "13800000073");
		MessageApi.postMessage(server, "73", "积分到账", "您获得10个办税积分。");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.home_my_message).performClick();
		MyMessageActivity mine = follow(main, MyMessageActivity.class);
		ListView list = ((PullToRefreshListView) mine.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		// Two rows are expected for user 73, the posted message plus one already held for the
		// user; the detail text below shows that position 1 is the posted one.
		waitFor(() -> rows(list) == 2);
		list.performItemClick(null, 1, 1);
		MyMessageDetailActivity detail = follow(mine, MyMessageDetailActivity.class);
		assertEquals("您获得10个办税积分。", text(detail, R.id.tv_content));
	}

	@Test
	public void pushRegistrationAndNotification() throws Exception {
		SharedPreferencesUtils sp = cityChosen();
		// Idling lets the push registration finish, which stores a 40-character token under
		// "channelId", the same value the receiver's push bind reports.
		shadowOf(Looper.getMainLooper()).idle();
		String token = sp.getString("channelId");
		assertEquals(40, token.length());
		assertEquals(token, PushMessageReceiver.getPushBind().getChannelId());

		// the login sends it as device_token
		final String[] sent = new String[1];
		// The handler records the device_token the login sends and answers with error code 1303,
		// so the login stops there; only the request matters to this test.
		server.tax("user_login", r -> {
			sent[0] = r.get("device_token");
			return StandInServer.code(1303, "手机号或密码错误");
		});
		UserCenterLoginActivity login = Robolectric.buildActivity(UserCenterLoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.user_center_login_account)).setText("13800000076");
		((EditText) login.findViewById(R.id.user_center_login_password)).setText("secret");
		press(login, "login Btn");
		waitFor(() -> sent[0] != null);
		assertEquals(token, sent[0]);

		// a pushed message becomes a notification that opens the main screen
		Context app = RuntimeEnvironment.getApplication();
		// The custom content is a JSON object with type 0 and the body text, and the notification
		// is expected to take its title and text from these.
		XGPushStandIn.deliverTextMessage(app, "申报提醒", new JSONObject().put("type", 0)
				.put("content", "本月征期截至15日").toString());
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is looked up under id 0.
		Notification n = shadowOf(nm).getNotification(0);
		assertNotNull(n);
		assertEquals("申报提醒", shadowOf(n).getContentTitle().toString());
		assertEquals("本月征期截至15日", shadowOf(n).getContentText().toString());
		// The notification's PendingIntent targets MainActivity with fromReceiverMessage set, and
		// building MainActivity from that Intent must land on the "home" tab.
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
		assertTrue(open.getBooleanExtra("fromReceiverMessage", false));
		MainActivity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
		assertEquals("home", main.mTabHost.getCurrentTabTag());
	}

	/**
	 * Adds a taxpayer record for the user to the server store; one identifier fills bind_id,
	 * identifier and taxpayer_id alike, the same value postNotice targets in these tests.
	 */
	private void bind(String uid, String company, String identifier) throws Exception {
		server.store.list("taxpayers", uid).add(new JSONObject().put("bind_id", identifier).put("company_name", company)
				.put("identifier", identifier).put("taxpayer_id", identifier).put("name", "张三"));
	}

	/** The list's own rows, without the pull-to-refresh header and footer. */
	private static int rows(ListView list) {
		// A list with a header or footer wraps its adapter in a HeaderViewListAdapter; unwrapping
		// it counts only data rows, so 3 wrapped entries with one header and one footer give 1,
		// and a null adapter gives 0.
		ListAdapter a = list.getAdapter();
		if (a instanceof HeaderViewListAdapter) {
			a = ((HeaderViewListAdapter) a).getWrappedAdapter();
		}
		return a == null ? 0 : a.getCount();
	}

	private static boolean contains(ListView list, String text) {
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			if (findText(list.getAdapter().getView(i, null, list), text)) {
				return true;
			}
		}
		return false;
	}

	private static boolean findText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return true;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (findText(((ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	private static String loadedHtml(MessageCompanyContentActivity notice) {
		// The notice screen loads its HTML with loadDataWithBaseURL, so the shadow's record of
		// that call holds the body; callers wait for the title first, since before any load the
		// record is null and .data throws NullPointerException.
		return shadowOf((WebView) notice.findViewById(R.id.webview_notifa)).getLastLoadDataWithBaseURL().data;
	}

	private static String text(Activity a, int id) {
		// Throws ClassCastException if the id names a view that is not a TextView.
		return ((TextView) a.findViewById(id)).getText().toString();
	}


	private static byte[] fetch(String url) throws Exception {
		// Fails the test unless the server answers 200, then copies the body in 4096-byte chunks
		// until read returns -1 at end of stream.
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, c.getResponseCode());
		try (InputStream in = c.getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		}
	}
}
