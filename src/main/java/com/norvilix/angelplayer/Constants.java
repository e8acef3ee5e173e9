/*
 * Holds compile-time feature switches, a package-name check and shared string keys under the
 * angelplayer constant prefix.
 */
package com.norvilix.angelplayer;

public class Constants {
    /**
     * Static final booleans are inlined by the compiler, so changing one requires rebuilding every
     * class that reads it.
     */
    public final static boolean SUPPORT_HIDE_NAVIGATIONBAR = false;
    public final static boolean SUPPORT_PORTRAIT_LANDSCAPE = false;

    public final static boolean SUPPORT_CONTENTLIST_PLAYED = true;

    private static final String GLOBAL_PACKAGE_TOMOKIDS_TV = "com.norvilix.tomokidsfreesong.global";
    /**
     * Does an exact, case-sensitive comparison with one package name; a null argument throws
     * NullPointerException.
     */
    public static boolean isGlobalEnglishVersion(String strPackage) {
        return strPackage.equals(GLOBAL_PACKAGE_TOMOKIDS_TV);
    }

    public final static int NONE = -1;

    public final static String KEY_PLAYTIME = "com.norvilix.angelplayer.constant.playtime";
    public final static String KEY_PLAYEDLIST = "com.norvilix.angelplayer.constant.KEY_PLAYEDLIST";
    public final static String KEY_PROGRESSIVEDOWNLOAD_COMPLETE = "com.norvilix.angelplayer.constant.KEY_PROGRESSIVEDOWNLOAD_COMPLETE";
    public final static String KEY_PROGRESSIVE_INIT_BUFFER = "com.norvilix.angelplayer.constant.KEY_PROGRESSIVE_INIT_BUFFER";
    public final static String INTENTKEY_ANGELPLAYER_PLAYEDLIST = "com.norvilix.angelplayer.constant.INTENTKEY_ANGELPLAYER_PLAYEDLIST";
    public final static String KEY_PROGRESSIVE_PREVIEW_TIME = "com.norvilix.angelplayer.constant.KEY_PROGRESSIVE_PREVIEW_TIME";
}
