/*
 * Builds intents that open AngelPlayerAct and asks WidevineDrm for license rights, turning the
 * outcome into a boolean callback. Every launch method sends its content under one path key as an
 * ArrayList, wrapping a single path in a new one-element list. PLAYTYPE is 1 for single paths, 2
 * for lists, 3 from startPlayStreamingContent, and 4 or 5 from the progressive methods. The static
 * pair listenDownload and cancelListenDownload attach and detach a download receiver without
 * needing an instance.
 */
package com.norvilix.angelplayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.drm.DrmErrorEvent;
import android.drm.DrmEvent;
import android.drm.DrmManagerClient;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.norvilix.angelplayer.progressivedownload.ProgressiveDownloadListener;
import com.norvilix.angelplayer.widevine.WidevineDrm;
import com.norvilix.angelplayer.widevine.WidevineUtil;

import java.util.ArrayList;

/**
 * Starts AngelPlayerAct with com.norvilix.angelplayer extras and acquires Widevine licenses. The
 * ForResult and progressive methods cast the context to Activity, so for them it must be one; the
 * others call startActivity on any Context.
 */
public class AngelPlayerManager {

    private final String TAG = "AngelPlayerManager";

    /**
     * Used for every Intent and passed to each WidevineDrm, and kept for the manager's lifetime.
     */
    private Context m_Context;

    /**
     * Gets true once license info is processed and false after any DRM error. Both license methods
     * call it without a null check, so callers must pass one.
     */
    public interface OnSetLisenerDrmAcquireRights {

        void onSetLisenerDrmAcquireRights(boolean bAcquireRights);
    }

    public AngelPlayerManager(Context context) {
        m_Context = context;
    }

    /**
     * Makes a new WidevineDrm on each call and registers both listeners before the rights request,
     * so events from that request reach them.
     */
    @SuppressLint("NewApi")
    public void drmAcquireLicense(String strDeviceId, String strAssetUri, final OnSetLisenerDrmAcquireRights listener) {
        WidevineDrm drm = new WidevineDrm(m_Context, strDeviceId);

        drm.registerPortal(WidevineDrm.Settings.PORTAL_NAME);
        drm.setDrmEventListener(new DrmManagerClient.OnEventListener() {
            public void onEvent(DrmManagerClient client, DrmEvent event) {
                // Only TYPE_DRM_INFO_PROCESSED reports success and other event types are ignored,
                // so the callback fires only from this case or from the error listener.
                switch (event.getType()) {

                    case DrmEvent.TYPE_DRM_INFO_PROCESSED: {
                        // license download success.
                        listener.onSetLisenerDrmAcquireRights(true);
                        break;
                    }

                    default:
                        break;
                }
            }
        });

        drm.setDrmErrorListener(new DrmManagerClient.OnErrorListener() {
            public void onError(DrmManagerClient client, DrmErrorEvent event) {
                // Known error types log a message and unknown ones are skipped, but every error
                // still reports false below.
                switch (event.getType()) {
                    case DrmErrorEvent.TYPE_NO_INTERNET_CONNECTION:
                        Log.e(TAG, "No Internet Connection\n");
                        break;
                    case DrmErrorEvent.TYPE_RIGHTS_NOT_INSTALLED:
                        Log.e(TAG, "Rights not installed\n");
                        break;
                    case DrmErrorEvent.TYPE_RIGHTS_RENEWAL_NOT_ALLOWED:
                        Log.e(TAG, "Rights renewal not allowed\n");
                        break;
                    case DrmErrorEvent.TYPE_NOT_SUPPORTED:
                        Log.e(TAG, "Not Supported\n");
                        break;
                    case DrmErrorEvent.TYPE_OUT_OF_MEMORY:
                        Log.e(TAG, "Out of Memory\n");
                        break;
                    case DrmErrorEvent.TYPE_PROCESS_DRM_INFO_FAILED:
                        Log.e(TAG, "Process DRM Info failed\n");
                        break;
                    case DrmErrorEvent.TYPE_REMOVE_ALL_RIGHTS_FAILED:
                        Log.e(TAG, "Remove All Rights failed\n");
                        break;
                    default:
                        break;
                }

                listener.onSetLisenerDrmAcquireRights(false);
            }
        });

        // The asset URI goes through WidevineUtil.changeDrmContentPath first;
        // drmAcquireLicenseForMuf sends it unchanged.
        drm.acquireRights(WidevineUtil.changeDrmContentPath(strAssetUri));
    }

