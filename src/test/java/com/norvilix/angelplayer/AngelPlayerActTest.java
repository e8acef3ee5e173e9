/*
 * Starts AngelPlayerAct the way the app does, through UnityPlayerNativeGActivity or
 * AngelPlayerManager, and plays files whose length and errors come from ShadowMediaPlayer. The
 * helpers create an empty file under angel/ on mounted external storage and register its
 * MediaInfo. They also pick up the intent the caller started for result and advance the main
 * looper, so playback time passes only during idle calls. Each test reads the finished player's
 * result code and the list of paths it played to the end.
 */
package com.norvilix.angelplayer;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norvilix.angelplayer.vo.StateData;
import com.norvilix.ppoyo.pororoPhone.AppLauncher;
import com.norvilix.ppoyo.pororoPhone.UnityPlayerNativeGActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AngelPlayerActTest {

	private Activity caller;

	@Before
	public void setUp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// A plain activity to launch the player from, so the intent it starts can be read back.
		caller = Robolectric.buildActivity(Activity.class).setup().get();
	}

	static String media(String name, ShadowMediaPlayer.MediaInfo info) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), "angel/" + name);
		file.getParentFile().mkdirs();
		// The file stays empty; ShadowMediaPlayer supplies the duration and any scheduled error
		// for its path.
		new FileOutputStream(file).close();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), info);
		return file.getPath();
	}

	static ActivityController<AngelPlayerAct> player(Activity caller) {
		// Takes the intent the caller last started for result and runs it through setup as a real
		// AngelPlayerAct.
		Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(AngelPlayerAct.class, intent).setup();
	}

	static void idle(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static ArrayList<String> played(Activity player) {
		return shadowOf(player).getResultIntent().getStringArrayListExtra(Constants.INTENTKEY_ANGELPLAYER_PLAYEDLIST);
	}

	private static String text(Activity player, int id) {
		return ((TextView) player.findViewById(id)).getText().toString();
	}

	@Test
	public void angelPlayerStartPlaysTheFileAndTellsUnityAtItsEnd() throws Exception {
		UnityPlayerNativeGActivity app = AppLauncher.launch();
		String path = media("a.mp4", new ShadowMediaPlayer.MediaInfo(3000, 0));
		app.angelPlayerStart(path);
		ShadowActivity.IntentForResult started = shadowOf(app).getNextStartedActivityForResult();
		AngelPlayerAct player = Robolectric.buildActivity(AngelPlayerAct.class, started.intent).setup().get();
		// 3500 ms of looper time is past the 3000 ms duration, so playback reaches its end.
		idle(3500);

		assertTrue(player.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(player).getResultCode());
		assertEquals(Collections.singletonList(path), played(player));
		// Hands the player's result back to the launching activity, which then sends the end
		// message to Unity.
		shadowOf(app).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(player).getResultIntent());
		assertTrue(AppLauncher.unityMessages().contains("NativeManager AngelPlayerEnd "));
	}

	@Test
	public void aBunchPlaysInOrderAndReturnsEveryContent() throws Exception {
		ArrayList<String> bunch = new ArrayList<String>(Arrays.asList(
				media("one.mp4", new ShadowMediaPlayer.MediaInfo(2000, 0)),
				media("two.mp4", new ShadowMediaPlayer.MediaInfo(4000, 0))));
		new AngelPlayerManager(caller).startPlayContentBunchForResult(bunch, 1);
		AngelPlayerAct player = player(caller).get();
		// 2500 ms is past the first file's 2000 ms, so the second file is loaded and its 4000 ms
		// length shows as 00:04 while the player stays open.
		idle(2500);
		assertFalse(player.isFinishing());
		assertEquals("00:04", text(player, R.id.time));
		// Another 4000 ms finishes the second file, and both paths come back in play order.
		idle(4000);

		assertEquals(Activity.RESULT_OK, shadowOf(player).getResultCode());
		assertEquals(bunch, played(player));
	}

	@Test
	public void aLocalFileResumesItsSavedPlayTimeAndSavesItOnPause() throws Exception {
		String path = media("c.mp4", new ShadowMediaPlayer.MediaInfo(20000, 0));
		// A saved position of 5000 ms; after 2000 ms of play, pause stores 7000.
		StateLogger.savePlayState(path, StateData.toJson(5000));
		new AngelPlayerManager(caller).startPlayContentForResult(path, 1);
		ActivityController<AngelPlayerAct> player = player(caller);
		idle(2000);
		player.pause();
		assertEquals(7000, StateLogger.getPlayState(path).getPlayTime());

		player.resume();
		player.get().findViewById(R.id.pause).performClick();
		// From 7000, the remaining 13000 ms of the 20000 ms file run out within 14000 ms, and the
		// stored position is 0 once the file has ended.
		idle(14000);
		assertTrue(player.get().isFinishing());
		assertEquals(0, StateLogger.getPlayState(path).getPlayTime());
	}

	@Test
	public void theControllerPausesSeeksAndSkips() throws Exception {
		new AngelPlayerManager(caller).startPlayContentBunchForResult(new ArrayList<String>(Arrays.asList(
				media("d.mp4", new ShadowMediaPlayer.MediaInfo(60000, 0)),
				media("e.mp4", new ShadowMediaPlayer.MediaInfo(90000, 0)))), 1);
		AngelPlayerAct player = player(caller).get();
		idle(0);
		// Pausing first keeps playback still, so only the buttons move the position: two
		// fast-forwards and one rewind end at 10 s, and the 5000 ms idle leaves that unchanged.
		player.findViewById(R.id.pause).performClick();
		for (int id : new int[] { R.id.ffwd, R.id.ffwd, R.id.rew }) {
			player.findViewById(id).performClick();
			idle(0);
		}
		idle(5000);
		assertEquals("00:10", text(player, R.id.time_current));
		SeekBar bar = (SeekBar) player.findViewById(R.id.sb_mediacontroller_progress);
		// A user seek to 30000 ms, then the pause button again and 1500 ms of play, gives 31500
		// ms, shown as 00:31.
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 30000, true);
		player.findViewById(R.id.pause).performClick();
		idle(1500);
		assertEquals("00:31", text(player, R.id.time_current));

		player.findViewById(R.id.next).performClick();
		idle(1000);
		// next loads the 90000 ms file (01:30) and prev returns to the 60000 ms one (01:00).
		assertEquals("01:30", text(player, R.id.time));
		player.findViewById(R.id.prev).performClick();
		idle(1000);
		assertEquals("01:00", text(player, R.id.time));
		player.onBackPressed();
		assertEquals(Activity.RESULT_OK, shadowOf(player).getResultCode());
		// Leaving with back still returns RESULT_OK, but the list is empty because no file played
		// to its end.
		assertTrue(played(player).isEmpty());
	}

	@Test
	public void aMediaErrorShowsTheMessageAndCancels() throws Exception {
		ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(10000, 0);
		info.scheduleErrorAtOffset(1000, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		new AngelPlayerManager(caller).startPlayContentForResult(media("f.mp4", info), 1);
		AngelPlayerAct player = player(caller).get();
		// The error scheduled at 1000 ms has fired by 1500 ms.
		idle(1500);

		assertEquals(player.getString(R.string.error_message), ShadowToast.getTextOfLatestToast());
		assertTrue(player.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(player).getResultCode());
	}

	@Test
	public void aDrmPlayWhoseRightsAreRefusedEndsCancelledUnplayed() throws Exception {
		new AngelPlayerManager(caller).drmStartPlayContentForResult("device", media("g.mp4", new ShadowMediaPlayer.MediaInfo(3000, 0)), 1);
		AngelPlayerAct player = player(caller).get();
		idle(1000);

		assertEquals(player.getString(R.string.drm_not_acquired), ShadowToast.getTextOfLatestToast());
		assertTrue(player.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(player).getResultCode());
		// 00:00 shows that no duration was loaded for the file.
		assertEquals("00:00", text(player, R.id.time));
	}
}
