package com.rennolio.itaxer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.rennolio.itaxer.activity.CityListActivity;
import com.rennolio.itaxer.activity.MainActivity;
import com.rennolio.itaxer.bean.CityBean;
import com.rennolio.itaxer.changchun.R;
import com.rennolio.itaxer.ui.HomeFragment;
import com.rennolio.itaxer.util.SharedPreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** The start: launcher, first-run city choice against the stand-in server, then the home tab. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends StandInTestBase {

	@Test
	public void firstRunChoosesCityThenShowsHome() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		CityListActivity cities = follow(main, CityListActivity.class);

		final ListView list = (ListView) cities.findViewById(R.id.country_lvcountry);
		// The list fills only once the network answer is handled on the main looper, which waitFor
		// keeps running; only then is the stored domain compared.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		SharedPreferencesUtils sp = SharedPreferencesUtils.getSharedPreferencesUtil(RuntimeEnvironment.getApplication());
		assertEquals(server.domain(), sp.getString("domain"));

		int jilin = -1;
		// Scans every row and keeps the last match, so jilin stays -1 only when no row is 吉林市.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if ("吉林市".equals(((CityBean) list.getAdapter().getItem(i)).getCityName())) {
				jilin = i;
			}
		}
		assertTrue(jilin >= 0);
		// Clicking the row is expected to finish the city screen and store 2202 as city_id before
		// the home screen is inspected.
		list.performItemClick(null, jilin, jilin);
		assertTrue(cities.isFinishing());
		assertEquals("2202", sp.getString("city_id"));

		assertEquals("home", main.mTabHost.getCurrentTabTag());
		assertNotNull(HomeFragment.activity);
		TextView city = (TextView) main.findViewById(R.id.tv_home_city);
		assertEquals("吉林市", city.getText().toString());
		assertEquals(View.VISIBLE, main.findViewById(R.id.home_invoice_validate).getVisibility());
		screenshot(main, "start");
	}

	static void screenshot(android.app.Activity a, String name) throws Exception {
		View root = a.getWindow().getDecorView();
		// Measures and lays out the decor view at exactly 480×800 before drawing, so the bitmap
		// gets a fixed, filled layout whatever size Robolectric gave the window.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screenshots");
		// mkdirs creates the folder on first use and does nothing when it exists.
		// try-with-resources closes the stream even if compress fails.
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
