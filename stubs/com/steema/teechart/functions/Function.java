/*
 * Stands in for the TeeChart charting library's series functions, which no registry serves: a
 * function fills a series from the points of its data source.
 */
package com.steema.teechart.functions;

import com.steema.teechart.styles.Series;

public abstract class Function {

	/** Adds to target the points computed from source; target is empty when called. */
	public abstract void calculate(Series source, Series target);
}
