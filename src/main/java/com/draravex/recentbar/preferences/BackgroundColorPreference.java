/*
 * Persists a chosen background colour as an int list position under this preference's key. A list
 * tap reaches onClick, which passes the position to setValue. setValue writes it and notifies
 * listeners only when it differs from the stored int. The summary instead uses the static index in
 * RecentBarPreferences as a position in the notificationBackground name array.
 */
package com.draravex.recentbar.preferences;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.preference.DialogPreference;
import android.support.v7.preference.Preference;
import android.util.AttributeSet;

import com.draravex.recentbar.R;

public class BackgroundColorPreference extends DialogPreference implements DialogInterface.OnClickListener {

    /**
     * Stays false until the first setValue call, so that call persists even an unchanged value,
     * e.g. picking 0 when nothing is stored yet.
     */
    private boolean mValueSet;

    public BackgroundColorPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                preference.setSummary("ddd");
                return true;
            }
        });
    }

    @Override
    public CharSequence getSummary() {
        // The static index must lie inside the array or the lookup throws; index 1 gives the
        // second name.
        return getContext().getResources().getStringArray(R.array.notificationBackground)[RecentBarPreferences.getBackgroundColorIndex()];
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only list positions (0 and up) react: the picked colour is stored. Every dialog button
        // code is negative, so no button gets through.
        if (which != DialogInterface.BUTTON_NEGATIVE && which >= 0) {
            setValue(which);
        }
    }

    public void setValue(int value) {
        final boolean changed = value != getValue();
        if (changed || !mValueSet) {
            mValueSet = true;
            persistInt(value);
            if (changed) {
                notifyChanged();
            }
        }
    }

    public int getValue() {
        // Yields 0 when nothing is stored, which is why setValue's first pick of 0 counts as
        // unchanged.
        return getPersistedInt(0);
    }
}
