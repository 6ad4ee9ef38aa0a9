/*
 * Runs the account screens under Robolectric against the real database. Each test starts from a
 * locker with passcode "1234", seeds accounts through Screens.account, logs in, and then checks
 * both the widgets and what DataBaseHandler holds. The raw stored password must differ from the
 * typed one, while Screens.password is expected to return the typed text. Rows are reached by
 * their ListView child index, so the tests depend on the list showing its rows in name order
 * without scrolling.
 */
package com.dalnevia.forgetpassword;

import static com.dalnevia.forgetpassword.Screens.account;
import static com.dalnevia.forgetpassword.Screens.click;
import static com.dalnevia.forgetpassword.Screens.clickDialog;
import static com.dalnevia.forgetpassword.Screens.dialogMessage;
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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnevia.forgetpassword.database.DataBaseHandler;
import com.dalnevia.forgetpassword.database.DataFields;
import com.dalnevia.forgetpassword.mainactivities.AddFieldActivity;
import com.dalnevia.forgetpassword.mainactivities.HomeActivity;
import com.dalnevia.forgetpassword.mainactivities.UpdateFieldDataActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Accounts: list, add, edit in the row, update, delete selected, delete all. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    /**
     * Reads back what the screens wrote; JUnit makes a new instance for each test, so each test
     * gets its own handler.
     */
    private final DataBaseHandler db = new DataBaseHandler(RuntimeEnvironment.getApplication());

    @Before
    public void locker() throws Exception {
        // Runs before every test, so login("1234") in each test matches the stored passcode.
        Screens.locker("1234");
    }

    /**
     * getChildAt counts only the rows now laid out, so the adapter position is shifted by the
     * first visible position; for example, position 1 with the first visible row at 0 gives child
     * 1, and a row off screen gives null.
     */
    private static View row(HomeActivity home, int position) {
        ListView list = (ListView) home.findViewById(R.id.list);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /**
     * Keeps the order that getAllFields returns; the assertions on names() expect it to be by
     * name, such as "Bank", "Mail", "Shop".
     */
    private List<String> names() {
        List<String> names = new ArrayList<String>();
        for (DataFields field : db.getAllFields()) {
            names.add(field.getName());
        }
        return names;
    }

    @Test
    public void homeSaysSoWhenThereAreNoAccounts() throws Exception {
        HomeActivity home = login("1234");
        assertEquals("No Fields to display", text(home, R.id.hmWelcome));
        // With no accounts the list is hidden as INVISIBLE, not GONE, and the welcome text carries
        // the message instead.
        assertEquals(View.INVISIBLE, home.findViewById(R.id.list).getVisibility());
    }

    @Test
    public void homeListsAccountsByNameAndARowOpensWithTheDecryptedPassword() throws Exception {
        // "mail" is added before "Bank", yet "Bank" is row 0, so the list follows the names and
        // not the order of insertion.
        account("mail", "me@mail.example", "pw-mail", "recovery: phone");
        account("Bank", "me", "pw-bank", "");
        HomeActivity home = login("1234");

        assertEquals("Bank", ((TextView) row(home, 0).findViewById(R.id.expandable_toggle_button)).getText().toString());
        View mail = row(home, 1);
        assertEquals(View.GONE, mail.findViewById(R.id.expandable).getVisibility());
        mail.findViewById(R.id.expandable_toggle_button).performClick();
        assertEquals(View.VISIBLE, mail.findViewById(R.id.expandable).getVisibility());
        assertEquals("me@mail.example", ((EditText) mail.findViewById(R.id.displayRecordName)).getText().toString());
        EditText pwd = (EditText) mail.findViewById(R.id.displayRecordPwd);
        assertEquals("pw-mail", pwd.getText().toString());

        mail.findViewById(R.id.displayRecordShow).performClick();
        // Show changes only the variation bits of the input type, so the value is masked with
        // TYPE_MASK_VARIATION before the comparison.
        assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, pwd.getInputType() & InputType.TYPE_MASK_VARIATION);

        // Bank was stored with empty additional info, so its info icon is gone; Mail's icon opens
        // a dialog holding the info text.
        assertEquals(View.GONE, row(home, 0).findViewById(R.id.displayRecordAddinfoImg).getVisibility());
        mail.findViewById(R.id.displayRecordAddinfoImg).performClick();
        // Lets the work queued by the click run before the dialog's message is read.
        ShadowLooper.idleMainLooper();
        assertEquals("recovery: phone", dialogMessage());

        mail.findViewById(R.id.expandable_toggle_button).performClick();
        assertEquals(View.GONE, mail.findViewById(R.id.expandable).getVisibility());
    }

    @Test
    public void addRefusesAnEmptyOrExistingNameThenStoresTheAccountEncrypted() throws Exception {
        account("Bank", "me", "pw-bank", "");
        HomeActivity home = login("1234");
        click(home, R.id.hmAddField);
        Activity add = follow(home);
        assertEquals(AddFieldActivity.class, add.getClass());

        // Saving with no name shows a toast and stores nothing.
        click(add, R.id.afSave);
        assertEquals("Enter Account name", toast());
        // "BANK" is refused against the stored "Bank", so the name check ignores case, and the
        // account count stays at 1.
        type(add, R.id.afSite, "BANK");
        click(add, R.id.afSave);
        assertEquals("Account already exists. Rename it", toast());
        assertEquals(1, db.getAllFields().size());

        type(add, R.id.afSite, "Shop");
        type(add, R.id.afUnameEmail, "buyer");
        type(add, R.id.afPwd, "pw-shop");
        click(add, R.id.afSave);
        assertEquals("Account saved!", toast());
        DataFields shop = db.getSimilarFields("Shop").get(0);
        assertEquals("buyer", shop.getUsername());
        // The stored value is not the typed password, while password() gives it back, so the
        // account is stored encrypted.
        assertNotEquals("pw-shop", shop.getPwd());
        assertEquals("pw-shop", password("Shop"));
        // A successful save opens HomeActivity.
        assertEquals(HomeActivity.class, follow(add).getClass());
    }

    @Test
    public void theRowsSaveIconStoresAnEditedUsernameAndPasswordForThatRowOnly() throws Exception {
        account("Bank", "me", "pw-bank", "");
        account("Mail", "ann", "pw-mail", "");
        HomeActivity home = login("1234");
        View bank = row(home, 0);
        bank.findViewById(R.id.expandable_toggle_button).performClick();
        ((EditText) bank.findViewById(R.id.displayRecordName)).setText("me2");
        ((EditText) bank.findViewById(R.id.displayRecordPwd)).setText("pw-new");
        // The row's save icon writes the username and password at once, without opening the form.
        bank.findViewById(R.id.displaySave).performClick();

        assertEquals("Account details updated!", toast());
        assertEquals("me2", db.getSimilarFields("Bank").get(0).getUsername());
        assertEquals("pw-new", password("Bank"));
        ((EditText) bank.findViewById(R.id.displayRecordName)).setText("me");
        ((EditText) bank.findViewById(R.id.displayRecordPwd)).setText("pw-bank");
        // Saving the original values and then the new ones again shows that each press writes the
        // row afresh; the row ends with "me2" and "pw-new".
        bank.findViewById(R.id.displaySave).performClick();
        assertEquals("pw-bank", password("Bank"));
        ((EditText) bank.findViewById(R.id.displayRecordName)).setText("me2");
        ((EditText) bank.findViewById(R.id.displayRecordPwd)).setText("pw-new");
        bank.findViewById(R.id.displaySave).performClick();

        // The row is collapsed, a password is typed, and the row is expanded again; the fields
        // must then show the saved "me2" and "pw-new", not the typing.
        bank.findViewById(R.id.expandable_toggle_button).performClick();
        ((EditText) bank.findViewById(R.id.displayRecordPwd)).setText("typed, not saved");
        bank.findViewById(R.id.expandable_toggle_button).performClick();
        assertEquals("me2", ((EditText) bank.findViewById(R.id.displayRecordName)).getText().toString());
        assertEquals("pw-new", ((EditText) bank.findViewById(R.id.displayRecordPwd)).getText().toString());
        // The form opened from Bank's row must carry the values saved from the row as iUname and
        // iPwd, and the form from Mail's untouched row its own values, so one row's edits do not
        // leak into another.
        bank.findViewById(R.id.displayRecordUpdate).performClick();
        Intent bankForm = started(home);
        assertEquals("me2", bankForm.getStringExtra("iUname"));
        assertEquals("pw-new", bankForm.getStringExtra("iPwd"));
        row(home, 1).findViewById(R.id.displayRecordUpdate).performClick();
        Intent mailForm = started(home);
        assertEquals("ann", mailForm.getStringExtra("iUname"));
        assertEquals("pw-mail", mailForm.getStringExtra("iPwd"));
    }

    @Test
    public void updateOpensFilledInRefusesAnEmptyNameAndStoresChanges() throws Exception {
        account("Bank", "me", "pw-bank", "branch 12");
        HomeActivity home = login("1234");
        View bank = row(home, 0);
        bank.findViewById(R.id.expandable_toggle_button).performClick();
        bank.findViewById(R.id.displayRecordUpdate).performClick();
        // The update form opens with all four fields filled in, and its button reads "Update"
        // instead of the add form's label.
        Activity update = follow(home);
        assertEquals(UpdateFieldDataActivity.class, update.getClass());
        assertEquals("Bank", text(update, R.id.afSite));
        assertEquals("me", text(update, R.id.afUnameEmail));
        assertEquals("pw-bank", text(update, R.id.afPwd));
        assertEquals("branch 12", text(update, R.id.afAddInfo));
        assertEquals("Update", text(update, R.id.afSave));

        // An emptied name is refused with the same toast the add form uses, and no screen is
        // started.
        type(update, R.id.afSite, "");
        click(update, R.id.afSave);
        assertEquals("Enter Account name", toast());
        assertNull(started(update));

        // Renaming keeps the account's data under the new name, so the new password reads back
        // under "Bank of Home".
        type(update, R.id.afSite, "Bank of Home");
        type(update, R.id.afPwd, "pw-2");
        click(update, R.id.afSave);
        assertEquals("Account updated!", toast());
        assertEquals("pw-2", password("Bank of Home"));
        assertEquals(HomeActivity.class, follow(update).getClass());
    }

    @Test
    public void leavingUpdateWithChangesAsksToDiscardThem() throws Exception {
        account("Bank", "me", "pw-bank", "");
        HomeActivity home = login("1234");
        row(home, 0).findViewById(R.id.displayRecordUpdate).performClick();
        Activity update = follow(home);

        // A changed field makes the form treat leaving as discarding; the menu's change-passcode
        // entry then asks first instead of leaving.
        type(update, R.id.afUnameEmail, "someone else");
        Screens.slideMenu(update, R.id.afMenuButton);
        click(update, R.id.ChangeCodeBT);
        // Advances the main looper by one second so delayed work from the menu click runs before
        // the dialog is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("Discard changes?", dialogMessage());
        // Negative keeps the user on the form; Back then asks the same question again, and nothing
        // is started until Positive.
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        update.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("Discard changes?", dialogMessage());
        assertNull(started(update));
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // Positive goes to HomeActivity, and the username typed on the form was never stored.
        assertEquals(HomeActivity.class.getName(), started(update).getComponent().getClassName());
        assertEquals("me", db.getSimilarFields("Bank").get(0).getUsername());
    }

    @Test
    public void tickedRowsShowTheirCountAndAreDeletedAfterConfirming() throws Exception {
        account("Bank", "me", "1", "");
        account("Mail", "me", "2", "");
        account("Shop", "me", "3", "");
        HomeActivity home = login("1234");

        // With no row ticked, Delete Selected only shows a toast.
        click(home, R.id.hmDeleteSelected);
        assertEquals("Select an Account to delete !", toast());

        ((CheckBox) row(home, 0).findViewById(R.id.deleteCheck)).setChecked(true);
        ((CheckBox) row(home, 1).findViewById(R.id.deleteCheck)).setChecked(true);
        // Ticking rows writes their count into the button label, shows the delete bar and hides
        // the add button.
        assertEquals("DELETE (2)", text(home, R.id.hmDeleteSelected));
        assertEquals(View.VISIBLE, home.findViewById(R.id.hmDeleteFieldLL).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.hmAddField).getVisibility());
        click(home, R.id.hmDeleteSelected);
        // Negative on the confirmation deletes nothing.
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Arrays.asList("Bank", "Mail", "Shop"), names());

        ((CheckBox) row(home, 1).findViewById(R.id.deleteCheck)).setChecked(false);
        ((CheckBox) row(home, 2).findViewById(R.id.deleteCheck)).setChecked(true);
        // After Mail is unticked and Shop ticked, the count is still 2, so it follows the current
        // ticks; the confirmed delete then leaves only Mail, and the add button returns.
        assertEquals("DELETE (2)", text(home, R.id.hmDeleteSelected));
        click(home, R.id.hmDeleteSelected);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("Mail"), names());
        assertEquals(View.VISIBLE, home.findViewById(R.id.hmAddField).getVisibility());
    }

    @Test
    public void deleteAllRemovesEveryAccountAfterConfirming() throws Exception {
        account("Bank", "me", "1", "");
        account("Mail", "me", "2", "");
        HomeActivity home = login("1234");
        // Delete All, once confirmed, empties the table, and Home shows the no-accounts message
        // again.
        click(home, R.id.hmDeleteAll);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(db.getAllFields().isEmpty());
        assertEquals("No Fields to display", text(home, R.id.hmWelcome));
    }
}
