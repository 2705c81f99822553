/*
 * Exercises the picture detail screen through its page buttons, its local history and its collect
 * button. Each test opens the same package through `open`, so every screen starts on page 1 of 6.
 * `shown` reads the three text views as one string, so a single assertion covers the counter, the
 * total and the summary. The collect test depends on a stored `eduId` and on the `ContentServer`
 * stub, which holds favourites and play history across both launches in that test. The guest test
 * needs no user, so the store button leads to the sign-in dialog instead.
 */
package com.lorvirel.edu.ott.child;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;

import com.lorvirel.edu.ott.child.activity.GraphicDetailActivity;
import com.lorvirel.edu.ott.child.bean.Package;
import com.lorvirel.edu.ott.child.dbmanage.DbManageImpl;
import com.lorvirel.edu.server.ContentServer;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

/** Picture detail, and collecting with sign-in. */
public class PictureDetailTest extends Host {

	/**
	 * Every test uses category 30101 and package 30101003, the package that has six pictures.
	 */
	private static Activity open() throws Exception {
		return launch(detail(GraphicDetailActivity.class, "30101", "30101003"));
	}

	/** Counter, total and summary. */
	private static String shown(Activity a) {
		return text(a.findViewById(R.id.textView)) + text(a.findViewById(R.id.textView1))
				+ text(a.findViewById(R.id.pictureInfoText));
	}

	/**
	 * Clicks the view with this id and then settles for 300, so the page change or toast caused by
	 * the click has happened before the caller reads the views.
	 */
	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		settle(300);
	}

	@Test
	public void picturesPreviousNextAndHistory() throws Exception {
		Activity a = open();
		assertEquals("认识水果", text(a.findViewById(R.id.title)));
		// Page 1 of 6 followed by that page's summary. The summary ends in the page number, so a
		// wrong index would show in the text.
		assertEquals("1/6        认识水果，第1页。", shown(a));
		assertNotNull(((ImageView) a.findViewById(R.id.imageView)).getDrawable());
		click(a, R.id.homeleft);
		assertEquals("已经是第一页了", lastToast());
		assertEquals("1/6        认识水果，第1页。", shown(a));
		// Five forward clicks from page 1 reach page 6, the last page.
		for (int i = 0; i < 5; i++) {
			click(a, R.id.homeright);
		}
		// the last page has no summary
		assertEquals("6/6", shown(a));
		click(a, R.id.homeright);
		assertEquals("已经是最后一页了", lastToast());
		assertEquals("6/6", shown(a));
		click(a, R.id.homeleft);
		assertEquals("5/6        认识水果，第5页。", shown(a));

		// kept in the local history under the age it was opened for
		Package kept = new DbManageImpl(a).getHistoryInfo("30101003");
		// The history row is keyed by package id. Its sign holds the age "0-1", which the name is
		// joined with here so one assertion checks both.
		assertEquals("认识水果 0-1", kept.getPname() + " " + kept.getSign());
	}

	@Test
	public void collectAndUncollectForStoredUser() throws Exception {
		// A non-empty `eduId` counts as a signed-in user, so the store button collects instead of
		// asking the user to sign in.
		save("eduId", "u1");
		Activity a = open();
		View store = a.findViewById(R.id.store_button);
		assertEquals("收  藏", text(store));
		click(a, R.id.store_button);
		settle();
		assertEquals("收藏成功！", lastToast());
		assertEquals("取消收藏", text(store));
		assertEquals(Arrays.asList("30101003"), ContentServer.start().favourites("u1"));
		// Result code 101 with `storeChange` set to true is how the screen tells its caller that
		// the collect state changed.
		assertEquals(101, shadowOf(a).getResultCode());
		assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("storeChange", false));

		// opened again, the screen knows it is collected, and the visit is reported
		a = open();
		store = a.findViewById(R.id.store_button);
		assertEquals("取消收藏", text(store));
		click(a, R.id.store_button);
		settle();
		assertEquals("取消收藏成功！", lastToast());
		assertEquals("收  藏", text(store));
		assertEquals(Collections.emptyList(), ContentServer.start().favourites("u1"));
		// The package id appears twice because each of the two launches reported one visit for u1.
		assertEquals(Arrays.asList("30101003", "30101003"), ContentServer.start().playHistory("u1"));
	}

	@Test
	public void guestIsAskedToSignInToCollect() throws Exception {
		Activity a = open();
		click(a, R.id.store_button);
		// `dialogWith` finds the showing dialog by its message text. Here it is the sign-in
		// prompt, not a collect result.
		Dialog dialog = dialogWith("此操作需要您注册或登录后方能进行，您是否注册或登录？");
		// the sign-in service signs nobody in: nothing is collected
		dialog.findViewById(R.id.btn_buy).performClick();
		settle();
		assertFalse(dialog.isShowing());
		assertEquals("收  藏", text(a.findViewById(R.id.store_button)));

		// a package without pictures has no collect state: the button does nothing
		a = launch(detail(GraphicDetailActivity.class, "30101", "30101001"));
		click(a, R.id.store_button);
		// `RESULT_CANCELED` shows that no result was set, so the click changed nothing.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
	}
}
