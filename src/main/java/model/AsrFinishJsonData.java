/*
 * Has getters but no setters, so Gson fills the fields by reflection. A field missing from the
 * JSON stays null for desc and 0 for error and sub_error.
 */
package model;

/**
 * The speech recogniser's "asr.finish" JSON, read by Gson. error 0 with desc
 * "Speech Recognize success." is a recognised phrase; otherwise error and sub_error say why not.
 */
public class AsrFinishJsonData {

	private String desc;
	private int error;
	private int sub_error;

	public String getDesc() {
		return desc;
	}

	public int getError() {
		return error;
	}

	public int getSub_error() {
		return sub_error;
	}
}
