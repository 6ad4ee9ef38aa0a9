/*
 * Edits one stored account record (site, user name or email, password and extra info), filled
 * either from intent extras or from a draft kept in this activity's private preferences. Passwords
 * are encrypted with a key derived in onCreate from dbHandler.readCode(). updateAccount writes to
 * the database only when a field differs, then returns to HomeActivity. The inApp flag tells moves
 * inside the app, set just before another activity is started, apart from leaving it: while inApp
 * is false, onPause saves the draft and starts LoginActivity. menuAnim and onAnimationEnd slide
 * the menu in and out; while it is open, most taps only close it, and menu items that leave the
 * screen first compare the fields with the database and ask through dataChangeTracker.
 */
package com.dalnevia.forgetpassword.mainactivities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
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
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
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

/**
 * Acts as its own AnimationListener, so the end of each menu slide reaches onAnimationEnd, which
 * fixes the main layout at its new place.
 */
public class UpdateFieldDataActivity extends Activity implements Animation.AnimationListener
{
	private static final int LAYOUT_ID = R.layout.activity_add_field;
	private LinearLayout ufAddFieldBottomLL;
	private Button ufImpExp;
	private Button ufChangeCode;
	private Button ufAboutUs;
	private Button ufHelp;
	private Button ufExit;
	private EditText mAddInfo;
	private String listDataAddInfo;
	/**
	 * Record reloaded by getField before each change check, so it reflects the database at that
	 * moment; it is null-checked only through the catch blocks.
	 */
	private DataFields checkData;
	private Button ufUpdateData;
	private LinearLayout mHeader;
	private View ufMenu;
	private View ufMainLayout;
	private EditText mSiteName;
	private EditText mUserEmail;
	private EditText mPassword;
	private CheckBox mShowPwd;
	private Button ufClear;
	private Button ufHome;
	/**
	 * Database id of the record being edited; -1 means none, and the value can come from the
	 * intent or from a saved draft.
	 */
	private int listDataId;
	/**
	 * Values from the intent extras only; they are not refilled when the fields come from the
	 * draft, so listDataSite is then null.
	 */
	private String listDataSite, listDataName, listDataPwd;
	/**
	 * Static, so every instance shares it; if key derivation throws, it keeps an earlier
	 * instance's value, or null on first use.
	 */
	private static String key = null;
	private DataBaseHandler dbHandler = new DataBaseHandler(this);
	/**
	 * True while the slide menu is open. menuAnim recomputes it from the layout before each slide,
	 * and onAnimationEnd flips it.
	 */
	private boolean menuOut = false;
	/**
	 * True once navigation inside the app has begun, so the lifecycle callbacks skip the draft
	 * save and the jump to LoginActivity; onResume clears it.
	 */
	private boolean inApp = false;
	private RelativeLayout ufMainRL;
	private UpdateFieldDataActivity ufActivity;
	private static int mLWidth = 0;
	private int viewWidth, viewHeight, left;
	private Animation anim;
	/**
	 * Final bounds of the main layout for the current slide; menuAnim fills them in and layoutApp
	 * applies them.
	 */
	private AnimParams animParams = new AnimParams();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(LAYOUT_ID);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		try
		{
			// A failure here is only logged and leaves key unchanged, so later encrypt and decrypt
			// calls may throw and land in the catch blocks.
			key = AES128EncryptionDecryption.keyGenerator(dbHandler.readCode());
		}
		catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		Intent intent = getIntent();
		listDataId = intent.getIntExtra("id", -1);// -1 is no Data Passed
		listDataSite = intent.getStringExtra("iSiteName");
		listDataName = intent.getStringExtra("iUname");
		listDataPwd = intent.getStringExtra("iPwd");
		listDataAddInfo = intent.getStringExtra("iAddInfo");
		ufMenu = findViewById(R.id.MenuLL);
		ufMainLayout = findViewById(R.id.afMainLayout);
		mSiteName = (EditText) findViewById(R.id.afSite);
		mUserEmail = (EditText) findViewById(R.id.afUnameEmail);
		mPassword = (EditText) findViewById(R.id.afPwd);
		mAddInfo = (EditText) findViewById(R.id.afAddInfo);
		ufUpdateData = (Button) findViewById(R.id.afSave);
		ufClear = (Button) findViewById(R.id.afReset);
		ufMainRL = (RelativeLayout) findViewById(R.id.afMainRL);
		ufAddFieldBottomLL = (LinearLayout) findViewById(R.id.afAddFieldBottomLL);
		mHeader = (LinearLayout) findViewById(R.id.afHeader);
		mShowPwd = (CheckBox) findViewById(R.id.afShowPwd);
		if (listDataId != -1)
		{
			mSiteName.setText(listDataSite);
			mUserEmail.setText(listDataName);
			mPassword.setText(listDataPwd);
			mAddInfo.setText(listDataAddInfo);
			mShowPwd.setChecked(false);
		}
		else
		{
			// No id in the intent, so the fields come from the draft saved by onPause or onStop;
			// getPreferences is scoped to this activity class.
			SharedPreferences preferences = getPreferences(MODE_PRIVATE);
			if (preferences.getString("id", null) != null)
			{
				// The id was saved with String.valueOf, so a draft from an instance without a
				// record gives back -1 here.
				listDataId = Integer.parseInt(preferences.getString("id", null));
				mSiteName.setText(preferences.getString("account", null));
				mUserEmail.setText(preferences.getString("uname", null));
				// The draft password is stored encrypted. readStoredPassword gives null, an empty
				// field, if decryption fails.
				mPassword.setText(readStoredPassword(preferences.getString("password", null)));
				mAddInfo.setText(preferences.getString("addinfo", null));
			}
		}
		// menu bar
		ufHome = (Button) findViewById(R.id.HomeBT);
		ufImpExp = (Button) findViewById(R.id.ImportExport);
		ufChangeCode = (Button) findViewById(R.id.ChangeCodeBT);
		ufAboutUs = (Button) findViewById(R.id.AboutUsBT);
		ufHelp = (Button) findViewById(R.id.HelpBT);
		ufExit = (Button) findViewById(R.id.ExitBT);
		Typeface font = Typeface.createFromAsset(getAssets(), getApplicationContext().getResources().getString(R.string.font));
		mSiteName.setTypeface(font);
		mUserEmail.setTypeface(font);
		mPassword.setTypeface(font);
		mAddInfo.setTypeface(font);
		mSiteName.setOnClickListener(new ClickListener());
		mUserEmail.setOnClickListener(new ClickListener());
		mPassword.setOnClickListener(new ClickListener());
		mAddInfo.setOnClickListener(new ClickListener());
		ufHome.setOnClickListener(new ClickListener());
		ufImpExp.setOnClickListener(new ClickListener());
		ufChangeCode.setOnClickListener(new ClickListener());
		ufAboutUs.setOnClickListener(new ClickListener());
		ufHelp.setOnClickListener(new ClickListener());
		ufExit.setOnClickListener(new ClickListener());
		
