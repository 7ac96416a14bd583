/* Part of the backend stand-in: tax offices on the map. */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The cloud platform's tax offices per city (seed-map.json "offices": city name -> offices with
 * tax_name, address, latitude, longitude, tel, work_time, weixin, weibo), in the order the
 * platform keeps them; the app sorts them by distance itself.
 */
class MapApi {

	static void register(final StandInServer s) {
		final JSONObject offices = s.store.seed("map").optJSONObject("offices");

		// city_name -> items[] of that city's offices; 10000 when the city has none
		s.cloud("get_map_mark_point", r -> {
			String city = r.get("city_name").trim();
			if (city.isEmpty()) {
				return StandInServer.code(10001, "缺少城市名称");
			}
			JSONArray list = offices == null ? null : offices.optJSONArray(city);
			if (list == null || list.length() == 0) {
				return StandInServer.code(10000, "没有数据");
			}
			JSONArray items = new JSONArray();
			for (int i = 0; i < list.length(); i++) {
				JSONObject o = list.getJSONObject(i);
				items.put(new JSONObject().put("tax_name", o.getString("tax_name"))
						.put("address", o.getString("address")).put("latitude", o.getDouble("latitude"))
						.put("longitude", o.getDouble("longitude")).put("tel", o.optString("tel"))
						.put("work_time", o.optString("work_time")).put("weixin", o.optString("weixin"))
						.put("weibo", o.optString("weibo")));
			}
			return StandInServer.ok().put("items", items);
		});
	}
}
