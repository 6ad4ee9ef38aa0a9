package com.dalnevia.forgetpassword.utility;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnevia.forgetpassword.R;

/* It is the utility for showing a toast with the app's own layout: a text and an alert image */

public class CustomToast {

	// Static, so callers reach the toast made last both through the class and through an instance
	public static Toast toast;
	public static TextView text;
	public static ImageView img;

	public CustomToast(Context context) {
		View layout = LayoutInflater.from(context).inflate(R.layout.toast_layout, null);
		text = (TextView) layout.findViewById(R.id.text);
		// The alert image stays hidden until a caller shows it
		img = (ImageView) layout.findViewById(R.id.alert);
		toast = new Toast(context);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
	}
}
