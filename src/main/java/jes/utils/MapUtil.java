package jes.utils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Map helpers.
 */
public final class MapUtil {
	private MapUtil() {
	}

	/** True when both maps hold the same keys with the same texts, case ignored (e.g. index columns by position). */
	public static boolean MapCompare(Map<Integer, String> a, Map<Integer, String> b) {
		if (a == null || b == null || a.size() != b.size()) {
			// Two nulls are equal; one null, or maps of different sizes, are not.
			return a == b;
		}
		for (Map.Entry<Integer, String> e : a.entrySet()) {
			String v = b.get(e.getKey());
			// A key missing from b reads as null, so it matches only a null value in a.
			if (v == null ? e.getValue() != null : !v.equalsIgnoreCase(e.getValue())) {
				return false;
			}
		}
		return true;
	}

	/** A map of the key, value, key, value, ... pairs given. */
	public static Map<String, String> mapAnyString(String... keyValues) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		// An odd last key without a value is dropped; a repeated key keeps its last value but its
		// first position.
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			m.put(keyValues[i], keyValues[i + 1]);
		}
		return m;
	}
}
