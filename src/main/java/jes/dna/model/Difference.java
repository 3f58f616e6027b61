/*
 * Collects the outcome of comparing two sets of tables: tables found only on side 1, tables found
 * only on side 2, and one DifferenceOfTable per table that needs detail. The getters hand out the
 * live lists, so callers read the same lists the add methods fill; nextCompare is a plain flag,
 * false until set.
 */
package jes.dna.model;

import java.util.ArrayList;
import java.util.List;

public class Difference {
	
	public List<Table> getMoreTables2() {
		return moreTables2;
	}

	public List<DifferenceOfTable> getDifferenceOfTable() {
		return differenceOfTable;
	}
	
	private List<Table> moreTables1=new ArrayList<Table>();
	
	private List<Table> moreTables2=new ArrayList<Table>();
	
	private List<DifferenceOfTable> differenceOfTable=new ArrayList<DifferenceOfTable>();
	
	/**
	 * Appends to moreTables2, the list getMoreTables2 returns; addSysMoreTable is the counterpart
	 * that fills moreTables1.
	 */
	public void addXmlMoreTable(Table t){
		moreTables2.add(t);
	}
	
	public void addDifferenceOfTable(DifferenceOfTable dot){
		this.differenceOfTable.add(dot);
	}

	public void addSysMoreTable(Table t) {
		moreTables1.add(t);
		
	}

	public List<Table> getMoreTables1() {
		return moreTables1;
	}

	private boolean nextCompare=false;

	public boolean isNextCompare() {
		return nextCompare;
	}

	public void setNextCompare(boolean nextCompare) {
		this.nextCompare = nextCompare;
	}
}
