/*
 * Checks under Robolectric that the app's launch intent, fetched from the package manager as a
 * launcher would, names MainActivity, and that every button on the start menu and on the help
 * screen starts the expected activity. Screens are built with Screens.open; assertButtonOpens
 * clicks a button and reads the intent that the screen's shadow recorded.
 */
package com.gardenor.musiccompositiontools;

import static com.gardenor.musiccompositiontools.Screens.open;
import static com.gardenor.musiccompositiontools.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * Each call takes the next recorded intent off the shadow, so calls in a row on one screen
     * check one button after another. A click that starts nothing leaves null, and the comparison
     * then fails with an exception.
     */
    private static void assertButtonOpens(final Activity screen, final int buttonId, final Class<?> opened) {
        screen.findViewById(buttonId).performClick();
        final Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(opened.getName(), next.getComponent().getClassName());
    }

    @Test
    public void theLauncherOpensTheStartMenuWhoseButtonsOpenEachScreen() {
        final Context context = RuntimeEnvironment.getApplication();
        final Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        // Passing the launch intent starts the menu the way the launcher would.
        final Activity menu = open(MainActivity.class, launch);
        assertButtonOpens(menu, R.id.chords_in_scale_button, ChordsFromScaleToolActivity.class);
        assertButtonOpens(menu, R.id.common_notes_and_chords_button, IntersectionOfTwoScalesToolActivity.class);
        assertButtonOpens(menu, R.id.notes_to_scales_button, NotesToScalesToolActivity.class);
        assertButtonOpens(menu, R.id.help_and_notes_button, HelpAndNotesActivity.class);
    }

    @Test
    public void theHelpScreenOpensEachTool() {
        // Null gives a bare start with no extras.
        final Activity help = open(HelpAndNotesActivity.class, null);
        assertEquals(help.getString(R.string.help_text), text(help.findViewById(R.id.help_text)));
        assertButtonOpens(help, R.id.help_chords_in_scale_button, ChordsFromScaleToolActivity.class);
        assertButtonOpens(help, R.id.help_common_notes_and_chords_button, IntersectionOfTwoScalesToolActivity.class);
        assertButtonOpens(help, R.id.help_notes_to_scales_button, NotesToScalesToolActivity.class);
    }
}
