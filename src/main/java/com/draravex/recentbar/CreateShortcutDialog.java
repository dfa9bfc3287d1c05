/*
 * Activity that shows a color list in an AlertDialog and, when the dialog closes, returns a
 * launcher shortcut to the recent-apps dialog with an icon tinted in the picked color. onClick
 * only records the chosen row, and onDismiss runs after both a row tap and cancel, then builds the
 * result and finishes. With no row picked, the activity finishes without calling setResult.
 */
package com.draravex.recentbar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.draravex.recentbar.receiver.RecentApplicationsDialog;

public class CreateShortcutDialog extends Activity implements DialogInterface.OnClickListener,
                                                              DialogInterface.OnDismissListener {

    /**
     * -1 means no color has been picked yet; onDismiss acts only on a value of 0 or more.
     */
    private int colorIndex = -1;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Choose icon color")
               .setItems(ShortcutHelper.getColorEntries(), this)
               .setNegativeButton(android.R.string.cancel, this);
        AlertDialog colorChooserDialog = builder.create();
        colorChooserDialog.setOnDismissListener(this);
        colorChooserDialog.setIcon(R.drawable.ic_launcher);
        colorChooserDialog.show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // List rows from setItems arrive as 0-based indexes, while buttons such as cancel arrive
        // as negative constants, so only list rows are stored.
        if (which != DialogInterface.BUTTON_NEGATIVE && which >= 0) {
            colorIndex = which;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (colorIndex >= 0) {
            Intent shortcutIntent = new Intent(this, RecentApplicationsDialog.class);
            shortcutIntent.setAction(Intent.ACTION_MAIN);
            shortcutIntent.setPackage(getPackageName());

            Intent intent = new Intent();
            intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
            intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, App.CAPTION);
            intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, ShortcutHelper.getColoredBitmap(getResources(), colorIndex));
            setResult(RESULT_OK, intent);
        }
        finish();
    }
}
