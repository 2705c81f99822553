package com.solmero.app.payment.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;

public class PaymentUtilsEx {

	/** null when the asset is missing */
	public static Bitmap getBitmap(Context context, String asset) {
		Bitmap bitmap = null;
		try {
			InputStream in = context.getAssets().open(asset);
			// decodeStream also gives null when the asset's bytes are not a decodable image, so
			// callers see null for that case too.
			bitmap = BitmapFactory.decodeStream(in);
			in.close();
		} catch (IOException e) {
			// A failure to open or read the asset is printed and swallowed, leaving bitmap null.
			e.printStackTrace();
		}
		return bitmap;
	}

	public static Drawable toDrawable(Bitmap bitmap) {
		return new BitmapDrawable(bitmap);
	}
}
