/*
 * Walks the user centre's favourites for user 1002. The list is reached from MainActivity's user
 * tab and filled page by page from the server. The test opens one row in the reader and removes
 * one through the confirm screen, checking both the list rows and the server's favourites store
 * after each step.
 */
package com.rennolio.itaxer.helper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rennolio.itaxer.activity.HelperWebViewActivity;
import com.rennolio.itaxer.activity.MainActivity;
import com.rennolio.itaxer.activity.UnCollectActivity;
import com.rennolio.itaxer.activity.UserCenterCollectActivity;
import com.rennolio.itaxer.bean.HelperBean;
import com.rennolio.itaxer.changchun.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The user centre's favourites — paged from the cloud, opening one, removing one. */
public class CollectTest extends HelperTestSupport {

	@Test
	public void favouritesPagedOpenedAndRemoved() throws Exception {
		loggedIn("1002", "13900000002");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Tab index 3 is the user centre; idling the main looper lets its views be built before
		// the collect row is clicked.
		main.mTabHost.setCurrentTab(3);
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.ucenter_layout_collect).performClick();
		UserCenterCollectActivity collect = follow(main, UserCenterCollectActivity.class);
		ListView list = collect.actualListView;
		// The first page holds ten rows, and pulling from the end asks for the next page, which
		// brings the eleventh.
		waitFor(() -> list.getAdapter() != null && rows(list) == 10);
		// newest first
		assertEquals("教育服务免征增值税", rowText(list, 0, R.id.user_center_collect_title));
		assertEquals("吉林省税务局", rowText(list, 0, R.id.user_center_collect_publisher));
		pull((PullToRefreshListView) collect.findViewById(R.id.pull_refresh_list), PullToRefreshBase.Mode.PULL_FROM_END);
		waitFor(() -> rows(list) == 11);

		// Position 1 is the first row after the list's header; the reader gets article 311 and
		// shows it as already collected.
		list.performItemClick(null, 1, 1);
		HelperWebViewActivity read = follow(collect, HelperWebViewActivity.class);
		assertEquals(server.domain() + "/helper/article/311.html", read.Url);
		waitFor(() -> "已收藏".equals(((TextView) read.findViewById(R.id.tv_collect)).getText().toString()));

		// the delete icon of the first row
		list.getAdapter().getView(1, null, list).findViewById(R.id.user_center_collect_delete).performClick();
		UnCollectActivity un = follow(collect, UnCollectActivity.class);
		assertEquals("教育服务免征增值税", ((HelperBean) un.getIntent().getSerializableExtra("helperBean")).getArticleTitle());
		un.findViewById(R.id.btn_uncollect_sure).performClick();
		// Confirming reloads the list, so ten rows remain in the list and in the store, and the
		// next-newest favourite moves to the top.
		waitFor(() -> rows(list) == 10);
		assertEquals("已取消收藏", toast());
		assertEquals(10, server.store.list("favorites", "1002").size());
		assertEquals("养老机构免征增值税", rowText(list, 0, R.id.user_center_collect_title));
	}
}
