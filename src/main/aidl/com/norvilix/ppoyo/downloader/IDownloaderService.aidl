package com.norvilix.ppoyo.downloader;

import com.norvilix.ppoyo.downloader.DownloadableItem;
import com.norvilix.ppoyo.downloader.IDownloadCallback;

/** The calls that ContentDownloadManager makes on DownloadService. */
interface IDownloaderService {
	void registerCallback(IDownloadCallback callback);
	void unregisterCallback(IDownloadCallback callback);
	void setProgressForWholeItems(boolean isWhole);
	void addContent(in DownloadableItem item);
	boolean setDownloadList(in List<DownloadableItem> items);
	void startDownload();
	void cancelDownload();
	void cancelDownloadForEachItem(in DownloadableItem item);
	boolean isBeingDownloaded();
	int getLength();
	List<DownloadableItem> getItemsLeft();
}
