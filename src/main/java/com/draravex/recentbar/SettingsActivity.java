/*
 * Runs on every launch: prepares the icons-per-row setting, shows the settings fragment and starts
 * the service that posts the bar.
 */
package com.draravex.recentbar;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.draravex.recentbar.preferences.PreferenceFragment;
import com.draravex.recentbar.preferences.RecentBarPreferences;

/**
 * The launcher activity: it shows the settings screen and starts the service, so the bar appears.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RecentBarPreferences.InitializeIconPerRowPreference(this);

        // Only on first creation; after recreation the fragment manager restores the fragment it
        // already holds.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new PreferenceFragment())
                    .commit();
        }

        startService(new Intent(this, RecentBarService.class));
    }
}
