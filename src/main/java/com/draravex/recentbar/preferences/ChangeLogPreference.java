/*
 * Shows a dialog with only an OK button whose message is the text of the change.log asset. The
 * constructor sets up the dialog and reads the asset immediately, each time the preference is
 * built. If reading fails, a short "Error" toast appears, the exception is logged, and the fixed
 * text set just before stays as the message.
 */
package com.draravex.recentbar.preferences;

import android.content.Context;
import android.content.res.AssetManager;
import android.support.v7.preference.DialogPreference;
import android.util.AttributeSet;
import android.widget.Toast;

import com.draravex.recentbar.Log;
import com.draravex.recentbar.R;

import java.io.IOException;
import java.io.InputStream;

public class ChangeLogPreference extends DialogPreference {
    // This method reads a text file from the assets folder
    private static String readAssetFile(Context context, String fileName) throws IOException {

        AssetManager am = context.getAssets();
        InputStream ais = am.open(fileName);
        // The buffer is sized from available() and filled by a single read call.
        int size = ais.available();
        byte[] buffer = new byte[size];
        ais.read(buffer);
        ais.close();

        // Bytes are decoded with the platform default charset.
        return new String(buffer);
    }

    public ChangeLogPreference(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        this.setPositiveButtonText(android.R.string.ok);
        // A null negative text leaves the dialog without a cancel button.
        this.setNegativeButtonText(null);
        this.setDialogIcon(android.R.drawable.ic_dialog_info);
        this.setIcon(null);
        this.setDialogTitle(R.string.pref_dialog_title_about_version);

        String output = "Recent Bar (Version 2.001)";

        // This message is the fallback, kept only if the asset read below throws.
        this.setDialogMessage(output);

        try {
            this.setDialogMessage(readAssetFile(context, "change.log"));
        } catch (IOException e) {
            Toast.makeText(context, "Error", Toast.LENGTH_SHORT).show();
            Log.e("Change Log dialog", e);
        }

    }


}
