/*
 * Holds the recent-apps list as static state shared by the polling service and the notification
 * builder. The list arrays are parallel: one slot index names one app across all of them. length
 * counts the filled slots from index 0, and firstIndex is where paging starts.
 */
package com.draravex.recentbar;

import android.content.Context;
import android.content.Intent;

import com.draravex.recentbar.preferences.PreferenceFragment;
import com.draravex.recentbar.preferences.RecentBarPreferences;

public class RecentList {
    /**
     * A value of 0 makes NotificationBuilder show the empty message instead of app buttons.
     */
    public static int		length = 0;
    public static int		firstIndex = 0;
    public static int		recentCount = 0;
    public static String[]	listPackage;
    public static int[]		listPersistentId;
    public static Intent[]	listBaseIntent;
    public static Long[]	listLastTimeUsed;
    public static String[]	listActivity;
    
    public static int		firstIndex1 = 0;
    public static String[][]	listApps;

    // Application list initialization
    public static void initialize(Context context){
        // Load preferences
        PreferenceFragment.LoadPreferences(context);
        // Loading preferences first makes every array take the current max recent count.
        // Reallocation drops all earlier entries and leaves null or 0 in each slot.
        listPackage = new String[RecentBarPreferences.getMaxRecentCount()];
        listActivity = new String[RecentBarPreferences.getMaxRecentCount()];
        listPersistentId = new int[RecentBarPreferences.getMaxRecentCount()];
        listLastTimeUsed = new Long[RecentBarPreferences.getMaxRecentCount()];
        listBaseIntent = new Intent[RecentBarPreferences.getMaxRecentCount()];
        firstIndex = 0;
        listApps = new String[ RecentBarPreferences.getRowsPerPage() ][ RecentBarPreferences.getIconsPerRow() ];
	recentCount = 0;
	firstIndex1 = 0;
    }
}
