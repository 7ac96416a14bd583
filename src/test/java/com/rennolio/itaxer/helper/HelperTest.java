/*
 * Follows the tax helper from the home screen down through the top categories, a category's
 * sub-categories and the paged article list. It also covers the title drop-down that switches
 * category, a list that comes back empty, the unread-article banner, and the knowledge list
 * reached from the online chat. Lists are pull-to-refresh views whose next page is asked for by
 * the inherited pull helper. Row counts come from rows, which leaves out the header and footer.
 * Each step waits for the server's answer before reading rows or the next started intent.
 */
package com.rennolio.itaxer.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rennolio.itaxer.activity.EChatOnlineActivity;
import com.rennolio.itaxer.activity.HelperActivity;
import com.rennolio.itaxer.activity.HelperTypeActivity;
import com.rennolio.itaxer.activity.HelperTypeContentActivity;
import com.rennolio.itaxer.activity.HelperUnreadMessageActivity;
import com.rennolio.itaxer.activity.HelperWebViewActivity;
import com.rennolio.itaxer.activity.KnowledgeListActivity;
import com.rennolio.itaxer.activity.MainActivity;
import com.rennolio.itaxer.bean.HelperBean;
import com.rennolio.itaxer.changchun.R;
import com.rennolio.itaxer.ui.HomeFragment;
import com.rennolio.itaxer.util.MyListView;
import com.rennolio.itaxer.util.SharedPreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Helper categories down to the paged article list, unread articles, the knowledge base. */
public class HelperTest extends HelperTestSupport {

	/**
	 * Reads the activity's actualListView field directly, the ListView inside the pull-to-refresh
	 * view that the adapter is set on.
	 */
	private static ListView articles(HelperTypeContentActivity a) {
		return a.actualListView;
	}

	@Test
	public void categoriesSubCategoriesAndPagedArticles() throws Exception {
		cityChosen();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.home_helper).performClick();
		HelperActivity helper = follow(main, HelperActivity.class);
		MyListView top = (MyListView) helper.findViewById(R.id.mylistview);
		// Three top categories; without loggedIn, the banner row rl_helper_head stays gone.
		waitFor(() -> rows(top) == 3);
		assertEquals(View.GONE, helper.findViewById(R.id.rl_helper_head).getVisibility());
		assertEquals("税收优惠", rowText(top, 0, R.id.tv));

		// Clicking a category hands its name to HelperTypeActivity's title and loads its two
		// sub-categories.
		top.performItemClick(null, 0, 0);
		HelperTypeActivity type = follow(helper, HelperTypeActivity.class);
		assertEquals("税收优惠", ((TextView) type.findViewById(R.id.tv_title)).getText().toString());
		MyListView sub = (MyListView) type.findViewById(R.id.mylistview);
		waitFor(() -> rows(sub) == 2);
		assertEquals("增值税优惠", rowText(sub, 0, R.id.tv));

		// 12 articles: 10 on the first page, the rest on pulling up
		sub.performItemClick(null, 0, 0);
		HelperTypeContentActivity content = follow(type, HelperTypeContentActivity.class);
		ListView list = articles(content);
		// The sub-category has 12 articles: the first request returns 10, and the pull from the
		// end brings the last 2, so rows 10 and 11 appear.
		waitFor(() -> rows(list) == 10);
		assertEquals("自来水厂增值税简易计税", rowText(list, 0, R.id.helper_conditionbusiness_title));
		assertEquals("朝阳区税务局", rowText(list, 0, R.id.helper_conditionbusiness_label));
		pull((PullToRefreshListView) content.findViewById(R.id.pull_refresh_list), PullToRefreshBase.Mode.PULL_FROM_END);
		waitFor(() -> rows(list) == 12);
		assertEquals("小规模纳税人免征增值税", rowText(list, 11, R.id.helper_conditionbusiness_title));

		list.performItemClick(null, 1, 1);
		// The row's bean reaches the reader's intent with article 312 and its page URL on the
		// server's domain.
		HelperBean bean = (HelperBean) shadowOf(content).getNextStartedActivity().getSerializableExtra("helperBean");
		assertEquals("312", bean.getArticle_id());
		assertEquals(server.domain() + "/helper/article/312.html", bean.getUrl());

