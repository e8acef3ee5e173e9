package com.norvilix.angelplayer.progressivedownload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// SKELETON: to be written for real (issue 5).
public class ProgressiveDownloadListener extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
