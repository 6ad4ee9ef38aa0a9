package com.dalnevia.forgetpassword;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dalnevia.forgetpassword.database.DataBaseHandler;
import com.dalnevia.forgetpassword.database.DataFields;
import com.dalnevia.forgetpassword.login.LoginActivity;
import com.dalnevia.forgetpassword.mainactivities.HomeActivity;
import com.dalnevia.forgetpassword.utility.AES128EncryptionDecryption;
import com.dalnevia.forgetpassword.utility.SHA1Encryption;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.TimeUnit;

/** Moves through the app's screens the way Android does: each started intent becomes the next screen. */
public final class Screens {

    private Screens() {
    }

    private static final Map<Activity, ActivityController<?>> controllers = new WeakHashMap<>();

    public static <T extends Activity> T start(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        controllers.put(controller.get(), controller);
        return controller.get();
    }

    public static ActivityController<?> controller(Activity screen) {
        return controllers.get(screen);
    }

    public static <T extends Activity> T start(Class<T> screen) {
        return start(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    /** The intent that the screen started last, or null. */
    public static Intent started(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    /** Opens the screen that the given one started: the current screen pauses and stops first. */
    @SuppressWarnings("unchecked")
    public static Activity follow(Activity from) throws ClassNotFoundException {
        Intent intent = started(from);
        if (intent == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " started no screen");
        }
        if (!from.isFinishing()) {
            controllers.get(from).pause().stop();
        }
        Class<? extends Activity> next = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return start(next, intent);
    }

    /** Logs in from the launcher with the passcode and returns the home screen that opens. */
    public static HomeActivity login(String passcode) throws Exception {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.LoginPassCode, passcode);
        click(login, R.id.LoginSubmitCode);
        HomeActivity home = (HomeActivity) follow(login);
        ShadowLooper.idleMainLooper();
        return home;
    }

    /** A locker whose terms are accepted and whose passcode is the given one. */
    public static void locker(String passcode) throws Exception {
        DataBaseHandler db = new DataBaseHandler(RuntimeEnvironment.getApplication());
        db.addEUAStatus("Accepted");
        db.addCode(new DataFields(SHA1Encryption.SHA1(passcode)));
    }

    /** Stores an account the way the Add screen does: the password encrypted under the passcode's key. */
    public static void account(String name, String username, String password, String addInfo) throws Exception {
        DataBaseHandler db = new DataBaseHandler(RuntimeEnvironment.getApplication());
        String key = AES128EncryptionDecryption.keyGenerator(db.readCode());
        db.addField(new DataFields(name, username, AES128EncryptionDecryption.encrypt(key, password), addInfo));
    }

    /** The password of the named account, decrypted under the current passcode's key. */
    public static String password(String name) throws Exception {
        DataBaseHandler db = new DataBaseHandler(RuntimeEnvironment.getApplication());
        DataFields account = db.getSimilarFields(name).get(0);
        return AES128EncryptionDecryption.decrypt(AES128EncryptionDecryption.keyGenerator(db.readCode()), account.getPwd());
    }

    public static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Taps the screen's menu button and lets the half-second slide finish. */
    public static void slideMenu(Activity screen, int menuButton) {
        screen.findViewById(menuButton).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    public static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Taps a button of the alert dialog shown last: DialogInterface.BUTTON_POSITIVE and the like. */
    public static void clickDialog(int button) {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The message of the alert dialog shown last. */
    public static String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** The text of the toast shown last, made by CustomToast or by Toast.makeText. */
    public static String toast() {
        View view = ShadowToast.getLatestToast().getView();
        if (view != null && view.findViewById(R.id.text) != null) {
            return ((TextView) view.findViewById(R.id.text)).getText().toString();
        }
        return ShadowToast.getTextOfLatestToast();
    }
}
