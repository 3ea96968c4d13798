/*
 * A plain mutable pair with no checks. Name and path are set separately and stay null until set,
 * so nothing ties one to the other.
 */
package model;

/**
 * A template in the local list: its name (the file name without ".plist") and its file's path.
 */
public class Template {
	private String name;
	private String path;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
