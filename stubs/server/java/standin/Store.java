/* Part of the backend stand-in: shared in-memory state (sessions, counters) and the seed data files. */
package standin;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Store {

	public final StandInServer server;
	/** access_token -> user_id, written by the user endpoints at login. */
	public final Map<String, String> tokens = new ConcurrentHashMap<String, String>();
	private final Map<String, Integer> counters = new HashMap<String, Integer>();
	private final Map<String, List<JSONObject>> lists = new HashMap<String, List<JSONObject>>();

	private Store(StandInServer server) {
		this.server = server;
	}

	static Store load(StandInServer server) {
		return new Store(server);
	}

	/** The seed data of one area: standin/seed-&lt;area&gt;.json on the class path ({} when absent). */
	public JSONObject seed(String area) {
		try (InputStream in = Store.class.getResourceAsStream("/standin/seed-" + area + ".json")) {
			if (in == null) {
				return new JSONObject();
			}
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				bo.write(buf, 0, n);
			}
			return new JSONObject(new String(bo.toByteArray(), StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new RuntimeException("seed " + area, e);
		}
	}

	/** The user a request acts for: its user_id when its access_token belongs to that user, else null. */
	public String user(StandInServer.Req r) {
		String uid = tokens.get(r.get("access_token"));
		if (uid == null || !uid.equals(r.get("user_id"))) {
			return null;
		}
		return uid;
	}

	/**
	 * Per-user records that several areas share, by kind: "invoices" (what a user saved after a check;
	 * the wallet groups them), "taxpayers" (the user's bound taxpayers), "behaviors" (what the user did:
	 * checks, sign-ins, draws; points and rankings come from them). The list itself is synchronized.
	 */
	public synchronized List<JSONObject> list(String kind, String uid) {
		String key = kind + ":" + uid;
		List<JSONObject> l = lists.get(key);
		if (l == null) {
			l = Collections.synchronizedList(new ArrayList<JSONObject>());
			lists.put(key, l);
		}
		return l;
	}

	public synchronized int count(String key) {
		Integer v = counters.get(key);
		return v == null ? 0 : v;
	}

	public synchronized void add(String key, int delta) {
		counters.put(key, count(key) + delta);
	}

	public synchronized void set(String key, int value) {
		counters.put(key, value);
	}
}
