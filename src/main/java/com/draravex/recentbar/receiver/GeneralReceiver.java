/*
 * Turns broadcasts from the bar notification into actions. An action carrying a task index
 * launches that recent task, back and next shift the shared RecentList.firstIndex window and
 * repost the notification, and pause and resume stop or start RecentBarService. Both notify calls
 * use App.NOTIFICATION_ID, so a redraw or pause replaces the notification already shown instead of
 * adding another.
 */
package com.draravex.recentbar.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.draravex.recentbar.App;
import com.draravex.recentbar.Log;
import com.draravex.recentbar.NotificationBuilder;
import com.draravex.recentbar.RecentBarService;
import com.draravex.recentbar.RecentList;
import com.draravex.recentbar.preferences.RecentBarPreferences;

public class GeneralReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		String action = intent.getAction();

		// Matched with contains rather than equals because the action string carries a task index
		// appended to this constant; switchTo strips the constant and parses what remains.
		if(action.contains(App.ACTIONS_STARTACTIVITY))
		{
			switchTo(context, action);
		}

		else if(action.equals(App.ACTIONS_BACK))
		{
			navigate(0, context);
		}

		else if(action.equals(App.ACTIONS_NEXT))
		{
			navigate(1, context);
		}

		else if(action.equals(App.ACTIONS_PAUSE)) 
		{
			pause(context);
		}

		else if(action.equals(App.ACTIONS_RESUME))
		{
			resume(context);
		}

		else if(action.equals(App.ACTIONS_SPECIAL))
		{
		}

	}

	private void switchTo(Context context, String action) 
	{
		// For an action made of the constant followed by "3", the remainder "3" parses to index 3;
		// a non-numeric remainder returns before any launch or dialog close.
		String taskIndexStr = action.replace(App.ACTIONS_STARTACTIVITY, "");

		int taskIndex;
		try 
		{
			taskIndex = Integer.parseInt(taskIndexStr);
		} 
		catch (Exception e)
		{
			Log.e("taskIndex ERROR", e);
			return;
		}

		try 
		{
			// The first attempt reuses the task's stored base intent. addFlags changes the intent
			// object held in the shared array, so these flags stay on it for later launches.
			RecentList.listBaseIntent[taskIndex].addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
			RecentList.listBaseIntent[taskIndex].addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			context.startActivity(RecentList.listBaseIntent[taskIndex]);
		} 
		catch (Exception e1) 
		{

			// Fall back to just launching up the task.
			Log.e("Unable to launch recent task:e1", e1);

			try 
			{
				// The second attempt builds a main-action intent from the package and activity
				// names recorded at the same index.
				final Intent i = new Intent(Intent.ACTION_MAIN);
				i.setComponent(new ComponentName(RecentList.listPackage[taskIndex], RecentList.listActivity[taskIndex]));
				i.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
				i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				context.startActivity(i);
			} 
			catch (Exception e2) 
			{
				Log.e("Unable to launch recent task:e2", e2);

				try 
				{
					// The last attempt uses the package's launch intent, with none of the flags
					// added above.
					Intent intent = context.getPackageManager().getLaunchIntentForPackage(RecentList.listPackage[taskIndex]);
					context.startActivity(intent);
				} 
				catch (Exception e3)
				{
					Log.e("Unable to launch recent task:e3", e3);
				}
			}
		}

		try {
			// Sent whether or not a launch succeeded, so open system dialogs such as the
			// notification shade close.
			context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		} catch (Exception e)
		{
			Log.e("Unable to ACTION_CLOSE_SYSTEM_DIALOGS", e);
		}
	}

	private void pause(Context context)
	{
		// Stops the service and then posts the paused notification; resume only starts the service
		// again and posts nothing itself.
		context.stopService(new Intent(context, RecentBarService.class));

		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		NotificationBuilder notificationBuilder = new NotificationBuilder(context);

		// Uses the same id as navigate, so the paused notification replaces the active bar in
		// place.
		mNotificationManager.notify(App.NOTIFICATION_ID, notificationBuilder.BuildPausedNotification());
	}

	private void resume(Context context)
	{
		context.startService(new Intent(context, RecentBarService.class));
	}

	private void navigate(int nav, Context context)
	{
		NotificationBuilder mBuilder = new NotificationBuilder(context);

		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		if(nav == 0)
		{
			// Each step moves the window by one row of icons. For example, with firstIndex 2 and 5
			// icons per row, back gives -3, which the check below raises to 0, while next gives 7.
			RecentList.firstIndex = RecentList.firstIndex - RecentBarPreferences.getIconsPerRow();
		}
		else
		{
			RecentList.firstIndex = RecentList.firstIndex + RecentBarPreferences.getIconsPerRow();
		}

		if(RecentList.firstIndex < 0)
		{
			RecentList.firstIndex = 0;
		}

		Log.println(RecentList.firstIndex);

		mNotificationManager.notify(App.NOTIFICATION_ID, mBuilder.BuildNotification());
	}
}
