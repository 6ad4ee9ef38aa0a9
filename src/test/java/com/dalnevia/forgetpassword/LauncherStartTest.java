package com.dalnevia.forgetpassword;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dalnevia.forgetpassword.login.TermsAndPrivacy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as Android's launcher does: the MAIN/LAUNCHER activity is resolved from the manifest,
 * launched, and the screen that comes up is printed. README: mvn -B test -Dtest=LauncherStartTest
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherStartTest {

    @Test
    @SuppressWarnings("unchecked")
    public void launcherShowsTheTermsOnANewInstall() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity screen = Screens.start(launcher, launch);
        System.out.println("Launcher activity: " + screen.getClass().getName());
        // The login screen sends a new user on to the screen it opens
        if (shadowOf(screen).peekNextStartedActivity() != null) {
            screen = Screens.follow(screen);
        }
        System.out.println("Screen that came up: " + screen.getClass().getName());
        assertEquals(TermsAndPrivacy.class, screen.getClass());
    }
}
