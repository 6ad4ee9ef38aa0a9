/*
 * Collects an account's name, username, password and extra info, checks the name
 * case-insensitively against every stored account, encrypts the password with a key derived from
 * the stored code, adds the record through DataBaseHandler and returns to HomeActivity. Intent
 * extras choose the starting text: "fromHome" equal to "newField" clears the form, "add_acc_name"
 * prefills the name, and with neither, the draft kept in this activity's preferences is restored.
 * A side menu is revealed by sliding the main layout a quarter of its width: menuAnim starts the
 * slide, onAnimationEnd flips menuOut, and layoutApp fixes the final bounds. The inApp flag
 * decides whether a pause saves the draft and starts LoginActivity.
 */
package com.dalnevia.forgetpassword.mainactivities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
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
import com.dalnevia.forgetpassword.utility.SavedState;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class AddFieldActivity extends Activity implements Animation.AnimationListener {

	private EditText mSiteName, mUserEmail, mPassword, mAddInfo;

	private View afMenu;

	private Button afSaveData, afReset, afImpExp, afHome, afAboutUs, afExit,
			afChangeCode, afHelp;

	private View afMainLayout;

	/**
	 * True while the side menu is showing; flipped in onAnimationEnd and re-derived from the
	 * visible width in menuAnim.
	 */
	private boolean menuOut = false;
	/**
	 * Set before each deliberate navigation so the lifecycle callbacks skip the draft save and
	 * lock redirect; onResume clears it.
	 */
	private boolean inApp = false;
	/**
	 * Measured size of the main layout and the slide distance, all filled in by menuAnim.
	 */
	private int h, w, left;
	private String newField, arAddField;

	private Animation anim;

	private CheckBox mShowPwd;

	private RelativeLayout afMainRL;

	private AddFieldActivity afActivity;

	private int mLWidth = 0;

	/**
	 * Encryption key derived from the stored code in saveAccount.
	 */
	private String key = null;

	/**
	 * Bounds the main layout is moved to once a slide ends, because a TranslateAnimation only
	 * shifts the drawing, not the view's real position.
	 */
	private AnimParams animParams = new AnimParams();

	static class AnimParams {
		int left, top, right, bottom;

		void init(int left, int top, int right, int bottom) {
			this.left = left;
			this.top = top;
			this.right = right;
			this.bottom = bottom;
		}
	}

	private Typeface font = null;

	private DataBaseHandler dbHandler = new DataBaseHandler(this);

	/**
	 * Every stored account, reloaded on each save to check for a duplicate name.
	 */
	private List<DataFields> mSameAcc = new ArrayList<DataFields>();

	 private static final int LAYOUT_ID = R.layout.activity_add_field;

	private LinearLayout afAddFieldBottomLL,mHeader;
	/**
	 * Result of addField; saveAccount treats any value above zero as success.
	 */
	private int res;
	
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(LAYOUT_ID);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		Intent intent = getIntent();
		// "fromHome" has priority: when it is present, "add_acc_name" is not read.
		newField = intent.getStringExtra("fromHome");
		arAddField = intent.getStringExtra("add_acc_name");

		afMenu = findViewById(R.id.MenuLL);
		afMainLayout = findViewById(R.id.afMainLayout);
		mSiteName = (EditText) findViewById(R.id.afSite);
		mUserEmail = (EditText) findViewById(R.id.afUnameEmail);
		mPassword = (EditText) findViewById(R.id.afPwd);
		mAddInfo = (EditText) findViewById(R.id.afAddInfo);

		afSaveData = (Button) findViewById(R.id.afSave);
		afReset = (Button) findViewById(R.id.afReset);
		afImpExp = (Button) findViewById(R.id.ImportExport);
		afMainRL = (RelativeLayout) findViewById(R.id.afMainRL);
		afAddFieldBottomLL= (LinearLayout) findViewById(R.id.afAddFieldBottomLL);
		mHeader = (LinearLayout) findViewById(R.id.afHeader);
		
		mShowPwd = (CheckBox) findViewById(R.id.afShowPwd);

		afHome = (Button) findViewById(R.id.HomeBT);
		afChangeCode = (Button) findViewById(R.id.ChangeCodeBT);
		afAboutUs = (Button) findViewById(R.id.AboutUsBT);
		afHelp = (Button) findViewById(R.id.HelpBT);
		afExit = (Button) findViewById(R.id.ExitBT);

		afHome.setOnClickListener(new ClickListener());
		afImpExp.setOnClickListener(new ClickListener());
		afChangeCode.setOnClickListener(new ClickListener());
		afAboutUs.setOnClickListener(new ClickListener());
		afHelp.setOnClickListener(new ClickListener());
		afExit.setOnClickListener(new ClickListener());
		mPassword.setOnKeyListener(onEnterSubmitView);

		font = Typeface.createFromAsset(getAssets(),
				getApplicationContext().getResources().getString(R.string.font));
		mSiteName.setTypeface(font);
		mUserEmail.setTypeface(font);
		mPassword.setTypeface(font);
		mAddInfo.setTypeface(font);

		// A "fromHome" value other than "newField" leaves the fields as the layout sets them.
		if (newField != null) {
			if (newField.equals("newField")) {
				mSiteName.setText(null);
				mUserEmail.setText(null);
				mPassword.setText(null);
				mAddInfo.setText(null);
			}
		} else if (arAddField != null) {
			mSiteName.setText(arAddField);
			mUserEmail.setText(null);
			mPassword.setText(null);
			mAddInfo.setText(null);
		} else {
			// These preferences belong to this activity alone and are written only by onPause and
			// onStop here.
			SharedPreferences savedValues = getPreferences(MODE_PRIVATE);

			mSiteName.setText(savedValues.getString("site", null));
			mUserEmail.setText(savedValues.getString("uname", null));
			// The draft password was stored encrypted with encryptDraft under the same code, so it
			// is decrypted before display.
			mPassword.setText(AES128EncryptionDecryption.decryptDraft(dbHandler.readCode(), savedValues.getString("password", null)));
			mAddInfo.setText(savedValues.getString("addinfo", null));
		}

		afMainLayout.findViewById(R.id.afMenuButton).setOnClickListener(
				new ClickListener());
		afSaveData.setOnClickListener(new ClickListener());
		afReset.setOnClickListener(new ClickListener());

		mPassword.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// Emptying the password unchecks and hides the show checkbox and returns the field
				// to masked input.
				if (mPassword.getText().toString().length() == 0) {

					mShowPwd.setChecked(false);
					mPassword.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
					mShowPwd.setVisibility(View.GONE);
				} else {

					mShowPwd.setVisibility(View.VISIBLE);
				}

			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			public void afterTextChanged(Editable s) {
			}
		});

		mShowPwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {

				// While the menu is out, a toggle only closes the menu; menuAnim then applies the
				// input type from the new check state.
				if (menuOut) {
					menuAnim();
				} else {
					if (mShowPwd.isChecked()) {
						mPassword
								.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
										| InputType.TYPE_CLASS_TEXT
										| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					} else {
						mPassword
								.setInputType(InputType.TYPE_CLASS_TEXT
										| InputType.TYPE_TEXT_VARIATION_PASSWORD);
					}

				}
			}
		});

		// While the menu is out, a touch on the form or on any field closes the menu and is
		// consumed so the field does not take it; otherwise the touch passes on. Each text field
		// below follows the same rule.
		afMainRL.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View arg0, MotionEvent arg1) {

				if (menuOut) {
					menuAnim();
					return true;
				} else {
					return false;
				}
			}

		});

		mSiteName.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View arg0, MotionEvent arg1) {

				if (menuOut) {
					menuAnim();
					return true;
				} else {
					return false;
				}
			}
		});

		mUserEmail.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View arg0, MotionEvent arg1) {

				if (menuOut) {
					menuAnim();
					return true;
				} else {
					return false;
				}
			}
		});

		mPassword.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View arg0, MotionEvent arg1) {

				if (menuOut) {
					menuAnim();
					return true;
				} else {
					return false;
				}
			}
		});

		mAddInfo.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View arg0, MotionEvent arg1) {

				if (menuOut) {
					menuAnim();
					return true;
				} else {
					return false;
				}
			}
		});
		HeaderFooterAnimation.animationOnStart(getApplicationContext(),
				mHeader, afAddFieldBottomLL, 1); 

	}

	@Override
	public void onPause() {
		super.onPause();

		if (!inApp) {
			// Saves the draft, with the password encrypted through encryptDraft, so a later start
			// with no extras can restore it.
			SavedState.setState(this, "AddFieldActivity");

			SharedPreferences savedValues = getPreferences(MODE_PRIVATE);
			SharedPreferences.Editor editor = savedValues.edit();
			editor.putString("site", mSiteName.getText().toString());
			editor.putString("uname", mUserEmail.getText().toString());
			editor.putString("password", AES128EncryptionDecryption.encryptDraft(dbHandler.readCode(), mPassword.getText().toString()));
			editor.putString("addinfo", mAddInfo.getText().toString());
			// commit writes synchronously, so the draft is stored before LoginActivity starts.
			editor.commit();

			// INTENT TO RESTART LOCKER ACTIVITY.
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		}

		// Set unconditionally, so the following onStop and onDestroy skip their branch until
		// onResume clears the flag.
		inApp = true;
	}

	@Override
	public void onStop() {
		super.onStop();

		if (!inApp) {

			// Stores null as the state, whereas onPause stores this screen's name.
			SavedState.setState(this, null);

			SharedPreferences savedValues = getPreferences(MODE_PRIVATE);
			SharedPreferences.Editor editor = savedValues.edit();
			editor.putString("site", mSiteName.getText().toString());
			editor.putString("uname", mUserEmail.getText().toString());
			editor.putString("password", AES128EncryptionDecryption.encryptDraft(dbHandler.readCode(), mPassword.getText().toString()));
			editor.putString("addinfo", mAddInfo.getText().toString());
			editor.commit();

			// RESTART LOCKER ACTIVITY.
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (!inApp) {
			SavedState.setState(this, null);

			// RESTART LOCKER ACTIVITY.
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		inApp = false;
	}

	/**
	 * Shared by every button. Form actions only close the menu while it is out; the menu items act
	 * only while it is out.
	 */
	class ClickListener implements View.OnClickListener {

		public void onClick(View v) {

			Intent intent, cc_intent, ie_intent, hp_intent, au_intent;

			switch (v.getId()) {

			case R.id.afMenuButton:
				menuAnim();
				break;

			case R.id.afSiteClearIV:
				if (menuOut) {
					menuAnim();
				} else {
					mSiteName.setText(null);
				}
				break;

			case R.id.afUnameClearIV:
				if (menuOut) {
					menuAnim();
				} else {
					mUserEmail.setText(null);
				}
				break;

			case R.id.afReset:
				if (menuOut) {
					menuAnim();
				} else {
					mSiteName.setText(null);
					mUserEmail.setText(null);
					mPassword.setText(null);
					mAddInfo.setText(null);
					mShowPwd.setChecked(false);
					mSiteName.requestFocus();
				}

				break;

			case R.id.afSave:
				if (menuOut) {
					menuAnim();
				} else {
					saveAccount();
				}
				break;

			case R.id.HomeBT:
				if (menuOut) {
					// menuOut and inApp are set before leaving, so the pause that follows neither
					// saves a draft nor starts LoginActivity.
					menuOut = false;
					inApp = true;
					intent = new Intent(AddFieldActivity.this,
							HomeActivity.class);
					startActivity(intent);
					finish();
				}
				break;

			case R.id.ChangeCodeBT:
				if (menuOut) {
					menuOut = false;
					inApp = true;
					cc_intent = new Intent(AddFieldActivity.this,
							ChangeCodeActivity.class);
					cc_intent.putExtra("menu_click", "from_add_field");
					startActivity(cc_intent);
					finish();
				}

				break;

			case R.id.ImportExport:
				if (menuOut) {
					menuOut = false;
					inApp = true;
					ie_intent = new Intent(AddFieldActivity.this,
							ExportTabActivity.class);
					// FLAG_ACTIVITY_CLEAR_TOP reuses an ExportTabActivity already on the back
					// stack and removes the activities above it.
					ie_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					ie_intent.putExtra("menu_click", "from_add_field");
					startActivity(ie_intent);
					finish();
				}
				break;

			case R.id.HelpBT:
				if (menuOut) {
					inApp = true;
					hp_intent = new Intent(AddFieldActivity.this,
							HelpActivity.class);

					startActivity(hp_intent);
					finish();
				}
				break;

			case R.id.AboutUsBT:
				if (menuOut) {

					InputMethodManager imm = (InputMethodManager) AddFieldActivity.this
							.getSystemService(
									Context.INPUT_METHOD_SERVICE);
					// AboutUsActivity is started without finishing this screen, so the form stays
					// beneath it. The menu is closed first only when the input method reports
					// active.
					if (imm.isActive()) {
						menuAnim();
					}
					inApp = true;
					au_intent = new Intent(AddFieldActivity.this,
							AboutUsActivity.class);
					startActivity(au_intent);
				}
				break;

			case R.id.ExitBT:
				if (menuOut) {
					// The exit dialog is shown only while the menu is out.
					CustomDialog cdd = new CustomDialog(AddFieldActivity.this);
					cdd.show();
				}
				break;
			default:
				break;
			}
		}
	}

	// Slides the main layout to show or hide the side menu.
	private void menuAnim() {

		afActivity = this;

		// Re-derives menuOut instead of trusting the flag. Once the layout has slid right its
		// visible width drops below the measured width, so equal widths mean the menu is hidden.
		// With w = 800 and a 200 px slide, the visible width is 600 and menuOut becomes true.
		w = afMainLayout.getMeasuredWidth();
		h = afMainLayout.getMeasuredHeight();

		Rect mCor = new Rect();
		afMainLayout.getLocalVisibleRect(mCor);
		mLWidth = mCor.width();

		if (mLWidth == w) {
			menuOut = false;
		} else {
			menuOut = true;
		}

		// Both branches reapply the input type from the checkbox. The checkbox is made unclickable
		// when the menu opens and clickable again when it closes.
		if (!menuOut) {

			if (mShowPwd.isChecked()) {

				mPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
						| InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			} else {

				mPassword.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}

			mShowPwd.setClickable(false);
		} else {

			if (mShowPwd.isChecked()) {

				mPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
						| InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			} else {

				mPassword.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}

			mShowPwd.setClickable(true);
		}

		// The slide distance is a quarter of the width: 800 px gives 200.
		left = (int) (0.25 * afMainLayout.getMeasuredWidth());

		if (!menuOut) {

			// Opening slides right by left and targets bounds left..left+w; closing slides back
			// and targets 0..w.
			anim = new TranslateAnimation(0, left, 0, 0);
			afMenu.setVisibility(View.VISIBLE);
			animParams.init(left, 0, left + w, h);
		} else {

			anim = new TranslateAnimation(0, -left, 0, 0);
			animParams.init(0, 0, w, h);
		}

		// fillAfter holds the end position until onAnimationEnd, which is called because this
		// activity is the listener, moves the real bounds through layoutApp.
		anim.setDuration(500);
		anim.setAnimationListener(afActivity);
		anim.setFillAfter(true);
		afMainLayout.startAnimation(anim);

	}

	public void saveAccount() {

		// A CustomToast is built before its static toast, text and img fields are used below. The
		// toast sits above the save button by the button's height plus 20.
		new CustomToast(this);
		CustomToast.toast.setGravity(Gravity.BOTTOM
				| Gravity.CENTER_HORIZONTAL, 0, (afSaveData.getHeight()+20)); 
		// An empty account name is rejected before the database is touched.
		if (mSiteName.getText().toString().length() == 0) {

			CustomToast.text.setText("Enter Account name");
			CustomToast.img.setVisibility(View.VISIBLE);
			CustomToast.toast.show();
			mSiteName.requestFocus();
		} else {

			mSameAcc.clear();
			mSameAcc = dbHandler.getAllFields();

			try {

				// The key comes from the stored code and encrypts the password in both save
				// branches; either exception is only printed.
				key = AES128EncryptionDecryption
						.keyGenerator(dbHandler.readCode());

			} catch (NoSuchAlgorithmException e1) {

				e1.printStackTrace();
			} catch (UnsupportedEncodingException e1) {

				e1.printStackTrace();
			}
			// status becomes 1 if any stored name matches ignoring case, so "Mail" is rejected
			// when "mail" exists.
			int status = 0;

			if (mSameAcc.size() != 0) {

				int i;

				for (i = 0; i < mSameAcc.size(); i++) {
					if (mSameAcc.get(i).getName()
							.equalsIgnoreCase(mSiteName.getText().toString())) {

						status = 1;
					}
				}

				if (status == 1) {
					mSameAcc.clear();
					CustomToast.text.setText("Account already exists. Rename it");
					CustomToast.img.setVisibility(View.VISIBLE);
					CustomToast.toast.show();
					mSiteName.requestFocus();
				} else {

					try {

						// Only the password is encrypted; the other fields are stored as typed.
						res = dbHandler.addField(new DataFields(mSiteName
								.getText().toString(), mUserEmail.getText()
								.toString(), AES128EncryptionDecryption
								.encrypt(key, mPassword.getText().toString()),
								mAddInfo.getText().toString()));

					} catch (Exception e) {

						e.printStackTrace();
					}

					// On success the form is cleared and inApp is set before going to
					// HomeActivity, so the pause skips the draft save and lock.
					if (res > 0) {

						CustomToast.text.setText("Account saved!");
						CustomToast.img.setVisibility(View.GONE);
						CustomToast.toast.show();
						mSiteName.requestFocus();
						mSiteName.setText(null);
						mUserEmail.setText(null);
						mPassword.setText(null);
						mAddInfo.setText(null);
						mShowPwd.setChecked(false);
						inApp = true;

						Intent intent = new Intent(AddFieldActivity.this,
								HomeActivity.class);
						startActivity(intent);
						finish();
					}

					else {

						CustomToast.text
								.setText("Failed to save Account ! Try again");
						CustomToast.img.setVisibility(View.VISIBLE);
						CustomToast.toast.show();
					}
				}
			} else {

				// With no stored accounts the duplicate scan is skipped, and the record is saved
				// the same way.
				try {

					res = dbHandler.addField(new DataFields(mSiteName.getText()
							.toString(), mUserEmail.getText().toString(),
							AES128EncryptionDecryption.encrypt(key, mPassword
									.getText().toString()), mAddInfo.getText()
									.toString()));

				} catch (Exception e) {

					e.printStackTrace();
				}

				if (res > 0) {

					CustomToast.text.setText("Account saved!");
					CustomToast.img.setVisibility(View.GONE);
					CustomToast.toast.show();
					CustomToast.text.setTypeface(font);
					mSiteName.requestFocus();
					mSiteName.setText(null);
					mUserEmail.setText(null);
					mPassword.setText(null);
					mAddInfo.setText(null);
					mShowPwd.setChecked(false);
					inApp = true;

					Intent intent = new Intent(AddFieldActivity.this,
							HomeActivity.class);
					startActivity(intent);
					finish();
				}

				else {

					CustomToast.text
							.setText("Failed to save Account ! Try again");
					CustomToast.img.setVisibility(View.VISIBLE);
					CustomToast.toast.show();
				}
			}

		}
	}

	void layoutApp(boolean menuOut) {

		// Moves the view's real bounds to where the slide ended, then clears the animation so the
		// fill-after offset is not drawn on top of the new position.
		afMainLayout.layout(animParams.left, animParams.top, animParams.right,
				animParams.bottom);
		afMainLayout.clearAnimation();

	}

	public void onAnimationEnd(Animation arg0) {
		// The slide has finished, so the state flips. The menu is hidden after closing; menuAnim
		// made it visible before opening.
		menuOut = !menuOut;
		if (!menuOut)
			afMenu.setVisibility(View.INVISIBLE);
		layoutApp(menuOut);

	}

	public void onAnimationRepeat(Animation animation) {

	}

	public void onAnimationStart(Animation animation) {

	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the menu if it is out; otherwise it returns to HomeActivity as an in-app
		// exit. The Menu key toggles the menu.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (menuOut) {
				menuAnim();
			} else {
				inApp = true;
				Intent intent = new Intent(this, HomeActivity.class);
				startActivity(intent);
				finish();
			}
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			menuAnim();
			return true;
		}

		return super.onKeyDown(keyCode, event);

	}

	protected View.OnKeyListener onEnterSubmitView = new View.OnKeyListener() {
		public boolean onKey(View v, int keyCode, KeyEvent event) {

			// Enter in the password field saves once, on key down; both the down and up events are
			// consumed.
			if (keyCode == KeyEvent.KEYCODE_ENTER) {

				if (event.getAction() == KeyEvent.ACTION_DOWN)
					saveAccount();
				return true;
			} else {
				return false;
			}
		}
	};

}
