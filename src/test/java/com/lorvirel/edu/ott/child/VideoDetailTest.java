/*
 * Tests the video detail screen: its 9-row list pages, the two-digit numbering that continues
 * across pages, the related-packages grid, playback of the whole list from any row, and the buy
 * flow for a paid category. `play` clicks a row and then settles until either the player has been
 * started or the buy dialog is ready, because both come only after a network reply. The player
 * intent's `MediaBean` list tells which videos still need buying, and the paid test reads that
 * through `buyOf`. Purchases go through the `ContentServer` stub, so the final launch sees the
 * class as bought.
 */
package com.lorvirel.edu.ott.child;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.lorvirel.edu.ott.child.activity.ChannelOrderActivity;
import com.lorvirel.edu.ott.child.activity.GraphicDetailActivity;
import com.lorvirel.edu.ott.child.activity.VideoDetailActivity;
import com.lorvirel.edu.ott.child.bean.ClassInfo;
import com.lorvirel.edu.ott.child.bean.Package;
import com.lorvirel.edu.ott.child.util.ConstantUtil;
import com.lorvirel.edu.server.ContentServer;
import com.lorvirel.edu.tvplayer.EduPlayerActivity;
import com.lorvirel.edu.tvplayer.bean.MediaBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Video detail, its pages and numbering, related packages, the player and the buy dialog. */
public class VideoDetailTest extends Host {

