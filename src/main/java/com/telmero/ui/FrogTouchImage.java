/*
 * Image view that shows one drawable when selected and another when not. The two-argument
 * constructor reads both images and the starting state from styled attributes, and turns each name
 * into a drawable resource in the app's package. It then applies the state through setSelected.
 * setSelected swaps the shown drawable and skips a null one, so the current image stays.
 */
package com.telmero.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.telmero.R;

public class FrogTouchImage extends ImageView
{

    private Drawable selectedImage;
    private Drawable notSelectedImage;

    public FrogTouchImage(Context context)
    {
        super(context);
    }

    public FrogTouchImage(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // Attributes are read by index: 0 is the selected image, 1 the unselected one, and 2 the
        // initial state, which defaults to false.
        TypedArray attributes   = context.obtainStyledAttributes(attrs, R.styleable.FrogTouchImage);
        String sImage           = attributes.getString(0);
        String sImageNot        = attributes.getString(1);
        boolean selected        = attributes.getBoolean(2, false);
        attributes.recycle();

        // image
        if (sImage!=null)
        {
            // A drawable reference read as a string comes back as a path; cutting the 13-character
            // prefix and a 4-character extension turns res/drawable/icon.png into icon. Plain
            // names pass through unchanged.
            if (sImage.startsWith("res/drawable/"))
                sImage = sImage.substring(13, sImage.length()-4);

            Log.d("FROG_TOUCH_IMAGE","sImage="+sImage+" "+context.getPackageName());
            // An unknown name gives id 0, which getDrawable rejects with
            // Resources.NotFoundException.
            int ImageResource = getResources().getIdentifier(sImage, "drawable", context.getPackageName());
            selectedImage = getResources().getDrawable(ImageResource);
        }

        // not selected image
        if (sImageNot!=null)
        {
            if (sImageNot.startsWith("res/drawable/"))
                sImageNot = sImageNot.substring(13, sImageNot.length()-4);

            int ImageResource = getResources().getIdentifier(sImageNot, "drawable", context.getPackageName());
            notSelectedImage = getResources().getDrawable(ImageResource);
        }

        setSelected(selected);
    }

    @Override
    public void setSelected(boolean selected)
    {
        super.setSelected(selected);

        if (selected)
            redraw(selectedImage);
        else
            redraw(notSelectedImage);
    }

    public Drawable getSelectedImage()
    {
        return selectedImage;
    }

    /**
     * Setters do not redraw; the new image appears on the next setSelected call.
     */
    public void setSelectedImage(Drawable selectedImage)
    {
        this.selectedImage = selectedImage;
    }

    public Drawable getNotSelectedImage()
    {
        return notSelectedImage;
    }

    public void setNotSelectedImage(Drawable notSelectedImage)
    {
        this.notSelectedImage = notSelectedImage;
    }

    private void redraw(Drawable image)
    {
        if (image != null)
        {
            Log.d("ADD_SLEEP_ENTRY", "redraw + " + image.toString());
            setImageDrawable(image);
            invalidate();
        }
    }
}
