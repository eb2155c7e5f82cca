/*
 * Dialog whose window lets touches outside it pass through to the windows behind, and which closes
 * itself when a touch ends on it without being handled by its content views. Each constructor sets
 * the same two window flags right after the superclass has created the window.
 */
package com.telmero.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

public class DismissDialog extends Dialog {
	public DismissDialog(final Context context) {
		super(context);
		Window window = getWindow();
		// Passing the flag as both value and mask turns on only this flag and leaves the other
		// window flags unchanged.
		window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		window.addFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
	}

	public DismissDialog(final Context context, final int theme) {
		super(context, theme);
		Window window = getWindow();
		window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		window.addFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
	}

	protected DismissDialog(final Context context, final boolean cancelable,
	                        final DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		Window window = getWindow();
		window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		window.addFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
	}

	/**
	 * Dialog calls this only for touches its views did not consume. ACTION_UP dismisses the
	 * dialog, and returning false leaves every event unconsumed.
	 */
	public boolean onTouchEvent(final MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			dismiss();
		}
		return false;
	}
}
