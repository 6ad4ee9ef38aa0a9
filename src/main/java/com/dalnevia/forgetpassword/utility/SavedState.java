package com.dalnevia.forgetpassword.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/* It is the utility for saving the state of the activity */

public class SavedState {
	/**
	 * Key under which the state string is kept in the default shared preferences.
	 */
	static final String STATE = "current";
	
	//Get the preferences
	public static SharedPreferences getSharedPreferences(Context ctx) {
	    return PreferenceManager.getDefaultSharedPreferences(ctx);
	}
	
	//Set the state of the activity
	public static void setState(Context context, String state) {
	    SharedPreferences.Editor editor = getSharedPreferences(context).edit();
	    editor.putString(STATE, state);
	    // commit() writes synchronously before returning.
	    editor.commit();
	}

	//Get the current state of the activity
	public static String getState(Context ctx) {
	    // Returns null when no state was ever saved or after clearState.
	    return getSharedPreferences(ctx)
	    	.getString(STATE, null);
	}

	//Clear the state of the activity
	public static void clearState(Context context) {
	    SharedPreferences.Editor editor = getSharedPreferences(context).edit();
	    // Once the key is removed, getState returns null.
	    editor.remove(STATE);
	    editor.commit();
	}
	
	
}
