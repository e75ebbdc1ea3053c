package de.ralravia.c31c3.schedule.model;

/**
 * Name and city start as empty strings. Width, height and depth stay zero until their setters run.
 */
public final class Track {
	private String name = "";
	private String city = "";
	private int width = 0;
	private int height = 0;
	private int depth = 0;
	
	public final int getWidth() { return width; }
	public final void setName(String name) { this.name = name; }
	public final void setWidth(int width) { this.width = width; }
	public final int getHeight() { return height; }
	public final void setCity(String city) { this.city = city; }
	public final void setHeight(int height) { this.height = height; }
	public final int getDepth() { return depth; }
	public final void setDepth(int depth) { this.depth = depth; }
	public final String getName() { return name; }
	public final String getCity() { return city; }

}
