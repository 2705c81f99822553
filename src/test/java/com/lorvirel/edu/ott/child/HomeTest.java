/*
 * Robolectric tests of the home screen for the two age groups. They cover the category buttons and
 * grid from the content server, and paging the grid with the D-pad and the page buttons, with more
 * packages fetched at the loaded end. They also cover the history and baby-zone tabs, the exit
 * dialog, cached category replies, and which screen or market intent an item's media property
 * opens. The helpers reduce screen state to plain values: navs lists the category labels, dots
 * encodes the page indicator as count/lit, and first gives item 0 of the current page.
 */
package com.lorvirel.edu.ott.child;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorvirel.edu.ott.child.activity.AudioDetailActivity;
import com.lorvirel.edu.ott.child.activity.ChannelOrderActivity;
import com.lorvirel.edu.ott.child.activity.GraphicDetailActivity;
import com.lorvirel.edu.ott.child.activity.ShopDetailActivity;
import com.lorvirel.edu.ott.child.activity.VideoDetailActivity;
import com.lorvirel.edu.ott.child.adapter.PackageAdapter;
import com.lorvirel.edu.ott.child.bean.ClassInfo;
import com.lorvirel.edu.ott.child.bean.HistoryJson;
import com.lorvirel.edu.ott.child.bean.Package;
import com.lorvirel.edu.ott.child.dbmanage.DbManageImpl;
import com.lorvirel.edu.ott.child.util.ConstantUtil;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Home and opening its items. */
public class HomeTest extends Host {

	/** Only the press: on a device the release of Back goes to the exit dialog. */
	private static void key(Activity a, int code) {
		// A 50 ms settle lets the focus and paging work that the key posts run before the test
		// reads the screen.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		settle(50);
	}

	private static List<String> navs(Activity a) {
		// The labels of the visible text views in the row that holds the first category button, in
		// layout order.
		return texts((View) a.findViewById(R.id.main_btn_nav1).getParent());
	}

	private static GridView grid(Activity a) {
		return (GridView) a.findViewById(R.id.main_gv1);
	}

	private static Package first(Activity a) {
		// Adapter positions are relative to the current page, so item 0 is the first package on
		// screen.
		return (Package) grid(a).getAdapter().getItem(0);
	}

	/** The number of dots, and which one is lit (1-based, 0 when none). */
	private static String dots(Activity a) {
		LinearLayout dots = (LinearLayout) a.findViewById(R.id.main_layout_dots);
		int lit = 0;
		for (int i = 0; i < dots.getChildCount(); i++) {
			// A dot counts as lit when its drawable was made from R.drawable.dot_h; if several
			// were, the last one wins.
			if (shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId() == R.drawable.dot_h) {
				lit = i + 1;
			}
		}
		return dots.getChildCount() + "/" + lit;
	}

	private static int visibility(Activity a, int id) {
		return a.findViewById(id).getVisibility();
	}

	private static int background(Activity a, int id) {
		// The resource id the background was inflated from, so selectors can be compared by id.
		return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
	}

	@Test
	public void homeShowsTheAgesCategoriesGridAndPaidLook() throws Exception {
		Activity a = home("1-3");
		assertEquals(Arrays.asList("儿歌童谣", "益智启蒙", "动画乐园", "观看记录", "宝宝专区"), navs(a));
		// The grid lays out only one page, 8 items.
		assertEquals(8, grid(a).getChildCount());
		assertEquals("30201001", first(a).getPid());
		// ceil(42 / 8) = 6 pages, with the first dot lit for page 1.
		assertEquals("6/1", dots(a)); // 42 packages
		// Paid classes get the VIP look; the free ones keep the plain one.
		assertEquals(R.drawable.main_nav_btn_selector, background(a, R.id.main_btn_nav1));
		assertEquals(R.drawable.main_vip_nav_btn_selector, background(a, R.id.main_btn_nav2));
		// Shopping from a free class offers the first paid one, from a paid class that class.
		a.findViewById(R.id.main_btn_shopping).performClick();
		Intent order = started(a);
		assertEquals(ChannelOrderActivity.class.getName(), order.getComponent().getClassName());
		assertEquals("30202", ((ClassInfo) order.getSerializableExtra("classInfo")).getId());
		a.findViewById(R.id.main_btn_nav3).performClick();
		// Switching category reloads the grid; settle lets that request finish.
		settle();
		assertEquals("30203001", first(a).getPid());
		a.findViewById(R.id.main_btn_shopping).performClick();
		assertEquals("30203", ((ClassInfo) started(a).getSerializableExtra("classInfo")).getId());
	}

