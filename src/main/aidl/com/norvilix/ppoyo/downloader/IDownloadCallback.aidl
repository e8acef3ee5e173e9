package com.norvilix.ppoyo.downloader;

import com.norvilix.ppoyo.downloader.DownloadableItem;

/** Events that DownloadService reports to ContentDownloadManager. */
interface IDownloadCallback {
	void OnDownloadStart(in DownloadableItem item);
	void OnDownloadPercent(in DownloadableItem item, int nPercent);
	void OnDownloadCancel(in DownloadableItem item);
	void OnDownloadNetworkFail(in DownloadableItem item, int nErrorCode);
	void OnDownloadMemoryError(in DownloadableItem item, int nErrorCode);
	void OnAlreadyDownloaded(in DownloadableItem item, boolean bHasNextItem);
	void OnUnzipStart(in DownloadableItem item);
	void OnUnzipPercent(in DownloadableItem item, int nPercent);
	void OnUnzipComplete(in DownloadableItem item, boolean bHasNextItem);
	void OnUnzipError(in DownloadableItem item, int nErrorCode);
	void OnDownloadComplete(in DownloadableItem item, boolean bHasNextItem, boolean bUnzip);
	void OnDownloadCancelForEach(in DownloadableItem item, boolean bHasNextItem);
}
