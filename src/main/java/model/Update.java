/*
 * A getter-only holder filled by Gson. verCode is kept as text, so comparing it with an installed
 * version code means parsing it first. orientation maps a language key to its text.
 */
package model;

import java.util.Map;

/**
 * One entry of the update server's version list (LabelAppVersion.json): version code and name, the
 * apk's file name and the install orientation text per language.
 */
public class Update {
	private String verCode;
	private String verName;
	private String apkname;
	private Map<String, String> orientation;

	public String getVerCode() {
		return verCode;
	}

	public String getVerName() {
		return verName;
	}

	public String getApkname() {
		return apkname;
	}

	public Map<String, String> getOrientation() {
		return orientation;
	}
}
