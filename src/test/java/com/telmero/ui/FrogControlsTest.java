/*
 * Exercises the custom widgets with synthetic touches and looper time. The tests cover FrogSlider2
 * completion and return, FrogSlider selection and roll-back, ExtendedCountDownTimer restart,
 * FrogGallery locking, button and toggle state, and FrogTouchImage images. The helpers at the
 * bottom lay views out at fixed sizes and send down, move and up events along each view's vertical
 * middle. A shared counter records listener calls in the tests that need one.
 */
package com.telmero.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;

import com.telmero.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FrogControlsTest {
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Each test method runs on a new instance, so this starts at zero in every test.
	 */
	private int completed;

	@Test
	public void slider2CompletesOnlyPastItsMark() {
		FrogSlider2 slider = new FrogSlider2(context);
		slider.setStopOnComplete(true);
		slider.setOnCompleteListener(new FrogSlider2.OnCompleteListener() {
			public void complete() {
				completed++;
			}
		});
		layout(slider, 400, 60);

		// A drag to x=200 in a 400-wide slider stays short of completion.
		drag(slider, 5, 200);
		assertEquals(0, completed);
		// A drag to 390 completes and calls the listener once.
		drag(slider, 5, 390);
		assertEquals(1, completed);
	}

	@Test
	public void slider2AwayFromItsParentsEdgeCompletesAndGoesHome() {
		FrogSlider2 slider = new FrogSlider2(context);
		slider.setOnCompleteListener(new FrogSlider2.OnCompleteListener() {
			public void complete() {
				completed++;
			}
		});
		View thumb = slider.getChildAt(1);
		slider.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
		// The slider is placed at left 100 in its parent, but touch x values are local to the
		// slider.
		slider.layout(100, 0, 500, 60);

		drag(slider, 5, 200);
		// A drag that does not complete sends the thumb back to 0.
		assertEquals(0, thumb.getLeft());
		slider.setStopOnComplete(true);
		drag(slider, 5, 390);
		assertEquals(1, completed);
		slider.setStopOnComplete(false);
		// The stopped completion left the thumb at the end, so this drag starts on it; with
		// stopOnComplete now false, the thumb returns to 0.
		drag(slider, 390, 395);
		assertEquals(0, thumb.getLeft());
		slider.setVisibility(View.INVISIBLE);
		// reset puts the thumb back at 0 even while the slider is invisible.
		slider.reset();
		assertEquals(0, thumb.getLeft());
	}

	@Test
	public void sliderSelectsAtTheEndAndRollsBack() throws Exception {
		FrogSlider slider = new FrogSlider(context);
		layout(slider, 400, 40);
		// A drag to 399, the last pixel of the 400-wide slider, selects it.
		drag(slider, 10, 399);
		assertTrue(slider.isSelected());
		// The roll-back runs on the main looper against real time, so the loop sleeps and idles up
		// to 100 times, about two seconds, until progress reaches 0.
		for (int i = 0; i < 100 && slider.getProgress() > 0; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(0, slider.getProgress());
		// A drag to the middle does not reach the end, so the slider is not selected.
		drag(slider, 10, 200);
		assertFalse(slider.isSelected());
	}

	@Test
	public void countDownStartedAgainRunsOnce() {
		final int[] calls = new int[2];
		ExtendedCountDownTimer timer = new ExtendedCountDownTimer(3000, 1000) {
			public void onTick(long millisUntilFinished) {
				calls[0]++;
			}

			public void onFinish() {
				calls[1]++;
			}
		};
		timer.start();
		// Starting again must not add a second countdown. With 3000 ms and a 1000 ms interval,
		// 2500 ms gives ticks at 0, 1000 and 2000, and later a single finish.
		timer.start();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		assertEquals(3, calls[0]);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(1, calls[1]);
	}

	@Test
	public void lockedGalleryDoesNotScroll() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FrogGallery gallery = new FrogGallery(activity);
		gallery.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
				new String[] {"a", "b", "c", "d"}));
		// layout waits 250 ms after the latest scroll, the first one counting from 0
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		activity.setContentView(gallery);
		shadowOf(Looper.getMainLooper()).idle();
		// The first child's left edge before any drag is the reference for both checks.
		int left = gallery.getChildAt(0).getLeft();
		gallery.setLock(true);
		// With the lock on, a leftward drag from 250 to 100 leaves the children in place.
		drag(gallery, 250, 100);
		assertEquals(left, gallery.getChildAt(0).getLeft());
		gallery.setLock(false);
		drag(gallery, 250, 100);
		// Unlocked, the same drag moves the first child to the left.
		assertTrue(gallery.getChildAt(0).getLeft() < left);
	}

	@Test
	public void buttonsShowPressedAndDisabledBackgrounds() {
		FrogButton button = new FrogButton(context);
		FrogImageButton imageButton = new FrogImageButton(context);
		for (View b : new View[] {button, imageButton}) {
			// Both button types switch background on press and return to normal on release.
			touch(b, MotionEvent.ACTION_DOWN, 1);
			assertShows(R.drawable.round_button_pressed, b.getBackground());
			touch(b, MotionEvent.ACTION_UP, 1);
			assertShows(R.drawable.round_button_normal, b.getBackground());
		}
		button.setEnabled(false);
		// Disabled, the button shows its disabled drawable.
		assertShows(R.drawable.round_button_disabled_normal, button.getBackground());
	}

	@Test
	public void toggleMovesItsLabelAndForwardsTheChange() {
		FrogToggleButton toggle = new FrogToggleButton(context);
		toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton b, boolean checked) {
				completed++;
			}
		});
		// Checked puts the label on the left. Unchecking through the two-argument setChecked puts
		// it on the right and still calls the listener, which makes two calls.
		toggle.setChecked(true);
		assertEquals(Gravity.LEFT, toggle.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
		toggle.setChecked(false, false);
		assertEquals(Gravity.RIGHT, toggle.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
		assertEquals(2, completed);
	}

	@Test
	public void toggleKeepsItsSideInsetAcrossChanges() {
		FrogToggleButton toggle = new FrogToggleButton(context);
		toggle.setChecked(true);
		toggle.setChecked(false);
		// The 10-pixel inset moves with the label to its side and keeps its size across repeated
		// changes.
		assertEquals(10, toggle.getPaddingRight());
		toggle.setChecked(true);
		assertEquals(10, toggle.getPaddingLeft());
	}

	@Test
	public void touchImageShowsTheImageOfItsState() {
		FrogTouchImage image = new FrogTouchImage(context, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.selectedImage, "@drawable/round_button_pressed")
				.addAttribute(R.attr.notSelectedImage, "@drawable/round_button_normal").build());
		// Unselected by default, the view shows the notSelectedImage drawable.
		assertShows(R.drawable.round_button_normal, image.getDrawable());
		image.setSelected(true);
		assertShows(R.drawable.round_button_pressed, image.getDrawable());
	}

	private void assertShows(int drawable, Drawable shown) {
		// Drawables are compared by constant state, because each getDrawable call returns a new
		// instance of the same resource.
		assertEquals(context.getResources().getDrawable(drawable).getConstantState(), shown.getConstantState());
	}

	private void layout(View v, int w, int h) {
		v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, w, h);
	}

	private void drag(View v, float fromX, float toX) {
		touch(v, MotionEvent.ACTION_DOWN, fromX);
		for (int i = 1; i <= 4; i++) {
			touch(v, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 4);
		}
		touch(v, MotionEvent.ACTION_UP, toX);
	}

	private void touch(View v, int action, float x) {
		long t = SystemClock.uptimeMillis();
		// Each event takes the current time as both down and event time, so a whole drag has close
		// to zero duration; y is half the view height.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, v.getHeight() / 2f, 0));
	}
}
