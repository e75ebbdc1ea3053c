package de.ralravia.c31c3.schedule.model;

import java.util.Date;

/**
 * Title and subtitle start as empty strings. The date stays null until setDate is called.
 */
public final class Day {
	private String title = "";
	private String subtitle = "";
	private Date date;

	public final String getTitle() { return title; }
	public final void setTitle(String title) { this.title = title; }
	public final void setDate(Date date) { this.date = date; }
	public final String getSubtitle() { return subtitle; }
	public final void setSubtitle(String subtitle) { this.subtitle = subtitle; }
	public final Date getDate() { return date; }
}
