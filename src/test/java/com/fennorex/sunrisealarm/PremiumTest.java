/*
 * Checks how the premium-only entries behave with and without premium. Without it, their change
 * listeners refuse new values, the stored value stays, and an upgrade dialog appears. That
 * dialog's button, like the upgrade entry, reaches billing, which reports an error in the test
 * host. With premium, which is turned on by eight about taps and a fresh start, the icons and the
 * upgrade entry are gone and the same changes are accepted.
 */
package com.fennorex.sunrisealarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.preference.ListPreference;
import android.preference.PreferenceScreen;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Premium-only settings and billing. */
@RunWith(RobolectricTestRunner.class)
public class PremiumTest {
    /**
     * Each of these entries shows an icon and refuses changes while premium is off.
     */
    private static final String[] PREMIUM_KEYS = {"snooze_duration", "exclude_days", "force_snooze", "alarm_incr_vol"};

    @Test
    public void unpaidGetsThePromptAndKeepsTheValue() {
        MainActivity activity = Device.start();
        PreferenceScreen screen = Device.screen(activity);
        assertEquals("Sunrise Alarm", activity.getTitle().toString());
        for (String key : PREMIUM_KEYS) {
            assertNotNull(key, screen.findPreference(key).getIcon());
        }

        for (String key : PREMIUM_KEYS) {
            // The switch gets a Boolean and the other three get a one-element set. A false result
            // means the listener refused the change.
            assertFalse(key, Device.change(screen.findPreference(key), key.equals("alarm_incr_vol") ? true : Collections.singleton("Monday")));
        }
        // The refused change leaves the list value at 5.
        assertEquals("5", ((ListPreference) screen.findPreference("snooze_duration")).getValue());
        // The latest dialog is the upgrade prompt.
        assertEquals("Upgrade to Premium", shadowOf(Device.latestDialog()).getTitle());

        Device.press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("onBillingError :3", ShadowToast.getTextOfLatestToast());
        // Resetting clears the toast, so the next assertion shows that the upgrade entry produces
        // its own toast.
        ShadowToast.reset();
        Device.click(screen.findPreference("upgrade_button"));
        assertEquals("onBillingError :3", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void premiumTakesTheChanges() {
        MainActivity activity = Device.start();
        for (int i = 0; i < 8; i++) {
            Device.click(Device.screen(activity).findPreference("about_button"));
        }
        // The taps finish the old activity, so the checks run against a newly started one.
        activity = Device.start();
        PreferenceScreen screen = Device.screen(activity);
        assertNull(screen.findPreference("upgrade_button"));
        assertEquals("Sunrise Alarm Premium", activity.getTitle().toString());
        assertNull(screen.findPreference("snooze_duration").getIcon());

        assertTrue(Device.change(screen.findPreference("snooze_duration"), "10"));
        assertTrue(Device.change(screen.findPreference("force_snooze"), "2"));
        assertTrue(Device.change(screen.findPreference("exclude_days"), Collections.singleton("Monday")));
        // The exclude summary is the set's string form, [Monday].
        assertEquals("[Monday]", screen.findPreference("exclude_days").getSummary());
        assertTrue(Device.change(screen.findPreference("alarm_incr_vol"), true));
        // Turning the ramp on disables the fixed volume entry, and turning it off enables it
        // again.
        assertFalse(screen.findPreference("alarm_volume").isEnabled());
        assertTrue(Device.change(screen.findPreference("alarm_incr_vol"), false));
        assertTrue(screen.findPreference("alarm_volume").isEnabled());
    }
}
