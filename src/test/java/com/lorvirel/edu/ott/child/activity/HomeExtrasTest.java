/*
 * Tests home's side features under Robolectric, with the main looper's clock moved by hand. The
 * screen saver starts only after `BaseActivity.SCREEN_SAVER_TIME` passes with no key press, and it
 * shows its own picture plus each image that `AsyncImageLoader` has cached. Network changes are
 * faked by setting the active `NetworkInfo` and broadcasting `CONNECTIVITY_ACTION`, which makes
 * home toast and then reload. The task button starts another app's launcher activity only when the
 * package manager can resolve it.
 */
package com.lorvirel.edu.ott.child.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.lorvirel.edu.ott.child.Host;
import com.lorvirel.edu.ott.child.R;
import com.lorvirel.edu.ott.child.adapter.PackageAdapter;
import com.lorvirel.edu.ott.child.util.AsyncImageLoader;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Home's extras: screen saver, event poster, network changes, the task button. */
public class HomeExtrasTest extends Host {

	@Test
	public void screenSaverOpensAfterIdleTimeAndShowsCachedImages() throws Exception {
		Activity home = home("0-1");
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// A key press one second before the timeout restarts the count. Two spans of "almost" then
		// total more than the timeout, yet nothing starts. Two more seconds pass the full time
		// measured from the key press.
		Duration almost = Duration.ofMillis(BaseActivity.SCREEN_SAVER_TIME - 1000);
		looper.idleFor(almost);
		press(home, KeyEvent.KEYCODE_MENU);
		looper.idleFor(almost);
		assertNull(shadowOf(home).peekNextStartedActivity());
		looper.idleFor(Duration.ofMillis(2000));
		Activity screen = next(home);
		assertTrue(screen instanceof ScreenActivity);
		// Its own picture, then each image that home has cached.
		int cached = AsyncImageLoader.getInstance(context).getCacheScreenImgs().size();
		assertTrue(cached > 0);
		GridView grid = (GridView) ((ViewGroup) screen.findViewById(R.id.scrollView)).getChildAt(0);
		// The grid holds one entry for the saver's own picture plus one for each cached image.
		assertEquals(1 + cached, grid.getAdapter().getCount());
	}

	@Test
	public void eventPosterShowsInADialog() throws Exception {
		home("0-1");
		Dialog poster = null;
		// Keeps the last showing dialog that holds the poster image view. If none is found,
		// `poster` stays null and the next line fails.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && d.findViewById(R.id.image_welcomePoster) != null) {
				poster = d;
			}
		}
		assertNotNull(((ImageView) poster.findViewById(R.id.image_welcomePoster)).getDrawable());
	}

	private void network(boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Connected means an active Wi-Fi network. Disconnected means there is no active network
		// at all, which is null.
		shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
		// The broadcast makes home's receiver read the faked state, and `settle` lets its toast
		// and reload start.
		context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		settle(100);
	}

	@Test
	public void networkLossAndReturnToastAndReload() throws Exception {
		// The network is already down when home opens, so the first navigation button stays empty
		// until a reload.
		network(false);
		Activity home = home("0-1");
		View nav1 = home.findViewById(R.id.main_btn_nav1);
		assertEquals("", text(nav1));
		network(false);
		assertEquals("网络已断开", lastToast());
		network(true);
		assertEquals("网络已连接", lastToast());
		// Five seconds of looper time let the delayed reload run and fill the navigation.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
		settle();
		assertEquals("宝宝听音乐", text(nav1));
		// Reloaded again once the grid is filled: page one is not added twice.
		network(false);
		network(true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
		settle();
		// Forty items means the second reload replaced page one instead of adding it again.
		assertEquals(40, ((PackageAdapter) ((GridView) home.findViewById(R.id.main_gv1)).getAdapter()).getData().size());
	}

	@Test
	public void myTaskOpensTaskCentreOrToastsWhenMissing() throws Exception {
		Activity home = home("0-1");
		// No activity is registered for the task app yet, so the click only toasts and starts
		// nothing.
		home.findViewById(R.id.my_task_button).performClick();
		assertEquals("任务中心未安装！！", lastToast());
		assertNull(shadowOf(home).peekNextStartedActivity());
		ComponentName task = new ComponentName("com.lorvirel.edu.ott.task", "com.lorvirel.edu.ott.task.TaskActivity");
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		// Registering the component with a main/launcher filter makes it resolvable, so the next
		// click starts it.
		shadowOf(context.getPackageManager()).addActivityIfNotPresent(task);
		shadowOf(context.getPackageManager()).addIntentFilterForActivity(task, launcher);
		home.findViewById(R.id.my_task_button).performClick();
		Intent started = started(home);
		assertEquals(task, started.getComponent());
		// The task app is started with `FLAG_ACTIVITY_NEW_TASK`, so it runs in its own task.
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}
}
