/*
 * Slide-to-confirm control: a text tray fills the view and a thumb image starts at its left edge,
 * and the user drags the thumb to the right. onMeasure and onLayout size both children and work
 * out the per-pixel fade step. onTouchEvent then moves the thumb under the finger, fades the tray
 * text, and uses isComplete to decide completion once the thumb centre passes 85% of the width.
 * Completion follows one of three modes, checked in order: hide and fade out, notify only, or
 * slide home and then notify; a drag that stops short slides the thumb home instead. The thumb is
 * moved home in layout at once, and a TranslateAnimation only draws it sliding back.
 */
package com.telmero.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmero.R;

public class FrogSlider2 extends ViewGroup
{

    private static final String TAG = " FROG_SLIDER";

    private TextView tray;
    private ImageView dot;
    /**
     * True only from an ACTION_DOWN that lands on the thumb until the drag completes, is released
     * or cancelled, or leaves the thumb's height; MOVE and UP act on the thumb only while it is
     * set.
     */
    private boolean tracking;
    /**
     * Alpha units per pixel of finger x, set to 255 divided by the measured width on each changed
     * layout and 1 until then; a 510-pixel-wide slider gives 0.5.
     */
    private float textTransitionStep = 1;
    /**
     * Checked before stopOnComplete, so when both are set the slider hides and fades out.
     */
    private boolean invisibleOnComplete = false;
    private boolean stopOnComplete = false;
    private OnCompleteListener completeListener;
    /**
     * Six hex digits RRGGBB without '#'; every use prefixes '#' and an alpha pair, so any other
     * form makes Color.parseColor throw IllegalArgumentException.
     */
    private String textColor = "000000";
    /**
     * Replaced by each slideDotHome and finishEvent call.
     */
    private TranslateAnimation slideHomeAnimation;

    public FrogSlider2(Context context)
    {
        this(context, null);
    }

    public FrogSlider2(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public FrogSlider2(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        tray = new TextView(getContext());
        tray.setFocusable(false);
        tray.setFocusableInTouchMode(false);
        tray.setBackgroundResource(R.drawable.seekbar_background_full);
        tray.setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        tray.setGravity(Gravity.CENTER);
        tray.setText("here is a text");
        tray.setTextColor(Color.parseColor("#FF"+textColor));
        // Added before the thumb, so the thumb is drawn on top of the tray.
        addView(tray);

        // dot
        dot = new ImageView(getContext());
        dot.setScaleType( ImageView.ScaleType.CENTER );
        dot.setLayoutParams(new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        dot.setPadding(5,5,5,5);
        addView(dot);

        setAnimationCacheEnabled(true);
        setAlwaysDrawnWithCacheEnabled(true);
    }

    public void setText(String text)
    {
        tray.setText(text);
    }

    public void setTextColor(String color)
    {
        textColor = color;
        // Applies at once as opaque; a drag in progress overwrites the alpha on its next move.
        tray.setTextColor(Color.parseColor("#FF"+textColor));
    }

    public void setThumb(int thumb)
    {
        dot.setImageResource(thumb);
    }

    public void setBackground(int background)
    {
        tray.setBackgroundResource(background);
    }

    public void setInvisibleOnComplete(boolean invisible)
    {
        invisibleOnComplete = invisible;
    }

    public void setStopOnComplete(boolean stopOnComplete)
    {
        this.stopOnComplete = stopOnComplete;
    }

    /**
     * Notify-and-hide completion: when the 200 ms fade ends it notifies the listener, restores
     * opaque text and slides the thumb home with no delay, so the hidden slider is at rest for
     * reset or fadeInSlider to show it again.
     */
    private void finishSlider()
    {
        setVisibility(View.INVISIBLE);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(200);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener()
        {
            public void onAnimationEnd(Animation animation)
            {
                if (completeListener != null)
                    completeListener.complete();

                tray.setTextColor(Color.parseColor("#FF"+textColor));
                slideDotHome();
            }
            public void onAnimationRepeat(Animation animation)
            {}
            public void onAnimationStart(Animation animation)
            {}
        });
        startAnimation(alphaAnimation);
    }

    /**
     * Shows the view, fades it in over 250 ms and then restores opaque text; unlike reset it
     * leaves the thumb where it is and runs even when the view is already visible.
     */
    public void fadeInSlider()
    {
        setVisibility(View.VISIBLE);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(250);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener()
        {
            public void onAnimationEnd(Animation animation)
            {
                tray.setTextColor(Color.parseColor("#FF"+textColor));
            }
            public void onAnimationRepeat(Animation animation)
            {}
            public void onAnimationStart(Animation animation)
            {}
        });
        startAnimation(alphaAnimation);
    }

