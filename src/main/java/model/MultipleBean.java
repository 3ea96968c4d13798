/*
 * A mutable value with public fields and no checks, so coordinates are stored exactly as given.
 * toString prints all six fields in declaration order, for example MultipleBean{row=1, col=2,
 * startX=0, ...}.
 */
package model;

/**
 * One cell picked in a table's multiple selection: its row and column and its drawn bounds.
 */
public class MultipleBean {
	public int row;
	public int col;
	public int startX;
	public int endX;
	public int startY;
	public int endY;

	public MultipleBean(int row, int col, int startX, int endX, int startY, int endY) {
		this.row = row;
		this.col = col;
		this.startX = startX;
		this.endX = endX;
		this.startY = startY;
		this.endY = endY;
	}

	@Override
	public String toString() {
		return "MultipleBean{row=" + row + ", col=" + col + ", startX=" + startX + ", endX=" + endX
				+ ", startY=" + startY + ", endY=" + endY + "}";
	}
}
