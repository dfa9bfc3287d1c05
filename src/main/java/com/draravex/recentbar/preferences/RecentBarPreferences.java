/*
 * Holds the app's settings in static fields with plain getters and setters, and names the
 * preference keys as constants. Fields change only through their setters. Their initial values act
 * as defaults, and the colour index starts at 1 when App reports Lollipop or later, otherwise 0.
 * InitializeIconPerRowPreference runs its work once per install: a flag in the private
 * "HelperPrefFile" file guards it. It then writes a screen-sized icons-per-row value to the
 * default shared preferences under keyIconsPerRow.
 */
package com.draravex.recentbar.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.draravex.recentbar.App;

public class RecentBarPreferences {
    private static boolean mEnabled = true;
    /**
     * Counts are bytes, so any value set must fit in -128..127; 16 matches the
     * MaxRecentCountPreference default.
     */
    private static byte mMaxRecentCount = 16;
    /**
     * 4 matches the IPRPreference default and is the value the initializer below leaves unwritten.
     */
    private static byte mIconsPerRow = 4;
    /**
     * 1 matches the RPPPreference default.
     */
    private static byte mRowsPerPage = 1;
    /**
     * Decided once, when the class is first loaded.
     */
    private static int mBackgroundColorIndex = App.isLolliPopOrLater()
            ? 1 : 0;
    private static byte mPriority = 0;
    private static boolean mShowOnLockScreen = true;
    private static boolean mShowPauseIcon = false;
    private static int mRefreshRate = 2;
    private static String mIgnoredApps = "";
    private static String mPinnedApps = "";
    private static int mBackgroundColorResId = 0;
    private static byte mIconTheme = 0;

    public static final String keySelectedAppsSharedPreferences = "pref_kay_selected_apps";

    public static boolean isEnabled() {
        return mEnabled;
    }

    public static void setEnabled(boolean mEnabled) {
        RecentBarPreferences.mEnabled = mEnabled;
    }

    public static byte getMaxRecentCount() {
        return mMaxRecentCount;
    }

    public static void setMaxRecentCount(byte mMaxRecentCount) {
        RecentBarPreferences.mMaxRecentCount = mMaxRecentCount;
    }

    public static byte getIconsPerRow() {
        return mIconsPerRow;
    }

    public static void setIconsPerRow(byte mIconsPerRow) {
        RecentBarPreferences.mIconsPerRow = mIconsPerRow;
    }

    public static byte getRowsPerPage() {
        return mRowsPerPage;
    }

    public static void setRowsPerPage(byte mRowsPerPage) {
        RecentBarPreferences.mRowsPerPage = mRowsPerPage;
    }

    public static int getBackgroundColorIndex() {
        return mBackgroundColorIndex;
    }

    public static void setBackgroundColorIndex(int mBackgroundColorIndex) {
        RecentBarPreferences.mBackgroundColorIndex = mBackgroundColorIndex;
    }

    public static byte getPriority() {
        return mPriority;
    }

    public static void setPriority(byte priority) {
        RecentBarPreferences.mPriority = priority;
    }

    public static boolean getShowPauseIcon() {
        return mShowPauseIcon;
    }

    public static void setShowPauseIcon(boolean showPauseIcon) {
        RecentBarPreferences.mShowPauseIcon = showPauseIcon;
    }

    public static boolean getShowOnLockScreen() {
        return mShowOnLockScreen;
    }

    public static void setShowOnLockScreen(boolean showOnLockScreen) {
        RecentBarPreferences.mShowOnLockScreen = showOnLockScreen;
    }

    public static int getBackgroundColorResId() {
        return mBackgroundColorResId;
    }

    public static void setBackgroundColorResId(int backgroundColorResId) {
        RecentBarPreferences.mBackgroundColorResId = backgroundColorResId;
    }

    public static int getRefreshRate() {
        return mRefreshRate;
    }

    public static void setRefreshRate(int refreshRate) {
        RecentBarPreferences.mRefreshRate = refreshRate;
    }

