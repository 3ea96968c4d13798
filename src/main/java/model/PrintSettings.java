/*
 * Mutable public fields with only Java's defaults: the Strings start null, and the ints start at
 * 0, which is the first option of each list.
 */
package model;

/**
 * The label settings being edited on the settings screen, saved to the tscsetting table when it
 * closes. size, cutter, buzzer and cashbox are positions in their option lists.
 */
public class PrintSettings {
	public String copies;
	public int density;
	public String gap;
	public String size;
	public int cutter;
	public int buzzer;
	public int cashbox;
}
