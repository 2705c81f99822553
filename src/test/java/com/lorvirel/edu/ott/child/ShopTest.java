package com.lorvirel.edu.ott.child;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.webkit.WebView;
import android.widget.GridView;

import com.lorvirel.edu.ott.child.activity.ShopDetailActivity;
import com.lorvirel.edu.ott.child.util.ConstantUtil;
import com.lorvirel.edu.server.ContentServer;

import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 10: the shop opened by its action, its two grids and the web detail of a product. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {

	@BeforeClass
	public static void server() {
		ContentServer.start();
	}

	private static void click(GridView grid, int position) {
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
	}

	@Test
	public void spikeGoodsFillTheSecondKillGridAndADetailLoadsItsPage() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent shop = new Intent("com.lorvirel.edu.ott.child.action.SHOP");
		ResolveInfo info = context.getPackageManager().resolveActivity(shop, 0);
		Activity activity = Host.launch(shop.setClassName(info.activityInfo.packageName, info.activityInfo.name));

		GridView books = (GridView) activity.findViewById(R.id.shop_bookshelf_gridView);
		GridView spikes = (GridView) activity.findViewById(R.id.shop_second_kill_gridView);
		assertEquals(3, books.getAdapter().getCount());
		assertEquals(2, spikes.getAdapter().getCount());
		List<String> texts = Host.texts(activity.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("儿童绘本套装", "￥89", "试读绘本", "免费",
				"宝宝画板", "秒杀价：￥39.9", "秒杀价：￥59")));
		assertFalse(texts.toString(), texts.contains("识字卡片"));

		click(spikes, 1);
		assertEquals(ConstantUtil.PRE_URL_FOR_ANDROID + "shop_detail.ws?id=90003",
				shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
		click(books, 2);
		Activity detail = Host.next(activity);
		assertTrue(detail instanceof ShopDetailActivity);
		WebView web = (WebView) detail.findViewById(R.id.webview);
		assertEquals(ConstantUtil.PRE_URL_FOR_ANDROID + "shop_detail.ws?id=90005", shadowOf(web).getLastLoadedUrl());
	}
}
