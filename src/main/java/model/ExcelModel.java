/*
 * Mutable, Parcelable description of a spreadsheet position: sheet and file names, a first data
 * string, row, column and sheet indexes, a direction flag, and a reset row and column. The
 * no-argument constructor leaves the strings null and the numbers zero, and the string getters
 * turn null into an empty string. writeToParcel and the Parcel constructor, reached through
 * CREATOR, must handle the nine fields in the same order.
 */
package model;

import android.os.Parcel;
import android.os.Parcelable;

public class ExcelModel implements Parcelable {
	private String sheetName;
	private String fileName;
	private String firstData;
	private int row;
	private int col;
	private int sheet;
	private boolean direction;
	private int reset_row;
	private int reset_col;

	public ExcelModel() {
	}

	/**
	 * Reads the nine fields in the order writeToParcel writes them; a Parcel is read by position,
	 * so a new field must be added at the same place in both methods.
	 */
	protected ExcelModel(Parcel in) {
		sheetName = in.readString();
		fileName = in.readString();
		firstData = in.readString();
		row = in.readInt();
		col = in.readInt();
		sheet = in.readInt();
		// Any nonzero byte reads as true, matching the 1 or 0 that writeToParcel writes for
		// direction.
		direction = in.readByte() != 0;
		reset_row = in.readInt();
		reset_col = in.readInt();
	}

	public static final Creator<ExcelModel> CREATOR = new Creator<ExcelModel>() {
		@Override
		public ExcelModel createFromParcel(Parcel in) {
			return new ExcelModel(in);
		}

		@Override
		public ExcelModel[] newArray(int size) {
			return new ExcelModel[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	public int getCol() {
		return col;
	}

	public String getFileName() {
		return fileName == null ? "" : fileName;
	}

	public String getFirstData() {
		return firstData == null ? "" : firstData;
	}

	public int getReset_col() {
		return reset_col;
	}

	public int getReset_row() {
		return reset_row;
	}

	public int getRow() {
		return row;
	}

	public int getSheet() {
		return sheet;
	}

	public String getSheetName() {
		return sheetName == null ? "" : sheetName;
	}

	public boolean isDirection() {
		return direction;
	}

	public void setCol(int col) {
		this.col = col;
	}

	public void setDirection(boolean direction) {
		this.direction = direction;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setFirstData(String firstData) {
		this.firstData = firstData;
	}

	public void setReset_col(int reset_col) {
		this.reset_col = reset_col;
	}

	public void setReset_row(int reset_row) {
		this.reset_row = reset_row;
	}

	public void setRow(int row) {
		this.row = row;
	}

	public void setSheet(int sheet) {
		this.sheet = sheet;
	}

	public void setSheetName(String sheetName) {
		this.sheetName = sheetName;
	}

	@Override
	public String toString() {
		// Puts each field after the first on its own line; it prints the raw fields, so null
		// strings show as null here even though the getters return empty strings.
		return "ExcelModel{" +
				"sheetName='" + sheetName + '\'' +
				"\n, fileName='" + fileName + '\'' +
				"\n, firstData='" + firstData + '\'' +
				"\n, row=" + row +
				"\n, col=" + col +
				"\n, sheet=" + sheet +
				"\n, direction=" + direction +
				"\n, reset_row=" + reset_row +
				"\n, reset_col=" + reset_col +
				'}';
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(sheetName);
		dest.writeString(fileName);
		dest.writeString(firstData);
		dest.writeInt(row);
		dest.writeInt(col);
		dest.writeInt(sheet);
		dest.writeByte((byte) (direction ? 1 : 0));
		dest.writeInt(reset_row);
		dest.writeInt(reset_col);
	}
}
