/*
 * Clicking the preference opens a colour list dialog built on ColorsListAdapter. Picking a colour
 * then makes ShortcutHelper add a shortcut with that colour index. The choice passes through
 * colorIndex: onClick records a list position, and onDismiss consumes it and resets it to -1.
 * Cancel leaves -1, so closing without a pick adds nothing.
 */
package com.draravex.recentbar.preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.preference.Preference;
import android.util.AttributeSet;

import com.draravex.recentbar.R;
import com.draravex.recentbar.ShortcutHelper;

public class CreateShortcutPreference extends Preference implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener {
    /**
     * -1 means no colour picked; 0 and up are list positions.
     */
    private int colorIndex = -1;
    public CreateShortcutPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setOnPreferenceClickListener(new OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle("Choose shortcut color")
                        .setAdapter(new ColorsListAdapter(context), CreateShortcutPreference.this)
                        .setNegativeButton(android.R.string.cancel, CreateShortcutPreference.this);
                AlertDialog colorChooserDialog = builder.create();
                // Set on the built dialog so onDismiss runs however the dialog closes.
                colorChooserDialog.setOnDismissListener(CreateShortcutPreference.this);
                colorChooserDialog.setIcon(R.drawable.ic_launcher);
                colorChooserDialog.show();
                // Reports the click as not handled.
                return false;
            }

        });

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // List positions are 0 or more and button codes are negative, so only a list tap records a
        // colour.
        if (which != DialogInterface.BUTTON_NEGATIVE && which >= 0) {
            colorIndex = which;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs on every dismiss, including the one after a list tap. The shortcut is therefore
        // added once the dialog has closed, and the choice is cleared for the next opening.
        if(colorIndex >= 0) {
            // Passes the stored list position as the shortcut's colour index.
            ShortcutHelper.addShortcut(getContext(), colorIndex, false);
            colorIndex = -1;
        }
    }
}
