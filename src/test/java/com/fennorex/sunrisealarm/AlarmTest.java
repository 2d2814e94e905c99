/*
 * Checks how the alarm gets scheduled: through the settings switch, when the screen is reopened,
 * when the alarm fires on a normal day or an excluded day, and after a boot broadcast. Each test
 * begins with a known place, an offset and an exclude set that placeKnown writes to the shared
 * preferences. Scheduled alarms are read back through the shadow of the system AlarmManager. The
 * expected trigger is recomputed with PrefFrag.alarmMillis from the same latitude, longitude and
 * offset that the setup stores, and the two are compared to the second.
 */
package com.fennorex.sunrisealarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** The alarm switch, the fired alarm and a reboot. */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
    private Application app;
    private SharedPreferences prefs;
    /**
     * Shadow of the real AlarmManager. peekNextScheduledAlarm gives null when nothing is
     * scheduled, and the cancel and boot checks rely on that.
     */
    private ShadowAlarmManager alarms;

    @Before
    public void placeKnown() {
        app = RuntimeEnvironment.getApplication();
        prefs = Device.prefs();
        // commit writes synchronously, so these values are in place before the activity or a
        // receiver reads them. The offset of -15 must match the third argument in expectedAlarm.
        // The empty exclude set keeps today from being excluded.
        prefs.edit().putString("lat", "52.52").putString("long", "13.405").putString("address", "Berlin")
                .putInt("alarm_offset2", -15).putStringSet("exclude_days", Collections.emptySet()).commit();
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /** The alarm time to the second (its milliseconds are those of the clock when it was computed). */
    private static long expectedAlarm() {
        // Dividing by 1000 drops the milliseconds, so a trigger computed a moment later by the
        // code under test still compares equal. For example, 1700000000123 and 1700000000456 both
        // give 1700000000.
        return PrefFrag.alarmMillis(52.52, 13.405, -15) / 1000;
    }

    @Test
    public void switchSchedulesAndCancelsTheAlarmClock() {
        PreferenceScreen screen = Device.screen(Device.start());
        SwitchPreference alarm = (SwitchPreference) screen.findPreference("alarm_enabled");
        assertTrue(alarm.isEnabled());

        // change calls the switch's listener directly. true means the listener accepted the value,
        // and this path reaches the scheduling, the summary and the locking of other entries.
        assertTrue(Device.change(alarm, true));
        ShadowAlarmManager.ScheduledAlarm scheduled = alarms.peekNextScheduledAlarm();
        assertEquals(expectedAlarm(), scheduled.getTriggerAtMs() / 1000);
        // The raw trigger and the AlarmClockInfo must carry the same second, which shows that the
        // alarm was set as an alarm clock.
        assertEquals(expectedAlarm(), scheduled.getAlarmClockInfo().getTriggerTime() / 1000);
        // The summary uses the default locale and the pattern E, hh:mm a, which gives text such as
        // Mon, 06:42 AM.
        assertEquals("Next Alarm: " + new SimpleDateFormat("E, hh:mm a").format(new Date(expectedAlarm() * 1000)), alarm.getSummary());
        // While the alarm is on, the offset and location entries must be disabled.
        assertFalse(screen.findPreference("alarm_offset2").isEnabled());
        assertFalse(screen.findPreference("location_button").isEnabled());

        assertTrue(Device.change(alarm, false));
        // Turning the switch off cancels the alarm and unlocks both entries again.
        assertNull(alarms.peekNextScheduledAlarm());
        assertTrue(screen.findPreference("alarm_offset2").isEnabled());
        assertTrue(screen.findPreference("location_button").isEnabled());
    }

    @Test
    public void reopeningWithTheAlarmOnReschedulesIt() {
        // Only the preference is set here and no alarm exists yet. An alarm that is scheduled
        // after the screen opens therefore shows that startup rescheduled it.
        prefs.edit().putBoolean("alarm_enabled", true).commit();
        PreferenceScreen screen = Device.screen(Device.start());
        assertEquals(expectedAlarm(), alarms.peekNextScheduledAlarm().getTriggerAtMs() / 1000);
        assertTrue(screen.findPreference("alarm_enabled").getSummary().toString().startsWith("Next Alarm: "));
        assertFalse(screen.findPreference("location_button").isEnabled());
    }

    @Test
    public void firedAlarmOpensTheAlarmScreen() {
        // Removing the key, rather than storing an empty set, checks that a missing exclude list
        // also counts as having no excluded day.
        prefs.edit().remove("exclude_days").commit(); // never chosen
        // Setting the alarm one second ahead keeps the trigger in the future. fireAlarm sends it
        // at once, whatever the time.
        PrefFrag.scheduleAlarm(app, System.currentTimeMillis() + 1000);
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        // Idling the main looper runs the receiver's queued work before the started activity is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SunriseAlarmDialog.class.getName(), started.getComponent().getClassName());
        // The alarm screen is started from a context that is not an activity, so the intent must
        // carry FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // Firing consumes the alarm, and on a day that is not excluded the receiver schedules no
        // new one.
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void firedAlarmOnAnExcludedDayOnlyReschedules() {
        // Locale.US yields the English full day name, such as Monday, which is the form the
        // exclude set holds.
        String today = new SimpleDateFormat("EEEE", Locale.US).format(new Date());
        prefs.edit().putStringSet("exclude_days", Collections.singleton(today)).commit();
        PrefFrag.scheduleAlarm(app, System.currentTimeMillis() + 1000);
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        // On an excluded day no screen starts, and the next alarm is set to the time alarmMillis
        // gives.
        assertEquals(expectedAlarm(), alarms.peekNextScheduledAlarm().getTriggerAtMs() / 1000);
    }

    @Test
    public void bootReschedulesOnlyAnEnabledAlarm() {
        // This first broadcast arrives with alarm_enabled unset, so it must schedule nothing.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(alarms.peekNextScheduledAlarm());

        prefs.edit().putBoolean("alarm_enabled", true).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(expectedAlarm(), alarms.peekNextScheduledAlarm().getTriggerAtMs() / 1000);
    }
}
