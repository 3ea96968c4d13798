package model;

/**
 * Public fields: first_flag starts false and first_time null until assigned.
 */
public class FirstCheck {

	public boolean first_flag;
	public String first_time;

	public FirstCheck() {
	}

}
