package com.draravex.recentbar.preferences;

import android.content.Context;
import android.support.v7.preference.SwitchPreferenceCompat;
import android.util.AttributeSet;

/**
 * Switch preference that never shows a summary line, whatever summary is set.
 */
public class EnabledPreference extends SwitchPreferenceCompat {
    public EnabledPreference(Context context) {
        super(context);
    }

    public EnabledPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public CharSequence getSummary() {
        // No summary for this pref. Use the switch text for ON/OFF
        return "";
    }
}
