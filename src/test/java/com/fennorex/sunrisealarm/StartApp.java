package com.fennorex.sunrisealarm;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as a user does on a fresh install, with Robolectric as its host, and prints what
 * the screen shows. Not a test (surefire's default run leaves it out): the README's start command
 * runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        MainActivity activity = Device.start();
        System.out.println("== " + activity.getTitle() + " ==");
        PreferenceScreen screen = Device.screen(activity);
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            Preference preference = screen.getPreference(i);
            System.out.println("* " + preference.getTitle()
                    + (preference.getSummary() == null ? "" : ("\n" + preference.getSummary()).replace("\n", "\n    ")));
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof AlertDialog && dialog.isShowing()) {
            ShadowAlertDialog shown = shadowOf((AlertDialog) dialog);
            System.out.println("[dialog] " + shown.getTitle() + "\n" + shown.getMessage());
            for (int which : new int[] {AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_POSITIVE}) {
                CharSequence text = ((AlertDialog) dialog).getButton(which).getText();
                if (text != null && text.length() > 0) {
                    System.out.println("[" + text + "]");
                }
            }
        }
    }
}
