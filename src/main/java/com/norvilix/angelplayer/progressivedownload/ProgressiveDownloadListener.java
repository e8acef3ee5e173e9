package com.norvilix.angelplayer.progressivedownload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norvilix.angelplayer.Constants;

/**
 * Hears AngelPlayerAct's progressive download on com.norvilix.angelplayer.INTENT_ACTION_DOWNLOADLISTENER
 * once registered with AngelPlayerManager.listenDownload: onInitBuffer when enough is downloaded
 * for play to start, onDownloadComplete when the whole file is written.
 */
public abstract class ProgressiveDownloadListener extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getBooleanExtra(Constants.KEY_PROGRESSIVE_INIT_BUFFER, false)) {
            onInitBuffer();
        }
        if (intent.getBooleanExtra(Constants.KEY_PROGRESSIVEDOWNLOAD_COMPLETE, false)) {
            onDownloadComplete();
        }
    }

    public abstract void onInitBuffer();

    public abstract void onDownloadComplete();
}
