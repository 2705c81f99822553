package com.lorvirel.edu.ott.child;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvirel.edu.ott.child.activity.ChannelOrderActivity;
import com.lorvirel.edu.ott.child.bean.ClassInfo;
import com.lorvirel.edu.ott.child.util.ConstantUtil;
import com.lorvirel.edu.ott.child.util.GlobalMethod;
import com.lorvirel.edu.server.ContentServer;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 9: buying a paid category by QR code, and QRCodePay's answers to the order queries. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
	private Context context = RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void server() {
		ContentServer.start();
	}

	@Before
	public void user() {
		ContentServer.start().reset();
		GlobalMethod.savePreference(context, ConstantUtil.PREFERENCE_KEY_AGE, "0-1");
		GlobalMethod.savePreference(context, "eduId", "u1");
	}

	private Activity priceList() throws Exception {
		ClassInfo paid = new ClassInfo();
		paid.id = "30102";
		paid.name = "宝宝护理";
		paid.keyid = "130102";
		return Host.launch(new Intent(context, ChannelOrderActivity.class).putExtra("classInfo", paid));
	}

	/** Clicks the price row and returns the QR dialog that shows (or null). */
	private Dialog buy(Activity activity, int row) {
		GridView grid = (GridView) activity.findViewById(R.id.channel_gridview);
		grid.performItemClick(grid.getAdapter().getView(row, null, grid), row, row);
		Host.settle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.orderId) != null ? dialog : null;
	}

	/** Lets one query answer come back, then the 5-second wait before the next one pass. */
	private static void poll() {
		Host.settle(150);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
	}

	/** Polls until a toast shows, and returns it. */
	private static String nextToast() {
		ShadowToast.reset();
		for (int i = 0; i < 60 && ShadowToast.getTextOfLatestToast() == null; i++) {
			poll();
		}
		return ShadowToast.getTextOfLatestToast();
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	@Test
	public void paysByQrCodeOnlyWhenTheOrderIsMarkedPaid() throws Exception {
		Activity activity = priceList();
		List<String> texts = Host.texts(activity.getWindow().getDecorView());
		assertEquals(3, ((GridView) activity.findViewById(R.id.channel_gridview)).getAdapter().getCount());
		assertTrue(texts.toString(), texts.contains("包月") && texts.contains("15") && texts.contains("包年"));

		Dialog dialog = buy(activity, 1);
		String order = ContentServer.start().lastOrderNum();
		assertEquals(order, text(dialog, R.id.orderId));
		assertEquals("请用手机扫描二维码完成支付", text(dialog, R.id.qrcode_hint));
		assertNotNull(((ImageView) dialog.findViewById(R.id.qrcode_images)).getDrawable());
		poll();
		poll();
		assertTrue(dialog.isShowing());
		assertFalse(activity.isFinishing());
		assertNull(ShadowToast.getTextOfLatestToast());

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
		for (int i = 0; i < 60 && payButton.getVisibility() != View.VISIBLE; i++) {
			poll();
		}
		assertEquals(View.VISIBLE, payButton.getVisibility());
		assertEquals("等待扫码中，支付完成后请点击“我已支付”", text(dialog, R.id.qrcode_hint));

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
		assertNull(ShadowToast.getTextOfLatestToast());
		next.findViewById(R.id.qrcode_cancel_button).performClick();
		assertFalse(next.isShowing());
	}

	@Test
	public void aClosedOrderTimesOutAndAGuestGetsNoCode() throws Exception {
		Activity activity = priceList();
		Dialog dialog = buy(activity, 2);
		ContentServer.start().reset();
		assertEquals("订单已超时，请重新订购", nextToast());
		assertFalse(dialog.isShowing());
		assertFalse(activity.isFinishing());

		GlobalMethod.savePreference(context, "eduId", "");
		assertNull(buy(activity, 0));
		assertNull(ContentServer.start().lastOrderNum());
	}
}
