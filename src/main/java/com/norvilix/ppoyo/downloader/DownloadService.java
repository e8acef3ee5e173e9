/*
 * Clients bind through IDownloaderService, register callbacks, fill the queue with addContent or
 * setDownloadList and call startDownload, which starts a single worker running downloadAll. The
 * worker takes the head through nextItem, download fetches it, and nextItem then removes it and
 * counts it in m_nDone. When the queue is empty, the count resets and m_bDownloading clears. Queue
 * and counter changes happen under the m_arrQueue lock, while the volatile cancel flags are read
 * by the worker between reads.
 */
package com.norvilix.ppoyo.downloader;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * Downloads the queued items one at a time on a worker thread, each into saveDir/fileName, and
 * unzips a zip into the folder it was saved in. The events reach every registered callback on the
 * worker thread; a cancel of an item that is only queued is told on the caller's thread.
 */
public class DownloadService extends Service {

	/**
	 * One callback call, so that broadcast can apply the same event to each registered client.
	 */
	private interface Event {
		void send(IDownloadCallback callback) throws RemoteException;
	}

	/**
	 * Only one beginBroadcast round may be open at a time; the synchronized broadcast ensures that
	 * across the worker and binder threads.
	 */
	private final RemoteCallbackList<IDownloadCallback> m_Callbacks = new RemoteCallbackList<IDownloadCallback>();

	// Items not yet done; the one being downloaded stays at the head until it is done. Guards the
	// fields below it too.
	private final ArrayList<DownloadableItem> m_arrQueue = new ArrayList<DownloadableItem>();
	/**
	 * Items finished in this run, used by getLength and whole-run percent; reset to 0 when the run
	 * ends.
	 */
	private int m_nDone = 0;
	/**
	 * True from startDownload until nextItem finds the queue empty; while true, the queue holds at
	 * least its head.
	 */
	private boolean m_bDownloading = false;
	/**
	 * Read by the worker without the lock, hence volatile.
	 */
	private volatile boolean m_bWhole = false;
	/**
	 * Stops the head item; nextItem clears it once that item is done.
	 */
	private volatile boolean m_bCancel = false;
	/**
	 * The single head item to stop; isCancelled compares it by identity.
	 */
	private volatile DownloadableItem m_CancelItem = null;

