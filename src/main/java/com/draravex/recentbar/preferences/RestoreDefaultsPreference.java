/*
 * Preference shown as a confirmation dialog whose positive button wipes every value stored in its
 * SharedPreferences, while the negative button does nothing.
 */
package com.draravex.recentbar.preferences;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.preference.DialogPreference;
import android.support.v7.preference.Preference;
import android.util.AttributeSet;
import android.widget.Toast;

public class RestoreDefaultsPreference extends DialogPreference implements DialogInterface.OnClickListener
{
	 public RestoreDefaultsPreference(Context context, AttributeSet attrs)
	 {
	  super(context, attrs);
	  // Any change reported for this preference replaces its summary with a fixed string and
	  // accepts the change by returning true.
	  this.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
		
		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue)
		{
			preference.setSummary("ddd");

			return true;
		}
	});
	 }
	 
	 public void onClick(DialogInterface dialog, int which)
	 {
	  // The which argument is either a dialog button constant or, for list-style dialogs, the
	  // index of the tapped item.
	  switch(which) 
	  {
	case DialogInterface.BUTTON_NEGATIVE:
		break;
	case DialogInterface.BUTTON_POSITIVE:
		// Nothing stays stored: the screen then stores and shows each default anew
		getSharedPreferences().edit().clear().commit();
		break;

	default:
		// only list item clicks (non-negative indices) show the toast
		if (which >= 0)
			Toast.makeText(getContext(), "Hleoosdf", Toast.LENGTH_LONG).show();
		break;
	}
	 
	 }
}
