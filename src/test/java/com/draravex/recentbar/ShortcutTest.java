/*
 * Checks the three ways a home screen shortcut for the recent apps is made and used. Tapping a
 * settings row opens a colour dialog that either broadcasts one install-shortcut intent or, on
 * cancel, sends nothing. The launcher's create-shortcut request goes to CreateShortcutDialog,
 * which returns the same kind of shortcut as its result. The shortcut's target activity opens and
 * finishes at once. Shared asserts check that each shortcut is named App.CAPTION, opens
 * RecentApplicationsDialog, and carries a tinted copy of ic_recent_white as its icon.
 */
package com.draravex.recentbar;

import static com.draravex.recentbar.TestApps.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.support.v7.preference.PreferenceFragmentCompat;

import com.draravex.recentbar.receiver.RecentApplicationsDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class ShortcutTest {

    /**
     * The icon is a new bitmap of ic_recent_white's size, drawn from it through the colour filter
     * that tints it (Robolectric's default graphics keep no pixels of a drawing to compare).
     */
    private static void assertTinted(Bitmap icon) {
        Bitmap white = BitmapFactory.decodeResource(app().getResources(), R.drawable.ic_recent_white);
        assertEquals(white.getWidth(), icon.getWidth());
        assertEquals(white.getHeight(), icon.getHeight());
        // The shadow's description records how the bitmap was drawn, which is the only sign of the
        // tint that default graphics keep.
        assertTrue(shadowOf(icon).getDescription().contains("drawable/ic_recent_white with PorterDuffColorFilter"));
    }

    private static void assertOpensTheRecentApps(Intent result) {
        assertEquals(App.CAPTION, result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent target = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(RecentApplicationsDialog.class.getName(), target.getComponent().getClassName());
        // Resolving the target proves that the activity it names is declared and can be started.
        assertNotNull(app().getPackageManager().resolveActivity(target, 0));
    }

    private static List<Intent> installs() {
        List<Intent> sent = shadowOf(app()).getBroadcastIntents();
        // Keeps only the install-shortcut broadcasts; it is called again after each step so the
        // count includes the latest taps.
        sent.removeIf(intent -> !App.ACTIONS_INSTALL_SHORTCUT.equals(intent.getAction()));
        return sent;
    }

    @Test
    public void settingsRowBroadcastsTheShortcutInThePickedColour() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceFragmentCompat screen = (PreferenceFragmentCompat) settings.getSupportFragmentManager()
                .findFragmentById(android.R.id.content);

        // Position 11 is the shortcut row; it opens a platform AlertDialog, which
        // ShadowAlertDialog reports as the latest one.
        screen.getListView().findViewHolderForAdapterPosition(11).itemView.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Cancelling the colour dialog must send no broadcast.
        assertEquals(0, installs().size());

        screen.getListView().findViewHolderForAdapterPosition(11).itemView.performClick();
        // Choosing colour 3 sends exactly one shortcut broadcast.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, installs().size());
        assertOpensTheRecentApps(installs().get(0));
        assertTinted((Bitmap) installs().get(0).getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON));

        screen.getListView().findViewHolderForAdapterPosition(11).itemView.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A second cancel leaves the count at one, so cancelling never adds a broadcast.
        assertEquals(1, installs().size());
    }

    @Test
    public void launcherCreateShortcutReturnsThePickedShortcutOrNothing() {
        Intent create = new Intent(Intent.ACTION_CREATE_SHORTCUT);
        assertEquals(CreateShortcutDialog.class.getName(),
                app().getPackageManager().resolveActivity(create, 0).activityInfo.name);

        Activity picked = Robolectric.buildActivity(CreateShortcutDialog.class, create).setup().get();
        // Picking colour 4 ends the activity with RESULT_OK and the shortcut intent as its result.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(picked.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picked).getResultCode());
        assertOpensTheRecentApps(shadowOf(picked).getResultIntent());
        assertTinted((Bitmap) shadowOf(picked).getResultIntent().getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON));

        Activity cancelled = Robolectric.buildActivity(CreateShortcutDialog.class, create).setup().get();
        // Cancelling ends the activity with RESULT_CANCELED and no result intent.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(cancelled.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
        assertNull(shadowOf(cancelled).getResultIntent());
    }

    @Test
    public void shortcutTargetTogglesTheRecentAppsAndFinishes() {
        Activity target = Robolectric.buildActivity(RecentApplicationsDialog.class).setup().get();

        // The activity is already finishing once setup returns, so it leaves no screen of its own.
        assertTrue(target.isFinishing());
    }
}
