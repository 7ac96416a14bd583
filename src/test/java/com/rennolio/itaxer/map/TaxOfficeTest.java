/*
 * Tests the tax office map screens. It covers offices sorted by distance in PositionActivity and
 * in PositionFragment, the city switch through CityListActivity, and an office's card. It also
 * covers the map with its marker and my-location button, and route planning by transit, driving
 * and walking. Baidu map objects keep their marker, centre and location data in fields that field
 * reads back by reflection. openMap builds the map screen for the nearest office directly. names
 * and pickCity read and click adapter items through their beans. failedLocationFix clears the
 * baidu.location system properties so that no fix is found.
 */
package com.rennolio.itaxer.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.rennolio.itaxer.StandInTestBase;
import com.rennolio.itaxer.activity.CityListActivity;
import com.rennolio.itaxer.activity.HelperActivity;
import com.rennolio.itaxer.activity.MainActivity;
import com.rennolio.itaxer.activity.PositionActivity;
import com.rennolio.itaxer.activity.PositionDetailActivity;
import com.rennolio.itaxer.activity.RoutePlanActivity;
import com.rennolio.itaxer.activity.RoutePlanMapViewActivity;
import com.rennolio.itaxer.activity.TaxMapActivity;
import com.rennolio.itaxer.bean.CityBean;
import com.rennolio.itaxer.bean.MapPointList;
import com.rennolio.itaxer.changchun.R;
import com.rennolio.itaxer.ui.PositionFragment;
import com.rennolio.itaxer.util.SharedPreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Tax offices near me, an office's card, the office on the map, routes. */
public class TaxOfficeTest extends StandInTestBase {

	/**
	 * The four Changchun offices in the order the list shows them, nearest first from the test
	 * position.
	 */
	private static final List<String> CHANGCHUN_BY_DISTANCE = Arrays.asList("长春市宽城区税务局", "长春市南关区税务局",
			"长春市二道区税务局", "长春市朝阳区税务局");

	@Test
	public void officesNearMeFromTaxHelperAndCitySwitch() throws Exception {
		// cityChosen returns the preferences it wrote, and the position screen stores the fix's
		// latitude there.
		SharedPreferencesUtils sp = cityChosen();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.home_helper).performClick();
		HelperActivity helper = follow(main, HelperActivity.class);
		helper.findViewById(R.id.tv_mapn).performClick();
		PositionActivity position = follow(helper, PositionActivity.class);

		ListView list = (ListView) position.findViewById(R.id.tax_map_list);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(CHANGCHUN_BY_DISTANCE, names(list));
		// The first office is 2.6km away on this screen; the fragment shows the same distance as
		// 2.6千米.
		assertEquals("2.6km", text(list.getAdapter().getView(0, null, list), R.id.map_distance));
		assertEquals("43.8868", sp.getString("latitude"));

