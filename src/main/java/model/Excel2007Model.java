/*
 * A plain mutable holder. It is filled through its setters as each cell is read, and read back
 * through getRow, getCol and getValue.
 */
package model;

/**
 * One cell read from an .xlsx sheet: its 0-based row and column, its type attribute and its text.
 */
public class Excel2007Model {
	private int row;
	private int col;
	private String type;
	private String value;

	public int getRow() {
		return row;
	}

	public void setRow(int row) {
		this.row = row;
	}

	public int getCol() {
		return col;
	}

	public void setCol(int col) {
		this.col = col;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
