/*
 * Runs one demonstration test that prints what a user would see instead of asserting it. It
 * installs six used apps, launches the settings activity from the app's own launch intent, and
 * prints each row with its summary or switch state. It then creates the service from the start
 * request recorded during that launch, prints the first bar it posts one button at a time, and
 * stops its polling loop. Both views are written to PNG files only under native graphics.
 */
package com.draravex.recentbar;

import static com.draravex.recentbar.TestApps.app;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceScreen;
import android.support.v7.preference.TwoStatePreference;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric, as the launcher does, on a device with a few apps in use:
 * prints the settings screen and the bar that the service posts. Run it with
 * mvn -B test -Dtest=RecentBarStart; with -Drobolectric.graphicsMode=NATIVE (x86_64 only) it also
 * draws them to target/settings.png and target/bar.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class RecentBarStart {

    @Test
    public void start() throws Exception {
        for (String name : new String[] {"mail", "maps", "music", "camera", "clock", "browser"}) {
            // name.hashCode() % 100 lies between -99 and 99, so every usage time falls between 901
            // and 1099 and stays above zero, which is what makes install record a use.
            TestApps.install("com.example." + name, 1000 + name.hashCode() % 100);
        }
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, launch).setup().get();

        System.out.println("== " + activity.getTitle());
        PreferenceScreen screen = ((PreferenceFragmentCompat) activity.getSupportFragmentManager()
                .findFragmentById(android.R.id.content)).getPreferenceScreen();
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            Preference row = screen.getPreference(i);
            // Switch rows print their checked state as on or off; other rows print their summary,
            // and a null or empty one is left off the line.
            CharSequence summary = row instanceof TwoStatePreference ? (((TwoStatePreference) row).isChecked() ? "on" : "off") : row.getSummary();
            System.out.println("  " + row.getTitle() + (summary == null || summary.length() == 0 ? "" : ": " + summary));
        }

        // Drawing is attempted only in native graphics mode, since the default mode keeps no
        // pixels to write out.
        boolean drawn = "NATIVE".equals(System.getProperty("robolectric.graphicsMode"));
        if (drawn) {
            draw(activity.getWindow().getDecorView(), "target/settings.png");
        }

        // The launch only recorded a request to start the service; that intent is used here to
        // build and create the service by hand.
        Intent service = shadowOf(app()).getNextStartedService();
        ServiceController<RecentBarService> controller = Robolectric.buildService(RecentBarService.class, service).create();
        Notification bar = TestApps.startBar(controller, service);
        System.out.println("== The bar");
        ViewGroup buttons = TestApps.apps(bar);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            // Button i shows entry firstIndex + i of the shared list; with firstIndex 0, length 2
            // and four buttons, buttons 3 and 4 print as blank.
            int slot = RecentList.firstIndex + i;
            System.out.println("  button " + (i + 1) + ": " + (slot < RecentList.length ? RecentList.listPackage[slot] : "(blank)"));
        }
        // Inflating with no parent gives views with no size until they are measured below.
        View content = bar.contentView.apply(app(), null);
        System.out.println("  next: " + (content.findViewById(R.id.button_next).getVisibility() == View.VISIBLE));
        TestApps.stopLoop(controller);
        if (drawn) {
            // A fixed 320 by 64 layout gives the views a size; at zero width or height draw could
            // not create its bitmap.
            content.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(64, View.MeasureSpec.EXACTLY));
            content.layout(0, 0, 320, 64);
            draw(content, "target/bar.png");
            System.out.println("== Drawn to target/settings.png and target/bar.png");
        }
    }

    private static void draw(View view, String file) throws Exception {
        Bitmap picture = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(picture));
        // Both callers pass a path under target, so getParentFile is not null and the folder is
        // created before writing.
        new File(file).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
