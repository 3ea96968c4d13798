/*
 * A Gson-only holder: it has no accessors, so only reflection fills or reads its private fields.
 */
package model;

import java.util.List;

/**
 * The recogniser's raw answer inside "asr.partial" JSON (origin_result), read by Gson: err_no 0
 * and the words it heard.
 */
public class OriginResult {

	private int err_no;
	private Result result;

	public static class Result {
		private List<String> word;
	}
}
