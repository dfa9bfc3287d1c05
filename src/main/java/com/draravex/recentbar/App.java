/*
 * Holds app-wide constants: the package and display names, the intent action strings that
 * notification buttons and shortcuts broadcast, the fixed notification id, and two checks of the
 * running API level.
 */
package com.draravex.recentbar;

import android.os.Build;

public class App {
    public static final String PACKAGE_NAME = "com.draravex.recentbar";
    public static final String NAME = "RecentBar";
    public static final String CAPTION = "Recent apps";

    public static final String ACTIONS_PAUSE = "com.draravex.recentbar.intent.PAUSE";
    public static final String ACTIONS_RESUME = "com.draravex.recentbar.intent.RESUME";
    /**
     * NotificationBuilder appends a slot index to this action, so the full action string differs
     * per slot.
     */
    public static final String ACTIONS_STARTACTIVITY = "com.draravex.recentbar.intent.StartActivity";
    public static final String ACTIONS_NEXT = "com.draravex.recentbar.intent.NEXT";
    public static final String ACTIONS_BACK = "com.draravex.recentbar.intent.BACK";
    public static final String ACTIONS_SPECIAL = "com.draravex.recentbar.intent.SPECIAL";
    public static final String ACTIONS_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";
    public static final String ACTIONS_UNINSTALL_SHORTCUT = "com.android.launcher.action.UNINSTALL_SHORTCUT";

    /**
     * One id is shared, so each notify with it replaces the bar instead of adding a second
     * notification.
     */
    public static final int NOTIFICATION_ID = 1;

    public static boolean isJellyBeanOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean isLolliPopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
