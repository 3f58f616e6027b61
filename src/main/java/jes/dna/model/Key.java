package jes.dna.model;

import java.util.Objects;

/**
 * A primary key: constraint name and its columns as a comma separated list. Two keys are equal
 * when both name and columns are.
 */
public class Key {
	private String name;
	/**
	 * The columns are one comma separated string, and equality compares that text, so column order
	 * and spacing matter.
	 */
	private String fields;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFields() {
		return fields;
	}

	public void setFields(String fields) {
		this.fields = fields;
	}

	@Override
	public boolean equals(Object o) {
		// instanceof also rejects null.
		if (!(o instanceof Key)) {
			return false;
		}
		Key k = (Key) o;
		return Objects.equals(name, k.name) && Objects.equals(fields, k.fields);
	}

	@Override
	public int hashCode() {
		return Objects.hash(name, fields);
	}
}
