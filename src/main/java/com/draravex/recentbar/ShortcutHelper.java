/*
 * Creates a home-screen shortcut that opens RecentApplicationsDialog, with an icon tinted in a
 * color chosen by index. The color entries and values are parallel arrays of eight items.
 * getColoredBitmap uses the chosen index to read the color from a resource array. addShortcut can
 * first broadcast an uninstall, then broadcasts an install carrying the tinted icon.
 */
package com.draravex.recentbar;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.draravex.recentbar.receiver.RecentApplicationsDialog;

public class ShortcutHelper {

  /**
   * Each value is its entry's index as a string, pairing with the entry at the same position.
   */
  public static String[] getColorEntryValues() {
    return new String[] { "0", "1", "2", "3", "4", "5", "6", "7" };
  }

  public static String[] getColorEntries() {
    return new String[] { "White", "Black", "Silver", "Red", "Green", "Blue", "Orange", "Purple" };
  }

  public static Bitmap getColoredBitmap(Resources res, int colorId) {
    // colorId must be a valid index into notificationBackgroundValues. This lookup sits outside
    // the try, so a bad index throws to the caller.
    int color = res.getIntArray(R.array.notificationBackgroundValues)[colorId];
    Drawable d;
    Bitmap coloredBitmap;
    try {
      d = res.getDrawable(R.drawable.ic_recent_white);
      Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
      Bitmap bitmapResult = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
      Canvas canvasResult = new Canvas(bitmapResult);
      Paint p = new Paint();
      ColorFilter filter;

      // SRC_ATOP keeps the source's alpha and replaces its color. The icon keeps its shape, and
      // every visible pixel takes the chosen color.
      filter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
      p.setColorFilter(filter);

      canvasResult.drawBitmap(bitmap, 0, 0, p);
      coloredBitmap = bitmapResult;
    }

    catch (Exception e) {
      // On any failure, falls back to the untinted white icon instead of failing shortcut
      // creation.
      d = res.getDrawable(R.drawable.ic_recent_white);
      coloredBitmap = ((BitmapDrawable) d).getBitmap();
    }

    return coloredBitmap;
  }

  public static void addShortcut(Context context, int colorId, boolean uninstallExistingShortcuts) {

    Intent shortcutIntent = new Intent(context, RecentApplicationsDialog.class);
    shortcutIntent.setAction(Intent.ACTION_MAIN);

    Intent addIntent = new Intent();
    // The same intent is used for both broadcasts. The icon extra is added only after the
    // uninstall, so that broadcast carries just the name and target.
    addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
    addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, App.CAPTION);

    if (uninstallExistingShortcuts) {
      // A failed uninstall is logged and does not stop the install that follows.
      try {
        addIntent.setAction(App.ACTIONS_UNINSTALL_SHORTCUT);
        context.sendBroadcast(addIntent);
      } catch (Exception e) {
        Log.e("UninstallExistingShortcuts", e);
      }
    }

    addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, getColoredBitmap(context.getResources(), colorId));
    addIntent.setAction(App.ACTIONS_INSTALL_SHORTCUT);
    context.sendBroadcast(addIntent);
  }

}