    /**
     * The thumb is moved home in layout first, and the animation then draws it from its old offset
     * back to zero. For example, with the thumb at 120, it is offset by -120 and animated from dx
     * 120 to 0. The listener fires when the slide ends.
     */
    private void finishEvent()
    {
        int left = dot.getLeft();
        dot.offsetLeftAndRight(-left);
        slideHomeAnimation = new TranslateAnimation(left, 0.0f, 0.0f, 0.0f);

        slideHomeAnimation.setDuration(250);
        slideHomeAnimation.setInterpolator(new DecelerateInterpolator());
        slideHomeAnimation.setAnimationListener(new Animation.AnimationListener()
        {
            public void onAnimationEnd(Animation animation)
            {
                // Notifies only after the 250 ms slide ends, not at the moment completion is
                // detected.
                if (completeListener != null)
                    completeListener.complete();
            }
            public void onAnimationRepeat(Animation animation)
            {}
            public void onAnimationStart(Animation animation)
            {}
        });
        dot.startAnimation(slideHomeAnimation);
    }

    /**
     * Notify-only completion: the thumb stays where the drag left it, and the caller has already
     * cleared tracking.
     */
    private void stopOnCompleteEvent()
    {
        if (completeListener != null)
            completeListener.complete();
    }

    private boolean isComplete()
    {
        Log.d(TAG,"left="+dot.getLeft()+" width="+dot.getMeasuredWidth()+" this.right="+getRight()+" this.left="+getLeft());

        // Ratio of the thumb centre to the slider width, both in this view's coordinates. With a
        // 400-pixel slider and a 60-pixel thumb, left 300 gives 330/400 = 0.825 (not complete) and
        // left 320 gives 350/400 = 0.875 (complete).
        float perc = (float)(dot.getLeft()+(double)dot.getMeasuredWidth()/2)/(getRight()-getLeft());
        return (perc <= 0.85) ? false : true;
    }

    public void slideDotHome()
    {
        slideDotHome(0);
    }

    public void slideDotHome(int delay)
    {
        int left = dot.getLeft();
        // Moves the thumb's real bounds to x 0 before animating, so hit-testing sees it home while
        // it is still drawn sliding; the start offset delays only the drawing.
        dot.offsetLeftAndRight(-left);

        slideHomeAnimation = new TranslateAnimation(left, 0.0f, 0.0f, 0.0f);
        slideHomeAnimation.setDuration(200);
        slideHomeAnimation.setStartOffset(delay);
        slideHomeAnimation.setInterpolator(new DecelerateInterpolator());
        slideHomeAnimation.setAnimationListener(new Animation.AnimationListener()
        {
            public void onAnimationEnd(Animation animation)
            {
                // The text returns to opaque only when the slide ends.
                tray.setTextColor(Color.parseColor("#FF"+textColor));
            }
            public void onAnimationRepeat(Animation animation)
            {}
            public void onAnimationStart(Animation animation)
            {}
        });
        dot.startAnimation(slideHomeAnimation);
    }

    /**
     * Inclusive bounds in this view's coordinates, the same space as the MotionEvent x and y
     * delivered here and the child's left and right.
     */
    private boolean withinX(View view, float x)
    {
        return (x >= view.getLeft() && x <= view.getRight());
    }

