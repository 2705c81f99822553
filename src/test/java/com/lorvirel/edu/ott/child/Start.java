package com.lorvirel.edu.ott.child;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.view.View;

import com.lorvirel.edu.server.ContentServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: `mvn -q test -Dtest=Start [-Dactivity=<class>] [-Dmodel=.. -Dro.<name>=..]`. Starts the content server, launches the
 * launcher activity (or the one named), brings up each activity that the one in front starts, then
 * prints the activity in front with its texts and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class Start {

	@Test
	public void start() throws Exception {
		ContentServer.start();
		// The device's part: -Dmodel=<model> and -Dro.<name>=<value> set its model and system properties.
		ShadowBuild.setModel(System.getProperty("model", Build.MODEL));
		for (String key : System.getProperties().stringPropertyNames()) {
			if (key.startsWith("ro.")) {
				ShadowSystemProperties.override(key, System.getProperty(key));
			}
		}
		Context context = RuntimeEnvironment.getApplication();
		// The app's own launcher is its home; the device-info program is started by name.
		String name = System.getProperty("activity", "");
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
		for (ResolveInfo info : context.getPackageManager().queryIntentActivities(launcher, 0)) {
			if (name.isEmpty() && info.activityInfo.name.startsWith(context.getPackageName())) {
				name = info.activityInfo.name;
			}
		}
		Intent intent = new Intent(Intent.ACTION_MAIN).setClassName(context, name);
		Activity front = Host.launch(intent);
		for (Activity next = Host.next(front); next != null; next = Host.next(front)) {
			front = next;
		}
		View screen = front.getWindow().getDecorView();
		System.out.println("Activity: " + front.getClass().getName());
		for (String text : Host.texts(screen)) {
			System.out.println("  " + text);
		}
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File png = new File("target/start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		if (ShadowToast.getTextOfLatestToast() != null) {
			System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
		}
		System.out.println("Screen: " + png.getAbsolutePath());
	}
}
