/*
 * Contract for a slider row: it shows label text, takes values from a TimeObject or another
 * TimeView, and reports its time range and out-of-bounds flag.
 */
package com.telmero.ui.DateSlider.timeview;

import com.telmero.ui.DateSlider.TimeObject;

public interface TimeView {
  
  public String getTimeText();
  
  public void setVals(TimeObject value);
  
  public void setVals(TimeView value);

  public long getStartTime() ;

  public long getEndTime();
  
  public boolean isOutOfBounds();
  
  public void setOutOfBounds(boolean value);

}