		mPassword.setOnKeyListener(onEnterSubmitView);
		// The save button is relabelled, but its click still reaches the afSave case, which calls
		// updateAccount.
		ufUpdateData.setText("Update");
		ufMainLayout.findViewById(R.id.afMenuButton).setOnClickListener(new ClickListener());
		ufUpdateData.setOnClickListener(new ClickListener());
		ufClear.setOnClickListener(new ClickListener());
		// Shows the checkbox when a password was filled in; from here on the text watcher keeps it
		// in step.
		if (mPassword.getText().toString().length() != 0)
		{
			mShowPwd.setVisibility(View.VISIBLE);
		}

		mPassword.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// Emptying the field unchecks and hides the checkbox and masks the input again, so
				// the next password typed starts hidden.
				if (mPassword.getText().toString().length() == 0)
				{
					mShowPwd.setChecked(false);
					mPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					mShowPwd.setVisibility(View.GONE);
				}
				else
				{
					mShowPwd.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
			}
		});
		mShowPwd.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// While the menu is open a toggle only closes it; menuAnim sets the input type
				// from the checkbox state, so the new choice still takes effect.
				if (menuOut)
				{
					menuAnim();
				}
				else
				{
					if (mShowPwd.isChecked())
					{
						mPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					}
					else
					{
						mPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					}
				}
			}
		});
		// This and the four field listeners below consume a touch while the menu is open and use
		// it only to close the menu, so the view under the finger gets no focus.
		ufMainRL.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (menuOut)
				{
					menuAnim();
					return true;
				}
				return false;
			}
		});
		mSiteName.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (menuOut)
				{
					menuAnim();
					return true;
				}
				return false;
			}
		});
		mUserEmail.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (menuOut)
				{
					menuAnim();
					return true;
				}
				return false;
			}
		});
		mPassword.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (menuOut)
				{
					menuAnim();
					return true;
				}
				return false;
			}
		});
		mAddInfo.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (menuOut)
				{
					menuAnim();
					return true;
				}
				return false;
			}
		});
		
		HeaderFooterAnimation.animationOnStart(getApplicationContext(), mHeader, ufAddFieldBottomLL, 3);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Leaving the app: records this screen in SavedState, keeps the edits as a draft and sends
		// the user to LoginActivity.
		if (!inApp)
		{
			SavedState.setState(UpdateFieldDataActivity.this, "UpdateFieldDataActivity");
			SharedPreferences preferences = getPreferences(MODE_PRIVATE);
			Editor editor = preferences.edit();
			editor.putString("id", String.valueOf(listDataId));
			editor.putString("account", mSiteName.getText().toString());
			editor.putString("uname", mUserEmail.getText().toString());
			// The password is stored encrypted; if encryption fails the value is null.
			editor.putString("password", toStoredPassword(mPassword.getText().toString()));
			editor.putString("addinfo", mAddInfo.getText().toString());
			// commit writes synchronously, so the draft is saved before LoginActivity starts.
			editor.commit();
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		}
		// Set even after a save, so onStop and onDestroy skip their blocks until onResume clears
		// the flag again.
		inApp = true;
	}

	@Override
	public void onStop()
	{
		super.onStop();
		if (!inApp)
		{
			// Same draft save as onPause, but it clears the SavedState entry instead of naming
			// this screen.
			SavedState.setState(UpdateFieldDataActivity.this, null);
			SharedPreferences preferences = getPreferences(MODE_PRIVATE);
			Editor editor = preferences.edit();
			editor.putString("id", String.valueOf(listDataId));
			editor.putString("account", mSiteName.getText().toString());
			editor.putString("uname", mUserEmail.getText().toString());
			editor.putString("password", toStoredPassword(mPassword.getText().toString()));
			editor.putString("addinfo", mAddInfo.getText().toString());
			editor.commit();
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		}

	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Runs only if no in-app navigation set inApp; it clears SavedState, opens LoginActivity
		// and finishes.
		if (!inApp)
		{
			SavedState.setState(UpdateFieldDataActivity.this, null);
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// From here on, any departure counts as leaving the app unless a click handler sets inApp
		// first.
		inApp = false;
	}

	private String toStoredPassword(String value)
	{
		try
		{
			return AES128EncryptionDecryption.encrypt(key, value);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	private String readStoredPassword(String stored)
	{
		// A missing draft password stays null instead of being passed to decrypt.
		if (stored == null)
		{
			return null;
		}
		try
		{
			return AES128EncryptionDecryption.decrypt(key, stored);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Each registered view gets its own instance; it keeps no state and dispatches on the clicked
	 * view's id.
	 */
	class ClickListener implements OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.afMenuButton:
				// The menu button toggles the menu whether it is open or closed.
				menuAnim();
				break;

			case R.id.afSiteClearIV:
				if (menuOut)
				{
					menuAnim();
				}
				else
				{
					mSiteName.setText(null);
				}
				break;
			case R.id.afUnameClearIV:
				if (menuOut)
				{
					menuAnim();
				}
				else
				{
					mUserEmail.setText(null);
				}
				break;
			case R.id.afReset:
				// Like the other form actions, reset only closes the menu if it is open, so the
				// first tap never clears fields under the menu.
				if (menuOut)
				{
					menuAnim();
				}
				else
				{
					mSiteName.setText(null);
					mUserEmail.setText(null);
					mPassword.setText(null);
					mAddInfo.setText(null);
					mShowPwd.setChecked(false);
					mSiteName.requestFocus();
				}
				break;
			case R.id.afSave:
				if (menuOut)
				{
					menuAnim();
				}
				else
				{
					updateAccount();
				}
				break;

			// menu-item HOME click handle
			case R.id.HomeBT:
				// Menu items do nothing while the menu is closed.
				if (menuOut)
				{
					try
					{
						checkData = dbHandler.getField(listDataId);
						try
						{
							// Compares ciphertexts: the password matches only if encrypt gives the
							// stored value for the same text and key.
							if ((mSiteName.getText().toString().equals(checkData.getName())) && (mUserEmail.getText().toString().equals(checkData.getUsername())) && (AES128EncryptionDecryption.encrypt(key, mPassword.getText().toString()).equals(checkData.getPwd())) && (mAddInfo.getText().toString().equals(checkData.getAddInfo())))
							{
								inApp = true;
								Intent intent = new Intent(UpdateFieldDataActivity.this, HomeActivity.class);
								startActivity(intent);
								finish();
							}
							else
							{
								// Something differs, so the menu is closed and the user is asked
								// before discarding.
								menuOut = true;
								menuAnim();
								dataChangeTracker(HomeActivity.class);
							}
						}
						catch (NullPointerException e)
						{
							// No record for the id, or no key: the outer catch goes home.
							throw e;
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
					catch (NullPointerException e)
					{
						// No record or key: goes home without asking, as there is nothing to
						// compare.
						inApp = true;
						Intent intent = new Intent(UpdateFieldDataActivity.this, HomeActivity.class);
						startActivity(intent);
						finish();
					}
				}
				break;

			// menu-item CHANGECODE click handle
			case R.id.ChangeCodeBT:
				if (menuOut)
				{
					// Here getField is outside the try, and a null record only throws inside it,
					// where it is logged; the menu then stays open and nothing happens.
					checkData = dbHandler.getField(listDataId);
					try
					{
						if ((mSiteName.getText().toString().equals(checkData.getName())) && (mUserEmail.getText().toString().equals(checkData.getUsername())) && (AES128EncryptionDecryption.encrypt(key, mPassword.getText().toString()).equals(checkData.getPwd())) && (mAddInfo.getText().toString().equals(checkData.getAddInfo())))
						{
							menuOut = false;
							inApp = true;
							Intent intent = new Intent(UpdateFieldDataActivity.this, ChangeCodeActivity.class);
							// Tells ChangeCodeActivity which screen opened it.
							intent.putExtra("menu_click", "from_update_field");
							startActivity(intent);
							finish();
						}
						else
						{
							menuOut = true;
							menuAnim();
							dataChangeTracker(ChangeCodeActivity.class);
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}

				}
				break;
			case R.id.ImportExport:
				if (menuOut)
				{
					// Import/export leaves without checking for unsaved changes, and CLEAR_TOP
					// drops activities above the target if it is already in the task.
					menuOut = false;
					inApp = true;
					Intent ie_intent = new Intent(UpdateFieldDataActivity.this, ExportTabActivity.class);
					ie_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					ie_intent.putExtra("menu_click", "from_update");
					startActivity(ie_intent);
					finish();
				}
				break;
			case R.id.HelpBT:
				if (menuOut)
				{
					checkData = dbHandler.getField(listDataId);
					try
					{
						if ((mSiteName.getText().toString().equals(checkData.getName())) && (mUserEmail.getText().toString().equals(checkData.getUsername())) && (AES128EncryptionDecryption.encrypt(key, mPassword.getText().toString()).equals(checkData.getPwd())) && (mAddInfo.getText().toString().equals(checkData.getAddInfo())))
						{
							inApp = true;
							Intent intent = new Intent(UpdateFieldDataActivity.this, HelpActivity.class);
							startActivity(intent);
							finish();
						}
						else
						{
							menuOut = true;
							menuAnim();
							dataChangeTracker(HelpActivity.class);
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				break;
			case R.id.AboutUsBT:
				if (menuOut)
				{
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					// The menu is closed only when the input method is active. This activity is
					// not finished, so returning from AboutUsActivity lands here and onResume
					// clears inApp.
					if (imm.isActive())
					{
						menuAnim();
					}
					inApp = true;
					Intent intent = new Intent(UpdateFieldDataActivity.this, AboutUsActivity.class);
					startActivity(intent);
				}
				break;
			case R.id.ExitBT:
				if (menuOut)
				{
					CustomDialog cdd = new CustomDialog(UpdateFieldDataActivity.this);
					cdd.show();
				}
				break;
			}
		}
	}

	// Data Change Tracker
	private void dataChangeTracker(final Class<?> clickedOn)
	{
		// Asks before discarding edits; on Yes it opens clickedOn with the intent's site name and
		// finishes, so the unsaved values are lost.
		new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle("Confirm")
				.setMessage("Discard changes?")
				.setPositiveButton("Yes", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						inApp = true;
						Intent intent = new Intent(UpdateFieldDataActivity.this, clickedOn);
						intent.putExtra("acc_name", listDataSite);
						startActivity(intent);
						finish();
					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{

					}
				})
				.show();
	}

	// update data section starts here
	public void updateAccount()
	{
		CustomToast ct = new CustomToast(UpdateFieldDataActivity.this);
		// Places the toast just above the bottom edge, offset by the button's height plus 20 px.
		ct.toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, ufUpdateData.getHeight() + 20);
		// An empty site name is rejected before the database is touched.
		if (mSiteName.getText().toString().length() == 0)
		{
			CustomToast.text.setText("Enter Account name");
			ct.img.setVisibility(View.VISIBLE);
			ct.toast.show();
			mSiteName.requestFocus();
		}
		else
		{
			checkData = dbHandler.getField(listDataId);
			try
			{
				// The password is compared as plain text by decrypting the stored value. If all
				// four fields match, nothing is written and no toast is shown.
				if ((!mSiteName.getText().toString().equals(checkData.getName())) || (!mUserEmail.getText().toString().equals(checkData.getUsername())) || (!mPassword.getText().toString().equals(AES128EncryptionDecryption.decrypt(key, checkData.getPwd()))) || (!mAddInfo.getText().toString().equals(checkData.getAddInfo())))
				{
					// The password is encrypted before writing; res is the count of updated rows,
					// so 0 means the id matched nothing.
					int res = dbHandler.updateData(new DataFields(listDataId, mSiteName.getText().toString(), mUserEmail.getText().toString(), AES128EncryptionDecryption.encrypt(key, mPassword.getText().toString()), mAddInfo.getText().toString()));
					if (res > 0)
					{
						CustomToast.text.setText("Account updated!");
						CustomToast.img.setVisibility(View.GONE);
						ct.toast.show();
						inApp = true;
						Intent intent = new Intent(UpdateFieldDataActivity.this, HomeActivity.class);
						startActivity(intent);
						finish();
					}
					else
					{
						CustomToast.text.setText("Failed to update Account ! Try again");
						CustomToast.img.setVisibility(View.GONE);
						ct.toast.show();
					}
				}
			}
			catch (Exception e)
			{
				// Covers a null record, a null key and decrypt or encrypt failures alike with the
				// same failure toast.
				e.printStackTrace();
				CustomToast.text.setText("Failed to update Account ! Try again");
				CustomToast.img.setVisibility(View.GONE);
				ct.toast.show();
			}
		}
	}

	private void menuAnim()
	{
		ufActivity = this;
		// menuAnim decides whether to open or close from where the layout sits now, not from the
		// menuOut field.
		viewWidth = ufMainLayout.getMeasuredWidth();
		viewHeight = ufMainLayout.getMeasuredHeight();
		Rect mCor = new Rect();
		ufMainLayout.getLocalVisibleRect(mCor);
		// The visible width drops when the layout is shifted partly off screen: with a 480 px wide
		// layout moved right by 120, the visible width is 360.
		mLWidth = mCor.width();

		// Fully visible means the menu is closed; anything narrower means it is open.
		if (mLWidth == viewWidth)
		{
			menuOut = false;
		}
		else
		{
			menuOut = true;
		}

		if (!menuOut)
		{
			if (mShowPwd.isChecked())
			{
				mPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			}
			else
			{
				mPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}
			// The checkbox stops taking clicks while the menu opens and takes them again when it
			// closes. Both branches set the same input type from its state.
			mShowPwd.setClickable(false);
		}
		else
		{
			if (mShowPwd.isChecked())
			{
				mPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			}
			else
			{
				mPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}
			mShowPwd.setClickable(true);
		}
		// The slide distance is a quarter of the layout width: 480 px gives left = 120.
		left = (int) (0.25 * ufMainLayout.getMeasuredWidth());
		if (!menuOut)
		{
			anim = new TranslateAnimation(0, left, 0, 0);
			ufMenu.setVisibility(View.VISIBLE);
			// Opening: slide right by left and end at (120, 0, 600, h) for a 480 px layout; the
			// menu is shown before the slide starts.
			animParams.init(left, 0, left + viewWidth, viewHeight);
		}
		else
		{
			anim = new TranslateAnimation(0, -left, 0, 0);
			// Closing: from the laid-out offset, slide back by -left and end at (0, 0, 480, h).
			animParams.init(0, 0, viewWidth, viewHeight);
		}
		anim.setDuration(500);
		anim.setAnimationListener(ufActivity);
		// fillAfter keeps the slid position on screen until onAnimationEnd moves the real layout
		// there.
		anim.setFillAfter(true);
		ufMainLayout.startAnimation(anim);
	}

	void layoutApp(boolean menuOut)
	{
		// Moves the view to its final bounds, then clears the animation so its offset is not added
		// on top of the new position.
		ufMainLayout.layout(animParams.left, animParams.top, animParams.right, animParams.bottom);
		ufMainLayout.clearAnimation();
	}

	@Override
	public void onAnimationEnd(Animation animation)
	{
		// menuAnim set menuOut to the state before the slide, so flipping it gives the state after
		// it; the menu view is hidden only once it is closed.
		menuOut = !menuOut;
		if (!menuOut)
		{
			ufMenu.setVisibility(View.INVISIBLE);
		}
		layoutApp(menuOut);
	}

	@Override
	public void onAnimationRepeat(Animation animation)
	{
		System.out.println("onAnimationRepeat");
	}

	@Override
	public void onAnimationStart(Animation animation)
	{
		System.out.println("onAnimationStart");
	}

	/**
	 * Plain holder for the left, top, right and bottom bounds passed to View.layout.
	 */
	static class AnimParams
	{
		int left, top, right, bottom;

		void init(int left, int top, int right, int bottom)
		{
			this.left = left;
			this.top = top;
			this.right = right;
			this.bottom = bottom;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// The record is loaded before the menu check, even when the key only closes the menu.
			checkData = dbHandler.getField(listDataId);
			if (menuOut)
			{
				menuAnim();
			}
			else
			{
				try
				{
					// Like updateAccount, this compares the decrypted stored password with the
					// field. If they match it goes home with no prompt; otherwise it asks first.
					if ((mSiteName.getText().toString().equals(checkData.getName())) && (mUserEmail.getText().toString().equals(checkData.getUsername())) && (mPassword.getText().toString().equals(AES128EncryptionDecryption.decrypt(key, checkData.getPwd()))) && (mAddInfo.getText().toString().equals(checkData.getAddInfo())))
					{
						inApp = true;
						Intent intent = new Intent(UpdateFieldDataActivity.this, HomeActivity.class);
						intent.putExtra("acc_name", listDataSite);
						startActivity(intent);
						finish();
					}
					else
					{
						dataChangeTracker(HomeActivity.class);
					}
				}
				catch (Exception e)
				{
					// A failed lookup or decrypt is only logged, and the user stays on this
					// screen.
					e.printStackTrace();
				}
			}
		}
		else if (keyCode == KeyEvent.KEYCODE_MENU)
		{
			menuAnim();
		}
		// Back and Menu are consumed, so Back never finishes the activity directly; other keys,
		// such as volume, get the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU || super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Enter in the password field submits once, on key down; both down and up are consumed so the
	 * field does not act on Enter itself.
	 */
	protected OnKeyListener onEnterSubmitView = new OnKeyListener() {
	    @Override
	    public boolean onKey(View v, int keyCode, KeyEvent event) {
	        boolean result = false;

	        if (keyCode == KeyEvent.KEYCODE_ENTER) {
	        	if (event.getAction() == KeyEvent.ACTION_DOWN)
	        		updateAccount();
	            result = true;
	        } 
	        return result;
	    }
	};
}
