package jes.utils;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * In-memory registry of named caches, each a map of keys to values.
 */
public final class CacheUtil {
	private static final Map<String, Map<String, Serializable>> CACHES = new ConcurrentHashMap<String, Map<String, Serializable>>();
	private static final Map<String, String> DESCRIPTIONS = new ConcurrentHashMap<String, String>();

	private CacheUtil() {
	}

	/** Registers a cache under its name with a description; an existing cache is kept. */
	public static void registerCache(String name, String description) {
		DESCRIPTIONS.put(name, description);
		cache(name);
	}

	public static void putCache(String name, String key, Serializable value) {
		if (value == null) {
			// ConcurrentHashMap holds no null values, so putting null removes the key instead.
			cache(name).remove(key);
		} else {
			cache(name).put(key, value);
		}
	}

	/** The cached value, or null when absent. */
	public static Object getCacheValue(String name, String key) {
		// ConcurrentHashMap.get throws on a null key, hence this guard. Reading an unregistered
		// name creates that cache empty.
		return key == null ? null : cache(name).get(key);
	}

	private static Map<String, Serializable> cache(String name) {
		return CACHES.computeIfAbsent(name, n -> new ConcurrentHashMap<String, Serializable>());
	}
}
