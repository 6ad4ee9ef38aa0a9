/*
 * Runs the backup screens under Robolectric, with the external-storage state set through
 * ShadowEnvironment and real files under /sdcard/ForgetPasswords. Each test starts from a locker
 * with passcode "1111" and the card mounted. Afterwards it deletes today's backup and any
 * "plain.txt", and it removes the folder if the folder did not exist before. The tests expect the
 * export to name its file FP_Backup_, then day, month abbreviation and year, then .db. The import
 * tests read a backup that backupFromAnotherLocker makes under another passcode and the backup
 * passcode "bk".
 */
package com.dalnevia.forgetpassword;

import static com.dalnevia.forgetpassword.Screens.account;
import static com.dalnevia.forgetpassword.Screens.click;
import static com.dalnevia.forgetpassword.Screens.clickDialog;
import static com.dalnevia.forgetpassword.Screens.dialogMessage;
import static com.dalnevia.forgetpassword.Screens.follow;
import static com.dalnevia.forgetpassword.Screens.password;
import static com.dalnevia.forgetpassword.Screens.start;
import static com.dalnevia.forgetpassword.Screens.started;
import static com.dalnevia.forgetpassword.Screens.text;
import static com.dalnevia.forgetpassword.Screens.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.dalnevia.forgetpassword.database.DataBaseHandler;
import com.dalnevia.forgetpassword.database.DataFields;
import com.dalnevia.forgetpassword.login.LoginActivity;
import com.dalnevia.forgetpassword.mainactivities.ExportTabActivity;
import com.dalnevia.forgetpassword.mainactivities.HomeActivity;
import com.dalnevia.forgetpassword.mainactivities.ImportTabActivity;
import com.dalnevia.forgetpassword.utility.FilePickerActivity;
import com.dalnevia.forgetpassword.utility.SHA1Encryption;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

