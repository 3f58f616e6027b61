package org.mvel2;

import java.util.HashMap;

/**
 * Stand-in for the MVEL context map of the product's own MVEL build, which the public mvel2
 * library does not have: the variables an index expression is evaluated with.
 */
public class MvelContext<K, V> extends HashMap<K, V> {
	private static final long serialVersionUID = 1L;

	public void putValue(K key, V value) {
		put(key, value);
	}
}
