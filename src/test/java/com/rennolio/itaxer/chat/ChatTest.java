/*
 * Drives the consultation screens under Robolectric against the test server, whose store the
 * assertions read: the guided Q&A screen reached from the home page, the office picker, the office
 * chat with text, photo and voice sends, and the question record with its paged history. Helpers
 * build each screen for a logged-in user id, then act through clicks, activity results and raw
 * touch events. Assertions check both the list adapters and what server.store holds under that
 * user id. Each test uses its own user id, so one test's stored sessions and messages stay out of
 * another's counts. Office replies reach an open chat only when poll() runs ReplyPollingService
 * with the intent the chat's alarm saved, so the chat screen must be set up before poll is called.
 */
package com.rennolio.itaxer.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rennolio.itaxer.StandInTestBase;
import com.rennolio.itaxer.activity.ChatHistoryActivity;
import com.rennolio.itaxer.activity.ChatOnlineActivity;
import com.rennolio.itaxer.activity.EChatOnlineActivity;
import com.rennolio.itaxer.activity.EchatWebViewActivity;
import com.rennolio.itaxer.activity.MainActivity;
import com.rennolio.itaxer.activity.TaxChoiceActivity;
import com.rennolio.itaxer.activity.UserCenterReferActivity;
import com.rennolio.itaxer.bean.ChatMsg;
import com.rennolio.itaxer.bean.EchatMsg;
import com.rennolio.itaxer.changchun.R;
import com.rennolio.itaxer.service.ReplyPollingService;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;

import standin.ChatApi;

