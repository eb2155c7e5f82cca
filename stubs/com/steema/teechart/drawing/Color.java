/*
 * Stands in for the TeeChart charting library's colour (com.steema.teechart.drawing.Color),
 * which no registry serves. An ARGB value.
 */
package com.steema.teechart.drawing;

public final class Color {

	public static final Color WHITE = new Color(0xFFFFFFFF);
	public static final Color BLACK = new Color(0xFF000000);
	public static final Color GRAY = new Color(0xFF808080);
	public static final Color RED = new Color(0xFFFF0000);
	public static final Color GREEN = new Color(0xFF008000);
	public static final Color BLUE = new Color(0xFF0000FF);

	private final int argb;

	public Color(int argb) {
		this.argb = argb;
	}

	/** "#rrggbb" or "#aarrggbb". */
	public static Color fromCode(String code) {
		return new Color(android.graphics.Color.parseColor(code));
	}

	public int getRGB() {
		return argb;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Color && ((Color) o).argb == argb;
	}

	@Override
	public int hashCode() {
		return argb;
	}

	@Override
	public String toString() {
		return String.format("#%08x", argb);
	}
}
