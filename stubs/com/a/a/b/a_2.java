/*
 * Stand-in for HoloGraphLibrary's Bar (not served by any reachable registry), under the obfuscated
 * name the app uses: one bar of com.echo.holographlibrary.BarGraph with its label, colour, shown
 * value and goal value.
 */
package com.a.a.b;

public class a_2 {

	/**
	 * The value the last animation started from.
	 */
	public float a_3;

	private String label = "";
	private int color = 0xFF33B5E5;
	private float value;
	private long goalValue;

	/**
	 * The label drawn below the bar.
	 */
	public String a() {
		return this.label;
	}

	public void a(String label) {
		this.label = label;
	}

	/**
	 * The colour of the bar.
	 */
	public int b() {
		return this.color;
	}

	/**
	 * The goal value the graph animates the bar to.
	 */
	public long c() {
		return this.goalValue;
	}

	public void c(long goalValue) {
		this.goalValue = goalValue;
	}

	/**
	 * The value shown.
	 */
	public float d() {
		return this.value;
	}

	public void d(float value) {
		this.value = value;
	}
}
