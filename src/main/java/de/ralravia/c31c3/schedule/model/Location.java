package de.ralravia.c31c3.schedule.model;

/**
 * Sort order, capacity and seats start at zero. SessionComparator uses the sort order to break
 * ties between sessions that start in the same minute, and lower values sort first.
 */
public final class Location {
	private String name = "";
	private String location = "";
	private int sortOrder = 0;
	private int capacity = 0;
	private int seats = 0;

	public final String getName() { return name; }
	public final void setSortOrder(int sortOrder) { this.sortOrder = sortOrder; }
	public final void setName(String name) { this.name = name; }
	public final String getLocation() { return location; }
	public final void setCapacity(int capacity) { this.capacity = capacity; }
	public final void setLocation(String location) { this.location = location; }
	public final int getSortOrder() { return sortOrder; }
	public final void setSeats(int seats) { this.seats = seats; }
	public final int getCapacity() { return capacity; }
	public final int getSeats() { return seats; }

}
