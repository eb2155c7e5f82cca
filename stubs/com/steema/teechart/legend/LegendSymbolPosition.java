/*
 * Stands in for the TeeChart charting library's legend symbol positions, which no registry serves.
 */
package com.steema.teechart.legend;

public enum LegendSymbolPosition {
	LEFT
}