    /**
     * Has the same listener setup as drmAcquireLicense, so an edit to either handler should be
     * mirrored in the other. The only difference is the call to acquireRightsSupportMuf with the
     * raw URI.
     */
    @SuppressLint("NewApi")
    public void drmAcquireLicenseForMuf(String strDeviceId, String strAssetUri, final OnSetLisenerDrmAcquireRights listener) {
        WidevineDrm drm = new WidevineDrm(m_Context, strDeviceId);

        drm.registerPortal(WidevineDrm.Settings.PORTAL_NAME);
        drm.setDrmEventListener(new DrmManagerClient.OnEventListener() {
            public void onEvent(DrmManagerClient client, DrmEvent event) {
                switch (event.getType()) {

                    case DrmEvent.TYPE_DRM_INFO_PROCESSED: {
                        // license download success.
                        listener.onSetLisenerDrmAcquireRights(true);
                        break;
                    }

                    default:
                        break;
                }
            }
        });

        drm.setDrmErrorListener(new DrmManagerClient.OnErrorListener() {
            public void onError(DrmManagerClient client, DrmErrorEvent event) {
                switch (event.getType()) {
                    case DrmErrorEvent.TYPE_NO_INTERNET_CONNECTION:
                        Log.e(TAG, "No Internet Connection\n");
                        break;
                    case DrmErrorEvent.TYPE_RIGHTS_NOT_INSTALLED:
                        Log.e(TAG, "Rights not installed\n");
                        break;
                    case DrmErrorEvent.TYPE_RIGHTS_RENEWAL_NOT_ALLOWED:
                        Log.e(TAG, "Rights renewal not allowed\n");
                        break;
                    case DrmErrorEvent.TYPE_NOT_SUPPORTED:
                        Log.e(TAG, "Not Supported\n");
                        break;
                    case DrmErrorEvent.TYPE_OUT_OF_MEMORY:
                        Log.e(TAG, "Out of Memory\n");
                        break;
                    case DrmErrorEvent.TYPE_PROCESS_DRM_INFO_FAILED:
                        Log.e(TAG, "Process DRM Info failed\n");
                        break;
                    case DrmErrorEvent.TYPE_REMOVE_ALL_RIGHTS_FAILED:
                        Log.e(TAG, "Remove All Rights failed\n");
                        break;
                    default:
                        break;
                }

                listener.onSetLisenerDrmAcquireRights(false);
            }
        });

        drm.acquireRightsSupportMuf(strAssetUri);
    }

    /**
     * Launches for a result with PLAYTYPE 4 plus the target directory and file name. nResultCode
     * comes back as the request code in the Activity's onActivityResult.
     */
    public void startProgressiveDownload(String strDeviceId, String strContentUri,
                                         String strDir, String strFileName, int nResultCode) {
        Intent intent = new Intent(m_Context, AngelPlayerAct.class);
        // setFlags replaces any existing flags; only the overloads that take nIntentFlags skip the
        // no-animation default.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        ArrayList<String> arrContent = new ArrayList<String>();
        arrContent.add(strContentUri);

        intent.putExtra("com.norvilix.angelplayer.INTENTKEY_DRM_DEVICEID", strDeviceId);
        // A one-element ArrayList goes through putExtra's Serializable overload, so the path key
        // has the same type for one path or many.
        intent.putExtra("com.norvilix.angelplayer.INTENTKEY_CONTENT_PATH", arrContent);
        intent.putExtra("com.norvilix.angelplayer.PLAYTYPE", 4);
        intent.putExtra("com.norvilix.angelplayer.INTENTKEY_PROGRESSIVE_DIRECTORY", strDir);
        intent.putExtra("com.norvilix.angelplayer.INTENTKEY_PROGRESSIVE_FILENAME", strFileName);

        ((Activity) m_Context).startActivityForResult(intent, nResultCode);
    }

