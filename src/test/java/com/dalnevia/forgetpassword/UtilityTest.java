/*
 * Tests the passcode-derived password encryption and the backup file picker. The encryption test
 * derives keys from the SHA1 of two passcodes and checks round trips, determinism and that the
 * keys stay apart. The picker test makes a uniquely named folder holding two empty files inside
 * the backup directory, then navigates into it through the picker's list and checks the result.
 * The cleanup step removes that folder and its files, and also removes the backup directory if it
 * did not exist before the test.
 */
package com.dalnevia.forgetpassword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.dalnevia.forgetpassword.utility.AES128EncryptionDecryption;
import com.dalnevia.forgetpassword.utility.FilePickerActivity;
import com.dalnevia.forgetpassword.utility.SHA1Encryption;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** The passcode hash, the password encryption and the backup file picker. */
@RunWith(RobolectricTestRunner.class)
public class UtilityTest {

    /**
     * The backup directory the picker test writes under. Whether it existed is recorded at
     * construction, so cleanup deletes it only when this test created it.
     */
    private final File backups = new File("/sdcard/ForgetPasswords");
    private final boolean backupsExisted = backups.exists();
    /**
     * System.nanoTime in the name keeps the test folder apart from real backups and from other
     * runs.
     */
    private final File folder = new File(backups, "picker-test-" + System.nanoTime());

    @After
    public void removeWhatTheTestWrote() {
        // listFiles returns null when the folder was never made, as in the encryption test, and
        // the loop is then skipped.
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        // Files are deleted first because File.delete removes only empty directories.
        folder.delete();
        if (!backupsExisted) {
            backups.delete();
        }
    }

    @Test
    public void passwordsReadBackOnlyUnderTheirOwnKey() throws Exception {
        // Keys come from keyGenerator applied to a passcode hash, the same way Screens.account
        // keys stored passwords.
        String key = AES128EncryptionDecryption.keyGenerator(SHA1Encryption.SHA1("1234"));
        String other = AES128EncryptionDecryption.keyGenerator(SHA1Encryption.SHA1("4321"));
        String stored = AES128EncryptionDecryption.encrypt(key, "s3cret pass");

        assertEquals("s3cret pass", AES128EncryptionDecryption.decrypt(key, stored));
        // The empty password must round-trip to the empty string.
        assertEquals("", AES128EncryptionDecryption.decrypt(key, AES128EncryptionDecryption.encrypt(key, "")));
        // deterministic: the update screen tells an unchanged password by encrypting it again
        assertEquals(stored, AES128EncryptionDecryption.encrypt(key, "s3cret pass"));
        // The same text under another passcode's key must not give the same stored form.
        assertNotEquals(stored, AES128EncryptionDecryption.encrypt(other, "s3cret pass"));
        // Decrypting with the wrong key may throw or return other text. Either outcome passes;
        // only getting the original text back fails.
        try {
            assertNotEquals("s3cret pass", AES128EncryptionDecryption.decrypt(other, stored));
        } catch (Exception wrongKey) {
            // a wrong key mostly fails the padding check
        }
    }

    @Test
    public void pickerOpensFoldersAndReturnsTheChosenBackupWithTheImportChoice() throws IOException {
        folder.mkdirs();
        new FileOutputStream(new File(folder, "FP_Backup.db")).close();
        new FileOutputStream(new File(folder, "notes.txt")).close();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FilePickerActivity.class);
        intent.putExtra("mRB", "restore");
        FilePickerActivity picker = Screens.start(FilePickerActivity.class, intent);
        ListView list = picker.getListView();
        // Searches the listed files for the test folder; row stays -1 if it is not listed.
        int row = -1;
        for (int i = 0; i < list.getCount(); i++) {
            if (((File) list.getItemAtPosition(i)).equals(folder)) {
                row = i;
            }
        }
        if (row < 0) {
            fail("the picker did not list " + folder);
        }
        // Clicking the folder row opens it. Only FP_Backup.db is then listed, so notes.txt is left
        // out, and clicking row 0 picks that backup.
        list.performItemClick(null, row, 0);
        assertEquals(1, list.getCount());
        list.performItemClick(null, 0, 0);

        ShadowActivity shadow = shadowOf((Activity) picker);
        // The picker must return RESULT_OK with the file's absolute path under file_path, and pass
        // back the restore choice it was given under the key FilePickerActivity.mRB.
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(new File(folder, "FP_Backup.db").getAbsolutePath(),
                shadow.getResultIntent().getStringExtra("file_path"));
        assertEquals("restore", shadow.getResultIntent().getStringExtra(FilePickerActivity.mRB));
    }
}
