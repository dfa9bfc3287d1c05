/*
 * Robolectric tests of the bar end to end: TestApps installs fake apps, stores settings and runs
 * RecentBarService, and each test reads the posted notification by inflating its RemoteViews into
 * real views. Taps go through the inflated views and the main looper is idled so the resulting
 * broadcasts and intents are delivered. Tests that keep the polling loop running wait on
 * RecentList with a time limit before asserting.
 */
package com.draravex.recentbar;

import static com.draravex.recentbar.TestApps.app;
import static com.draravex.recentbar.TestApps.apps;
import static com.draravex.recentbar.TestApps.install;
import static com.draravex.recentbar.TestApps.notifications;
import static com.draravex.recentbar.TestApps.runBar;
import static com.draravex.recentbar.TestApps.startBar;
import static com.draravex.recentbar.TestApps.stopLoop;
import static com.draravex.recentbar.TestApps.store;
import static com.draravex.recentbar.TestApps.used;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.draravex.recentbar.SelectedApp.SelectedAppsSharedPreferences;
import com.draravex.recentbar.preferences.RecentBarPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class BarTest {

    /** Clicks a view of the bar as the shade does, and lets the broadcast arrive. */
    private static void tap(Notification bar, int id, int child) {
        // RemoteViews hold no views; apply inflates them into a real view tree with the click
        // handlers they carry.
        View content = bar.contentView.apply(app(), new FrameLayout(app()));
        View view = content.findViewById(id);
        // child picks one slot of the row and taps its app button; -1 taps the view with that id
        // itself.
        if (child >= 0) {
            view = ((ViewGroup) view).getChildAt(child).findViewById(R.id.button_app);
        }
        view.performClick();
        // The click's result is delivered through the main looper; idling runs it before the test
        // reads anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Bitmap icon(ViewGroup row, int i) {
        ImageView button = (ImageView) row.getChildAt(i).findViewById(R.id.button_app);
        // null for a blank slot, whose button has no bitmap.
        return button.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) button.getDrawable()).getBitmap() : null;
    }

    /** The threads that run the service's polling loop. */
    private static long pollingLoops() {
        // A thread counts when reloadRecentList is anywhere in its stack, not only at the top.
        return Thread.getAllStackTraces().values().stream().filter(stack -> java.util.Arrays.stream(stack)
                .anyMatch(frame -> frame.getMethodName().equals("reloadRecentList"))).count();
    }

    /** Lets the polling loop, which passes once a second, run until the list holds length apps. */
    private static void awaitLength(int length) throws Exception {
        // At most 500 waits of 10 ms, 5 seconds, then the assert reports the last length seen.
        for (int i = 0; i < 500 && RecentList.length != length; i++) {
            Thread.sleep(10);
        }
        assertEquals(length, RecentList.length);
    }

    @Test
    public void bootStartsTheService() {
        // The boot receiver is expected to start the service on BOOT_COMPLETED.
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(RecentBarService.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void barShowsPinnedThenRecentAppsLeavingOutPinnedIgnoredHomeAndForeground() throws Exception {
        Bitmap pinnedB = install("com.example.pinnedb", 0);
        Bitmap pinnedA = install("com.example.pinneda", 60);
        Bitmap recent1 = install("com.example.recent1", 50);
        Bitmap recent2 = install("com.example.recent2", 40);
        install("com.example.ignored", 70);
        install("com.example.home", 80);
        install("com.example.foreground", 90);
        // Registers home's activity as a HOME launcher so the bar can tell it apart from an
        // ordinary app.
        IntentFilter home = new IntentFilter(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(
                new ComponentName("com.example.home", "com.example.home.Main"), home);
        // Pinned apps keep the stored order, pinnedb before pinneda, whatever their install
        // numbers.
        store(RecentBarPreferences.keyPinnedApps, "com.example.pinnedb,com.example.pinneda");
        store(RecentBarPreferences.keyIgnoredApps, "com.example.ignored");
        // Index 3 is expected to give the red background, priority "1" priority 1, and no lock
        // screen VISIBILITY_SECRET.
        store(RecentBarPreferences.keyBackgroundColorIndex, 3);
        store(RecentBarPreferences.keyPriority, "1");
        store(RecentBarPreferences.keyShowOnLockScreen, false);

        Notification bar = runBar();

        ViewGroup row = apps(bar);
        Bitmap[] expected = {pinnedB, pinnedA, recent1, recent2};
        // Home, ignored and foreground apps are left out, and pinned apps are not repeated among
        // the recent ones, leaving four.
        assertEquals(4, RecentList.length);
        for (int i = 0; i < expected.length; i++) {
            assertSame(expected[i], icon(row, i));
            assertEquals(i < 2 ? View.VISIBLE : View.GONE, row.getChildAt(i).findViewById(R.id.image_bookmark).getVisibility());
        }
        View content = bar.contentView.apply(app(), new FrameLayout(app()));
        ImageView background = (ImageView) content.findViewById(R.id.background_color);
        assertEquals(app().getResources().getColor(R.color.red), ((ColorDrawable) background.getDrawable()).getColor());
        // Four apps fill one row, so there is no other page, and the pause button is off by
        // default.
        assertEquals(View.GONE, content.findViewById(R.id.button_back).getVisibility());
        assertEquals(View.GONE, content.findViewById(R.id.button_next).getVisibility());
        assertEquals(View.GONE, content.findViewById(R.id.button_pause).getVisibility());
        assertEquals(1, bar.priority);
        assertEquals(Notification.VISIBILITY_SECRET, bar.visibility);
    }

    @Test
    public void barHoldsAtMostMaxRecentCountAndFillsTheRowWithBlanks() throws Exception {
        for (int i = 1; i <= 5; i++) {
            install("com.example.app" + i, 10 * i);
        }
        store(RecentBarPreferences.keyMaxRecentCount, 3);

        ViewGroup row = apps(runBar());

        assertEquals(3, RecentList.length);
        // The row keeps all four slots; the fourth is blank, with no icon and no bookmark.
        assertEquals(4, row.getChildCount());
        assertNull(icon(row, 3));
        assertEquals(View.GONE, row.getChildAt(3).findViewById(R.id.image_bookmark).getVisibility());
    }

    @Test
    public void appUsedOnSeveralDaysTakesOneSlotAtItsLatestUse() throws Exception {
        install("com.example.first", 20);
        install("com.example.second", 10);
        install("com.example.foreground", 30);
        // Each app is used again, so each has two uses; each must still appear once, with second
        // ahead of first.
        used("com.example.first", 5);
        used("com.example.second", 25);

        runBar();

        // Two slots, as the foreground app is left out.
        assertEquals(2, RecentList.length);
        assertEquals("com.example.second", RecentList.listPackage[0]);
        assertEquals("com.example.first", RecentList.listPackage[1]);
    }

    @Test
    public void barFollowsAnAppThatIsIgnoredAndBackInItsSlot() throws Exception {
        install("com.example.first", 30);
        install("com.example.second", 20);
        install("com.example.third", 10);
        install("com.example.foreground", 40);
        // Builds and starts the service so its polling loop runs while the settings change
        // underneath it.
        ServiceController<RecentBarService> service = Robolectric.buildService(RecentBarService.class).create();
        startBar(service, new Intent(app(), RecentBarService.class));

        store(RecentBarPreferences.keyIgnoredApps, "com.example.second");
        // ReLoad makes the running loop see the new ignored list without restarting the service.
        SelectedAppsSharedPreferences.ReLoad(app());
        awaitLength(2);
        store(RecentBarPreferences.keyIgnoredApps, "");
        SelectedAppsSharedPreferences.ReLoad(app());
        awaitLength(3);
        // The loop is stopped before the last assertion so the list cannot change under it.
        stopLoop(service);

        // second is back between first and third, so third is again in the last slot.
        assertEquals("com.example.third", RecentList.listPackage[2]);
    }

    @Test
    public void aSecondStartKeepsOnePollingLoopThatEndsWithTheService() throws Exception {
        install("com.example.app", 10);
        ServiceController<RecentBarService> service = Robolectric.buildService(RecentBarService.class).create();
        startBar(service, new Intent(app(), RecentBarService.class));

        // A second start command, with start id 2, must reuse the running loop, not start another.
        service.startCommand(0, 2);
        assertEquals(1, pollingLoops());

        // Destroying the service ends the loop within 3 seconds, yet the bar stays posted.
        service.destroy();
        for (int i = 0; i < 300 && pollingLoops() > 0; i++) {
            Thread.sleep(10);
        }
        assertEquals(0, pollingLoops());
        assertNotNull(notifications().getNotification(App.NOTIFICATION_ID));
    }

    @Test
    public void emptyBarShowsTheTextInTheIconThemeColour() throws Exception {
        // Index 0 is a light background, so the empty-list text takes the dark theme's colour.
        store(RecentBarPreferences.keyBackgroundColorIndex, 0);

        ViewGroup row = apps(runBar());

        TextView text = (TextView) row.findViewById(R.id.text_no_recent);
        assertEquals(Color.parseColor("#212121"), text.getCurrentTextColor());
    }

    @Test
    public void appButtonLaunchesItsApp() throws Exception {
        install("com.example.first", 20);
        install("com.example.second", 10);
        install("com.example.foreground", 30);

        // Slot 1 holds second; its button launches that package's Main activity.
        tap(runBar(), R.id.layout_bar_apps, 1);

        Intent launched = shadowOf(app()).getNextStartedActivity();
        assertEquals(new ComponentName("com.example.second", "com.example.second.Main"), launched.getComponent());
    }

    @Test
    public void nextAndBackPageByOneRow() throws Exception {
        Bitmap last = null;
        for (int i = 1; i <= 6; i++) {
            last = install("com.example.app" + i, 100 - i);
        }

        tap(runBar(), R.id.button_next, -1);

        Notification second = notifications().getNotification(App.NOTIFICATION_ID);
        ViewGroup row = apps(second);
        // The next page holds one app followed by blanks; back shows, and next hides as no later
        // page exists.
        assertSame(last, icon(row, 0));
        assertNull(icon(row, 1));
        View content = second.contentView.apply(app(), new FrameLayout(app()));
        assertEquals(View.VISIBLE, content.findViewById(R.id.button_back).getVisibility());
        assertEquals(View.GONE, content.findViewById(R.id.button_next).getVisibility());

        tap(second, R.id.button_back, -1);

        // Back returns to the start, and the first page again shows a full row of four slots.
        assertEquals(0, RecentList.firstIndex);
        assertEquals(4, apps(notifications().getNotification(App.NOTIFICATION_ID)).getChildCount());
    }

    @Test
    public void pauseStopsTheBarAndResumeStartsIt() throws Exception {
        install("com.example.app", 10);
        // The pause button shows only when this setting is on.
        store(RecentBarPreferences.keyShowPauseIcon, true);

        Notification bar = runBar();
        assertEquals(View.VISIBLE, bar.contentView.apply(app(), null).findViewById(R.id.button_pause).getVisibility());

        tap(bar, R.id.button_pause, -1);

        // Pause stops the service and replaces the bar with a paused notification under the same
        // id.
        assertEquals(RecentBarService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        Notification paused = notifications().getNotification(App.NOTIFICATION_ID);
        assertEquals("Recent bar paused", paused.extras.getString(Notification.EXTRA_TITLE));

        // Tapping the paused notification starts the service again.
        paused.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(RecentBarService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
    }
}
