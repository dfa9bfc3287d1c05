package com.draravex.recentbar;

import android.app.ActivityManager;
import android.app.ActivityManager.RecentTaskInfo;
import android.app.NotificationManager;
import android.app.Service;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Binder;
import android.os.IBinder;
import android.os.SystemClock;

import com.draravex.recentbar.SelectedApp.SelectedAppsSharedPreferences;
import com.draravex.recentbar.preferences.RecentBarPreferences;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Started service that polls recent apps on a background thread and republishes the bar
 * notification when the list changes. The binder exposes count.
 */
public class RecentBarService extends Service {

    private int count;
    private boolean firstRun = true;
    private Thread pollingThread;
    private volatile boolean destroyed;

    private NotificationBuilder mBuilder;
    private NotificationManager mNotificationManager;

    private MyBinder binder = new MyBinder();

    @Override
    public IBinder onBind(Intent intent) {
        Log.println("Service is Binded");
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.println("Service is Created");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Reallocates every RecentList array on each start command, sized from the current max
        // recent count preference. The lock keeps this out of a pass that is filling them.
        synchronized (RecentList.class) {
            RecentList.initialize(getApplicationContext());
        }

        // One polling loop runs over the shared static RecentList; a later start command leaves it
        // to refill the reallocated arrays.
        if (pollingThread == null || !pollingThread.isAlive()) {
            pollingThread = new Thread() {
                @Override
                public void run() {
                    reloadRecentList();
                }
            };
            pollingThread.start();
        }

        //Return START_STICKY to let the system automatically start the service
        return START_STICKY;
    }

