/*
 * Runs the screen that exports the app's database as a dated backup file in a ForgetPasswords
 * folder on external storage. Each export replaces the stored backup code with either the hash of
 * a newly typed password or the current code read from the handler, then copies the database file
 * and records the backup date. A menu panel on the left is shown by sliding the main layout right
 * by a quarter of its width, and every touch first closes that menu if it is open. The shared
 * static inApp flag tells the lifecycle callbacks whether leaving the screen is in-app navigation
 * or a move to the background, which sends the user to LoginActivity.
 */
package com.dalnevia.forgetpassword.mainactivities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalnevia.forgetpassword.R;
import com.dalnevia.forgetpassword.database.DataBaseHandler;
import com.dalnevia.forgetpassword.login.LoginActivity;
import com.dalnevia.forgetpassword.utility.CustomDialog;
import com.dalnevia.forgetpassword.utility.CustomToast;
import com.dalnevia.forgetpassword.utility.FilePickerActivity;
import com.dalnevia.forgetpassword.utility.Log;
import com.dalnevia.forgetpassword.utility.SHA1Encryption;
import com.dalnevia.forgetpassword.utility.SavedState;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;

/**
 * Listens for the end of its own slide animation so the main layout can be moved to where the
 * animation left it.
 */
public class ExportTabActivity extends Activity implements Animation.AnimationListener{
	
	private static final int REQUEST_PICK_FILE = 1;
	private static final int LAYOUT_ID = R.layout.export_tab;
	/**
	 * True while the side menu is open; the static menuAnim and every touch listener read it to
	 * decide whether a touch should only close the menu.
	 */
	public static boolean menuOut = false;
	private static Animation anim;
	private DataBaseHandler dbHandler;
	private String currentDate = null;
	private ScrollView mainSV = null;
	private int mDay = 0, month = 0, mYear = 0;
	private String mMonth = null;
	private String mDbName = null;
	private Button mExportBT = null;
	private RadioButton mUseExisting = null;
	private RadioButton mNewPwd = null; 
	private EditText mSetPwd = null;
	private TextView mPathTV = null;
	private TextView mNewPwdError = null;
	private Button mOpenLoc = null;
	/**
	 * Indexed by the zero-based Calendar.MONTH value, so index 0 is JAN and index 11 is DEC.
	 */
	private String[] months = {"JAN","FEB","MAR","APR","MAY","JUN","JUL","AUG","SEP","OCT","NOV","DEC"};


