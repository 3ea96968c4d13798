/*
 * Mutable public holder for a font name, a display name and an int font size.
 */
package model;

public class TmpData {



	public String fontName;
	public String showName;
	public int fontSize;

}
