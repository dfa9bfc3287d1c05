/*
 * Ties the stored settings to the running bar. LoadPreferences copies the default shared
 * preferences into RecentBarPreferences and reloads the app lists; the fragment calls it when
 * built, on each change it hears while resumed, and after defaults are restored, each time
 * followed by starting RecentBarService. Clicks on the pinned and ignored rows open
 * SelectedAppsActivity with the row's key, list preferences use the library dialog, and every
 * other dialog preference gets a PreferenceDialog that hands view building, clicks and closing
 * back to the preference itself.
 */
package com.draravex.recentbar.preferences;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.DialogPreference;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceDialogFragmentCompat;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceManager;
import android.view.View;

import com.draravex.recentbar.App;
import com.draravex.recentbar.R;
import com.draravex.recentbar.RecentBarService;
import com.draravex.recentbar.SelectedApp.SelectedAppsActivity;
import com.draravex.recentbar.SelectedApp.SelectedAppsSharedPreferences;

/**
 * The settings screen. It opens the dialogs of this package's dialog preferences and the app
 * pickers, and every stored change reloads RecentBarPreferences and restarts the bar.
 */
public class PreferenceFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * The same tag string the support library uses for its own preference dialogs, so whichever
     * dialog is open is found under one tag.
     */
    private static final String DIALOG_TAG = "android.support.v7.preference.PreferenceFragment.DIALOG";

    /**
     * Reads every setting from the default shared preferences into RecentBarPreferences, with the
     * same defaults, sets the bar's background and icon theme from the chosen colour, and reloads
     * the pinned and ignored apps.
     */
    public static void LoadPreferences(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

        RecentBarPreferences.setEnabled(sp.getBoolean(RecentBarPreferences.keyIsEnabled, true));
        // Each count is read as an int and narrowed to byte; the defaults are 16 recent apps, 4
        // icons per row and 1 row per page.
        RecentBarPreferences.setMaxRecentCount((byte) sp.getInt(RecentBarPreferences.keyMaxRecentCount, 16));
        RecentBarPreferences.setIconsPerRow((byte) sp.getInt(RecentBarPreferences.keyIconsPerRow, 4));
        RecentBarPreferences.setRowsPerPage((byte) sp.getInt(RecentBarPreferences.keyRowsPerPage, 1));

        // The default index is 1 on Lollipop or later, else 0; the same index also picks the icon
        // theme below.
        int colorIndex = sp.getInt(RecentBarPreferences.keyBackgroundColorIndex, App.isLolliPopOrLater() ? 1 : 0);
        RecentBarPreferences.setBackgroundColorIndex(colorIndex);
        TypedArray colors = context.getResources().obtainTypedArray(R.array.notificationBackgroundValues);
        // The resource id at that index of the colours array, or 0 when there is none; recycle
        // gives the TypedArray back and must follow the read.
        RecentBarPreferences.setBackgroundColorResId(colors.getResourceId(colorIndex, 0));
        colors.recycle();
        // White and Silver are light: they get the dark icons and text
        RecentBarPreferences.setIconTheme((byte) (colorIndex == 0 || colorIndex == 2 ? 1 : 0));

        // Priority and refresh rate are stored as strings and parsed here; a stored "1" gives
        // priority 1, and a value that is not a number throws NumberFormatException.
        RecentBarPreferences.setPriority(Byte.parseByte(sp.getString(RecentBarPreferences.keyPriority, "0")));
        RecentBarPreferences.setShowOnLockScreen(sp.getBoolean(RecentBarPreferences.keyShowOnLockScreen, true));
        RecentBarPreferences.setShowPauseIcon(sp.getBoolean(RecentBarPreferences.keyShowPauseIcon, false));
        RecentBarPreferences.setRefreshRate(Integer.parseInt(sp.getString(RecentBarPreferences.keyRefreshRate, "2")));
        // Each app list is one string of package names joined by commas, empty when none.
        RecentBarPreferences.setIgnoredApps(sp.getString(RecentBarPreferences.keyIgnoredApps, ""));
        RecentBarPreferences.setPinnedApps(sp.getString(RecentBarPreferences.keyPinnedApps, ""));

        SelectedAppsSharedPreferences.ReLoad(context);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // The background colour's summary is read from RecentBarPreferences
        LoadPreferences(getActivity());
        addPreferencesFromResource(R.xml.preferences);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Heard only while the screen is resumed; changes made in the picker are applied by the
        // picker's own onPause instead.
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        LoadPreferences(getActivity());
        // The service reposts the bar, or with the bar switched off ends its loop
        getActivity().startService(new Intent(getActivity(), RecentBarService.class));
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        String key = preference.getKey();
        // The two app-list rows have no dialog: the click opens the picker for that key, and
        // returning true keeps the library from handling it further.
        if (RecentBarPreferences.keyPinnedApps.equals(key) || RecentBarPreferences.keyIgnoredApps.equals(key)) {
            startActivity(new Intent(getActivity(), SelectedAppsActivity.class)
                    .putExtra(SelectedAppsActivity.EXTRA_KEY, key));
            return true;
        }
        return super.onPreferenceTreeClick(preference);
    }

    @Override
    public void onDisplayPreferenceDialog(Preference preference) {
        // List preferences keep the library's own list dialog.
        if (preference instanceof ListPreference) {
            super.onDisplayPreferenceDialog(preference);
            return;
        }
        // PreferenceDialogFragmentCompat finds its preference by the "key" argument through the
        // target fragment, so both must be set before show, also for a dialog restored after
        // recreation.
        PreferenceDialog dialog = new PreferenceDialog();
        Bundle args = new Bundle(1);
        args.putString("key", preference.getKey());
        dialog.setArguments(args);
        dialog.setTargetFragment(this, 0);
        dialog.show(getFragmentManager(), DIALOG_TAG);
    }

    /**
     * Shows every setting anew from what is stored, after RestoreDefaultsPreference cleared it:
     * each preference then stores and shows its default. The listener is off meanwhile, so the
     * settings are loaded and the bar restarted once, not once for each default stored.
     */
    void showDefaults() {
        SharedPreferences sp = getPreferenceManager().getSharedPreferences();
        sp.unregisterOnSharedPreferenceChangeListener(this);
        // Loaded before the screen is rebuilt because the background colour's summary is read from
        // RecentBarPreferences.
        LoadPreferences(getActivity());
        setPreferencesFromResource(R.xml.preferences, null);
        sp.registerOnSharedPreferenceChangeListener(this);
        getActivity().startService(new Intent(getActivity(), RecentBarService.class));
    }

    /**
     * The dialog of this package's dialog preferences. The number pickers build and commit their
     * own view, the background colour is a list of colours, and a preference that is a dialog
     * click listener hears the clicks.
     */
    public static class PreferenceDialog extends PreferenceDialogFragmentCompat {

        /**
         * The three number preferences build their own view; any other preference gets the
         * library's view from its dialog layout.
         */
        @Override
        protected View onCreateDialogView(Context context) {
            DialogPreference preference = getPreference();
            if (preference instanceof IPRPreference) {
                return ((IPRPreference) preference).onCreateDialogView();
            } else if (preference instanceof MaxRecentCountPreference) {
                return ((MaxRecentCountPreference) preference).onCreateDialogView();
            } else if (preference instanceof RPPPreference) {
                return ((RPPPreference) preference).onCreateDialogView();
            }
            return super.onCreateDialogView(context);
        }

        @Override
        protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
            // Only the background colour gets a list, and this fragment hears its row taps.
            if (getPreference() instanceof BackgroundColorPreference) {
                // A tap on a colour picks it and closes the dialog
                builder.setAdapter(new ColorsListAdapter(getActivity()), this).setPositiveButton(null, null);
            }
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // super records which was hit, and that alone decides positiveResult in
            // onDialogClosed: a tap on a colour row passes the row's position, 0 or more, while
            // buttons are negative, so that close is never positive.
            super.onClick(dialog, which);
            if (getPreference() instanceof DialogInterface.OnClickListener) {
                ((DialogInterface.OnClickListener) getPreference()).onClick(dialog, which);
            }
        }

        @Override
        public void onDialogClosed(boolean positiveResult) {
            // Number preferences commit or drop their own value; restore defaults acts only on OK,
            // and the target fragment is the PreferenceFragment set in onDisplayPreferenceDialog.
            DialogPreference preference = getPreference();
            if (preference instanceof IPRPreference) {
                ((IPRPreference) preference).onDialogClosed(positiveResult);
            } else if (preference instanceof MaxRecentCountPreference) {
                ((MaxRecentCountPreference) preference).onDialogClosed(positiveResult);
            } else if (preference instanceof RPPPreference) {
                ((RPPPreference) preference).onDialogClosed(positiveResult);
            } else if (preference instanceof RestoreDefaultsPreference && positiveResult) {
                ((PreferenceFragment) getTargetFragment()).showDefaults();
            }
        }
    }
}
