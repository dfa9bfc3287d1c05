/*
 * Drives the settings screen through its real rows and dialogs and checks that each change lands
 * in three places: the stored preferences, the row's summary, and the static values that
 * RecentBarPreferences serves. A test calls open first, which sets the activity field that screen
 * and click rely on. click finds a row by key, taps it, and runs the main looper so that any
 * preference dialog is shown before it is returned; press does the same for a dialog button. Some
 * tests also create the bar's service and check that a change made in settings reaches the bar it
 * posts.
 */
package com.draravex.recentbar;

import static com.draravex.recentbar.TestApps.app;
import static com.draravex.recentbar.TestApps.apps;
import static com.draravex.recentbar.TestApps.install;
import static com.draravex.recentbar.TestApps.notifications;
import static com.draravex.recentbar.TestApps.startBar;
import static com.draravex.recentbar.TestApps.stopLoop;
import static com.draravex.recentbar.TestApps.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.preference.PreferenceScreen;
import android.support.v7.widget.RecyclerView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.draravex.recentbar.SelectedApp.SelectedAppsSharedPreferences;
import com.draravex.recentbar.preferences.PreferenceFragment;
import com.draravex.recentbar.preferences.RecentBarPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Scanner;

/** The settings screen as the launcher opens it, tall enough to show every row. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class SettingsTest {

    /**
     * Set by open and read by screen and click, so every test must call open before touching the
     * screen.
     */
    private SettingsActivity activity;

    private PreferenceFragment open() {
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        return screen();
    }

    /**
     * Looks the fragment up again on every call, so it always returns the fragment the activity
     * holds in android.R.id.content.
     */
    private PreferenceFragment screen() {
        return (PreferenceFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Taps the row of the setting with that key, and returns the dialog it opens, if any. */
    private AlertDialog click(String key) {
        PreferenceScreen preferences = screen().getPreferenceScreen();
        int position = 0;
        // Uses the preference index as the list's adapter position, so rows must form a flat list;
        // a key that is not on the screen runs past the last index and throws.
        while (!key.equals(preferences.getPreference(position).getKey())) {
            position++;
        }
        RecyclerView list = screen().getListView();
        // The view holder exists only for a row that has been laid out, which the tall screen
        // qualifier ensures for every row.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Runs the tasks that the tap posted, so the dialog fragment is added before it is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("android.support.v7.preference.PreferenceFragment.DIALOG");
        // Null when the row opens no dialog, as with the on/off switch.
        return dialog == null ? null : (AlertDialog) dialog.getDialog();
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling lets the button's listener and the dialog's dismissal finish before the test
        // checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static SharedPreferences stored() {
        // These are the same default preferences that store writes, so the tests can compare saved
        // values with what they stored.
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    @Test
    public void launcherShowsTheSettingsAndTheServicePostsTheBar() throws Exception {
        // Two apps are installed with use times 10 and 20.
        install("com.example.app", 10);
        install("com.example.foreground", 20);

        PreferenceFragment fragment = open();

        RecyclerView list = fragment.getListView();
        // Fourteen rows; the tall screen lays out all of them, so position 0 has a view holder.
        assertEquals(14, list.getAdapter().getItemCount());
        TextView title = (TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(android.R.id.title);
        assertEquals(app().getString(R.string.pref_title_enabled), title.getText().toString());
        Intent service = shadowOf(app()).getNextStartedService();
        ServiceController<RecentBarService> controller = Robolectric.buildService(RecentBarService.class, service).create();
        // The bar shows four buttons although the list holds only one entry, so the buttons beyond
        // the list stay blank.
        assertEquals(4, apps(startBar(controller, service)).getChildCount());
        assertEquals(1, RecentList.length);
        stopLoop(controller);
    }

    @Test
    public void loadPreferencesReadsEveryStoredSetting() {
        store(RecentBarPreferences.keyIsEnabled, false);
        store(RecentBarPreferences.keyMaxRecentCount, 5);
        store(RecentBarPreferences.keyIconsPerRow, 6);
        store(RecentBarPreferences.keyRowsPerPage, 2);
        store(RecentBarPreferences.keyBackgroundColorIndex, 2);
        // Priority and refresh rate are stored as strings, and the getters below read them back as
        // ints 1 and 5.
        store(RecentBarPreferences.keyPriority, "1");
        store(RecentBarPreferences.keyShowOnLockScreen, false);
        store(RecentBarPreferences.keyShowPauseIcon, true);
        store(RecentBarPreferences.keyRefreshRate, "5");
        store(RecentBarPreferences.keyPinnedApps, "com.example.a,com.example.b");
        store(RecentBarPreferences.keyIgnoredApps, "com.example.c");

        PreferenceFragment.LoadPreferences(app());

        assertFalse(RecentBarPreferences.isEnabled());
        assertEquals(5, RecentBarPreferences.getMaxRecentCount());
        assertEquals(6, RecentBarPreferences.getIconsPerRow());
        assertEquals(2, RecentBarPreferences.getRowsPerPage());
        // The colour index also picks the colour resource and the icon theme: index 2 gives silver
        // with icon theme 1.
        assertEquals(2, RecentBarPreferences.getBackgroundColorIndex());
        assertEquals(R.color.silver, RecentBarPreferences.getBackgroundColorResId());
        assertEquals(1, RecentBarPreferences.getIconTheme());
        assertEquals(1, RecentBarPreferences.getPriority());
        assertFalse(RecentBarPreferences.getShowOnLockScreen());
        assertTrue(RecentBarPreferences.getShowPauseIcon());
        assertEquals(5, RecentBarPreferences.getRefreshRate());
        assertEquals(Arrays.asList("com.example.a", "com.example.b"), SelectedAppsSharedPreferences.getPinnedApps());
        assertEquals(Arrays.asList("com.example.c"), SelectedAppsSharedPreferences.getIgnoredApps());

        // Index 5 gives blue with icon theme 0, so the theme follows the chosen colour rather than
        // being stored.
        store(RecentBarPreferences.keyBackgroundColorIndex, 5);
        PreferenceFragment.LoadPreferences(app());
        assertEquals(R.color.blue, RecentBarPreferences.getBackgroundColorResId());
        assertEquals(0, RecentBarPreferences.getIconTheme());
    }

    @Test
    public void numberPickerStoresOnOkAndLeavesTheValueOnCancel() {
        open();

        AlertDialog dialog = click(RecentBarPreferences.keyIconsPerRow);
        ((NumberPicker) dialog.findViewById(R.id.numPicker)).setValue(6);
        press(dialog, DialogInterface.BUTTON_POSITIVE);

        // OK saves the picked value as an int and also updates the static value and the row's
        // summary.
        assertEquals(6, stored().getInt(RecentBarPreferences.keyIconsPerRow, 0));
        assertEquals(6, RecentBarPreferences.getIconsPerRow());
        assertEquals("6", screen().findPreference(RecentBarPreferences.keyIconsPerRow).getSummary());

        dialog = click(RecentBarPreferences.keyIconsPerRow);
        ((NumberPicker) dialog.findViewById(R.id.numPicker)).setValue(2);
        // Cancel after moving the picker to 2 must leave the stored value, the summary and the
        // static value at 6.
        press(dialog, DialogInterface.BUTTON_NEGATIVE);

        assertEquals(6, stored().getInt(RecentBarPreferences.keyIconsPerRow, 0));
        assertEquals("6", screen().findPreference(RecentBarPreferences.keyIconsPerRow).getSummary());
    }

    @Test
    public void colourListStoresThePickedColour() {
        open();

        AlertDialog dialog = click(RecentBarPreferences.keyBackgroundColorIndex);
        // Eight colours are offered; tapping item 2 saves it and closes the dialog with no OK
        // button.
        assertEquals(8, dialog.getListView().getAdapter().getCount());
        dialog.getListView().performItemClick(null, 2, 0);
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dialog.isShowing());
        assertEquals(2, stored().getInt(RecentBarPreferences.keyBackgroundColorIndex, -1));
        assertEquals("Silver", screen().findPreference(RecentBarPreferences.keyBackgroundColorIndex).getSummary());
        assertEquals(R.color.silver, RecentBarPreferences.getBackgroundColorResId());
        assertEquals(1, RecentBarPreferences.getIconTheme());
    }

    @Test
    public void aboutShowsTheChangeLog() throws Exception {
        open();
        InputStream asset = app().getAssets().open("change.log");
        // The \A delimiter matches only at the start of input, so next() returns the whole asset
        // as one string.
        String changeLog = new Scanner(asset, "UTF-8").useDelimiter("\\A").next();

        AlertDialog dialog = click("pref_key_about");

        assertEquals(changeLog, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals(app().getString(android.R.string.ok), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void restoreDefaultsAsksThenPutsEverySettingBack() {
        // Both values differ from their defaults, so a reset shows up as a change in each.
        store(RecentBarPreferences.keyIconsPerRow, 6);
        store(RecentBarPreferences.keyShowPauseIcon, true);
        open();

        // Declining the reset must leave the stored value and its summary as they were.
        press(click("pref_key_restore_defaults"), DialogInterface.BUTTON_NEGATIVE);

        assertEquals(6, stored().getInt(RecentBarPreferences.keyIconsPerRow, 0));
        assertEquals("6", screen().findPreference(RecentBarPreferences.keyIconsPerRow).getSummary());

        press(click("pref_key_restore_defaults"), DialogInterface.BUTTON_POSITIVE);

        // Confirming puts icons per row back to 4 and turns the pause icon off, in the stored
        // preferences, the summary and the static getters alike.
        assertEquals(4, stored().getInt(RecentBarPreferences.keyIconsPerRow, 0));
        assertFalse(stored().getBoolean(RecentBarPreferences.keyShowPauseIcon, true));
        assertEquals("4", screen().findPreference(RecentBarPreferences.keyIconsPerRow).getSummary());
        assertEquals(4, RecentBarPreferences.getIconsPerRow());
        assertFalse(RecentBarPreferences.getShowPauseIcon());
    }

    @Test
    public void aChangedSettingReachesTheRunningBar() throws Exception {
        for (int i = 1; i <= 6; i++) {
            install("com.example.app" + i, 10 * i);
        }
        open();
        Intent service = shadowOf(app()).getNextStartedService();
        ServiceController<RecentBarService> controller = Robolectric.buildService(RecentBarService.class, service).create();
        // The bar is running before the setting changes, so the test follows a change into a live
        // service.
        startBar(controller, service);

        AlertDialog dialog = click(RecentBarPreferences.keyIconsPerRow);
        ((NumberPicker) dialog.findViewById(R.id.numPicker)).setValue(3);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        ((android.app.NotificationManager) app().getSystemService(android.content.Context.NOTIFICATION_SERVICE)).cancelAll();
        // The changed setting recorded another start request; sending it to the same service makes
        // it post a bar with the new row width.
        Notification bar = startBar(controller, shadowOf(app()).getNextStartedService());

        assertEquals(3, apps(bar).getChildCount());
        stopLoop(controller);
        Thread.sleep(1100);
    }

    @Test
    public void switchingTheBarOffEndsItsLoopAndRemovesIt() throws Exception {
        install("com.example.app", 10);
        open();
        Intent service = shadowOf(app()).getNextStartedService();
        ServiceController<RecentBarService> controller = Robolectric.buildService(RecentBarService.class, service).create();
        startBar(controller, service);

        // The switch row opens no dialog; tapping it flips the stored value directly.
        click(RecentBarPreferences.keyIsEnabled);

        assertFalse(stored().getBoolean(RecentBarPreferences.keyIsEnabled, true));
        // Polls every 10 ms, for at most about 3 seconds, until the loop has removed every
        // notification.
        for (int i = 0; i < 300 && notifications().size() > 0; i++) {
            Thread.sleep(10);
        }
        assertNull(notifications().getNotification(App.NOTIFICATION_ID));
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }
}
