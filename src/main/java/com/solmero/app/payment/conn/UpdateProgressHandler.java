/*
 * Receives the loader's messages on the main looper and logs each one's what value, the progress
 * percent, under the PaymentDexUpdata tag.
 */
package com.solmero.app.payment.conn;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

/**
 * The loader posts its toast here, and sends the copy or download progress (percent) as what.
 */
class UpdateProgressHandler extends Handler {
	final PaymentDexUpdata owner;

	UpdateProgressHandler(PaymentDexUpdata owner) {
		super(Looper.getMainLooper());
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		Log.d("PaymentDexUpdata", "progress: " + msg.what);
	}
}
