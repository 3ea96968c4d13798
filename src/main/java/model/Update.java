package model;

import java.util.List;
import java.util.Map;

/**
 * One entry of the update server's version list (LabelAppVersion.json): version code and name, the
 * apk's file name, the install orientation text per language and the list of changes.
 */
public class Update {
	private String verCode;
	private String verName;
	private String apkname;
	private Map<String, String> orientation;
	private List<Content> content;

	public String getVerCode() {
		return verCode;
	}

	public void setVerCode(String verCode) {
		this.verCode = verCode;
	}

	public String getVerName() {
		return verName;
	}

	public void setVerName(String verName) {
		this.verName = verName;
	}

	public String getApkname() {
		return apkname;
	}

	public void setApkname(String apkname) {
		this.apkname = apkname;
	}

	public Map<String, String> getOrientation() {
		return orientation;
	}

	public void setOrientation(Map<String, String> orientation) {
		this.orientation = orientation;
	}

	public List<Content> getContent() {
		return content;
	}

	public void setContent(List<Content> content) {
		this.content = content;
	}

	/**
	 * One line of the change list.
	 */
	public static class Content {
		private String data;

		public String getData() {
			return data;
		}

		public void setData(String data) {
			this.data = data;
		}
	}
}