    /**
     * Same as startProgressiveDownload except that it uses PLAYTYPE 5.
     */
    public void startProgressiveDownloadForPreview(String strDeviceId, String strContentUri,
                                                   String strDir, String strFileName, int nResultCode) {
        Intent intent = new Intent(m_Context, AngelPlayerAct.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        ArrayList<String> arrContent = new ArrayList<String>();
        arrContent.add(strContentUri);

        intent.putExtra("com.norvilix.angelplayer.INTENTKEY_DRM_DEVICEID", strDeviceId);
        intent.putExtra("com.norvilix.angelplayer.INTENTKEY_CONTENT_PATH", arrContent);
        intent.putExtra("com.norvilix.angelplayer.PLAYTYPE", 5);
        intent.putExtra("com.norvilix.angelplayer.INTENTKEY_PROGRESSIVE_DIRECTORY", strDir);
        intent.putExtra("com.norvilix.angelplayer.INTENTKEY_PROGRESSIVE_FILENAME", strFileName);

        ((Activity) m_Context).startActivityForResult(intent, nResultCode);
    }

    /**
     * Sends the device id with PLAYTYPE 1 and returns nothing to the caller.
     */
    public void drmStartPlayContent(String strDeviceId, String strContentPath) {
        Intent intent = new Intent(m_Context, AngelPlayerAct.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        ArrayList<String> arrContent = new ArrayList<String>();
        arrContent.add(strContentPath);

        intent.putExtra("com.norvilix.angelplayer.INTENTKEY_DRM_DEVICEID", strDeviceId);
        intent.putExtra("com.norvilix.angelplayer.INTENTKEY_CONTENT_PATH", arrContent);
        intent.putExtra("com.norvilix.angelplayer.PLAYTYPE", 1);

        m_Context.startActivity(intent);
    }

    /**
     * Result-returning form of drmStartPlayContent.
     */
    public void drmStartPlayContentForResult(String strDeviceId, String strContentPath, int nResultCode) {
        Intent intent = new Intent(m_Context, AngelPlayerAct.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        ArrayList<String> arrContent = new ArrayList<String>();
        arrContent.add(strContentPath);

        intent.putExtra("com.norvilix.angelplayer.INTENTKEY_DRM_DEVICEID", strDeviceId);
        intent.putExtra("com.norvilix.angelplayer.INTENTKEY_CONTENT_PATH", arrContent);
        intent.putExtra("com.norvilix.angelplayer.PLAYTYPE", 1);

        ((Activity) m_Context).startActivityForResult(intent, nResultCode);
    }

    /**
     * Passes the caller's list under the path key with PLAYTYPE 2. The extras are put in a
     * different order than in the single-path methods, but extras are looked up by key, so the
     * order has no effect.
     */
    public void drmStartPlayContentBunch(String strDeviceId, ArrayList<String> strBunchOfContentPath) {
        Intent intent = new Intent(m_Context, AngelPlayerAct.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        intent.putExtra("com.norvilix.angelplayer.INTENTKEY_CONTENT_PATH", strBunchOfContentPath);
        intent.putExtra("com.norvilix.angelplayer.INTENTKEY_DRM_DEVICEID", strDeviceId);
        intent.putExtra("com.norvilix.angelplayer.PLAYTYPE", 2);

        m_Context.startActivity(intent);
    }

    public void drmStartPlayContentBunchForResult(String strDeviceId, ArrayList<String> strBunchOfContentPath, int nResultCode) {
        Intent intent = new Intent(m_Context, AngelPlayerAct.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        intent.putExtra("com.norvilix.angelplayer.INTENTKEY_CONTENT_PATH", strBunchOfContentPath);
        intent.putExtra("com.norvilix.angelplayer.INTENTKEY_DRM_DEVICEID", strDeviceId);
        intent.putExtra("com.norvilix.angelplayer.PLAYTYPE", 2);

        ((Activity) m_Context).startActivityForResult(intent, nResultCode);
    }

    /**
     * Like drmStartPlayContent but with no device id extra.
     */
    public void startPlayContent(String strContentPath) {
        Intent intent = new Intent(m_Context, AngelPlayerAct.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        ArrayList<String> arrContent = new ArrayList<String>();
        arrContent.add(strContentPath);

        intent.putExtra("com.norvilix.angelplayer.INTENTKEY_CONTENT_PATH", arrContent);
        intent.putExtra("com.norvilix.angelplayer.PLAYTYPE", 1);

        m_Context.startActivity(intent);
    }


    /**
     * Replaces the default flags entirely, so passing 0 also drops FLAG_ACTIVITY_NO_ANIMATION;
     * include it in nIntentFlags to keep it.
     */
    public void startPlayContent(String strContentPath, int nIntentFlags) {
        Intent intent = new Intent(m_Context, AngelPlayerAct.class);
        intent.setFlags(nIntentFlags);

        ArrayList<String> arrContent = new ArrayList<String>();
        arrContent.add(strContentPath);

        intent.putExtra("com.norvilix.angelplayer.INTENTKEY_CONTENT_PATH", arrContent);
        intent.putExtra("com.norvilix.angelplayer.PLAYTYPE", 1);

        m_Context.startActivity(intent);
    }

    /**
     * Single path with PLAYTYPE 1 and no device id, delivered to onActivityResult under
     * nResultCode.
     */
    public void startPlayContentForResult(String strContentPath, int nResultCode) {
        Intent intent = new Intent(m_Context, AngelPlayerAct.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        ArrayList<String> arrContent = new ArrayList<String>();
        arrContent.add(strContentPath);

        intent.putExtra("com.norvilix.angelplayer.INTENTKEY_CONTENT_PATH", arrContent);
        intent.putExtra("com.norvilix.angelplayer.PLAYTYPE", 1);

        ((Activity) m_Context).startActivityForResult(intent, nResultCode);
    }

    /**
     * List form with PLAYTYPE 2, no device id and the no-animation flag.
     */
    public void startPlayContentBunch(ArrayList<String> strBunchOfContentPath) {
        Intent intent = new Intent(m_Context, AngelPlayerAct.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        intent.putExtra("com.norvilix.angelplayer.INTENTKEY_CONTENT_PATH", strBunchOfContentPath);
        intent.putExtra("com.norvilix.angelplayer.PLAYTYPE", 2);

        m_Context.startActivity(intent);
    }

    /**
     * List form whose flags come wholly from nIntentFlags.
     */
    public void startPlayContentBunch(ArrayList<String> strBunchOfContentPath, int nIntentFlags) {
        Intent intent = new Intent(m_Context, AngelPlayerAct.class);
        intent.setFlags(nIntentFlags);

        intent.putExtra("com.norvilix.angelplayer.INTENTKEY_CONTENT_PATH", strBunchOfContentPath);
        intent.putExtra("com.norvilix.angelplayer.PLAYTYPE", 2);

        m_Context.startActivity(intent);
    }

    /**
     * List form with PLAYTYPE 2 that returns its result under nResultCode.
     */
    public void startPlayContentBunchForResult(ArrayList<String> strBunchOfContentPath, int nResultCode) {
        Intent intent = new Intent(m_Context, AngelPlayerAct.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        intent.putExtra("com.norvilix.angelplayer.INTENTKEY_CONTENT_PATH", strBunchOfContentPath);
        intent.putExtra("com.norvilix.angelplayer.PLAYTYPE", 2);

        ((Activity) m_Context).startActivityForResult(intent, nResultCode);
    }

    /**
     * The only method that uses PLAYTYPE 3; it sends no device id and opens the player for a
     * result.
     */
    public void startPlayStreamingContent(String strContentUri, int nResultCode) {
        Intent intent = new Intent(m_Context, AngelPlayerAct.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        ArrayList<String> arrContent = new ArrayList<String>();
        arrContent.add(strContentUri);

        intent.putExtra("com.norvilix.angelplayer.INTENTKEY_CONTENT_PATH", arrContent);
        intent.putExtra("com.norvilix.angelplayer.PLAYTYPE", 3);

        ((Activity) m_Context).startActivityForResult(intent, nResultCode);
    }

    /**
     * Registers the listener as a receiver for the download-listener action on
     * LocalBroadcastManager, so only broadcasts sent through that manager in this process reach
     * it.
     */
    public static void listenDownload(Context context, ProgressiveDownloadListener listner) {
        IntentFilter intentFilter = new IntentFilter("com.norvilix.angelplayer.INTENT_ACTION_DOWNLOADLISTENER");
        LocalBroadcastManager.getInstance(context).registerReceiver(listner, intentFilter);
    }

    /**
     * Must be given the same instance that was passed to listenDownload; it is then removed from
     * every filter it was registered under.
     */
    public static void cancelListenDownload(Context context, ProgressiveDownloadListener listner) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(listner);
    }
}
