/*
 * Runs the app interactively from Maven rather than asserting anything. It applies the device
 * model and any `ro.*` system properties given on the command line, then launches the chosen
 * activity or the app's own launcher activity. It follows each activity that the front one starts
 * until none is started, then prints the front activity's class, its texts and the last toast. The
 * front screen is drawn to `target/start.png`, which needs the native graphics mode set on the
 * class.
 */
package com.lorvirel.edu.ott.child;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * The start: `mvn -q test -Dtest=Start [-Dactivity=<class>] [-Dmodel=.. -Dro.<name>=..]`. Launches the launcher activity
 * (or the one named), brings up each activity that the one in front starts, prints the one in front with its texts and
 * writes target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends Host {

	@Test
	public void start() throws Exception {
		// The device's part: -Dmodel=<model> and -Dro.<name>=<value> set its model and system properties.
		ShadowBuild.setModel(System.getProperty("model", Build.MODEL));
		// Every `-Dro.<name>` JVM property becomes a system property override with the same key
		// and value.
		for (String key : System.getProperties().stringPropertyNames()) {
			if (key.startsWith("ro.")) {
				ShadowSystemProperties.override(key, System.getProperty(key));
			}
		}
		// The app's own launcher is its home; the device-info program is started by name.
		String name = System.getProperty("activity", "");
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
		for (ResolveInfo info : context.getPackageManager().queryIntentActivities(launcher, 0)) {
			// This applies only when no `-Dactivity` was given. The first launcher entry whose
			// class lies in the app's package is taken, and later ones are ignored because `name`
			// is no longer empty.
			if (name.isEmpty() && info.activityInfo.name.startsWith(context.getPackageName())) {
				name = info.activityInfo.name;
			}
		}
		Intent intent = new Intent(Intent.ACTION_MAIN).setClassName(context, name);
		Activity front = launch(intent);
		// Each round moves to the activity that the current front one started, and stops when
		// `next` returns null. A splash screen that opens home is therefore followed through to
		// home.
		for (Activity next = next(front); next != null; next = next(front)) {
			front = next;
		}
		View screen = front.getWindow().getDecorView();
		System.out.println("Activity: " + front.getClass().getName());
		for (String text : texts(screen)) {
			System.out.println("  " + text);
		}
		// The bitmap takes the decor view's laid-out size, so the picture shows exactly the front
		// screen.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File png = new File("target/start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// `lastToast` is printed only when a toast was shown during the run.
		if (lastToast() != null) {
			System.out.println("Toast: " + lastToast());
		}
		System.out.println("Screen: " + png.getAbsolutePath());
	}
}
