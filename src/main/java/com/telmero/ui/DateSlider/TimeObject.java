/*
 * Bundles a label with a start time and an end time, all held in final fields set once by the
 * constructor.
 */
package com.telmero.ui.DateSlider;

public class TimeObject {

  public final CharSequence text;

  public final long startTime;

  public final long endTime;

  public TimeObject(final CharSequence text, final long startTime, final long endTime) {
    super();
    this.text = text;
    this.startTime = startTime;
    this.endTime = endTime;
  }
}
