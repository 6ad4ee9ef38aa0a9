/*
 * Lets the user change the app passcode and re-encrypt the saved account passwords under it, with
 * a slide-out menu on the same screen. saveNewCode validates the three fields and checks the old
 * passcode's SHA-1 against the stored code. It then writes the new hash and re-encrypts each
 * account password with a key derived from the new hash before returning home. menuAnim slides the
 * main layout a quarter of its width to reveal the menu, and onAnimationEnd flips menuOut and lays
 * the views out for good. The inApp flag tells the lifecycle handlers whether the screen is being
 * left for another app, which stores encrypted drafts and opens login, or through in-app
 * navigation, which sets it first.
 */
package com.dalnevia.forgetpassword.mainactivities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dalnevia.forgetpassword.R;
import com.dalnevia.forgetpassword.database.DataBaseHandler;
import com.dalnevia.forgetpassword.database.DataFields;
import com.dalnevia.forgetpassword.login.LoginActivity;
import com.dalnevia.forgetpassword.utility.AES128EncryptionDecryption;
import com.dalnevia.forgetpassword.utility.CustomDialog;
import com.dalnevia.forgetpassword.utility.CustomToast;
import com.dalnevia.forgetpassword.utility.HeaderFooterAnimation;
import com.dalnevia.forgetpassword.utility.SHA1Encryption;
import com.dalnevia.forgetpassword.utility.SavedState;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

/**
 * Registered as the listener of its own slide animations so onAnimationEnd can commit the final
 * layout.
 */
public class ChangeCodeActivity extends Activity implements Animation.AnimationListener {

	private static final int LAYOUT_ID = R.layout.activity_change_code;
	private EditText mOldCode, mNewCode, mReNewCode;
	private Button ccSaveCode, ccReset;
	private Button ccHome, ccChangeCode, ccImpExp, ccAboutUs, ccHelp, ccExit;
	private View ccMenu, ccMainLayout;
	private CheckBox ccShowCode;
	private RelativeLayout ccMainRL;
	private LinearLayout ccChangeCodeLL, mHeader;
	/**
	 * True while the slide-out menu is shown; while it is true, taps on most controls only close
	 * the menu.
	 */
	private boolean menuOut = false;
	/**
	 * Set to true before every in-app navigation so onPause, onStop and onDestroy skip the draft
	 * saving and login redirect; onResume clears it.
	 */
	private boolean inApp = false;
	private Animation anim;
	/**
	 * Measured width and height of the main layout and the slide offset, recomputed on each
	 * menuAnim call.
	 */
	private int w, h, left;
	/**
	 * Cipher keys derived in saveNewCode, key from the stored passcode hash and newKey from the
	 * SHA-1 of the new passcode.
	 */
	private static String key = null, newKey = null;
	private Context context;
	private ChangeCodeActivity ccActivity;
	private static int mLWidth = 0;
	/**
	 * Non-null only when the screen was opened from the menu, in which case the saved drafts are
	 * not restored.
	 */
	private String intentString;

	/**
	 * Target bounds of the main layout once a slide finishes, applied by layoutApp.
	 */
	static class AnimParams {
		int left, right, top, bottom;

		void init(int l, int t, int r, int b) {
			left = l;
			top = t;
			right = r;
			bottom = b;
		}
	}

	private AnimParams animParams = new AnimParams();

