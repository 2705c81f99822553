/*
 * Opens the shop through its intent action and checks what its two product grids show. It then
 * follows a click from each grid: the flash-sale grid's click is read from the started intent, and
 * the bookshelf grid's click is brought up as a real activity so its WebView's loaded URL can be
 * checked.
 */
package com.lorvirel.edu.ott.child;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.webkit.WebView;
import android.widget.GridView;

import com.lorvirel.edu.ott.child.activity.ShopDetailActivity;
import com.lorvirel.edu.ott.child.util.ConstantUtil;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The shop opened by its action, its two grids and the web detail of a product. */
public class ShopTest extends Host {

	@Test
	public void spikeGoodsFillTheSecondKillGridAndADetailLoadsItsPage() throws Exception {
		// The action is resolved through the package manager, and its class is then set
		// explicitly. This proves the manifest declares the action while still giving `launch` a
		// concrete component.
		Intent shop = new Intent("com.lorvirel.edu.ott.child.action.SHOP");
		ResolveInfo info = context.getPackageManager().resolveActivity(shop, 0);
		Activity activity = launch(shop.setClassName(info.activityInfo.packageName, info.activityInfo.name));

		GridView books = (GridView) activity.findViewById(R.id.shop_bookshelf_gridView);
		GridView spikes = (GridView) activity.findViewById(R.id.shop_second_kill_gridView);
		// Three bookshelf products and two flash-sale products come from the stub data. One
		// product is expected to be left out, as the check below shows.
		assertEquals(3, books.getAdapter().getCount());
		assertEquals(2, spikes.getAdapter().getCount());
		List<String> texts = texts(activity.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("儿童绘本套装", "￥89", "免费",
				"宝宝画板", "秒杀价：￥39.9", "秒杀价：￥59")));
		assertFalse(texts.toString(), texts.contains("识字卡片"));

		// Row 1 of the flash-sale grid is product 90003, and its detail URL is passed in the `url`
		// extra.
		click(spikes, 1);
		assertEquals(ConstantUtil.PRE_URL_FOR_ANDROID + "shop_detail.ws?id=90003",
				started(activity).getStringExtra("url"));
		click(books, 2);
		// `next` brings up the activity that the shop just started, so the detail screen's WebView
		// is real and can report the URL it loaded.
		Activity detail = next(activity);
		assertTrue(detail instanceof ShopDetailActivity);
		WebView web = (WebView) detail.findViewById(R.id.webview);
		assertEquals(ConstantUtil.PRE_URL_FOR_ANDROID + "shop_detail.ws?id=90005", shadowOf(web).getLastLoadedUrl());
	}
}
