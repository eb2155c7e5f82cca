/*
 * Stands in for the TeeChart charting library's legend positions, which no registry serves.
 */
package com.steema.teechart.legend;

public enum LegendAlignment {
	RIGHT, BOTTOM
}