	private static View imexMenu, imexMainLayout;
	private static int w,h,left;
	private static AnimParams animParams = new AnimParams();
	/**
	 * Set to true just before starting another screen of the app, so the following onPause and
	 * onStop do not treat the move as leaving the app; onResume sets it back to false.
	 */
	public static boolean inApp = false;
	private static Context context;
	/**
	 * Held statically so the static menuAnim can reach this activity's views and register it as
	 * the animation listener.
	 */
	private static ExportTabActivity imexActivity;
	private Button imexHome, imexChangeCode, imexAboutUs, imexHelp, imexExit, imexImpExp;
	private Button impExpBT, mExportTabBT;
	
	
	public static int mLVPosition = 0;
	private static int mLWidth = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LAYOUT_ID);
		
		// Call to DB initialization
		dbHandler = new DataBaseHandler(this);
			
		Log.i("EXPORT Ac", "OnCreate()");
		context = getApplicationContext();
		imexActivity = this;
		
		menuOut = false;
		imexMenu = findViewById(R.id.MenuLL);
		imexMainLayout = findViewById(R.id.hmMainLayout);	
		imexHome = (Button)findViewById(R.id.HomeBT);
		imexChangeCode = (Button)findViewById(R.id.ChangeCodeBT);
		imexAboutUs = (Button)findViewById(R.id.AboutUsBT);		
		imexImpExp =(Button)findViewById(R.id.ImportExport);
		imexHelp = (Button)findViewById(R.id.HelpBT);
		imexExit  = (Button)findViewById(R.id.ExitBT);
		
		impExpBT =(Button)findViewById(R.id.impexpBT);
		mExportTabBT = (Button)findViewById(R.id.exportBT);
		mExportBT = (Button)findViewById(R.id.ExportBT);
		mOpenLoc = (Button)findViewById(R.id.openLocBT);
		mUseExisting = (RadioButton)findViewById(R.id.existingPwdRB);
		mNewPwd = (RadioButton)findViewById(R.id.newPwdRB);
		mSetPwd = (EditText)findViewById(R.id.newPwdET);
		mPathTV = (TextView)findViewById(R.id.pathTV);
		mNewPwdError = (TextView)findViewById(R.id.newPwdError);
		mainSV = (ScrollView)findViewById(R.id.mainSV);
		
		imexImpExp.setBackgroundColor(context.getResources().getColor(R.color.menu_background));
		imexImpExp.setTextColor(context.getResources().getColor(R.color.menu_text_clicked));
		
		// Registering Listeners
		imexMainLayout.findViewById(R.id.hmMenuButton).setOnClickListener(new ClickListener());
		mExportBT.setOnClickListener(new ClickListener());
		mUseExisting.setOnClickListener(new ClickListener());
		mNewPwd.setOnClickListener(new ClickListener());
		mSetPwd.setOnClickListener(new ClickListener());
		mOpenLoc.setOnClickListener(new ClickListener());
		
		imexHome.setOnClickListener(new ClickListener());
		imexChangeCode.setOnClickListener(new ClickListener());
		imexImpExp.setOnClickListener(new ClickListener());
		imexAboutUs.setOnClickListener(new ClickListener());
		imexHelp.setOnClickListener(new ClickListener());
		imexExit.setOnClickListener(new ClickListener());
		
		impExpBT.setOnClickListener(new ClickListener());
		
		// Builds the date once per onCreate, so a screen left open past midnight keeps the earlier
		// day in both the file name and the stored backup date. For example, day 7 with month
		// index 2 gives "7-MAR-" followed by the year.
		Calendar date = Calendar.getInstance();
		mDay = date.get(Calendar.DATE);
		month = date.get(Calendar.MONTH);	
		mYear = date.get(Calendar.YEAR);	
		mMonth = months[month];
		currentDate = ""+mDay+"-"+mMonth+"-"+mYear;
		
		//To handle touch in imp/exp tab
		mExportBT.setOnTouchListener(new View.OnTouchListener() {
			
			// Each touch listener below works the same way: with the menu open the touch only
			// closes it and returns true so the widget gets no click, otherwise the scroll view
			// margin is reset and the event passes on.
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(menuOut){
					menuAnim();
					return true;
				}
				else
					getBrowseWidth();
				return false;
			}
		});
        
        mUseExisting.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(menuOut){
					menuAnim();
					return true;
				}
				else
					getBrowseWidth();
				return false;
			}
		});
        
        mSetPwd.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(menuOut){
					menuAnim();
					return true;
				}
				else
					getBrowseWidth();
				return false;
			}
		});
        
        mainSV.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(menuOut){
					menuAnim();
					return true;
				}
				else
					getBrowseWidth();
				return false;
			}
		});
        
		imexMainLayout.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(menuOut){
					menuAnim();
					return true;
				}
				else
					getBrowseWidth();
				return false;
			}
		});
		
		mExportTabBT.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(menuOut){
					menuAnim();
					return true;
				}
				else
					getBrowseWidth();
				return false;
			}
		});
		
		mOpenLoc.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(menuOut){
					menuAnim();
					return true;
				}
				else
					getBrowseWidth();
				return false;
			}
		});
		
		// Shows the last backup date, if one is stored
		backupFileChecker();
	}
	
	/**
	 * The stored date is read twice; when none is stored the open-location button and path text
	 * keep their layout visibility.
	 */
	private void backupFileChecker() {
		if(dbHandler.readLastBU() != null){
			mOpenLoc.setVisibility(View.VISIBLE);
			mPathTV.setText("Last backup date : "+dbHandler.readLastBU());
			mPathTV.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clears the flag set before navigation or by onPause, so a later trip to the background
		// is again detected.
		inApp = false;
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Clearing the saved state before opening LoginActivity means the login does not return
		// the user to this screen.
		if(!inApp){
			SavedState.setState(this, null);
			Intent i = new Intent(this,LoginActivity.class);
			startActivity(i);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(!inApp){
			SavedState.setState(this, null);
			Intent i = new Intent(this,LoginActivity.class);
			startActivity(i);
			finish();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if(!inApp){
			// Records this screen as the one to return to after login, then sets inApp so the
			// onStop that follows does not clear that state or start LoginActivity a second time.
			SavedState.setState(this, "ExportTabActivity");
			Intent i = new Intent(this,LoginActivity.class);
			startActivity(i);
			inApp = true;
		}		
	}
	
	/**
	 * Toggles the side menu. It first works out the current state: if the visible part of the main
	 * layout is as wide as its measured width, the menu is closed. With a measured width of 800,
	 * left is 200, so opening slides the layout 200 pixels right and stores bounds 200 to 1000;
	 * closing slides it 200 pixels back and stores bounds 0 to 800.
	 */
	public static void menuAnim() {

		context = imexActivity;
		w = imexMainLayout.getMeasuredWidth();
		h = imexMainLayout.getMeasuredHeight();
		
		// Ask the View for its area which is currently on the screen (Drawing
		// coordinates). ie it's width
		Rect mCor = new Rect();
		imexMainLayout.getLocalVisibleRect(mCor);
		mLWidth = mCor.width();
		
		// Holds the state before the toggle; onAnimationEnd flips it to the new state.
		if (mLWidth == w)
			menuOut = false;
		else
			menuOut = true;
		
		
		left = (int) (imexMainLayout.getMeasuredWidth() * .25);
		if (!menuOut) {
			anim = new TranslateAnimation(0, left, 0, 0);
			imexMenu.setVisibility(View.VISIBLE);

			animParams.init(left, 0, left + w, h);
		} else {
			anim = new TranslateAnimation(0, -left, 0, 0);
			animParams.init(0, 0, w, h);
		}
		anim.setDuration(500);
		anim.setAnimationListener(imexActivity);
		// fillAfter only keeps the view drawn at the end position; layoutApp later moves the real
		// bounds so touches land where the layout is drawn.
		anim.setFillAfter(true);
		imexMainLayout.startAnimation(anim);
	}
	
	static class AnimParams {
		int left;
		int top;
		int right;
		int bottom;

		void init(int l, int t, int r, int b) {
			left = l;
			top = t;
			right = r;
			bottom = b;
		}
	}
	
	/**
	 * Moves the layout to the bounds menuAnim stored, then clears the animation so the view is not
	 * shifted a second time on top of its new position.
	 */
	void layoutApp(boolean menuOut) {
		imexMainLayout.layout(animParams.left, animParams.top, animParams.right, animParams.bottom);
		imexMainLayout.clearAnimation();
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {
		menuOut = !menuOut;
		// The menu panel is hidden only after the closing slide ends, so it stays visible while
		// the layout slides back over it.
		if (menuOut == false)
			imexMenu.setVisibility(View.INVISIBLE);
		layoutApp(menuOut);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
	
	/**
	 * Menu entries such as Home, Help and Exit act only while the menu is open; Home, Change Code
	 * and Help close this screen, while About Us leaves it on the back stack.
	 */
	class ClickListener implements View.OnClickListener {		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.hmMenuButton:
				menuAnim();
				break;
			case R.id.impexpBT:{
				// Set before starting the other screen so this activity's onPause does not send
				// the user to LoginActivity.
				inApp = true;
				Intent impExp = new Intent(ExportTabActivity.this,	ImportTabActivity.class);
				startActivity(impExp);
				overridePendingTransition(0, 0);
				break;
			}
			case R.id.openLocBT:{
				inApp = true;
				Intent intent = new Intent(ExportTabActivity.this, FilePickerActivity.class);
				intent.putExtra("fromExport", "fromExport"); 
				startActivityForResult(intent, REQUEST_PICK_FILE);
				break;
			}
			// The two radio buttons are kept exclusive by hand: choosing one unchecks the other
			// and enables or disables the new password field.
			case R.id.existingPwdRB:
				mNewPwd.setChecked(false);
				mSetPwd.setEnabled(false);
				mSetPwd.setClickable(false);
				mNewPwdError.setVisibility(View.GONE);
				break;
			case R.id.newPwdRB:
				mUseExisting.setChecked(false);
				mSetPwd.setEnabled(true);
				mSetPwd.setClickable(true);
				break;
			case R.id.ExportBT:
				boolean isSDPresent = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
				if(isSDPresent){
					mNewPwdError.setVisibility(View.GONE);
					// One name per day, for example "/FP_Backup_7_MAR_" followed by the year and
					// ".db", so a second export on the same day finds the existing file and asks
					// before overwriting it.
					mDbName = "/FP_Backup_"+mDay+"_"+mMonth+"_"+mYear+".db";
					exportDB(mDbName);
				}else{
					mNewPwdError.setText("  SDCARD is not available.");
					mNewPwdError.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.HomeBT:
				if(menuOut){
					menuOut = false;
					inApp = true;
					Intent hm_intent = new Intent(ExportTabActivity.this, HomeActivity.class);
					hm_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					hm_intent.putExtra("menu_click", "from_imp_exp");
					startActivity(hm_intent);
					finish();
				}
				break;
			case R.id.ChangeCodeBT:
				if(menuOut){
					menuOut = false;
					inApp = true;
					Intent cc_intent = new Intent(ExportTabActivity.this, ChangeCodeActivity.class);
					cc_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					cc_intent.putExtra("menu_click", "from_home");
					startActivity(cc_intent);
					finish();
				}
				break;
			case R.id.ImportExport:
				if(menuOut){
					menuAnim();
				}
				break;
			case R.id.HelpBT:
				if(menuOut){
					inApp = true;
					Intent hp_intent = new Intent(ExportTabActivity.this, HelpActivity.class);
					hp_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(hp_intent);
					finish();
				}
				break;
			case R.id.AboutUsBT:
				if(menuOut){
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					// When the input method is active, the menu is closed before About Us opens.
					if(imm.isActive()){
						menuAnim();
					}
					inApp = true;
					Intent ab_intent = new Intent(ExportTabActivity.this, AboutUsActivity.class);
					ab_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(ab_intent);
				}
				break;
			case R.id.ExitBT:
				if(menuOut){
					CustomDialog cdd=new CustomDialog(ExportTabActivity.this);
					cdd.show();
				}
				break;
			default:
				break;
			}
		}
	}
	
	@SuppressLint("SdCardPath")
	public void exportDB(String mDbName) {

		// Does nothing when neither radio button is checked. An empty new password only shows the
		// error text; otherwise the backup code is replaced before any file is written, so it
		// changes even when the user later declines to overwrite an existing backup.
		if (mNewPwd.isChecked() && mSetPwd.getText().length() == 0) 
			mNewPwdError.setVisibility(View.VISIBLE);
		else if(mUseExisting.isChecked() || (mNewPwd.isChecked() && mSetPwd.getText().length() != 0)){
			
				dbHandler.deleteBUCode();
				if (mNewPwd.isChecked()) {
					try {
						// The new password is stored only as its SHA1 hash; with the other option
						// the current code from the handler is stored as the backup code.
						dbHandler.addBUCode(SHA1Encryption.SHA1(mSetPwd.getText().toString()));
					} catch (NoSuchAlgorithmException e) {
						e.printStackTrace();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				} 
				else
					dbHandler.addBUCode(dbHandler.readCode());
	
				
			mNewPwdError.setVisibility(View.GONE);
			// The export is reported only once the copy is done.
			try {
				// mDbName already starts with a slash, so this path joins the folder name and the
				// file name.
				File dbExistsCheck = new File("/sdcard/ForgetPasswords/"+ mDbName);
				if (dbExistsCheck.isFile()) {
					new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
							.setTitle("Warning").setCancelable(true)
							.setMessage("A backup file is already exists. Do you want to replace it?")
							.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									try {
										copyDB(mDbName);
									} catch (IOException io) {
										io.printStackTrace();
										// On a failed copy the screen is not updated and no toast
										// appears.
										return;
									}
									mOpenLoc.setVisibility(View.VISIBLE);
									mPathTV.setText("Last backup date : "+ currentDate);
									mPathTV.setVisibility(View.VISIBLE);
									mSetPwd.setText(null);
									
									new CustomToast(ExportTabActivity.this);
									// The toast is offset by the export button's height so it
									// appears above that button.
									CustomToast.toast.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0,mExportBT.getHeight());
									CustomToast.text.setText("File Exported");
									CustomToast.toast.show();
								}
							})
							.setNegativeButton("No", null)
							.show();
				}
				else{
					copyDB(mDbName);
					mOpenLoc.setVisibility(View.VISIBLE);
					mPathTV.setText("Last backup date : "+currentDate);
					mPathTV.setVisibility(View.VISIBLE);
					mSetPwd.setText(null);
					
					new CustomToast(ExportTabActivity.this);
					CustomToast.toast.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0,mExportBT.getHeight());
					CustomToast.text.setText("File Exported");
					CustomToast.toast.show();
				}
			} catch (FileNotFoundException file) {
				file.printStackTrace();
			} catch (IOException io) {
				io.printStackTrace();
			}
		}
	}

	// The backup carries its own date, so today's date is stored before the copy; a failed copy
	// puts the earlier date back.
	@SuppressLint("SdCardPath")
	private void copyDB(String mDbName) throws IOException {
		// Kept so that a failed copy can put the earlier backup date back, or leave no date if
		// none was stored.
		String lastBackup = dbHandler.readLastBU();
		dbHandler.deleteLastBU();
		dbHandler.addLastBU(currentDate);
		try {
			FileInputStream myInput = new FileInputStream(
					getDatabasePath("FP_DB"));
			File backupFolder = new File("/sdcard/ForgetPasswords");
			if (!backupFolder.exists()) {
				// Creates the ForgetPasswords folder and any missing parent folders before the
				// output stream opens.
				backupFolder.mkdirs();
			}
			OutputStream myOutput = new FileOutputStream(
					backupFolder.getPath() + "/" + mDbName);

			byte[] buffer = new byte[1024];
			int length;
			// Copies in 1024-byte chunks until read returns -1 at end of file. Any IOException,
			// including one from opening either file, goes to the catch below.
			while ((length = myInput.read(buffer)) > 0) {
				myOutput.write(buffer, 0, length);
			}
			myOutput.flush();
			myOutput.close();
			myInput.close();
		} catch (IOException io) {
			dbHandler.deleteLastBU();
			if (lastBackup != null)
				dbHandler.addLastBU(lastBackup);
			throw io;
		}
	}
	/**
	 * Sets the scroll view's bottom margin to the export button's height so the scroll area ends
	 * above that button. It returns mBrowseWidth, which stays 0.
	 */
	public int getBrowseWidth() {
		int mBrowseWidth = 0;
		LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		l.setMargins(0, 0, 0, mExportBT.getHeight());
		mainSV.setLayoutParams(l);
		return mBrowseWidth;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes an open menu; otherwise it opens HomeActivity and finishes this screen, with
		// inApp set so no login screen appears. The menu key toggles the side menu.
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
		// Back and Menu are reported as handled here; any other key goes to the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU || super.onKeyDown(keyCode, event);
	}
}
