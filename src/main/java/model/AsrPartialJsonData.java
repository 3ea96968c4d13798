/*
 * Mutable bean with a getter and setter for each of its five fields, none of them initialised, so
 * every getter returns null until its setter runs.
 */
package model;

import java.util.ArrayList;

public class AsrPartialJsonData {

	private String best_result;
	private String error;

	/*
	 * see {@OriginResult}
	 */
	private OriginResult origin_result;
	private String result_type;
	private ArrayList<String> results_recognition;

	public String getBest_result() {
		return best_result;
	}

	public String getError() {
		return error;
	}

	public OriginResult getOrigin_result() {
		return origin_result;
	}

	public String getResult_type() {
		return result_type;
	}

	/**
	 * Returns the stored list itself, not a copy, so changes made through the returned list show
	 * up in this object.
	 */
	public ArrayList<String> getResults_recognition() {
		return results_recognition;
	}

	public void setBest_result(String best_result) {
		this.best_result = best_result;
	}

	public void setError(String error) {
		this.error = error;
	}

	public void setOrigin_result(OriginResult origin_result) {
		this.origin_result = origin_result;
	}

	public void setResult_type(String result_type) {
		this.result_type = result_type;
	}

	public void setResults_recognition(ArrayList<String> results_recognition) {
		this.results_recognition = results_recognition;
	}

}
