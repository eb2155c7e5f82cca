/*
 * Wires five rows of an activity's layout so that a tap opens each row's URI with an ACTION_VIEW
 * intent. The constructor and setMemoriesUri supply the URIs. initMoreApps looks up the rows by id
 * and gives each a touch listener that highlights it on press and launches on release.
 * playClickSound is separate and plays the shared click sound only when it is loaded.
 */
package com.telmero.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.telmero.R;
import com.telmero.media.SoundManager;

public class MoreAppsDisplay
{
    private String headacheUri;
    private String sneezeUri;
    private String sleepUri;
    private String stockUri;

    private String memoriesUri = "market://details?id=com.example.memories";

    public MoreAppsDisplay(String headacheUri, String sneezeUri, String sleepUri, String stockUri)
    {
        this.headacheUri = headacheUri;
        this.sneezeUri = sneezeUri;
        this.sleepUri = sleepUri;
        this.stockUri = stockUri;
    }

    /**
     * Must be called before initMoreApps, which passes the current value to the row's listener.
     */
    public void setMemoriesUri(String memoriesUri)
    {
        this.memoriesUri = memoriesUri;
    }

    /**
     * Each of the five ids must exist in the activity's current layout, because every row found is
     * given a listener; activeApp is used, and hidden, only when isProVersion is true.
     */
    public void initMoreApps(final Activity activity, boolean isProVersion, RelativeLayout activeApp)
    {
        final RelativeLayout headache = (RelativeLayout)activity.findViewById(R.id.headache_layout);
        final RelativeLayout sleepdiary = (RelativeLayout)activity.findViewById(R.id.sleepdiary_layout);
        final RelativeLayout sneeze = (RelativeLayout)activity.findViewById(R.id.sneeze_layout);
        final RelativeLayout stockometer = (RelativeLayout)activity.findViewById(R.id.stockometer_layout);
        final RelativeLayout memories = (RelativeLayout)activity.findViewById(R.id.memories_layout);

        if (isProVersion)
            activeApp.setVisibility(View.GONE);

        setLayoutAction(activity, headache, headacheUri);
        setLayoutAction(activity, sleepdiary, sleepUri);
        setLayoutAction(activity, sneeze, sneezeUri);
        setLayoutAction(activity, stockometer, stockUri);
        setLayoutAction(activity, memories, memoriesUri);
    }

    private void setLayoutAction( final Context context, final RelativeLayout layout, final String uri)
    {
        // Returning true for every event claims the gesture at ACTION_DOWN so the release reaches
        // this listener, and it keeps click handling off these rows.
        layout.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent)
            {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN)
                {
                    layout.setBackgroundColor(layout.getResources().getColor(R.color.brightText));
                }
                else if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL)
                    layout.setBackgroundDrawable(null);
                else if (motionEvent.getAction() == MotionEvent.ACTION_UP)
                {
                    // Any release launches, wherever the finger is lifted; only CANCEL backs out.
                    layout.setBackgroundDrawable(null);
                    Log.d("MORE_APPS_DISPLAY","uri="+uri);

                    Intent marketIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(uri));
                    try
                    {
                        context.startActivity(marketIntent);
                    }
                    catch (ActivityNotFoundException ex)
                    {
                        // When no activity handles the URI, the tap is logged and otherwise
                        // ignored.
                        Log.e("BUY", ex.getMessage());
                    }
                }
                return true;
            }
        });
    }

    public void playClickSound()
    {
        SoundManager sound = SoundManager.getInstance();
        if (sound.getSound("buttonClick")!=null)
            sound.playSound("buttonClick");
    }
}