	/**
	 * Each row is inflated fresh with `getView` and no convert view, so rows outside the visible
	 * area can be read too. A row becomes its texts as a list string, such as "[01, 动物世界 第1集]".
	 */
	private static List<String> rows(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			out.add(texts(list.getAdapter().getView(i, null, list)).toString());
		}
		return out;
	}

	/** Clicks a row and waits for the player to start (after the whole list's request) or the buy dialog to show. */
	private static Intent play(Activity a, int row) throws Exception {
		ListView list = (ListView) a.findViewById(R.id.video_player_list);
		list.performItemClick(list.getChildAt(row), row, 0);
		// Up to 50 rounds of `settle(100)`. It returns the started intent, or null once the buy
		// dialog is showing with a listener on its button. Checking the listener makes sure the
		// dialog is wired up, not just shown. It also returns null when neither happens within the
		// rounds.
		for (int i = 0; i < 50; i++) {
			settle(100);
			Intent started = started(a);
			Dialog dialog = ShadowDialog.getLatestDialog();
			View buy = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(R.id.btn_buy);
			if (started != null || buy != null && buy.hasOnClickListeners()) {
				return started;
			}
		}
		return null;
	}

	private static String buyOf(MediaBean b) {
		// The buy flag, followed by the buy action when one is set. For example, "0" for a video
		// that plays, or "-1 com.lorvirel.edu.ott.child.BUY" for one that still needs buying.
		return b.isBuy + (b.buyAction == null ? "" : " " + b.buyAction);
	}

	@Test
	public void pagesRelatedAndPlayWholeList() throws Exception {
		Activity a = launch(detail(VideoDetailActivity.class, "30101", "30101001"));
		ListView list = (ListView) a.findViewById(R.id.video_player_list);
		View count = a.findViewById(R.id.page_count);
		assertEquals("动物世界", text(a.findViewById(R.id.video_name)));
		// 20 videos, 9 a page: 3 pages, numbered 01-09, 10-18, 19-20
		assertEquals("1/3", text(count));
		assertEquals("[01, 动物世界 第1集]", rows(list).get(0));
		assertEquals(4, ((GridView) a.findViewById(R.id.guessGridView)).getAdapter().getCount());
		// down on the last row turns the page
		list.requestFocus();
		// Row 8 is the last of page 1's nine rows, so DPAD_DOWN from it turns to page 2, which
		// starts at 10.
		list.setSelection(8);
		settle(200);
		press(a, KeyEvent.KEYCODE_DPAD_DOWN);
		settle();
		assertEquals("2/3", text(count));
		assertEquals("[10, 动物世界 第10集]", rows(list).get(0));
		a.findViewById(R.id.next_page).performClick();
		settle();
		// Page 3 holds only the last two videos, 19 and 20.
		assertEquals("[[19, 动物世界 第19集], [20, 动物世界 第20集]]", rows(list).toString());
		a.findViewById(R.id.next_page).performClick();
		assertEquals("已经是最后一页了", lastToast());
		a.findViewById(R.id.previous_page).performClick();
		settle();
		assertEquals("2/3", text(count));

		// the second row of page 2 is video 11 of the whole list; the click leaves no thread behind
		long loopers = loopingThreads();
		Intent started = play(a, 1);
		assertEquals(loopers, loopingThreads());
		assertEquals(EduPlayerActivity.class.getName(), started.getComponent().getClassName());
		ArrayList<MediaBean> playList = started.getParcelableArrayListExtra("playList");
		assertEquals(20, playList.size());
		// Row 1 of page 2 is index 9 + 1 = 10, counted from zero, which is video 11. The whole
		// list of 20 is passed, and entry 10's URL ends in "11.mp4".
		assertEquals(10, started.getIntExtra("playIndex", -1));
		assertEquals(ConstantUtil.PRE_URL_VIDEO_CDN + "movie/30101001/11.mp4", playList.get(10).playUrl);

		// a related package opens its own detail screen
		GridView guess = (GridView) a.findViewById(R.id.guessGridView);
		// Grid item 1 is a picture package, so the detail screen started for it is the graphic
		// one.
		guess.performItemClick(guess.getChildAt(1), 1, 0);
		started = started(a);
		assertEquals("认识水果", ((Package) started.getSerializableExtra("package")).getPname());
		assertEquals(GraphicDetailActivity.class.getName(), started.getComponent().getClassName());
	}

	/** Threads other than this one that wait in a Looper's loop. */
	private static long loopingThreads() {
		// Counts threads, other than the test thread, with a `Looper.loop` frame in their stack.
		return Thread.getAllStackTraces().entrySet().stream().filter(e -> e.getKey() != Thread.currentThread() && Arrays
				.stream(e.getValue()).anyMatch(f -> f.getClassName().equals("android.os.Looper") && f.getMethodName().equals("loop")))
				.count();
	}

	@Test
	public void collectDoesNothingWithoutTheRelatedReply() throws Exception {
		// an audio package has no movie reply: no related packages and no collect state
		Activity a = launch(detail(VideoDetailActivity.class, "30101", "30101002"));
		// The empty view shows because there are no related packages. Without that reply the store
		// button sets no result.
		assertEquals(View.VISIBLE, a.findViewById(R.id.main_isEmpty).getVisibility());
		a.findViewById(R.id.store_button).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
	}

	@Test
	public void paidClassPlaysThreeUntilBought() throws Exception {
		Activity a = launch(detail(VideoDetailActivity.class, "30102", "30102001"));
		ListView list = (ListView) a.findViewById(R.id.video_player_list);
		// Rows 0 to 2 show the free mark and row 3 does not, so the first three videos of the paid
		// class are free.
		assertEquals(View.VISIBLE, list.getAdapter().getView(2, null, list).findViewById(R.id.video_list_item_free).getVisibility());
		assertEquals(View.GONE, list.getAdapter().getView(3, null, list).findViewById(R.id.video_list_item_free).getVisibility());
		// a free row plays; the player is told which videos still need buying
		ArrayList<MediaBean> playList = play(a, 0).getParcelableArrayListExtra("playList");
		// Entry 2 is free to play. Entry 3 carries the buy flag and action, so the player can ask
		// for the purchase itself.
		assertEquals("0", buyOf(playList.get(2)));
		assertEquals("-1 com.lorvirel.edu.ott.child.BUY", buyOf(playList.get(3)));
		// the fourth row asks to buy; confirming opens the price list for this class
		assertNull(play(a, 3));
		Dialog dialog = dialogWith("该分类为收费内容，订购后即可观看，是否立即订购？");
		dialog.findViewById(R.id.btn_buy).performClick();
		Intent order = started(a);
		assertEquals(ChannelOrderActivity.class.getName(), order.getComponent().getClassName());
		// The price list is opened for class "130102", which is the key for category 30102.
		assertEquals("130102", ((ClassInfo) order.getSerializableExtra("classInfo")).keyid);

		// once the user has bought the class, every video plays
		save("eduId", "u1");
		get("wxp_initHuanQRcode.ws?huanId=u1&entityId=130102&price=15&paymode=month");
		assertTrue(ContentServer.start().markPaid(ContentServer.start().lastOrderNum()));
		a = launch(detail(VideoDetailActivity.class, "30102", "30102001"));
		Intent started = play(a, 3);
		assertEquals(3, started.getIntExtra("playIndex", -1));
		// After the purchase even the last video, index 19, is marked as playable.
		assertEquals("0", buyOf(started.<MediaBean>getParcelableArrayListExtra("playList").get(19)));
	}
}
