/*
 * Tests the activity shown when an alarm goes off: what it displays and plays, how snooze and
 * dismiss schedule the next alarm and update the count in snooze_times, and how force_snooze and a
 * test alarm change which buttons appear. Setup stores a place and the default tone, and registers
 * that tone with the shadow media player so playback can start. Each ring builds and sets up a new
 * activity, and its dialog is read back through Device.latestDialog.
 */
package com.fennorex.sunrisealarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The alarm screen, its buttons and the rules that show them. */
@RunWith(RobolectricTestRunner.class)
public class SunriseAlarmDialogTest {
    /**
     * One minute in milliseconds, used for the bounds on snooze triggers.
     */
    private static final long MINUTE = 60 * 1000L;

    private Application app;
    private SharedPreferences prefs;
    private ShadowAlarmManager alarms;

    @Before
    public void alarmSet() {
        app = RuntimeEnvironment.getApplication();
        prefs = Device.prefs();
        prefs.edit().putString("lat", "52.52").putString("long", "13.405")
                .putString("alarm_tone_music", Device.DEFAULT_TONE.toString()).commit();
        Device.addTone(Device.DEFAULT_TONE);
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private ActivityController<SunriseAlarmDialog> ring() {
        return Robolectric.buildActivity(SunriseAlarmDialog.class).setup();
    }

    private static boolean hasButton(int which) {
        // A hidden button still exists in the dialog, so visibility, not presence, tells whether
        // the button is offered.
        return Device.latestDialog().getButton(which).getVisibility() == View.VISIBLE;
    }

    @Test
    public void alarmScreenRingsAndSnoozes() {
        prefs.edit().putInt("alarm_volume", 60).putString("snooze_duration", "10").putInt("snooze_times", 2).commit();
        SunriseAlarmDialog activity = ring().get();

        AlertDialog dialog = Device.latestDialog();
        assertTrue(dialog.isShowing());
        // The date is the short day name, the day and the short month in the default locale.
        assertEquals(new SimpleDateFormat("EEE, d MMM").format(new Date()), ((TextView) dialog.findViewById(R.id.date)).getText().toString());
        // The time has a one- or two-digit hour, a colon, two-digit minutes, a space and a marker
        // such as AM.
        assertTrue(((TextView) dialog.findViewById(R.id.time)).getText().toString().matches("\\d{1,2}:\\d\\d \\S+"));
        assertTrue(activity.player.isPlaying());
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The stored volume is a percentage of the alarm stream's maximum, using integer division.
        // For example, with a maximum of 7 and a setting of 60, 7 * 60 / 100 gives 4.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_ALARM) * 60 / 100, audio.getStreamVolume(AudioManager.STREAM_ALARM));
        assertEquals("SNOOZE", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
        assertEquals("DISMISS", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());

        long before = System.currentTimeMillis();
        Device.press(AlertDialog.BUTTON_NEUTRAL);
        long trigger = alarms.peekNextScheduledAlarm().getTriggerAtMs();
        // The exact moment of scheduling is unknown, so the trigger is bracketed by the clock
        // before the press and after reading it, each plus ten minutes.
        assertTrue(trigger >= before + 10 * MINUTE && trigger <= System.currentTimeMillis() + 10 * MINUTE);
        // Snoozing adds one to the stored count, taking it from 2 to 3.
        assertEquals(3, prefs.getInt("snooze_times", 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void dismissSchedulesTheNextSunriseAndResetsTheCount() {
        prefs.edit().putInt("snooze_times", 2).commit();
        ring();
        Device.press(AlertDialog.BUTTON_POSITIVE);
        // No offset is stored in this class, so the expected next sunrise uses an offset of 0 and
        // is compared to the second.
        assertEquals(PrefFrag.alarmMillis(52.52, 13.405, 0) / 1000, alarms.peekNextScheduledAlarm().getTriggerAtMs() / 1000);
        // Dismiss resets the count to 0. The default of -1 makes a missing key fail the check.
        assertEquals(0, prefs.getInt("snooze_times", -1));
    }

    @Test
    public void leavingWithoutAButtonSnoozes() {
        // Destroying the screen without pressing a button counts as a snooze of the default
        // length. The check allows a minute either side of five minutes.
        ring().destroy();
        long trigger = alarms.peekNextScheduledAlarm().getTriggerAtMs();
        assertTrue(Math.abs(trigger - System.currentTimeMillis() - 5 * MINUTE) < MINUTE);
        assertEquals(1, prefs.getInt("snooze_times", 0));
    }

    @Test
    public void silentAlarmClosesLikeARingingOne() {
        prefs.edit().putInt("alarm_volume", 0).commit();
        ActivityController<SunriseAlarmDialog> controller = ring();
        // A real MediaPlayer throws when stopped before it was prepared.
        shadowOf(controller.get().player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        // With ASSERT, any invalid call on the player fails the test, so this destroy passes only
        // if the silent path makes no such call while still counting a snooze.
        controller.destroy();
        assertEquals(1, prefs.getInt("snooze_times", 0));
    }

    @Test
    public void unreadableToneRingsTheDefaultAlarmTone() {
        Uri deleted = Uri.parse("content://media/external/audio/media/42");
        // Setting the data source to this URI throws IOException in the shadow player.
        ShadowMediaPlayer.addException(DataSource.toDataSource(app, deleted), new IOException("deleted"));
        prefs.edit().putString("alarm_tone_music", deleted.toString()).commit();
        SunriseAlarmDialog activity = ring().get();
        // The data source that ends up set is the default tone, and it plays.
        assertEquals(DataSource.toDataSource(app, Device.DEFAULT_TONE), shadowOf(activity.player).getDataSource());
        assertTrue(activity.player.isPlaying());
    }

    @Test
    public void rampedVolumeStartsAtOneStep() {
        prefs.edit().putBoolean("alarm_incr_vol", true).commit();
        ring();
        // With the ramp on, the stream starts at volume 1 instead of the stored percentage.
        assertEquals(1, ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_ALARM));
    }

    @Test
    public void dismissShowsOnceSnoozedAsOftenAsForceSnoozeSays() {
        // With force_snooze at 2 and one snooze so far, dismiss stays hidden.
        prefs.edit().putString("force_snooze", "2").putInt("snooze_times", 1).commit();
        ring();
        assertTrue(hasButton(AlertDialog.BUTTON_NEUTRAL));
        assertFalse(hasButton(AlertDialog.BUTTON_POSITIVE));

        // Raising the count to 2 and ringing again shows dismiss. The latest dialog is now the new
        // one.
        prefs.edit().putInt("snooze_times", 2).commit();
        ring();
        assertTrue(hasButton(AlertDialog.BUTTON_POSITIVE));
    }

    @Test
    public void testAlarmHasOnlyDismissAndReschedulesNothing() {
        prefs.edit().putString("force_snooze", "2").commit();
        MainActivity main = Device.start();
        // The test alarm button starts the alarm screen. Its intent is passed to the built
        // activity, so the screen runs as a test alarm.
        Device.click(Device.screen(main).findPreference("test_alarm_button"));
        ActivityController<SunriseAlarmDialog> controller =
                Robolectric.buildActivity(SunriseAlarmDialog.class, shadowOf(main).getNextStartedActivity()).setup();
        // Even with force_snooze at 2 and no snoozes, a test alarm has no snooze button.
        assertFalse(hasButton(AlertDialog.BUTTON_NEUTRAL));
        Device.press(AlertDialog.BUTTON_POSITIVE);
        controller.destroy();
        // Neither the dismiss nor the later destroy schedules anything, and the count is 0.
        assertNull(alarms.peekNextScheduledAlarm());
        assertEquals(0, prefs.getInt("snooze_times", -1));
    }
}
