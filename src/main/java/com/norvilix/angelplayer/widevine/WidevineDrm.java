package com.norvilix.angelplayer.widevine;

import android.content.Context;
import android.drm.DrmErrorEvent;
import android.drm.DrmInfoRequest;
import android.drm.DrmManagerClient;

/**
 * Asks the device's Widevine DRM plug-in, through DrmManagerClient, for the rights to play an
 * asset. The plug-in answers through the listeners: an event of type TYPE_DRM_INFO_PROCESSED when
 * the licence is installed, an error event otherwise. A request that the DRM manager refuses at
 * once is reported to the error listener too.
 */
public class WidevineDrm {

    private static final String WIDEVINE_MIME_TYPE = "video/wvm";

    public static class Settings {
        // The licence server and the portal name that the server knows this player by.
        public static String DRM_SERVER_URI = "";
        public static String PORTAL_NAME = "";
    }

    private DrmManagerClient m_DrmManager;
    private String m_strDeviceId;
    private String m_strPortal;
    private DrmManagerClient.OnErrorListener m_ErrorListener;

    public WidevineDrm(Context context, String deviceId) {
        m_DrmManager = new DrmManagerClient(context);
        m_strDeviceId = deviceId;
    }

    /**
     * The portal goes with each rights request made afterwards.
     */
    public void registerPortal(String portal) {
        m_strPortal = portal;
    }

    public void setDrmEventListener(DrmManagerClient.OnEventListener listener) {
        m_DrmManager.setOnEventListener(listener);
    }

    public void setDrmErrorListener(DrmManagerClient.OnErrorListener listener) {
        m_ErrorListener = listener;
        m_DrmManager.setOnErrorListener(listener);
    }

    /**
     * Returns DrmManagerClient.ERROR_NONE when the request went to the plug-in; the licence itself
     * arrives later through the listeners. Any other answer goes to the error listener at once.
     */
    public int acquireRights(String assetUri) {
        int result = m_DrmManager.acquireRights(rightsRequest(assetUri));
        if (result != DrmManagerClient.ERROR_NONE && m_ErrorListener != null)
            m_ErrorListener.onError(m_DrmManager, new DrmErrorEvent(0, DrmErrorEvent.TYPE_PROCESS_DRM_INFO_FAILED, "acquireRights: " + result));
        return result;
    }

    /**
     * The same request; AngelPlayerManager uses it for an asset URI that it passes unchanged,
     * without the storage path rewriting that it applies before acquireRights.
     */
    public int acquireRightsSupportMuf(String assetUri) {
        return acquireRights(assetUri);
    }

    private DrmInfoRequest rightsRequest(String assetUri) {
        DrmInfoRequest request = new DrmInfoRequest(DrmInfoRequest.TYPE_RIGHTS_ACQUISITION_INFO, WIDEVINE_MIME_TYPE);
        request.put("WVDRMServerKey", Settings.DRM_SERVER_URI);
        request.put("WVAssetURIKey", assetUri);
        request.put("WVDeviceIDKey", m_strDeviceId);
        request.put("WVPortalKey", m_strPortal);
        return request;
    }
}
