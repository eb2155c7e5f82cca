/*
 * Shows a splash layout, flips its first image, plays a sound, then opens a target activity and
 * finishes the current one. startSplashScreen inflates the layout. If the splash is disabled or
 * inflation returns null, it launches the target at once. Otherwise it uses the December drawables
 * in December, hides the second image and waits for the first layout pass to run a flip from 0 to
 * 90. The flip listener starts a sound thread when the animation starts. When it ends, the
 * listener swaps the views, and after 1200 ms it fades an image and calls startActivity.
 * startActivity then drops the context, class and activity references.
 */
package com.telmero.ui.splashscreen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.telmero.R;
import com.telmero.media.SoundManager;
import com.telmero.ui.FrogAnimations;

import java.util.Calendar;

public class SplashScreen {

	private LayoutInflater layoutInflater;
	private Context context;
	private Class clazz;
	private Activity activity;
	/**
	 * Defaults to true with the four-argument constructor; false skips the animation and the fade
	 * transition.
	 */
	private Boolean isEnabled = true;
	private ImageView image1;
	private ImageView image2;

	public SplashScreen(Context ctx, LayoutInflater layoutInflater, Class clazz, Activity activity) {
		this.layoutInflater = layoutInflater;
		this.context = ctx;
		this.clazz = clazz;
		this.activity = activity;
	}

	public SplashScreen(Context ctx, LayoutInflater layoutInflater, Class clazz, Activity activity, Boolean isEnabled) {
		this.layoutInflater = layoutInflater;
		this.context = ctx;
		this.clazz = clazz;
		this.activity = activity;
		this.isEnabled = isEnabled;
	}

	public View startSplashScreen() {

		// Inflate Layout
		View view = layoutInflater.inflate(R.layout.splashscreen, null);
		// When disabled or not inflated, the target opens immediately and the caller may receive
		// null.
		if (!isEnabled || view == null) {
			startActivity(isEnabled);
			return view;
		}


		// Find the splash screen images
		image1 = (ImageView) view.findViewById(R.id.ImageView01);
		image2 = (ImageView) view.findViewById(R.id.ImageView02);
		// Calendar.MONTH is zero-based, so it is compared against the Calendar.DECEMBER constant
		// rather than 12.
		if (getMonth() == Calendar.DECEMBER && image1 != null && image2 != null) {
			// check if December
			image1.setImageResource(R.drawable.splashscreen_froggy_back_xmas);
			image2.setImageResource(R.drawable.splashscreen_froggy_front_xmas);
			ImageView logoImage = (ImageView) view.findViewById(R.id.brasato);
			logoImage.setImageResource(R.drawable.splashscreen_brasato_xmas);
		} 
		
		if (image2 != null) {
			// Only image1 is visible while the flip runs.
			image2.setVisibility(View.GONE);
		}

		if (image1 != null) {
			// Start the flip once the layout is done
			ViewTreeObserver vto = image1.getViewTreeObserver();
			// Width and height are zero before layout, so the flip waits for the first layout pass
			// to get a real pivot. The listener then removes itself so the flip starts only once.
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					applyRotation(0, 90);
					ViewTreeObserver obs = image1.getViewTreeObserver();
					obs.removeGlobalOnLayoutListener(this);
				}
			});
		}
		return view;
	}
	

	

	private void applyRotation(float start, float end) {
		// Find the center of image
		final float centerX = image1.getWidth() / 2.0f;
		final float centerY = image1.getHeight() / 2.0f;

		// Rotate the image
		final FlipFrogAnimation rotation = new FlipFrogAnimation(start, end, centerX, centerY);
		// The flip runs for 300 ms after a 100 ms start offset, and fillAfter keeps the final
		// rotated state.
		rotation.setDuration(300);
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		rotation.setAnimationListener(flipAnimationListener);
		rotation.setStartOffset(100);
		image1.startAnimation(rotation);
	}

	 Animation.AnimationListener flipAnimationListener = new Animation.AnimationListener() {
	    	@Override
	        public void onAnimationStart(Animation animation) {
	    		// The sound runs on its own thread, so its sleep does not block the animation.
	    		new Thread(SplashScreen.this.frogSoundThread).start();
	        }
	 
	        @Override
	        public void onAnimationEnd(Animation animation) {
	    		image1.post(new SwapViews(true, image1, image2));
	    		// The Handler binds to the looper of the thread running this callback.
	    		Handler handler = new Handler();
	            handler.postDelayed(new Runnable() {
	                @Override public void run() {
	                	// The fade target follows the same December check as startSplashScreen:
	                	// image2 in December, image1 otherwise. The activity switch is requested
	                	// right after the fade starts.
	                	if (SplashScreen.this.getMonth() != Calendar.DECEMBER) {
		                    image1.startAnimation(new FrogAnimations().fadeOut());
	                	} else {
	                		image2.startAnimation(new FrogAnimations().fadeOut());
	                	}
	                	SplashScreen.this.startActivity(isEnabled);
	                }
	            }, 1200);
	        }
	 
	        @Override
	        public void onAnimationRepeat(Animation animation) {
	        }
	};

	/**
	 * Run in a separate thread to sync delay with animation
	 */
	private Runnable frogSoundThread = new Runnable() {
        @Override
        public void run(){
        	try {
        		// If interrupted, the thread only logs the exception and still goes on to play the
        		// sound.
        		Thread.sleep(550);
			} catch (InterruptedException e) {
				Log.e("ANIMATIONS", e.getMessage());
			}
        	SoundManager sound = SoundManager.getInstance();
        	String frogSound = "frogSound";
        	Log.d("SplashScreen", "play sound " + sound.getSound(frogSound));
        	// The sound is played only when the manager returns something for the key.
        	if(sound.getSound(frogSound) != null) {
        		sound.playSound(frogSound);
        	}
        }
    };

	private void startActivity(Boolean isEnabled) {
		final Intent intent = new Intent(this.context, clazz);
		// CLEAR_TOP removes activities above an existing instance of the target.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
		if (isEnabled) {
			// The fade transition applies only when the splash is enabled.
			activity.overridePendingTransition(R.anim.fade_out, R.anim.fade_in);
		}
		activity.finish();

		// Once these are nulled, a later call that needs them would fail on null.
		this.context = null;
		this.clazz = null;
		this.activity = null;
	}

    /**
     * @return - the current month
     */
    private int getMonth() {
        return Calendar.getInstance().get(Calendar.MONTH); 
    }
}
