/*
 * Drives the passcode-change screen and the lock that appears when a screen is left, using the
 * Screens helpers over a Robolectric app whose database holds the 1234 locker set up before each
 * test. The change test walks the validation toasts in order, then checks the stored hash and that
 * saved passwords still decrypt under the new passcode's key. The lock tests pause and stop a
 * screen, follow the LoginActivity intent it starts, and check that SavedState names that screen.
 * They then log in again and check that the reopened screen shows the draft typed before leaving.
 * Where a draft is also kept in private preferences, it must be present but not equal to the typed
 * text.
 */
package com.dalnevia.forgetpassword;

import static com.dalnevia.forgetpassword.Screens.account;
import static com.dalnevia.forgetpassword.Screens.click;
import static com.dalnevia.forgetpassword.Screens.follow;
import static com.dalnevia.forgetpassword.Screens.login;
import static com.dalnevia.forgetpassword.Screens.password;
import static com.dalnevia.forgetpassword.Screens.start;
import static com.dalnevia.forgetpassword.Screens.started;
import static com.dalnevia.forgetpassword.Screens.text;
import static com.dalnevia.forgetpassword.Screens.toast;
import static com.dalnevia.forgetpassword.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;

import com.dalnevia.forgetpassword.database.DataBaseHandler;
import com.dalnevia.forgetpassword.login.LoginActivity;
import com.dalnevia.forgetpassword.mainactivities.AddFieldActivity;
import com.dalnevia.forgetpassword.mainactivities.ChangeCodeActivity;
import com.dalnevia.forgetpassword.mainactivities.HelpActivity;
import com.dalnevia.forgetpassword.mainactivities.HomeActivity;
import com.dalnevia.forgetpassword.mainactivities.UpdateFieldDataActivity;
import com.dalnevia.forgetpassword.utility.SHA1Encryption;
import com.dalnevia.forgetpassword.utility.SavedState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Change passcode, and the lock on leaving the app. */
@RunWith(RobolectricTestRunner.class)
public class ChangeCodeAndLockTest {

    /**
     * Reads the same application database that Screens.locker and Screens.account write, so
     * assertions can see the stored passcode hash directly.
     */
    private final DataBaseHandler db = new DataBaseHandler(RuntimeEnvironment.getApplication());

    /**
     * Every test here needs an existing locker: terms accepted and the SHA1 of 1234 stored,
     * exactly as Screens.locker writes them.
     */
    @Before
    public void locker() throws Exception {
        Screens.locker("1234");
    }

    /**
     * Each call overwrites all three fields with setText, so no text from an earlier attempt
     * remains and each toast reflects only this call's input.
     */
    private static void changeCode(Activity screen, String oldCode, String newCode, String again) {
        type(screen, R.id.ccOldCode, oldCode);
        type(screen, R.id.ccNewCode, newCode);
        type(screen, R.id.ccReNewCode, again);
        click(screen, R.id.ccSaveNewCode);
    }

    @Test
    public void changePasscodeRefusesBadInputThenReencryptsEveryPassword() throws Exception {
        // Both accounts are encrypted under the key derived from the 1234 hash, so a successful
        // change must re-encrypt them for password() to read them under the new key.
        account("Bank", "me", "pw-bank", "");
        account("Mail", "me", "pw-mail", "");
        HomeActivity home = login("1234");
        // slideMenu also idles the main looper for a second, so the slide has finished before the
        // change-code entry is clicked.
        Screens.slideMenu(home, R.id.hmMenuButton);
        click(home, R.id.ChangeCodeBT);
        // follow pauses and stops home, then builds the screen named by the intent home started.
        Activity change = follow(home);

        // Each attempt fixes one more rule than the last, in the screen's own order: old code, new
        // code, re-entry, match, sameness, then correctness of the old code. Each toast therefore
        // names the first rule still failing.
        changeCode(change, "", "", "");
        assertEquals("Enter Old Passcode", toast());
        changeCode(change, "1234", "", "");
        assertEquals("Enter New Passcode", toast());
        changeCode(change, "1234", "5678", "");
        assertEquals("Re-enter New Passcode", toast());
        changeCode(change, "1234", "5678", "5679");
        assertEquals("Passcodes do not match.", toast());
        changeCode(change, "1234", "1234", "1234");
        assertEquals("Old passcode and New passcode are same.", toast());
        changeCode(change, "0000", "5678", "5678");
        assertEquals("Old Passcode is invalid!", toast());
        // A refused attempt, even one that passes every form check, must leave the stored hash as
        // the 1234 one.
        assertEquals(SHA1Encryption.SHA1("1234"), db.readCode());

        // Only this attempt succeeds. The stored hash becomes the 5678 one, and password()
        // decrypts under the key of whatever code is stored now, so both accounts must have been
        // re-encrypted for these reads to match.
        changeCode(change, "1234", "5678", "5678");
        assertEquals("Passcode succesfully changed!", toast());
        assertEquals(SHA1Encryption.SHA1("5678"), db.readCode());
        assertEquals("pw-bank", password("Bank"));
        assertEquals("pw-mail", password("Mail"));
        // After a successful change the screen starts HomeActivity.
        assertEquals(HomeActivity.class.getName(), started(change).getComponent().getClassName());
    }

