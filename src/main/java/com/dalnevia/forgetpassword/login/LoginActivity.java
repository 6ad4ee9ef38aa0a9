/*
 * Gatekeeper screen reached at launch: it reads the stored code hash and agreement status, sends
 * first-time users to the terms screen or the set-code screen, and otherwise shows a passcode
 * form. On submit, the typed passcode is hashed with SHA1Encryption and compared to the stored
 * hash. On a match it opens the screen named by the state read from SavedState, falling back to
 * HomeActivity. Back sends the task to the background instead of leaving the form.
 */
package com.dalnevia.forgetpassword.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnevia.forgetpassword.R;
import com.dalnevia.forgetpassword.database.DataBaseHandler;
import com.dalnevia.forgetpassword.mainactivities.AddFieldActivity;
import com.dalnevia.forgetpassword.mainactivities.ChangeCodeActivity;
import com.dalnevia.forgetpassword.mainactivities.ExportTabActivity;
import com.dalnevia.forgetpassword.mainactivities.HelpActivity;
import com.dalnevia.forgetpassword.mainactivities.HomeActivity;
import com.dalnevia.forgetpassword.mainactivities.ImportTabActivity;
import com.dalnevia.forgetpassword.mainactivities.UpdateFieldDataActivity;
import com.dalnevia.forgetpassword.utility.FilePickerActivity;
import com.dalnevia.forgetpassword.utility.SHA1Encryption;
import com.dalnevia.forgetpassword.utility.SavedState;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

public class LoginActivity extends Activity {

    private static final int LAYOUT_ID = R.layout.activity_login;
    private DataBaseHandler dbHandler;
    /**
     * SHA-1 hash of the passcode as returned by the database; compared against the hash of the
     * typed text.
     */
    private String mLoginCode;
    /**
     * Name of the screen to resume after login, or null when none was read.
     */
    private String state;
    private EditText mPassCode;
    private Button mOpenLocker;
    /**
     * Starts at 0 in each new instance, so it never blocks the no-code branch in onCreate;
     * loginValidation sets it to 1 on empty input.
     */
    private int count = 0;
    private RelativeLayout alertRL;
    private TextView alertTxt;
    private ImageView alertImg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        dbHandler = new DataBaseHandler(this);
        mLoginCode = dbHandler.readCode();
        String mEUAStatus = dbHandler.readEUAStatus();

        // A NullPointerException from SavedState leaves state null, which later routes a correct
        // login to HomeActivity.
        try {
            state = SavedState.getState(this);
            Log.d("Login State", "Current state " + state);
        } catch (NullPointerException npe) {
            Log.d("Login State", "No State");
        }


        // Order matters: the agreement is checked before the code, so a user with neither sees the
        // terms first; each redirect finishes this screen so Back cannot return to it.
        if(mEUAStatus == null) {
            Intent intent = new Intent(this, TermsAndPrivacy.class);
            startActivity(intent);
            finish();
        } else if (mLoginCode == null && count == 0) {
            count ++;
            Intent intent = new Intent(this, SetCodeActivity.class);
            startActivity(intent);
            finish();
        } else {
            // Reached only with a stored code, since count is 0 here, so mLoginCode is non-null
            // when loginValidation compares against it.
            setContentView(LAYOUT_ID);

            mPassCode = (EditText)findViewById(R.id.LoginPassCode);
            mOpenLocker = (Button)findViewById(R.id.LoginSubmitCode);
            alertRL = (RelativeLayout)findViewById(R.id.alertRL);
            alertTxt = (TextView) findViewById(R.id.alertTxt);
            alertImg = (ImageView) findViewById(R.id.alertImg);

            mPassCode.setOnKeyListener(onEnterSubmitView);

            mOpenLocker.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    loginValidation();
                }
            });
        }
    }

    protected View.OnKeyListener onEnterSubmitView = new View.OnKeyListener() {

        // Consumes Enter and hides the soft keyboard without submitting; the login check runs only
        // from the button. Other keys return false so the field handles them.
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            boolean value = false;
            if (keyCode == KeyEvent.KEYCODE_ENTER) {

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mPassCode.getWindowToken(), 0);

                value = true;
            }

            return value;

        }
    };


    public void loginValidation(){

        // Empty input shows the alert without hashing anything.
        if(mPassCode.getText().toString().length() == 0){
            count = 1;
            alertRL.setVisibility(View.VISIBLE);
            alertTxt.setText("Enter Passcode");
        } else{
            try {
                // Compares hashes, not plain text: typing 1234 succeeds only if the hash of "1234"
                // equals the stored string exactly.
                if(mLoginCode.equals(SHA1Encryption.SHA1(mPassCode.getText().toString()))){
                    alertRL.setVisibility(View.INVISIBLE);
                    // Dispatch on the saved screen name; each match opens that activity and
                    // finishes this one so the login screen leaves the back stack.
                    if(state == null){
                        Intent intent = new Intent(this, HomeActivity.class);
                        startActivity(intent);
                        finish();
                    } else if(state.equals("HomeActivity")){
                        Intent intent = new Intent(this, HomeActivity.class);
                        startActivity(intent);
                        finish();
                    } else if(state.equals("UpdateFieldDataActivity")){
                        Intent intent = new Intent(this, UpdateFieldDataActivity.class);
                        startActivity(intent);
                        finish();
                    } else if(state.equals("ChangeCodeActivity")){
                        Intent intent = new Intent(this, ChangeCodeActivity.class);
                        startActivity(intent);
                        finish();
                    } else if(state.equals("ExportTabActivity")){
                        Intent intent = new Intent(this, ExportTabActivity.class);
                        startActivity(intent);
                        finish();
                    } else if(state.equals("ImportTabActivity")){
                        Intent intent = new Intent(this, ImportTabActivity.class);
                        startActivity(intent);
                        finish();
                    } else if(state.equals("FilePickerActivity")){
                        Intent intent = new Intent(this, FilePickerActivity.class);
                        startActivity(intent);
                        finish();
                    } else if(state.equals("AddFieldActivity")){
                        Intent intent = new Intent(this, AddFieldActivity.class);
                        startActivity(intent);
                        finish();
                    } else if(state.equals("HelpActivity")){
                        Intent intent = new Intent(this, HelpActivity.class);
                        startActivity(intent);
                        finish();
                    } else if(state.equals("AboutUsActivity")){
                        Intent intent = new Intent(this, HelpActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        Intent intent = new Intent(this, HomeActivity.class);
                        startActivity(intent);
                        finish();
                    }
                } else{
                    // alertImg is only made visible here, so the empty-input alert shows text
                    // alone unless a wrong passcode was entered earlier.
                    alertRL.setVisibility(View.VISIBLE);
                    alertImg.setVisibility(View.VISIBLE);
                    alertTxt.setText("Incorrect Passcode");
                }
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Intercept the back button keypress and move the task to the background
        if (keyCode == KeyEvent.KEYCODE_BACK)
            moveTaskToBack(true);
        // Returning true for Back skips the default handling, which would finish the activity.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }
}
