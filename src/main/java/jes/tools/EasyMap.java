package jes.tools;

import java.util.HashMap;

/**
 * A map that is filled in a chain: {@code new EasyMap().putValue("name", n).putValue("value", v)}.
 */
public class EasyMap<K, V> extends HashMap<K, V> {
	private static final long serialVersionUID = 1L;

	/**
	 * Returns this same map, not a copy, so the calls can be chained.
	 */
	public EasyMap<K, V> putValue(K key, V value) {
		put(key, value);
		return this;
	}
}
