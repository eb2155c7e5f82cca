package com.telmero.ui.DateSlider.timeview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A ScrollerLinearLayout adds two abstract methods to LinearLayout.
 * 
 */
public abstract class AbstractScrollLinearLayout extends LinearLayout {

  /**
   * All three LinearLayout constructors pass through, so a subclass can be inflated from XML or
   * built in code.
   */
  public AbstractScrollLinearLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public AbstractScrollLinearLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public AbstractScrollLinearLayout(Context context) {
    super(context);
  }

  /**
   * @return - the type of the Label to use in the ScrollerLinearLayout
   */
  protected abstract String getLabelerFormat();

  /**
   * @return - the class-name of the ScrollerLinearLayout object to use
   */
  protected abstract String getClassName();

}
