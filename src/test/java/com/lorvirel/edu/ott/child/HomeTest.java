package com.lorvirel.edu.ott.child;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvirel.edu.ott.child.activity.AudioDetailActivity;
import com.lorvirel.edu.ott.child.activity.ChannelOrderActivity;
import com.lorvirel.edu.ott.child.activity.GraphicDetailActivity;
import com.lorvirel.edu.ott.child.activity.MainActivity;
import com.lorvirel.edu.ott.child.activity.ShopDetailActivity;
import com.lorvirel.edu.ott.child.activity.VideoDetailActivity;
import com.lorvirel.edu.ott.child.adapter.PackageAdapter;
import com.lorvirel.edu.ott.child.bean.ClassInfo;
import com.lorvirel.edu.ott.child.bean.HistoryJson;
import com.lorvirel.edu.ott.child.bean.Package;
import com.lorvirel.edu.ott.child.dbmanage.DbManageImpl;
import com.lorvirel.edu.ott.child.util.ConstantUtil;
import com.lorvirel.edu.ott.child.util.GlobalMethod;
import com.lorvirel.edu.server.ContentServer;

import java.net.URL;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Home (job 3) and opening its items (job 4). */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	private final Context ctx = RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void server() {
		ContentServer.start();
	}

	@Before
	public void reset() {
		ContentServer.start().reset();
	}

	private Activity home(String age, String parentId) throws Exception {
		GlobalMethod.savePreference(ctx, ConstantUtil.PREFERENCE_KEY_AGE, age);
		GlobalMethod.savePreference(ctx, "parentId", parentId);
		GlobalMethod.savePreference(ctx, "welcomed", "welcomed");
		GlobalMethod.savePreference(ctx, "eduId", "u1");
		return Host.launch(new Intent(ctx, MainActivity.class));
	}

	private static void key(Activity a, int code) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		Host.settle(50);
	}

	private static List<String> navs(Activity a) {
		return Host.texts((View) a.findViewById(R.id.main_btn_nav1).getParent());
	}

	private static GridView grid(Activity a) {
		return (GridView) a.findViewById(R.id.main_gv1);
	}

	/** The number of dots, and which one is lit (1-based, 0 when none). */
	private static String dots(Activity a) {
		LinearLayout dots = (LinearLayout) a.findViewById(R.id.main_layout_dots);
		int lit = 0;
		for (int i = 0; i < dots.getChildCount(); i++) {
			if (shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId() == R.drawable.dot_h) {
				lit = i + 1;
			}
		}
		return dots.getChildCount() + "/" + lit;
	}

	private static int visibility(Activity a, int id) {
		return a.findViewById(id).getVisibility();
	}

	private static Dialog dialogWith(String text) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && Host.texts(d.getWindow().getDecorView()).contains(text)) {
				return d;
			}
		}
		return null;
	}

	@Test
	public void homeShowsTheAgesCategoriesGridAndPaidLook() throws Exception {
		Activity a = home("1-3", "30002");
		assertEquals(Arrays.asList("儿歌童谣", "益智启蒙", "动画乐园", "观看记录", "宝宝专区"), navs(a));
		assertEquals("1-3", ((TextView) a.findViewById(R.id.main_text_age)).getText().toString());
		assertEquals("ID:u1", ((TextView) a.findViewById(R.id.tv_eduId)).getText().toString());
		assertEquals(View.VISIBLE, grid(a).getVisibility());
		assertEquals(8, grid(a).getChildCount());
		assertEquals("30201001", ((Package) grid(a).getAdapter().getItem(0)).getPid());
		assertEquals("6/1", dots(a)); // 42 packages
		assertEquals(View.VISIBLE, visibility(a, R.id.main_page_next));
		assertEquals(View.INVISIBLE, visibility(a, R.id.main_page_previous));
		// Paid classes get the VIP look; the free ones keep the plain one.
		assertEquals(R.drawable.main_nav_btn_selector, shadowOf(a.findViewById(R.id.main_btn_nav1).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.main_vip_nav_btn_selector, shadowOf(a.findViewById(R.id.main_btn_nav2).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.main_vip_nav_btn_selector, shadowOf(a.findViewById(R.id.main_btn_nav3).getBackground()).getCreatedFromResId());
		// Shopping from a free class offers the first paid one, from a paid class that class.
		assertEquals(View.VISIBLE, visibility(a, R.id.main_btn_shopping));
		a.findViewById(R.id.main_btn_shopping).performClick();
		Intent order = shadowOf(a).getNextStartedActivity();
		assertEquals(ChannelOrderActivity.class.getName(), order.getComponent().getClassName());
		assertEquals("30202", ((ClassInfo) order.getSerializableExtra("classInfo")).getId());
		a.findViewById(R.id.main_btn_nav3).performClick();
		Host.settle();
		assertEquals("30203001", ((Package) grid(a).getAdapter().getItem(0)).getPid());
		assertEquals("2/1", dots(a)); // 16 packages
		a.findViewById(R.id.main_btn_shopping).performClick();
		assertEquals("30203", ((ClassInfo) shadowOf(a).getNextStartedActivity().getSerializableExtra("classInfo")).getId());
	}

	@Test
	public void keysPageTheGridAndMoreIsLoadedAtTheEnd() throws Exception {
		Activity a = home("0-1", "30001");
		PackageAdapter adapter = (PackageAdapter) grid(a).getAdapter();
		assertEquals(40, adapter.getData().size()); // one request of 40 out of 45
		// Right on the last column turns the page; left on the first turns it back.
		grid(a).setSelection(3);
		Host.settle(50);
		key(a, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(2, adapter.getCurrentPage());
		assertEquals("30101009", adapter.getItem(0).getPid());
		assertEquals("6/2", dots(a));
		assertEquals(View.VISIBLE, visibility(a, R.id.main_page_previous));
		grid(a).setSelection(0);
		Host.settle(50);
		key(a, KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals(1, adapter.getCurrentPage());
		assertEquals(View.INVISIBLE, visibility(a, R.id.main_page_previous));
		for (int page = 2; page <= 5; page++) {
			a.findViewById(R.id.main_page_next).performClick();
			assertEquals(page, adapter.getCurrentPage());
		}
		// Past the loaded end the next 40 are asked for and appended.
		a.findViewById(R.id.main_page_next).performClick();
		Host.settle();
		assertEquals(45, adapter.getData().size());
		grid(a).setSelection(3);
		Host.settle(50);
		key(a, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(6, adapter.getCurrentPage());
		assertEquals(5, grid(a).getChildCount());
		assertEquals("30101041", adapter.getItem(0).getPid());
		assertEquals("6/6", dots(a));
		assertEquals(View.INVISIBLE, visibility(a, R.id.main_page_next));
		// Nothing is past the real end.
		ShadowToast.reset();
		a.findViewById(R.id.main_page_next).performClick();
		assertEquals(6, adapter.getCurrentPage());
		assertEquals(a.getString(R.string.is_last_page), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void historyTabPromptsAndBabyZoneShowsRecommendationsOrFavourites() throws Exception {
		Activity a = home("0-1", "30001");
		a.findViewById(R.id.main_btn_nav4).performClick();
		assertEquals(View.VISIBLE, visibility(a, R.id.main_not_online_prompt));
		assertEquals(View.INVISIBLE, grid(a).getVisibility());
		// No favourites: the class's recommendations, three a row beside the buy panel.
		a.findViewById(R.id.main_btn_nav5).performClick();
		Host.settle();
		assertEquals(View.INVISIBLE, visibility(a, R.id.main_not_online_prompt));
		assertEquals(View.VISIBLE, visibility(a, R.id.main_babypage_isBuy_layout));
		assertEquals(3, grid(a).getNumColumns());
		assertEquals(6, grid(a).getChildCount());
		assertEquals("recommend", ((Package) grid(a).getAdapter().getItem(0)).getType());
		assertEquals("2/1", dots(a)); // 9 recommendations
		// A detail screen reports a changed collection: the zone reloads with the favourite.
		grid(a).performItemClick(grid(a).getChildAt(0), 0, 0);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(VideoDetailActivity.class.getName(), detail.getComponent().getClassName());
		new URL(ConstantUtil.PRE_URL_FOR_ANDROID + "ottchild_saveEnshrine.ws?huanId=u1&pid=30101001").openStream().close();
		shadowOf(a).receiveResult(detail, 101, new Intent().putExtra("storeChange", true));
		Host.settle();
		assertEquals(View.GONE, visibility(a, R.id.main_babypage_isBuy_layout));
		assertEquals(4, grid(a).getNumColumns());
		assertEquals(1, grid(a).getChildCount());
		Package fav = (Package) grid(a).getAdapter().getItem(0);
		assertEquals("30101001", fav.getPid());
		assertEquals("enshrine", fav.getType());
		assertEquals("1/1", dots(a));
	}

	@Test
	public void backAsksBeforeLeaving() throws Exception {
		Activity a = home("0-1", "30001");
		key(a, KeyEvent.KEYCODE_BACK);
		Dialog exit = dialogWith("您确定退出本应用程序？");
		exit.findViewById(R.id.btn_cancel).performClick();
		assertTrue(!exit.isShowing() && !a.isFinishing());
		key(a, KeyEvent.KEYCODE_BACK);
		dialogWith("您确定退出本应用程序？").findViewById(R.id.btn_buy).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void categoriesAreCachedAndACachedErrorIsIgnored() throws Exception {
		String url = ConstantUtil.PRE_URL_FOR_ANDROID + ConstantUtil.GET_CLASSIFICATION + "0-1";
		HistoryJson hj = new HistoryJson();
		hj.setRequestUrl(url);
		hj.setResultJson("{\"code\":\"-1\",\"msg\":\"访问出错\"}");
		DbManageImpl.getInstance(ctx).insertHistoryJson(hj);
		Activity a = home("0-1", "30001");
		assertEquals(Arrays.asList("宝宝听音乐", "宝宝护理", "妈咪必看", "观看记录", "宝宝专区"), navs(a));
		assertEquals(8, grid(a).getChildCount());
		String stored = DbManageImpl.getInstance(ctx).getHistoryJsonStrByRequestUrl(url);
		assertTrue(stored, stored != null && stored.contains("宝宝听音乐"));
		// The next start shows the stored reply first.
		hj.setResultJson(stored.replace("宝宝听音乐", "缓存的分类"));
		DbManageImpl.getInstance(ctx).updateHistoryJson(hj);
		a = home("0-1", "30001");
		assertEquals("缓存的分类", ((TextView) a.findViewById(R.id.main_btn_nav1)).getText().toString());
		assertEquals("30101001", ((Package) grid(a).getAdapter().getItem(0)).getPid());
	}

	@Test
	public void itemsOpenByMediaProperty() throws Exception {
		Activity a = home("0-1", "30001");
		GridView gv = grid(a);
		String[] screens = { VideoDetailActivity.class.getName(), AudioDetailActivity.class.getName(),
				GraphicDetailActivity.class.getName(), ShopDetailActivity.class.getName() };
		for (int i = 0; i < screens.length; i++) {
			gv.performItemClick(gv.getChildAt(i), i, 0);
			Intent in = shadowOf(a).getNextStartedActivity();
			assertEquals(screens[i], in.getComponent().getClassName());
			Package pkg = (Package) in.getSerializableExtra("package");
			assertEquals("3010100" + (i + 1), pkg.getPid());
			assertEquals("0-1", pkg.getSign());
			assertEquals("30101", ((ClassInfo) in.getSerializableExtra("classInfo")).getId());
			assertEquals(i == 3 ? ConstantUtil.PRE_URL_FOR_ANDROID + "shop_detail.ws?id=90001" : null, in.getStringExtra("url"));
		}
		// An app goes to the market, another program; without it a toast says so.
		gv.performItemClick(gv.getChildAt(5), 5, 0);
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals("应用商店未安装！！", ShadowToast.getTextOfLatestToast());
		PackageInfo market = new PackageInfo();
		market.packageName = "com.tcl.appmarket2";
		shadowOf(ctx.getPackageManager()).installPackage(market);
		gv.performItemClick(gv.getChildAt(5), 5, 0);
		Intent in = shadowOf(a).getNextStartedActivity();
		assertEquals(new ComponentName("com.tcl.appmarket2", "com.tcl.appmarket2.ActivityDetail"), in.getComponent());
		assertEquals("7001", in.getStringExtra("appid"));
		assertEquals("com.lorvirel.game.puzzle", in.getStringExtra("apkpkgname"));
	}
}
