package com.dalnevia.forgetpassword.utility;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.dalnevia.forgetpassword.R;

/* It is the Exit confirmation shown from the slide menu and from Back on the home screen */

public class CustomDialog extends Dialog implements View.OnClickListener {

	private Activity activity;

	public CustomDialog(Activity activity) {
		super(activity);
		this.activity = activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.custom_dialog);
		findViewById(R.id.btn_yes).setOnClickListener(this);
		findViewById(R.id.btn_no).setOnClickListener(this);
	}

	public void onClick(View v) {
		dismiss();
		// Yes sends the app to the background as Back does on the login screen, so the screen's
		// own lock-on-leave opens LoginActivity for the user's return; No only closes the dialog.
		if (v.getId() == R.id.btn_yes) {
			activity.moveTaskToBack(true);
		}
	}
}
