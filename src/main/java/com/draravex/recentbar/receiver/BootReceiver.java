/*
 * Starts RecentBarService whenever this receiver gets a broadcast, whatever its action, and logs
 * that the start was requested.
 */
package com.draravex.recentbar.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.draravex.recentbar.Log;
import com.draravex.recentbar.RecentBarService;

public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent i = new Intent(context, RecentBarService.class);
		context.startService(i);
		
		Log.println("RecentBarService started");
	}
	
}
