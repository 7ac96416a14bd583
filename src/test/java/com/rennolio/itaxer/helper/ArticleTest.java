/*
 * Drives HelperWebViewActivity, the article reader, against the test server. It covers the praise
 * and favourite labels, the popup menu that leads to sharing and tips, the picture viewer opened
 * through the page's script bridge, and the login prompt shown when no user is logged in. Each
 * test builds the reader with the inherited article helper, which waits until the opening requests
 * have been answered. It then clicks views and polls with waitFor until a label or toast changes,
 * and where it matters checks the server's store for what was saved.
 */
package com.rennolio.itaxer.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rennolio.itaxer.activity.HelperWebViewActivity;
import com.rennolio.itaxer.activity.RemainLoginDialogActivity;
import com.rennolio.itaxer.activity.ShowWebImageActivity;
import com.rennolio.itaxer.activity.TipsActivity;
import com.rennolio.itaxer.activity.TipsContentWebviewActivity;
import com.rennolio.itaxer.activity.UserCenterLoginActivity;
import com.rennolio.itaxer.changchun.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Reading an article — praise, favourites, tips, sharing, a picture full screen, the login prompt. */
public class ArticleTest extends HelperTestSupport {

	/**
	 * Called inside waitFor lambdas, so the label is read again on every poll rather than once.
	 */
	private static String text(HelperWebViewActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void praiseAndCollectAnArticle() {
		loggedIn("1001", "13800000001");
		HelperWebViewActivity a = article("313", "小型微利企业所得税减免", "吉林省税务局");
		WebView web = (WebView) a.findViewById(R.id.webview);
		// The reader loads the bean's URL as given, and article builds that URL as the domain plus
		// /helper/article/313.html.
		assertEquals(server.domain() + "/helper/article/313.html", shadowOf(web).getLastLoadedUrl());
		// Article 313 starts with two praises on the server, so the label reads 赞2 once the
		// opening request is answered; the collect label stays 收藏 because user 1001 has no
		// favourite for it yet.
		waitFor(() -> "赞2".equals(text(a, R.id.tv_praise)));
		assertEquals("收藏", text(a, R.id.tv_collect));

		a.findViewById(R.id.linear_praise).performClick();
		waitFor(() -> "赞3".equals(text(a, R.id.tv_praise)));
		// The toast echoes the server's new count after a tab, so one click moves 2 to 3.
		assertEquals("点赞成功数量\t3", toast());

		a.findViewById(R.id.linear_collct).performClick();
		waitFor(() -> "已收藏".equals(text(a, R.id.tv_collect)));
		assertEquals("收藏成功", toast());
		// The favourite is stored under the user id, with the article id and the same URL the
		// reader loaded.
		List<JSONObject> favs = server.store.list("favorites", "1001");
		assertEquals(1, favs.size());
		assertEquals("313", favs.get(0).optString("aid"));
		assertEquals(server.domain() + "/helper/article/313.html", favs.get(0).optString("url"));

		// opened again: the cloud knows it is collected
		HelperWebViewActivity again = article("313", "小型微利企业所得税减免", "吉林省税务局");
		// A fresh reader asks the server again, so both labels must come from the stored state and
		// not from the first reader's views.
		waitFor(() -> "已收藏".equals(text(again, R.id.tv_collect)) && "赞3".equals(text(again, R.id.tv_praise)));
	}

	@Test
	public void praisingTwiceIsRefused() {
		loggedIn("1001", "13800000001");
		HelperWebViewActivity a = article("301", "小规模纳税人免征增值税", "长春市税务局");
		a.findViewById(R.id.linear_praise).performClick();
		waitFor(() -> "赞1".equals(text(a, R.id.tv_praise)));
		a.findViewById(R.id.linear_praise).performClick();
		// The second click is answered with a failure toast, while the label and the single stored
		// praise for article 301 stay as they were.
		waitFor(() -> "点赞失败".equals(toast()));
		assertEquals("赞1", text(a, R.id.tv_praise));
		assertEquals(1, server.store.list("helper_praises", "301").size());
	}

	@Test
	public void loggedOutCollectAsksToLogInThenALikeCounts() {
		cityChosen();
		HelperWebViewActivity a = article("313", "小型微利企业所得税减免", "吉林省税务局");
		a.findViewById(R.id.linear_collct).performClick();
		// Without a login, collecting opens the prompt and stores nothing; confirming it starts
		// the login screen and finishes the prompt.
		RemainLoginDialogActivity prompt = follow(a, RemainLoginDialogActivity.class);
		prompt.findViewById(R.id.iv_sure).performClick();
		assertEquals(UserCenterLoginActivity.class.getName(),
				shadowOf(prompt).getNextStartedActivity().getComponent().getClassName());
		assertTrue(prompt.isFinishing());
		assertTrue(server.store.list("favorites", "1001").isEmpty());

		// logged in from the prompt and back on the article, a like counts
		loggedIn("1001", "13800000001");
		// The same reader is reused after logging in, so the praise click must read the login
		// state at click time; the two stored praises plus this one give 3.
		a.findViewById(R.id.linear_praise).performClick();
		waitFor(() -> "点赞成功数量\t3".equals(toast()));
	}

	@Test
	public void tipsAndSharing() {
		loggedIn("1001", "13800000001");
		HelperWebViewActivity a = article("313", "小型微利企业所得税减免", "吉林省税务局");
		// iv_register opens a popup whose rows are found by their text: 分享 shares at once, and 小贴士
		// opens the tips list.
		a.findViewById(R.id.iv_register).performClick();
		textView(popup(), "分享").performClick();
		waitFor(() -> "分享成功".equals(toast()));

		a.findViewById(R.id.iv_register).performClick();
		textView(popup(), "小贴士").performClick();
		TipsActivity tips = follow(a, TipsActivity.class);
		ListView list = (ListView) tips.findViewById(R.id.mylistview);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(1, rows(list));
		assertEquals("享受优惠要留存哪些资料", rowText(list, 0, R.id.tips_item_title));
		// Clicking the only tip opens its content page, with the title carried over and that tip's
		// page URL loaded.
		list.performItemClick(null, 0, 0);
		TipsContentWebviewActivity tip = follow(tips, TipsContentWebviewActivity.class);
		assertEquals("享受优惠要留存哪些资料", ((TextView) tip.findViewById(R.id.tv_title)).getText().toString());
		assertEquals(server.domain() + "/helper/tips/71.html",
				shadowOf((WebView) tip.findViewById(R.id.tips_content_webview)).getLastLoadedUrl());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aTappedPictureOpensFullScreen() throws Exception {
		androidContent();
		cityChosen();
		HelperWebViewActivity a = article("313", "小型微利企业所得税减免", "吉林省税务局");
		// the page's picture, as its click script hands it to the app
		String page;
		// Fetches the article page directly to find its first img src, the value the page's click
		// script would pass to the app.
		try (InputStream in = new URL(server.domain() + "/helper/article/313.html").openStream()) {
			page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		Matcher img = Pattern.compile("<img src=\"([^\"]+)\"").matcher(page);
		assertTrue(img.find());
		HelperWebViewActivity.JavascriptInterface js = (HelperWebViewActivity.JavascriptInterface)
				shadowOf((WebView) a.findViewById(R.id.webview)).getJavascriptInterface("imagelistner");
		assertNotNull(js);
		js.openImage(img.group(1));
		ShowWebImageActivity show = follow(a, ShowWebImageActivity.class);
		ImageView iv = (ImageView) show.findViewById(R.id.iv_webview);
		// androidContent was set first, so an image URL's content comes back as a stream; a
		// 40-pixel-wide bitmap shows it was decoded, which needs NATIVE graphics mode for real
		// bitmap sizes.
		waitFor(() -> iv.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) iv.getDrawable()).getBitmap().getWidth() == 40);

		// a picture that cannot be loaded
		js.openImage(server.domain() + "/helper/img/999.png");
		ShowWebImageActivity failed = follow(a, ShowWebImageActivity.class);
		waitFor(failed::isFinishing);
		assertEquals("加载失败！！！", toast());
	}
}
