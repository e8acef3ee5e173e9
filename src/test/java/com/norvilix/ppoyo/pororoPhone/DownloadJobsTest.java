/*
 * Drives the activity's download jobs against a local HTTP server that is started before each test
 * and stopped after it. It then checks the files left in the app's content folder and the messages
 * passed on to Unity. Each test starts its jobs and waits until isDownloading reports false. Only
 * then does it read messages and files, so nothing is checked while a job may still be writing.
 */
package com.norvilix.ppoyo.pororoPhone;

import com.norvilix.ppoyo.downloader.ContentServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Unity's download jobs on the started app: downloadStart, isDownloading and downloadCancel, and
 * what Unity hears back.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobsTest {

	private HttpServer server;
	private UnityPlayerNativeGActivity activity;
	private File dir;

	@Before
	public void setUp() throws Exception {
		server = ContentServer.start();
		activity = AppLauncher.launch();
		dir = new File(activity.getFilesDir(), "content");
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	/**
	 * Builds the one argument that downloadStart parses: an id, then the URL and the file name,
	 * each set off by "%x%", then "%" and the target folder. For path "/file" and name "a.bin"
	 * this gives id%x%<url>%x%a.bin%<dir>.
	 */
	private void downloadStart(String path, String fileName) {
		activity.downloadStart("id%x%" + ContentServer.url(server, path) + "%x%" + fileName + "%" + dir);
	}

	@Test
	public void downloadStartSavesFileAndUnzipsZip() {
		downloadStart("/file", "a.bin");
		downloadStart("/zip", "b.zip");
		// Checked right after the starts and before any wait, so a job is still counted as running
		// at this point.
		assertTrue(activity.isDownloading(""));
		AppLauncher.await(() -> !activity.isDownloading(""));

		List<String> messages = AppLauncher.unityMessages();
		assertTrue(messages.contains("NativeManager DownloadProgress 100"));
		assertTrue(messages.contains("NativeManager DownloadSuccess a.bin"));
		assertTrue(messages.contains("NativeManager DownloadSuccess b.zip"));
		assertEquals(ContentServer.FILE_SIZE, new File(dir, "a.bin").length());
		assertTrue(new File(dir, "pack/one.txt").isFile());
		assertTrue(new File(dir, "two.txt").isFile());
	}

	@Test
	public void urlAnswering404GivesDownloadFail() {
		downloadStart("/missing", "c.bin");
		AppLauncher.await(() -> !activity.isDownloading(""));

		assertTrue(AppLauncher.unityMessages().contains("NativeManager DownloadFail c.bin"));
		assertFalse(new File(dir, "c.bin").exists());
	}

	@Test
	public void downloadCancelStopsAndLeavesNoPartialFileAndANewStartGoesOn() {
		downloadStart("/slow", "d.bin");
		// Waits for the first progress message, so the cancel lands on a job already under way
		// rather than on one not yet begun.
		AppLauncher.await(() -> AppLauncher.unityMessages().stream().anyMatch(m -> m.contains("DownloadProgress")));
		activity.downloadCancel("");
		downloadStart("/file", "e.bin");
		AppLauncher.await(() -> !activity.isDownloading(""));

		assertFalse(new File(dir, "d.bin").exists());
		assertFalse(AppLauncher.unityMessages().contains("NativeManager DownloadSuccess d.bin"));
		assertTrue(AppLauncher.unityMessages().contains("NativeManager DownloadSuccess e.bin"));
	}
}
