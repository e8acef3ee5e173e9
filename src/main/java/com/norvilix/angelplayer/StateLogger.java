/*
 * Persists per-media playback state as a text file placed next to the media file on external
 * storage. getPlayState and savePlayState derive the same sibling path, so state saved for a media
 * path is read back for that same path, with the stored text handed to StateData for parsing. Each
 * method first requires external storage to be mounted and returns false or null otherwise.
 */
package com.norvilix.angelplayer;

import android.os.Environment;
import android.util.Log;

import com.norvilix.angelplayer.vo.StateData;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class StateLogger {
    private static final String FILE_EXTENSION = "txt";
    private static final String TAG = "tag";

    public static boolean isFileAvailable(String f_strMediaFilePath) {
        boolean bRet = false;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File file = new File(f_strMediaFilePath);
            boolean bIsFile = file.isFile();
            // Non-short-circuit OR: any regular file passes, even an empty one, as does a non-file
            // path whose reported length is nonzero; a missing path has length 0 and is not a
            // file, so it fails.
            if (file.length() != 0 | bIsFile) {
                bRet = true;
            }
        }
        return bRet;
    }

    /**
     * Returns null when storage is unmounted, the state file is absent or reading fails; otherwise
     * StateData built from the file's lines joined into one string.
     */
    public static StateData getPlayState(String f_strMediaFilePath) {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return null;
        }
        StateData result = null;
        int index = f_strMediaFilePath.lastIndexOf(".");
        int lastFolder = f_strMediaFilePath.lastIndexOf("/");
        String folder = f_strMediaFilePath.substring(0, lastFolder);
        // The state file sits beside the media file, with its extension replaced by "txt"
        String fileName = f_strMediaFilePath.substring(lastFolder + 1, index + 1) + FILE_EXTENSION;
        File file = new File(folder + "/" + fileName);
        if (!(file.isFile() | (file.length() != 0))) {
            return result;
        }
        FileInputStream fis = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        try {
            fis = new FileInputStream(file);
            isr = new InputStreamReader(fis);
            br = new BufferedReader(isr);
            String strLine;
            String strJson = "";
            while ((strLine = br.readLine()) != null) {
                // Line breaks are dropped, so the stored text must still parse once its lines are
                // joined with nothing between them.
                strJson += strLine;
            }
            result = new StateData(strJson);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
        } catch (IOException e2) {
            e2.printStackTrace();
            Log.e(TAG, e2.getMessage());
        } finally {
            // Readers are closed outer to inner; an exception closing one skips closing the rest.
            try {
                if (br != null) {
                    br.close();
                }
                if (isr != null) {
                    isr.close();
                }
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        return result;
    }

    public static boolean savePlayState(String f_strMediaFilePath, String f_strJson) {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return false;
        }
        // For "/sdcard/movies/a.mp4", lastFolder points at the final slash and index at the dot,
        // giving folder "/sdcard/movies" and file name "a.txt".
        int index = f_strMediaFilePath.lastIndexOf(".");
        int lastFolder = f_strMediaFilePath.lastIndexOf("/");
        String folder = f_strMediaFilePath.substring(0, lastFolder);
        String fileName = f_strMediaFilePath.substring(lastFolder + 1, index + 1) + FILE_EXTENSION;
        File file = new File(folder);
        // Creates the folder chain when it is missing so the stream below can open the state file.
        if (!file.isDirectory()) {
            file.mkdirs();
        }
        File stateFile = new File(file, fileName);
        // Overwrites any earlier state; the bytes use the platform default charset. The stream is
        // closed whether or not the write succeeds.
        try (FileOutputStream fos = new FileOutputStream(stateFile)) {
            fos.write(f_strJson.getBytes());
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
            return false;
        }
    }
}
