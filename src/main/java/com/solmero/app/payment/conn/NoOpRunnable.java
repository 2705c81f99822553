/*
 * Runnable whose run does nothing; checkUpdate posts it to the handler.
 */
package com.solmero.app.payment.conn;

class NoOpRunnable implements Runnable {
	final PaymentDexUpdata owner;
	
	NoOpRunnable(PaymentDexUpdata owner) {
		this.owner = owner;
	}
	
	@Override
	public void run() {
	}
}
