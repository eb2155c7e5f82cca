/*
 * Shows the QR code layout with the shared snooze, Back and stop handling, and adds no logic of
 * its own.
 */
package com.brasato.froggysnooze.wakeup;

import android.os.Bundle;

import com.brasato.froggysnooze.R;

public class QRCodeTask extends AbstractWakeTask {

	/**
	 * @param savedInstanceState The state
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wakeup_qrcode);
		init();
	}
	
}
