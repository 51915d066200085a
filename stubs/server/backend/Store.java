// Replacement backend (stands in for the app's server): the generic table store behind MobileServlet.
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Tables of rows keyed by RowKey, in memory and in insertion order. A row is a map of column to value
 * (String, Integer, Long, Double, Boolean); any column is stored as given. Callers lock on the store.
 */
public class Store {

	public interface Match {
		boolean ok(Map<String, Object> row);
	}

	/** Counter columns that start at 0 on insert. */
	private static final String[][] COUNTERS = {
		{ "UserTable", "FansCount", "FollowingCount", "AlbumCount", "AudioCount", "PraiseCount", "BonusPoint" },
		{ "D_Album", "ShareTimes", "AudioCount" },
		{ "D_Audio", "PlayTimes", "PraiseTimes", "CommentTimes" },
		{ "D_ActivityUser", "VoteCount" },
	};

	private final Map<String, LinkedHashMap<String, Map<String, Object>>> tables = new LinkedHashMap<String, LinkedHashMap<String, Map<String, Object>>>();

	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	public static String newKey() {
		return UUID.randomUUID().toString().replace("-", "").toUpperCase();
	}

	public static String str(Object o) {
		return o == null || o == JSONObject.NULL ? "" : String.valueOf(o);
	}

	public static int num(Object o) {
		try {
			return (int) Double.parseDouble(str(o).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private LinkedHashMap<String, Map<String, Object>> table(String name) {
		LinkedHashMap<String, Map<String, Object>> t = tables.get(name);
		if (t == null) {
			t = new LinkedHashMap<String, Map<String, Object>>();
			tables.put(name, t);
		}
		return t;
	}

	public Map<String, Object> get(String table, String key) {
		return table(table).get(key);
	}

	public List<Map<String, Object>> rows(String table) {
		return new ArrayList<Map<String, Object>>(table(table).values());
	}

	public List<Map<String, Object>> select(String table, Match m) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> r : table(table).values()) {
			if (m == null || m.ok(r)) {
				out.add(r);
			}
		}
		return out;
	}

	/** Rows whose columns equal the given values (pairs column, value). */
	public List<Map<String, Object>> where(String table, final String... colValues) {
		return select(table, new Match() {
			public boolean ok(Map<String, Object> r) {
				for (int i = 0; i + 1 < colValues.length; i += 2) {
					if (!str(r.get(colValues[i])).equals(colValues[i + 1])) {
						return false;
					}
				}
				return true;
			}
		});
	}

	/**
	 * Insert or update. With a RowKey of a stored row only the given columns change; otherwise a row is
	 * inserted (RowKey made when absent, counters at 0). F_CRDATE is the time of the insert and F_CHDATE
	 * of the last write, whatever the client sends. UserTable rows carry UserId == RowKey.
	 */
	public Map<String, Object> put(String table, Map<String, Object> values) {
		String key = str(values.get("RowKey"));
		Map<String, Object> row = key.length() == 0 ? null : get(table, key);
		String now = now();
		if (row == null) {
			row = new LinkedHashMap<String, Object>();
			if (key.length() == 0) {
				key = newKey();
			}
			row.put("RowKey", key);
			for (String[] c : COUNTERS) {
				if (c[0].equals(table)) {
					for (int i = 1; i < c.length; i++) {
						row.put(c[i], 0);
					}
				}
			}
			row.put("F_CRDATE", now);
			table(table).put(key, row);
		}
		for (Map.Entry<String, Object> e : values.entrySet()) {
			Object v = e.getValue() == null || e.getValue() == JSONObject.NULL ? "" : e.getValue();
			if (!e.getKey().equals("F_CRDATE") && !e.getKey().equals("RowKey")) {
				row.put(e.getKey(), v);
			}
		}
		row.put("F_CHDATE", now);
		if ("UserTable".equals(table)) {
			row.put("UserId", key);
		}
		return row;
	}

	/** Inserts a row exactly as given (data file); fills RowKey, UserId and the dates when absent. */
	public Map<String, Object> load(String table, Map<String, Object> values) {
		Map<String, Object> row = put(table, values);
		if (values.containsKey("F_CRDATE")) {
			row.put("F_CRDATE", values.get("F_CRDATE"));
		}
		if (values.containsKey("F_CHDATE")) {
			row.put("F_CHDATE", values.get("F_CHDATE"));
		}
		return row;
	}

	public Map<String, Object> delete(String table, String key) {
		return table(table).remove(key);
	}

	/**
	 * Ascending or descending by a column: numbers compare as numbers, the rest as text (dates sort).
	 * Equal values keep the insertion order, reversed when descending (newest first within a second).
	 */
	public static void sort(List<Map<String, Object>> rows, final String column, final boolean desc) {
		if (column == null || column.length() == 0) {
			return;
		}
		if (desc) {
			Collections.reverse(rows);
		}
		Collections.sort(rows, new Comparator<Map<String, Object>>() {
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				String x = str(a.get(column)), y = str(b.get(column));
				int c;
				try {
					c = Double.compare(Double.parseDouble(x), Double.parseDouble(y));
				} catch (NumberFormatException e) {
					c = x.compareTo(y);
				}
				return desc ? -c : c;
			}
		});
	}

	/** Rows StartRow (inclusive) to EndRow (exclusive); absent bounds mean from the first / to the last. */
	public static List<Map<String, Object>> page(List<Map<String, Object>> rows, String start, String end) {
		int s = Math.max(0, start == null || start.length() == 0 ? 0 : num(start));
		long e = end == null || end.length() == 0 ? Long.MAX_VALUE : Long.parseLong(end.trim());
		int to = (int) Math.min(rows.size(), Math.max(e, s));
		return s >= rows.size() ? new ArrayList<Map<String, Object>>() : rows.subList(s, to);
	}

	public static JSONObject toJson(Map<String, Object> row) {
		JSONObject o = new JSONObject();
		try {
			for (Map.Entry<String, Object> e : row.entrySet()) {
				Object v = e.getValue();
				o.put(e.getKey(), v == null || v == JSONObject.NULL ? "" : v);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return o;
	}

	public static JSONArray toJson(List<Map<String, Object>> rows) {
		JSONArray a = new JSONArray();
		for (Map<String, Object> r : rows) {
			a.put(toJson(r));
		}
		return a;
	}

	public static Map<String, Object> fromJson(JSONObject o) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		Iterator<String> it = o.keys();
		while (it.hasNext()) {
			String k = it.next();
			Object v = o.opt(k);
			m.put(k, v == null || v == JSONObject.NULL ? "" : v);
		}
		return m;
	}
}
