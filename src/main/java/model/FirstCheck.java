package model;

/**
 * One step of the first-run guide: its key and whether it is still to be shown. Public fields:
 * pending starts false and step null until assigned.
 */
public class FirstCheck {

	public boolean pending;
	public String step;

	public FirstCheck() {
	}

}
