/*
 * Shows a portrait-only about screen with HTML-formatted text and an OK button. The inApp flag
 * separates leaving on purpose (OK, Back, a touch outside) from being sent away: onResume clears
 * it, and while it is still false, onPause, onStop or onDestroy record a state through SavedState
 * and start LoginActivity. onPause sets inApp to true at its end, so the onStop and onDestroy that
 * follow it skip their branch.
 */
package com.dalnevia.forgetpassword.mainactivities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalnevia.forgetpassword.R;
import com.dalnevia.forgetpassword.login.LoginActivity;
import com.dalnevia.forgetpassword.utility.SavedState;

public class AboutUsActivity extends Activity {

	private Button mOk;

	private boolean inApp = false;
	private TextView aboutUs = null;
	
	 private static final int LAYOUT_ID = R.layout.activity_aboutus;
	 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LAYOUT_ID);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		mOk = (Button) findViewById(R.id.abOk);
		aboutUs = (TextView) findViewById(R.id.aboutusDesc);
		aboutUs.setText(Html.fromHtml(getString(R.string.aboutus_desc)));

		aboutUs.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// Pads the bottom by the OK button's height plus 10 px; a 48 px button gives 58.
				// Returning true consumes every touch on the text.
				aboutUs.setPadding(5, 0, 5, mOk.getHeight()+10);
				return true;
			}
		});

		mOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// SET IN APP VARIABLE TO TRUE.
				inApp = true;

				finish();
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Cleared on each resume, so any pause not caused by this screen's own exits counts as
		// leaving.
		inApp = false;
	}

	

	protected void onStop() {
		super.onStop();
		if (!inApp) {

			SavedState.setState(this, null);
			// RESTART LOCKER ACTIVITY.
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		}

	}

	protected void onDestroy() {
		super.onDestroy();
		if (!inApp) {
			SavedState.setState(this, null);
			// RESTART LOCKER ACTIVITY.
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		}
	}

	protected void onPause() {
		super.onPause();
		if (!inApp) {
			// Stores this screen's name, where onStop and onDestroy store null.
			SavedState.setState(this, "AboutUsActivity");
			// INTENT TO RESTART LOCKER ACTIVITY.
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		}
		inApp = true;
	}

	public boolean onTouchEvent(MotionEvent evnt) {

		int action = evnt.getAction();
		// A touch outside the window closes the screen as an in-app exit; every event is consumed.
		if (MotionEvent.ACTION_OUTSIDE == action) {
			inApp = true;
			finish();
		}
		return true;
	}

	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			inApp = true;
			finish();
		}
		// Back is consumed after finishing; other keys get the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, msg);
	}
}
