/*
 * Methods that PaymentActivity calls on the PaymentReal instance loaded from the plugin dex, each
 * receiving the activity and Payment.paymentBuilder; callUIHandlerReal supplies the handler that
 * receives back-key messages.
 */
package com.solmero.app.payment.listener;

import android.content.Context;
import android.os.Handler;

import com.solmero.app.payment.builder.PaymentBuilder;

public interface PaymentAPIListener {
	
	public void callStartReal(Context context , PaymentBuilder paymentBuilder);
	public Handler callUIHandlerReal();
	public void callPayVBReal(Context context , PaymentBuilder paymentBuilder);
	public int callVersionCodeReal(Context context , PaymentBuilder paymentBuilder);
	public void callCheckReal(Context context , PaymentBuilder paymentBuilder);
}
