package com.norvilix.angelplayer.widevine;

import android.content.Context;
import android.drm.DrmManagerClient;

// SKELETON: to be written for real (issue 5).
public class WidevineDrm {

	public static class Settings {
		public static String PORTAL_NAME = "";
	}

	public WidevineDrm(Context context, String deviceId) {
	}

	public void registerPortal(String portal) {
	}

	public void setDrmEventListener(DrmManagerClient.OnEventListener listener) {
	}

	public void setDrmErrorListener(DrmManagerClient.OnErrorListener listener) {
	}

	public int acquireRights(String assetUri) {
		return 0;
	}

	public int acquireRightsSupportMuf(String assetUri) {
		return 0;
	}
}
