/*
 * Stands in for the TeeChart charting library's mark styles, which no registry serves.
 */
package com.steema.teechart.styles;

public enum MarksStyle {
	/** A mark shows the point's y value. */
	VALUE
}
