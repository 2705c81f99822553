/*
 * Base class for the app's Robolectric tests, with the helpers they share. It reads content-server
 * replies over HTTP, stores preferences, and builds home and detail intents. It launches
 * activities through their lifecycle and runs the main looper with real-time waits so background
 * requests can post their results. It also reads texts, toasts, dialogs and started intents. A
 * test usually saves preferences, launches (which ends in settle), queries views, and follows the
 * intents an activity fires with started or next.
 */
package com.lorvirel.edu.ott.child;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lorvirel.edu.ott.child.activity.MainActivity;
import com.lorvirel.edu.ott.child.bean.ClassInfo;
import com.lorvirel.edu.ott.child.bean.Package;
import com.lorvirel.edu.ott.child.bean.Packages;
import com.lorvirel.edu.ott.child.util.ConstantUtil;
import com.lorvirel.edu.ott.child.util.GlobalMethod;
import com.lorvirel.edu.server.ContentServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Assert;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The base of the tests and the start: Robolectric on a TV-sized screen, the content server emptied (of orders,
 * favourites and history) before each test, the main looper run while requests finish, started activities followed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public abstract class Host extends Assert {
	/**
	 * The Robolectric application, the same context that the static helpers fetch through
	 * RuntimeEnvironment.
	 */
	protected final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void server() {
		// JUnit runs superclass @Before methods first, so the reset comes before every subclass's
		// own setup.
		ContentServer.start().reset();
	}

	/** A reply of the content server. */
	public static String get(String path) throws IOException {
		// openStream issues a GET; the whole body is read and decoded as UTF-8, and
		// try-with-resources closes the stream even when reading fails.
		try (InputStream in = new URL(ConstantUtil.PRE_URL_FOR_ANDROID + path).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	public static void save(String preference, String value) {
		GlobalMethod.savePreference(RuntimeEnvironment.getApplication(), preference, value);
	}

	/** Home for an age, its welcome screen already seen. */
	public static Activity home(String age) throws ClassNotFoundException {
		save(ConstantUtil.PREFERENCE_KEY_AGE, age);
		// parentId follows the age: 1-3 gets PARENT_ID_1_3, and every other age gets
		// PARENT_ID_0_1.
		save("parentId", "1-3".equals(age) ? ConstantUtil.PARENT_ID_1_3 : ConstantUtil.PARENT_ID_0_1);
		save("welcomed", "welcomed");
		return launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
	}

	/** A screen's intent with the extras that home puts for age 0-1 (stored): the package (sign = age) and its class. */
	public static Intent detail(Class<?> screen, String classId, String pid) throws IOException {
		// Stores age 0-1 so the preference matches the sign put on the package.
		save(ConstantUtil.PREFERENCE_KEY_AGE, "0-1");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		// Fetches up to 99 packages of the class and adds the one whose pid matches. With no match
		// there is no package extra; with a repeated pid, the last one wins.
		for (Package p : JSON.parseObject(get("ottchild_queryPackageByClassId.ws?pageNo=1&pageSize=99&classId=" + classId), Packages.class).getInfo()) {
			if (p.getPid().equals(pid)) {
				p.setSign("0-1");
				intent.putExtra("package", p);
			}
		}
		// Looks the class up among the classifications under parentId 30001; no match leaves
		// classInfo unset.
		for (ClassInfo c : JSON.parseArray(get("ottchild_queryClassification.ws?parentId=30001"), ClassInfo.class)) {
			if (c.id.equals(classId)) {
				intent.putExtra("classInfo", c);
			}
		}
		return intent;
	}

	public static void press(Activity activity, int keyCode) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		// Down then up makes a full press, followed by 100 ms of settle.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		settle(100);
	}

	public static void click(AdapterView<?> view, int position) {
		// The row view comes from the adapter itself, so positions that are not laid out can be
		// clicked too; the position also serves as the id.
		view.performItemClick(view.getAdapter().getView(position, null, view), position, position);
	}

	public static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	/** The text of the last toast shown, or null. */
	public static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The dialog on screen that shows the given text, or null. */
	public static Dialog dialogWith(String text) {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// Only dialogs still showing count, and the first match in shown order is returned.
			if (dialog.isShowing() && texts(dialog.getWindow().getDecorView()).contains(text)) {
				return dialog;
			}
		}
		return null;
	}

	/** Runs the main looper for a while so that background requests can post their results. */
	public static void settle(long millis) {
		// A wall-clock deadline. Looper idles alternate with 25 ms sleeps so worker threads can
		// finish and post; because of the do-while, a zero wait still runs one round.
		long end = System.currentTimeMillis() + millis;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				// An interrupt ends the wait at once and skips the final idle.
				return;
			}
		} while (System.currentTimeMillis() < end);
		// A last idle runs whatever was posted during the final sleep.
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void settle() {
		// 1.5 s of real time, the default wait for a request.
		settle(1500);
	}

	/** Starts the activity of an intent as Android would, and lets its requests finish. */
	public static Activity launch(Intent intent) throws ClassNotFoundException {
		// The class comes from the intent's component, so the intent must name one explicitly.
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).create();
		// An activity that finishes in onCreate goes no further, as on a device.
		if (!controller.get().isFinishing()) {
			// The remaining lifecycle steps follow create in the order a device uses.
			controller.start().postCreate(null).resume().visible();
		}
		Activity activity = controller.get();
		// settle runs even for an activity that finished in onCreate, so its pending posts still
		// run.
		settle();
		return activity;
	}

	/** The intent of the next activity that the given one started, or null. */
	public static Intent started(Activity from) {
		// Each call takes the next queued intent off the list, so repeated calls walk through the
		// started activities and return null once none remain.
		return shadowOf(from).getNextStartedActivity();
	}

	/** The activity that the given one started, brought up in turn, or null. */
	public static Activity next(Activity from) throws ClassNotFoundException {
		Intent started = started(from);
		// An intent without a component gives null instead of being launched.
		return started == null || started.getComponent() == null ? null : launch(started);
	}

	/** The texts of the visible text views under a view. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		// A view that is not VISIBLE hides its whole subtree, whether INVISIBLE or GONE.
		if (view.getVisibility() != View.VISIBLE) {
			return out;
		}
		// Empty texts are skipped; children are walked in order, which gives a depth-first list.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				out.addAll(texts(group.getChildAt(i)));
			}
		}
		return out;
	}
}
