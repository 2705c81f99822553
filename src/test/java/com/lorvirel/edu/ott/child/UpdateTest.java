package com.lorvirel.edu.ott.child;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lorvirel.edu.ott.child.activity.MainActivity;
import com.lorvirel.edu.ott.child.util.ConstantUtil;
import com.lorvirel.edu.ott.child.util.GlobalMethod;
import com.lorvirel.edu.server.ContentServer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The update check at home start, the download and the install (job 12). */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	private final Context ctx = RuntimeEnvironment.getApplication();
	private final File apk = new File(ctx.getFilesDir(), "apkfile/ott_child_1.1.apk");
	private Activity home;

	@BeforeClass
	public static void server() {
		ContentServer.start();
	}

	private static byte[] served() throws Exception {
		return Files.readAllBytes(new File("stubs/server/update/ott_child_1.1.apk").toPath());
	}

	/** Starts home and returns the update dialog that the check brings up. */
	private Dialog updateDialog() throws Exception {
		GlobalMethod.savePreference(ctx, ConstantUtil.PREFERENCE_KEY_AGE, "0-1");
		GlobalMethod.savePreference(ctx, "parentId", "30001");
		GlobalMethod.savePreference(ctx, "welcomed", "welcomed");
		home = Host.launch(new Intent(ctx, MainActivity.class));
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && Host.texts(d.getWindow().getDecorView()).contains("升级提示")) {
				return d;
			}
		}
		throw new AssertionError("no update dialog");
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	/** The install intent that the download ended with, checked for the file it names. */
	private void assertInstalls(Dialog d) throws Exception {
		Intent install = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getCanonicalFile(), new File(install.getData().getPath()).getCanonicalFile());
		assertArrayEquals(served(), Files.readAllBytes(apk.toPath()));
		assertFalse(d.isShowing());
	}

	@Test
	public void newerVersionIsOfferedDownloadedAndInstalled() throws Exception {
		Dialog d = updateDialog();
		assertTrue(text(d, R.id.dialog_common_hint_content).contains("V1.1"));
		assertEquals("立即升级", text(d, R.id.dialog_common_hint_btn1));
		d.findViewById(R.id.dialog_common_hint_btn1).performClick();
		Host.settle();
		assertEquals(View.VISIBLE, d.findViewById(R.id.dialog_common_progress_layout).getVisibility());
		assertEquals("100%", text(d, R.id.dialog_common_progress_text));
		assertInstalls(d);
	}

	@Test
	public void aFileAlreadyCompleteIsInstalledAsItIs() throws Exception {
		Dialog d = updateDialog();
		// The server answers 416 to a resume past the end.
		apk.getParentFile().mkdirs();
		Files.write(apk.toPath(), served());
		d.findViewById(R.id.dialog_common_hint_btn1).performClick();
		Host.settle();
		assertInstalls(d);
	}

	@Test
	public void aFailedDownloadCanBeRetried() throws Exception {
		Dialog d = updateDialog();
		// A plain file where the download folder belongs makes the download fail.
		new FileOutputStream(apk.getParentFile()).close();
		d.findViewById(R.id.dialog_common_hint_btn1).performClick();
		Host.settle();
		assertEquals("下载失败，请重新尝试下载。", ShadowToast.getTextOfLatestToast());
		assertEquals("重新下载", text(d, R.id.dialog_common_hint_btn1));
		assertTrue(d.isShowing());
		assertNull(shadowOf(home).getNextStartedActivity());
		apk.getParentFile().delete();
		d.findViewById(R.id.dialog_common_hint_btn1).performClick();
		Host.settle();
		assertInstalls(d);
	}
}