	@Test
	public void keysPageTheGridAndMoreIsLoadedAtTheEnd() throws Exception {
		Activity a = home("0-1");
		PackageAdapter adapter = (PackageAdapter) grid(a).getAdapter();
		assertEquals(40, adapter.getData().size()); // one request of 40 out of 45
		// On page 1 the previous button is hidden.
		assertEquals(View.INVISIBLE, visibility(a, R.id.main_page_previous));
		// Right on the last column turns the page; left on the first turns it back.
		grid(a).setSelection(3);
		settle(50);
		key(a, KeyEvent.KEYCODE_DPAD_RIGHT);
		// Page 2 of 6 is now lit, and the previous button shows.
		assertEquals("6/2", dots(a));
		assertEquals(View.VISIBLE, visibility(a, R.id.main_page_previous));
		grid(a).setSelection(0);
		settle(50);
		key(a, KeyEvent.KEYCODE_DPAD_LEFT);
		// Left from position 0 on page 2 goes back to page 1.
		assertEquals(1, adapter.getCurrentPage());
		// Next on page 5, the loaded end, asks for the next 40 and appends them.
		for (int i = 0; i < 5; i++) {
			a.findViewById(R.id.main_page_next).performClick();
		}
		settle();
		// The 40 loaded plus the 5 that remain on the server make 45.
		assertEquals(45, adapter.getData().size());
		grid(a).setSelection(3);
		settle(50);
		key(a, KeyEvent.KEYCODE_DPAD_RIGHT);
		// Page 6 starts after (6 - 1) * 8 = 40 items, at the 41st package.
		assertEquals("30101041", adapter.getItem(0).getPid());
		assertEquals("6/6", dots(a));
		// The next button hides on the last page.
		assertEquals(View.INVISIBLE, visibility(a, R.id.main_page_next));
		// Clears earlier toasts so lastToast can only return the one from the next click.
		ShadowToast.reset();
		a.findViewById(R.id.main_page_next).performClick();
		// Next on the last page keeps page 6 and toasts instead.
		assertEquals(6, adapter.getCurrentPage());
		assertEquals(a.getString(R.string.is_last_page), lastToast());
	}

	@Test
	public void historyTabPromptsAndBabyZoneShowsRecommendationsOrFavourites() throws Exception {
		save("eduId", "u1");
		Activity a = home("0-1");
		a.findViewById(R.id.main_btn_nav4).performClick();
		assertEquals(View.VISIBLE, visibility(a, R.id.main_not_online_prompt));
		assertEquals(View.INVISIBLE, grid(a).getVisibility());
		// No favourites: the class's recommendations, three a row beside the buy panel.
		a.findViewById(R.id.main_btn_nav5).performClick();
		settle();
		assertEquals(View.VISIBLE, visibility(a, R.id.main_babypage_isBuy_layout));
		assertEquals(3, grid(a).getNumColumns());
		assertEquals("recommend", first(a).getType());
		// Page one shows six, two rows of three, and page two the last three, so the 9
		// recommendations make 2 pages.
		assertEquals("2/1", dots(a)); // 9 recommendations
		// The next page drops the panel and shows the other three, four a row; page one has it again.
		PackageAdapter adapter = (PackageAdapter) grid(a).getAdapter();
		a.findViewById(R.id.main_page_next).performClick();
		settle(50);
		assertEquals(View.GONE, visibility(a, R.id.main_babypage_isBuy_layout));
		assertEquals(4, grid(a).getNumColumns());
		// Page two starts at index 6, right after the six of page one.
		assertEquals(adapter.getData().get(6), first(a));
		assertEquals("2/2", dots(a));
		a.findViewById(R.id.main_page_previous).performClick();
		settle(50);
		assertEquals(View.VISIBLE, visibility(a, R.id.main_babypage_isBuy_layout));
		assertEquals(3, grid(a).getNumColumns());
		// A detail screen reports a changed collection: the zone reloads with the favourite.
		grid(a).performItemClick(grid(a).getChildAt(0), 0, 0);
		Intent detail = started(a);
		assertEquals(VideoDetailActivity.class.getName(), detail.getComponent().getClassName());
		get("ottchild_saveEnshrine.ws?huanId=u1&pid=30101001");
		// Delivers the detail screen's result with request code 101 and storeChange set, which
		// makes the zone reload.
		shadowOf(a).receiveResult(detail, 101, new Intent().putExtra("storeChange", true));
		settle();
		assertEquals(View.GONE, visibility(a, R.id.main_babypage_isBuy_layout));
		assertEquals(4, grid(a).getNumColumns());
		// A single favourite: one grid child, four a row, and no buy panel.
		assertEquals(1, grid(a).getChildCount());
		assertEquals("30101001 enshrine", first(a).getPid() + " " + first(a).getType());
	}

