/*
 * Converts a play state between its JSON text and a play time in milliseconds. The constructor
 * parses text that StateLogger returns, and toJson builds the text that AngelPlayerAct saves.
 */
package com.norvilix.angelplayer.vo;

import android.util.Log;

import com.norvilix.angelplayer.Constants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A play state as StateLogger keeps it: a JSON object whose play time (ms) is under
 * Constants.KEY_PLAYTIME.
 */
public class StateData {
    private static final String TAG = "StateData";

    private int m_nPlayTime;

    public StateData(String json) {
        try {
            // A missing key or unreadable text is only logged and leaves the play time at 0, so
            // play resumes from the start.
            m_nPlayTime = new JSONObject(json).getInt(Constants.KEY_PLAYTIME);
        } catch (JSONException e) {
            Log.e(TAG, "unreadable play state: " + json);
        }
    }

    public int getPlayTime() {
        return m_nPlayTime;
    }

    public static String toJson(int nPlayTime) {
        try {
            return new JSONObject().put(Constants.KEY_PLAYTIME, nPlayTime).toString();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
