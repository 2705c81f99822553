package com.lorvirel.edu.ott.child;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The host's part for tests and the start: runs the main looper while requests finish, follows started activities. */
public class Host {

	/** Runs the main looper for a while so that background requests can post their results. */
	public static void settle(long millis) {
		long end = System.currentTimeMillis() + millis;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				return;
			}
		} while (System.currentTimeMillis() < end);
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void settle() {
		settle(1500);
	}

	/** Starts the activity of an intent as Android would, and lets its requests finish. */
	public static Activity launch(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).create();
		// An activity that finishes in onCreate goes no further, as on a device.
		if (!controller.get().isFinishing()) {
			controller.start().postCreate(null).resume().visible();
		}
		Activity activity = controller.get();
		settle();
		return activity;
	}

	/** The activity that the given one started, brought up in turn, or null. */
	public static Activity next(Activity from) throws ClassNotFoundException {
		Intent started = shadowOf(from).getNextStartedActivity();
		return started == null || started.getComponent() == null ? null : launch(started);
	}

	/** The texts of the visible text views under a view. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		if (view.getVisibility() != View.VISIBLE) {
			return out;
		}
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
