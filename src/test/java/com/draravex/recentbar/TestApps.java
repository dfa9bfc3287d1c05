/*
 * Sets up the fake device the tests run on. install registers a package with a launcher activity,
 * a solid-colour icon and, optionally, a daily usage bucket. store writes typed values to the
 * default preferences. startBar and stopLoop bracket the bar's polling loop: the first delivers a
 * start command and waits for the bar's notification, and the second switches the bar off and
 * waits until the service stops itself. Every bar a test starts should be ended with stopLoop so
 * that its loop does not run on into later tests.
 */
package com.draravex.recentbar;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.draravex.recentbar.preferences.RecentBarPreferences;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowUsageStatsManager;

/**
 * Test helper: installs apps with a launcher activity, an icon and a last-used time, and runs the
 * bar's service as the system would, until its first notification.
 */
public final class TestApps {

    private TestApps() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Installs pkg with launcher activity pkg.Main; lastTimeUsed 0 leaves it unused. */
    public static Bitmap install(String pkg, long lastTimeUsed) {
        ApplicationInfo info = new ApplicationInfo();
        info.packageName = pkg;
        // The label is the last part of the package name, so com.example.mail is shown as mail.
        info.nonLocalizedLabel = pkg.substring(pkg.lastIndexOf('.') + 1);
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = pkg;
        packageInfo.applicationInfo = info;
        shadowOf(app().getPackageManager()).installPackage(packageInfo);

        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(main, filter);

        Bitmap icon = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // The hue comes from the package name's hash, so each package keeps the same colour from
        // run to run and different packages usually differ.
        icon.eraseColor(Color.HSVToColor(new float[] {Math.abs(pkg.hashCode()) % 360, 0.7f, 0.9f}));
        shadowOf(app().getPackageManager()).setApplicationIcon(pkg, new BitmapDrawable(app().getResources(), icon));
        // A use time of zero or less adds no usage bucket, so the app is installed but never
        // counted as used.
        if (lastTimeUsed > 0) {
            used(pkg, lastTimeUsed);
        }
        return icon;
    }

    /** Adds a daily bucket in which pkg was last used at lastTimeUsed. */
    public static void used(String pkg, long lastTimeUsed) {
        UsageStatsManager usm = (UsageStatsManager) app().getSystemService(Context.USAGE_STATS_SERVICE);
        shadowOf(usm).addUsageStats(UsageStatsManager.INTERVAL_DAILY,
                ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(pkg)
                        .setFirstTimeStamp(0).setLastTimeStamp(Long.MAX_VALUE).setLastTimeUsed(lastTimeUsed).build());
    }

    public static void store(String key, Object value) {
        android.content.SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(app()).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            // Any value that is not an Integer or a Boolean is cast to String, so a Long, for
            // example, would throw ClassCastException.
            editor.putString(key, (String) value);
        }
        // commit writes synchronously, so the value is visible before the code under test reads
        // it.
        editor.commit();
    }

    public static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * Delivers a start command to the service, as the system does, and waits for the bar that its
     * polling loop posts. The loop goes on until stopLoop.
     */
    public static Notification startBar(ServiceController<RecentBarService> service, Intent intent) throws Exception {
        // Every bar started here has its refresh rate set to "1", overwriting any rate a test
        // stored.
        store(RecentBarPreferences.keyRefreshRate, "1");
        // Start flags 0 and start id 1.
        service.withIntent(intent).startCommand(0, 1);
        Notification bar = null;
        // Polls every 10 ms for up to 1000 tries, about 10 seconds; a bar already posted under the
        // same id is returned at once.
        for (int i = 0; i < 1000 && bar == null; i++) {
            Thread.sleep(10);
            bar = notifications().getNotification(App.NOTIFICATION_ID);
        }
        assertNotNull("the bar is posted", bar);
        return bar;
    }

    /** Posts the bar once, then ends the polling loop, so that nothing runs on after the test. */
    public static Notification runBar() throws Exception {
        ServiceController<RecentBarService> service = Robolectric.buildService(RecentBarService.class).create();
        Notification bar = startBar(service, new Intent(app(), RecentBarService.class));
        stopLoop(service);
        return bar;
    }

    /** Switches the bar off and waits until the loop has stopped the service. */
    public static void stopLoop(ServiceController<RecentBarService> service) throws Exception {
        // Switching the bar off makes the loop end; the wait lasts until the service has stopped
        // itself and no notification remains, or about 10 seconds, and does not fail if that time
        // runs out.
        RecentBarPreferences.setEnabled(false);
        for (int i = 0; i < 1000 && !(shadowOf(service.get()).isStoppedBySelf() && notifications().size() == 0); i++) {
            Thread.sleep(10);
        }
        // Switching the bar back on means that the next startBar finds it enabled.
        RecentBarPreferences.setEnabled(true);
    }

    /** The bar's app buttons, as the notification shade shows them. */
    public static ViewGroup apps(Notification bar) {
        // Inflating into a FrameLayout parent gives the layout parameters a parent to resolve
        // against; the children of layout_bar_apps are the buttons.
        View content = bar.contentView.apply(app(), new FrameLayout(app()));
        return (ViewGroup) content.findViewById(R.id.layout_bar_apps);
    }
}
