/*
 * Shows the agreement layout and, on a background thread, waits about two seconds, records the
 * agreement status as "Accepted" in the database and opens the set-code screen with a fade
 * transition. Back finishes the screen and sends the task to the background.
 */
package com.dalnevia.forgetpassword.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.dalnevia.forgetpassword.R;
import com.dalnevia.forgetpassword.database.DataBaseHandler;

public class EndUserAgreement extends Activity {

    private static final int LAYOUT_ID = R.layout.end_user_agreement;
    private DataBaseHandler dbHandler = new DataBaseHandler(this);

    /**
     * Read in seconds: run() sleeps SLEEP_TIME*2*1000 ms, so a value of 1 gives a 2000 ms pause.
     */
    private static long SLEEP_TIME = 1;	// Sleep for some time

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LAYOUT_ID);

        // Start timer and launch the set-code activity
        IntentLauncher launcher = new IntentLauncher();
        launcher.start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            moveTaskToBack(true);
        }
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    private class IntentLauncher extends Thread {
        @Override
        public void run() {
            // An interrupted sleep is swallowed and the thread goes on to store the status at
            // once.
            try {
                // Sleeping
                Thread.sleep(SLEEP_TIME*2*1000) ;
            } catch (Exception e) {}

            // The status is written before the set-code screen is started.
            dbHandler.addEUAStatus("Accepted");

            // Start set-code activity
            Intent intent = new Intent(EndUserAgreement.this, SetCodeActivity.class);
            EndUserAgreement.this.startActivity(intent);
            overridePendingTransition(R.anim.fadein, R.anim.fadeout);
            finish();
        }
    }

}
