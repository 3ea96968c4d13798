/*
 * Mutable printer settings: a list of UnitEntity items, a type, a paper direction, an
 * OptionalCommandEntity, fixed command strings and a background. The unit list is created on first
 * use by addUnit or getUnit.
 */
package model;

import java.util.ArrayList;
import java.util.List;

public class PrinterParameter {

	private List<UnitEntity> unit;
	private String type;
	private int paperDirection;

	private OptionalCommandEntity optionalCommand;

	private List<String> fixedCommand;

	private String background;

	public void addUnit(UnitEntity unitEntity) {
		// Creating the list on first add means adding never fails on a fresh object.
		if (this.unit == null) {
			this.unit = new ArrayList<>();
		}
		this.unit.add(unitEntity);
	}

	public String getBackground() {
		return background;
	}

	public List<String> getFixedCommand() {
		return fixedCommand;
	}

	public OptionalCommandEntity getOptionalCommand() {
		return optionalCommand;
	}

	public int getPaperDirection() {
		return paperDirection;
	}

	public String getType() {
		return type;
	}

	public List<UnitEntity> getUnit() {
		// Replaces a null list, including one passed to setUnit, with an empty list, so callers
		// can add to the returned list directly and those items stay in this object.
		if (this.unit == null) {
			this.unit = new ArrayList<>(20);
		}
		return unit;
	}

	public void setBackground(String background) {
		this.background = background;
	}

	public void setFixedCommand(List<String> fixedCommand) {
		this.fixedCommand = fixedCommand;
	}

	public void setOptionalCommand(OptionalCommandEntity optionalCommand) {
		this.optionalCommand = optionalCommand;
	}

	public void setPaperDirection(int paperDirection) {
		this.paperDirection = paperDirection;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setUnit(List<UnitEntity> unit) {
		this.unit = unit;
	}
}
