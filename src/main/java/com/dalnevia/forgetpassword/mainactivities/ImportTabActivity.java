/*
 * Runs the screen that imports or restores a password backup stored as an SQLite .db file, behind
 * a slide-out navigation menu. The user picks a path by typing or through FilePickerActivity,
 * presses Import and enters the backup's passcode. Its SHA1 hash is compared with the hash stored
 * in the backup. On a match, the backup's entries are either merged into the current database,
 * re-encrypted under the current key, or the backup file is copied over the app database. The
 * static menuOut and inApp flags are shared by the touch handlers, the static menuAnim and the
 * lifecycle callbacks. inApp must be set true before any in-app navigation so that onPause, onStop
 * and onDestroy do not send the user to LoginActivity.
 */
package com.dalnevia.forgetpassword.mainactivities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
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
import com.dalnevia.forgetpassword.database.DataFields;
import com.dalnevia.forgetpassword.login.LoginActivity;
import com.dalnevia.forgetpassword.utility.AES128EncryptionDecryption;
import com.dalnevia.forgetpassword.utility.CustomDialog;
import com.dalnevia.forgetpassword.utility.FilePickerActivity;
import com.dalnevia.forgetpassword.utility.SHA1Encryption;
import com.dalnevia.forgetpassword.utility.SavedState;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class ImportTabActivity extends Activity implements AnimationListener {

	private static final int LAYOUT_ID = R.layout.import_tab;
	private static final int REQUEST_PICK_FILE = 1;
	/**
	 * Set to the application context in onCreate, then replaced by the activity itself whenever
	 * menuAnim runs.
	 */
	private static Context context = null;
	private static Animation anim = null;
	/**
	 * Static so that the static menuAnim can reach the views; they point at the most recently
	 * created instance.
	 */
	private static View imexMainLayout, imexMenu;
	/**
	 * Serves as the AnimationListener for menu slides, so onAnimationEnd runs on this instance.
	 */
	private static ImportTabActivity imexActivity = null;
	private static AnimParams animParams = null;

	/**
	 * True while the side menu is shown. Touches, clicks and the Back key check it first and close
	 * the menu instead of doing their normal action.
	 */
	public static boolean menuOut = false;
	public static int mLVPosition = 0;
	private static int w, h, left;
	private static int mLWidth = 0;
	/**
	 * Set true just before moving to another screen of the app and cleared in onResume. If it is
	 * still false when the screen pauses, stops or is destroyed, the user is sent to
	 * LoginActivity.
	 */
	public static boolean inApp = false;
	/**
	 * Set only after a successful restore, so that onPause saves HomeActivity rather than this
	 * screen as the state.
	 */
	private boolean mOnImportSuccess = false;
	/**
	 * Rebuilt on every Import press from the path segments that precede the .db file name.
	 */
	private StringBuffer fileFolder = new StringBuffer();
	/**
	 * First holds the passcode string read from the backup's FP_PASSCODE_TABLE; importData then
	 * replaces it with the AES key generated from that string.
	 */
	private String fileName = null, mOldKey = null;
	private TextView mPathError = null;
	private Button imexHome, imexChangeCode, imexImpExp, imexExit, imexAboutUs,
			imexHelp, mBrowseFile = null, mExpBT, mImportBT = null;
	private RadioButton mImportRB, mRestoreRB = null;
	private EditText mBrowseET = null;
	private ScrollView mainSV = null;
	/**
	 * buDataList holds the backup's rows; dataList holds the current database's rows at import
	 * time.
	 */
	private List<DataFields> buDataList, dataList;
	private DataBaseHandler dbHandler;
	/**
	 * The hash read from the backup's FP_BU_PASSCODE_TABLE, or null when nothing was read.
	 */
	private String mAuth = null;
	/**
	 * Outcome of the passcode check: 0 when no hash was read, 1 on a match, 2 on a mismatch.
	 */
	private int check = 0;

	static {
		// A single shared instance holds the target bounds of the main layout for the next menu
		// slide.
		animParams = new AnimParams();
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LAYOUT_ID);
		// Gives access to the current database: its code and its fields are read during import,
		// and new fields are added to it.
		dbHandler = new DataBaseHandler(this);
		context = getApplicationContext();
		imexActivity = this;
		// Reset here because the static flag can keep its value from an earlier instance in the
		// same process.
		menuOut = false;

		imexMenu = findViewById(R.id.MenuLL);
		imexMainLayout = findViewById(R.id.hmMainLayout);
		imexHome = (Button) findViewById(R.id.HomeBT);
		imexChangeCode = (Button) findViewById(R.id.ChangeCodeBT);
		imexAboutUs = (Button) findViewById(R.id.AboutUsBT);
		imexImpExp = (Button) findViewById(R.id.ImportExport);
		imexHelp = (Button) findViewById(R.id.HelpBT);
		imexExit = (Button) findViewById(R.id.ExitBT);
		mExpBT = (Button) findViewById(R.id.exportBT);
		mImportBT = (Button) findViewById(R.id.ImportBT);
		mBrowseFile = (Button) findViewById(R.id.BrowseBT);
		mImportRB = (RadioButton) findViewById(R.id.ImportRB);
		mRestoreRB = (RadioButton) findViewById(R.id.RestoreRB);
		mBrowseET = (EditText) findViewById(R.id.BrowseET);
		mPathError = (TextView) findViewById(R.id.PathErrorTV);
		mainSV = (ScrollView) findViewById(R.id.mainSV);

		// Highlights the Import/Export menu entry as the current screen.
		imexImpExp.setBackgroundColor(context.getResources().getColor(R.color.menu_background));
		imexImpExp
				.setTextColor(context.getResources().getColor(R.color.menu_text_clicked));
		imexMainLayout.findViewById(R.id.hmMenuButton).setOnClickListener(
				new ClickListener());
		mImportRB.setOnClickListener(new ClickListener());
		mRestoreRB.setOnClickListener(new ClickListener());
		mImportBT.setOnClickListener(new ClickListener());
		mBrowseFile.setOnClickListener(new ClickListener());
		imexHome.setOnClickListener(new ClickListener());
		imexChangeCode.setOnClickListener(new ClickListener());
		imexImpExp.setOnClickListener(new ClickListener());
		imexAboutUs.setOnClickListener(new ClickListener());
		imexHelp.setOnClickListener(new ClickListener());
		imexExit.setOnClickListener(new ClickListener());
		mExpBT.setOnClickListener(new ClickListener());

		// Unlike the handlers below, this one recomputes the sizing even when the menu is open. A
		// touch while the menu is out closes it and is consumed, so the touched control never acts
		// on it.
		imexMainLayout.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				getBrowseWidth();

				if (menuOut) {
					menuAnim();
					return true;
				}
				return false;
			}
		});

		// The same pattern repeats for each control below: with the menu open, a touch closes it
		// and is consumed; otherwise the sizing is refreshed and the event passes on to normal
		// click handling.
		mImportRB.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (menuOut) {
					menuAnim();
					return true;
				} else {
					getBrowseWidth();
					return false;
				}
			}
		});

		mRestoreRB.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (menuOut) {
					menuAnim();
					return true;
				} else {
					getBrowseWidth();
					return false;
				}
			}
		});

		mainSV.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (menuOut) {
					menuAnim();
					return true;
				} else {
					getBrowseWidth();
					return false;
				}
			}
		});

		mImportBT.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (menuOut) {
					menuAnim();
					return true;
				} else {
					getBrowseWidth();
					return false;
				}
			}
		});

		mBrowseET.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (menuOut) {
					menuAnim();
					return true;
				} else {
					getBrowseWidth();
					return false;
				}
			}
		});

		mBrowseFile.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (menuOut) {
					menuAnim();
					return true;
				} else {
					getBrowseWidth();
					return false;
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clearing the flag means that any later pause not preceded by in-app navigation counts as
		// leaving the app.
		inApp = false;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// onPause sets inApp true, so after an ordinary pause this branch runs only if onResume
		// has cleared the flag again.
		if (!inApp) {
			SavedState.setState(ImportTabActivity.this, null);
			Intent intent = new Intent(ImportTabActivity.this,
					LoginActivity.class);
			startActivity(intent);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (!inApp) {
			SavedState.setState(ImportTabActivity.this, null);
			Intent intent = new Intent(ImportTabActivity.this,
					LoginActivity.class);
			startActivity(intent);
			finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Both branches launch LoginActivity; they differ in the saved state, which is
		// HomeActivity after a restore and this screen otherwise.
		if (mOnImportSuccess) {
			SavedState.setState(ImportTabActivity.this, "HomeActivity");
			Intent intent = new Intent(ImportTabActivity.this,
					LoginActivity.class);
			startActivity(intent);
		} else {
			if (!inApp) {
				SavedState.setState(ImportTabActivity.this, "ImportTabActivity");
				Intent intent = new Intent(ImportTabActivity.this,
						LoginActivity.class);
				startActivity(intent);
			}
		}
		// Prevents the following onStop and onDestroy from launching LoginActivity a second time.
		inApp = true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK answer to the file-picker request is handled. The picker returns the
		// chosen path and echoes the radio choice it was started with, which re-checks the
		// matching button here.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_PICK_FILE:
				if (data.hasExtra("file_path")) {
					File f = new File(data.getStringExtra("file_path"));
					if (data.hasExtra(FilePickerActivity.mRB)) {
						if (data.getStringExtra(FilePickerActivity.mRB)
								.equals("import")) {
							mImportRB.setChecked(true);
						} else {
							mRestoreRB.setChecked(true);
						}
					}
					mBrowseET.setText(null);
					mBrowseET.setText(f.getPath());
				}
			}
		}
	}

	/**
	 * Right padding equal to the Browse button's width plus 5 keeps typed text clear of that
	 * button. A bottom margin equal to the Import button's height keeps the scroll view's content
	 * above that button. The returned value is the button width scaled by display density and
	 * rounded, for example 100 px at density 1.5 gives 150.5 and returns 150. The calls in this
	 * class ignore the returned value.
	 */
	public int getBrowseWidth() {
		DisplayMetrics metrics;
		metrics = getApplicationContext().getResources().getDisplayMetrics();
		int mBrowseWidth = (int) (mBrowseFile.getWidth() * metrics.density + 0.5);

		mBrowseET.setPadding(mBrowseET.getPaddingLeft(),
				mBrowseET.getPaddingTop(),
				mBrowseFile.getWidth() + 5, mBrowseET.getPaddingBottom());

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.setMargins(0, 0, 0, mImportBT.getHeight());
		mainSV.setLayoutParams(params);

		return mBrowseWidth;
	}

	public void importAuth(String filePath) {
		// In this regex the dot matches any character, so it accepts any name ending in a
		// character followed by "db", such as "a.db". The ImportBT handler separately checks
		// endsWith(".db"). Only the file name is passed in; the dialog opens the full path taken
		// from mBrowseET.
		if (filePath.matches("(.*).db")) {
			mPathError.setVisibility(View.INVISIBLE);
			final EditText passCode = new EditText(ImportTabActivity.this);
			passCode.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.setMargins(10, 5, 10, 5);
			passCode.setHint("Enter Backup Passcode");
			passCode.setTextColor(getApplicationContext().getResources().getColor(
					R.color.txt_color));
			passCode.setBackgroundDrawable(getApplicationContext().getResources()
					.getDrawable(R.drawable.edittext_style));
			passCode.setLayoutParams(params);
			passCode.setBackgroundDrawable(getApplicationContext().getResources()
					.getDrawable(R.drawable.edittext_style));
			// The dialog cannot be dismissed with Back or by touching outside it; Cancel closes it
			// without doing anything.
			new AlertDialog.Builder(ImportTabActivity.this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle("Authentication")
					.setView(passCode)
					.setCancelable(false)
					.setPositiveButton("Authenticate",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									SQLiteDatabase backupDb;
									// An SQLException here shows the invalid-file message, and
									// that visible message later blocks the data step through the
									// visibility check.
									try {
										backupDb = SQLiteDatabase
												.openDatabase(mBrowseET.getText().toString(),
														null, SQLiteDatabase.OPEN_READWRITE);
										mAuth = readBUCode(backupDb);
										mOldKey = readBUPasscode(backupDb);
										backupDb.close();
									} catch (SQLException sqle) {
										mPathError.setCompoundDrawablesWithIntrinsicBounds(
												getApplicationContext().getResources()
														.getDrawable(R.drawable.alert),
												null, null, null);
										mPathError
												.setText("  Invalid File. Please check the file path.");
										mPathError.setVisibility(View.VISIBLE);
									}
									// The entered code is SHA1-hashed and compared with the stored
									// hash. If hashing throws, check keeps its previous value.
									try {
										if (mAuth == null) {
											check = 0;
										} else if (mAuth.equals(SHA1Encryption
												.SHA1(passCode
														.getText().toString())))
										{
											check = 1;
										} else {
											check = 2;
										}
									} catch (NoSuchAlgorithmException e) {
										e.printStackTrace();
									} catch (UnsupportedEncodingException e) {
										e.printStackTrace();
									}

									// The backup is opened a second time because readBUPasscode
									// closes the database it is given.
									if (check == 1
											&& mPathError.getVisibility() != View.VISIBLE) {
										backupDb = SQLiteDatabase.openDatabase(mBrowseET
												.getText().toString(), null, SQLiteDatabase.OPEN_READWRITE);
										buDataList = getAllBUFields(backupDb);
										backupDb.close();
										if (mRestoreRB.isChecked()) {
											restoreDB();
										} else {
											importData(buDataList);
										}
									} else if (check == 2) {
										mPathError.setCompoundDrawablesWithIntrinsicBounds(
												getApplicationContext().getResources()
														.getDrawable(R.drawable.alert),
												null, null, null);
										mPathError.setText("  Authentication Failed");
										mPathError.setVisibility(View.VISIBLE);
										passCode.setText(null);
									}
								}
							}).setNegativeButton("Cancel", null).show();
		} else {
			mPathError.setText("  Invalid file");
			mPathError.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Returns the first column of the first row, or null when the table is empty or the query
	 * throws, for example when the table is absent.
	 */
	public String readBUCode(SQLiteDatabase code) {
		String readAllQuery = "SELECT * FROM FP_BU_PASSCODE_TABLE";
		String readPasscode = null;
		try {
			Cursor cursor = code.rawQuery(readAllQuery, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					readPasscode = cursor.getString(0);
				}
			}
			cursor.close();
		} catch (SQLException sqle) {
		}
		return readPasscode;
	}

	/**
	 * Works like readBUCode on FP_PASSCODE_TABLE, but it also closes the database it was given, so
	 * the caller must reopen the database before running further queries.
	 */
	public String readBUPasscode(SQLiteDatabase code) {
		String readAllQuery = "SELECT * FROM FP_PASSCODE_TABLE";
		String readPasscode = null;
		try {
			Cursor cursor = code.rawQuery(readAllQuery, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					readPasscode = cursor.getString(0);
				}
			}
			cursor.close();
		} catch (SQLException sqle) {
		}
		code.close();
		return readPasscode;
	}

	/**
	 * Reads columns by position: 0 is a numeric id, 1 the account name, 2 the username, 3 the
	 * encrypted password and 4 the additional info. Rows are ordered case-insensitively by
	 * ACCOUNT, and the database is closed afterwards. A non-numeric id makes parseInt throw.
	 */
	public List<DataFields> getAllBUFields(SQLiteDatabase readAllDb) {
		List<DataFields> readAllList = new ArrayList<DataFields>();
		String readAllQuery = "SELECT * FROM FP_FIELDS ORDER BY ACCOUNT COLLATE NOCASE";
		Cursor cursor = readAllDb.rawQuery(readAllQuery, null);
		if (cursor.moveToFirst()) {
			do {
				DataFields data = new DataFields();
				data.setId(Integer.parseInt(cursor.getString(0)));
				data.setName(cursor.getString(1));
				data.setUsername(cursor.getString(2));
				data.setPwd(cursor.getString(3));
				data.setAddInfo(cursor.getString(4));
				readAllList.add(data);
			} while (cursor.moveToNext());
		}
		cursor.close();
		readAllDb.close();
		return readAllList;		
	}

	/**
	 * Passwords are decrypted with the key derived from the backup's passcode and re-encrypted
	 * with the key derived from the current code. New ids continue from the largest current id:
	 * existing ids 3 and 7 give maxId 7, so imported rows get 8, 9 and so on.
	 */
	public void importData(List<DataFields> buDataList) {
		String key = null;
		try {
			key = AES128EncryptionDecryption.keyGenerator(dbHandler.readCode());
			mOldKey = AES128EncryptionDecryption.keyGenerator(mOldKey);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// status becomes 1 when the current backup entry matches an existing row; it is reset
		// after each entry.
		int maxId = 0, status = 0;
		dataList = dbHandler.getAllFields();

			for (int i = 0; i < (dataList.size()); i++) {
				if (dataList.get(i).getId() > maxId)
					maxId = dataList.get(i).getId();
			}
			// maxId 0 means that no current row has a positive id, so the duplicate check is
			// skipped and every entry is added with ids 1 to n.
			if (maxId != 0) {
				for (int i = 0; i < buDataList.size(); i++) {
					// skip backup entries that already exist with the same decrypted password
					try {
						for (int j = 0; j < (dataList.size()); j++) {
							// Passwords are compared as decrypted plaintext, because the same
							// password encrypted under two different keys gives different
							// ciphertext.
							if ((dataList.get(j).getName().equals(buDataList.get(i)
									.getName()))
									&& (dataList.get(j).getUsername().equals(buDataList
											.get(i).getUsername()))
											&& ((AES128EncryptionDecryption.decrypt(key, dataList
													.get(j).getPwd())).equals((AES128EncryptionDecryption
															.decrypt(mOldKey, buDataList.get(i)
																	.getPwd()))))
																	&& ((dataList.get(j).getAddInfo().equals(buDataList
																			.get(i).getAddInfo())))) {
								status = 1;
							}
						}
						if (status != 1) {
							dbHandler.addField(new DataFields(++maxId, buDataList.get(i)
									.getName(), buDataList.get(i).getUsername(),
									AES128EncryptionDecryption.encrypt(key,
											AES128EncryptionDecryption.decrypt(
													mOldKey, buDataList.get(i)
													.getPwd())), buDataList.get(i)
													.getAddInfo()));
						}
						status = 0;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Marked as in-app navigation so that leaving for HomeActivity does not trigger
				// the login redirect in onPause.
				inApp = true;
				Intent home = new Intent(ImportTabActivity.this, HomeActivity.class);
				startActivity(home);
				finish();
			} else {
				for (int i = 0; i < buDataList.size(); i++) {
					try {
						dbHandler.addField(new DataFields(++maxId,
								buDataList.get(i).getName(), buDataList.get(i)
								.getUsername(), AES128EncryptionDecryption
								.encrypt(key, AES128EncryptionDecryption
										.decrypt(mOldKey, buDataList.get(i)
												.getPwd())), buDataList.get(i)
												.getAddInfo()));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				inApp = true;
				Intent home = new Intent(ImportTabActivity.this, HomeActivity.class);
				startActivity(home);
				finish();
			}
	}

	/**
	 * After confirmation, the backup file is copied byte for byte over the app database file
	 * FP_DB, in chunks of 1024 bytes. On a file error the message is shown and the screen stays.
	 * On success mOnImportSuccess is set before LoginActivity starts, so onPause saves
	 * HomeActivity as the state.
	 */
	public void restoreDB() {
		new AlertDialog.Builder(ImportTabActivity.this)
				.setTitle("Warning")
				.setMessage(
						"RESTORE will delete all your existing data.\nDo you want to continue?")
				.setCancelable(false)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						try {
							String outFileName = getDatabasePath("FP_DB").getPath();
							File backupFile = new File(mBrowseET.getText().toString());
							InputStream myInputs = new FileInputStream(backupFile
									.getAbsoluteFile());
							// The database is opened for writing only once the backup is open.
							OutputStream myOutput = new FileOutputStream(outFileName);
							byte[] buffer = new byte[1024];
							int length;
							// read returns -1 at the end of the stream; the loop also stops if a
							// read returns 0.
							while ((length = myInputs.read(buffer)) > 0) {
								myOutput.write(buffer, 0, length);
							}
							myOutput.flush();
							myOutput.close();
							myInputs.close();
						} catch (FileNotFoundException e) {
							mPathError.setText("  Restore Failed. Try again!");
							mPathError.setVisibility(View.VISIBLE);
							e.printStackTrace();
							return;
						} catch (IOException e) {
							mPathError.setText("  Restore Failed. Try again!");
							mPathError.setVisibility(View.VISIBLE);
							e.printStackTrace();
							return;
						}
						mPathError.setVisibility(View.INVISIBLE);
						mOnImportSuccess = true;
						Intent login = new Intent(ImportTabActivity.this,
								LoginActivity.class);
						startActivity(login);
						overridePendingTransition(R.anim.fadein, R.anim.fadeout);
						finish();
					}
				}).setNegativeButton("No", null).show();
	}

	/**
	 * Dispatches clicks by view id. Screen controls first close the menu if it is open, while menu
	 * entries act only while the menu is open.
	 */
	class ClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.hmMenuButton:
				menuAnim();
				break;

			case R.id.exportBT:
				if (menuOut) {
					menuAnim();
				} else {
					inApp = true;
					Intent impExp = new Intent(ImportTabActivity.this,
							ExportTabActivity.class);
					startActivity(impExp);
					overridePendingTransition(0, 0);
				}
				break;

			// Hands the current radio choice to the picker so that onActivityResult can restore
			// it.
			case R.id.BrowseBT:
				if (menuOut) {
					menuAnim();
				} else {
					mPathError.setVisibility(View.INVISIBLE);
					getBrowseWidth();
					inApp = true;
					Intent intent = new Intent(ImportTabActivity.this,
							FilePickerActivity.class);
					if (mImportRB.isChecked()) {
						intent.putExtra(FilePickerActivity.mRB, "import");
					} else {
						intent.putExtra(FilePickerActivity.mRB, "restore");
					}
					startActivityForResult(intent, REQUEST_PICK_FILE);
				}
				break;

			// Both radio buttons are kept mutually exclusive by hand: checking one unchecks the
			// other.
			case R.id.ImportRB:
				if (mImportRB.isChecked()) {
					mRestoreRB.setChecked(false);
				}
				break;

			case R.id.RestoreRB:
				if (mRestoreRB.isChecked()) {
					mImportRB.setChecked(false);
				}
				break;

			case R.id.ImportBT:
				if (menuOut) {
					menuAnim();
				} else {
					if (mBrowseET.getText().toString().length() == 0) {
						mPathError.setVisibility(View.VISIBLE);
						mPathError.setText("  Choose File to Import/Restore.");
					} else {
						mPathError.setVisibility(View.INVISIBLE);
						getBrowseWidth();
						// The path is already known to be non-empty here, so every branch sets
						// selected to 1.
						int selected = 0;
						if (mImportRB.isChecked()) {
							selected = 1;
						} else {
							if (mRestoreRB.isChecked()) {
								selected = 1;
							} else {
								if (mBrowseET.getText().toString().length() != 0) {
									selected = 1;
								}
							}
						}
						if (selected == 1) {
							fileFolder = new StringBuffer();
							fileName = null;
							// Splits the path on "/". A segment matching the regex becomes
							// fileName and the rest build fileFolder: "/sdcard/bk/a.db" yields the
							// segments "", "sdcard", "bk" and "a.db", so fileFolder is
							// "/sdcard/bk/" and fileName is "a.db".
							String mArray[] = mBrowseET.getText().toString().split("/");
							for (String tokenItems : mArray) {
								if (tokenItems.matches("(.*).db")) {
									fileName = tokenItems;
								} else {
									if (tokenItems != null) {
										fileFolder.append(tokenItems + "/");
									}
								}
							}
							if (fileName != null && fileName.endsWith(".db")) {
								mPathError.setVisibility(View.INVISIBLE);
								importAuth(fileName);
							} else {
								mPathError.setVisibility(View.VISIBLE);
								mPathError.setText("  Invalid File");
							}
						}
					}
				}
				break;

			case R.id.HomeBT:
				// Menu entries clear menuOut directly without animating, mark in-app navigation
				// and finish this screen behind the cleared-top target.
				if (menuOut) {
					menuOut = false;
					inApp = true;
					Intent hm_intent = new Intent(ImportTabActivity.this,
							HomeActivity.class);
					hm_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					hm_intent.putExtra("menu_click", "from_imp_exp");
					startActivity(hm_intent);
					ImportTabActivity.this.finish();
				}
				break;

			case R.id.ChangeCodeBT:
				if (menuOut) {
					menuOut = false;
					inApp = true;
					Intent cc_intent = new Intent(ImportTabActivity.this,
							ChangeCodeActivity.class);
					cc_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					cc_intent.putExtra("menu_click", "from_home");
					startActivity(cc_intent);
					ImportTabActivity.this.finish();
				}
				break;

			case R.id.ImportExport:
				if (menuOut) {
					menuAnim();
				}
				break;

			case R.id.HelpBT:
				if (menuOut) {
					inApp = true;
					Intent hp_intent = new Intent(ImportTabActivity.this,
							HelpActivity.class);
					hp_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(hp_intent);
					ImportTabActivity.this.finish();
				}
				break;

			case R.id.AboutUsBT:
				if (menuOut) {
					// The menu slides back only while the input method reports active. This screen
					// is not finished, so it stays below AboutUsActivity.
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					if (imm.isActive()) {
						menuAnim();
					}
					inApp = true;
					Intent ab_intent = new Intent(ImportTabActivity.this,
							AboutUsActivity.class);
					ab_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(ab_intent);
				}
				break;

			case R.id.ExitBT:
				if (menuOut) {
					CustomDialog cdd = new CustomDialog(ImportTabActivity.this);
					cdd.show();
				}
				break;
			}
		}
	}

	/**
	 * Reads the current state from the layout's visible width instead of trusting menuOut: the
	 * full width visible means the menu is closed. onAnimationEnd then flips the flag. The slide
	 * distance is a quarter of the width, so with w 800 the distance is 200. Opening shifts the
	 * layout 200 px right and targets bounds (200, 0, 1000, h); closing shifts it 200 px back and
	 * targets (0, 0, 800, h). fillAfter holds the end position until layoutApp moves the view for
	 * real.
	 */
	public static void menuAnim() {
		context = imexActivity;
		w = imexMainLayout.getMeasuredWidth();
		h = imexMainLayout.getMeasuredHeight();
		Rect mCor = new Rect();
		imexMainLayout.getLocalVisibleRect(mCor);
		mLWidth = mCor.width();
		if (mLWidth == w) {
			menuOut = false;
		} else {
			menuOut = true;
		}
		left = (int) (imexMainLayout.getMeasuredWidth() * 0.25);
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
		anim.setFillAfter(true);
		imexMainLayout.startAnimation(anim);
	}

	/**
	 * Moves the layout to the stored bounds first and then clears the animation, so the view is
	 * not offset by both the translation and the new position.
	 */
	void layoutApp(boolean menuOut) {
		imexMainLayout.layout(animParams.left, animParams.top, animParams.right,
				animParams.bottom);
		imexMainLayout.clearAnimation();
	}

	/**
	 * The target left, top, right and bottom bounds, filled in by menuAnim and applied by
	 * layoutApp.
	 */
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

	@Override
	public void onAnimationEnd(Animation animation) {
		// Flips the flag that menuAnim set to the pre-slide state, so it now describes the new
		// state. The menu view is hidden only after a close.
		menuOut = !menuOut;
		if (!menuOut) {
			imexMenu.setVisibility(View.INVISIBLE);
		}
		layoutApp(menuOut);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes an open menu or returns to HomeActivity; the Menu key toggles the menu. Both
		// keys are always reported as handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (menuOut) {
				menuAnim();
			} else {
				inApp = true;
				Intent intent = new Intent(ImportTabActivity.this,
						HomeActivity.class);
				startActivity(intent);
				finish();
			}
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			menuAnim();
		}
		return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU || super.onKeyDown(keyCode, event);
	}
}
