/*
 * Holds one table's structure as mutable state that callers fill through setters and read back
 * through getters; nothing here copies or validates what is stored.
 */
package jes.dna.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.ioc.entity.dna.TableIndex;

/**
 * A table structure: name, comment, columns, primary key and indexes by name.
 */
public class Table {
	private String name;
	private String comment;
	/**
	 * Starts as an empty list, so a new Table returns an empty list rather than null; the getter
	 * hands out this same list, so adding to it changes the table.
	 */
	private List<Field> fields = new ArrayList<Field>();
	private Key key;
	private Map<String, TableIndex> index = new HashMap<String, TableIndex>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public List<Field> getFields() {
		return fields;
	}

	public void setFields(List<Field> fields) {
		this.fields = fields;
	}

	public Key getKey() {
		return key;
	}

	public void setKey(Key key) {
		this.key = key;
	}

	public Map<String, TableIndex> getIndex() {
		return index;
	}

	public void setIndex(Map<String, TableIndex> index) {
		this.index = index;
	}
}
