/*
 * Constructing a Payment stores the builder and two private storage locations in static fields.
 * These are a jar path in the app's "dex" directory and the "outdex" directory. The fields are
 * null until the first construction and are replaced by each later one.
 */
package com.solmero.app.payment.api;

import android.content.Context;

import com.solmero.app.payment.builder.PaymentBuilder;

import java.io.File;

/**
 * What the loader and the plug-in share, set by creating a Payment.
 */
public class Payment {
	public static PaymentBuilder paymentBuilder = null;
	public static File dexInternalStoragePath = null;
	public static File optimizedDexOutputPath = null;

	public Payment(Context context, PaymentBuilder builder) {
		paymentBuilder = builder;
		dexInternalStoragePath = new File(context.getDir("dex", Context.MODE_PRIVATE), "PaymentRealDex.jar");
		optimizedDexOutputPath = context.getDir("outdex", Context.MODE_PRIVATE);
	}
}
