package com.solmero.app.payment.conn;

class NoOpRunnable implements Runnable {
	final PaymentDexUpdata owner;
	
	NoOpRunnable(PaymentDexUpdata paramRunnable) {
		this.owner = paramRunnable;
	}
	
	@Override
	public void run() {
	}
}
