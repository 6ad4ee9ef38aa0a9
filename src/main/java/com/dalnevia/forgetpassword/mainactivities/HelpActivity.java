/*
 * Shows a help screen whose content slides right to reveal a side menu, and offers links to email
 * support, share the app, open a web page and open the About screen. menuAnim reads how much of
 * the main layout is visible to decide whether to open or close the menu, then starts a
 * TranslateAnimation. onAnimationEnd flips menuOut and calls layoutApp to move the layout to its
 * new bounds. The inApp flag is shared by the click handlers and the lifecycle callbacks: handlers
 * set it before any intended navigation, and the pause/stop/destroy callbacks send the user to
 * LoginActivity only while it is false. onResume clears the flag again.
 */
package com.dalnevia.forgetpassword.mainactivities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dalnevia.forgetpassword.R;
import com.dalnevia.forgetpassword.login.LoginActivity;
import com.dalnevia.forgetpassword.utility.CustomDialog;
import com.dalnevia.forgetpassword.utility.HeaderFooterAnimation;
import com.dalnevia.forgetpassword.utility.SavedState;

public class HelpActivity extends Activity implements Animation.AnimationListener {

	/**
	 * menuOut is recomputed from the visible rectangle in each menuAnim call and flipped when the
	 * animation ends. inApp is set before any intended navigation so the lifecycle callbacks skip
	 * the login redirect.
	 */
	private boolean menuOut = false, inApp = false;

	private Context context;
	private HelpActivity hpActivity;
	private Button hpHome, hpImpExp, hpChangeCode, hpAboutUs, hpHelp, hpExit;
	private RelativeLayout mHelpMenuRL, mEmailRL, mFrndRL, mFbRL, mHelpRL;
	private LinearLayout mHeader;
	private View hpMenu, hpMainLayout;
	private Animation anim;

	private static final int LAYOUT_ID = R.layout.activity_help;

	private int mainWidth, mainHeight, menuOffset;
	private int mLWidth = 0;
	/**
	 * Holds the target bounds that menuAnim computes and that layoutApp applies once the slide
	 * animation ends.
	 */
	private AnimParams animParams = new AnimParams();

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(LAYOUT_ID);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		context = getApplicationContext();

		// Clears any saved screen marker when the help screen is created.
		SavedState.setState(this, null);

		hpMenu = findViewById(R.id.MenuLL);
		hpMainLayout = findViewById(R.id.hpMainLayout);
		hpHome = (Button) findViewById(R.id.HomeBT);
		hpImpExp = (Button) findViewById(R.id.ImportExport);
		hpChangeCode = (Button) findViewById(R.id.ChangeCodeBT);
		hpAboutUs = (Button) findViewById(R.id.AboutUsBT);
		hpHelp = (Button) findViewById(R.id.HelpBT);
		hpExit = (Button) findViewById(R.id.ExitBT);
		mHelpMenuRL = (RelativeLayout) findViewById(R.id.helpMenuRL);
		mEmailRL = (RelativeLayout) findViewById(R.id.emRL);
		mFrndRL = (RelativeLayout) findViewById(R.id.frndRL);
		mFbRL = (RelativeLayout) findViewById(R.id.fbRL);
		mHelpRL = (RelativeLayout) findViewById(R.id.helpRL);
		mHeader = (LinearLayout) findViewById(R.id.hpHeader);

		hpHome.setOnClickListener(new ClickListener());
		hpImpExp.setOnClickListener(new ClickListener());
		hpChangeCode.setOnClickListener(new ClickListener());
		hpAboutUs.setOnClickListener(new ClickListener());
		hpHelp.setOnClickListener(new ClickListener());
		hpExit.setOnClickListener(new ClickListener());
		mEmailRL.setOnClickListener(new ClickListener());
		mFrndRL.setOnClickListener(new ClickListener());
		mFbRL.setOnClickListener(new ClickListener());
		mHelpRL.setOnClickListener(new ClickListener());

		// Marks Help as the current entry in the menu.
		hpHelp.setBackgroundColor(context.getResources().getColor(
				R.color.menu_background));
		hpHelp.setTextColor(context.getResources().getColor(
				R.color.menu_text_clicked));

		hpMainLayout.findViewById(R.id.hpMenuButton).setOnClickListener(
				new ClickListener());

		// Touching the content area closes the slide-out menu
		mHelpMenuRL.setOnTouchListener(new View.OnTouchListener() {
			// Returning false leaves the touch to the normal click handling of the content
			// regions.
			public boolean onTouch(View v, MotionEvent event) {
				if (menuOut) {
					menuAnim();
				}
				return false;
			}
		});
		
