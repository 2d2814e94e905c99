/*
 * Settings screen for a sunrise alarm: it finds the device location, turns tomorrow's sunrise plus
 * a user offset into an alarm time, and schedules or cancels that alarm with AlarmManager.
 * onCreate calls loadPreferences only once storage read access is already granted. loadPreferences
 * binds the preference entries, attaches their listeners and builds the location client, which
 * connects only when requestLocation runs. Location flows from onConnected or onLocationChanged
 * into the latitude and longitude fields, then through saveLocation into SharedPreferences, where
 * the alarm code reads it back. The premium flag starts false and is set only from the billing
 * callback, and four settings listeners read it to accept or reject a change.
 */
package com.fennorex.sunrisealarm;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import c.c.a.a.a.c_2;
import c.c.a.a.a.h;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.luckycatlabs.sunrisesunset.SunriseSunsetCalculator;
import com.pavelsikun.seekbarpreference.SeekBarPreference;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

/**
 * The fragment is also its own Play Services connection and location listener, so apiClient and
 * the fused location calls pass `this` and results come back into the methods below.
 */
public class PrefFrag extends PreferenceFragment implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {
    private ListPreference snoozeDuration;
    private Preference alarmTone;
    private Preference locationButton;
    Preference rateButton;
    Preference upgradeButton;
    private Preference aboutButton;
    private SwitchPreference alarmEnabled;
    CheckBoxPreference incrementVolume;
    private SeekBarPreference alarmVolume;
    private SeekBarPreference alarmOffset;
    private ListPreference forceSnooze;
    private MultiSelectListPreference excludeDays;
    private SharedPreferences prefs;
    private GoogleApiClient apiClient;
    /**
     * Stays 0 until a saved location is parsed in loadPreferences or a fix arrives; alarmMillis
     * and updateSummary read these two fields directly, not the stored strings.
     */
    double latitude = 0;
    double longitude = 0;
    private LocationRequest locationRequest;
    PreferenceScreen screen;
    /**
     * Time of the first tap in the current run of taps on the about entry; 0 means no run has
     * started.
     */
    long lastTapTime;
    /**
     * Number of about-entry taps in the current run; it is cleared together with lastTapTime.
     */
    byte tapCount;
    /**
     * Created near the end of loadPreferences, so it stays null when that method has not run;
     * onDestroy checks for that.
     */
    c_2 billing;

    /**
     * Read by the snooze duration, excluded days, force snooze and increasing volume listeners;
     * until the billing callback sets it, every change to those settings opens the upgrade dialog
     * instead.
     */
    private boolean premium = false;

    /**
     * Splits the "HH:mm" sunrise text, adds the offset in minutes and folds the sum back into a
     * valid clock time, one hour per loop pass. Example: sunrise "06:10" with offset -25 gives -15
     * minutes, one pass makes it 45 and hours 5, so 05:45. With offset 130 the sum is 140: the
     * first pass gives 80 and hour 7, the second 20 and hour 8, so 08:20. Hours wrap at 24 in
     * either direction, so 23:50 plus 20 minutes becomes 00:10.
     */
    public static long alarmMillis(double latitude, double longitude, Integer alarmOffset) {
        String sunriseTimeText = sunriseTimeText(latitude, longitude);
        String[] sunriseTime = sunriseTimeText.split(":");
        Integer sunriseHours = Integer.parseInt(sunriseTime[0]);
        Integer sunriseMinutes = Integer.parseInt(sunriseTime[1]) + alarmOffset;
        while (true) {
            if (sunriseMinutes < 0) {
                sunriseMinutes += 60;
                sunriseHours -= 1;
            } else if (sunriseMinutes >= 60) {
                sunriseMinutes -= 60;
                sunriseHours += 1;
            }
            if (sunriseHours >= 24) {
                sunriseHours -= 24;
            }
            if (sunriseHours < 0) {
                sunriseHours += 24;
            }
            // The loop ends only once the minutes land in 0 to 59, which is why an offset larger
            // than an hour still terminates.
            if (sunriseMinutes >= 0 && sunriseMinutes < 60) {
                break;
            }
        }
        // Starts from the current date and time, so the hour and minute are placed on today's date
        // even though the sunrise text belongs to tomorrow.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, sunriseHours);
        calendar.set(Calendar.MINUTE, sunriseMinutes);
        calendar.set(Calendar.SECOND, 0);
        long calmillis = calendar.getTimeInMillis();
        // Alarms less than five minutes ahead are moved to the next day
        if (calmillis < System.currentTimeMillis() + (5 * 60 * 1000)) {
            // Adds exactly one day in milliseconds. Example: at 07:00 a computed 05:45 lies in the
            // past, so it moves to 05:45 the next day; at 05:43 the same 05:45 is under five
            // minutes away and also moves.
            calmillis = calmillis + (24 * 60 * 60 * 1000);
        }
        return calmillis;
    }

