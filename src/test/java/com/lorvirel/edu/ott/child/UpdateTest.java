/*
 * Covers the upgrade dialog that home shows on start: its offer text, the download of the new APK
 * from the stub server and the install intent that follows. `setUp` opens home for age "0-1" and
 * keeps the dialog and its first button, and each test clicks that button through `download`.
 * `assertInstalls` checks that the install intent, the file on disk and the dialog agree. The
 * tests differ only in what already sits at the APK's path before the click: nothing, a complete
 * file, or a plain file that blocks the folder.
 */
package com.lorvirel.edu.ott.child;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;

/** The update check at home start, the download and the install. */
public class UpdateTest extends Host {
	/**
	 * The download target lives under the app's files dir, in a folder named `apkfile`.
	 */
	private final File apk = new File(context.getFilesDir(), "apkfile/ott_child_1.1.apk");
	private Activity main;
	private Dialog dialog;
	private View button;

	@Before
	public void setUp() throws Exception {
		// The update check runs when home starts, so the dialog is already showing when
		// `dialogWith` looks for it by its title text.
		main = home("0-1");
		dialog = dialogWith("升级提示");
		button = dialog.findViewById(R.id.dialog_common_hint_btn1);
	}

	/**
	 * The bytes the stub server serves for the update, read straight from disk for comparison.
	 */
	private static byte[] served() throws Exception {
		return Files.readAllBytes(new File("stubs/server/update/ott_child_1.1.apk").toPath());
	}

	private void download() {
		button.performClick();
		settle();
	}

	/**
	 * The install must be an `ACTION_VIEW` of the APK MIME type that points at the download
	 * target. Paths are compared in canonical form because the intent's URI path may spell the
	 * same file another way.
	 */
	private void assertInstalls() throws Exception {
		Intent install = started(main);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getCanonicalFile(), new File(install.getData().getPath()).getCanonicalFile());
		// The downloaded file must match the served file byte for byte, which covers both a fresh
		// download and a resumed one.
		assertArrayEquals(served(), Files.readAllBytes(apk.toPath()));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void newerVersionIsOfferedDownloadedAndInstalled() throws Exception {
		assertTrue(text(dialog.findViewById(R.id.dialog_common_hint_content)).contains("V1.1"));
		assertEquals("立即升级", text(button));
		download();
		// The progress text reaches 100% before the install starts.
		assertEquals("100%", text(dialog.findViewById(R.id.dialog_common_progress_text)));
		assertInstalls();
	}

	@Test
	public void aFileAlreadyCompleteIsInstalledAsItIs() throws Exception {
		// The server answers 416 to a resume past the end.
		apk.getParentFile().mkdirs();
		// A file that already holds every byte makes the resume start past the end.
		Files.write(apk.toPath(), served());
		download();
		assertInstalls();
	}

	@Test
	public void aFailedDownloadCanBeRetried() throws Exception {
		// A plain file where the download folder belongs makes the download fail.
		new FileOutputStream(apk.getParentFile()).close();
		download();
		assertEquals("下载失败，请重新尝试下载。", lastToast());
		assertEquals("重新下载", text(button));
		assertTrue(dialog.isShowing());
		assertNull(started(main));
		// Removing the plain file lets the second attempt create the folder and complete.
		apk.getParentFile().delete();
		download();
		assertInstalls();
	}
}
