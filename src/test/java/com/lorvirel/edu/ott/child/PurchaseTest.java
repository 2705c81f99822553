/*
 * Drives the paid-category price list from a row click to the QR order dialog, then through the
 * polling of the order state. The main looper is advanced by hand: `poll` lets one query reply
 * arrive and then skips the 5-second gap before the next query, and `nextToast` repeats this until
 * a toast shows. The `ContentServer` stub decides each reply: an order stays unpaid until
 * `markPaid` is called, and `reset` closes it. `@Before` signs in user u1, because the guest path
 * at the end of the third test gets no QR dialog at all.
 */
package com.lorvirel.edu.ott.child;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.lorvirel.edu.ott.child.activity.ChannelOrderActivity;
import com.lorvirel.edu.server.ContentServer;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Buying a paid category by QR code, and QRCodePay's answers to the order queries. */
public class PurchaseTest extends Host {

	/**
	 * Runs before every test, so the price list always has a signed-in user unless a test clears
	 * `eduId` itself.
	 */
	@Before
	public void user() {
		save("eduId", "u1");
	}

	/**
	 * Category 30102 with no package id opens its price list, which has three rows.
	 */
	private static Activity priceList() throws Exception {
		return launch(detail(ChannelOrderActivity.class, "30102", null));
	}

	/** Clicks the price row and returns the QR dialog that shows (or null). */
	private Dialog buy(Activity activity, int row) {
		click((GridView) activity.findViewById(R.id.channel_gridview), row);
		settle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A dialog counts only if it is showing and holds an `orderId` view. A sign-in prompt or
		// no dialog at all gives null, and the guest case at the end relies on that.
		return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.orderId) != null ? dialog : null;
	}

	/** Lets one query answer come back, then the 5-second wait before the next one pass. */
	private static void poll() {
		settle(150);
		// `idleFor` moves the main looper clock forward by 5 seconds, so the delayed next query is
		// posted and runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
	}

	private static String nextToast() {
		// Clearing the toast first means an older toast can't be returned as the answer to this
		// step.
		ShadowToast.reset();
		// Stops at the first toast, or after 60 polls, which is about five minutes of simulated
		// time. If neither happens, it returns null and the caller's assertEquals fails.
		for (int i = 0; i < 60 && lastToast() == null; i++) {
			poll();
		}
		return lastToast();
	}

	@Test
	public void paysByQrCodeOnlyWhenTheOrderIsMarkedPaid() throws Exception {
		Activity activity = priceList();
		List<String> texts = texts(activity.getWindow().getDecorView());
		assertEquals(3, ((GridView) activity.findViewById(R.id.channel_gridview)).getAdapter().getCount());
		assertTrue(texts.toString(), texts.contains("包月") && texts.contains("15") && texts.contains("包年"));

		// Row 1 is the middle of the three price rows. The order number shown must be the one the
		// server created last.
		Dialog dialog = buy(activity, 1);
		String order = ContentServer.start().lastOrderNum();
		assertEquals(order, text(dialog.findViewById(R.id.orderId)));
		assertEquals("请用手机扫描二维码完成支付", text(dialog.findViewById(R.id.qrcode_hint)));
		assertNotNull(((ImageView) dialog.findViewById(R.id.qrcode_images)).getDrawable());
		// Two unpaid replies leave the dialog open, the activity running and no toast.
		poll();
		poll();
		assertTrue(dialog.isShowing());
		assertFalse(activity.isFinishing());
		assertNull(lastToast());

		// Once the server marks the order paid, the next query reply closes the dialog with a
		// success toast and finishes the price list.
		assertTrue(ContentServer.start().markPaid(order));
		assertEquals("支付成功", nextToast());
		assertFalse(dialog.isShowing());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void afterThreeMinutesPollingStopsAndTheButtonAsksForItsOrder() throws Exception {
		Activity activity = priceList();
		Dialog dialog = buy(activity, 0);
		View payButton = dialog.findViewById(R.id.qrcode_pay);
		assertEquals(View.GONE, payButton.getVisibility());
		// Polling gives up after three minutes of simulated time and reveals the pay button. The
		// cap of 60 polls allows about five minutes, so the button must appear well within the
		// loop.
		for (int i = 0; i < 60 && payButton.getVisibility() != View.VISIBLE; i++) {
			poll();
		}
		assertEquals(View.VISIBLE, payButton.getVisibility());
		assertEquals("等待扫码中，支付完成后请点击“我已支付”", text(dialog.findViewById(R.id.qrcode_hint)));

		// Still unpaid: the click answers "not paid" and the dialog stays.
		payButton.performClick();
		assertEquals("订单尚未支付", nextToast());
		assertTrue(dialog.isShowing());

		assertTrue(ContentServer.start().markPaid(ContentServer.start().lastOrderNum()));
		payButton.performClick();
		assertEquals("支付成功", nextToast());
		assertTrue(activity.isFinishing());

		// That click answered its own order only: the next order's polling asks nothing of the user.
		Dialog next = buy(priceList(), 0);
		ShadowToast.reset();
		poll();
		poll();
		assertNull(lastToast());
		next.findViewById(R.id.qrcode_cancel_button).performClick();
		assertFalse(next.isShowing());
	}

	@Test
	public void aClosedOrderTimesOutAndAGuestGetsNoCode() throws Exception {
		Activity activity = priceList();
		Dialog dialog = buy(activity, 2);
		// Reset closes the open order on the server. The next query reply then gives the timeout
		// toast and closes the dialog, while the price list stays open.
		ContentServer.start().reset();
		assertEquals("订单已超时，请重新订购", nextToast());
		assertFalse(dialog.isShowing());
		assertFalse(activity.isFinishing());

		// An empty `eduId` is a guest, so no QR dialog shows. Because the server was reset, a null
		// last order number proves that no order was created either.
		save("eduId", "");
		assertNull(buy(activity, 0));
		assertNull(ContentServer.start().lastOrderNum());
	}
}
