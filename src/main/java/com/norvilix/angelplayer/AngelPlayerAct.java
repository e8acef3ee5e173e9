/*
 * onCreate reads the content list, DRM device id and play type from the launching intent. For a
 * download type, a ProgressiveDownload thread writes the file and, once enough is buffered, calls
 * openContent on the main thread; other types call openContent at once. openContent gets DRM
 * rights when a device id is given, then play builds a fresh MediaPlayer and prepares it
 * asynchronously. onPrepared resumes any saved position and starts the once-a-second progress
 * loop, and onCompletion advances through playNext. The activity ends through finishPlayer with
 * RESULT_OK or through fail with RESULT_CANCELED, and m_bPrepared guards every call on the player.
 */
package com.norvilix.angelplayer;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.norvilix.angelplayer.vo.StateData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Plays the contents that AngelPlayerManager hands over, in order, and returns the list of those
 * played to the end. PLAYTYPE 1 and 2 are files (a local one resumes where it was paused), 3 a
 * stream, 4 a download played while it is written, 5 the same stopped at the preview time.
 */
public class AngelPlayerAct extends Activity implements SurfaceHolder.Callback, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, View.OnClickListener,
        SeekBar.OnSeekBarChangeListener {

    private static final String TAG = "AngelPlayerAct";

    /**
     * Extra names under which the launching intent carries the content list, DRM device id, play
     * type and download target; the sender must use the same strings.
     */
    private static final String INTENTKEY_CONTENT_PATH = "com.norvilix.angelplayer.INTENTKEY_CONTENT_PATH";
    private static final String INTENTKEY_DRM_DEVICEID = "com.norvilix.angelplayer.INTENTKEY_DRM_DEVICEID";
    private static final String INTENTKEY_PLAYTYPE = "com.norvilix.angelplayer.PLAYTYPE";
    private static final String INTENTKEY_PROGRESSIVE_DIRECTORY = "com.norvilix.angelplayer.INTENTKEY_PROGRESSIVE_DIRECTORY";
    private static final String INTENTKEY_PROGRESSIVE_FILENAME = "com.norvilix.angelplayer.INTENTKEY_PROGRESSIVE_FILENAME";
    /**
     * Local broadcast action for download progress, which ProgressiveDownloadListener receivers
     * hear.
     */
    private static final String INTENT_ACTION_DOWNLOADLISTENER = "com.norvilix.angelplayer.INTENT_ACTION_DOWNLOADLISTENER";

    /**
     * Only these two types download first; every other value, including the default 1, opens the
     * content entry directly.
     */
    private static final int PLAYTYPE_PROGRESSIVE = 4;
    private static final int PLAYTYPE_PREVIEW = 5;

    /**
     * 512 × 1024 = 524288 bytes must be written before play of a download starts.
     */
    private static final int INIT_BUFFER_SIZE = 512 * 1024;
    /**
     * Used when the intent gives no preview time: 60 × 1000 = 60000 ms.
     */
    private static final int DEFAULT_PREVIEW_TIME = 60 * 1000;
    /**
     * Rewind and fast-forward each move by 10000 ms.
     */
    private static final int SEEK_STEP = 10 * 1000;
    /**
     * One progress run per second refreshes the controller and checks the preview limit.
     */
    private static final int PROGRESS_INTERVAL = 1000;

    /**
     * Content entries from the intent, played from index m_nIndex; for a download, entry 0 is the
     * URL that ProgressiveDownload fetches.
     */
    private ArrayList<String> m_arrContent;
    /**
     * Each content whose playback reached onCompletion, in order; a content played twice appears
     * twice.
     */
    private ArrayList<String> m_arrPlayed = new ArrayList<String>();
    private int m_nIndex;
    private int m_nPlayType;
    private String m_strDeviceId;
    /**
     * Set only for types 4 and 5; while null, playPath uses the current content entry.
     */
    private String m_strProgressiveFile;
    /**
     * Milliseconds of play allowed for type 5 before stopPreview pauses.
     */
    private int m_nPreviewTime;
    /**
     * Written on the main thread in onDestroy and read by the download thread, hence volatile.
     */
    private volatile boolean m_bCancelDownload;

    private MediaPlayer m_Player;
    /**
     * True only between onPrepared and the next releasePlayer; each method that touches the player
     * checks it first, except m_Progress, which is posted only once prepared and removed on
     * release.
     */
    private boolean m_bPrepared;
    /**
     * Kept so that a player created later can be given the surface; null while no surface exists.
     */
    private SurfaceHolder m_Holder;
    /**
     * Created with the activity, so m_Progress runs on the main thread, where the views are
     * changed.
     */
    private final Handler m_Handler = new Handler();

    private View m_vProgressiveLoading;
    private View m_vPreview;
    private TextView m_tvCurrent;
    private TextView m_tvDuration;
    private SeekBar m_sbProgress;
    private ToggleButton m_btnPause;

    /**
     * Reposts itself every second; releasePlayer removes it, and the pause button removes it
     * before posting again, so one loop runs.
     */
    private final Runnable m_Progress = new Runnable() {
        public void run() {
            // For a preview, reaching the limit pauses instead of rescheduling: with the default
            // 60000 ms, the first run at or past 60000 ms stops the loop.
            if (m_nPlayType == PLAYTYPE_PREVIEW && m_Player.getCurrentPosition() >= m_nPreviewTime) {
                stopPreview();
                return;
            }
            updateController();
            m_Handler.postDelayed(this, PROGRESS_INTERVAL);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.angelplayer);

        m_vProgressiveLoading = findViewById(R.id.progressiveloading);
        m_vPreview = findViewById(R.id.rl_preview);
        m_tvCurrent = (TextView) findViewById(R.id.time_current);
        m_tvDuration = (TextView) findViewById(R.id.time);
        m_sbProgress = (SeekBar) findViewById(R.id.sb_mediacontroller_progress);
        m_btnPause = (ToggleButton) findViewById(R.id.pause);
        m_sbProgress.setOnSeekBarChangeListener(this);
        m_btnPause.setOnClickListener(this);
        findViewById(R.id.prev).setOnClickListener(this);
        findViewById(R.id.rew).setOnClickListener(this);
        findViewById(R.id.ffwd).setOnClickListener(this);
        findViewById(R.id.next).setOnClickListener(this);
        ((SurfaceView) findViewById(R.id.videoSurface)).getHolder().addCallback(this);

        Intent intent = getIntent();
        m_arrContent = intent.getStringArrayListExtra(INTENTKEY_CONTENT_PATH);
        m_strDeviceId = intent.getStringExtra(INTENTKEY_DRM_DEVICEID);
        // A missing play type means 1, and a missing preview time means the 60000 ms default.
        m_nPlayType = intent.getIntExtra(INTENTKEY_PLAYTYPE, 1);
        m_nPreviewTime = intent.getIntExtra(Constants.KEY_PROGRESSIVE_PREVIEW_TIME, DEFAULT_PREVIEW_TIME);

        // Nothing opens until the download has buffered; initBuffer later calls openContent on the
        // main thread.
        if (isProgressive()) {
            // The download target comes from the directory and file name extras; that path then
            // replaces the content entry for play.
            File file = new File(intent.getStringExtra(INTENTKEY_PROGRESSIVE_DIRECTORY),
                    intent.getStringExtra(INTENTKEY_PROGRESSIVE_FILENAME));
            m_strProgressiveFile = file.getPath();
            // Stays visible until initBuffer hides it.
            m_vProgressiveLoading.setVisibility(View.VISIBLE);
            new ProgressiveDownload(m_arrContent.get(0), file).start();
        } else {
            openContent();
        }
    }

    private boolean isProgressive() {
        return m_nPlayType == PLAYTYPE_PROGRESSIVE || m_nPlayType == PLAYTYPE_PREVIEW;
    }

    /**
     * The file that MediaPlayer opens: the download for PLAYTYPE 4 and 5, else the content itself.
     */
    private String playPath() {
        return m_strProgressiveFile != null ? m_strProgressiveFile : m_arrContent.get(m_nIndex);
    }

    /**
     * Only a local file that is not being downloaded keeps its play state.
     */
    private boolean keepsState() {
        return !isProgressive() && StateLogger.isFileAvailable(playPath());
    }

    /**
     * Plays the current content, after its rights are acquired when a DRM device id was given.
     */
    private void openContent() {
        // Without a device id there are no rights to get, so play starts at once.
        if (m_strDeviceId == null) {
            play();
            return;
        }
        AngelPlayerManager.OnSetLisenerDrmAcquireRights listener = new AngelPlayerManager.OnSetLisenerDrmAcquireRights() {
            // The rights answer is moved to the main thread before use, and an activity that is
            // already finishing ignores it.
            public void onSetLisenerDrmAcquireRights(final boolean bAcquireRights) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (isFinishing()) {
                            return;
                        }
                        if (bAcquireRights) {
                            play();
                        } else {
                            fail(R.string.drm_not_acquired);
                        }
                    }
                });
            }
        };
        AngelPlayerManager manager = new AngelPlayerManager(this);
        // Downloads use the Muf call and other contents the plain one; both are given the current
        // content entry.
        if (isProgressive()) {
            manager.drmAcquireLicenseForMuf(m_strDeviceId, m_arrContent.get(m_nIndex), listener);
        } else {
            manager.drmAcquireLicense(m_strDeviceId, m_arrContent.get(m_nIndex), listener);
        }
    }

    private void play() {
        // Releasing first also clears m_bPrepared and stops the progress loop, so nothing left
        // from the previous content acts on the new player.
        releasePlayer();
        m_Player = new MediaPlayer();
        m_Player.setOnPreparedListener(this);
        m_Player.setOnCompletionListener(this);
        m_Player.setOnErrorListener(this);
        try {
            // For a download, this is the file that is still being written.
            m_Player.setDataSource(playPath());
        } catch (IOException e) {
            Log.e(TAG, "cannot open " + playPath(), e);
            fail(R.string.error_message);
            return;
        }
        // If no surface exists yet, surfaceCreated attaches it later.
        if (m_Holder != null) {
            m_Player.setDisplay(m_Holder);
        }
        // Returns at once; onPrepared or onError follows later.
        m_Player.prepareAsync();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        m_bPrepared = true;
        // Resumes a kept local file at its saved time: a saved 95000 ms starts at 01:35.
        if (keepsState()) {
            StateData state = StateLogger.getPlayState(playPath());
            if (state != null) {
                mp.seekTo(state.getPlayTime());
            }
        }
        mp.start();
        // Starts the progress loop only now, when player calls are valid.
        m_Handler.post(m_Progress);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // A content played to the end starts from the beginning next time.
        if (keepsState()) {
            StateLogger.savePlayState(playPath(), StateData.toJson(0));
        }
        // Recorded before playNext, so the list already holds this content if playNext finishes
        // the activity.
        m_arrPlayed.add(m_arrContent.get(m_nIndex));
        playNext();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.e(TAG, "media error " + what + "/" + extra + " on " + playPath());
        // Any media error ends the whole list with RESULT_CANCELED; returning true marks the error
        // as handled, so MediaPlayer does not also call onCompletion.
        fail(R.string.error_message);
        return true;
    }

    private void playNext() {
        // After the last content the activity finishes: with 3 contents, index 2 leads to
        // finishPlayer.
        if (m_nIndex + 1 < m_arrContent.size()) {
            m_nIndex++;
            openContent();
        } else {
            finishPlayer();
        }
    }

    private void stopPreview() {
        // Paused rather than released, so the position and controller stay usable.
        m_Player.pause();
        updateController();
        m_vPreview.setVisibility(View.VISIBLE);
    }

    private void saveState() {
        if (m_bPrepared && keepsState()) {
            // Stores the current position under the content's path, ready for onPrepared to read
            // back.
            StateLogger.savePlayState(playPath(), StateData.toJson(m_Player.getCurrentPosition()));
        }
    }

    private void releasePlayer() {
        m_Handler.removeCallbacks(m_Progress);
        if (m_Player != null) {
            m_Player.release();
            m_Player = null;
        }
        m_bPrepared = false;
    }

    /**
     * Returns RESULT_OK with the contents played to the end.
     */
    private void finishPlayer() {
        releasePlayer();
        Intent data = new Intent();
        // The played list goes back only when Constants.SUPPORT_CONTENTLIST_PLAYED is on; the
        // result is RESULT_OK either way.
        if (Constants.SUPPORT_CONTENTLIST_PLAYED) {
            data.putStringArrayListExtra(Constants.INTENTKEY_ANGELPLAYER_PLAYEDLIST, m_arrPlayed);
        }
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Shows the message, then ends with RESULT_CANCELED and no played list.
     */
    private void fail(int nMessageId) {
        releasePlayer();
        Toast.makeText(this, nMessageId, Toast.LENGTH_LONG).show();
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Saved before finishPlayer releases the player, because saveState needs it prepared.
        saveState();
        finishPlayer();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saving on every pause means that leaving in mid-play resumes there next time.
        saveState();
        if (m_bPrepared && m_Player.isPlaying()) {
            m_Player.pause();
            updateController();
        }
    }

    @Override
    protected void onDestroy() {
        // The download thread sees this at its next loop check and deletes its partial file.
        m_bCancelDownload = true;
        releasePlayer();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Prev and next work even before the player is prepared, and the current position is saved
        // before switching.
        if (id == R.id.prev || id == R.id.next) {
            saveState();
            if (id == R.id.next) {
                playNext();
            } else {
                // At the first content, prev opens it again from its start or saved state.
                if (m_nIndex > 0) {
                    m_nIndex--;
                }
                openContent();
            }
            return;
        }
        // Before preparation the other buttons only refresh the pause button to unchecked.
        if (!m_bPrepared) {
            updateController();
            return;
        }
        if (id == R.id.pause) {
            if (m_Player.isPlaying()) {
                m_Player.pause();
            } else {
                // Past the preview time, the next progress check stops the preview again.
                m_vPreview.setVisibility(View.GONE);
                m_Player.start();
                // Removing before posting keeps a single progress loop running.
                m_Handler.removeCallbacks(m_Progress);
                m_Handler.post(m_Progress);
            }
        } else if (id == R.id.rew) {
            // Clamped at 0: from 4000 ms, rewind goes to 0, not to -6000.
            m_Player.seekTo(Math.max(0, m_Player.getCurrentPosition() - SEEK_STEP));
        } else if (id == R.id.ffwd) {
            // Clamped at the duration, so a fast-forward near the end lands on the end.
            m_Player.seekTo(Math.min(m_Player.getDuration(), m_Player.getCurrentPosition() + SEEK_STEP));
        }
        updateController();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags seek; the setProgress calls in updateController arrive here with
        // fromUser false.
        if (fromUser && m_bPrepared) {
            m_Player.seekTo(progress);
            m_tvCurrent.setText(formatTime(progress));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    private void updateController() {
        boolean bPlaying = m_bPrepared && m_Player.isPlaying();
        m_btnPause.setChecked(bPlaying);
        if (!m_bPrepared) {
            return;
        }
        int position = m_Player.getCurrentPosition();
        int duration = m_Player.getDuration();
        // The bar counts milliseconds, so its maximum is the duration.
        m_sbProgress.setMax(duration);
        m_sbProgress.setProgress(position);
        m_tvCurrent.setText(formatTime(position));
        m_tvDuration.setText(formatTime(duration));
    }

    private static String formatTime(int ms) {
        // Drops the remainder: 125900 ms gives 125 s, shown as 02:05. Minutes do not wrap into
        // hours, so 3725000 ms shows 62:05.
        int seconds = ms / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Kept for any player that play creates later.
        m_Holder = holder;
        if (m_Player != null) {
            m_Player.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Detaches the player from a surface that is gone; play state is not touched.
        m_Holder = null;
        if (m_Player != null) {
            m_Player.setDisplay(null);
        }
    }

    /**
     * Each broadcast carries a single true flag under the given key, which
     * ProgressiveDownloadListener reads.
     */
    private void broadcastDownload(String key) {
        Intent intent = new Intent(INTENT_ACTION_DOWNLOADLISTENER);
        intent.putExtra(key, true);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Writes the content into the given file; play starts once INIT_BUFFER_SIZE bytes (or the whole
     * file, if smaller) are there. A download left unfinished when the player closes is removed.
     */
    private class ProgressiveDownload extends Thread {
        private final String m_strUri;
        private final File m_File;
        /**
         * Used only on the download thread, so initBuffer acts once per download.
         */
        private boolean m_bBuffered;

        ProgressiveDownload(String strUri, File file) {
            m_strUri = strUri;
            m_File = file;
        }

        @Override
        public void run() {
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(m_strUri).openConnection();
                InputStream in = conn.getInputStream();
                m_File.getParentFile().mkdirs();
                // Refused before writing when the announced length exceeds free space; an unknown
                // length is -1 and passes.
                if (conn.getContentLength() > m_File.getParentFile().getUsableSpace()) {
                    in.close();
                    failLater(R.string.not_enough_memory);
                    return;
                }
                OutputStream out = new FileOutputStream(m_File);
                byte[] buffer = new byte[8192];
                long total = 0;
                int n;
                try {
                    // The cancel flag is checked before each read, so after a cancel at most one
                    // more 8192-byte block is written.
                    while (!m_bCancelDownload && (n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        total += n;
                        // Called for every block past the threshold, but only the first call acts.
                        if (total >= INIT_BUFFER_SIZE) {
                            initBuffer();
                        }
                    }
                } finally {
                    out.close();
                    in.close();
                }
                // A cancelled download is deleted and not reported.
                if (m_bCancelDownload) {
                    m_File.delete();
                    return;
                }
                // A file smaller than INIT_BUFFER_SIZE starts play only here, once complete: a 300
                // KiB file never reaches 512 KiB inside the loop.
                initBuffer();
                broadcastDownload(Constants.KEY_PROGRESSIVEDOWNLOAD_COMPLETE);
            } catch (IOException e) {
                Log.e(TAG, "download of " + m_strUri + " failed", e);
                // A network failure ends the player through the main thread.
                failLater(R.string.angel_network_common);
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }

        private void initBuffer() {
            if (m_bBuffered) {
                return;
            }
            m_bBuffered = true;
            // Receivers learn that play can start before openContent is queued.
            broadcastDownload(Constants.KEY_PROGRESSIVE_INIT_BUFFER);
            runOnUiThread(new Runnable() {
                public void run() {
                    // Skipped when the activity is finishing, so no player is made for it.
                    if (!isFinishing()) {
                        m_vProgressiveLoading.setVisibility(View.GONE);
                        openContent();
                    }
                }
            });
        }

        private void failLater(final int nMessageId) {
            runOnUiThread(new Runnable() {
                public void run() {
                    if (!isFinishing()) {
                        fail(nMessageId);
                    }
                }
            });
        }
    }
}
