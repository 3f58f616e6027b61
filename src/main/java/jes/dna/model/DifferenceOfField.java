package jes.dna.model;

/**
 * The difference between one column in two compared tables: field1 is the column in the first
 * table, field2 in the second. Each flag is false when that attribute differs.
 */
public class DifferenceOfField {
	private Field field1;
	private Field field2;
	/**
	 * Every flag starts true, meaning no difference found. A comparison must set false for each
	 * attribute that differs, because nothing here resets the flags or compares the two fields.
	 */
	private boolean nullable = true;
	private boolean dataDefault = true;
	private boolean comment = true;
	private boolean type = true;
	private boolean size = true;
	private boolean scale = true;

	public Field getField1() {
		return field1;
	}

	public void setField1(Field field1) {
		this.field1 = field1;
	}

	public Field getField2() {
		return field2;
	}

	public void setField2(Field field2) {
		this.field2 = field2;
	}

	public void setNullable(boolean nullable) {
		this.nullable = nullable;
	}

	public void setDataDefault(boolean dataDefault) {
		this.dataDefault = dataDefault;
	}

	public void setComment(boolean comment) {
		this.comment = comment;
	}

	public void setType(boolean type) {
		this.type = type;
	}

	public void setSize(boolean size) {
		this.size = size;
	}

	public void setScale(boolean scale) {
		this.scale = scale;
	}
}
