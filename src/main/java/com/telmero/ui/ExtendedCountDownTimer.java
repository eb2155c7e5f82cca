package com.telmero.ui;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

/**
 * Counts down on the thread whose looper the handler is bound to, calling onTick once per interval
 * and onFinish when the stop time has passed.
 */
public abstract class ExtendedCountDownTimer {
	private final long mMillisInFuture;

	private final long mCountdownInterval;
	private long mStopTimeInFuture;
	private boolean finished = false;
	private boolean mCancelled = false;

	/**
	 * @param millisInFuture The number of millis in the future from the call to start() until the
	 *                       {@link #onFinish()} callback.
	 * @param countDownInterval The interval along the way to receive
	 * {@link #onTick(long)} callbacks.
	 */
	public ExtendedCountDownTimer(final long millisInFuture, final long countDownInterval) {
		mMillisInFuture = millisInFuture;
		mCountdownInterval = countDownInterval;
	}

	/**
	 * Cancel the countdown.
	 */
	public final void cancel() {
		// Drops every pending step. The flag also stops the tick branch from rescheduling if a
		// message is already being handled.
		mHandler.removeMessages(MSG);
		mCancelled = true;
	}

	/**
	 * Start the countdown.
	 *
	 * @return same object just in case
	 */
	public synchronized final ExtendedCountDownTimer start() {
		// A zero or negative duration calls onFinish at once, on the caller's thread, and
		// schedules nothing.
		if (mMillisInFuture <= 0) {
			onFinish();
		} else {
			// elapsedRealtime is monotonic, so changing the wall clock does not move the deadline.
			mStopTimeInFuture = SystemClock.elapsedRealtime() + mMillisInFuture;
			finished = false;
			// A countdown still running is restarted rather than joined by a second chain of steps.
			mHandler.removeMessages(MSG);
			mHandler.sendMessage(mHandler.obtainMessage(MSG));
			mCancelled = false;
		}
		return this;
	}


	/**
	 * Callback fired on regular intervals.
	 *
	 * @param millisUntilFinished The number of millis until finish.
	 */
	public abstract void onTick(long millisUntilFinished);

	/**
	 * Callback fired when the time is up.
	 */
	public abstract void onFinish();


	/**
	 * One message code for every scheduled step, so removeMessages(MSG) clears them all.
	 */
	private static final int MSG = 1;


	// handles counting down
	private Handler mHandler = new Handler() {

		// The handler is created without a Looper argument, so it binds to the constructing
		// thread's looper and all callbacks run there.
		@Override
		public void handleMessage(Message msg) {

			// Locked on the timer so start() cannot reset the stop time while a step is being
			// evaluated.
			synchronized (ExtendedCountDownTimer.this) {
				final long millisLeft = mStopTimeInFuture - SystemClock.elapsedRealtime();

				// finished keeps onFinish from firing twice for one start().
				if (millisLeft <= 0 && !finished) {
					finished = true;
					onFinish();
				} else if (millisLeft < mCountdownInterval) {
					// no tick, just delay until done
					sendMessageDelayed(obtainMessage(MSG), millisLeft);
				} else {
					final long lastTickStart = SystemClock.elapsedRealtime();
					onTick(millisLeft);

					// take into account user's onTick taking time to execute
					long delay = lastTickStart + mCountdownInterval - SystemClock.elapsedRealtime();

					// special case: user's onTick took more than interval to
					// complete, skip to next interval
					while (delay < 0) {
						// For example, with interval 1000 and an onTick taking 2300 ms, delay goes
						// -1300 → -300 → 700. The interval must be positive or this never ends.
						delay += mCountdownInterval;
					}
					// reschedule only while not cancelled
					if (!mCancelled) {
						sendMessageDelayed(obtainMessage(MSG), delay);
					}
				}
			}
		}
	};
}
