package com.norvilix.ppoyo.downloader;

parcelable DownloadableItem;
