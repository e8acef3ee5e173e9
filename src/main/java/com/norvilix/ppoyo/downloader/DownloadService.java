package com.norvilix.ppoyo.downloader;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

// SKELETON: to be written for real (issue 4).
public class DownloadService extends Service {

	private final IDownloaderService.Stub mBinder = new IDownloaderService.Stub() {
		public void registerCallback(IDownloadCallback callback) {}
		public void unregisterCallback(IDownloadCallback callback) {}
		public void setProgressForWholeItems(boolean isWhole) {}
		public void addContent(DownloadableItem item) {}
		public boolean setDownloadList(List<DownloadableItem> items) { return false; }
		public void startDownload() {}
		public void cancelDownload() {}
		public void cancelDownloadForEachItem(DownloadableItem item) {}
		public boolean isBeingDownloaded() { return false; }
		public int getLength() { return 0; }
		public List<DownloadableItem> getItemsLeft() { return new ArrayList<DownloadableItem>(); }
	};

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}
}
