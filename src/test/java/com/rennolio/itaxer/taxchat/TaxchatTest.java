/*
 * Robolectric tests of the Taxchat screens: the followed-account list with unread counts and
 * swipe-to-unfollow, the account finder sorted by distance with a filter and a follow button,
 * refusal of a second follow, an account's paged and categorized articles, its recommendations
 * with summary and links, and a private message to the account. Most tests start from
 * followedAccounts, which logs in user 1001 and opens the followed list. Helpers find rows by
 * account name, force a layout so real row views exist, dispatch synthetic touches and read the
 * latest popup or custom toast. Assertions on server.store confirm what the server recorded.
 */
package com.rennolio.itaxer.taxchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rennolio.itaxer.StandInTestBase;
import com.rennolio.itaxer.activity.HelperWebViewActivity;
import com.rennolio.itaxer.activity.MainActivity;
import com.rennolio.itaxer.activity.TaxChatActivity;
import com.rennolio.itaxer.activity.TaxChatArticleListActivity;
import com.rennolio.itaxer.activity.TaxchatAccountListActivity;
import com.rennolio.itaxer.activity.TaxchatBriefActivity;
import com.rennolio.itaxer.activity.TaxchatFeedbackActivity;
import com.rennolio.itaxer.bean.HelperBean;
import com.rennolio.itaxer.bean.TaxchatAccountBean;
import com.rennolio.itaxer.bean.TaxchatArticleBean;
import com.rennolio.itaxer.changchun.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Taxchat: followed accounts, finding and following, an account's articles, its summary and a private message. */
public class TaxchatTest extends StandInTestBase {