    /**
     * Builds a calculator for the given coordinates in the device's default time zone and asks for
     * the official sunrise on the date 24 hours from now. alarmMillis depends on the returned text
     * having hours and minutes separated by a colon.
     */
    public static String sunriseTimeText(double latitude, double longitude) {
        app.geo.LatLng latLng = new app.geo.LatLng(latitude, longitude);
        SunriseSunsetCalculator sunCalculator = new SunriseSunsetCalculator(latLng, TimeZone.getDefault());
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.HOUR, 24);
        String officialSunriseTime = sunCalculator.getOfficialSunriseForDate(cal);
        return officialSunriseTime;

    }

    /**
     * Records a readable label for the alarm, then registers a broadcast to SunriseAlarm at the
     * given wall-clock time. The preferences file name is the package name plus "_preferences",
     * the default file behind the preference widgets, so loadPreferences can show next_alarm_text
     * later.
     */
    public static void scheduleAlarm(Context context, long calendarMillis) {
        final SharedPreferences prefs = context
                .getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);

        Date dt = new Date(calendarMillis);
        SharedPreferences.Editor editor = prefs.edit();
        // Twelve-hour label with day name, for example "Mon, 05:45 AM"; the same pattern is used
        // for the alarm switch summary.
        SimpleDateFormat sdf = new SimpleDateFormat("E, hh:mm a");
        editor.putString("next_alarm_text", sdf.format(dt));
        editor.apply();

        AlarmManager alarmMgr1 = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent1 = new Intent(context, SunriseAlarm.class);
        // Request code 0 and an explicit SunriseAlarm intent, the same as in cancelAlarm, so that
        // both refer to one PendingIntent and a new schedule replaces the old one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent1, 0);

        // From API 21 setAlarmClock registers the alarm as a user-visible alarm clock, with no
        // activity attached for showing it.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            alarmMgr1.setAlarmClock(new AlarmManager.AlarmClockInfo(calendarMillis, null),
                    pendingIntent);
        } else {
            // Below API 21 the ALARM_CHANGED broadcast is sent before the alarm is set; API 19 and
            // 20 use setExact and anything older uses set.
            broadcastAlarmChanged(context, true);
            if (android.os.Build.VERSION.SDK_INT >= 19) {
                alarmMgr1.setExact(AlarmManager.RTC_WAKEUP, calendarMillis,
                        pendingIntent);
            } else {
                alarmMgr1.set(AlarmManager.RTC_WAKEUP, calendarMillis,
                        pendingIntent);
            }
        }
    }

    /**
     * Sends the ALARM_CHANGED action with an alarmSet boolean extra; in this file it is called
     * only below API 21, with true when scheduling and false when cancelling.
     */
    protected static void broadcastAlarmChanged(Context context, boolean alarmSet) {
        Intent intent = new Intent("android.intent.action.ALARM_CHANGED");
        intent.putExtra("alarmSet", alarmSet);
        context.sendBroadcast(intent);
    }

    /**
     * Reads the latitude and longitude fields, so callers must store the new coordinates in them
     * first. Both callers, saveLocation and the saved-location branch in loadPreferences, do that.
     */
    private void updateSummary(String text) {
        locationButton.setSummary(text + "\nSunrise: " + sunriseTimeText(latitude, longitude));
    }

    /**
     * On API 19 and later it reads LOCATION_MODE; if that setting is missing, locationMode stays
     * 0, which equals LOCATION_MODE_OFF, so the result is false. On older versions any non-empty
     * list of allowed providers counts as enabled.
     */
    public static boolean isLocationEnabled(Context context) {
        int locationMode = 0;
        String locationProviders;

        if (Build.VERSION.SDK_INT >= 19) {
            try {
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
            return locationMode != Settings.Secure.LOCATION_MODE_OFF;
        } else {
            locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }
    }

    /**
     * Chooses a vendor settings activity by Build.MANUFACTURER, compared without regard to case.
     * The activity is started only when the package manager resolves the intent, and any exception
     * is logged instead of thrown.
     */
    private void openAutoStartSettings() {
        try {
            Intent intent = new Intent();
            String manufacturer = android.os.Build.MANUFACTURER;
            if ("xiaomi".equalsIgnoreCase(manufacturer)) {
                intent.setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"));
            } else if ("oppo".equalsIgnoreCase(manufacturer)) {
                intent.setComponent(new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"));
            } else if ("vivo".equalsIgnoreCase(manufacturer)) {
                intent.setComponent(new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"));
            } else if ("Letv".equalsIgnoreCase(manufacturer)) {
                intent.setComponent(new ComponentName("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"));
            } else if ("Honor".equalsIgnoreCase(manufacturer)) {
                intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"));
            }
            // For a manufacturer outside the five names, the intent carries no component, and the
            // resolve check decides whether anything is started.
            List<ResolveInfo> list = getActivity().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (list.size() > 0) {
                startActivity(intent);
            }
        } catch (Exception e) {
            Log.e("exc", String.valueOf(e));
        }
    }

    /**
     * Runs after the coordinate fields are set. It queues the coordinates, disconnects the client
     * so a later requestLocation can connect again, reverse-geocodes one address and stores a
     * label for it. All the edits are written by the single apply at the end.
     */
    private void saveLocation() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("lat", String.valueOf(latitude));
        editor.putString("long", String.valueOf(longitude));

        String toastText = "Lat=" + latitude + " Long=" + longitude;
        apiClient.disconnect();

        Geocoder gcd = new Geocoder(getActivity(), Locale.getDefault());
        List<Address> addresses = null;
        try {
            // An IOException from the geocoder leaves addresses null, which falls through to the
            // coordinate text below.
            addresses = gcd.getFromLocation(latitude, longitude, 1);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The label joins the admin area and the locality, for example "Bavaria, Munich"; with
        // only the locality it is "Munich". With no address at all, "Lat=… Long=…" is used for
        // both the summary and the stored address.
        if (addresses != null && addresses.size() > 0) {
            String address = "";
            if (addresses.get(0).getAdminArea() != null) {
                address = addresses.get(0).getAdminArea();
            }
            if (addresses.get(0).getLocality() != null) {
                if (address != "") {
                    address = address + ", ";
                }
                address = address + addresses.get(0).getLocality();
            }

            updateSummary(address);

            editor.putString("address", address);


        } else {
            updateSummary(toastText);
            editor.putString("address", toastText);

        }
        editor.apply();
        // A location now exists, so the alarm switch, which loadPreferences disables when no
        // location is saved, can be used.
        alarmEnabled.setEnabled(true);

    }

    /**
     * Shared upgrade dialog for the gated settings. Its positive button makes the same billing.a
     * call with "sunrise_premium" as the upgrade entry, and the negative button just closes the
     * dialog.
     */
    private void showPremiumPrompt() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog materialDialog) {
                super.onPositive(materialDialog);
                billing.a(getActivity(), "sunrise_premium");
            }
        });

        builder.title("Upgrade to Premium");
        builder.content("This feature is available in Premium version. Would you like to upgrade to premium version to support development and unlock all premium features ?");
        builder.positiveText("Yes");
        builder.negativeText("No");
        builder.iconRes(R.drawable.happy_sun_premium);
        MaterialDialog dialog = builder.build();
        dialog.show();
    }

    /**
     * Rebuilds a PendingIntent equal to the one from scheduleAlarm (same component, request code
     * 0, same flags), so AlarmManager finds and removes that alarm.
     */
    public void cancelAlarm() {
        Intent intent = new Intent(getActivity(), SunriseAlarm.class);
        PendingIntent sender = PendingIntent.getBroadcast(getActivity(), 0, intent, 0);

        AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(sender);
        if (android.os.Build.VERSION.SDK_INT < 21) {
            broadcastAlarmChanged(getActivity(), false);
        }
    }

    /**
     * Only shows a toast; it does not reconnect or retry.
     */
    @Override
    public void onConnectionSuspended(int i) {
        Toast.makeText(getActivity(), "Connection Suspended to Google Play Services", Toast.LENGTH_SHORT).show();

    }


    /**
     * Sends the user to the Play Store page for Google Play Services, falling back to the web page
     * when no market handler exists.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Toast.makeText(getActivity(), "Connection Failed to Google Play Services.\nPlease Install/Update Google Play Services.", Toast.LENGTH_LONG).show();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.gms")));
        } catch (android.content.ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.gms")));
        }
    }

    /**
     * The first non-null fix ends the updates before saveLocation disconnects the client, so only
     * one location is saved per detection.
     */
    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
            saveLocation();

        }
    }

    /**
     * Uses the cached last known location when there is one. Otherwise it subscribes with
     * locationRequest, and the result arrives in onLocationChanged.
     */
    @Override
    public void onConnected(Bundle bundle) {
        Location mLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);

        if (mLocation != null) {
            latitude = mLocation.getLatitude();
            longitude = mLocation.getLongitude();
            saveLocation();

        } else {
            LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
        }
    }

    /**
     * Inflates the preference XML, binds the entries to fields, attaches their listeners, restores
     * the saved location, reschedules an active alarm and creates the billing object. Several
     * listeners read prefs and the bound fields, so those fields are set before any listener can
     * fire.
     */
    public void loadPreferences() {
        addPreferencesFromResource(R.xml.preferences);
        prefs = getActivity().getSharedPreferences(getActivity().getPackageName() + "_preferences", Context.MODE_PRIVATE);

        screen = (PreferenceScreen) getPreferenceScreen().findPreference("Preference_Screen");
        incrementVolume = (CheckBoxPreference) getPreferenceManager().findPreference("alarm_incr_vol");

        rateButton = (Preference) findPreference("rate_button");
        upgradeButton = (Preference) findPreference("upgrade_button");
        forceSnooze = (ListPreference) findPreference("force_snooze");
        locationButton = (Preference) findPreference("location_button");
        aboutButton = (Preference) findPreference("about_button");
        alarmEnabled = (SwitchPreference) findPreference("alarm_enabled");
        alarmOffset = (SeekBarPreference) findPreference("alarm_offset2");
        excludeDays = (MultiSelectListPreference) findPreference("exclude_days");
        Preference button = (Preference) getPreferenceManager().findPreference("contact_us_button");

        Preference buttonTest = (Preference) getPreferenceManager().findPreference("test_alarm_button");
        snoozeDuration = (ListPreference) findPreference("snooze_duration");
        alarmVolume = (SeekBarPreference) findPreference("alarm_volume");
        alarmTone = (Preference) findPreference("alarm_tone_music");

        Preference customPref = findPreference("seekBar1");
        SeekBarPreference volume = (SeekBarPreference) findPreference("seekbar_volume1");
        // Mirrors the increasing-volume listener: a fixed volume does not apply while the volume
        // increases over time.
        if (incrementVolume.isChecked()) {
            alarmVolume.setEnabled(false);
        }
        // On first run, stores the system default alarm sound URI so the summary line and the
        // picker have a tone to show.
        if (prefs.getString("alarm_tone_music", "") == "") {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("alarm_tone_music", "content://settings/system/alarm_alert");
            editor.apply();

        }
        alarmTone.setSummary(RingtoneManager.getRingtone(getActivity(), Uri.parse(prefs.getString("alarm_tone_music", ""))).getTitle(getActivity()));
        // Offers two sources. The system alarm tone picker returns under request code 5 and the
        // media picker under request code 6, and both are handled in onActivityResult. Returning
        // false leaves any default click handling in place.
        alarmTone.setOnPreferenceClickListener(preference -> {
            String[] none = {"System Alarm Tones", "Device Audio Files"};

            MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
            builder.items(none);
            builder.itemsCallback((dialog, view, which, text) -> {
                            Intent intent;
                            switch (which) {
                                case 0:
                                    intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALARM);
                                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Select Alarm Tone");
                                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(prefs.getString("alarm_tone_music", "")));
                                    startActivityForResult(intent, 5);
                                    return;
                                case 1:
                                    intent = new Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
                                    startActivityForResult(intent, 6);
                                    return;
                                default:
                                    return;
                            }
                        }
            );
            builder.show();
            return false;
        });
        // next_alarm_text is written by scheduleAlarm; "!!!!!!" shows up only when the switch is
        // on but no label was saved.
        if (prefs.getBoolean("alarm_enabled", false)) {
            alarmEnabled.setSummary("Next Alarm: " + prefs.getString("next_alarm_text", "!!!!!!"));
        }

        aboutButton.setSummary("Sunrise Alarm " + "1.4" + " \u00a9 Copyright 2015-2019 Daybreak Apps");
        lastTapTime = 0;
        tapCount = 0;
        // Eight quick taps on the about entry toggle the hidden premium flag
        aboutButton.setOnPreferenceClickListener(preference -> {
            // A run is cleared by any tap that comes more than 1000 ms after the run's first tap,
            // and this check comes after the eighth-tap test. So the first seven taps must fall
            // within one second of the first, while the eighth can come later.
            tapCount++;

            if (lastTapTime == 0) {
                lastTapTime = Calendar.getInstance().getTimeInMillis();
            }

            if (tapCount == 8) {

                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("J6p4X6xcXrgPPw5sf7HL", !prefs.getBoolean("J6p4X6xcXrgPPw5sf7HL", false));
                editor.apply();
                // Finishing and restarting the activity builds a new fragment, whose billing
                // callback reads the toggled flag again.
                getActivity().finish();
                getActivity().startActivity(getActivity().getIntent());

            }

            if (Calendar.getInstance().getTimeInMillis() - lastTapTime > 1000) {
                lastTapTime = 0;
                tapCount = 0;
            }
            return false;
        });


        // Returning false rejects the new value, so a non-premium user's choice is not stored; the
        // excluded days, force snooze and increasing volume listeners follow the same rule.
        snoozeDuration.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (!premium) {
                    showPremiumPrompt();
                    return false;
                }
                return true;
            }
        });

        // Opens SunriseAlarmDialog with test_alarm set to true; the new-task flag lets the alarm
        // screen start in its own task.
        buttonTest.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(getActivity(), SunriseAlarmDialog.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("test_alarm", true);
                startActivity(intent);
                return false;
            }
        });


        // Opens a chooser for a mailto intent with a fixed subject, and shows a toast when no app
        // can handle it.
        button.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            public boolean onPreferenceClick(Preference preference) {
                final Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO,
                        Uri.fromParts("mailto", "support@sunrisealarm.example", null));
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Sunrise Alarm Feedback");
                /* Send it off to the Activity-Chooser */
                try {
                    startActivity(Intent.createChooser(emailIntent, "Send email..."));
                } catch (android.content.ActivityNotFoundException ex) {
                    Toast.makeText(getActivity(), "There are no email clients installed.", Toast.LENGTH_LONG).show();
                }
                return false;
            }
        });


        excludeDays.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (!premium) {
                    showPremiumPrompt();
                    return false;
                }
                // newValue is the selected set, so its text looks like "[Mon, Tue]"; an empty set
                // prints as "[]", and that becomes an empty summary.
                String val = newValue.toString();
                if ("[]".equals(val)) {
                    val = "";
                }
                excludeDays.setSummary(val);
                return true;
            }
        });

        forceSnooze.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (!premium) {
                    showPremiumPrompt();
                    return false;
                }
                return true;
            }
        });



        incrementVolume.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (!premium) {
                    showPremiumPrompt();
                    return false;
                }

                // Turning on increasing volume disables the fixed volume slider and turning it off
                // enables it again, the same rule loadPreferences applies at start.
                if (newValue.equals(true)) {
                    alarmVolume.setEnabled(false);
                } else alarmVolume.setEnabled(true);

                return true;
            }
        });

        locationButton.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Without fine location access the click only asks for it with request code 0;
                // detection starts on a later click once access is granted.
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(getActivity(),
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0);
                } else {
                    requestLocation();
                }
                return false;
            }
        });


        // Opens this app's store page, with the web page as a fallback when no market handler
        // exists.
        rateButton.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.fennorex.sunrisealarm")));
                } catch (android.content.ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.fennorex.sunrisealarm")));
                }
                return false;
            }
        });

        upgradeButton = (Preference) findPreference("upgrade_button");
        upgradeButton.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                billing.a(getActivity(), "sunrise_premium");
                return false;
            }
        });

        // Turning the switch on locks the offset slider and the location entry, so the scheduled
        // time cannot drift from the settings it was computed from. It then computes the time from
        // the current coordinates and the stored alarm_offset2 minutes, schedules it and shows the
        // label.
        alarmEnabled.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (newValue.equals(true)) {

                    alarmOffset.setEnabled(false);
                    locationButton.setEnabled(false);

                    Integer alarmOffset = prefs.getInt("alarm_offset2", 0);
                    long alarmMillis = alarmMillis(latitude, longitude, alarmOffset);
                    scheduleAlarm(getActivity(), alarmMillis);
                    Date dt = new Date(alarmMillis);
                    SimpleDateFormat sdf = new SimpleDateFormat("E, hh:mm a");
                    alarmEnabled.setSummary("Next Alarm: " + sdf.format(dt));
                } else { // Unchecked: cancel the alarm
                    // Turning it off clears the label, unlocks both controls and removes the
                    // pending alarm.
                    alarmEnabled.setSummary("");
                    alarmOffset.setEnabled(true);
                    locationButton.setEnabled(true);
                    cancelAlarm();
                }
                return true;
            }
        });
        // Only built here; requestLocation connects it, and saveLocation or onDestroy disconnects
        // it.
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(getActivity());
        builder.addConnectionCallbacks(this);
        builder.addOnConnectionFailedListener(this);
        builder.addApi(LocationServices.API);
        apiClient = builder.build();

        // High-accuracy updates every 10 seconds, with 1 second as the fastest rate;
        // onLocationChanged removes them after the first fix.
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(10000L);
        locationRequest.setFastestInterval(1000L);
        String slat, slon, saddress;
        slat = prefs.getString("lat", "");
        slon = prefs.getString("long", "");
        saddress = prefs.getString("address", "");
        // A stored latitude means saveLocation ran before, and it always stores the longitude and
        // address together with it. Without one, the alarm switch stays disabled until a location
        // is detected.
        if (slat != "") {
            latitude = Double.parseDouble(slat);
            longitude = Double.parseDouble(slon);
            updateSummary(saddress);
        } else {
            alarmEnabled.setEnabled(false);
        }
        Set<String> excludedDays = prefs.getStringSet("exclude_days", null);
        if (excludedDays.size() > 0) {
            // The set's own text form, such as "[Sat, Sun]", becomes the summary, matching what
            // the change listener shows.
            excludeDays.setSummary(excludedDays.toString());
        }
        // If the switch is already on when the screen opens, the old alarm is cancelled and a new
        // one is computed from the current sunrise, so each visit schedules afresh and locks the
        // same controls as the switch listener.
        if (alarmEnabled.isChecked()) { // Alarm on startup is set
            cancelAlarm();
            Integer alarmOffset = prefs.getInt("alarm_offset2", 0);
            long alarmMillis = alarmMillis(latitude, longitude, alarmOffset);
            scheduleAlarm(getActivity(), alarmMillis);
            this.alarmOffset.setEnabled(false);
            locationButton.setEnabled(false);

        }


        // Built from the activity, a string joined from three parts, and a listener; the
        // overridden methods below update the screen from its calls.
        billing = new c_2(getActivity()
                , MainActivity.decodeLiteralText()
                +"TchZu6pJYWKHuhgzdCe8GaYQWQDpYm4Y1TVldNfbvof2B/d44UDRl6CXUONDPJWIHC8XLilkMfDmxyxx4Wlk1Ujfdh+JKNeAvV0uF6tkTxPm0mmGuOnm+E/N6b"+Base91.decodeLiteral()+"giHNawXX9FREdnfF4PrwIDAQAB", new c_2.c_3() {
            @Override
            public void b() {
            }

            // premium comes from billing.c("sunrise_premium") or from the hidden flag stored in
            // prefs. Non-premium users see badge icons on the four gated entries, and premium
            // users lose the upgrade entry and get a premium title.
            @Override
            public void a() {
                premium = billing.c("sunrise_premium");
                if (prefs.getBoolean("J6p4X6xcXrgPPw5sf7HL", false)) {
                    premium = true;
                }
                if (!premium) {
                    incrementVolume.setIcon(R.drawable.happy_sun_premium);
                    forceSnooze.setIcon(R.drawable.happy_sun_premium);
                    excludeDays.setIcon(R.drawable.happy_sun_premium);
                    snoozeDuration.setIcon(R.drawable.happy_sun_premium);

                } else {
                    screen.removePreference(upgradeButton);
                    getActivity().setTitle("Sunrise Alarm Premium");
                }
            }

            // Shows a thank-you toast and restarts the activity, so a fresh fragment runs a()
            // again and unlocks the gated settings.
            @Override
            public void a(String s, h transactionDetails) {
                Toast.makeText(getActivity(), "App upgraded to premium. Thanks!", Toast.LENGTH_LONG).show();
                getActivity().finish();
                getActivity().startActivity(getActivity().getIntent());
            }

            // Shows the numeric error code in a short toast.
            @Override
            public void a(int i, Throwable throwable) {
                Toast.makeText(getActivity(), "onBillingError :" + i, Toast.LENGTH_SHORT).show();
            }
        });

        // The flag is written before the dialog appears, so the notice is shown once even if the
        // user dismisses it without opening the settings.
        if (!prefs.getBoolean("autostart_notice", false)) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("autostart_notice", true);
            editor.apply();

            MaterialDialog.Builder builder_auto = new MaterialDialog.Builder(getActivity());
            builder_auto.callback(new MaterialDialog.ButtonCallback() {

                @Override
                public void onPositive(MaterialDialog dialog) {
                    openAutoStartSettings();

                }
            });
            builder_auto.title("AutoStart Permission");
            builder_auto.content("We have detected that your phone may prevent this app from setting the alarms on reboots, it may cause to miss the alarms if the phone is rebooted.\nPlease enable \"AutoStart\" permission for \"Sunrise Alarm\" in next dialog.\nThis notice won't be shown again!");
            builder_auto.positiveText("Let's go!");
            builder_auto.show();

        }
    }

    /**
     * If location services are off, it offers the system location settings and does nothing else.
     * If they are on and the client is not connected, it shows a progress summary and connects,
     * which leads to onConnected. If a detection is already connected, it does nothing.
     */
    public void requestLocation() {

        if (!isLocationEnabled(getActivity())) {
            MaterialDialog.Builder location_dialog = new MaterialDialog.Builder(getActivity());
            location_dialog.callback(new MaterialDialog.ButtonCallback() {

                @Override
                public void onPositive(MaterialDialog dialog) {
                    Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);

                }
            });
            location_dialog.title("Enable Location");
            location_dialog.content("Your location is required in order to calculate your sunrise time.\nPlease enable location service in next dialog.\nYou can disable location service your location is detected.");
            location_dialog.positiveText("Let's go!");
            location_dialog.show();
        } else if (!apiClient.isConnected()) {
            locationButton.setSummary("Detection in Progress ...");
            apiClient.connect();
        }
    }


    /**
     * Codes 5 and 6 come from the alarm tone dialog. Both store the chosen URI under
     * alarm_tone_music and show its title. Every result is then passed to billing.a, and the
     * superclass sees it only when that call returns false.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {

            case 5:
                if (resultCode == Activity.RESULT_OK) {
                    // The ringtone picker returns its choice in an extra; a null URI, as when the
                    // user picks silence, leaves the stored tone unchanged.
                    Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                    if (uri != null) {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("alarm_tone_music", uri.toString());
                        editor.apply();
                        Ringtone ringtone = RingtoneManager.getRingtone(getActivity(), uri);
                        String name = ringtone.getTitle(getActivity());
                        alarmTone.setSummary(name);
                    }
                }
                break;

            case 6:
                if (resultCode == Activity.RESULT_OK) {
                    // The media picker returns the chosen audio item as the intent data.
                    Uri selectedImageUri = data.getData();
                    if (selectedImageUri != null) {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("alarm_tone_music", data.getData().toString());
                        editor.apply();
                        Ringtone extRingtone = RingtoneManager.getRingtone(getActivity(), Uri.parse(data.getData().toString()));
                        alarmTone.setSummary(extRingtone.getTitle(getActivity()));
                    }
                }
                break;
        }

        if (!billing.a(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Without read access to external storage, it shows a dialog that cannot be cancelled and asks
     * for access with request code 1; loadPreferences runs here only when the access was already
     * granted.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
            builder.onPositive((dialog, which) -> {
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                dialog.dismiss();
            });
            builder.title("Permission Required");
            builder.content("This app requires access to audio files on your device in order to play them as alarm tone.\nPlease grant access on next dialog.");
            builder.positiveText("OK. Got it !");
            builder.cancelable(false);
            builder.show();
        } else {
            loadPreferences();
        }
    }


    /**
     * billing.e() runs only when loadPreferences created the billing object.
     */
    @Override
    public void onDestroy() {
        if (billing != null) {
            billing.e();
        }
        // A detection still waiting for a fix ends with the screen.
        if (apiClient != null && apiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
            apiClient.disconnect();
        }
        super.onDestroy();
    }
}