    private void reloadRecentList()
    {
        // The enabled preference is read on every pass, so turning it off takes effect within one
        // refresh interval. A destroyed service, as after pause, ends its loop and leaves the
        // notification as it is; the next start runs a new one.
        while (RecentBarPreferences.isEnabled()) {
            if (destroyed) {
                return;
            }
            synchronized (RecentList.class) {
                ReloadRecentApps();
            }

            try {
                // The refresh rate is in seconds; a value of 2 sleeps 2000 ms.
                Thread.sleep(RecentBarPreferences.getRefreshRate() * 1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        //Stop the service
        stopSelf();

        // Once the loop ends, the service stops itself and cancels every notification of this app,
        // the paused one included.
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);
        //Dismiss all notifications
        notificationManager.cancelAll();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed = true;
        Log.println("Service is Destroyed");
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
        Log.println("Service is ReBinded");
    }

    public class MyBinder extends Binder {
        public int getCount(){
            return count;
        }
    }

    /**
     * Refills RecentList in place, pinned apps first and then recent ones, up to the max count. It
     * notifies only when something changed or on the first run.
     */
    private void ReloadRecentApps() {
        // Get the max recent count preference, as the arrays were sized from it at the last start
        // command: a changed preference is loaded before that command reallocates them
        // This will be the maximum amount of apps shown on the recent list
        int maxRecentCount =  RecentList.listPackage.length;
        
        // Get Package Manager & Activity Manager
        PackageManager pm = getPackageManager();
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
               
        // Resolve the HOME activity so it can be excluded from the list
        ActivityInfo homeInfo = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).resolveActivityInfo(pm, 0);

        // Pinned apps always come first on the recent list
        List<String> pinnedApps = SelectedAppsSharedPreferences.getPinnedApps();
        
        String currentPackage;

        // i is both the next free slot and the number of filled entries, and it never exceeds
        // maxRecentCount.
        int i = 0;
        boolean isListChanged = false;
        
        Iterator<String> iterator = pinnedApps.iterator();
        while (iterator.hasNext() && i < maxRecentCount) {
            currentPackage = iterator.next();
	            
            Intent activity = pm.getLaunchIntentForPackage(currentPackage);
            if (activity != null) {
                // NEW_TASK is needed because the launch comes from outside an activity.
                // RESET_TASK_IF_NEEDED brings an existing task forward in its reset state.
                activity.setFlags(activity.getFlags() | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);

                ResolveInfo resolved = pm.resolveActivity(activity, PackageManager.MATCH_DEFAULT_ONLY);

                if (resolved != null) {
                    ActivityInfo activityInfo = resolved.activityInfo;

                    String label = activityInfo.loadLabel(pm).toString();

                    // Apps with an empty label are skipped and take no slot.
                    if (label != null && label.length() > 0) {
                        // A pinned slot counts as changed only when its package differs.
                        if (!currentPackage.equals(RecentList.listPackage[i])) {
                            // Replace the list item with the new recent app
                            RecentList.listActivity[i] = activityInfo.name;
                            RecentList.listPackage[i] = activityInfo.packageName;
                            // A recent app that later returns to this slot is not taken as unchanged
                            RecentList.listPersistentId[i] = -1;
                            RecentList.listLastTimeUsed[i] = null;
                            RecentList.listBaseIntent[i] = (Intent) activity.clone();
                            isListChanged = true;
                        }
                        i++;
                    }
                }
            }
        }
        
        if (App.isLolliPopOrLater()) {
            // Get the list of recent tasks
            UsageStatsManager mUsageStatsManager = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
            // Get the top running package(s)
            long time = System.currentTimeMillis();
            // The window runs from boot (now minus the time since boot, deep sleep included) to
            // now. For example, now 1,000,000 ms and 400,000 ms since boot give a start of 600,000.
            // Without usage access the result is empty.
            List<UsageStats> stats = mUsageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, time - SystemClock.elapsedRealtime(), time);
            // Sort the stats by the last time used
            SortedMap<Long, String> mySortedMap = new TreeMap<Long, String>(new Comparator<Long>() {
                @Override
                public int compare(Long o1, Long o2) {
                    return o2.compareTo(o1);
                }
            });
            String topPackageName = null;
            if (stats != null) {
                // Over a day since boot, several daily buckets hold the same package: it is kept
                // once, at its latest use
                Map<String, Long> latest = new HashMap<String, Long>();
                for (UsageStats usageStats : stats) {
                    Long last = latest.get(usageStats.getPackageName());
                    if (last == null || last < usageStats.getLastTimeUsed()) {
                        latest.put(usageStats.getPackageName(), usageStats.getLastTimeUsed());
                    }
                }
                for (Map.Entry<String, Long> entry : latest.entrySet()) {
                    mySortedMap.put(entry.getValue(), entry.getKey());
                }
                if (!mySortedMap.isEmpty()) {
                    // The first key is the most recent, so the foreground app is identified here
                    // and left out of the bar.
                    topPackageName = mySortedMap.get(mySortedMap.firstKey());
                }
            }

            Long[] lastUsedTimes = mySortedMap.keySet().toArray(new Long[0]);

            for (int position = 0; position < lastUsedTimes.length && i < maxRecentCount; position++) {
                currentPackage = mySortedMap.get(lastUsedTimes[position]);

                Intent activity = pm.getLaunchIntentForPackage(currentPackage);
                if (activity == null)
                    continue;

                // Exclude pinned apps, ignored apps, the top running activity/package,
                // and the home activity
                if (SelectedAppsSharedPreferences.getPinnedApps().contains(activity.getComponent().getPackageName()) ||
                        SelectedAppsSharedPreferences.getIgnoredApps().contains(activity.getComponent().getPackageName()) ||
                        (homeInfo != null && homeInfo.packageName.equals(activity.getComponent().getPackageName()) &&
                                homeInfo.name.equals(activity.getComponent().getClassName())) ||
                        (topPackageName != null && topPackageName.equals(activity.getComponent().getPackageName()))) {
                    continue;
                }

                activity.setFlags(activity.getFlags() | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);

                ResolveInfo resolved = pm.resolveActivity(activity, PackageManager.MATCH_DEFAULT_ONLY);

                if (resolved != null) {
                    ActivityInfo activityInfo = resolved.activityInfo;

                    String label = activityInfo.loadLabel(pm).toString();

                    if (label != null && label.length() > 0) {
                        // Changes are detected by last-used time, so every new use of an app marks
                        // its slot as changed.
                        if (!lastUsedTimes[position].equals(RecentList.listLastTimeUsed[i])) {
                            // Replace the list item with the new recent app
                            RecentList.listActivity[i] = activityInfo.name;
                            RecentList.listPackage[i] = activityInfo.packageName;
                            RecentList.listLastTimeUsed[i] = lastUsedTimes[position];
                            RecentList.listBaseIntent[i] = (Intent) activity.clone();
                            isListChanged = true;
                        }
                        i++;
                    }
                }
            }
        } else {
            // Get the list of recent tasks
            List<RecentTaskInfo> recentTasks = am.getRecentTasks(maxRecentCount + 10,  ActivityManager.RECENT_IGNORE_UNAVAILABLE);

            // Get the top running activity/package. This will be used to exclude
            // the same top running activity/package from appearing on the recent list
            ComponentName componentInfo = am.getRunningTasks(1).get(0).topActivity;

            int recentTaskCount = recentTasks.size();

            for (int position = 0; position < recentTaskCount && i < maxRecentCount; position++) {
                RecentTaskInfo taskInfo = recentTasks.get(position);

                // origActivity, when set, replaces the component so the entry resolves to the
                // activity that started the task.
                Intent activity = new Intent(taskInfo.baseIntent);
                if (taskInfo.origActivity != null) {
                    activity.setComponent(taskInfo.origActivity);
                }

                // Exclude pinned apps, ignored apps, the top running activity/package,
                // and the home activity
                if (SelectedAppsSharedPreferences.getPinnedApps().contains(activity.getComponent().getPackageName()) ||
                        SelectedAppsSharedPreferences.getIgnoredApps().contains(activity.getComponent().getPackageName()) ||
                        (homeInfo != null && homeInfo.packageName.equals(activity.getComponent().getPackageName()) &&
                                homeInfo.name.equals(activity.getComponent().getClassName())) ||
                        (componentInfo != null && componentInfo.getPackageName().equals(activity.getComponent().getPackageName()))) {
                    continue;
                }

                activity.setFlags(activity.getFlags() | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);

                ResolveInfo resolved = pm.resolveActivity(activity, 0);

                if (resolved != null) {
                    ActivityInfo activityInfo = resolved.activityInfo;

                    String label = activityInfo.loadLabel(pm).toString();

                    if (label != null && label.length() > 0) {
                        // Changes are detected by task id, so the same app in a new task counts as
                        // changed.
                        if (taskInfo.persistentId != RecentList.listPersistentId[i]) {
                            // Replace the list item with the new recent app
                            RecentList.listActivity[i] = activityInfo.name;
                            RecentList.listPackage[i] = activityInfo.packageName;
                            RecentList.listPersistentId[i] = taskInfo.persistentId;
                            // This stores a clone of the task's base intent, not the flagged copy
                            // built above.
                            RecentList.listBaseIntent[i] = (Intent) taskInfo.baseIntent.clone();
                            if (taskInfo.origActivity != null) {
                                RecentList.listBaseIntent[i].setComponent(taskInfo.origActivity.clone());
                            }
                            isListChanged = true;
                        }
                        i++;
                    }
                }
            }
        }

        // Wipe the extra list items
        for (int j = i; j < maxRecentCount; j++) {
            RecentList.listActivity[j] = null;
            RecentList.listPackage[j] = null;
            RecentList.listPersistentId[j] = -1;
            RecentList.listLastTimeUsed[j] = null;
            RecentList.listBaseIntent[j] = null;
        }

        // List will always be refreshed at the first iteration.
        if (firstRun) {
            firstRun = false;
        }
        else {
            // Skip the refresh when the newly detected list is unchanged
            if (!isListChanged && RecentList.length == i)
                return;
        }

        RecentList.length = i;
        // Any republish resets paging to the first page.
        RecentList.firstIndex = 0;
        
        if (mNotificationManager == null) {
            mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        if (mBuilder == null) {
            mBuilder = new NotificationBuilder(this);
        }
        //Build and notify the notification
        mNotificationManager.notify(App.NOTIFICATION_ID, mBuilder.BuildNotification());
    }
}
