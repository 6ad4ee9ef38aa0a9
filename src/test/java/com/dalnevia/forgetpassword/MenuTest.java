/*
 * Checks the slide menu on home and the other screens, the exit dialog, and the help and about
 * screens, all on top of the 1234 locker set up before each test. Menu state is read from the
 * static HomeActivity.menuOut and from the visibility of the MenuLL view. The key and slideMenu
 * helpers idle the main looper for a second, so the slide animation ends before anything is
 * asserted. Screens reached by a click are checked through the intent that the screen started,
 * without being opened.
 */
package com.dalnevia.forgetpassword;

import static com.dalnevia.forgetpassword.Screens.account;
import static com.dalnevia.forgetpassword.Screens.click;
import static com.dalnevia.forgetpassword.Screens.login;
import static com.dalnevia.forgetpassword.Screens.slideMenu;
import static com.dalnevia.forgetpassword.Screens.start;
import static com.dalnevia.forgetpassword.Screens.started;
import static com.dalnevia.forgetpassword.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.dalnevia.forgetpassword.login.LoginActivity;
import com.dalnevia.forgetpassword.mainactivities.AboutUsActivity;
import com.dalnevia.forgetpassword.mainactivities.AddFieldActivity;
import com.dalnevia.forgetpassword.mainactivities.ChangeCodeActivity;
import com.dalnevia.forgetpassword.mainactivities.ExportTabActivity;
import com.dalnevia.forgetpassword.mainactivities.HelpActivity;
import com.dalnevia.forgetpassword.mainactivities.HomeActivity;
import com.dalnevia.forgetpassword.mainactivities.ImportTabActivity;
import com.dalnevia.forgetpassword.mainactivities.UpdateFieldDataActivity;
import com.dalnevia.forgetpassword.utility.CustomDialog;
import com.dalnevia.forgetpassword.utility.SavedState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The slide menu, exit, help and about. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    @Before
    public void locker() throws Exception {
        Screens.locker("1234");
    }

    /**
     * Calls onKeyDown directly, then runs a second of main-looper time so that any menu slide the
     * key triggers completes.
     */
    private static void key(Activity screen, int keyCode) {
        screen.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /**
     * Pops the next started intent and fails with a null pointer when the screen started nothing.
     */
    private static String startedScreen(Activity from) {
        return started(from).getComponent().getClassName();
    }

    @Test
    public void menuSlidesOutFromItsButtonAndTheMenuKeyAndBackClosesItFirst() throws Exception {
        HomeActivity home = login("1234");
        View menu = home.findViewById(R.id.MenuLL);
        // The menu starts hidden as INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, menu.getVisibility());

        slideMenu(home, R.id.hmMenuButton);
        assertTrue(HomeActivity.menuOut);
        assertEquals(View.VISIBLE, menu.getVisibility());
        // Back while the menu is out only closes it, and no exit dialog appears.
        key(home, KeyEvent.KEYCODE_BACK);
        assertFalse(HomeActivity.menuOut);
        assertEquals(View.INVISIBLE, menu.getVisibility());
        assertNull(ShadowDialog.getLatestDialog());

        // The hardware menu key opens the same menu as the button.
        key(home, KeyEvent.KEYCODE_MENU);
        assertTrue(HomeActivity.menuOut);
        click(home, R.id.ChangeCodeBT);
        assertEquals(ChangeCodeActivity.class.getName(), startedScreen(home));
    }

    @Test
    public void homesMenuEntriesOpenTheirScreens() {
        int[] entries = {R.id.ImportExport, R.id.HelpBT, R.id.AboutUsBT};
        Class<?>[] screens = {ExportTabActivity.class, HelpActivity.class, AboutUsActivity.class};
        // Each entry gets a freshly started home screen. A click before the menu slides out must
        // start nothing; the same click afterwards must start the paired screen.
        for (int i = 0; i < entries.length; i++) {
            HomeActivity home = start(HomeActivity.class);
            click(home, entries[i]);
            assertNull("entries act only while the menu is out", started(home));
            slideMenu(home, R.id.hmMenuButton);
            click(home, entries[i]);
            assertEquals(screens[i].getName(), startedScreen(home));
        }
    }

    @Test
    public void everyScreensMenuSlidesOutAndLeadsHome() throws Exception {
        account("Bank", "me", "pw", "");
        Intent update = new Intent(RuntimeEnvironment.getApplication(), UpdateFieldDataActivity.class)
                .putExtra("id", 1).putExtra("iSiteName", "Bank").putExtra("iUname", "me")
                .putExtra("iPwd", "pw").putExtra("iAddInfo", "");
        // The two arrays run in parallel, pairing each screen with its own menu button id. Add and
        // update share afMenuButton, export and import share hmMenuButton, and every one of these
        // menus must offer HomeBT.
        Activity[] screens = {start(AddFieldActivity.class), start(UpdateFieldDataActivity.class, update),
                start(ChangeCodeActivity.class), start(ExportTabActivity.class), start(ImportTabActivity.class),
                start(HelpActivity.class)};
        int[] menuButtons = {R.id.afMenuButton, R.id.afMenuButton, R.id.ccMenuButton, R.id.hmMenuButton,
                R.id.hmMenuButton, R.id.hpMenuButton};
        for (int i = 0; i < screens.length; i++) {
            slideMenu(screens[i], menuButtons[i]);
            assertEquals(View.VISIBLE, screens[i].findViewById(R.id.MenuLL).getVisibility());
            click(screens[i], R.id.HomeBT);
            // The screen's simple name is the assertion message, so a failure names the screen
            // that broke.
            assertEquals(screens[i].getClass().getSimpleName(), HomeActivity.class.getName(), startedScreen(screens[i]));
        }
    }

    @Test
    public void exitAsksAndOnlyYesSendsTheAppAwayLocked() throws Exception {
        HomeActivity home = login("1234");
        // Back on home with the menu in opens the exit dialog. Pressing No closes it and keeps the
        // task in front.
        key(home, KeyEvent.KEYCODE_BACK);
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit instanceof CustomDialog && exit.isShowing());
        exit.findViewById(R.id.btn_no).performClick();
        assertFalse(exit.isShowing());
        assertFalse(shadowOf(home).isTaskMovedToBack());

        slideMenu(home, R.id.hmMenuButton);
        // Exit from the menu shows the same dialog, and Yes moves the task to the back.
        click(home, R.id.ExitBT);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        assertTrue(shadowOf(home).isTaskMovedToBack());
        // Android then pauses the screen that went to the background
        Screens.controller(home).pause();
        // That pause records HomeActivity as the saved state and starts the lock screen, the same
        // path leaveAndComeBack checks for other screens.
        assertEquals("HomeActivity", SavedState.getState(home));
        assertEquals(LoginActivity.class.getName(), startedScreen(home));
    }

    @Test
    public void helpRowsWriteToSupportShareTheAppOpenTheFacebookPageAndAboutUs() {
        HelpActivity help = start(HelpActivity.class);
        // The support row starts a chooser that wraps an email intent, whose body includes the
        // device model on the Phone Model line.
        click(help, R.id.emRL);
        Intent chooser = started(help);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", email.getType());
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("Phone Model         - " + android.os.Build.MODEL));

        // The share row also goes through a chooser, this time wrapping a plain-text intent.
        click(help, R.id.frndRL);
        Intent share = started(help).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());

        // The page row opens a VIEW intent on a fixed address.
        click(help, R.id.fbRL);
        Intent page = started(help);
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://www.facebook.com/examplepage", page.getDataString());

        // The last help row opens About Us.
        click(help, R.id.helpRL);
        assertEquals(AboutUsActivity.class.getName(), startedScreen(help));
    }

    @Test
    public void aboutShowsItsTextAndOkClosesItWithoutLocking() {
        AboutUsActivity about = start(AboutUsActivity.class);
        String shown = text(about, R.id.aboutusDesc);
        assertTrue(shown.contains("About Us") && !shown.contains("<"));
        // OK finishes about, and the pause that follows must start no lock screen, unlike leaving
        // a screen that is not finishing.
        click(about, R.id.abOk);
        assertTrue(about.isFinishing());
        Screens.controller(about).pause();
        assertNull(started(about));
    }
}
