/*
 * Runs AngelPlayerManager's progressive download against a local server while the player activity
 * it starts plays the file written to the named target. A registered ProgressiveDownloadListener
 * records init and complete events in heard. ShadowMediaPlayer gives the target path a 90000 ms
 * length, so playback time is driven by idling the main looper. The listener is registered in
 * setUp, and tearDown removes it and stops the server.
 */
package com.norvilix.angelplayer;

import android.app.Activity;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.norvilix.angelplayer.progressivedownload.ProgressiveDownloadListener;
import com.norvilix.ppoyo.downloader.ContentServer;
import com.norvilix.ppoyo.pororoPhone.AppLauncher;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProgressiveDownloadTest {

	private static final byte[] BODY = new byte[700 * 1024];

	private HttpServer server;
	private String base;
	private Activity caller;
	private File target;
	private final List<String> heard = new ArrayList<String>();
	private final ProgressiveDownloadListener listener = new ProgressiveDownloadListener() {
		public void onInitBuffer() {
			heard.add("init");
		}

		public void onDownloadComplete() {
			heard.add("complete");
		}
	};

	@Before
	public void setUp() throws Exception {
		// Filled with 7s so that comparing it with the written file proves real content arrived,
		// not a file of zeros.
		Arrays.fill(BODY, (byte) 7);
		server = ContentServer.serve("/v.mp4", BODY);
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		target = new File(Environment.getExternalStorageDirectory(), "dl/v.mp4");
		// Gives the target path a 90 s length for ShadowMediaPlayer; the first test idles past
		// that to end playback.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(target.getPath()), new ShadowMediaPlayer.MediaInfo(90000, 0));
		caller = Robolectric.buildActivity(Activity.class).setup().get();
		AngelPlayerManager.listenDownload(caller, listener);
	}

	@After
	public void tearDown() {
		AngelPlayerManager.cancelListenDownload(caller, listener);
		server.stop(0);
	}

	@Test
	public void aDownloadIsWrittenToTheNamedFileAndHeardWhilePlaying() throws Exception {
		new AngelPlayerManager(caller).startProgressiveDownload(null, base + "/v.mp4", target.getParent(), "v.mp4", 1);
		Activity player = AngelPlayerActTest.player(caller).get();
		// Waits until both events are heard, since the transfer over a real socket takes
		// wall-clock time that idling the looper does not control.
		AppLauncher.await(() -> heard.size() == 2);

		assertEquals(Arrays.asList("init", "complete"), heard);
		assertArrayEquals(BODY, Files.readAllBytes(target.toPath()));
		// Once the download is complete, the loading indicator is hidden.
		assertEquals(View.GONE, player.findViewById(R.id.progressiveloading).getVisibility());
		AngelPlayerActTest.idle(91000);
		assertEquals(Activity.RESULT_OK, shadowOf(player).getResultCode());
		// The played list holds the URL that was requested, not the local file path.
		assertEquals(Collections.singletonList(base + "/v.mp4"), AngelPlayerActTest.played(player));
	}

	@Test
	public void aPreviewStopsAtThePreviewTime() throws Exception {
		new AngelPlayerManager(caller).startProgressiveDownloadForPreview(null, base + "/v.mp4", target.getParent(), "v.mp4", 1);
		Activity player = AngelPlayerActTest.player(caller).get();
		AppLauncher.await(() -> heard.size() == 2);
		// 62000 ms is past the one-minute preview point, so the preview panel is shown and the
		// position stays at 01:00.
		AngelPlayerActTest.idle(62000);

		assertEquals(View.VISIBLE, player.findViewById(R.id.rl_preview).getVisibility());
		assertEquals("01:00", ((TextView) player.findViewById(R.id.time_current)).getText().toString());
	}

	@Test
	public void aFailedDownloadTellsToCheckTheNetworkAndCancels() throws Exception {
		new AngelPlayerManager(caller).startProgressiveDownload(null, base + "/missing.mp4", target.getParent(), "v.mp4", 1);
		Activity player = AngelPlayerActTest.player(caller).get();
		AppLauncher.await(player::isFinishing);

		assertEquals(player.getString(R.string.angel_network_common), ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(player).getResultCode());
		// The server answers 404 for /missing.mp4, and no init event is heard before the failure.
		assertTrue(heard.isEmpty());
	}
}
