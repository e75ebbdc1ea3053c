package de.ralravia.c31c3.schedule.model;

/**
 * Both fields start as empty strings rather than null.
 */
public final class Category {
	private String name = "";
	private String label = "";
	
	public final String getName() { return name; }
	public final void setName(String name) { this.name = name; }
	public final String getLabel() { return label; }
	public final void setLabel(String label) { this.label = label; }

}