		// the title opens the city list, which hands the chosen city back
		position.findViewById(R.id.tv_title).performClick();
		CityListActivity cities = follow(position, CityListActivity.class);
		assertEquals("position", cities.getIntent().getStringExtra("need_return"));
		pickCity(cities, "吉林市");
		// Robolectric does not pass results between activities, so the city list's result is
		// delivered to the position screen by hand.
		shadowOf(position).receiveResult(cities.getIntent(), shadowOf(cities).getResultCode(),
				shadowOf(cities).getResultIntent());
		assertEquals("吉林市", ((TextView) position.findViewById(R.id.tv_title)).getText().toString());
		waitFor(() -> names(list).size() == 2);
		assertEquals(Arrays.asList("吉林市船营区税务局", "吉林市昌邑区税务局"), names(list));
	}

	/**
	 * PositionFragment: MainActivity is the only host the code implies (it implements the fragment's
	 * FragmentActivityListener and its header buttons call showTaxList/showCityList), but its tab 1 holds
	 * WalletFragment, so the fragment is added to MainActivity here and driven as those buttons would.
	 */
	@Test
	public void positionFragmentFiltersCallsAndSwitchesCity() throws Exception {
		loggedIn("61", "13800000061");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		PositionFragment fragment = new PositionFragment();
		// Added by tag with no container: the fragment's view is created without being placed in
		// the activity's layout, which is enough to drive it.
		main.getSupportFragmentManager().beginTransaction().add(fragment, "position").commit();
		main.getSupportFragmentManager().executePendingTransactions();
		shadowOf(Looper.getMainLooper()).idle();
		// Drains every intent MainActivity started while setting up, so later
		// getNextStartedActivity calls see only the fragment's.
		while (shadowOf(main).getNextStartedActivity() != null) {
		}

		fragment.showTaxList();
		ListView list = (ListView) fragment.getView().findViewById(R.id.tax_map_list);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(CHANGCHUN_BY_DISTANCE, names(list));
		assertEquals("2.6千米", text(list.getAdapter().getView(0, null, list), R.id.map_distance));

		((EditText) fragment.getView().findViewById(R.id.filter_edit)).setText("南关");
		// The filter narrows the adapter at once, with no wait, to the one office matching 南关.
		assertEquals(Arrays.asList("长春市南关区税务局"), names(list));
		// The filtered row's call button dials that office's number with ACTION_CALL.
		list.getAdapter().getView(0, null, list).findViewById(R.id.taxmap_call_btn).performClick();
		Intent call = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0431-85000002", call.getDataString());

		fragment.showCityList();
		CityListActivity cities = follow(main, CityListActivity.class);
		assertEquals("position", cities.getIntent().getStringExtra("need_return"));
		pickCity(cities, "吉林市");
		shadowOf(main).receiveResult(cities.getIntent(), shadowOf(cities).getResultCode(),
				shadowOf(cities).getResultIntent());
		// The chosen city shows in MainActivity's header title, and the fragment's list reloads to
		// the two Jilin offices.
		assertEquals("吉林市", main.mHeaderTitle.getText().toString());
		waitFor(() -> names(list).size() == 2);
	}

	@Test
	public void officeCardCallsAndOpensMap() throws Exception {
		cityChosen();
		PositionActivity position = Robolectric.buildActivity(PositionActivity.class).setup().get();
		ListView list = (ListView) position.findViewById(R.id.tax_map_list);
		waitFor(() -> list.getAdapter() != null);
		// Row 0 is the nearest office, and its card shows that office's fields.
		list.performItemClick(null, 0, 0);
		PositionDetailActivity card = follow(position, PositionDetailActivity.class);

		assertEquals("长春市宽城区税务局", text(card, R.id.map_show_view_TaxName));
		assertEquals("9:00-12:00 13:30-17:00", text(card, R.id.map_show_view_TaxTime));
		assertEquals("长春市宽城区长江路3号", text(card, R.id.map_show_view_address));
		assertEquals("cckuanchengtax", text(card, R.id.user_center_set_weixin_tvtext));
		card.findViewById(R.id.taxmap_call_btn).performClick();
		assertEquals("tel:0431-85000003", shadowOf(card).getNextStartedActivity().getDataString());
		press(card, "去这里");
		TaxMapActivity map = follow(card, TaxMapActivity.class);
		assertEquals("长春市宽城区税务局", text(map, R.id.map_show_view_TaxName));
	}

	@Test
	public void officeOnMapWithMyPosition() throws Exception {
		SharedPreferencesUtils sp = cityChosen();
		TaxMapActivity map = openMap(sp);
		BaiduMap baidu = ((MapView) map.findViewById(R.id.bmapView)).getMap();
		// the office's marker, the map centred on it
		waitFor(() -> markers(baidu).size() == 1);
		// Both the marker and the map centre sit at the bean's coordinates, compared to within
		// 1e-9.
		assertLatLng(43.9100, 125.3300, (LatLng) field(markers(baidu).get(0), "position"));
		assertLatLng(43.9100, 125.3300, (LatLng) field(baidu, "center"));
		assertEquals("长春市宽城区长江路3号", text(map, R.id.map_show_view_address));
		// my position: the fix is stored, and the button centres the map on it
		waitFor(() -> !sp.getString("latitude").isEmpty());
		assertEquals("吉林省长春市朝阳区人民大街", sp.getString("address"));
		map.findViewById(R.id.iv_map_my_location).performClick();
		assertLatLng(43.8868, 125.3245, (LatLng) field(baidu, "center"));
		assertTrue(field(baidu, "myLocationData") != null);

		map.findViewById(R.id.map_show_view_guide).performClick();
		// The guide button starts route planning with the office's name and coordinates as extras.
		Intent route = shadowOf(map).getNextStartedActivity();
		assertEquals(RoutePlanActivity.class.getName(), route.getComponent().getClassName());
		assertEquals("长春市宽城区税务局", route.getStringExtra("tax_name"));
		assertEquals(43.9100, route.getDoubleExtra("tax_latitude", 0), 1e-9);
	}

	@Test
	public void routesTransitDrivingWalking() throws Exception {
		SharedPreferencesUtils sp = cityChosen();
		TaxMapActivity map = openMap(sp);
		// Waits for the stored address, which route planning uses as its start.
		waitFor(() -> !sp.getString("address").isEmpty());
		map.findViewById(R.id.map_show_view_guide).performClick();
		RoutePlanActivity plan = follow(map, RoutePlanActivity.class);
		ListView routes = (ListView) plan.findViewById(R.id.route_list);

		// transit at once, from the stored position to the office
		waitFor(() -> routes.getAdapter().getCount() == 1);
		// Transit is searched first and gives one route, whose length must fall between 2500 and
		// 2700 metres, near the 2.6km the list showed.
		int meters = ((com.baidu.mapapi.search.core.RouteLine<?>) routes.getAdapter().getItem(0)).getDistance();
		assertTrue("distance " + meters, meters > 2500 && meters < 2700);
		// The row shows the plain division by 1000, so 2600 metres would read 2.6公里.
		assertEquals(meters / 1000.0 + "公里", text(routes.getAdapter().getView(0, null, routes), R.id.route_node_distance));
		routes.performItemClick(null, 0, 0);
		RoutePlanMapViewActivity routeMap = follow(plan, RoutePlanMapViewActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		ListView steps = (ListView) routeMap.findViewById(R.id.listview);
		assertEquals(1, steps.getAdapter().getCount());
		// The single step walks the whole distance, and the route map draws two markers.
		assertEquals("步行" + meters + "米，到达终点", text(steps.getAdapter().getView(0, null, steps), R.id.route_node));
		assertEquals(2, markers(((MapView) routeMap.findViewById(R.id.bmapView)).getMap()).size());
		assertEquals("2公里", text(routeMap, R.id.route_distance));

		plan.findViewById(R.id.driving).performClick();
		waitFor(() -> routes.getAdapter().getCount() == 1
				&& routes.getAdapter().getItem(0) instanceof com.baidu.mapapi.search.route.DrivingRouteLine);
		plan.findViewById(R.id.walking).performClick();
		waitFor(() -> routes.getAdapter().getCount() == 1
				&& routes.getAdapter().getItem(0) instanceof com.baidu.mapapi.search.route.WalkingRouteLine);
		// Walking rows read the start address, then -->, then the office name.
		assertEquals("吉林省长春市朝阳区人民大街-->长春市宽城区税务局",
				text(routes.getAdapter().getView(0, null, routes), R.id.route_node));
	}

	@Test
	public void routesFromAFixWhenNoPositionIsStored() throws Exception {
		// the route screen opened before any fix was stored: its own fix sets the start
		SharedPreferencesUtils sp = cityChosen();
		TaxMapActivity map = openMap(sp);
		map.findViewById(R.id.map_show_view_guide).performClick();
		Intent route = shadowOf(map).getNextStartedActivity();
		// The address is cleared after the map started the route screen but before it is built, so
		// that screen finds no stored start and must take its own fix, which gives the same
		// address.
		sp.setValue("address", "");
		RoutePlanActivity plan = Robolectric.buildActivity(RoutePlanActivity.class, route).setup().get();
		ListView routes = (ListView) plan.findViewById(R.id.route_list);
		waitFor(() -> routes.getAdapter().getCount() == 1);
		assertTrue(routes.getAdapter().getItem(0) instanceof com.baidu.mapapi.search.route.TransitRouteLine);
		plan.findViewById(R.id.walking).performClick();
		waitFor(() -> routes.getAdapter().getCount() == 1
				&& routes.getAdapter().getItem(0) instanceof com.baidu.mapapi.search.route.WalkingRouteLine);
		assertEquals("吉林省长春市朝阳区人民大街-->长春市宽城区税务局",
				text(routes.getAdapter().getView(0, null, routes), R.id.route_node));
	}

	@Test
	public void emptyOfficeList() throws Exception {
		// The server has no offices for 四平市, so the list never gets an adapter and a no-data toast
		// shows.
		cityChosen().setValue("city_name", "四平市");
		PositionActivity position = Robolectric.buildActivity(PositionActivity.class).setup().get();
		waitFor(() -> "没有返回数据".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(((ListView) position.findViewById(R.id.tax_map_list)).getAdapter());
	}

	@Test
	public void failedLocationFix() throws Exception {
		System.clearProperty("baidu.location.latitude");
		System.clearProperty("baidu.location.longitude");
		System.clearProperty("baidu.location.city");
		System.clearProperty("baidu.location.addr");
		SharedPreferencesUtils sp = cityChosen();
		PositionActivity position = Robolectric.buildActivity(PositionActivity.class).setup().get();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		// With the location properties cleared, the fix fails: a toast explains it, the latitude
		// preference stays empty and no list is shown.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("无法获取有效定位依据"));
		assertEquals("", sp.getString("latitude"));
		assertNull(((ListView) position.findViewById(R.id.tax_map_list)).getAdapter());
	}

	/** The map of the nearest office, as its card opens it. */
	private TaxMapActivity openMap(SharedPreferencesUtils sp) {
		// The bean a card hands to the map, with name, address, coordinates and the work time in
		// raw form.
		MapPointList.MapPoint office = new MapPointList.MapPoint();
		office.setTaxName("长春市宽城区税务局");
		office.setAddress("长春市宽城区长江路3号");
		office.setLatitude(43.9100);
		office.setLongitude(125.3300);
		office.setWorkTime("9:00~12:00,13:30~17:00");
		Intent intent = new Intent().putExtra("tax_item", office);
		// The component is set by package and class name because the intent was made without a
		// context.
		intent.setClassName("com.rennolio.itaxer.changchun", TaxMapActivity.class.getName());
		return Robolectric.buildActivity(TaxMapActivity.class, intent).setup().get();
	}

	private static void pickCity(CityListActivity cities, String name) {
		ListView list = (ListView) cities.findViewById(R.id.country_lvcountry);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		// Clicks the first item whose CityBean name matches, and fails the test if none does.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (name.equals(((CityBean) list.getAdapter().getItem(i)).getCityName())) {
				list.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("no city " + name);
	}

	private static List<String> names(ListView list) {
		List<String> out = new ArrayList<String>();
		// Returns an empty list while there is no adapter, so names(list).size() can be polled
		// before loading ends.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			out.add(((MapPointList.MapPoint) list.getAdapter().getItem(i)).getTaxName());
		}
		return out;
	}

	/**
	 * Two overloads read a TextView by id, one from an activity and one from a row view an adapter
	 * built.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static void assertLatLng(double lat, double lng, LatLng p) {
		assertEquals(lat, p.latitude, 1e-9);
		assertEquals(lng, p.longitude, 1e-9);
	}

	@SuppressWarnings("unchecked")
	private static List<Object> markers(BaiduMap map) {
		return (List<Object>) field(map, "markers");
	}

	/** The stand-in map keeps what it would draw in fields of its own. */
	private static Object field(Object o, String name) {
		try {
			// Looks only at fields declared by the object's own class, not inherited ones, and a
			// missing field fails the test.
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
