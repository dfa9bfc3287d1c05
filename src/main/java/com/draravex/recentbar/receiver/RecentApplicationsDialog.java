/*
 * Activity that opens the system's recent apps view through hidden platform classes reached by
 * reflection, then closes itself. onCreate gets the status bar binder from ServiceManager, wraps
 * it with the Stub's asInterface and invokes toggleRecentApps on the result. The three private
 * helpers only look up the Method objects. Any exception is logged, and finish runs in every case.
 */
package com.draravex.recentbar.receiver;

import android.app.Activity;
import android.os.Bundle;
import android.os.IBinder;

import com.draravex.recentbar.Log;

import java.lang.reflect.Method;

public class RecentApplicationsDialog extends Activity
{

	/**
	 * Fully qualified names for Class.forName. Neither class is part of the public SDK, so the
	 * lookups can fail and end in the catch blocks below.
	 */
	private final String IStatusBarService_NAME = "com.android.internal.statusbar.IStatusBarService";
	private final String ServiceManager_NAME = "android.os.ServiceManager";

	public RecentApplicationsDialog()
	{
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		try 
		{
			// get an IBinder for the status bar service using ServiceManager, then
			//  turn that into an IStatusBarService, then toggle recent apps.
			@SuppressWarnings("rawtypes")
			final Class serviceManagerClass = Class.forName(ServiceManager_NAME);
			final Method getServiceMethod = getService(serviceManagerClass);

			// getService is static, so the class object passed as the receiver is ignored;
			// "statusbar" is the service name being looked up.
			final IBinder statusBarBinder = (IBinder) getServiceMethod.invoke(serviceManagerClass, "statusbar");

			@SuppressWarnings("rawtypes")
			final Class iStatusBarServiceClass = Class.forName(IStatusBarService_NAME);
			@SuppressWarnings("rawtypes")
			final Class[] iStatusBarServiceInnerClasses = iStatusBarServiceClass.getClasses();

			// assuming the inner 'Stub' class is the first inner class is risky but esier than using loops and querying the class name
			@SuppressWarnings("rawtypes")
			final Class iStatusBarServiceStubClass = iStatusBarServiceInnerClasses[0];

			final Method asInterfaceMethod = asInterface(iStatusBarServiceStubClass);
			// asInterface is static as well, hence the null receiver. It returns the interface
			// object on which toggleRecentApps is then invoked.
			final Object iStatusBarServiceInstance = asInterfaceMethod.invoke(null, statusBarBinder);
			final Method toggleRecentAppsMethod = toggleRecentApps(iStatusBarServiceStubClass);

			toggleRecentAppsMethod.invoke(iStatusBarServiceInstance);
		} 
		catch (NoSuchMethodException e)
		{
			// Raised when a platform lacks one of the looked-up methods, and logged apart from
			// other reflection failures.
			Log.e("Built-in recent dialog\tno such method", e);
		}
		catch(Exception e)
		{
			Log.e("Built-in recent dialog", e);
		}
		finally 
		{
			// Because finish sits in finally, the activity never stays open, even after an
			// exception.
			finish();
		}
	}

	private Method getService(Class<?> serviceManagerClass) throws NoSuchMethodException 
	{
		return serviceManagerClass.getMethod("getService", String.class);
	}

	private Method asInterface(Class<?> iStatusBarServiceStubClass) throws NoSuchMethodException
	{
		return iStatusBarServiceStubClass.getMethod("asInterface", IBinder.class);
	}

	private Method toggleRecentApps(Class<?> iStatusBarServiceStubClass) throws NoSuchMethodException 
	{
		return iStatusBarServiceStubClass.getMethod("toggleRecentApps");
	}
}
