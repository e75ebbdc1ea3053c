package de.ralravia.c31c3.data.model;

/**
 * Order index and image resources start at zero. SessionComparator uses the order index to break
 * ties between sessions that start in the same minute, and lower values sort first.
 */
public final class Location {
	private String id = "";
	private String label = "";
	private int orderIndex = 0;
	private int imageRes = 0;
	private int bigImageRes = 0;

	public final String getId() { return id; }
	public final void setOrderIndex(int orderIndex) { this.orderIndex = orderIndex; }
	public final void setId(String id) { this.id = id; }
	public final String getLabel() { return label; }
	public final void setImageRes(int imageRes) { this.imageRes = imageRes; }
	public final void setLabel(String label) { this.label = label; }
	public final int getOrderIndex() { return orderIndex; }
	public final void setBigImageRes(int bigImageRes) { this.bigImageRes = bigImageRes; }
	public final int getImageRes() { return imageRes; }
	public final int getBigImageRes() { return bigImageRes; }

}
