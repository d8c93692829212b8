/*
 * Holds process-wide static state that every screen and task reads directly. It keeps a lock flag
 * and a launch counter that are saved in the private preferences file H2D_PREFS, lock codes and
 * alpha levels, and fixed file and attribute names that other code joins into paths and list keys.
 * StartActivity fills the server, country and device fields once at start. LoadSettings reads the
 * two saved values, and SaveSettings writes them back with a synchronous commit. Because every
 * field is static, a change made on one screen, such as clearing isLocked, is seen everywhere at
 * once.
 */
package org.callania.eljgh;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static app-wide settings and names. mContext must be set before LoadSettings or SaveSettings, or
 * both throw NullPointerException.
 */
public class AppSettings {

    /**
     * Stays true until LoadSettings runs, and a missing "ItemsLock" key also yields true.
     */
    public static boolean isLocked = true;

    /**
     * Held in a static field, so the assigned context stays reachable for as long as the class is
     * loaded.
     */
    public static Context mContext;

    /**
     * Persisted under "LaunchCounter"; nothing here increments it or compares it with
     * MaxLaunchCounter.
     */
    public static long LaunchCounter=0;
    public static final long MaxLaunchCounter=3;

    /**
     * Distinct lock codes 0 to 4, where LOCK_NO = 0 means unlocked.
     */
    public static final int LOCK_NO = 0;
    public static final int LOCK_RATE = 1; 
    public static final int LOCK_BUY = 2; 
    public static final int LOCK_POLL = 3;
    public static final int LOCK_VIDEO = 4; 
    
    /**
     * Alpha levels on a 0 to 255 scale: 255 is fully opaque, 100 partly transparent.
     */
    public static final int alfaOff = 255; 
    /**
     * On the 0 to 255 scale, alfaOn = 100 leaves about 39 percent opacity (100 / 255).
     */
    public static final int alfaOn = 100;

    public static final String imgExt = ".png";
    public static final String imgExt2 = ".jpg";
    /**
     * Gives "bg.png"; likewise imgLoadedFile is "icon_loaded.png" and imgIconLockFile is
     * "icon_lock.png".
     */
    public static final String imgBackgorundFile = "bg"+imgExt;

    public static final String namePxApp = "app";
    /**
     * The trailing "_" lets callers append a number, giving names like "step_3".
     */
    public static final String namePxStep = "step"+"_";
    public static final String namePxLesson ="lesson";

    public static final String imgIconFile = "icon_";
    public static final String imgLoadedFile = imgIconFile+"loaded"+imgExt;
    public static final String imgIconLockFile = imgIconFile+"lock"+imgExt;

    public static final String nameNoMedia = ".nomedia";
    public static final String xmlDataFile = "maindatalist"+".xml";
    public static final String xmlDataFixFile = "maindatalist"+"_fix"+".xml";
    public static final String xmlListFile = "listdata"+".xml";
    public static final String xmlDataFile2 = "maindata2"+".xml";
    public static final String xmlCategoriesFile = "categorylist" + ".xml";

    public static final String zipAssets = "assets"+".zip";

    /**
     * These match the status strings that UpdateTask.SyncApp stores on each app entry: "new",
     * "upd", and the empty string for an app that did not change.
     */
    public static final String appNEW = "new";
    public static final String appUPD = "upd";
    public static final String appSAME = "";

    /**
     * Same text as the status SyncApp returns when an app's downloaded list cannot be parsed.
     */
    public static final String appHIDE  = "hide";

    public static String ServerURL = "";
    /** The address-check page; a setting, pointed at this machine. */
    public static String IPCheckURL = "";

    public static String deviceId;
    public static String country;

    public static int serverPref;

    /**
     * Unlike the names above, these keys are not final, so reassigning one changes the key for
     * every caller that reads it.
     */
    public static String ATTRIBUTE_NAME_TEXT = "text";
    public static String ATTRIBUTE_NAME_TEXT2 = "text2";
    public static String ATTRIBUTE_NAME_IMAGE = "image";
    public static String ATTRIBUTE_NAME_IMAGE_LOCK = "image2";
    public static String ATTRIBUTE_NAME_LOCK = "lock";
    public static String ATTRIBUTE_NAME_ORDER = "order";
    public static String ATTRIBUTE_NAME_ID = "id";
    public static String ATTRIBUTE_NAME_IMAGE_STATUS = "status";
    public static String ATTRIBUTE_NAME_LOADED = "loaded";
    public static String ATTRIBUTE_NAME_LOADING = "loading";
    public static String ATTRIBUTE_NAME_PROGRESS = "progress";
    public static String ATTRIBUTE_NAME_CATEGORY = "category";
    public static String ATTRIBUTE_NAME_RATE = "rate";
    public static String ATTRIBUTE_NAME_RATE2 ="ratedescr";
    public static String ATTRIBUTE_NAME_HIDE = "hide";

    /**
     * Both methods open this same file, so LoadSettings reads back exactly what SaveSettings
     * wrote; LessonScreenTest also reads ItemsLock from it directly.
     */
    private static final String PREFS_NAME = "H2D_PREFS";

    /**
     * Both methods assign this handle before they use it, so a value left from an earlier call is
     * never relied on.
     */
    private static SharedPreferences settings = null;

    public static void LoadSettings(){

        settings = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        // A LaunchCounter that was never saved, as on a first run, reads back as 0.
        LaunchCounter = settings.getLong("LaunchCounter", 0);
        isLocked = settings.getBoolean("ItemsLock", true);

    }

    public static void SaveSettings(){

        // Fetched again here, so saving works even if LoadSettings never ran.
        settings = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

            SharedPreferences.Editor editor = settings.edit();

            editor.putLong("LaunchCounter",LaunchCounter);
            editor.putBoolean("ItemsLock",isLocked);

            // commit writes synchronously and returns success, but the result is ignored.
            editor.commit();
    }
}