    private boolean withinY(View view, float y)
    {
       return y >= view.getTop() && y <= view.getBottom();
    }

    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        // Only a changed layout repositions the children; an unchanged one keeps the thumb at the
        // offset a drag gave it.
        if (changed)
        {
            dot.layout(0, 0, dot.getMeasuredWidth(), dot.getMeasuredHeight());
            tray.layout(0, 0, getMeasuredWidth(), getMeasuredHeight());

            textTransitionStep = (float)255/getMeasuredWidth();
        }
    }


    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // The tray takes the parent's specs unchanged and the thumb takes its natural width with
        // the parent's height spec; the view is as large as the larger child in each direction.
        tray.measure(widthMeasureSpec, heightMeasureSpec);

        dot.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
        heightMeasureSpec);

        setMeasuredDimension(Math.max(tray.getMeasuredWidth(),
        dot.getMeasuredWidth()), Math.max(
        tray.getMeasuredHeight(), dot.getMeasuredHeight()));
    }

    public boolean onTouchEvent(MotionEvent event)
    {
        boolean handled;

        int action = event.getAction();
        float x = event.getX();
        float y = event.getY();

        switch(action)
        {
            case MotionEvent.ACTION_DOWN:
                tracking = (withinX(dot, x) && withinY(dot, y));

                // A press off the thumb falls to View's handling; returning true keeps MOVE and UP
                // coming to this view.
                if (!(tracking) && !(super.onTouchEvent(event)))
                {
                    handled = false;
                    break;
                }
                handled = true;
                break;

            case MotionEvent.ACTION_CANCEL:
            // CANCEL is treated like a release, so a cancelled drag past 85% still completes.
            case MotionEvent.ACTION_UP:

                if (tracking)
                {
                    tracking = false;

                    // A thumb left of its start is put back at 0 before the completion test.
                    if (dot.getLeft() < 0)
                        dot.offsetLeftAndRight(-dot.getLeft());

                    if (!isComplete())
                        slideDotHome();
                    else if (invisibleOnComplete)
                        finishSlider();
                    else if (stopOnComplete)
                        stopOnCompleteEvent();
                    else
                        finishEvent();

                    handled = true;
                    break;
                }
                handled = super.onTouchEvent(event);
                break;

            case MotionEvent.ACTION_MOVE:
                if (tracking)
                {
                    Log.d(TAG, "x=" + x + " left=" + dot.getLeft() + " width=" + dot.getWidth());

                    // Centres the thumb under the finger: with x 200, left 100 and width 60, shift
                    // = 200-100-30 = 70, so left becomes 170 and the centre sits at 200.
                    int shift = (int)(x - dot.getLeft() - dot.getWidth()/2.0);

                    dot.offsetLeftAndRight(shift);
                    // A finger less than half a thumb from the left edge would put left below 0;
                    // that case falls through to the snap-back below.
                    if (dot.getLeft() >= 0)
                    {
                        if (!isComplete())
                        {
                            // The finger must stay within the thumb's height; moving above or
                            // below it ends the drag and slides the thumb home.
                            if (withinY(dot, y))
                            {
                                // fade the text out as the dot moves right
                                int alpha = 255 - ((int) (textTransitionStep * x) + 140);

                                // alpha is 255 minus (step*x + 140), clamped to 0..255. With a step of
                                // 0.5 and x of 100, alpha = 255-190 = 65.
                                if (alpha > 255)
                                    alpha = 255;
                                else if (alpha < 0)
                                    alpha = 0;

                                // Alphas below 16 give one hex digit, which is padded with 0 to
                                // keep the #AARRGGBB form; alpha 10 gives #0a followed by
                                // textColor.
                                String alphaHex = Integer.toHexString(alpha);

                                if (alphaHex.length() > 1)
                                    tray.setTextColor(Color.parseColor("#"+alphaHex+textColor));
                                else
                                    tray.setTextColor(Color.parseColor("#0"+alphaHex+textColor));

                                invalidate();
                            }
                            else
                            {
                                tracking = false;
                                slideDotHome();
                            }
                            handled = true;
                            break;
                        }
                        else
                        {
                            // Crossing the threshold mid-drag completes at once, without waiting
                            // for the finger to lift; with tracking cleared, the later UP falls
                            // through to View.
                            tracking = false;

                            if (invisibleOnComplete)
                                finishSlider();
                            else if (stopOnComplete)
                                stopOnCompleteEvent();
                            else
                                finishEvent();
                            handled = true;
                            break;
                        }
                    }
                    // Reached only when the shift left the thumb below 0.
                    dot.offsetLeftAndRight(-dot.getLeft());
                    handled = super.onTouchEvent(event);
                    break;
                }
                handled = super.onTouchEvent(event);
                break;

            default:
                handled = super.onTouchEvent(event);
        }
        return handled;
    }

    /**
     * Acts only when the view is not visible. It moves the thumb home to 0, fades in over 200 ms
     * and restores opaque text.
     */
    public void reset()
    {
        // Cleared even when the view is visible, so a drag in progress stops responding.
        tracking = false;

        if (getVisibility() != View.VISIBLE)
        {
            int left = dot.getLeft();
            dot.offsetLeftAndRight(-left);
            setVisibility(View.VISIBLE);
            AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
            alphaAnimation.setDuration(200);
            startAnimation(alphaAnimation);
            tray.setTextColor(Color.parseColor("#FF"+textColor));
        }
    }

    /**
     * Holds one listener; a new one replaces the old, and null turns notification off.
     */
    public void setOnCompleteListener(OnCompleteListener listener)
    {
        completeListener = listener;
    }

    public interface OnCompleteListener
    {
        void complete();
    }
}
