/*
 * Robolectric tests of the audio detail screen. They cover playing a package's tracks in sequence,
 * with pause, resume and wrap-around back to the first track, and the local history row and server
 * report that playback leaves. They also cover the dialogs shown when loading the track list or
 * playing a track fails. Every ShadowMediaPlayer the screen creates is collected in players in
 * creation order, so a test reads each track's data source and state from there. playOn advances
 * the main looper's clock and then polls with settle until the n-th player has started.
 */
package com.lorvirel.edu.ott.child;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.ImageView;

import com.lorvirel.edu.ott.child.activity.AudioDetailActivity;
import com.lorvirel.edu.ott.child.bean.Package;
import com.lorvirel.edu.ott.child.dbmanage.DbManageImpl;
import com.lorvirel.edu.ott.child.util.ConstantUtil;
import com.lorvirel.edu.server.ContentServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Audio detail, its tracks in turn and its failures. */
public class AudioDetailTest extends Host {
	/**
	 * Filled by the create listener set in setUp, so index n-1 is the n-th player the screen made.
	 * JUnit builds a new test instance per method, so the list starts empty in every test.
	 */
	private final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();

	@Before
	public void setUp() {
		// Every track is 5 s long and prepares at once; the players the screen makes are kept.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
	}

	/** Runs the clock on, then waits until the screen has started its n-th player (the ticks of its progress timer are real time). */
	private void playOn(long millis, int n) {
		// idleFor moves the looper's clock, which drives the shadow player's position and its
		// completion at the track's 5000 ms length.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		// At most 100 rounds of settle(50), about 5 s of real time. The loop stops early once the
		// n-th player exists and is STARTED; otherwise it falls through without failing, and the
		// next assertion reports the problem.
		for (int i = 0; i < 100 && (players.size() < n || players.get(n - 1).getState() != ShadowMediaPlayer.State.STARTED); i++) {
			settle(50);
		}
	}

	private DataSource track(int k) {
		// The data source the screen is expected to give its player for track k: the CDN prefix,
		// the pid 30101002 and k.mp3.
		return DataSource.toDataSource(ConstantUtil.PRE_URL_VIDEO_CDN + "audio/30101002/" + k + ".mp3");
	}

	@Test
	public void tracksPlayInTurnWithHistory() throws Exception {
		save("eduId", "u1");
		Activity a = launch(detail(AudioDetailActivity.class, "30101", "30101002"));
		playOn(0, 1);
		assertEquals("摇篮曲 第1首", text(a.findViewById(R.id.title)));
		assertNotNull(((ImageView) a.findViewById(R.id.empty_item)).getDrawable());
		ShadowMediaPlayer first = players.get(0);
		assertEquals(ShadowMediaPlayer.State.STARTED, first.getState());
		assertEquals("00:05", text(a.findViewById(R.id.audio_total_time)));
		// Two more seconds of clock; settle then gives the real-time progress timer a chance to
		// tick, so the done label reads 00:02.
		playOn(2000, 1);
		settle();
		assertEquals("00:02", text(a.findViewById(R.id.audio_done_time)));
		// pause holds the progress, play goes on
		a.findViewById(R.id.play_btn).performClick();
		assertEquals(ShadowMediaPlayer.State.PAUSED, first.getState());
		// While paused, 2 s more of clock must leave the label at 00:02.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		settle();
		assertEquals("00:02", text(a.findViewById(R.id.audio_done_time)));
		a.findViewById(R.id.play_btn).performClick();
		assertEquals(ShadowMediaPlayer.State.STARTED, first.getState());
		// each track that ends starts the next; after the fifth the first comes again
		playOn(3000, 2);
		// n runs from 3 to 6: tracks 3, 4 and 5, then a sixth player that wraps back to track 1.
		for (int n = 3; n <= 6; n++) {
			playOn(5000, n);
		}
		List<DataSource> played = new ArrayList<DataSource>();
		for (ShadowMediaPlayer p : players) {
			played.add(p.getDataSource());
		}
		assertEquals(Arrays.asList(track(1), track(2), track(3), track(4), track(5), track(1)), played);
		// The first player has been released, not reused; the wrapped track 1 plays on a new
		// player.
		assertEquals(ShadowMediaPlayer.State.END, first.getState());

		// kept locally under the age it was opened for, and reported for the user
		Package kept = new DbManageImpl(a).getHistoryInfo("30101002");
		// The row keeps the package name and, as its sign, the age 0-1 that detail() stored.
		assertEquals("摇篮曲 0-1", kept.getPname() + " " + kept.getSign());
		// The server's play history for user u1, the eduId saved at the start, holds just this
		// pid.
		assertEquals(Arrays.asList("30101002"), ContentServer.start().playHistory("u1"));
	}

	@Test
	public void aTrackPreparedWhilePausedStartsOnResume() throws Exception {
		// Preparation takes 1000 ms of clock here, so the player is still preparing when the
		// screen is paused.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 1000));
		ActivityController<AudioDetailActivity> screen = Robolectric
				.buildActivity(AudioDetailActivity.class, detail(AudioDetailActivity.class, "30101", "30101002")).setup();
		settle();
		screen.pause();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		// After the 1 s of clock the player has prepared, but a paused screen does not start it.
		assertEquals(ShadowMediaPlayer.State.PREPARED, players.get(0).getState());
		screen.resume();
		// Resuming starts the already prepared player without further clock time.
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
	}

	@Test
	public void failedLoadOrUnplayableTrackClosesTheScreen() throws Exception {
		// the server has no audio under a movie's pid: reload or go back
		Activity a = launch(detail(AudioDetailActivity.class, "30101", "30101001"));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("数据加载失败，请检查网络后重新加载", shadowOf(dialog).getMessage().toString());
		a.findViewById(R.id.store_button).performClick(); // no collect state: nothing happens
		// The result code stays at its default, which shows the click did nothing.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
		// The positive button reloads, which fails again and shows a new dialog; that dialog's
		// negative button then finishes the screen.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertNotSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		settle(100);
		assertTrue(a.isFinishing());
		// No track list loaded, so no player was ever created.
		assertEquals(0, players.size());

		// a track the player fails on: the dialog, and no next track
		a = launch(detail(AudioDetailActivity.class, "30101", "30101002"));
		// Simulates the player reporting an error on the first track.
		players.get(0).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		settle(100);
		assertEquals("加载音乐失败！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(1, players.size());

		// a track of unknown length
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(-1, 0));
		a = launch(detail(AudioDetailActivity.class, "30101", "30101002"));
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("加载音乐失败！", shadowOf(dialog).getMessage().toString());
		// In this dialog, the positive button closes the screen.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle(100);
		assertTrue(a.isFinishing());
	}
}