/** Backups: export, browse, import, restore. */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {

    /**
     * Indexed by Calendar.MONTH, which counts from 0 for January; both the file name and the shown
     * date use it.
     */
    private static final String[] MONTHS = {"JAN", "FEB", "MAR", "APR", "MAY", "JUN", "JUL", "AUG", "SEP", "OCT", "NOV", "DEC"};

    private final Context app = RuntimeEnvironment.getApplication();
    private final File folder = new File("/sdcard/ForgetPasswords");
    /**
     * Read when the instance is built, before any test writes, so the cleanup removes the folder
     * only when a test created it.
     */
    private final boolean folderExisted = folder.exists();
    private final Calendar today = Calendar.getInstance();
    /**
     * The day is not padded, so day 5 of month index 2 gives a name that begins with
     * "FP_Backup_5_MAR_".
     */
    private final String backupName = "FP_Backup_" + today.get(Calendar.DATE) + "_" + MONTHS[today.get(Calendar.MONTH)]
            + "_" + today.get(Calendar.YEAR) + ".db";
    private final File backup = new File(folder, backupName);

    @Before
    public void lockerWithACardIn() throws Exception {
        Screens.locker("1111");
        // Export checks the card state, so every test starts with the card mounted; one test
        // switches it to removed.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void removeWhatTheTestWrote() {
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                // Matching by prefix also removes files whose names only begin with the backup
                // name or with "plain.txt".
                if (file.getName().startsWith(backupName) || file.getName().startsWith("plain.txt")) {
                    file.delete();
                }
            }
        }
        // File.delete fails on a folder that still holds files, so a folder with other content
        // stays.
        if (!folderExisted) {
            folder.delete();
        }
    }

    /** Logs in from the launcher and opens Import/Export from Home's slide menu. */
    private ExportTabActivity exportTab() throws Exception {
        HomeActivity home = Screens.login("1111");
        Screens.slideMenu(home, R.id.hmMenuButton);
        click(home, R.id.ImportExport);
        // follow gives the activity that the click started.
        return (ExportTabActivity) follow(home);
    }

    private ImportTabActivity importTab() throws Exception {
        ExportTabActivity export = exportTab();
        // This button on the export tab leads to the import tab.
        click(export, R.id.impexpBT);
        return (ImportTabActivity) follow(export);
    }

    /** The background colour of the slide menu's Import/Export entry, the current screen's. */
    private static int menuEntryColour(Activity tab) {
        // The entry's background must be a ColorDrawable, or the cast throws.
        return ((ColorDrawable) tab.findViewById(R.id.ImportExport).getBackground()).getColor();
    }

    /** Types the backup passcode into the import's authentication dialog and confirms it. */
    private static void authenticate(String backupPasscode) {
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText(backupPasscode);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
    }

    /** A backup made on another locker: passcode "2222", backup passcode "bk", accounts Bank and Mail. */
    private void backupFromAnotherLocker() throws Exception {
        // Sets the stored passcode to the hash of "2222" before seeding, so the backup's accounts
        // belong to a passcode other than the test locker's.
        new DataBaseHandler(app).deleteAllAccounts();
        new DataBaseHandler(app).updateCode(new DataFields(SHA1Encryption.SHA1("2222"), SHA1Encryption.SHA1("1111")));
        account("Bank", "me", "pw-bank", "");
        account("Mail", "me@mail.example", "pw-mail", "");
        ExportTabActivity export = start(ExportTabActivity.class);
        // Picks the new-passcode option so the backup is exported under "bk".
        click(export, R.id.newPwdRB);
        type(export, R.id.newPwdET, "bk");
        click(export, R.id.ExportBT);
        assertTrue(backup.isFile());
        // Deleting FP_DB and building the "1111" locker again leaves the backup file as the only
        // copy of these accounts.
        app.deleteDatabase("FP_DB");
        Screens.locker("1111");
    }

    @Test
    public void exportCopiesTheLockerToTodaysBackupAndShowsTheDate() throws Exception {
        account("Bank", "me", "pw-bank", "");
        ExportTabActivity export = exportTab();
        // With no backup made yet, the last-backup line is hidden.
        assertEquals(View.GONE, export.findViewById(R.id.pathTV).getVisibility());

        click(export, R.id.ExportBT);
        assertTrue(backup.isFile());
        String date = today.get(Calendar.DATE) + "-" + MONTHS[today.get(Calendar.MONTH)] + "-" + today.get(Calendar.YEAR);
        // The shown date takes the form day-MON-year, with the day not padded.
        assertEquals("Last backup date : " + date, text(export, R.id.pathTV));
        assertEquals(View.VISIBLE, export.findViewById(R.id.openLocBT).getVisibility());
        // A newly started export tab shows the same date, so the date outlives the activity that
        // made the backup.
        assertEquals("Last backup date : " + date, text(start(ExportTabActivity.class), R.id.pathTV));
    }

    @Test
    public void exportRefusesWithoutACardOrANewPasscodeAndAsksBeforeReplacing() throws Exception {
        ExportTabActivity export = exportTab();
        // The current screen's own entry in the slide menu keeps the plain menu_background colour.
        assertEquals(app.getColor(R.color.menu_background), menuEntryColour(export));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        click(export, R.id.ExportBT);
        // With the card removed, the export writes its error into newPwdError and creates no file.
        assertEquals("  SDCARD is not available.", text(export, R.id.newPwdError));
        assertFalse(backup.exists());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        click(export, R.id.newPwdRB);
        // The new-passcode option with nothing typed shows an error and writes no file.
        click(export, R.id.ExportBT);
        assertEquals(View.VISIBLE, export.findViewById(R.id.newPwdError).getVisibility());
        assertFalse(backup.exists());

        click(export, R.id.existingPwdRB);
        click(export, R.id.ExportBT);
        // With no backup yet for today, the export writes without asking.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        byte[] first = Files.readAllBytes(backup.toPath());
        account("Bank", "me", "pw-bank", "");
        click(export, R.id.ExportBT);
        // The next export on the same day asks first; Negative leaves the file byte for byte as
        // the first export wrote it, even though an account was added since then.
        assertEquals("A backup file is already exists. Do you want to replace it?",
                dialogMessage());
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        assertArrayEquals(first, Files.readAllBytes(backup.toPath()));

        account("Mail", "me@mail.example", "pw-mail", "");
        click(export, R.id.ExportBT);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("File Exported", Screens.toast());
        // After Positive, the backup is byte-identical to the app's FP_DB file, so under the
        // existing passcode the export copies the database file as it is.
        assertArrayEquals(Files.readAllBytes(app.getDatabasePath("FP_DB").toPath()), Files.readAllBytes(backup.toPath()));
    }

    @Test
    public void openLocationShowsTheBackupFolderInThePicker() throws Exception {
        ExportTabActivity export = exportTab();
        click(export, R.id.ExportBT);
        click(export, R.id.openLocBT);
        Activity picker = follow(export);
        // The backup folder now exists, so the picker opens there; File.equals compares paths, so
        // the loop finds the backup's entry.
        ListView list = ((FilePickerActivity) picker).getListView();
        boolean listed = false;
        for (int i = 0; i < list.getCount(); i++) {
            listed |= backup.equals(list.getItemAtPosition(i));
        }
        assertTrue(listed);
    }

    @Test
    public void importMergesTheBackupUnderTheCurrentPasscodeSkippingDuplicates() throws Exception {
        backupFromAnotherLocker();
        account("Bank", "me", "pw-bank", "");
        account("Home", "me", "pw-home", "");
        ImportTabActivity importTab = importTab();

        click(importTab, R.id.BrowseBT);
        // Keeps the intent that was started for a result, so the picker's result can be delivered
        // for that same request.
        Intent browse = shadowOf(importTab).peekNextStartedActivityForResult().intent;
        FilePickerActivity picker = (FilePickerActivity) follow(importTab);
        ListView list = picker.getListView();
        for (int i = 0; i < list.getCount(); i++) {
            if (backup.equals(list.getItemAtPosition(i))) {
                // The click runs onListItemClick, which finishes the picker with the chosen path;
                // receiveResult then hands that result to the import tab.
                list.performItemClick(null, i, 0);
            }
        }
        shadowOf(importTab).receiveResult(browse, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals(backup.getPath(), text(importTab, R.id.BrowseET));

        click(importTab, R.id.ImportBT);
        authenticate("bk");
        DataBaseHandler db = new DataBaseHandler(app);
        // Three accounts remain: Bank and Home from this locker and Mail from the backup; the
        // backup's Bank is skipped as a duplicate.
        assertEquals(3, db.getAllFields().size());
        assertEquals("pw-mail", password("Mail"));
        assertEquals("pw-bank", password("Bank"));
        // After a successful import the tab opens HomeActivity.
        assertEquals(HomeActivity.class.getName(), started(importTab).getComponent().getClassName());
    }

    @Test
    public void importRefusesAnEmptyPathANonDbFileAndAWrongBackupPasscode() throws Exception {
        backupFromAnotherLocker();
        ImportTabActivity importTab = importTab();
        assertEquals(app.getColor(R.color.menu_background), menuEntryColour(importTab));

        click(importTab, R.id.ImportBT);
        // The error texts begin with two spaces.
        assertEquals("  Choose File to Import/Restore.", text(importTab, R.id.PathErrorTV));
        // A path to a file that is not a .db backup, here one that is never created, is refused as
        // invalid.
        type(importTab, R.id.BrowseET, new File(folder, "plain.txt").getPath());
        click(importTab, R.id.ImportBT);
        assertEquals("  Invalid File", text(importTab, R.id.PathErrorTV));

        type(importTab, R.id.BrowseET, backup.getPath());
        click(importTab, R.id.ImportBT);
        // A wrong backup passcode fails authentication, and nothing is imported.
        authenticate("not-bk");
        assertEquals("  Authentication Failed", text(importTab, R.id.PathErrorTV));
        assertTrue(new DataBaseHandler(app).getAllFields().isEmpty());
    }

    @Test
    public void restoreReplacesTheLockerWithTheBackupAndReturnsToLogin() throws Exception {
        backupFromAnotherLocker();
        account("Home", "me", "pw-home", "");
        ImportTabActivity importTab = importTab();
        // The Restore and Import options exclude each other.
        click(importTab, R.id.RestoreRB);
        assertFalse(((RadioButton) importTab.findViewById(R.id.ImportRB)).isChecked());
        type(importTab, R.id.BrowseET, backup.getPath());
        click(importTab, R.id.ImportBT);
        authenticate("bk");
        // Restore asks for confirmation only after the backup passcode is accepted.
        assertEquals("RESTORE will delete all your existing data.\nDo you want to continue?",
                dialogMessage());
        clickDialog(DialogInterface.BUTTON_POSITIVE);

        DataBaseHandler db = new DataBaseHandler(app);
        // Only the backup's two accounts remain, Home is gone, and the stored passcode is the
        // backup's "2222", so the user next logs in at LoginActivity with that passcode.
        assertEquals(2, db.getAllFields().size());
        assertTrue(db.getSimilarFields("Home").isEmpty());
        assertEquals(SHA1Encryption.SHA1("2222"), db.readCode());
        assertEquals(LoginActivity.class.getName(), started(importTab).getComponent().getClassName());
    }
}
