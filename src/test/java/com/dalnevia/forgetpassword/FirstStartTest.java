/*
 * Covers the first run, from an empty database to a working login. A new user's LoginActivity
 * leads to the terms screen, and both its OK button and the back key lead to the agreement screen.
 * Accepting there stores Accepted and opens SetCodeActivity. The set-code screen validates its two
 * fields, stores the passcode hash and returns to login, which checks entered codes against that
 * hash and opens home or the screen named by SavedState. Tests that begin later in that path seed
 * the database themselves through addEUAStatus or Screens.locker.
 */
package com.dalnevia.forgetpassword;

import static com.dalnevia.forgetpassword.Screens.click;
import static com.dalnevia.forgetpassword.Screens.follow;
import static com.dalnevia.forgetpassword.Screens.start;
import static com.dalnevia.forgetpassword.Screens.started;
import static com.dalnevia.forgetpassword.Screens.text;
import static com.dalnevia.forgetpassword.Screens.toast;
import static com.dalnevia.forgetpassword.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.dalnevia.forgetpassword.database.DataBaseHandler;
import com.dalnevia.forgetpassword.login.EndUserAgreement;
import com.dalnevia.forgetpassword.login.LoginActivity;
import com.dalnevia.forgetpassword.login.SetCodeActivity;
import com.dalnevia.forgetpassword.login.TermsAndPrivacy;
import com.dalnevia.forgetpassword.mainactivities.AddFieldActivity;
import com.dalnevia.forgetpassword.mainactivities.HomeActivity;
import com.dalnevia.forgetpassword.utility.SavedState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** First start, creating the locker, logging in. */
@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {

    /**
     * Reads the database directly, so each step's stored terms status and passcode hash can be
     * checked.
     */
    private final DataBaseHandler db = new DataBaseHandler(RuntimeEnvironment.getApplication());

    @Test
    public void newUserReadsTermsThenAcceptanceIsStoredAndSetCodeOpens() throws Exception {
        // With nothing stored, LoginActivity starts the terms screen at once, so follow can open
        // it.
        Activity terms = follow(start(LoginActivity.class));
        assertEquals(TermsAndPrivacy.class, terms.getClass());
        String shown = text(terms, R.id.termsConditions);
        // The terms text must contain Terms and no angle bracket, so markup in the source must not
        // reach the screen.
        assertTrue(shown.contains("Terms") && !shown.contains("<"));
        // Reading the terms stores nothing; acceptance is written only after the agreement screen.
        assertNull(db.readEUAStatus());

        click(terms, R.id.termsOK);
        Activity agreement = follow(terms);
        assertEquals(EndUserAgreement.class, agreement.getClass());

        // The agreement screen's next intent is waited for in real time, polling every 50 ms for
        // up to 6000 ms (120 tries). If nothing is started, next stays null and the following
        // assertion fails with a null pointer.
        Intent next = null;
        for (int waited = 0; next == null && waited < 6000; waited += 50) {
            Thread.sleep(50);
            next = started(agreement);
        }
        assertEquals(SetCodeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Accepted", db.readEUAStatus());
    }

    @Test
    public void backOnTheTermsAlsoLeadsToTheAgreement() {
        TermsAndPrivacy terms = start(TermsAndPrivacy.class);
        // onKeyDown is called directly with a back-key event, bypassing normal dispatch, and must
        // start the agreement screen.
        terms.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(EndUserAgreement.class.getName(), started(terms).getComponent().getClassName());
    }

    @Test
    public void createLockerRefusesEmptyAndMismatchedCodesThenStoresTheHash() throws Exception {
        // Only acceptance is stored, with no passcode, so login finishes itself and starts
        // SetCodeActivity.
        db.addEUAStatus("Accepted");
        LoginActivity login = start(LoginActivity.class);
        assertTrue(login.isFinishing());
        Activity setCode = follow(login);
        assertEquals(SetCodeActivity.class, setCode.getClass());

        // Each press shows the first failing rule in alertTxt: empty code, then empty re-entry,
        // then mismatch. No hash is written while any of them fails.
        click(setCode, R.id.scSaveCode);
        assertEquals("Enter New Passcode.", text(setCode, R.id.alertTxt));
        type(setCode, R.id.scPassCode, "1234");
        click(setCode, R.id.scSaveCode);
        assertEquals("Re-enter New Passcode.", text(setCode, R.id.alertTxt));
        type(setCode, R.id.scRePassCode, "4321");
        click(setCode, R.id.scSaveCode);
        assertEquals("Passcode Mismatch. Try again.", text(setCode, R.id.alertTxt));
        assertNull(db.readCode());

        type(setCode, R.id.scRePassCode, "1234");
        // The final save comes from Enter pressed in the re-entry field, down then up, so that
        // field's key handling must save just as the button does.
        View reCode = setCode.findViewById(R.id.scRePassCode);
        reCode.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        reCode.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        // The expected value is a fixed literal rather than a call to SHA1Encryption, so this
        // assertion also pins down the hash function's output.
        assertEquals("7110eda4d09e062aa5e4a390b0a572ac0d2c0220", db.readCode());
        assertEquals("Locker Created", toast());
        // After saving, set-code starts LoginActivity, and once that intent is taken it has
        // started nothing else.
        assertEquals(LoginActivity.class, follow(setCode).getClass());
        assertNull(started(setCode));
    }

    @Test
    public void loginRefusesEmptyAndWrongPasscodesThenOpensHome() throws Exception {
        // locker stores acceptance and the 1234 hash, so login shows its form instead of
        // redirecting.
        Screens.locker("1234");
        LoginActivity login = start(LoginActivity.class);

        click(login, R.id.LoginSubmitCode);
        assertEquals("Enter Passcode", text(login, R.id.alertTxt));
        type(login, R.id.LoginPassCode, "9999");
        click(login, R.id.LoginSubmitCode);
        assertEquals("Incorrect Passcode", text(login, R.id.alertTxt));
        // A wrong code shows the alert image and starts no screen.
        assertEquals(View.VISIBLE, login.findViewById(R.id.alertImg).getVisibility());
        assertNull(started(login));

        type(login, R.id.LoginPassCode, "1234");
        click(login, R.id.LoginSubmitCode);
        assertEquals(HomeActivity.class.getName(), started(login).getComponent().getClassName());
        // On success login also finishes itself, leaving home in its place.
        assertTrue(login.isFinishing());
    }

    @Test
    public void loginReturnsToTheSavedScreen() throws Exception {
        Screens.locker("1234");
        // A saved state of AddFieldActivity makes a correct login start that screen instead of
        // home, with the alert row left hidden.
        SavedState.setState(RuntimeEnvironment.getApplication(), "AddFieldActivity");
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.LoginPassCode, "1234");
        click(login, R.id.LoginSubmitCode);
        assertEquals(AddFieldActivity.class.getName(), started(login).getComponent().getClassName());
        assertFalse(login.findViewById(R.id.alertRL).isShown());
    }
}
