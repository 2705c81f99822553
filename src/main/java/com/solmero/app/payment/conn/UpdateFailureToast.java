/*
 * Runs on the owner's handler after an update pass and shows a long failure toast unless
 * resultCode is 1 or 2; the initial -1 also shows it.
 */
package com.solmero.app.payment.conn;

import android.widget.Toast;

class UpdateFailureToast implements Runnable {	
	final PaymentDexUpdata owner;
	UpdateFailureToast(PaymentDexUpdata owner) {
		this.owner = owner;
	}
	
	@Override
	public void run() {
		switch (owner.resultCode) {
		case 1:
		case 2:
			break;
		case 0:
			Toast.makeText(owner.context, "插件更新失败", Toast.LENGTH_LONG).show();
			break;
		default:
			Toast.makeText(owner.context, "插件更新失败", Toast.LENGTH_LONG).show();
			break;
		}
	}
	
}
