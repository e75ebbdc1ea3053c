/*
 * Stand-in for HoloGraphLibrary's Bar (not served by any reachable registry): one bar of
 * com.echo.holographlibrary.BarGraph with its label, colour, shown value and goal value.
 */
package com.echo.holographlibrary;

public class Bar {

	private String name = "";
	private int color = 0xFF33B5E5;
	private float value;
	private float oldValue;
	private long goalValue;

	/**
	 * The label drawn below the bar.
	 */
	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * The colour of the bar.
	 */
	public int getColor() {
		return this.color;
	}

	/**
	 * The goal value the graph animates the bar to.
	 */
	public long getGoalValue() {
		return this.goalValue;
	}

	public void setGoalValue(long goalValue) {
		this.goalValue = goalValue;
	}

	/**
	 * The value shown.
	 */
	public float getValue() {
		return this.value;
	}

	public void setValue(float value) {
		this.value = value;
	}

	/**
	 * The value the last animation started from.
	 */
	public float getOldValue() {
		return this.oldValue;
	}

	public void setOldValue(float oldValue) {
		this.oldValue = oldValue;
	}
}