		HeaderFooterAnimation.animationOnStart(getApplicationContext(),
				mHeader, null, 4);

	}

	@Override
	public void onPause() {
		super.onPause();
		
		// On the first pause without intended navigation, this records this screen and launches
		// the login screen. Setting inApp here means the onStop and onDestroy that follow skip
		// their own redirect, until onResume clears the flag.
		if (!inApp) {
			SavedState.setState(this, "HelpActivity");
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			inApp = true;
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		inApp = false;
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		// Runs only while inApp is still false. In that case the saved marker is cleared rather
		// than set to this screen.
		if (!inApp) {
			SavedState.setState(this, null);
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if (!inApp) {
			SavedState.setState(this, null);
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
		}
	}

	private void menuAnim() {

		hpActivity = this;

		context = hpActivity;

		// If the visible width equals the measured width, the layout is fully on screen and the
		// menu is closed. Example: at width 1080 with all 1080 visible, the menu is closed; after
		// a 270 px slide only 810 is visible, so it is open.
		mainWidth = hpMainLayout.getMeasuredWidth();
		mainHeight = hpMainLayout.getMeasuredHeight();
		Rect mCor = new Rect();
		hpMainLayout.getLocalVisibleRect(mCor);
		mLWidth = mCor.width();
		if (mLWidth == mainWidth)
			menuOut = false;
		else
			menuOut = true;

		// The menu is about to open, so the content regions stop taking clicks. On the closing
		// path they are made clickable again.
		if (!(menuOut)) {
			mHelpMenuRL.setClickable(false);
			mEmailRL.setClickable(false);
			mFrndRL.setClickable(false);
			mFbRL.setClickable(false);
			mHelpRL.setClickable(false);
		} else {
			mHelpMenuRL.setClickable(true);
			mEmailRL.setClickable(true);
			mFrndRL.setClickable(true);
			mFbRL.setClickable(true);
			mHelpRL.setClickable(true);
		}

		// The slide distance is a quarter of the width. For example, a width of 1080 gives 270.
		menuOffset = (int) (hpMainLayout.getMeasuredWidth() * 0.25);
		// Prepare the animation
		if (!(menuOut)) {
			// Opening shows the menu before the slide starts. The final bounds shift right by the
			// offset: with width 1080, left becomes 270 and right becomes 1350.
			anim = new TranslateAnimation(0, menuOffset, 0, 0);
			hpMenu.setVisibility(View.VISIBLE);
			animParams.init(menuOffset, 0, menuOffset + mainWidth, mainHeight);
		} else {
			// Closing slides back by the same offset and restores the bounds to 0..mainWidth.
			anim = new TranslateAnimation(0, -menuOffset, 0, 0);
			animParams.init(0, 0, mainWidth, mainHeight);
		}

		anim.setDuration(500);
		anim.setAnimationListener(hpActivity);
		// fillAfter keeps the translated position on screen until layoutApp moves the real bounds
		// and clears the animation.
		anim.setFillAfter(true);
		hpMainLayout.startAnimation(anim);
	}

	/**
	 * Called from onAnimationEnd. It uses the bounds stored in animParams by the last menuAnim
	 * call.
	 */
	void layoutApp(final boolean menuOut) {
		// This is where the layout is actually updated. Once we've set the new
		// bounds,
		// we clear the animation.
		hpMainLayout.layout(animParams.left, animParams.top, animParams.right,
				animParams.bottom);
		hpMainLayout.clearAnimation();
	}

	@Override
	public void onAnimationEnd(final Animation animation) {
		// menuAnim left menuOut at the state from before the animation, so toggling it here
		// records the new state. The menu view is hidden only after a close.
		menuOut = !menuOut;

		if (!(menuOut))
			hpMenu.setVisibility(View.INVISIBLE);
		layoutApp(menuOut);
	}

	@Override
	public void onAnimationRepeat(final Animation animation) {
	}

	@Override
	public void onAnimationStart(final Animation animation) {
	}

	class ClickListener implements View.OnClickListener {

		@Override
		public void onClick(final View v) {
			// Menu buttons act only while the menu is out. Help just closes the menu, since this
			// screen is already showing.
			switch (v.getId()) {
			case R.id.hpMenuButton:
				menuAnim();
				break;
			case R.id.HomeBT:
				if (menuOut) {
					// inApp is set before leaving so that onPause does not redirect to the login
					// screen.
					inApp = true;
					Intent intent = new Intent(HelpActivity.this,
							HomeActivity.class);
					startActivity(intent);
					finish();
				}
				break;
			case R.id.ChangeCodeBT:
				if (menuOut) {
					inApp = true;
					Intent cc_intent = new Intent(HelpActivity.this,
							ChangeCodeActivity.class);
					cc_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					cc_intent.putExtra("menu_click", "HelpActivity");
					startActivity(cc_intent);
					finish();
				}
				break;
			case R.id.ImportExport:
				if (menuOut) {
					// This branch also resets menuOut before it finishes the activity.
					menuOut = false;
					inApp = true;
					Intent ie_intent = new Intent(HelpActivity.this,
							ExportTabActivity.class);
					ie_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					ie_intent.putExtra("menu_click", "from_help");
					startActivity(ie_intent);
					finish();
				}
				break;
			case R.id.HelpBT:
				if (menuOut) {
					menuAnim();
				}
				break;
			case R.id.AboutUsBT:
				if (menuOut) {
					inApp = true;
					Intent ab_intent = new Intent(HelpActivity.this,
							AboutUsActivity.class);
					ab_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// Unlike the other menu targets, this one does not call finish(), so the help
					// screen stays underneath.
					startActivity(ab_intent);
				}
				break;
			case R.id.ExitBT:
				if (menuOut) {
					CustomDialog cdd = new CustomDialog(HelpActivity.this);
					cdd.show();
				}
				break;
			case R.id.emRL:
				StringBuffer mDeviceInfo;
				inApp = true;
				mDeviceInfo = new StringBuffer();
				// The leading blank lines leave space for the user's message above the device
				// details.
				mDeviceInfo.append("\n\n\n\n\n\n");
				mDeviceInfo.append("Android Version     - "
						+ android.os.Build.VERSION.RELEASE + "\n");
				mDeviceInfo.append("Phone Model         - "
						+ android.os.Build.MODEL + "\n");
				mDeviceInfo.append("Phone Manufacturer  - "
						+ android.os.Build.MANUFACTURER + "\n");

				Intent email = new Intent(Intent.ACTION_SEND);
				// The message/rfc822 type limits the chooser to email apps. If none can handle it,
				// the catch below shows a toast instead.
				email.setType("message/rfc822");
				email.putExtra(Intent.EXTRA_EMAIL,
						new String[] { "support@mail.example" });
				email.putExtra(Intent.EXTRA_TEXT, mDeviceInfo.toString());

				try {
					startActivity(Intent.createChooser(email, "Write to us"));
				} catch (android.content.ActivityNotFoundException ex) {
					Toast.makeText(HelpActivity.this,
							"There are no email clients installed.",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.frndRL:
				inApp = true;
				Intent frnd = new Intent(
						android.content.Intent.ACTION_SEND);
				frnd.setType("text/plain");
				String frndText = "Forget Passwords, a simple and easy way to remember your passwords."
						+ "\n\nDownload it from Google Play!";
				frnd.putExtra(android.content.Intent.EXTRA_TEXT, frndText);
				startActivity(Intent.createChooser(frnd, "Share with"));
				break;
			case R.id.fbRL:
				inApp = true;
				// ACTION_VIEW hands the page URL to whatever app handles web links.
				Intent shareIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("https://www.facebook.com/examplepage"));
				startActivity(shareIntent);
				break;
			// The help row opens the same About screen as the menu's About button, but it does not
			// need the menu to be out.
			case R.id.helpRL:
				inApp = true;
				Intent ab_intent = new Intent(HelpActivity.this,
						AboutUsActivity.class);
				ab_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(ab_intent);
				break;
			default:
				break;
			}

		}

	}

	/**
	 * A mutable holder for the layout bounds shared between menuAnim and layoutApp.
	 */
	static class AnimParams {
		int left, top, right, bottom;

		void init(final int left, final int top, final int right,
				final int bottom) {
			this.left = left;
			this.top = top;
			this.right = right;
			this.bottom = bottom;
		}
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// Back closes the menu when it is open; otherwise it returns to HomeActivity with inApp
		// set so no login redirect happens. Menu toggles the slide-out in either direction.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (menuOut)
				menuAnim();
			else {
				inApp = true;
				Intent intent = new Intent(HelpActivity.this,
						HomeActivity.class);
				startActivity(intent);
				finish();
			}
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			menuAnim();
		}
		// Back and Menu are consumed; other keys get the default handling. Back closes the open
		// menu, or goes to HomeActivity when the menu is closed.
		return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU || super.onKeyDown(keyCode, event);
	}
}
