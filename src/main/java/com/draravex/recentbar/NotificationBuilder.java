/*
 * Builds the ongoing notification that shows the recent-apps bar from the shared RecentList arrays
 * and RecentBarPreferences. BuildNotification(row) makes a fresh RemoteViews and fills it with
 * either an empty message or one page of app buttons plus back, next and pause controls. It then
 * sets priority, icon and lock-screen visibility and builds. Every click is a broadcast
 * PendingIntent to GeneralReceiver carrying an action from App. BuildPausedNotification instead
 * yields a plain title-and-text notification whose tap broadcasts resume; setters write into this
 * one builder, so values from an earlier build stay on it.
 */
package com.draravex.recentbar;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.draravex.recentbar.SelectedApp.SelectedAppsSharedPreferences;
import com.draravex.recentbar.preferences.RecentBarPreferences;
import com.draravex.recentbar.receiver.GeneralReceiver;

public class NotificationBuilder extends NotificationCompat.Builder {

    /**
     * Rebuilt on every BuildNotification call; refreshContentView clears it and fills it.
     */
    private RemoteViews mContentView;

    private Context mContext;

    public NotificationBuilder(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * Row 0 is the page that starts at RecentList.firstIndex.
     */
    public Notification BuildNotification() {
        return BuildNotification(0);
    }

    public Notification BuildNotification(int row) {
        // A new RemoteViews each time, so nothing from an earlier page is left in the views sent.
        mContentView = new RemoteViews(mContext.getPackageName(), R.layout.layout_recentbar);
        refreshContentView(mContentView, row);

        setContent(mContentView);

        if (App.isJellyBeanOrLater()) {
            //Priority is only supported from JellyBean on
            setPriority(RecentBarPreferences.getPriority());
        }

        setColor(Color.GREEN);

        int smallIcon;
        
        if (App.isLolliPopOrLater()) {
            //Set the icon to match the new lolipop material design
            smallIcon = R.drawable.ic_recent_black;
        } else {
            smallIcon = R.drawable.ic_recent_white;
        }
        setOngoing(true);
        setSmallIcon(smallIcon);

        // Public shows the bar on the lock screen; secret hides the notification there entirely.
        if (App.isLolliPopOrLater()) {
            if(RecentBarPreferences.getShowOnLockScreen()) {
                super.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            } else {
                super.setVisibility(NotificationCompat.VISIBILITY_SECRET);
            }
        }

        return super.build();
    }

    private void refreshContentView(RemoteViews contentView, int row) {
        // mContentView is the same object BuildNotification passes in as contentView; clearing the
        // app row first keeps a new page from adding to old buttons.
        mContentView.removeAllViews(R.id.layout_bar_apps);

        if (RecentList.length == 0) {
            InitializeEmptyBar(contentView);
        } else {
            InitializeBar(contentView, row);
        }
        
        contentView.setImageViewResource(R.id.background_color, RecentBarPreferences.getBackgroundColorResId());


        if (RecentBarPreferences.getShowPauseIcon()) {
            // Icon theme 1 takes the dark icon set, and any other value takes the light one.
            int pauseIconRes = RecentBarPreferences.getIconTheme() == 1 ? R.drawable.ic_pause_dark : R.drawable.ic_pause_light;

            //Initialize pause button
            Intent vPauseIntent = new Intent(mContext, GeneralReceiver.class);
            vPauseIntent.setAction(App.ACTIONS_PAUSE);
            // Request code 0 and flags 0 mean that a broadcast PendingIntent with an equal intent
            // is reused rather than duplicated.
            contentView.setOnClickPendingIntent(R.id.button_pause, PendingIntent.getBroadcast(mContext, 0, vPauseIntent, 0));
            contentView.setImageViewResource(R.id.button_pause, pauseIconRes);
            contentView.setViewVisibility(R.id.button_pause, View.VISIBLE);
        } else {
            contentView.setViewVisibility(R.id.button_pause, View.GONE);
        }


    }

    /**
     * Draws the bitmap onto a new bitmap of the same size with SRC_ATOP, so the color covers only
     * pixels that were already opaque and transparency is kept. The drawable must be a
     * BitmapDrawable, or the cast throws.
     */
    private Bitmap getFilteredBitmap(Drawable drawable, int color) {
        Bitmap srcBitmap = ((BitmapDrawable) drawable).getBitmap();
        Bitmap destBitmap = Bitmap.createBitmap(srcBitmap.getWidth(), srcBitmap.getHeight(), srcBitmap.getConfig());
        Canvas destCanvas = new Canvas(destBitmap);

        Paint paint = new Paint();
        //Create ColorFilter to blend the color and the image
        ColorFilter filter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        paint.setColorFilter(filter);
        destCanvas.drawBitmap(srcBitmap, 0, 0, paint);
        return destBitmap;
    }

    private void InitializeBar(RemoteViews contentView,int row) {
	// Example: firstIndex 0, 5 icons per row and row 2 give first = 10; the loop then covers slots
	// 10 through 14 and leaves last at 15.
	int first = RecentList.firstIndex + RecentBarPreferences.getIconsPerRow() * row;
	int last = first;
	// Exactly iconsPerRow views are always added, and slots past RecentList.length get blank
	// buttons so the row keeps its width; with length 12 in the example, slots 12 to 14 are blank.
	for (int i=0; i < RecentBarPreferences.getIconsPerRow(); i++) {
		RemoteViews button;
		if (last >= RecentList.length) {
			button = InitializeBlankButton();
        	} else {
			button = InitializeButton(last, RecentList.listBaseIntent[last]);
		}
		contentView.addView(R.id.layout_bar_apps, button);
		last++;
	}
	
        
        int nextIconRes;
        int backIconRes;
        
        nextIconRes = RecentBarPreferences.getIconTheme() == 1 ? R.drawable.ic_next_dark : R.drawable.ic_next_light;
        backIconRes = RecentBarPreferences.getIconTheme() == 1 ? R.drawable.ic_back_dark : R.drawable.ic_back_light;

        // Back appears whenever the page does not start at slot 0.
        if (first > 0) {        	
		Intent vBackIntent = new Intent(mContext, GeneralReceiver.class);
		vBackIntent.setAction(App.ACTIONS_BACK);
		contentView.setOnClickPendingIntent(R.id.button_back, PendingIntent .getBroadcast (mContext, 0, vBackIntent, 0));
		contentView.setImageViewResource(R.id.button_back, backIconRes);
		contentView.setViewVisibility(R.id.button_back, View.VISIBLE);
        } else
        	contentView.setViewVisibility(R.id.button_back, View.GONE);
        
        // Next appears only if slots remain after this page: length 12 with last at 15 hides it,
        // while length 20 shows it.
        if (last < RecentList.length) {
        	Intent vNextIntent = new Intent(mContext, GeneralReceiver.class);
        	vNextIntent.setAction(App.ACTIONS_NEXT);
        	contentView.setOnClickPendingIntent(R.id.button_next, PendingIntent .getBroadcast (mContext, 0, vNextIntent, 0));
        	contentView.setImageViewResource(R.id.button_next, nextIconRes);
        	contentView.setViewVisibility(R.id.button_next, View.VISIBLE);
        } else
        	contentView.setViewVisibility(R.id.button_next, View.GONE);
    }

    private RemoteViews InitializeButton(final int index,final Intent taskBaseIntent) {
        RemoteViews button = new RemoteViews(mContext.getPackageName(),R.layout.button_recent);

        Intent activityIntent;
        
	activityIntent = new Intent(mContext.getApplicationContext(), GeneralReceiver.class);
        // Appending the slot index makes each button's action differ. Intents that differ only in
        // extras count as equal for PendingIntent, so without the index every button would share
        // one PendingIntent.
        activityIntent.setAction(App.ACTIONS_STARTACTIVITY + String.valueOf(index));

        button.setOnClickPendingIntent(R.id.button_app, PendingIntent.getBroadcast(mContext.getApplicationContext(),
                        0, activityIntent, 0));

        try {
            // getApplicationIcon throws if the package is gone, and the cast fails for icons that
            // are not bitmaps; either way the button stays without an icon and the bar is still
            // built.
            button.setImageViewBitmap(R.id.button_app, ((BitmapDrawable) mContext.getPackageManager().getApplicationIcon(RecentList.listPackage[index])).getBitmap());
        } catch (Exception e) {
            Log.e("setting button icon", e);
        }

        try {
            // The bookmark mark flags slots whose package is pinned.
            if (SelectedAppsSharedPreferences.getPinnedApps().contains(RecentList.listPackage[index]))
                button.setViewVisibility(R.id.image_bookmark, View.VISIBLE);
        } catch (Exception e) {
            Log.e("setting bookmark icon", e);
        }

        return button;
    }

    private RemoteViews InitializeBlankButton() {
        RemoteViews blankButton = new RemoteViews(mContext.getPackageName(),R.layout.button_recent);
        // A transparent placeholder with no click intent, used to fill a short last page.
        blankButton.setImageViewResource(R.id.button_app, android.R.color.transparent);
        return blankButton;
    }

    private void InitializeEmptyBar(RemoteViews contentView) {
        contentView.setViewVisibility(R.id.button_back, View.GONE);
        contentView.setViewVisibility(R.id.button_next, View.GONE);

        RemoteViews noAppsTextView = new RemoteViews(mContext.getPackageName(), R.layout.text_empty);
        contentView.addView(R.id.layout_bar_apps, noAppsTextView);

        // Dark text is used for icon theme 1, which pairs with the dark icons, and white
        // otherwise.
        contentView.setTextColor(R.id.text_no_recent, RecentBarPreferences.getIconTheme() == 1 ?
                Color.parseColor("#212121") : Color.WHITE);

    }

    /**
     * Sets a standard title, text and large icon instead of custom content; tapping the
     * notification sends the resume broadcast.
     */
    public Notification BuildPausedNotification()
    {
        int smallIconRes;
        if (App.isLolliPopOrLater()) {
            smallIconRes = R.drawable.ic_recent_black;
        } else  {
            smallIconRes = R.drawable.ic_recent_white;
        }

        if (App.isJellyBeanOrLater()) {
            //Priority is only supported from JellyBean on
            setPriority(RecentBarPreferences.getPriority());
        }

        setOngoing(true);
        setSmallIcon(smallIconRes);
        setLargeIcon(((BitmapDrawable) mContext.getResources().getDrawable(R.drawable.ic_notification_paused)).getBitmap());
        setContentTitle("Recent bar paused");
        setContentText("Tap to resume Recent bar service");
        Intent intent = new Intent(mContext, GeneralReceiver.class);
        intent.setAction(App.ACTIONS_RESUME);
        setContentIntent(PendingIntent.getBroadcast(mContext, 0, intent, 0));

        setColor(Color.GREEN);

        if (App.isLolliPopOrLater()) {
            // Always public here, whatever the lock-screen preference says.
            super.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        }

        return super.build();
    }
}