    /** Leaves the app from the screen, checks that the lock opens, and logs in again. */
    private static Activity leaveAndComeBack(Activity screen, String state) throws Exception {
        // Pausing and stopping through the controller that start recorded mimics Android sending
        // the screen to the background, which is what makes it start the lock.
        Screens.controller(screen).pause().stop();
        // started pops the screen's next started intent, so the first one after leaving must be
        // the LoginActivity one.
        Intent lock = started(screen);
        assertEquals(LoginActivity.class.getName(), lock.getComponent().getClassName());
        // The lock is built from that exact intent, so it sees whatever extras the left screen put
        // in it.
        Activity login = start(LoginActivity.class, lock);
        // SavedState must hold the simple class name of the screen that was left, for example
        // AddFieldActivity, because login uses it to choose which screen to start.
        assertEquals(state, SavedState.getState(login));
        type(login, R.id.LoginPassCode, "1234");
        click(login, R.id.LoginSubmitCode);
        // follow builds the saved screen as a new activity instance, so any text it shows
        // afterwards must have been restored from stored state.
        Activity back = follow(login);
        assertEquals(state, back.getClass().getSimpleName());
        return back;
    }

    @Test
    public void addKeepsItsDraftAcrossTheLock() throws Exception {
        Activity add = start(AddFieldActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AddFieldActivity.class).putExtra("fromHome", "newField"));
        type(add, R.id.afSite, "Shop");
        type(add, R.id.afPwd, "half typed");
        Activity back = leaveAndComeBack(add, "AddFieldActivity");
        assertEquals("Shop", text(back, R.id.afSite));
        assertEquals("half typed", text(back, R.id.afPwd));
        // The draft password is also kept in the screen's private preferences under the key
        // password. It must exist but must not equal the typed text.
        String stored = back.getPreferences(Activity.MODE_PRIVATE).getString("password", null);
        assertNotEquals("half typed", stored);
        assertNotNull(stored);
    }

    @Test
    public void updateKeepsItsDraftAcrossTheLock() throws Exception {
        account("Bank", "me", "pw-bank", "");
        // The update screen takes the row id and the account's current values as intent extras.
        Activity update = start(UpdateFieldDataActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UpdateFieldDataActivity.class).putExtra("id", 1)
                        .putExtra("iSiteName", "Bank").putExtra("iUname", "me").putExtra("iPwd", "pw-bank")
                        .putExtra("iAddInfo", ""));
        type(update, R.id.afPwd, "pw-new");
        Activity back = leaveAndComeBack(update, "UpdateFieldDataActivity");
        assertEquals("Bank", text(back, R.id.afSite));
        assertEquals("pw-new", text(back, R.id.afPwd));
        // Saving after the lock must write the restored draft, which password() then decrypts
        // under the 1234 key.
        click(back, R.id.afSave);
        assertEquals("pw-new", password("Bank"));
    }

    @Test
    public void changePasscodeKeepsItsDraftAcrossTheLock() throws Exception {
        Activity change = start(ChangeCodeActivity.class);
        type(change, R.id.ccOldCode, "12");
        Activity back = leaveAndComeBack(change, "ChangeCodeActivity");
        assertEquals("12", text(back, R.id.ccOldCode));
        // Even a partial old code survives the lock, and it is kept under oldcode in private
        // preferences in a form other than the typed text.
        String stored = back.getPreferences(Activity.MODE_PRIVATE).getString("oldcode", null);
        assertNotEquals("12", stored);
        assertNotNull(stored);
    }

    @Test
    public void aScreenWithoutADraftIsOpenedAgainAfterTheLock() throws Exception {
        // HelpActivity keeps no draft, yet leaving it must still record it as the saved state, and
        // logging in must reopen it.
        leaveAndComeBack(start(HelpActivity.class), "HelpActivity");
    }
}
