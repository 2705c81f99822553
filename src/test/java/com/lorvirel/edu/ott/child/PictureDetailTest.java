package com.lorvirel.edu.ott.child;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvirel.edu.ott.child.activity.GraphicDetailActivity;
import com.lorvirel.edu.ott.child.bean.Package;
import com.lorvirel.edu.ott.child.dbmanage.DbManageImpl;
import com.lorvirel.edu.ott.child.util.ConstantUtil;
import com.lorvirel.edu.ott.child.util.GlobalMethod;
import com.lorvirel.edu.server.ContentServer;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PictureDetailTest {

	@BeforeClass
	public static void server() {
		ContentServer.start();
	}

	@Before
	public void setUp() {
		ContentServer.start().reset();
		GlobalMethod.savePreference(RuntimeEnvironment.getApplication(), ConstantUtil.PREFERENCE_KEY_AGE, "0-1");
	}

	private static Activity open() throws Exception {
		return Host.launch(VideoDetailTest.detail(GraphicDetailActivity.class, "30101", "30101003"));
	}

	/** Counter, total and summary. */
	private static String shown(Activity a) {
		return ((TextView) a.findViewById(R.id.textView)).getText() + ((TextView) a.findViewById(R.id.textView1)).getText().toString()
				+ ((TextView) a.findViewById(R.id.pictureInfoText)).getText();
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		Host.settle(300);
	}

	@Test
	public void picturesPreviousNextAndHistory() throws Exception {
		Activity a = open();
		assertEquals("认识水果", ((TextView) a.findViewById(R.id.title)).getText().toString());
		assertEquals("1/6        认识水果，第1页。", shown(a));
		assertNotNull(((ImageView) a.findViewById(R.id.imageView)).getDrawable());
		click(a, R.id.homeleft);
		assertEquals("已经是第一页了", ShadowToast.getTextOfLatestToast());
		assertEquals("1/6        认识水果，第1页。", shown(a));
		click(a, R.id.homeright);
		assertEquals("2/6        认识水果，第2页。", shown(a));
		for (int i = 0; i < 4; i++) {
			click(a, R.id.homeright);
		}
		// the last page has no summary
		assertEquals("6/6", shown(a));
		click(a, R.id.homeright);
		assertEquals("已经是最后一页了", ShadowToast.getTextOfLatestToast());
		assertEquals("6/6", shown(a));
		click(a, R.id.homeleft);
		assertEquals("5/6        认识水果，第5页。", shown(a));

		// kept in the local history under the age it was opened for
		Package kept = new DbManageImpl(a).getHistoryInfo("30101003");
		assertEquals("认识水果 0-1", kept.getPname() + " " + kept.getSign());
	}

	@Test
	public void collectAndUncollectForStoredUser() throws Exception {
		GlobalMethod.savePreference(RuntimeEnvironment.getApplication(), "eduId", "u1");
		Activity a = open();
		TextView store = (TextView) a.findViewById(R.id.store_button);
		assertEquals("收  藏", store.getText().toString());
		click(a, R.id.store_button);
		Host.settle();
		assertEquals("收藏成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("取消收藏", store.getText().toString());
		assertEquals(Arrays.asList("30101003"), ContentServer.start().favourites("u1"));
		assertEquals(101, shadowOf(a).getResultCode());
		assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("storeChange", false));

		// opened again, the screen knows it is collected, and the visit is reported
		a = open();
		store = (TextView) a.findViewById(R.id.store_button);
		assertEquals("取消收藏", store.getText().toString());
		click(a, R.id.store_button);
		Host.settle();
		assertEquals("取消收藏成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("收  藏", store.getText().toString());
		assertEquals(Collections.emptyList(), ContentServer.start().favourites("u1"));
		assertEquals(Arrays.asList("30101003", "30101003"), ContentServer.start().playHistory("u1"));
	}

	@Test
	public void guestIsAskedToSignInToCollect() throws Exception {
		Activity a = open();
		click(a, R.id.store_button);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(Arrays.asList("温馨提示", "此操作需要您注册或登录后方能进行，您是否注册或登录？", "确定", "取消"),
				Host.texts(dialog.getWindow().getDecorView()));
		// the sign-in service signs nobody in: nothing is collected
		dialog.findViewById(R.id.btn_buy).performClick();
		Host.settle();
		assertFalse(dialog.isShowing());
		assertEquals("收  藏", ((TextView) a.findViewById(R.id.store_button)).getText().toString());
	}
}
