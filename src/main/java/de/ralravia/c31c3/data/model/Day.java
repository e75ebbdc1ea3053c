package de.ralravia.c31c3.data.model;

import java.util.Date;

/**
 * Id and label start as empty strings. The date stays null until setDate is called.
 */
public final class Day {
	private String id = "";
	private String label = "";
	private Date date;

	public final String getId() { return id; }
	public final void setId(String id) { this.id = id; }
	public final void setDate(Date date) { this.date = date; }
	public final String getLabel() { return label; }
	public final void setLabel(String label) { this.label = label; }
	public final Date getDate() { return date; }
}
