/*
 * Toggle button that restyles itself for each state and plays a click sound on each checked
 * change. When checked it shows light left-aligned text padded from the left; when unchecked it
 * shows grey right-aligned text padded from the right, using the insets last passed to setPadding.
 * A listener set through setOnCheckedChangeListener is wrapped so the sound plays after it runs.
 * setChecked with playSound false silences that one change by toggling a flag around the
 * superclass call.
 */
package com.telmero.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.telmero.media.SoundManager;

public class FrogToggleButton extends ToggleButton
{
    private int color;
    /**
     * The caller's listener, called by the wrapper; may be null.
     */
    OnCheckedChangeListener myListener;

    private int paddingTop = 10;
    private int paddingLeft = 10;
    private int paddingRight = 10;
    private int paddingBottom = 10;

    /**
     * False only during a setChecked call with playSound false.
     */
    private boolean playSound=true;
    SoundManager sound = SoundManager.getInstance();

    public FrogToggleButton(Context context)
    {
        super(context);
        init();
    }
    public FrogToggleButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }
    public FrogToggleButton(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }

    private void init()
    {
        setTextColor(Color.parseColor("#8D8D8D"));
        setShadowLayer(1.5f,1.5f,1,Color.parseColor("#FAFCF3"));
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener)
    {
        OnCheckedChangeListener myTempListener = new OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked)
            {
                if (myListener!=null)
                    myListener.onCheckedChanged(button, checked);

                // The sound plays only if SoundManager holds a "buttonClick" sound, and it still
                // plays when the caller passed a null listener.
                if (sound.getSound("buttonClick")!=null && playSound)
                    sound.playSound("buttonClick");
            }
        };

        setOnCheckedChangeListen(myTempListener);
        myListener = listener;
    }
    /**
     * Installs a listener directly, with no sound; since the button keeps one listener, this
     * replaces any wrapper.
     */
    public void setOnCheckedChangeListen(OnCheckedChangeListener listener)
    {
        super.setOnCheckedChangeListener(listener);
    }

    @Override
    public void setChecked(boolean isChecked)
    {
        setChecked(isChecked,true);
    }

    public void setChecked(boolean isChecked,boolean playSound)
    {
        if (isChecked)
        {
            setGravity(Gravity.LEFT);
            // super's setter, so the zeros of this state do not overwrite the stored side insets
            super.setPadding(paddingLeft, paddingTop, 0, 0);
            setTextColor(Color.parseColor("#FAFCF3"));
            setShadowLayer(1.0f,1.0f,1.0f,Color.parseColor("#8D8D8D"));
        }
        else
        {
            setGravity(Gravity.RIGHT);
            super.setPadding(0, paddingTop, paddingRight, 0);
            setTextColor(Color.parseColor("#8D8D8D"));
            setShadowLayer(1.5f,1.5f,1,Color.parseColor("#FAFCF3"));
        }

        // The superclass calls the listener synchronously, and only if the state actually changes,
        // while the flag holds the caller's value; the flag is then reset.
        this.playSound=playSound;
        super.setChecked(isChecked);
        this.playSound=true;

        drawableStateChanged();
    }

    @Override
    public void setTextColor(int color)
    {
        this.color = color;
        super.setTextColor(color);
        drawableStateChanged();
    }

    @Override
    public void setPadding(int paddingLeft, int paddingTop, int paddingRight, int paddingBottom)
    {
        super.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        this.paddingTop = paddingTop;
        this.paddingLeft = paddingLeft;
        this.paddingRight = paddingRight;
        this.paddingBottom = paddingBottom;
        drawableStateChanged();
    }
}
