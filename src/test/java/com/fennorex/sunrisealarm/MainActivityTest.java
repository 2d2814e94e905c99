/*
 * Tests the settings activity apart from alarms: the storage permission gate at startup, the
 * auto-start notice that is shown once, picking an alarm tone, the contact and rate links with and
 * without apps to handle them, the Play services callbacks, and the sequence of taps on the about
 * entry. The tests drive the screen through the Device helpers, which call each entry's listeners
 * and idle the main looper. Dialogs, toasts and started intents are inspected through Robolectric
 * shadows. Each test builds its own activity, and Robolectric resets the application state between
 * tests, so preferences written in one test do not carry over to the next.
 */
package com.fennorex.sunrisealarm;

import static com.fennorex.sunrisealarm.Device.latestDialog;
import static com.fennorex.sunrisealarm.Device.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.preference.Preference;
import android.widget.ListView;

import com.google.android.gms.common.ConnectionResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The settings screen and its entries. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE;

    private static void click(MainActivity activity, String key) {
        Device.click(Device.screen(activity).findPreference(key));
    }

    private static void pickFromList(int position) {
        // performItemClick goes through the list's item click listener, as a tap on that row
        // would. Idling lets a started activity or a follow-up dialog appear before the assertions
        // run.
        shadowOf(latestDialog().getListView()).performItemClick(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void withoutStoragePermissionAsksThenLoadsOnGrant() {
        // The tone is added but the storage permission is not granted, which is the difference
        // from Device.start.
        Device.addTone(Device.DEFAULT_TONE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Permission Required", shadowOf(latestDialog()).getTitle());
        // Until the permission is granted, the preference fragment has no screen loaded, so screen
        // returns null.
        assertNull(Device.screen(activity));

        Device.press(AlertDialog.BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The storage request uses code 1, while the location request uses 0.
        assertEquals(1, request.requestCode);
        assertEquals(STORAGE, request.requestedPermissions[0]);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // The shadow grant and the replayed result go together, as in the location test. Only
        // after both does the preference screen load.
        activity.onRequestPermissionsResult(1, new String[] {STORAGE}, new int[] {PackageManager.PERMISSION_GRANTED});
        assertNotNull(Device.screen(activity).findPreference("alarm_enabled"));
    }

    @Test
    public void refusedStoragePermissionClosesTheApp() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A denial delivered straight away, with no dialog step first, closes the activity with a
        // toast.
        activity.onRequestPermissionsResult(1, new String[] {STORAGE}, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("This app cannot work without proper permissions. Sorry!", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void autoStartNoticeShowsOnceAndOpensTheMakersScreen() {
        // Build.MANUFACTURER is a static final field, so it is set by reflection. The next lines
        // register that maker's auto-start component with the package manager, so its intent can
        // resolve.
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "Xiaomi");
        ComponentName autoStart = new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(autoStart);

        MainActivity activity = Device.start();
        assertNotNull(Device.screen(activity));
        assertEquals("AutoStart Permission", shadowOf(latestDialog()).getTitle());
        // The flag is already stored when the notice shows, before any button is pressed, so the
        // second start below shows no dialog.
        assertTrue(prefs().getBoolean("autostart_notice", false));
        Device.press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(autoStart, shadowOf(activity).getNextStartedActivity().getComponent());

        // Resetting ShadowDialog clears the latest dialog, so a null afterwards means the second
        // start showed none.
        ShadowDialog.reset();
        Device.start();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void pickedAlarmToneIsStoredAndShown() {
        MainActivity activity = Device.start();
        Preference tone = Device.screen(activity).findPreference("alarm_tone_music");
        // This is the summary before picking. It is compared at the end to show that the summary
        // changed.
        CharSequence defaultTitle = tone.getSummary();
        assertNotNull(defaultTitle);

        Device.click(tone);
        ListView list = latestDialog().getListView();
        assertEquals("System Alarm Tones", list.getAdapter().getItem(0));
        assertEquals("Device Audio Files", list.getAdapter().getItem(1));
        pickFromList(0);
        // List item 0, System Alarm Tones, starts a request with code 5, and item 1 starts one
        // with code 6. onActivityResult below replays code 5.
        assertEquals(5, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        Device.click(tone);
        pickFromList(1);
        assertEquals(6, shadowOf(activity).getNextStartedActivityForResult().requestCode);

        Uri picked = Uri.parse("content://media/internal/audio/media/7");
        // The picked tone is registered with ShadowMediaPlayer in the same way Device.start
        // registers the default one.
        Device.addTone(picked);
        // The result carries the URI in RingtoneManager's picked-URI extra. The activity stores
        // its string form under alarm_tone_music and shows the tone's title as the summary.
        activity.onActivityResult(5, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, picked));
        assertEquals(picked.toString(), prefs().getString("alarm_tone_music", ""));
        assertEquals(RingtoneManager.getRingtone(activity, picked).getTitle(activity), tone.getSummary());
        assertNotEquals(defaultTitle, tone.getSummary());
    }

    @Test
    public void contactAndRateOpenTheirIntents() {
        MainActivity activity = Device.start();
        click(activity, "contact_us_button");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("mailto", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData().getScheme());
        click(activity, "rate_button");
        assertEquals("market", shadowOf(activity).getNextStartedActivity().getData().getScheme());

        // a phone with no mail app and no store app, but a browser
        shadowOf(activity.getApplication()).checkActivities(true);
        // With checkActivities on, starting an intent that no activity resolves fails as it would
        // on a phone, so the contact entry falls back to a toast.
        click(activity, "contact_us_button");
        assertEquals("There are no email clients installed.", ShadowToast.getTextOfLatestToast());
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.fennorex.sunrisealarm"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Only the store listing's web URL resolves, to a browser made up here. The rate entry has
        // to fall back from the market link to this URL.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, browser);
        click(activity, "rate_button");
        assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void playServicesCallbacksTellTheUser() {
        MainActivity activity = Device.start();
        PrefFrag prefFrag = Device.prefFrag(activity);
        // The callbacks are called directly on the fragment, without any real connection.
        prefFrag.onConnectionSuspended(1);
        assertEquals("Connection Suspended to Google Play Services", ShadowToast.getTextOfLatestToast());
        prefFrag.onConnectionFailed(new ConnectionResult(1));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Connection Failed to Google Play Services."));
        // A failed connection also opens the market page for com.google.android.gms.
        assertEquals("market://details?id=com.google.android.gms",
                shadowOf(activity).getNextStartedActivity().getData().toString());
    }

    @Test
    public void eightQuickAboutTapsTogglePremiumAndRestart() {
        MainActivity activity = Device.start();
        assertTrue(Device.screen(activity).findPreference("about_button").getSummary().toString().startsWith("Sunrise Alarm 1.4"));
        // The loop clicks without any pause, so all eight taps fall within the quick sequence.
        // This sets the stored boolean and restarts the activity.
        for (int i = 0; i < 8; i++) {
            click(activity, "about_button");
        }
        assertTrue(prefs().getBoolean("J6p4X6xcXrgPPw5sf7HL", false));
        assertTrue(activity.isFinishing());
        // The restart is a new MainActivity, started while the current one finishes.
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
