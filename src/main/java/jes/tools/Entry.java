package jes.tools;

/**
 * A key and its value, as the key-value lookups hand them to the pages.
 */
public class Entry<K, V> {
	private K key;
	private V value;

	/**
	 * This constructor leaves key and value null until the setters run.
	 */
	public Entry() {
	}

	public Entry(K key, V value) {
		this.key = key;
		this.value = value;
	}

	public K getKey() {
		return key;
	}

	public void setKey(K key) {
		this.key = key;
	}

	public V getValue() {
		return value;
	}

	public void setValue(V value) {
		this.value = value;
	}
}
