package com.lorvirel.edu.ott.child;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lorvirel.edu.ott.child.activity.ChannelOrderActivity;
import com.lorvirel.edu.ott.child.activity.VideoDetailActivity;
import com.lorvirel.edu.ott.child.bean.ClassInfo;
import com.lorvirel.edu.ott.child.bean.Package;
import com.lorvirel.edu.ott.child.bean.Packages;
import com.lorvirel.edu.ott.child.util.ConstantUtil;
import com.lorvirel.edu.ott.child.util.GlobalMethod;
import com.lorvirel.edu.server.ContentServer;
import com.lorvirel.edu.tvplayer.EduPlayerActivity;
import com.lorvirel.edu.tvplayer.bean.MediaBean;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VideoDetailTest {

	@BeforeClass
	public static void server() {
		ContentServer.start();
	}

	@Before
	public void reset() {
		ContentServer.start().reset();
		GlobalMethod.savePreference(RuntimeEnvironment.getApplication(), ConstantUtil.PREFERENCE_KEY_AGE, "0-1");
	}

	/** A reply of the content server. */
	static String get(String path) throws Exception {
		Scanner in = new Scanner(new URL(ConstantUtil.PRE_URL_FOR_ANDROID + path).openStream(), "UTF-8");
		try {
			return in.useDelimiter("\\A").next();
		} finally {
			in.close();
		}
	}

	/** The detail screen's intent, with the extras that MainActivity puts: the package (sign = age) and its class. */
	static Intent detail(Class<?> screen, String classId, String pid) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		for (Package p : JSON.parseObject(get("ottchild_queryPackageByClassId.ws?pageNo=1&pageSize=99&classId=" + classId), Packages.class).getInfo()) {
			if (p.getPid().equals(pid)) {
				p.setSign("0-1");
				intent.putExtra("package", p);
			}
		}
		for (ClassInfo c : JSON.parseArray(get("ottchild_queryClassification.ws?parentId=30001"), ClassInfo.class)) {
			if (c.id.equals(classId)) {
				intent.putExtra("classInfo", c);
			}
		}
		return intent;
	}

	private static List<String> rows(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			out.add(Host.texts(list.getAdapter().getView(i, null, list)).toString());
		}
		return out;
	}

	/** Clicks a row and waits (on its own thread) for the player to start or the buy dialog to show. */
	private static Intent play(Activity a, int row) throws Exception {
		ListView list = (ListView) a.findViewById(R.id.video_player_list);
		list.performItemClick(list.getChildAt(row), row, 0);
		for (int i = 0; i < 50; i++) {
			Host.settle(100);
			Intent started = shadowOf(a).getNextStartedActivity();
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (started != null || dialog != null && dialog.isShowing() && dialog.findViewById(R.id.btn_buy) != null) {
				return started;
			}
		}
		return null;
	}

	private static String buyOf(MediaBean b) {
		return b.isBuy + (b.buyAction == null ? "" : " " + b.buyAction);
	}

	@Test
	public void pagesRelatedAndPlayWholeList() throws Exception {
		Activity a = Host.launch(detail(VideoDetailActivity.class, "30101", "30101001"));
		ListView list = (ListView) a.findViewById(R.id.video_player_list);
		TextView count = (TextView) a.findViewById(R.id.page_count);
		assertEquals("动物世界", ((TextView) a.findViewById(R.id.video_name)).getText().toString());
		// 20 videos, 9 a page: 3 pages, numbered 01-09, 10-18, 19-20
		assertEquals("1/3", count.getText().toString());
		assertEquals(9, list.getAdapter().getCount());
		assertEquals("[01, 动物世界 第1集]", rows(list).get(0));
		assertEquals(4, ((GridView) a.findViewById(R.id.guessGridView)).getAdapter().getCount());
		// down on the last row turns the page
		list.requestFocus();
		list.setSelection(8);
		Host.settle(200);
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
		Host.settle();
		assertEquals("2/3", count.getText().toString());
		assertEquals("[10, 动物世界 第10集]", rows(list).get(0));
		a.findViewById(R.id.next_page).performClick();
		Host.settle();
		assertEquals("3/3", count.getText().toString());
		assertEquals("[[19, 动物世界 第19集], [20, 动物世界 第20集]]", rows(list).toString());
		a.findViewById(R.id.next_page).performClick();
		assertEquals("已经是最后一页了", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.previous_page).performClick();
		Host.settle();
		assertEquals("2/3", count.getText().toString());

		// the second row of page 2 is video 11 of the whole list
		Intent started = play(a, 1);
		assertEquals(EduPlayerActivity.class.getName(), started.getComponent().getClassName());
		ArrayList<MediaBean> playList = started.getParcelableArrayListExtra("playList");
		assertEquals(20, playList.size());
		assertEquals(10, started.getIntExtra("playIndex", -1));
		assertEquals("动物世界 第11集", playList.get(10).name);
		assertEquals(ConstantUtil.PRE_URL_VIDEO_CDN + "movie/30101001/11.mp4", playList.get(10).playUrl);
		assertEquals("0", buyOf(playList.get(19)));

		// a related package opens its own detail screen
		GridView guess = (GridView) a.findViewById(R.id.guessGridView);
		guess.performItemClick(guess.getChildAt(1), 1, 0);
		started = shadowOf(a).getNextStartedActivity();
		assertEquals("认识水果", ((Package) started.getSerializableExtra("package")).getPname());
		assertEquals("com.lorvirel.edu.ott.child.activity.GraphicDetailActivity", started.getComponent().getClassName());
	}

	@Test
	public void paidClassPlaysThreeUntilBought() throws Exception {
		Activity a = Host.launch(detail(VideoDetailActivity.class, "30102", "30102001"));
		ListView list = (ListView) a.findViewById(R.id.video_player_list);
		assertEquals(View.VISIBLE, list.getAdapter().getView(2, null, list).findViewById(R.id.video_list_item_free).getVisibility());
		assertEquals(View.GONE, list.getAdapter().getView(3, null, list).findViewById(R.id.video_list_item_free).getVisibility());
		// a free row plays; the player is told which videos still need buying
		ArrayList<MediaBean> playList = play(a, 0).getParcelableArrayListExtra("playList");
		assertEquals("0", buyOf(playList.get(2)));
		assertEquals("-1 com.lorvirel.edu.ott.child.BUY", buyOf(playList.get(3)));
		// the fourth row asks to buy; confirming opens the price list for this class
		assertNull(play(a, 3));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(Host.texts(dialog.getWindow().getDecorView()).contains("该分类为收费内容，订购后即可观看，是否立即订购？"));
		dialog.findViewById(R.id.btn_buy).performClick();
		Intent order = shadowOf(a).getNextStartedActivity();
		assertEquals(ChannelOrderActivity.class.getName(), order.getComponent().getClassName());
		assertEquals("130102", ((ClassInfo) order.getSerializableExtra("classInfo")).keyid);

		// once the user has bought the class, every video plays
		GlobalMethod.savePreference(RuntimeEnvironment.getApplication(), "eduId", "u1");
		get("wxp_initHuanQRcode.ws?huanId=u1&entityId=130102&price=15&paymode=month");
		assertTrue(ContentServer.start().markPaid(ContentServer.start().lastOrderNum()));
		a = Host.launch(detail(VideoDetailActivity.class, "30102", "30102001"));
		Intent started = play(a, 3);
		assertEquals(3, started.getIntExtra("playIndex", -1));
		assertEquals("0", buyOf(started.<MediaBean>getParcelableArrayListExtra("playList").get(19)));
	}
}
