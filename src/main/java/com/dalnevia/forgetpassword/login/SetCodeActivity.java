/*
 * Lets the user choose a passcode by typing it twice; after checking both fields are filled and
 * equal, it stores the SHA1Encryption hash through DataBaseHandler.addCode and, on a status of 1,
 * shows a toast and moves to LoginActivity. Saving can be triggered by the button or by Enter in
 * the confirm field, and both lead into setPasscode.
 */
package com.dalnevia.forgetpassword.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnevia.forgetpassword.R;
import com.dalnevia.forgetpassword.database.DataBaseHandler;
import com.dalnevia.forgetpassword.database.DataFields;
import com.dalnevia.forgetpassword.utility.CustomToast;
import com.dalnevia.forgetpassword.utility.SHA1Encryption;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

public class SetCodeActivity extends Activity implements
View.OnClickListener {

    private static final int LAYOUT_ID = R.layout.activity_set_code;
    private EditText scPassCode, scReCode;
    private Button scSaveCode;
    /**
     * Result of the last addCode call; 1 means the code was stored, anything else shows a failure
     * alert.
     */
    private int status;
    private TextView alertTV = null;
    private RelativeLayout alertRL = null;
    private DataBaseHandler dbHandler = new DataBaseHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LAYOUT_ID);

        scPassCode = (EditText)findViewById(R.id.scPassCode);
        scReCode = (EditText)findViewById(R.id.scRePassCode);
        scSaveCode = (Button)findViewById(R.id.scSaveCode);
        alertTV = (TextView)findViewById(R.id.alertTxt);
        alertRL = (RelativeLayout)findViewById(R.id.alertRL);

        scReCode.setOnKeyListener(onEnterSubmitView);
        scSaveCode.setOnClickListener(this);
    }

    protected View.OnKeyListener onEnterSubmitView = new View.OnKeyListener() {

        public boolean onKey(View v, int keyCode, KeyEvent event) {
            boolean value = false;
            if (keyCode == KeyEvent.KEYCODE_ENTER) {

                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(scReCode.getWindowToken(), 0);

                // Enter reaches this listener for both key down and key up; saving only on
                // ACTION_DOWN means one press saves once, while both events are consumed.
                if (event.getAction() == KeyEvent.ACTION_DOWN)
                    setPasscode();

                value = true;
            }
            return value;
        }
    };

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.scSaveCode:
                setPasscode();
                break;
        }

    }

    /**
     * Checks run in order and stop at the first failure: empty first field, empty confirmation,
     * then mismatch, each showing its own alert.
     */
    private void setPasscode() {

        if (scPassCode.getText().toString().length()==0) {
            alertTV.setText("Enter New Passcode.");
            alertRL.setVisibility(View.VISIBLE);
        } else if(scReCode.getText().toString().length() == 0){
            alertTV.setText("Re-enter New Passcode.");
            alertRL.setVisibility(View.VISIBLE);
        }else if(!scPassCode.getText().toString().equals(scReCode.getText().toString())){
            alertTV.setText("Passcode Mismatch. Try again.");
            alertRL.setVisibility(View.VISIBLE);
        } else {
            try {
                // Only the hash is passed on; the plain passcode never reaches the database call.
                status = dbHandler.addCode(new DataFields(SHA1Encryption.SHA1(scPassCode.getText().toString())));
                if (status == 1) {
                    CustomToast customToast = new CustomToast(this);
                    // The y offset equals the button height, lifting the toast that many pixels
                    // above the bottom edge.
                    customToast.toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, scSaveCode.getHeight());
                    customToast.text.setText("Locker Created");
                    customToast.toast.show();
                    alertRL.setVisibility(View.INVISIBLE);
                    Intent startHomeScreen = new Intent(SetCodeActivity.this, LoginActivity.class);
                    startActivity(startHomeScreen);
                    // Finishing here keeps the set-code screen off the back stack.
                    finish();
                } else{
                    alertTV.setText("Failed to set new Passcode. Try again.");
                    alertRL.setVisibility(View.VISIBLE);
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
        // Back finishes this screen and backgrounds the task; returning true skips the default
        // Back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            moveTaskToBack(true);
        }
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }
}
