package jes.dna.model;

/**
 * A table column as read from a database catalogue or a model file: name, type, size, scale,
 * nullability (0 = NOT NULL), comment and default value.
 */
public class Field {
	private String columnName;
	private String typeName;
	/**
	 * Size is a long while scale is an int, so large lengths read from a catalogue fit without
	 * narrowing.
	 */
	private long size;
	private int scale;
	private int precision;
	/**
	 * An int code, not a boolean: 0 means NOT NULL, and any other value is kept as given without a
	 * check.
	 */
	private int nullable;
	private String remark;
	private String dataDefault;

	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public int getScale() {
		return scale;
	}

	public void setScale(int scale) {
		this.scale = scale;
	}

	/**
	 * Numeric precision when it differs from the size; 0 when unknown.
	 */
	public int getPrecision() {
		return precision;
	}

	public int getNullable() {
		return nullable;
	}

	public void setNullable(int nullable) {
		this.nullable = nullable;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getDataDefault() {
		return dataDefault;
	}

	public void setDataDefault(String dataDefault) {
		this.dataDefault = dataDefault;
	}
}
