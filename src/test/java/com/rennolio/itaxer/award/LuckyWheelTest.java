package com.rennolio.itaxer.award;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.rennolio.itaxer.activity.LuckyRollerActivity;
import com.rennolio.itaxer.activity.MainActivity;
import com.rennolio.itaxer.changchun.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Lucky wheel: the stand-in's lottery page in the web view; its bridge call records the draw and shows the prize. */
public class LuckyWheelTest extends AwardTestBase {

	@Test
	public void drawFromLotteryPageShowsPrize() throws Exception {
		loggedIn("u1", "13800000001");
		did("u1", "check", "12201140000100000001");
		did("u1", "check", "12201140000100000002");
		MainActivity main = main();
		main.findViewById(R.id.relative2).performClick();
		LuckyRollerActivity wheel = follow(main, LuckyRollerActivity.class);

		WebView web = (WebView) wheel.findViewById(R.id.webview);
		ShadowWebView shadow = shadowOf(web);
		String url = shadow.getLastLoadedUrl();
		assertEquals(server.domain() + "/lottery.jsp?user_id=u1&type=2", url);
		String page = fetch(url);
		// Two checks give 20 points. After the draw, the refetched page is expected to show 积分不足.
		assertTrue(page.contains("我的积分：<span id=\"credit\">20</span>"));
		assertTrue(page.contains("window.Android.behavior(p.id,p.title)"));

		// what the WebView does with the page: load callbacks, then the page's button calls the bridge
		shadow.getWebViewClient().onPageStarted(web, url, null);
		shadow.getWebChromeClient().onProgressChanged(web, 100);
		shadow.getWebViewClient().onPageFinished(web, url);
		((LuckyRollerActivity.JavascriptInterface) shadow.getJavascriptInterface("Android")).behavior("3", "5元话费");
		waitFor(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
				.startsWith("恭喜您获得5元话费"));

		// The two seeded checks are entries 0 and 1, so the draw must be the third record.
		assertEquals("lottery", server.store.list("behaviors", "u1").get(2).optString("type"));
		assertTrue(fetch(url).contains("积分不足"));
	}

	private static String fetch(String url) throws Exception {
		// Reads the page outside the app with a plain URL stream, taking the whole body as UTF-8.
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
