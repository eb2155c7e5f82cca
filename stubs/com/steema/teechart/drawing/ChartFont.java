/*
 * Stands in for the TeeChart charting library's font settings, which no registry serves.
 */
package com.steema.teechart.drawing;

public class ChartFont {

	private Color color;
	private int size;
	private String name;

	public ChartFont(Color color, int size) {
		this.color = color;
		this.size = size;
	}

	public Color getColor() {
		return color;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
