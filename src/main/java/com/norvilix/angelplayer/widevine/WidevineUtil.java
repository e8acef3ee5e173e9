package com.norvilix.angelplayer.widevine;

import android.os.Environment;

public class WidevineUtil {

    /**
     * Every occurrence of the storage root is replaced, not only a leading one; a path without it
     * comes back unchanged.
     */
    public static String changeDrmContentPath(String path){
        // Replaces the external storage root in the path with "/sdcard".
        String strPathSDCard = Environment.getExternalStorageDirectory().getPath();
        if (path.contains(strPathSDCard)) path = path.replace(strPathSDCard, "/sdcard");
        return path;
    }

}
