package com.fennorex.sunrisealarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

// Broadcast receiver to enable the alarm at boot.
public class On_Boot extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // This name is the app's default shared preferences file, so values saved from the
        // preferences screen are read here.
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
        boolean enabled = prefs.getBoolean("alarm_enabled", false);
        // When the alarm is disabled, nothing is scheduled after boot.
        if (enabled)
        {
            // First get lat/long and calculate when the alarm should go off
            double lat  = Double.parseDouble(prefs.getString("lat",  ""));
            // Coordinates are stored as strings and must parse as doubles.
            double lon  = Double.parseDouble(prefs.getString("long", ""));
            Integer offset = prefs.getInt("alarm_offset2", 0);
            long alarmMillis = PrefFrag.alarmMillis(lat, lon, offset);

            // Alarms set with AlarmManager are cleared by a reboot, so the next one is set again
            // here.
            PrefFrag.scheduleAlarm(context, alarmMillis);
        }
    }
}
