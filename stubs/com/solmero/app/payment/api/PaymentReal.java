// Stand-in for the billing plug-in that PaymentActivity loads by name: bills nothing, answers unpaid.
package com.solmero.app.payment.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.solmero.app.payment.builder.PaymentBuilder;
import com.solmero.app.payment.listener.PaymentAPIListener;

public class PaymentReal implements PaymentAPIListener {

	private static final String TAG = "PaymentReal";
	/** The name of the last method called, for a reader of the stand-in. */
	public static volatile String lastCall;
	private Context context;

	private void called(String name) {
		lastCall = name;
		Log.i(TAG, name + ": unpaid");
	}

	@Override
	public void callStartReal(Context context, PaymentBuilder paymentBuilder) {
		this.context = context;
		called("callStartReal");
	}

	/** Finishes the payment screen on message 100 (back). */
	@Override
	public Handler callUIHandlerReal() {
		return new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 100 && context instanceof Activity)
					((Activity) context).finish();
			}
		};
	}

	@Override
	public void callPayVBReal(Context context, PaymentBuilder paymentBuilder) {
		called("callPayVBReal");
	}

	@Override
	public int callVersionCodeReal(Context context, PaymentBuilder paymentBuilder) {
		called("callVersionCodeReal");
		return 1;
	}

	@Override
	public void callCheckReal(Context context, PaymentBuilder paymentBuilder) {
		called("callCheckReal");
	}
}