	@Test
	public void backAsksBeforeLeaving() throws Exception {
		Activity a = home("0-1");
		key(a, KeyEvent.KEYCODE_BACK);
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Dialog exit = dialogWith("您确定退出本应用程序？");
		exit.findViewById(R.id.btn_cancel).performClick();
		// Cancel dismisses the dialog and keeps the activity running.
		assertTrue(!exit.isShowing() && !a.isFinishing());
		key(a, KeyEvent.KEYCODE_BACK);
		// btn_buy in the exit dialog confirms, which finishes the activity.
		dialogWith("您确定退出本应用程序？").findViewById(R.id.btn_buy).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void categoriesAreCachedAndACachedErrorIsIgnored() throws Exception {
		// The cache is keyed by the classification call's full request URL for age 0-1.
		String url = ConstantUtil.PRE_URL_FOR_ANDROID + ConstantUtil.GET_CLASSIFICATION + "0-1";
		DbManageImpl db = DbManageImpl.getInstance(context);
		HistoryJson hj = new HistoryJson();
		hj.setRequestUrl(url);
		// A stored error reply, code -1, under that URL.
		hj.setResultJson("{\"code\":\"-1\",\"msg\":\"访问出错\"}");
		db.insertHistoryJson(hj);
		Activity a = home("0-1");
		// Home shows the server's categories, so the cached error reply was not used.
		assertEquals(Arrays.asList("宝宝听音乐", "宝宝护理", "妈咪必看", "观看记录", "宝宝专区"), navs(a));
		String stored = db.getHistoryJsonStrByRequestUrl(url);
		// The fresh server reply has replaced the error in the cache.
		assertTrue(stored, stored != null && stored.contains("宝宝听音乐"));
		// The next start shows the stored reply first.
		hj.setResultJson(stored.replace("宝宝听音乐", "缓存的分类"));
		db.updateHistoryJson(hj);
		a = home("0-1");
		assertEquals("缓存的分类", text(a.findViewById(R.id.main_btn_nav1)));
		// The grid still shows the packages of class 30101.
		assertEquals("30101001", first(a).getPid());
	}

	@Test
	public void itemsOpenByMediaProperty() throws Exception {
		Activity a = home("0-1");
		GridView gv = grid(a);
		// Items 0 to 3 of class 30101 each carry a media property that opens these screens, in
		// this order.
		Class<?>[] screens = { VideoDetailActivity.class, AudioDetailActivity.class, GraphicDetailActivity.class,
				ShopDetailActivity.class };
		for (int i = 0; i < screens.length; i++) {
			click(gv, i);
			Intent in = started(a);
			assertEquals(screens[i].getName(), in.getComponent().getClassName());
			Package pkg = (Package) in.getSerializableExtra("package");
			// Items 0 to 3 are pids 30101001 to 30101004, each with sign 0-1, the stored age.
			assertEquals("3010100" + (i + 1) + " 0-1", pkg.getPid() + " " + pkg.getSign());
			assertEquals("30101", ((ClassInfo) in.getSerializableExtra("classInfo")).getId());
			// Only the shop item, index 3, carries a url extra: its detail page for id 90001.
			assertEquals(i == 3 ? ConstantUtil.PRE_URL_FOR_ANDROID + "shop_detail.ws?id=90001" : null, in.getStringExtra("url"));
		}
		// An app goes to the market, another program; without it a toast says so.
		click(gv, 5);
		assertNull(started(a));
		assertEquals("应用商店未安装！！", lastToast());
		// Installing a package under the market's name makes the same click start the market's
		// detail screen.
		PackageInfo market = new PackageInfo();
		market.packageName = "com.tcl.appmarket2";
		shadowOf(context.getPackageManager()).installPackage(market);
		click(gv, 5);
		Intent in = started(a);
		assertEquals(new ComponentName("com.tcl.appmarket2", "com.tcl.appmarket2.ActivityDetail"), in.getComponent());
		// The market receives the app's id and package name.
		assertEquals("7001", in.getStringExtra("appid"));
		assertEquals("com.lorvirel.game.puzzle", in.getStringExtra("apkpkgname"));
	}
}
