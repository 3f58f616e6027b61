/*
 * Holds the comparison result for one pair of tables: both Table objects, both keys with a
 * keyEquals flag, fields present on only one side, per-field differences, index differences, and
 * the two table comments with a commentEquals flag. The equality flags start true and
 * xmlMissingKey starts false, so a fresh instance reads as "no difference" until a comparer
 * changes them. The list getters return the live lists the add methods append to, so nothing is
 * copied between filling and reading.
 */
package jes.dna.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.ioc.entity.dna.TableIndex;

public class DifferenceOfTable {
	private boolean xmlMissingKey=false;

	public boolean isXmlMissingKey() {
		return xmlMissingKey;
	}

	public void setXmlMissingKey(boolean xmlMissingKey) {
		this.xmlMissingKey = xmlMissingKey;
	}
	
	private boolean keyEquals=true;
	
	public boolean isKeyEquals() {
		return keyEquals;
	}

	/**
	 * Filled only through addSysMoreFieldsOfTable; the table-2 counterpart is moreFieldsOfTable2,
	 * filled through addMoreFieldsOfTable2.
	 */
	private List<Field> moreFieldsOfTable1=new ArrayList<Field>();
	
	public List<Field> getMoreFieldsOfTable1() {
		return moreFieldsOfTable1;
	}

	public void addSysMoreFieldsOfTable(Field f) {
		this.moreFieldsOfTable1.add(f);
	}
	public void setKeyEquals(boolean keyEquals) {
		this.keyEquals = keyEquals;
	}
	
	public DifferenceOfTable(){
		
	}
	
	public void addMoreFieldsOfTable2(Field f){
		moreFieldsOfTable2.add(f);
	}
	
	public void addDifferenceOfFields(DifferenceOfField df){
		differenceOfFields.add(df);
	}
	
	public List<Field> getMoreFieldsOfTable2() {
		return moreFieldsOfTable2;
	}

	public List<DifferenceOfField> getDifferenceOfFields() {
		return differenceOfFields;
	}

	private Table table1;

	
	
	private List<Field> moreFieldsOfTable2=new ArrayList<Field>();
	
	private List<DifferenceOfField> differenceOfFields=new ArrayList<DifferenceOfField>();
	
	

	public Table getTable1() {
		return table1;
	}

	public void setTable1(Table table1) {
		this.table1 = table1;
	}

	public Table getTable2() {
		return table2;
	}

	public void setTable2(Table table2) {
		this.table2 = table2;
	}

	public Key getKey1() {
		return key1;
	}

	public void setKey1(Key key1) {
		this.key1 = key1;
	}

	public Key getKey2() {
		return key2;
	}

	public void setKey2(Key key2) {
		this.key2 = key2;
	}

	private Table table2;

	private Key key1;

	private Key key2;
	
	/**
	 * Keyed by one string per index; setIndexdiff replaces the whole map with the caller's
	 * instance rather than merging into the existing one.
	 */
	private Map<String,TableIndex> indexdiff=new HashMap<String,TableIndex>();

	public Map<String,TableIndex> getIndexdiff() {
		return indexdiff;
	}

	public void setIndexdiff(Map<String,TableIndex> diffMap) {
		this.indexdiff = diffMap;
	}
	
	private boolean commentEquals=true;

	public boolean isCommentEquals() {
		return commentEquals;
	}

	public void setCommentEquals(boolean commentEquals) {
		this.commentEquals = commentEquals;
	}

	private String comment1;

	private String comment2;

	public String getComment1() {
		return comment1;
	}

	public void setComment1(String comment1) {
		this.comment1 = comment1;
	}

	public String getComment2() {
		return comment2;
	}

	public void setComment2(String comment2) {
		this.comment2 = comment2;
	}

	
}
