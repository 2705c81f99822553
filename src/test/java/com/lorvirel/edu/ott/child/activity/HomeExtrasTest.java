package com.lorvirel.edu.ott.child.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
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
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.lorvirel.edu.ott.child.Host;
import com.lorvirel.edu.ott.child.R;
import com.lorvirel.edu.ott.child.util.AsyncImageLoader;
import com.lorvirel.edu.ott.child.util.ConstantUtil;
import com.lorvirel.edu.ott.child.util.GlobalMethod;
import com.lorvirel.edu.server.ContentServer;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Home's extras: screen saver, event poster, network changes, the task button. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class HomeExtrasTest {
	private final Context ctx = RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void server() {
		ContentServer.start();
	}

	private Activity home() throws Exception {
		GlobalMethod.savePreference(ctx, "welcomed", "welcomed");
		GlobalMethod.savePreference(ctx, ConstantUtil.PREFERENCE_KEY_AGE, "0-1");
		GlobalMethod.savePreference(ctx, "parentId", ConstantUtil.PARENT_ID_0_1);
		return Host.launch(new Intent(ctx, MainActivity.class));
	}

	@Test
	public void screenSaverOpensAfterIdleTimeAndShowsCachedImages() throws Exception {
		Activity home = home();
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		Duration almost = Duration.ofMillis(BaseActivity.SCREEN_SAVER_TIME - 1000);
		looper.idleFor(almost);
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		looper.idleFor(almost);
		assertNull(shadowOf(home).peekNextStartedActivity());
		looper.idleFor(Duration.ofMillis(2000));
		Activity screen = Host.next(home);
		assertTrue(screen instanceof ScreenActivity);
		// Its own picture, then each image that home has cached.
		int cached = AsyncImageLoader.getInstance(ctx).getCacheScreenImgs().size();
		assertTrue(cached > 0);
		GridView grid = (GridView) ((ViewGroup) screen.findViewById(R.id.scrollView)).getChildAt(0);
		assertEquals(1 + cached, grid.getAdapter().getCount());
	}

	@Test
	public void eventPosterShowsInADialog() throws Exception {
		home();
		Dialog poster = null;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.findViewById(R.id.image_welcomePoster) != null) {
				poster = d;
			}
		}
		assertNotNull(poster);
		assertTrue(poster.isShowing());
		assertNotNull(((ImageView) poster.findViewById(R.id.image_welcomePoster)).getDrawable());
	}

	private void network(boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
		ctx.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Host.settle(100);
	}

	@Test
	public void networkLossAndReturnToastAndReload() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		Activity home = home();
		Button nav1 = (Button) home.findViewById(R.id.main_btn_nav1);
		assertEquals("", nav1.getText().toString());
		network(false);
		assertEquals("网络已断开", ShadowToast.getTextOfLatestToast());
		network(true);
		assertEquals("网络已连接", ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
		Host.settle();
		assertEquals("宝宝听音乐", nav1.getText().toString());
	}

	@Test
	public void myTaskOpensTaskCentreOrToastsWhenMissing() throws Exception {
		Activity home = home();
		home.findViewById(R.id.my_task_button).performClick();
		assertEquals("任务中心未安装！！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(home).peekNextStartedActivity());
		ComponentName task = new ComponentName("com.lorvirel.edu.ott.task", "com.lorvirel.edu.ott.task.TaskActivity");
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(ctx.getPackageManager()).addActivityIfNotPresent(task);
		shadowOf(ctx.getPackageManager()).addIntentFilterForActivity(task, launcher);
		home.findViewById(R.id.my_task_button).performClick();
		Intent started = shadowOf(home).getNextStartedActivity();
		assertEquals(task, started.getComponent());
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}
}