    public static String getIgnoredApps() {
        return mIgnoredApps;
    }

    public static void setIgnoredApps(String ignoredApps) {
        RecentBarPreferences.mIgnoredApps = ignoredApps;
    }

    public static String getPinnedApps() {
        return mPinnedApps;
    }

    public static void setPinnedApps(String pinnedApps) {
        RecentBarPreferences.mPinnedApps = pinnedApps;
    }

    public static byte getIconTheme() {
        return mIconTheme;
    }

    public static void setIconTheme(byte mIconTheme) {
        RecentBarPreferences.mIconTheme = mIconTheme;
    }

    /**
     * Writes a suggested icons-per-row value based on the screen, on the first call only. It
     * converts the screen size to dp, picks width at rotation 0 or 180 and height at 90 or 270,
     * then fits 64 dp icons after leaving one icon's width free. The result is clamped to 3..6 and
     * stored only if it differs from 4. Examples: 411 dp gives (411-64)/64 = 5.42, so 5 is
     * written; 360 dp gives 4.62, so 4 and nothing is written; 1280 dp gives 19, clamped to 6; 240
     * dp gives 2.75, raised to 3.
     */
    public static void InitializeIconPerRowPreference(Context context) {
        SharedPreferences settings = context.getSharedPreferences("HelperPrefFile", Context.MODE_PRIVATE);
        if(settings.getBoolean("FirstTimeRun", true)) {
            // First time run
            settings.edit().putBoolean("FirstTimeRun", false).commit();

            int iconsPerRow = RecentBarPreferences.getIconsPerRow();
            DisplayMetrics displaymetrics = context.getResources().getDisplayMetrics();
            // Dividing pixels by density gives dp, e.g. 1080 px at density 2.625 is about 411 dp.
            float dpHeight = displaymetrics.heightPixels / displaymetrics.density;
            float dpWidth = displaymetrics.widthPixels / displaymetrics.density;
            float iconSize = 64F;
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            int orientation = display.getRotation();
            switch (orientation) {
                case Surface.ROTATION_0:
                case Surface.ROTATION_180:
                    // The cast truncates toward zero, so partial icons are dropped.
                    iconsPerRow = (int) ((dpWidth - iconSize) / iconSize);
                    break;
                case Surface.ROTATION_270:
                case Surface.ROTATION_90:
                    iconsPerRow = (int) ((dpHeight - iconSize) / iconSize);
                    break;
            }

            // A result of 4 writes nothing, leaving the stored value untouched.
            if (iconsPerRow != 4) {
                if (iconsPerRow > 6) {
                    iconsPerRow = 6;
                } else if (iconsPerRow < 3) {
                    iconsPerRow = 3;
                }

                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
                // Only the shared preference is written, asynchronously through apply; the static
                // mIconsPerRow is not changed here.
                sp.edit().putInt(RecentBarPreferences.keyIconsPerRow, iconsPerRow).apply();
            }
        }
    }

    /**
     * Key strings are used exactly as written; changing any of them separates stored values from
     * their key.
     */
    public static final String keyIsEnabled = "pref_key_enabled";
    public static final String keyMaxRecentCount = "pref_key_app_count";
    public static final String keyIconsPerRow = "pref_key_icons_per_row";
    public static final String keyRowsPerPage = "pref_key_rows_per_page";
    public static final String keyBackgroundColorIndex = "pref_key_background_color";
    public static final String keyPriority = "pref_key_priority";
    public static final String keyShowOnLockScreen = "pref_key_show_on_lockscreen";
    public static final String keyShowPauseIcon = "pref_key_pause_icon";
    public static final String keyRefreshRate = "pref_key_refresh_interival";
    public static final String keyIgnoredApps = "pref_key_ignored_apps";
    public static final String keyPinnedApps = "pref_key_pinned_apps";
    public static final String keyHomescreenShortcut = "pref_key_shortcut_homescreen";
}
