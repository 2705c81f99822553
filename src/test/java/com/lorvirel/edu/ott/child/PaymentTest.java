/*
 * Tests of PaymentDexUpdata. The loader places the payment plug-in file at
 * Payment.dexInternalStoragePath, either downloaded from the update server (mode 0) or copied from
 * the bundled asset (mode 1), and then starts PaymentActivity so the loaded plug-in runs the
 * chosen action. run() sets up the builder, payment and loader, starts the loader and polls until
 * resultCode leaves -1. The tests then check the stored file's bytes, the next started activity
 * and the PaymentReal call it made.
 */
package com.lorvirel.edu.ott.child;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.solmero.app.payment.api.Payment;
import com.solmero.app.payment.api.PaymentReal;
import com.solmero.app.payment.builder.PaymentBuilder;
import com.solmero.app.payment.conn.PaymentDexUpdata;
import com.solmero.app.payment.maker.PaymentActivity;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The payment plug-in loader's runs, as the README's example makes them from an Activity. */
public class PaymentTest extends Host {
	/**
	 * A plain Activity built fresh before each test; it serves as the loader's context and records
	 * what the loader starts.
	 */
	private Activity activity;

	@Before
	public void caller() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Clears the static record of the last plug-in call so that each test sees only its own
		// calls.
		PaymentReal.lastCall = null;
	}

	/** The README's run in an update mode, waiting for its result. */
	private static PaymentDexUpdata run(Context context, int mode, String channelCode, int action) {
		PaymentBuilder builder = new PaymentBuilder();
		builder.setPluginType(1);
		Payment payment = new Payment(context, builder);
		// The action is static and chooses the plug-in call that PaymentActivity makes: 0 check, 1
		// start, 2 version code, 3 pay.
		PaymentActivity.setAction(action);
		PaymentDexUpdata updata = new PaymentDexUpdata(context, payment);
		updata.setChannelCode(channelCode);
		updata.setUpdateMode(mode);
		// start2 returns before the work is done; resultCode stays -1 until it finishes.
		updata.start2(true);
		// At most 100 rounds of settle(100), about 10 s; one more settle afterwards lets the
		// posted toasts and activity starts run.
		for (int i = 0; i < 100 && updata.resultCode == -1; i++) {
			settle(100);
		}
		settle(100);
		return updata;
	}

	@Test
	public void downloadsThePluginFromTheUpdateServerOnceAndStartsItsActions() throws Exception {
		// resultCode 1 after the first download.
		assertEquals(1, run(activity, 0, "standard", 1).resultCode);
		// The stored file matches the server's copy byte for byte.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/update/PaymentRealDex.jar")), stored());
		assertTrue(next(activity) instanceof PaymentActivity);
		assertEquals("callStartReal", PaymentReal.lastCall);
		assertNull(lastToast());

		// The file is current now; the plug-in still starts, here for a payment.
		assertEquals(2, run(activity, 0, "standard", 3).resultCode);
		assertTrue(next(activity) instanceof PaymentActivity);
		assertEquals("callPayVBReal", PaymentReal.lastCall);
		// A refused check keeps the current file instead of going back to the bundled one.
		assertEquals(2, run(activity, 0, null, 3).resultCode);
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/update/PaymentRealDex.jar")), stored());

		String[] calls = { "callCheckReal", null, "callVersionCodeReal" };
		// Actions 0 and 2 are checked by launching PaymentActivity directly, with the file already
		// in place.
		for (int action : new int[] { 0, 2 }) {
			PaymentActivity.setAction(action);
			launch(new Intent(activity, PaymentActivity.class));
			assertEquals(calls[action], PaymentReal.lastCall);
		}
	}

	@Test
	public void modeOneCopiesTheBundledPlugin() throws Exception {
		assertEquals(1, run(activity, 1, "standard", 1).resultCode);
		// Mode 1 stores exactly the bytes of the bundled asset.
		assertArrayEquals(activity.getAssets().open("PaymentRealDex.jar").readAllBytes(), stored());
		assertTrue(next(activity) instanceof PaymentActivity);
	}

	@Test
	public void withNoBundledFileAndARefusedUpdateItToastsAFailure() throws Exception {
		// An app packed without the plug-in: its assets are the system's only.
		Context unbundled = new ContextWrapper(activity) {
			@Override
			public AssetManager getAssets() {
				// The system's assets do not contain the plug-in, so the bundled copy cannot be
				// opened.
				return Resources.getSystem().getAssets();
			}
		};
		// No channel code: the update server refuses the check.
		assertEquals(0, run(unbundled, 1, null, 1).resultCode);
		assertEquals("插件更新失败", lastToast());
		// Nothing was started and no plug-in call was made.
		assertNull(started(activity));
		assertNull(PaymentReal.lastCall);
	}

	private static byte[] stored() throws IOException {
		// Reads back the file that the loader wrote.
		return Files.readAllBytes(Payment.dexInternalStoragePath.toPath());
	}
}