	private final IDownloaderService.Stub mBinder = new IDownloaderService.Stub() {

		public void registerCallback(IDownloadCallback callback) {
			m_Callbacks.register(callback);
		}

		public void unregisterCallback(IDownloadCallback callback) {
			m_Callbacks.unregister(callback);
		}

		public void setProgressForWholeItems(boolean isWhole) {
			m_bWhole = isWhole;
		}

		public void addContent(DownloadableItem item) {
			synchronized (m_arrQueue) {
				m_arrQueue.add(item);
			}
		}

		/**
		 * Replaces the queue; refused while a download runs.
		 */
		public boolean setDownloadList(List<DownloadableItem> items) {
			synchronized (m_arrQueue) {
				if (m_bDownloading) return false;
				m_arrQueue.clear();
				m_arrQueue.addAll(items);
				return true;
			}
		}

		/**
		 * Items added while a download runs join it.
		 */
		public void startDownload() {
			synchronized (m_arrQueue) {
				// A second start during a run, or a start on an empty queue, does nothing.
				if (m_bDownloading || m_arrQueue.isEmpty()) return;
				m_bDownloading = true;
				// Clears any whole-queue cancel left from before.
				m_bCancel = false;
			}
			new Thread(() -> downloadAll(), "DownloadService").start();
		}

		/**
		 * Stops the item being downloaded, deletes its partial file and drops the rest of the queue.
		 */
		public void cancelDownload() {
			synchronized (m_arrQueue) {
				if (m_bDownloading) {
					m_bCancel = true;
					// Keeps only the head, which the worker removes itself after it sees
					// m_bCancel: a queue of 4 shrinks to 1.
					m_arrQueue.subList(1, m_arrQueue.size()).clear();
				} else {
					// With no run, the queue is emptied without any callback.
					m_arrQueue.clear();
				}
			}
		}

		public void cancelDownloadForEachItem(DownloadableItem item) {
			final DownloadableItem queued;
			final boolean bHasNextItem;
			synchronized (m_arrQueue) {
				// Matched by save path, so another object with the same path counts as the same
				// item.
				int nIndex = indexOf(item);
				if (nIndex < 0) return;
				queued = m_arrQueue.get(nIndex);
				// The item in progress is only marked; the worker stops it, deletes its file and
				// reports the cancel.
				if (nIndex == 0 && m_bDownloading) {
					m_CancelItem = queued;
					return;
				}
				m_arrQueue.remove(nIndex);
				bHasNextItem = !m_arrQueue.isEmpty();
			}
			// Reported outside the lock, on the caller's thread.
			broadcast(cb -> cb.OnDownloadCancelForEach(queued, bHasNextItem));
		}

		public boolean isBeingDownloaded() {
			synchronized (m_arrQueue) {
				return m_bDownloading;
			}
		}

		/**
		 * The items of this run: those done and those left.
		 */
		public int getLength() {
			synchronized (m_arrQueue) {
				// With 2 done and 3 queued, head included, this gives 5.
				return m_nDone + m_arrQueue.size();
			}
		}

		public List<DownloadableItem> getItemsLeft() {
			synchronized (m_arrQueue) {
				// A copy taken under the lock, so later queue changes do not show in it.
				return new ArrayList<DownloadableItem>(m_arrQueue);
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	private static String path(DownloadableItem item) {
		return item.m_strSaveDirectory + "/" + item.m_strFileName;
	}

	// Items are the same when they are saved to the same path.
	private int indexOf(DownloadableItem item) {
		for (int i = 0; i < m_arrQueue.size(); i++) {
			if (path(m_arrQueue.get(i)).equals(path(item))) return i;
		}
		return -1;
	}

	private boolean hasNextItem() {
		synchronized (m_arrQueue) {
			// More than one, because the head is the current item: size 1 means nothing follows.
			return m_arrQueue.size() > 1;
		}
	}

	private boolean isCancelled(DownloadableItem item) {
		// The item cancel compares object identity, not save path.
		return m_bCancel || m_CancelItem == item;
	}

	private synchronized void broadcast(Event event) {
		int n = m_Callbacks.beginBroadcast();
		for (int i = 0; i < n; i++) {
			// A failing client is logged and the rest still get the event.
			try {
				event.send(m_Callbacks.getBroadcastItem(i));
			} catch (RemoteException e) {
				MyLog.e(DownloadService.class, "callback: " + e);
			}
		}
		m_Callbacks.finishBroadcast();
	}

	private void downloadAll() {
		DownloadableItem item = nextItem(null);
		while (item != null) {
			download(item);
			item = nextItem(item);
		}
	}

	/**
	 * Takes the item done off the queue and returns the new head, or null when the queue is empty,
	 * which ends the run. A cancel ends only the item it stopped: items added since then go on.
	 */
	private DownloadableItem nextItem(DownloadableItem done) {
		synchronized (m_arrQueue) {
			if (done != null) {
				m_arrQueue.remove(done);
				m_nDone++;
				// Both cancel marks concern only the item just finished, so they are cleared under
				// the lock before the next head is taken.
				m_CancelItem = null;
				m_bCancel = false;
			}
			if (m_arrQueue.isEmpty()) {
				// Reset in the same locked block that clears m_bDownloading, so a later
				// startDownload counts from zero.
				m_nDone = 0;
				m_bDownloading = false;
				return null;
			}
			return m_arrQueue.get(0);
		}
	}

	private void download(final DownloadableItem item) {
		final String strFullPath = path(item);
		// An item already on disk is reported and skipped without a network call; nextItem still
		// counts it as done.
		if (FileIOUtil.isContentAvailable(strFullPath)) {
			final boolean bHasNextItem = hasNextItem();
			broadcast(cb -> cb.OnAlreadyDownloaded(item, bHasNextItem));
			return;
		}
		broadcast(cb -> cb.OnDownloadStart(item));

		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(item.m_strDownloadUrl).openConnection();
			int nLength = conn.getContentLength();
			// Checked against the length that the server announces, before the body is read.
			if (!FileIOUtil.isAvailableUseSDcard(nLength)) {
				broadcast(cb -> cb.OnDownloadMemoryError(item, DownloadResultCode.RESULT_NOTENOUGHSDCARD));
				return;
			}
			InputStream in = conn.getInputStream();
			new File(item.m_strSaveDirectory).mkdirs();
			OutputStream out = new FileOutputStream(strFullPath);
			try {
				byte[] buffer = new byte[8192];
				int nRead;
				long nTotal = 0;
				int nLastPercent = -1;
				while (!isCancelled(item) && (nRead = in.read(buffer)) != -1) {
					out.write(buffer, 0, nRead);
					nTotal += nRead;
					// Without a known length no percent is sent, but the bytes are still written.
					if (nLength <= 0) continue;
					// 300000 of 1200000 bytes gives 25; nTotal is a long, so multiplying by 100
					// cannot overflow for large files.
					final int nPercent = percent((int) (nTotal * 100 / nLength));
					// Sent only when the value changes.
					if (nPercent != nLastPercent) broadcast(cb -> cb.OnDownloadPercent(item, nPercent));
					nLastPercent = nPercent;
				}
			} finally {
				out.close();
				in.close();
			}
		} catch (Exception e) {
			// Any failure, including one opening the file, deletes the partial file and reports a
			// network fail code.
			MyLog.e(DownloadService.class, item + ": " + e);
			FileIOUtil.deleteFile(strFullPath);
			final int nErrorCode = networkErrorCode(e);
			broadcast(cb -> cb.OnDownloadNetworkFail(item, nErrorCode));
			return;
		} finally {
			if (conn != null) conn.disconnect();
		}

		// Checked after the streams close, so a cancel set after the last read still discards a
		// complete file.
		if (isCancelled(item)) {
			FileIOUtil.deleteFile(strFullPath);
			// A whole-queue cancel reports OnDownloadCancel, and a single-item cancel reports
			// OnDownloadCancelForEach.
			if (m_bCancel) {
				broadcast(cb -> cb.OnDownloadCancel(item));
			} else {
				final boolean bHasNextItem = hasNextItem();
				broadcast(cb -> cb.OnDownloadCancelForEach(item, bHasNextItem));
			}
			return;
		}

		final boolean bUnzip = FileIOUtil.isZipExtension(strFullPath);
		final boolean bHasNextItem = hasNextItem();
		// Completion is reported before unzipping; the unzip flag tells clients that unzip events
		// follow.
		broadcast(cb -> cb.OnDownloadComplete(item, bHasNextItem, bUnzip));
		if (bUnzip) unzip(item, strFullPath);
	}

	/**
	 * With whole-items progress on, an item's percent becomes its share of the whole run.
	 */
	private int percent(int nItemPercent) {
		if (!m_bWhole) return nItemPercent;
		synchronized (m_arrQueue) {
			// With 2 done, 3 left including this one, and the item at 50%: (200 + 50) / 5 = 50.
			return (m_nDone * 100 + nItemPercent) / (m_nDone + m_arrQueue.size());
		}
	}

	private static int networkErrorCode(Exception e) {
		// Each IOException subclass is tested before IOException itself, which would match them
		// all; anything else gets the generic code.
		if (e instanceof MalformedURLException) return DownloadResultCode.RESULT_ERROR_MALFORMEDURL;
		if (e instanceof FileNotFoundException) return DownloadResultCode.RESULT_ERROR_FILENOTFOUND;
		if (e instanceof ProtocolException) return DownloadResultCode.RESULT_ERROR_PROTOCOL;
		if (e instanceof UnsupportedEncodingException) return DownloadResultCode.RESULT_ERROR_UNSUPPORTEDENCODING;
		if (e instanceof SocketTimeoutException) return DownloadResultCode.RESULT_ERROR_SOCKETTIMEOUT;
		if (e instanceof SocketException) return DownloadResultCode.RESULT_ERROR_SOCKET;
		if (e instanceof IOException) return DownloadResultCode.RESULT_ERROR_IO;
		return DownloadResultCode.RESULT_ERROR_NETWORKERROR;
	}

	/**
	 * Extracts every entry into the zip's own folder.
	 */
	private void unzip(final DownloadableItem item, String strFullPath) {
		broadcast(cb -> cb.OnUnzipStart(item));
		String strFolder = FileIOUtil.getFullPathToContentPath(strFullPath);
		try {
			ZipFile zip = new ZipFile(strFullPath);
			try {
				int nCount = 0;
				Enumeration<? extends ZipEntry> entries = zip.entries();
				while (entries.hasMoreElements()) {
					ZipEntry entry = entries.nextElement();
					File file = new File(strFolder, entry.getName());
					if (entry.isDirectory()) {
						file.mkdirs();
					} else {
						file.getParentFile().mkdirs();
						InputStream in = zip.getInputStream(entry);
						OutputStream out = new FileOutputStream(file);
						try {
							in.transferTo(out);
						} finally {
							out.close();
							in.close();
						}
					}
					// Directory entries count too: entry 3 of 12 gives 25.
					final int nPercent = ++nCount * 100 / zip.size();
					broadcast(cb -> cb.OnUnzipPercent(item, nPercent));
				}
			} finally {
				zip.close();
			}
		} catch (Exception e) {
			MyLog.e(DownloadService.class, "unzip " + item + ": " + e);
			// ZipException is tested first because it is an IOException too.
			final int nErrorCode = e instanceof ZipException ? DownloadResultCode.RESULT_UNZIP_ZIPEXCEPTION
					: e instanceof FileNotFoundException ? DownloadResultCode.RESULT_UNZIP_FILENOTFOUND
					: DownloadResultCode.RESULT_UNZIP_IOEXCEPTION;
			broadcast(cb -> cb.OnUnzipError(item, nErrorCode));
			// No OnUnzipComplete follows an error, and the zip itself stays on disk.
			return;
		}
		final boolean bHasNextItem = hasNextItem();
		broadcast(cb -> cb.OnUnzipComplete(item, bHasNextItem));
	}
}