		// the title drop-down: the top categories, the current one marked; choosing 办税指南 reloads
		type.findViewById(R.id.rl_header_title).performClick();
		// popup reads the latest popup window, so it must be called right after the click that
		// opens it.
		MyListView titles = (MyListView) popup().findViewById(R.id.mylistview);
		assertEquals(3, rows(titles));
		// Position 1 is the second category; the title changes at once, and the same sub-category
		// MyListView reloads in place to three rows.
		titles.performItemClick(null, 1, 1);
		assertEquals("办税指南", ((TextView) type.findViewById(R.id.tv_title)).getText().toString());
		waitFor(() -> rows(sub) == 3);
		assertEquals("社保费缴纳", rowText(sub, 2, R.id.tv));
	}

	@Test
	public void anArticleListThatComesBackEmpty() {
		cityChosen();
		// Category 23 is built by hand and passed straight to the content screen; the server has
		// no articles for it, so the adapter is set with zero rows and a toast says so.
		HelperBean bean = new HelperBean();
		bean.setCategory_id("23");
		bean.setTitle("社保费缴纳");
		Intent i = new Intent(RuntimeEnvironment.getApplication(), HelperTypeContentActivity.class).putExtra("helperBean", bean);
		HelperTypeContentActivity content = Robolectric.buildActivity(HelperTypeContentActivity.class, i).setup().get();
		waitFor(() -> articles(content).getAdapter() != null && rows(articles(content)) == 0);
		assertEquals("没有可请求的数据", toast());
	}

	@Test
	public void unreadArticlesFromTheBanner() {
		loggedIn("1001", "13800000001");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// the home tab asked for the count; the button hands it on
		waitFor(() -> {
			main.findViewById(R.id.home_helper).performClick();
			return shadowOf(main).getNextStartedActivity().getIntExtra("unreadHelperCount", 0) == 3;
		});
		// A final click whose intent follow turns into HelperActivity, which shows the handed-on
		// count in its banner text.
		main.findViewById(R.id.home_helper).performClick();
		HelperActivity helper = follow(main, HelperActivity.class);
		assertEquals("您有3条未读消息，点击查看", ((TextView) helper.findViewById(R.id.tv_text)).getText().toString());

		helper.findViewById(R.id.rl_helper_head).performClick();
		HelperUnreadMessageActivity unread = follow(helper, HelperUnreadMessageActivity.class);
		ListView list = ((PullToRefreshListView) unread.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		waitFor(() -> rows(list) == 3);
		assertEquals("【新政速递】个人所得税专项附加扣除标准提高", rowText(list, 0, R.id.helper_conditionbusiness_title));
		list.performItemClick(null, 1, 1);
		assertEquals(HelperWebViewActivity.class.getName(), shadowOf(unread).getNextStartedActivity().getComponent().getClassName());

		// read: the home tab counts from now on
		HomeFragment.activity.refresh();
		waitFor(() -> {
			main.findViewById(R.id.home_helper).performClick();
			return shadowOf(main).getNextStartedActivity().getIntExtra("unreadHelperCount", -1) == 0;
		});
		assertTrue(!SharedPreferencesUtils.getSharedPreferencesUtil(RuntimeEnvironment.getApplication()).getString("helperTime").isEmpty());
	}

	@Test
	public void knowledgeBaseWithPagingAndOpening() throws Exception {
		// 小e: choose 发票问题, then its topics' "点击查看更多" link
		cityChosen();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.home_echat).performClick();
		EChatOnlineActivity echat = follow(main, EChatOnlineActivity.class);
		ListView chat = (ListView) echat.findViewById(R.id.echat_listview);
		waitFor(() -> chat.getAdapter() != null && chat.getAdapter().getCount() > 0);
		int before = chat.getAdapter().getCount();
		((EditText) echat.findViewById(R.id.input)).setText("1");
		echat.findViewById(R.id.send_message).performClick();
		waitFor(() -> chat.getAdapter().getCount() > before + 1);
		View rowView = chat.getAdapter().getView(chat.getAdapter().getCount() - 1, null, chat);
		((View) textView(rowView, "点击查看更多").getParent()).performClick();
		KnowledgeListActivity k = follow(echat, KnowledgeListActivity.class);
		// The link hands category id 16 to the knowledge list.
		assertEquals("16", k.getIntent().getStringExtra("category_id"));
		ListView list = k.actualListView;
		waitFor(() -> list.getAdapter() != null && rows(list) == 10);
		assertEquals("增值税专用发票的开具范围", rowText(list, 0, R.id.article_list_title));
		PullToRefreshListView ptr = (PullToRefreshListView) k.findViewById(R.id.pull_refresh_list);
		// Mode BOTH allows pulls from either end; the second pull from the end finds no more rows,
		// so the list stays at 12 and the no_return_data toast shows.
		assertEquals(PullToRefreshBase.Mode.BOTH, ptr.getMode());
		pull(ptr, PullToRefreshBase.Mode.PULL_FROM_END);
		waitFor(() -> rows(list) == 12);
		// past the last page
		pull(ptr, PullToRefreshBase.Mode.PULL_FROM_END);
		waitFor(() -> k.getString(R.string.no_return_data).equals(toast()));
		assertEquals(12, rows(list));

		list.performItemClick(null, 2, 2);
		HelperBean bean = (HelperBean) shadowOf(k).getNextStartedActivity().getSerializableExtra("helperBean");
		// The clicked row's bean carries a knowledge page URL, /knowledge/802.html, rather than a
		// helper article URL.
		assertEquals("802", bean.getArticle_id());
		assertEquals(server.domain() + "/knowledge/802.html", bean.getUrl());
		// Idling the looper runs the tasks the clicks queued before the test ends.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
