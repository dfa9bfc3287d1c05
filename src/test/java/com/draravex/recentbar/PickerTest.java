/*
 * Robolectric tests of the app pickers, driven as a user would: the settings screen is built, its
 * pinned or ignored row is clicked, and the started intent opens SelectedAppsActivity. Rows are
 * found by their label among the laid-out children, so the tall h1600dp screen keeps every row of
 * the lists laid out at once. The tests check that clicks, drags and swipes reach storage in order
 * and that the bar then shows the stored apps.
 */
package com.draravex.recentbar;

import static com.draravex.recentbar.TestApps.app;
import static com.draravex.recentbar.TestApps.apps;
import static com.draravex.recentbar.TestApps.install;
import static com.draravex.recentbar.TestApps.runBar;
import static com.draravex.recentbar.TestApps.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.SpannedString;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.draravex.recentbar.SelectedApp.SelectedAppListAdapter;
import com.draravex.recentbar.SelectedApp.SelectedAppsActivity;
import com.draravex.recentbar.SelectedApp.SelectedAppsSharedPreferences;
import com.draravex.recentbar.preferences.RecentBarPreferences;
import com.draravex.recentbar.recyclerlisthelper.ItemTouchHelperCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class PickerTest {

    /** Opens the picker from its row on the settings screen, as the user does. */
    private static ActivityController<SelectedAppsActivity> openPicker(String key) {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        RecyclerView list = ((android.support.v7.preference.PreferenceFragmentCompat) settings.getSupportFragmentManager()
                .findFragmentById(android.R.id.content)).getListView();
        // Adapter positions 9 and 10 are taken as the pinned and ignored rows; reordering the
        // preferences XML must move these numbers.
        list.findViewHolderForAdapterPosition(key.equals(RecentBarPreferences.keyPinnedApps) ? 9 : 10).itemView.performClick();
        // The intent the settings screen started carries the key extra; setup runs the picker up
        // to resumed.
        return Robolectric.buildActivity(SelectedAppsActivity.class, shadowOf(settings).getNextStartedActivity()).setup();
    }

    private static View row(RecyclerView list, String label) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Rows without app_name keep their name in text; contentEquals matches a spanned label
            // too.
            TextView text = (TextView) row.findViewById(row.findViewById(R.id.app_name) != null ? R.id.app_name : R.id.text);
            if (label.contentEquals(text.getText())) {
                return row;
            }
        }
        // null when no laid-out row has that label.
        return null;
    }

    @Test
    public void checkedAppsAreStoredAndTheBarShowsThemPinned() throws Exception {
        Bitmap first = install("com.example.first", 0);
        Bitmap second = install("com.example.second", 0);
        install("com.example.other", 0);
        ActivityController<SelectedAppsActivity> picker = openPicker(RecentBarPreferences.keyPinnedApps);
        RecyclerView installed = (RecyclerView) picker.get().findViewById(R.id.installed_apps);

        // Checks second, then first; the stored order follows the click order, not the names.
        row(installed, "second").findViewById(R.id.show_app).performClick();
        row(installed, "first").findViewById(R.id.show_app).performClick();
        // Runs the activity's posted check, which rebuilds the upper list to two rows.
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView selected = (RecyclerView) picker.get().findViewById(R.id.selected_apps);
        assertEquals(2, selected.getAdapter().getItemCount());
        // Pausing the picker loads the settings, so the static pinned list is read only after it.
        picker.pause();
        assertEquals(Arrays.asList("com.example.second", "com.example.first"), SelectedAppsSharedPreferences.getPinnedApps());
        ViewGroup bar = apps(runBar());
        assertSame(second, ((BitmapDrawable) ((ImageView) bar.getChildAt(0).findViewById(R.id.button_app)).getDrawable()).getBitmap());
        assertSame(first, ((BitmapDrawable) ((ImageView) bar.getChildAt(1).findViewById(R.id.button_app)).getDrawable()).getBitmap());
        // Both apps are pinned, so the second slot also shows the bookmark.
        assertEquals(View.VISIBLE, bar.getChildAt(1).findViewById(R.id.image_bookmark).getVisibility());
    }

    @Test
    public void dragReordersAndSwipeRemovesTheStoredApps() {
        install("com.example.a", 0);
        install("com.example.b", 0);
        install("com.example.c", 0);
        // Gives c the label "c" so row() can find it in the installed list.
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo("com.example.c").applicationInfo.nonLocalizedLabel =
                new SpannedString("c");
        store(RecentBarPreferences.keyIgnoredApps, "com.example.a,com.example.b,com.example.c");
        SelectedAppsActivity picker = openPicker(RecentBarPreferences.keyIgnoredApps).get();
        assertNotNull(row((RecyclerView) picker.findViewById(R.id.installed_apps), "c"));
        RecyclerView selected = (RecyclerView) picker.findViewById(R.id.selected_apps);
        RecyclerView.ViewHolder a = selected.findViewHolderForAdapterPosition(0);

        // A touch down on the icon marks the row as held, shown light grey.
        a.itemView.findViewById(R.id.app_icon).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(Color.LTGRAY, ((ColorDrawable) a.itemView.getBackground()).getColor());

        // A fresh callback over the same adapter drives the move and swipe directly, without
        // gestures.
        ItemTouchHelperCallback callback = new ItemTouchHelperCallback((SelectedAppListAdapter) selected.getAdapter());
        // Moves a from 0 to 1, giving b, a, c; the swipe at 2 then removes c.
        callback.onMove(selected, a, selected.findViewHolderForAdapterPosition(1));
        callback.onSwiped(selected.findViewHolderForAdapterPosition(2), 0);
        // Letting a go clears its background back to 0.
        callback.clearView(selected, a);
        shadowOf(Looper.getMainLooper()).idle();

        SelectedAppsSharedPreferences stored = new SelectedAppsSharedPreferences(app(), RecentBarPreferences.keyIgnoredApps);
        assertEquals(Arrays.asList("com.example.b", "com.example.a"), stored.getApps());
        assertEquals(2, selected.getAdapter().getItemCount());
        assertEquals(0, ((ColorDrawable) a.itemView.getBackground()).getColor());
    }

    @Test
    public void storedListRulesAddRemoveAndContains() {
        SelectedAppsSharedPreferences pref = new SelectedAppsSharedPreferences(app(), RecentBarPreferences.keyPinnedApps);
        // An empty list reads as null, not as an empty list.
        assertNull(pref.getApps());
        assertFalse(pref.contains("com.example.a"));

        pref.add("com.example.a");
        // An empty name is not added.
        pref.add("");
        // A collection is appended in its own order.
        pref.add(Arrays.asList("com.example.b", "com.example.c"));
        assertEquals(Arrays.asList("com.example.a", "com.example.b", "com.example.c"), pref.getApps());
        assertTrue(pref.contains("com.example.b"));

        // remove is true only when the name was there; removing the last one makes getApps null
        // again.
        assertTrue(pref.remove("com.example.b"));
        assertFalse(pref.remove("com.example.b"));
        assertTrue(pref.remove("com.example.a"));
        assertTrue(pref.remove("com.example.c"));
        assertNull(pref.getApps());
        assertFalse(pref.remove("com.example.c"));
    }
}