/** Online consultation: 小e's guided Q&A, choosing an office, the live chat with its replies, history. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatTest extends StandInTestBase {

	/**
	 * Logs in with a phone number built from the id (2001 gives 13900002001) and opens 小e from the
	 * home page. It then waits until the screen shows its two opening rows; row 1 is the category
	 * menu that the first test checks.
	 */
	private EChatOnlineActivity echat(String uid) {
		loggedIn(uid, "1390000" + uid);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.home_echat).performClick();
		EChatOnlineActivity e = follow(main, EChatOnlineActivity.class);
		waitFor(() -> list(e).getCount() == 2);
		return e;
	}

	/**
	 * The 小e screen and the office chat both keep their messages in a view with this id, so the
	 * same lookup serves ChatOnlineActivity too.
	 */
	private static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.echat_listview);
	}

	/**
	 * The newest row is the adapter item at count - 1; on an empty list that index is -1.
	 */
	private static EchatMsg last(EChatOnlineActivity e) {
		return (EchatMsg) list(e).getAdapter().getItem(list(e).getCount() - 1);
	}

	/** The latest activity the given one started for a result (of the given class; null: one without a class). */
	private static Intent startedForResult(Activity from, Class<?> type) {
		// Drains every pending start-for-result from the shadow and keeps the last match. Earlier
		// entries are consumed, so a second call finds nothing from the same clicks.
		Intent found = null;
		for (Object o = shadowOf(from).getNextStartedActivityForResult(); o != null; o = shadowOf(from).getNextStartedActivityForResult()) {
			Intent i = ((org.robolectric.shadows.ShadowActivity.IntentForResult) o).intent;
			// With type null, only implicit intents match, such as the gallery pick or the camera.
			// Otherwise the component's class name must equal the type's name.
			if (type == null ? i.getComponent() == null : i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) {
				found = i;
			}
		}
		return found;
	}

	/** Types the text and sends it; waits for the answer row. */
	private static void say(EChatOnlineActivity e, String text) {
		// Each send adds two rows, the user's own and the answer, so before + 2 means the answer
		// has arrived.
		int before = list(e).getCount();
		((EditText) e.findViewById(R.id.input)).setText(text);
		e.findViewById(R.id.send_message).performClick();
		waitFor(() -> list(e).getCount() == before + 2);
	}

	@Test
	public void guidedQuestionsLeadToAnAnswerAndTheHotline() {
		EChatOnlineActivity e = echat("2001");
		// Row 1 holds the numbered category menu that the next say() answers.
		assertEquals("请回复数字选择您要咨询的类别：\n1. 发票问题\n2. 个人所得税\n3. 纳税申报",
				((EchatMsg) list(e).getAdapter().getItem(1)).getContent());

		// Choosing category 2 gives an answer row with a topic list instead of plain text.
		say(e, "2");
		assertEquals(3, last(e).getTopicList().size()); // two topics and "more"
		// A free question in that category is matched, and its first topic's title is what the
		// later acknowledgement quotes.
		say(e, "年终奖怎么交税");
		assertEquals("年终奖怎样计算个人所得税", last(e).getTopicList().get(0).getArticleTitle());

		// the answer's link opens the answer page; "solved" returns its id, which 小e acknowledges
		View row = list(e).getAdapter().getView(list(e).getCount() - 1, null, list(e));
		((ViewGroup) row.findViewById(R.id.answer_list)).getChildAt(0).performClick();
		// The link is started for a result, so the page's result can be fed back below through
		// receiveResult.
		Intent open = startedForResult(e, EchatWebViewActivity.class);
		assertEquals("/echat/answer/511.html", open.getStringExtra("url"));
		// The page is built from the very intent the chat started, so it sees the same url extra.
		EchatWebViewActivity page = Robolectric.buildActivity(EchatWebViewActivity.class, open).setup().get();
		page.findViewById(R.id.echat_solved).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
		int before = list(e).getCount();
		// Hands the page's result intent to the chat as if the page had closed. The chat adds
		// exactly one acknowledgement row, hence before + 1.
		shadowOf(e).receiveResult(open, Activity.RESULT_OK, shadowOf(page).getResultIntent());
		waitFor(() -> list(e).getCount() == before + 1);
		assertTrue(last(e).getContent().startsWith("很高兴“年终奖怎样计算个人所得税”解决了您的问题"));

		e.findViewById(R.id.iv_phone).performClick();
		Intent call = shadowOf(e).getNextStartedActivity();
		// ACTION_CALL places the call directly rather than opening the dialer with the number.
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:12366", call.getDataString());
	}

	@Test
	public void anUnansweredQuestionGoesToTheOffice() throws Exception {
		EChatOnlineActivity e = echat("2002");
		((EditText) e.findViewById(R.id.input)).setText("9");
		e.findViewById(R.id.send_message).performClick();
		assertEquals("您好，请按提示正确输入", last(e).getContent());
		say(e, "1");
		say(e, "房产怎么过户");
		assertTrue(last(e).getContent().startsWith("未匹配到相关问题"));
		// Replying 0 to the no-match prompt hands the question to the office as a session stored
		// under user 2002.
		say(e, "0");
		assertTrue(last(e).getContent().startsWith("您的问题已提交给长春市税务局"));
		List<JSONObject> sessions = server.store.list("chat_sessions", "2002");
		// Only one session is stored, for the unmatched question, with the menu choice 1 as its
		// category; the menu picks themselves make none.
		assertEquals(1, sessions.size());
		assertEquals("房产怎么过户", sessions.get(0).getString("title"));
		assertEquals("1", sessions.get(0).getString("category"));
	}

	@Test
	public void choosesABoundOrNearbyOffice() throws Exception {
		// Binds a taxpayer to user 2003 before the screen opens. Its identifier starts with
		// 220104, the tax_id that office() passes for the same 朝阳区 office.
		server.store.list("taxpayers", "2003").add(new JSONObject().put("company_name", "长春朝阳商贸有限公司")
				.put("identifier", "220104123456789"));
		EChatOnlineActivity e = echat("2003");
		e.findViewById(R.id.iv_chat).performClick();
		TaxChoiceActivity choice = follow(e, TaxChoiceActivity.class);
		LinearLayout bound = (LinearLayout) choice.findViewById(R.id.binding_tax_list);
		LinearLayout nearby = (LinearLayout) choice.findViewById(R.id.nearby_tax_list);
		// The bound list fills only after a server answer, so the test waits for it. The nearby
		// count is read right after, without a wait of its own.
		waitFor(() -> bound.getChildCount() == 1);
		assertEquals("长春市朝阳区税务局", ((TextView) bound.getChildAt(0).findViewById(R.id.tax_list_name)).getText().toString());
		assertEquals(3, nearby.getChildCount());

		// Tapping the bound office opens its chat, whose single greeting row names that office.
		bound.getChildAt(0).performClick();
		ChatOnlineActivity chat = follow(choice, ChatOnlineActivity.class);
		waitFor(() -> list(chat).getCount() == 1);
		assertEquals("您好，这里是长春市朝阳区税务局，请问有什么可以帮您？",
				((ChatMsg) list(chat).getAdapter().getItem(0)).getContent());
	}

	/**
	 * Opens the office chat directly with the tax_id and name extras, then waits for its one
	 * greeting row. Every later row count in these tests starts from this 1. The tax_id must be
	 * 220104 because poll() checks it on the alarm's intent.
	 */
	private ChatOnlineActivity office(String uid) {
		loggedIn(uid, "1390000" + uid);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ChatOnlineActivity.class)
				.putExtra("tax_id", "220104").putExtra("tax_name", "长春市朝阳区税务局");
		ChatOnlineActivity chat = Robolectric.buildActivity(ChatOnlineActivity.class, i).setup().get();
		waitFor(() -> list(chat).getCount() == 1);
		return chat;
	}

	/**
	 * Unlike say(), this returns right after the click. Callers wait on the server store or the
	 * input field instead, since an office send adds no answer row to count.
	 */
	private void send(ChatOnlineActivity chat, String text) {
		EditText input = (EditText) chat.findViewById(R.id.input);
		input.setText(text);
		chat.findViewById(R.id.send_message).performClick();
	}

	/** One round of ReplyPollingService, as the alarm that ChatOnlineActivity set starts it. */
	private static void poll() {
		ShadowAlarmManager alarms = shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class));
		// Reads the PendingIntent of the next scheduled alarm and takes the intent it wraps. If
		// the chat set no alarm, peekNextScheduledAlarm returns null and this line throws.
		Intent start = shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent();
		assertEquals(ReplyPollingService.class.getName(), start.getComponent().getClassName());
		assertEquals("220104", start.getStringExtra("tax_id"));
		// Each call builds a new service instance and delivers a single start command (flags 0,
		// start id 1).
		Robolectric.buildService(ReplyPollingService.class, start).create().startCommand(0, 1);
	}

	private static void touch(View v, int action, float y) {
		// Both events of a press get the same timestamp pair. The hold length therefore comes only
		// from the caller's real sleep between them, not from event times.
		long t = SystemClock.uptimeMillis();
		MotionEvent ev = MotionEvent.obtain(t, t, action, 10, y, 0);
		v.dispatchTouchEvent(ev);
		ev.recycle();
	}

	@Test
	public void textPhotoAndVoiceReachTheOfficeAndItsReplyArrivesByPolling() throws Exception {
		ChatOnlineActivity chat = office("2004");
		// This list grows as the app's sends land in the store, so the waits below count 1 for the
		// text, 2 for the photo and 3 for the voice message.
		List<JSONObject> sent = server.store.list("chat_messages", "2004");
		send(chat, "发票丢了怎么办");
		// the input is cleared when the answer to the send arrives
		waitFor(() -> sent.size() == 1 && ((EditText) chat.findViewById(R.id.input)).getText().length() == 0);

		// a photo from the gallery
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "receipt.jpg");
		// Writes a real 300x200 JPEG into the cache dir, so the file Uri handed back below points
		// at readable image bytes.
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// With the input empty after the first send, the same button brings up a popup, and its
		// photo row is tapped next.
		chat.findViewById(R.id.send_message).performClick();
		((View) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.user_center_user_photo_rl)).performClick();
		// The gallery request is an implicit intent, so it is looked up with a null type.
		Intent pick = startedForResult(chat, null);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		waitFor(() -> sent.size() == 2);

		// a voice message: hold the talk button for a second
		chat.findViewById(R.id.voice_send_btn).performClick();
		// The voice toggle makes the hold-to-talk view visible, and that view takes the raw
		// touches.
		View talk = chat.findViewById(R.id.voice_input);
		assertEquals(View.VISIBLE, talk.getVisibility());
		touch(talk, MotionEvent.ACTION_DOWN, 10);
		// The button is held 1300 ms of real time, and the voice row asserted below shows this as
		// 2''.
		Thread.sleep(1300);
		touch(talk, MotionEvent.ACTION_UP, 10);
		waitFor(() -> sent.size() == 3);

		// The office's reply goes into the store and raises user 2004's unread count to 1. The
		// chat learns of it only through poll().
		ChatApi.reply(server, "2004", "220104", "请到办税服务厅办理发票挂失。");
		assertEquals(1, server.store.count("chat_unread:2004"));
		poll();
		// Five rows: the greeting, then the text, photo, voice and reply at indices 1 to 4.
		waitFor(() -> list(chat).getCount() == 5);
		ChatMsg question = (ChatMsg) list(chat).getAdapter().getItem(1);
		ChatMsg image = (ChatMsg) list(chat).getAdapter().getItem(2);
		ChatMsg voice = (ChatMsg) list(chat).getAdapter().getItem(3);
		ChatMsg reply = (ChatMsg) list(chat).getAdapter().getItem(4);
		assertEquals("发票丢了怎么办", question.getContent());
		assertFalse(question.isComMeg());
		assertEquals("2", image.getType());
		assertTrue(image.getContent().startsWith(server.domain() + "/upload/consult/"));
		assertEquals("3", voice.getType());
		assertEquals("2''", voice.getVoiceTime());
		assertEquals("请到办税服务厅办理发票挂失。", reply.getContent());
		assertTrue(reply.isComMeg());
		// The poll fetched the reply and cleared the unread count, which is why a second round
		// should add nothing.
		assertEquals(0, server.store.count("chat_unread:2004"));

		// the next round repeats nothing
		poll();
		// Idles the main looper, gives background work 500 ms, then idles again. Any row posted
		// late by the second poll would be in the list before the count check.
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(5, list(chat).getCount());
	}

	@Test
	public void aCameraShotThatCannotBeReadSendsNothing() throws Exception {
		ChatOnlineActivity chat = office("2007");
		// With the input empty, the send button opens the attachment popup, and its camera row is
		// tapped next.
		chat.findViewById(R.id.send_message).performClick();
		((View) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.ucenter_layout_collect_rl)).performClick();
		// The capture request is implicit, so it is found with a null type.
		Intent shot = startedForResult(chat, null);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
		// the camera reports success but leaves no picture that can be read
		shadowOf(chat).receiveResult(shot, Activity.RESULT_OK, null);
		// When nothing should happen there is no count to wait for. The test sleeps and idles ten
		// times, about 1 s in all, before checking that neither the store nor the list changed.
		for (int i = 0; i < 10; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(server.store.list("chat_messages", "2007").isEmpty());
		assertEquals(1, list(chat).getCount());
	}

	@Test
	public void anEmptyMessageIsRefused() throws Exception {
		ChatOnlineActivity chat = office("2005");
		// A text of only spaces must be refused. The test checks that nothing was stored or listed
		// and that the three spaces are still in the input.
		send(chat, "   ");
		for (int i = 0; i < 10; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("   ", ((EditText) chat.findViewById(R.id.input)).getText().toString());
		assertTrue(server.store.list("chat_messages", "2005").isEmpty());
		assertEquals(1, list(chat).getCount());
	}

	/** Drags the list up past its last row, as a finger does to load the next page. */
	private static void pullUp(PullToRefreshListView ptr) {
		ListView lv = ptr.getRefreshableView();
		// Scrolls in 500 px steps until the last row is visible. The loop stops after 100 tries so
		// a list that cannot scroll further does not spin forever.
		for (int i = 0; i < 100 && lv.getLastVisiblePosition() < lv.getCount() - 1; i++) {
			lv.scrollListBy(500);
		}
		// Starts 10 px above the bottom edge, drags upward 20, 30, 200 and finally 300 px, then
		// releases at the last spot. All six events carry one timestamp and x = 100.
		float y = ptr.getHeight() - 10;
		long t = SystemClock.uptimeMillis();
		for (float[] step : new float[][] { { MotionEvent.ACTION_DOWN, y }, { MotionEvent.ACTION_MOVE, y - 20 }, { MotionEvent.ACTION_MOVE, y - 30 },
				{ MotionEvent.ACTION_MOVE, y - 200 }, { MotionEvent.ACTION_MOVE, y - 300 }, { MotionEvent.ACTION_UP, y - 300 } }) {
			MotionEvent ev = MotionEvent.obtain(t, t, (int) step[0], 100, step[1], 0);
			ptr.dispatchTouchEvent(ev);
			ev.recycle();
		}
	}

	@Test
	public void myQuestionsByCategoryAndAConsultationsHistoryInPages() throws Exception {
		ChatOnlineActivity chat = office("2006");
		send(chat, "发票丢了怎么办");
		waitFor(() -> server.store.list("chat_messages", "2006").size() == 1);
		// Eleven replies after the question are more than the history shows at first, so the
		// newest, 答复11, turns up only after a pull up.
		for (int i = 1; i <= 11; i++) {
			ChatApi.reply(server, "2006", "220104", "答复" + i);
		}

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Tab index 3 holds the record entry. The looper idles so the tab's views exist before the
		// click.
		main.mTabHost.setCurrentTab(3);
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.ucenter_layout_request_record).performClick();
		UserCenterReferActivity refer = follow(main, UserCenterReferActivity.class);
		// Three adapter items, with the consultation at position 1. Its row shows the question and
		// the newest reply.
		waitFor(() -> refer.actualListView.getAdapter() != null && refer.actualListView.getAdapter().getCount() == 3);
		View row = refer.actualListView.getAdapter().getView(1, null, refer.actualListView);
		assertEquals("发票丢了怎么办", ((TextView) row.findViewById(R.id.user_center_refer_question)).getText().toString());
		assertEquals("答复11", ((TextView) row.findViewById(R.id.user_center_refer_description)).getText().toString());

		// 小e's questions (category 1): none
		refer.eClick(refer.findViewById(R.id.iv_e));
		// its (empty) answer has arrived when the progress dialog closes
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		// Category 1 has no questions, yet the adapter still holds two items; switching back to
		// the tax category restores three.
		assertEquals(2, refer.actualListView.getAdapter().getCount());
		refer.taxClick(refer.findViewById(R.id.iv_tax));
		waitFor(() -> refer.actualListView.getAdapter().getCount() == 3);

		// Clicks position 1 with id 1, the consultation row, which opens its history.
		refer.actualListView.performItemClick(null, 1, 1);
		ChatHistoryActivity history = follow(refer, ChatHistoryActivity.class);
		PullToRefreshListView ptr = (PullToRefreshListView) history.findViewById(R.id.pull_refresh_list);
		ListView lv = ptr.getRefreshableView();
		// The first page fills 12 adapter items, with the question at 1. One pull up brings 14,
		// with 答复11 at 12, and a further pull only shows the all-loaded toast, leaving the count
		// at 14.
		waitFor(() -> lv.getAdapter().getCount() == 12);
		assertEquals("发票丢了怎么办", ((ChatMsg) lv.getAdapter().getItem(1)).getContent());
		pullUp(ptr);
		waitFor(() -> lv.getAdapter().getCount() == 14);
		assertEquals("答复11", ((ChatMsg) lv.getAdapter().getItem(12)).getContent());
		pullUp(ptr);
		waitFor(() -> "已加载全部".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(14, lv.getAdapter().getCount());
	}

	@Test
	public void myQuestionsOpenedOfflineShowAfterAPullDown() throws Exception {
		ChatOnlineActivity chat = office("2008");
		send(chat, "发票丢了怎么办");
		waitFor(() -> server.store.list("chat_messages", "2008").size() == 1);

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.mTabHost.setCurrentTab(3);
		shadowOf(Looper.getMainLooper()).idle();
		// Keeps the current network info, then clears it, so the record screen starts offline and
		// shows the network toast instead of loading.
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		main.findViewById(R.id.ucenter_layout_request_record).performClick();
		UserCenterReferActivity refer = follow(main, UserCenterReferActivity.class);
		assertEquals("请检查网络", toast());

		// back online, the user pulls the list down
		shadowOf(cm).setActiveNetworkInfo(online);
		PullToRefreshListView ptr = (PullToRefreshListView) refer.findViewById(R.id.pull_refresh_list);
		// The library refreshes only after a real pull. Here the current mode is set to
		// pull-from-start by reflection and the stored listener is called directly, as a pull down
		// would.
		Field mode = PullToRefreshBase.class.getDeclaredField("mCurrentMode");
		mode.setAccessible(true);
		mode.set(ptr, PullToRefreshBase.Mode.PULL_FROM_START);
		Field l = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
		l.setAccessible(true);
		@SuppressWarnings("unchecked")
		PullToRefreshBase.OnRefreshListener<ListView> pull = (PullToRefreshBase.OnRefreshListener<ListView>) l.get(ptr);
		pull.onRefresh(ptr);
		// Back online, the refresh loads the same three-item list, with the consultation at
		// position 1.
		waitFor(() -> refer.actualListView.getAdapter() != null && refer.actualListView.getAdapter().getCount() == 3);
		View row = refer.actualListView.getAdapter().getView(1, null, refer.actualListView);
		assertEquals("发票丢了怎么办", ((TextView) row.findViewById(R.id.user_center_refer_question)).getText().toString());
	}
}
