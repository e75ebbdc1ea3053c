package de.ralravia.c31c3.data.model;

/**
 * Id and label start as empty strings. Red, green and blue stay zero until their setters run.
 */
public final class Track {
	private String id = "";
	private String label = "";
	private int red = 0;
	private int green = 0;
	private int blue = 0;
	
	public final int getRed() { return red; }
	public final void setId(String id) { this.id = id; }
	public final void setRed(int red) { this.red = red; }
	public final int getGreen() { return green; }
	public final void setLabel(String label) { this.label = label; }
	public final void setGreen(int green) { this.green = green; }
	public final int getBlue() { return blue; }
	public final void setBlue(int blue) { this.blue = blue; }
	public final String getId() { return id; }
	public final String getLabel() { return label; }

}
