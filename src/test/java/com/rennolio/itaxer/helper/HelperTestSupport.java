package com.rennolio.itaxer.helper;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.rennolio.itaxer.StandInTestBase;
import com.rennolio.itaxer.activity.HelperWebViewActivity;
import com.rennolio.itaxer.bean.HelperBean;
import com.rennolio.itaxer.net.RequestManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ContentHandler;
import java.net.URLConnection;
import java.util.Set;

/** What the helper tests share: toasts, list rows, popups, pulling a list, opening an article. */
abstract class HelperTestSupport extends StandInTestBase {



	/** The rows a list shows, without pull-to-refresh headers and footers. */
	protected static int rows(ListView list) {
		return list.getAdapter() == null ? -1
				: list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The text of a row's view with the given id. */
	protected static String rowText(ListView list, int row, int id) {
		View v = list.getAdapter().getView(row + list.getHeaderViewsCount(), null, list);
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	protected static View popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** The refresh a pull from that end of the list starts. */
	@SuppressWarnings("unchecked")
	protected static void pull(PullToRefreshBase<?> ptr, PullToRefreshBase.Mode from) throws Exception {
		Field mode = PullToRefreshBase.class.getDeclaredField("mCurrentMode");
		mode.setAccessible(true);
		mode.set(ptr, from);
		Field l = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
		l.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener<View>) l.get(ptr)).onRefresh((PullToRefreshBase<View>) ptr);
	}

	/**
	 * URL.getContent() as on Android, where it hands back the response stream for pictures too (the
	 * JDK turns image/* into an ImageProducer). A JVM takes one factory only.
	 */
	protected static void androidContent() {
		try {
			URLConnection.setContentHandlerFactory(mime -> mime.startsWith("image/") ? new ContentHandler() {
				@Override
				public Object getContent(URLConnection c) throws IOException {
					return c.getInputStream();
				}
			} : null);
		} catch (Error alreadySet) {
			// set by an earlier test in this JVM
		}
	}

	/** Waits until no request is pending for a while, so the reader's opening calls have been answered. */
	protected static void settled() {
		try {
			Field q = RequestManager.class.getDeclaredField("mRequestQueue");
			q.setAccessible(true);
			Field current = RequestQueue.class.getDeclaredField("mCurrentRequests");
			current.setAccessible(true);
			Set<?> pending = (Set<?>) current.get(q.get(null));
			int[] quiet = { 0 };
			waitFor(() -> (quiet[0] = pending.isEmpty() ? quiet[0] + 1 : 0) >= 4);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** An article of the helper as its list hands it to the reader. */
	protected HelperWebViewActivity article(String id, String title, String taxName) {
		HelperBean bean = new HelperBean();
		bean.setArticle_id(id);
		bean.setArticleTitle(title);
		bean.setTax_name(taxName);
		bean.setUrl(server.domain() + "/helper/article/" + id + ".html");
		Intent i = new Intent(RuntimeEnvironment.getApplication(), HelperWebViewActivity.class).putExtra("helperBean", bean);
		HelperWebViewActivity a = Robolectric.buildActivity(HelperWebViewActivity.class, i).setup().get();
		settled();
		return a;
	}
}
