/*
 * Runs when the scheduled alarm fires. If today's weekday name is in the excluded-days set, it
 * recomputes the next alarm time from the stored location and offset and schedules it. Otherwise
 * it opens the alarm dialog, whose buttons and close handling then schedule the next alarm.
 */
package com.fennorex.sunrisealarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class SunriseAlarm extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
        Set<String> excludedDays = prefs.getStringSet("exclude_days", new HashSet<String>());
        Calendar calendar = Calendar.getInstance();
        // Locale.US gives English day names such as "Monday", so the result does not change with
        // the device language.
        SimpleDateFormat dayTime = new SimpleDateFormat("EEEE", Locale.US);
        String day = dayTime.format(calendar.getTime());

        // Check whether we should start the alarm today.
        if (excludedDays.contains(day)) {
            // We're not running the alarm today, but reschedule it
            double lat = Double.parseDouble(prefs.getString("lat", ""));
            double lon = Double.parseDouble(prefs.getString("long", ""));
            Integer offset = prefs.getInt("alarm_offset2", 0);
            long alarmMillis = PrefFrag.alarmMillis(lat, lon, offset);
            PrefFrag.scheduleAlarm(context, alarmMillis);
        } else {
            // Start the alarm dialog.
            Intent dlgIntent = new Intent(context, SunriseAlarmDialog.class);
            // A receiver has no task of its own, so starting an activity from it needs
            // FLAG_ACTIVITY_NEW_TASK.
            dlgIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(dlgIntent);
        }
    }
}