	/** User 1001 follows 长春市税务局 (4 articles unread) and 朝阳区税务局 (none), as seeded. */
	private TaxChatActivity followedAccounts() {
		// Opens Taxchat from the home screen and waits until both seeded followed accounts are
		// listed, so callers get a fully loaded list.
		loggedIn("1001", "13800000001");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.home_taxchat).performClick();
		TaxChatActivity chat = follow(main, TaxChatActivity.class);
		ListView list = (ListView) chat.findViewById(R.id.mlistView);
		waitFor(() -> list.getAdapter().getCount() == 2);
		return chat;
	}

	private static int row(ListView list, String name) {
		// Linear search over the adapter's TaxchatAccountBean items by name; an absent name fails
		// the test with an AssertionError naming it.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (name.equals(((TaxchatAccountBean) list.getAdapter().getItem(i)).getName())) {
				return i;
			}
		}
		throw new AssertionError(name + " not listed");
	}

	private static View rowView(ListView list, int position) {
		// Selecting the position scrolls it into view, and the fixed 480 by 800 measure and layout
		// make the list create child views, which stay absent without a layout pass.
		list.setSelection(position);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		// Children are indexed from the first visible position, so position 3 with first visible 2
		// is child 1.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// Down time and event time are the same instant and meta state is 0; each event is
		// recycled after dispatch, as MotionEvent's pool expects.
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	private static ViewGroup popup() {
		// Reads the content view of the most recent popup window the app showed, where the
		// category and feedback menus put their entries.
		return (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	private static String toastText() {
		// These toasts use a custom view whose message is its last child, so getTextOfLatestToast
		// would not find it.
		ViewGroup v = (ViewGroup) ShadowToast.getLatestToast().getView();
		return ((TextView) v.getChildAt(v.getChildCount() - 1)).getText().toString();
	}

	@Test
	public void followedAccountsShowUnreadAndASwipeUnfollows() {
		TaxChatActivity chat = followedAccounts();
		ListView list = (ListView) chat.findViewById(R.id.mlistView);
		// The server holds 4 unread articles for user 1001 before any article is opened.
		assertEquals(4, server.store.count("taxchat_unread:1001"));

		View changchun = rowView(list, row(list, "长春市税务局"));
		TextView unread = (TextView) changchun.findViewById(R.id.taxchat_added_unread);
		assertEquals(View.VISIBLE, unread.getVisibility());
		assertEquals("4", unread.getText().toString());
		assertEquals("季度申报期提醒", ((TextView) changchun.findViewById(R.id.taxchat_added_title)).getText().toString());
		assertEquals(View.GONE, rowView(list, row(list, "朝阳区税务局")).findViewById(R.id.taxchat_added_unread).getVisibility());

		// swipe the 朝阳区 row to the left: its unfollow button slides in
		View chaoyang = rowView(list, row(list, "朝阳区税务局"));
		// Every touch uses the middle of the 朝阳区 row, so the whole gesture lands on that row.
		float y = chaoyang.getTop() + chaoyang.getHeight() / 2f;
		// A 250-pixel leftward drag, from x 400 to 150, in two moves; after release the row must
		// be scrolled by exactly its button's width, meaning fully open.
		touch(list, MotionEvent.ACTION_DOWN, 400, y);
		touch(list, MotionEvent.ACTION_MOVE, 300, y);
		touch(list, MotionEvent.ACTION_MOVE, 150, y);
		touch(list, MotionEvent.ACTION_UP, 150, y);
		View button = chaoyang.findViewById(R.id.taxchat_added_item_right);
		assertEquals(button.getWidth(), chaoyang.getScrollX());
		// Checking a positive width keeps the equality above from passing as 0 equals 0.
		assertTrue(button.getWidth() > 0);

		button.performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// Confirming the dialog sends the unfollow; the list shrinks to one row and the server
		// keeps one follow.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("长春市税务局", ((TaxchatAccountBean) list.getAdapter().getItem(0)).getName());
		assertEquals(1, server.store.list("taxchat_follows", "1001").size());
	}

	@Test
	public void findsAccountsByDistanceSearchesAndFollows() {
		TaxChatActivity chat = followedAccounts();
		chat.findViewById(R.id.iv_register).performClick();
		TaxchatAccountListActivity find = follow(chat, TaxchatAccountListActivity.class);
		ListView list = (ListView) find.findViewById(R.id.taxchat_lvcountry);
		// Five accounts are expected, and the wait also covers the adapter still being null while
		// loading.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);

		// nearest first, from the position the phone reports (长春市人民大街)
		TaxchatAccountBean first = (TaxchatAccountBean) list.getAdapter().getItem(0);
		assertEquals("长春市税务局", first.getName());
		// The distance is measured from the position the phone reports and must be below 2.
		assertTrue(first.getDistance() < 2);
		assertEquals("吉林市税务局", ((TaxchatAccountBean) list.getAdapter().getItem(4)).getName());
		// 长春市税务局 is already followed, so its add button is disabled.
		assertFalse(rowView(list, 0).findViewById(R.id.account_add_btn).isEnabled());

		((EditText) find.findViewById(R.id.taxchat_filter_edit)).setText("南关");
		// The filter applies at once, so the count is checked without waiting.
		assertEquals(1, list.getAdapter().getCount());
		rowView(list, 0).findViewById(R.id.account_add_btn).performClick();
		// The follow succeeds when the row's bean has isadded set to 1.
		waitFor(() -> ((TaxchatAccountBean) list.getAdapter().getItem(0)).getIsadded() == 1);
		assertEquals("关注成功", toastText());
		assertFalse(rowView(list, 0).findViewById(R.id.account_add_btn).isEnabled());

		// the followed list now has it too
		ListView followed = (ListView) Robolectric.buildActivity(TaxChatActivity.class).setup().get().findViewById(R.id.mlistView);
		waitFor(() -> followed.getAdapter().getCount() == 3);
	}

	@Test
	public void followingTwiceIsRefused() {
		loggedIn("1002", "13800000002");
		// the same list open on two screens: the second follow of 南关区 is refused
		TaxchatAccountListActivity one = Robolectric.buildActivity(TaxchatAccountListActivity.class).setup().get();
		TaxchatAccountListActivity two = Robolectric.buildActivity(TaxchatAccountListActivity.class).setup().get();
		ListView l1 = (ListView) one.findViewById(R.id.taxchat_lvcountry);
		ListView l2 = (ListView) two.findViewById(R.id.taxchat_lvcountry);
		waitFor(() -> l1.getAdapter() != null && l2.getAdapter() != null);
		int nanguan = row(l1, "南关区税务局");
		rowView(l1, nanguan).findViewById(R.id.account_add_btn).performClick();
		waitFor(() -> ((TaxchatAccountBean) l1.getAdapter().getItem(nanguan)).getIsadded() == 1);

		rowView(l2, nanguan).findViewById(R.id.account_add_btn).performClick();
		// The server refuses the second follow, the screen shows its message and the loading
		// dialog is dismissed.
		waitFor(() -> "已关注该税信号".equals(toastText()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Only one follow record exists for user 1002.
		assertEquals(1, server.store.list("taxchat_follows", "1002").size());
	}

	private TaxChatArticleListActivity articles(TaxChatActivity chat) {
		ListView list = (ListView) chat.findViewById(R.id.mlistView);
		// The left part of the account row opens its articles; the wait for more than 2 entries
		// skips the header and footer alone.
		rowView(list, row(list, "长春市税务局")).findViewById(R.id.taxchat_added_item_left).performClick();
		TaxChatArticleListActivity a = follow(chat, TaxChatArticleListActivity.class);
		waitFor(() -> a.actualListView.getAdapter() != null && a.actualListView.getAdapter().getCount() > 2);
		return a;
	}

	@Test
	public void articlesPageByCategoryAndOpen() {
		TaxChatActivity chat = followedAccounts();
		TaxChatArticleListActivity a = articles(chat);
		ListView lv = a.actualListView;
		// 12 articles: the first page holds 10 (plus the list's header and footer), newest first; now read
		assertEquals(12, lv.getAdapter().getCount());
		// Position 1 holds the newest article, just after the header.
		assertEquals("季度申报期提醒", ((TaxchatArticleBean) lv.getAdapter().getItem(1)).getTitle());
		// Opening the article list clears the account's unread count on the server.
		assertEquals(0, server.store.count("taxchat_unread:1001"));

		PullToRefreshListView ptr = (PullToRefreshListView) a.findViewById(R.id.pull_refresh_list);
		// Mode BOTH lets the list refresh on a pull down and load more on a pull up.
		assertEquals(PullToRefreshBase.Mode.BOTH, ptr.getMode());
		pullUp(ptr);
		// 14 entries are all 12 articles and the header and footer.
		waitFor(() -> lv.getAdapter().getCount() == 14);
		assertFalse(ptr.isRefreshing());

		// 政策解读 from the category menu: its 6 articles and the bar of its sub-categories
		a.findViewById(R.id.taxchat_article).performClick();
		ViewGroup menu = popup();
		assertEquals(3, menu.getChildCount()); // each category once after paging
		assertEquals("政策解读", ((TextView) menu.getChildAt(0)).getText().toString());
		menu.getChildAt(0).performClick();
		ViewGroup tabs = (ViewGroup) a.findViewById(R.id.taxchat_radiogroup);
		// 政策解读's 6 articles plus header and footer give 8, and its three sub-category tabs are
		// built after the load.
		waitFor(() -> tabs.getChildCount() == 3);
		assertEquals(8, lv.getAdapter().getCount());
		tabs.getChildAt(2).performClick(); // 个人所得税
		// The third tab keeps 3 articles, 5 entries with header and footer.
		waitFor(() -> lv.getAdapter().getCount() == 5);

		lv.performItemClick(null, 1, 1);
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(HelperWebViewActivity.class.getName(), open.getComponent().getClassName());
		// Opening an article passes a HelperBean whose URL is the article page on the server's
		// domain.
		HelperBean bean = (HelperBean) open.getSerializableExtra("helperBean");
		assertEquals("个人所得税自行纳税申报", bean.getArticleTitle());
		assertEquals(server.domain() + "/taxchat/article/110.html", bean.getUrl());
	}

	/** Drags the list up past its last row, as a finger does to load the next page. */
	private static void pullUp(PullToRefreshListView ptr) {
		// Scrolls until the last row shows, at most 100 steps, so a list that cannot scroll
		// further does not loop forever.
		ListView lv = ptr.getRefreshableView();
		for (int i = 0; i < 100 && lv.getLastVisiblePosition() < lv.getCount() - 1; i++) {
			lv.scrollListBy(500);
		}
		// The drag starts 10 pixels above the bottom edge and moves up in growing steps to 300
		// pixels before release.
		float y = ptr.getHeight() - 10;
		touch(ptr, MotionEvent.ACTION_DOWN, 100, y);
		touch(ptr, MotionEvent.ACTION_MOVE, 100, y - 20);
		touch(ptr, MotionEvent.ACTION_MOVE, 100, y - 30);
		touch(ptr, MotionEvent.ACTION_MOVE, 100, y - 200);
		touch(ptr, MotionEvent.ACTION_MOVE, 100, y - 300);
		touch(ptr, MotionEvent.ACTION_UP, 100, y - 300);
	}

	@Test
	public void anEmptyArticlePageKeepsTheList() {
		TaxChatActivity chat = followedAccounts();
		TaxChatArticleListActivity a = articles(chat);
		ListView lv = a.actualListView;
		PullToRefreshListView ptr = (PullToRefreshListView) a.findViewById(R.id.pull_refresh_list);
		pullUp(ptr);
		waitFor(() -> lv.getAdapter().getCount() == 14);
		// A second pull finds no further page: the refresh ends and the count stays at 14.
		pullUp(ptr);
		waitFor(() -> !ptr.isRefreshing());
		assertEquals(14, lv.getAdapter().getCount());

		// 通知公告 has no article yet: an empty list
		a.findViewById(R.id.taxchat_article).performClick();
		(popup()).getChildAt(2).performClick();
		// Only the header and footer remain, so the list is empty but still shown.
		waitFor(() -> lv.getAdapter().getCount() == 2);
	}

	@Test
	public void recommendationsOpenSummaryAndLinks() {
		TaxChatActivity chat = followedAccounts();
		TaxChatArticleListActivity a = articles(chat);
		a.findViewById(R.id.taxchat_recommend).performClick();
		ListView lv = a.actualListView;
		// 4 entries are two recommendation groups plus header and footer; rowView at position 1 is
		// the first group.
		waitFor(() -> lv.getAdapter().getCount() == 4);
		View group = rowView(lv, 1);
		assertEquals("本周看点：发票新规", ((TextView) group.findViewById(R.id.taxchat_recommend_title)).getText().toString());
		ViewGroup links = (ViewGroup) group.findViewById(R.id.taxchat_recommend_links);
		assertEquals(3, links.getChildCount());

		// The third link of the group opens its article, and the bean carries the account name
		// along with the title.
		links.getChildAt(2).performClick();
		HelperBean bean = (HelperBean) shadowOf(a).getNextStartedActivity().getSerializableExtra("helperBean");
		assertEquals("电子发票的使用说明", bean.getArticleTitle());
		assertEquals("长春市税务局", bean.getTax_name());

		// Tapping the group's title opens the account's summary screen instead of an article.
		group.findViewById(R.id.taxchat_recommend_title).performClick();
		TaxchatBriefActivity brief = follow(a, TaxchatBriefActivity.class);
		assertEquals("一周发票政策要点汇总。", ((TextView) brief.findViewById(R.id.taxchat_brief)).getText().toString());
	}

	@Test
	public void privateMessageToTheAccount() throws Exception {
		TaxChatActivity chat = followedAccounts();
		TaxChatArticleListActivity a = articles(chat);
		a.findViewById(R.id.taxchat_feedback).performClick();
		ViewGroup menu = popup();
		// Choosing 建议 opens the feedback screen with its tag already in the text.
		menu.getChildAt(1).performClick(); // 建议
		TaxchatFeedbackActivity fb = follow(a, TaxchatFeedbackActivity.class);
		EditText text = (EditText) fb.findViewById(R.id.taxchat_suggest);
		assertEquals("#建议#", text.getText().toString());

		// only the tag: refused on the screen
		fb.findViewById(R.id.feedback_commit).performClick();
		assertEquals("私信内容不能为空", ShadowToast.getTextOfLatestToast());

		// The line break typed here is absent from what the server stores, as the content check
		// below shows.
		text.append("希望延长办税服务厅周末的\n办公时间");
		fb.findViewById(R.id.feedback_commit).performClick();
		waitFor(fb::isFinishing);
		assertEquals("私信发送成功", toastText());
		List<JSONObject> sent = server.store.list("taxchat_feedback", "1001");
		assertEquals(1, sent.size());
		assertEquals("希望延长办税服务厅周末的办公时间", sent.get(0).getString("content"));
		// The suggestion entry is sent with category_id "2" and is_anonymous "1".
		assertEquals("2", sent.get(0).getString("category_id"));
		assertEquals("1", sent.get(0).getString("is_anonymous"));
	}
}