	private List<DataFields> allAccounts = new ArrayList<DataFields>();
	private DataBaseHandler dbHandler = new DataBaseHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LAYOUT_ID);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		context = getApplicationContext();

		// retrieve the intent value from Menu Activity
		intentString = getIntent().getStringExtra("menu_click");

		mOldCode = (EditText) findViewById(R.id.ccOldCode);
		mNewCode = (EditText) findViewById(R.id.ccNewCode);
		mReNewCode = (EditText) findViewById(R.id.ccReNewCode);

		ccSaveCode = (Button) findViewById(R.id.ccSaveNewCode);
		ccReset = (Button) findViewById(R.id.ccReset);

		ccMenu = findViewById(R.id.MenuLL);
		ccMainLayout = findViewById(R.id.ccMainLayout);
		ccMainRL = (RelativeLayout) findViewById(R.id.ccMainRL);

		ccChangeCodeLL = (LinearLayout) findViewById(R.id.ccChangeCodeLL);
		mHeader = (LinearLayout) findViewById(R.id.ccHeader);

		ccHome = (Button) findViewById(R.id.HomeBT);
		ccImpExp = (Button) findViewById(R.id.ImportExport);
		ccChangeCode = (Button) findViewById(R.id.ChangeCodeBT);
		ccAboutUs = (Button) findViewById(R.id.AboutUsBT);
		ccHelp = (Button) findViewById(R.id.HelpBT);
		ccExit = (Button) findViewById(R.id.ExitBT);

		ccShowCode = (CheckBox) findViewById(R.id.ccShowCode);

		// These field listeners reach ClickListener, whose switch has no case for the field ids,
		// so the clicks do nothing there.
		mOldCode.setOnClickListener(new ClickListener());
		mNewCode.setOnClickListener(new ClickListener());
		mReNewCode.setOnClickListener(new ClickListener());

		ccHome.setOnClickListener(new ClickListener());
		ccImpExp.setOnClickListener(new ClickListener());
		ccChangeCode.setOnClickListener(new ClickListener());
		ccAboutUs.setOnClickListener(new ClickListener());
		ccHelp.setOnClickListener(new ClickListener());
		ccExit.setOnClickListener(new ClickListener());

		// Enter on the last field submits, so the user can save without reaching for the button.
		mReNewCode.setOnKeyListener(onEnterSubmitView);

		// Highlights the Change Code entry in the menu as the current screen.
		ccChangeCode.setBackgroundColor(context.getResources().getColor(R.color.menu_background));
		ccChangeCode.setTextColor(context.getResources().getColor(R.color.menu_text_clicked));

		// retrieve the previously stored value only when the intent comes from
		// other activities.Else update it to null
		if (intentString != null) {
			// Opened from the menu: start with empty fields rather than an old draft.
			mOldCode.setText(null);
			mNewCode.setText(null);
			mReNewCode.setText(null);
		} else {
			SharedPreferences retrieve = getPreferences(MODE_PRIVATE);
			// returns null if the key value pair is not stored
			// the entered passcodes are kept encrypted, as saved accounts are
			String code = dbHandler.readCode();
			// Drafts were encrypted in onPause with the same stored code, so the same value is
			// read here to decrypt them.
			mOldCode.setText(AES128EncryptionDecryption.decryptDraft(code, retrieve.getString("oldcode", null)));
			mNewCode.setText(AES128EncryptionDecryption.decryptDraft(code, retrieve.getString("newcode", null)));
			mReNewCode.setText(AES128EncryptionDecryption.decryptDraft(code, retrieve.getString("renewcode", null)));
		}

		ccMainLayout.findViewById(R.id.ccMenuButton).setOnClickListener(new ClickListener());
		ccSaveCode.setOnClickListener(new ClickListener());
		ccReset.setOnClickListener(new ClickListener());

		ccShowCode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				// While the menu is out, toggling the checkbox only closes the menu and leaves the
				// masking as it was.
				if (menuOut) {
					menuAnim();
				} else {
					if (ccShowCode.isChecked()) {
						mOldCode.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
						mNewCode.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
						mReNewCode.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					} else {
						mOldCode.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
						mNewCode.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
						mReNewCode.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					}
				}

			}
		});

		// A tap anywhere on the main area closes an open menu.
		ccMainRL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (menuOut)
					menuAnim();
			}
		});

		// Returning true consumes the touch, so a field tapped while the menu is out does not take
		// focus; it only closes the menu.
		mOldCode.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				if (menuOut) {
					menuAnim();
					return true;
				}
				return false;
			}
		});

		mNewCode.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				if (menuOut) {
					menuAnim();
					return true;
				}
				return false;
			}
		});

		mReNewCode.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				if (menuOut) {
					menuAnim();
					return true;
				}
				return false;
			}
		});

		// starts the intial animation
		HeaderFooterAnimation.animationOnStart(getApplicationContext(), mHeader, ccChangeCodeLL, 2);

	}

	/**
	 * Submits on Enter but uses count to skip one key event after a failed validation. Trace:
	 * count 0, Enter runs saveNewCode, validation fails and sets count to 2; the next key event
	 * hits the second branch, resets count to 0 and passes through; the Enter after that submits
	 * again.
	 */
	protected View.OnKeyListener onEnterSubmitView = new View.OnKeyListener() {
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_ENTER && count == 0) {
				if (event.getAction() == KeyEvent.ACTION_DOWN)
					saveNewCode();
				// Consumes both the down and up Enter events while submitting is enabled, though
				// only the down event saves.
				return true;
			} else if (count == 2) {
				count = 0;
			}

			return false;
		}
	};

	// flag to check whether any alert toast is being used or not
	private int count = 0;

	// Called when the user leaves the screen; stores the entered values in the
	// shared preferences which can be used afterwards
	@Override
	public void onPause() {
		super.onPause();
		// Runs only when the user leaves for another app; in-app navigation has already set inApp.
		if (!inApp) {
			// Stores the name of the activity when user leaves the application
			SavedState.setState(this, "ChangeCodeActivity");
			// Get instance of shared preferences to store the state of the app
			// before leaving it.
			SharedPreferences retrieve = getPreferences(MODE_PRIVATE);
			SharedPreferences.Editor edit = retrieve.edit();

			// The stored passcode value serves as the draft key, matching the decryption in
			// onCreate.
			String code = dbHandler.readCode();
			edit.putString("oldcode", AES128EncryptionDecryption.encryptDraft(code, mOldCode.getText().toString()));
			edit.putString("newcode", AES128EncryptionDecryption.encryptDraft(code, mNewCode.getText().toString()));
			edit.putString("renewcode", AES128EncryptionDecryption.encryptDraft(code, mReNewCode.getText().toString()));
			edit.commit();

			// Again logs in when returns from back from different applications.
			Intent newInt = new Intent(this, LoginActivity.class);
			// Setting inApp afterwards makes the onStop and onDestroy that follow skip their own
			// redirect.
			startActivity(newInt);
			inApp = true;
		}
	}

	// Clears the saved state and asks for login again when the activity
	// is stopped outside the app flow.
	@Override
	protected void onStop() {
		super.onStop();
		if (!inApp) {
			// Forces the user to login again
			SavedState.setState(this, null);
			Intent newInt = new Intent(this, LoginActivity.class);
			startActivity(newInt);
		}
	}

	// Clears the saved state and asks for login again when the activity
	// is destroyed outside the app flow.
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (!inApp) {

			SavedState.setState(this, null);
			Intent newInt = new Intent(this, LoginActivity.class);
			startActivity(newInt);
			finish();
		}
	}

	// This method is called whenever user returns to the application
	@Override
	public void onResume() {
		super.onResume();
		// Any return to this screen re-arms the leave-the-app handling in onPause.
		inApp = false;
	}

	/**
	 * Toggles the slide-out menu. The current state is read from the layout rather than trusted
	 * from menuOut: if the visible width equals the measured width, the layout is fully on screen
	 * and the menu is closed.
	 */
	private void menuAnim() {
		ccActivity = this;
		context = ccActivity;

		w = ccMainLayout.getMeasuredWidth();
		h = ccMainLayout.getMeasuredHeight();

		Rect mCor = new Rect();
		ccMainLayout.getLocalVisibleRect(mCor);
		mLWidth = mCor.width();
		if (mLWidth == w)
			menuOut = false;
		else
			menuOut = true;

		// Both branches re-apply the mask chosen by the checkbox. Opening the menu makes the
		// checkbox unclickable, and closing it makes it clickable again.
		if (!menuOut) {
			if (ccShowCode.isChecked()) {
				mOldCode.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				mNewCode.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				mReNewCode.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			} else {
				mOldCode.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				mNewCode.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				mReNewCode.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}
			ccShowCode.setClickable(false);
		} else {
			if (ccShowCode.isChecked()) {
				mOldCode.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				mNewCode.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				mReNewCode.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			} else {
				mOldCode.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				mNewCode.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				mReNewCode.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}
			ccShowCode.setClickable(true);
		}

		// Slide offset is a quarter of the layout width, e.g. 480 px wide gives left = 120.
		left = (int) (ccMainLayout.getMeasuredWidth() * .25);

		if (!menuOut) {
			// Opening: slide right by left, and lay out at left..left+w afterwards, e.g. 120..600
			// for w = 480.
			anim = new TranslateAnimation(0, left, 0, 0);
			ccMenu.setVisibility(View.VISIBLE);
			animParams.init(left, 0, left + w, h);

		} else {
			// Closing: slide back by -left from the shifted position, ending at 0..w.
			anim = new TranslateAnimation(0, -left, 0, 0);
			animParams.init(0, 0, w, h);
		}
		anim.setDuration(500);
		anim.setAnimationListener(ccActivity);
		// Fill-after keeps the shifted drawing until onAnimationEnd moves the real layout bounds
		// to match.
		anim.setFillAfter(true);
		ccMainLayout.startAnimation(anim);
	}

	/**
	 * This method saves the new pass code which is entered.
	 */
	public void saveNewCode() {

		String res;
		int result;
		new CustomToast(this);
		// Places the toast just above the save button's height from the bottom edge.
		CustomToast.toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, ccSaveCode.getHeight() + 20);
		// Checks run in order and each failure shows one toast and sets count to 2: old empty, new
		// empty, re-entry empty, new and re-entry differ, old equals new.
		if (mOldCode.getText().toString().length() == 0) {
			CustomToast.text.setText("Enter Old Passcode");
			CustomToast.img.setVisibility(View.VISIBLE);
			CustomToast.toast.show();
			mOldCode.requestFocus();
			count = 2;

		} else if (mNewCode.getText().toString().length() == 0) {
			CustomToast.text.setText("Enter New Passcode");
			CustomToast.img.setVisibility(View.VISIBLE);
			CustomToast.toast.show();
			mNewCode.requestFocus();
			count = 2;

		} else if (mReNewCode.getText().toString().length() == 0) {
			CustomToast.text.setText("Re-enter New Passcode");
			CustomToast.img.setVisibility(View.VISIBLE);
			CustomToast.toast.show();
			mReNewCode.requestFocus();
			count = 2;

		} else if (!mReNewCode.getText().toString().equals(mNewCode.getText().toString())) {
			CustomToast.text.setText("Passcodes do not match.");
			CustomToast.img.setVisibility(View.VISIBLE);
			CustomToast.toast.show();
			count = 2;

		} else if (mOldCode.getText().toString().equals(mNewCode.getText().toString())) {
			CustomToast.text.setText("Old passcode and New passcode are same.");
			CustomToast.img.setVisibility(View.VISIBLE);
			CustomToast.toast.show();
			count = 2;

		} else {
			// The stored code is a SHA-1 hash, compared below with the hash of the entered old
			// passcode.
			res = dbHandler.readCode();
			try {
				// Keys are derived before the old passcode is checked. If derivation throws, the
				// exception is only printed and the key fields keep their earlier values.
				key = AES128EncryptionDecryption.keyGenerator(res);
				newKey = AES128EncryptionDecryption.keyGenerator(SHA1Encryption.SHA1(mNewCode.getText().toString()));
			} catch (NoSuchAlgorithmException e1) {
				e1.printStackTrace();
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}

			try {
				if (res.equals(SHA1Encryption.SHA1(mOldCode.getText().toString()))) {
					// The record carries the new hash and the old hash; a zero return is treated
					// as a failed update and nothing is re-encrypted.
					result = dbHandler.updateCode(new DataFields(SHA1Encryption.SHA1(mNewCode.getText()
							.toString()), SHA1Encryption.SHA1(mOldCode.getText().toString())));

					if (result != 0) {
						// re-encrypt every stored password with the key of the new passcode
						allAccounts = dbHandler.getAllFields();
						// Each password is decrypted with the old key and encrypted with the new
						// one; id, name, username and extra info are written back unchanged.
						if (allAccounts.size() != 0) {
							for (int i = 0; i < allAccounts.size(); i++) {
								try {
									dbHandler.updateData(new DataFields(
											allAccounts.get(i).getId(),
											allAccounts.get(i).getName(),
											allAccounts.get(i).getUsername(),
											AES128EncryptionDecryption.encrypt(newKey, AES128EncryptionDecryption.decrypt(key,
													allAccounts.get(i).getPwd())), allAccounts.get(i).getAddInfo()));
								} catch (Exception e) {
									// A failure on one account is printed and the loop goes on, so
									// that account keeps its old ciphertext.
									e.printStackTrace();
								}
							}
						}

						// inApp is set before leaving so onPause does not save drafts or open
						// login on the way to home.
						menuOut = false;
						inApp = true;

						CustomToast.text.setText("Passcode succesfully changed!");
						CustomToast.img.setVisibility(View.GONE);
						CustomToast.toast.show();
						count = 1;
						Intent homeIntent = new Intent(this, HomeActivity.class);
						startActivity(homeIntent);
						finish();
					} else {
						CustomToast.text.setText("Updation Failed ! Try again.");
						CustomToast.img.setVisibility(View.VISIBLE);
						CustomToast.toast.show();
					}
				} else {
					CustomToast.text.setText("Old Passcode is invalid!");
					CustomToast.img.setVisibility(View.VISIBLE);
					CustomToast.toast.show();
				}
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

		}

	}

	class ClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Apart from the menu button, each menu entry acts only while the menu is out; Change
			// Code just closes it, since this screen is already shown.
			switch (v.getId()) {
			case R.id.ccMenuButton:
				menuAnim();
				break;
			case R.id.ccSaveNewCode:
				// Save and Reset close an open menu instead of acting, so a tap meant to dismiss
				// the menu does not submit or clear.
				if (menuOut) {
					menuAnim();
				} else {
					saveNewCode();
				}
				break;

			case R.id.ccReset:
				if (menuOut) {
					menuAnim();
				} else {
					mOldCode.setText(null);
					mNewCode.setText(null);
					mReNewCode.setText(null);
					mOldCode.requestFocus();
				}
				break;

			case R.id.HomeBT:
				if (menuOut) {
					menuOut = false;
					inApp = true;
					Intent intent = new Intent(ChangeCodeActivity.this, HomeActivity.class);
					startActivity(intent);
					finish();
				}
				break;

			case R.id.ChangeCodeBT:
				if (menuOut) {
					menuAnim();
				}
				break;

			case R.id.ImportExport:
				if (menuOut) {
					menuOut = false;
					inApp = true;
					Intent ie_intent = new Intent(ChangeCodeActivity.this, ExportTabActivity.class);
					ie_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// intent flag from change code intent to import export
					// activity in menu
					ie_intent.putExtra("menu_click", "from_changecode");
					// The extra carries the same key this activity reads in onCreate to tell a
					// menu launch apart.
					startActivity(ie_intent);
					finish();
				}
				break;

			case R.id.HelpBT:
				if (menuOut) {
					inApp = true;
					Intent hp_intent = new Intent(ChangeCodeActivity.this, HelpActivity.class);
					hp_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(hp_intent);
					finish();
				}
				break;

			case R.id.AboutUsBT:
				if (menuOut) {
					// About Us closes the menu only when the input method reports active, and
					// opens the new screen without finishing this one.
					InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
					if (imm.isActive()) {
						menuAnim();
					}
					inApp = true;
					Intent ab_intent = new Intent(ChangeCodeActivity.this, AboutUsActivity.class);
					ab_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(ab_intent);
				}
				break;

			case R.id.ExitBT:
				if (menuOut) {
					// Exit only shows the confirmation dialog; what it does on confirm lives in
					// that dialog.
					CustomDialog cdd = new CustomDialog(ChangeCodeActivity.this);
					cdd.show();
				}
				break;
			}
		}
	}

	/**
	 * Moves the main layout to the bounds menuAnim stored and clears the fill-after animation, so
	 * touch areas match where it is drawn. The parameter is not read.
	 */
	void layoutApp(boolean menuOut) {
		ccMainLayout.layout(animParams.left, animParams.top, animParams.right, animParams.bottom);
		ccMainLayout.clearAnimation();
	}

	@Override
	public void onAnimationEnd(Animation arg0) {
		// menuAnim left menuOut as the pre-slide state, so flipping it here gives the state after
		// the slide.
		menuOut = !menuOut;
		if (!menuOut) {
			ccMenu.setVisibility(View.INVISIBLE);
		}
		layoutApp(menuOut);

	}

	@Override
	public void onAnimationRepeat(Animation arg0) {

	}

	@Override
	public void onAnimationStart(Animation arg0) {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (menuOut) {
				menuAnim();
			} else {
				inApp = true;
				Intent intent = new Intent(this, HomeActivity.class);
				startActivity(intent);
				finish();
			}
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			menuAnim();
		}
		// Back and Menu are always consumed; other keys go to the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU || super.onKeyDown(keyCode, event);
	}
}
