/*
 * Runs ContentDownloadManager against a DownloadService registered with Robolectric and the local
 * ContentServer, and records each listener call as text for the asserts. setUp starts the server,
 * which also mounts roomy storage, then creates the manager and idles the main looper. download
 * queues items, starts them and waits until the manager is no longer downloading. Items are saved
 * under content in the app's files dir.
 */
package com.norvilix.ppoyo.downloader;

import android.os.Environment;
import android.os.Looper;

import com.norvilix.ppoyo.pororoPhone.AppLauncher;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * ContentDownloadManager's calls against a bound DownloadService, and the events its listener gets
 * (each recorded as "method fileName args...").
 */
@RunWith(RobolectricTestRunner.class)
public class ContentDownloadManagerTest {

	private HttpServer server;
	private ContentDownloadManager cdm;
	private File dir;
	/**
	 * Listener calls and the test thread's reads both go through this list's lock.
	 */
	private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

	@Before
	public void setUp() throws Exception {
		server = ContentServer.start();
		AppLauncher.registerDownloadService();
		cdm = new ContentDownloadManager(RuntimeEnvironment.getApplication());
		cdm.setOnDownloadStateListener((ContentDownloadManager.OnDownloadStateListener) Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class<?>[] {ContentDownloadManager.OnDownloadStateListener.class}, (proxy, method, args) -> {
					String event = method.getName();
					for (Object arg : args)
						event += " " + (arg instanceof DownloadableItem ? ((DownloadableItem) arg).m_strFileName : arg);
					events.add(event);
					return null;
				}));
		// Lets the service binding begun by the constructor complete on the main looper before a
		// test adds content.
		shadowOf(Looper.getMainLooper()).idle();
		dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "content");
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private DownloadableItem item(String path, String fileName) {
		DownloadableItem item = new DownloadableItem();
		// A path starting with / points at the local server; anything else is used as the URL
		// itself, so "no url" fails as malformed.
		item.m_strDownloadUrl = path.startsWith("/") ? ContentServer.url(server, path) : path;
		item.m_strFileName = fileName;
		item.m_strSaveDirectory = dir.getPath();
		return item;
	}

	private void download(DownloadableItem... items) {
		for (DownloadableItem item : items)
			cdm.addContent(item);
		cdm.startDownload();
		waitForEnd();
	}

	private void waitForEnd() {
		AppLauncher.await(() -> !cdm.isBeingDownloaded());
	}

	@Test
	public void progressRunsOverWholeQueueOnlyWhenAsked() {
		cdm.setProgressForWholeItems(true);
		assertTrue(cdm.setDownloadbles(new ArrayList<DownloadableItem>(Arrays.asList(item("/file", "a.bin"), item("/file", "b.bin")))));
		assertEquals(2, cdm.getLength());
		assertEquals("b.bin", cdm.getItemsLeft().get(1).m_strFileName);
		cdm.startDownload();
		waitForEnd();
		// With progress over the whole queue, the first of two items covers 0 to 50 and never goes
		// past it, and the second ends at 100.
		assertTrue(events.contains("onDownloadPercent a.bin 50"));
		assertFalse(events.contains("onDownloadPercent a.bin 51"));
		assertTrue(events.contains("onDownloadComplete a.bin true false"));
		assertTrue(events.contains("onDownloadPercent b.bin 100"));

		cdm.setProgressForWholeItems(false);
		download(item("/file", "c.bin"), item("/file", "d.bin"));
		// With per-item progress the first item alone reaches 100.
		assertTrue(events.contains("onDownloadPercent c.bin 100"));
	}

	@Test
	public void contentOnStorageIsNotDownloadedAgain() throws Exception {
		dir.mkdirs();
		Files.write(new File(dir, "e.bin").toPath(), new byte[1]);
		download(item("/file", "e.bin"), item("/file", "f.bin"));
		// A file already in place is reported and skipped, and the next item starts right after.
		assertEquals("[onAlreadyDownloaded e.bin true, onDownloadStart f.bin]", events.subList(0, 2).toString());
		// Still the 1-byte file, not the FILE_SIZE bytes the server would send.
		assertEquals(1, new File(dir, "e.bin").length());
	}

	@Test
	public void tooLittleSpaceGivesMemoryError() {
		// Replaces the roomy stats from ContentServer.start with ten blocks, too few for the
		// download.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 10, 10, 10);
		download(item("/file", "g.bin"));
		assertTrue(events.contains("onDownloadMemoryError g.bin " + DownloadResultCode.RESULT_NOTENOUGHSDCARD));
		assertFalse(new File(dir, "g.bin").exists());
	}

	@Test
	public void networkFailNamesTheExceptionAndQueueGoesOn() {
		download(item("/missing", "h.bin"), item("no url", "i.bin"), item("/file", "j.bin"));
		assertTrue(events.contains("onDownloadNetworkFail h.bin " + DownloadResultCode.RESULT_ERROR_FILENOTFOUND));
		assertTrue(events.contains("onDownloadNetworkFail i.bin " + DownloadResultCode.RESULT_ERROR_MALFORMEDURL));
		// Each failure is reported with its own result code, and the queue carries on to the next
		// item.
		assertTrue(events.contains("onDownloadComplete j.bin false false"));
	}

	@Test
	public void zipIsUnzippedWithProgressAndBadZipGivesError() {
		download(item("/zip", "k.zip"), item("/file", "bad.zip"));
		// The zip holds two entries, so unzip progress steps through 50 and 100, and the nested
		// pack/one.txt is created under the save directory.
		assertTrue(events.containsAll(Arrays.asList("onDownloadComplete k.zip true true", "onUnzipStart k.zip",
				"onUnzipPercent k.zip 50", "onUnzipPercent k.zip 100", "onUnzipComplete k.zip true")));
		assertTrue(new File(dir, "pack/one.txt").isFile());
		// bad.zip gets the plain /file body, which is not a zip archive.
		assertTrue(events.contains("onUnzipError bad.zip " + DownloadResultCode.RESULT_UNZIP_ZIPEXCEPTION));
	}

	@Test
	public void cancelForEachDropsQueuedItemOrStopsCurrentOne() {
		cdm.addContent(item("/slow", "s.bin"));
		cdm.addContent(item("/file", "l.bin"));
		cdm.addContent(item("/file", "m.bin"));
		cdm.startDownload();
		// /slow sends 150 pieces of 1024 bytes 20 ms apart, about three seconds, so it is still
		// running when the cancels come after its first percent.
		AppLauncher.await(() -> events.stream().anyMatch(e -> e.startsWith("onDownloadPercent s.bin")));
		cdm.cancelDownloadForEach(item("/file", "m.bin"));
		cdm.cancelDownloadForEach(item("/slow", "s.bin"));
		waitForEnd();
		assertTrue(events.containsAll(Arrays.asList("onDownloadCancelForEach m.bin true", "onDownloadCancelForEach s.bin true",
				"onDownloadComplete l.bin false false")));
		// The queued item is dropped before it starts, and the running one leaves no file behind.
		assertFalse(events.contains("onDownloadStart m.bin"));
		assertFalse(new File(dir, "s.bin").exists());
	}

	@Test
	public void releaseDropsQueueUnbindsAndSilencesListener() {
		cdm.addContent(item("/file", "n.bin"));
		cdm.release();
		assertEquals(0, cdm.getLength());
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
		download(item("/file", "o.bin"));
		// After release the queue is empty, the service is unbound, and a later download makes no
		// listener calls.
		assertTrue(events.isEmpty());

		// released before the service has connected: it is still unbound
		new ContentDownloadManager(RuntimeEnvironment.getApplication()).release();
		assertEquals(2, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
	}
}
