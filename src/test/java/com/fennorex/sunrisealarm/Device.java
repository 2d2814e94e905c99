package com.fennorex.sunrisealarm;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** What a phone has that the host lacks (the default alarm tone), and what its user does. */
final class Device {
    static final Uri DEFAULT_TONE = Uri.parse("content://settings/system/alarm_alert");

    private Device() {
    }

    static void addTone(Uri tone) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), tone),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /** Starts MainActivity with the storage permission granted and the default tone present. */
    static MainActivity start() {
        addTone(DEFAULT_TONE);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static PrefFrag prefFrag(MainActivity activity) {
        return (PrefFrag) activity.getFragmentManager().findFragmentById(R.id.pref_fragment);
    }

    static PreferenceScreen screen(MainActivity activity) {
        return prefFrag(activity).getPreferenceScreen();
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("com.fennorex.sunrisealarm_preferences", 0);
    }

    static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Presses a button of the latest dialog. */
    static void press(int which) {
        latestDialog().getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(Preference preference) {
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Asks the entry's change listener, as the entry does when the user changes it. */
    static boolean change(Preference preference, Object newValue) {
        return preference.getOnPreferenceChangeListener().onPreferenceChange(preference, newValue);
    }
}
