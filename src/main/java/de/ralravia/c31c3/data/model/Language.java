package de.ralravia.c31c3.data.model;

/**
 * Id and label start as empty strings rather than null.
 */
public final class Language {
	private String id = "";
	private String label = "";
	
	public final String getId() { return id; }
	public final void setId(String id) { this.id = id; }
	public final String getLabel() { return label; }
	public final void setLabel(String label) { this.label = label; }

}
