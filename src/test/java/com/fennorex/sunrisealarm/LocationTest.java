/*
 * Tests location detection from the settings screen: the permission request, use of the last known
 * fix, waiting for a live update, and the messages shown for a refused permission or for location
 * services turned off. Each test starts the app with Device.start and turns location on in the
 * shadow LocationManager. Places are fed in through that shadow, and assertStored then checks the
 * stored strings, the location summary and the alarm switch.
 */
package com.fennorex.sunrisealarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Detecting the user's place. */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {
    private static final String FINE = Manifest.permission.ACCESS_FINE_LOCATION;

    private MainActivity activity;
    private LocationManager locationManager;

    @Before
    public void start() {
        activity = Device.start();
        locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // Location starts out enabled, so only the test that turns it off sees the settings
        // prompt.
        shadowOf(locationManager).setLocationEnabled(true);
    }

    private void tapLocation() {
        Device.click(Device.screen(activity).findPreference("location_button"));
    }

    private static Location place(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // The fix is stamped with the current time, so it is recent.
        location.setTime(System.currentTimeMillis());
        return location;
    }

    private void assertStored(String lat, String lon) {
        SharedPreferences prefs = Device.prefs();
        // The address is built from the strings exactly as stored, for example Lat=52.52
        // Long=13.405, so the stored text must match these strings and not a reformatted double.
        String address = "Lat=" + lat + " Long=" + lon;
        assertEquals(lat, prefs.getString("lat", ""));
        assertEquals(lon, prefs.getString("long", ""));
        assertEquals(address, prefs.getString("address", ""));
        // The summary is the address, then a line break, then the sunrise time for those
        // coordinates.
        assertEquals(address + "\nSunrise: " + PrefFrag.sunriseTimeText(Double.parseDouble(lat), Double.parseDouble(lon)),
                Device.screen(activity).findPreference("location_button").getSummary());
        // A stored place enables the alarm switch, which the first test shows is disabled before
        // detection.
        assertTrue(Device.screen(activity).findPreference("alarm_enabled").isEnabled());
    }

    @Test
    public void grantedPermissionStoresTheLastKnownPlace() {
        assertFalse(Device.screen(activity).findPreference("alarm_enabled").isEnabled());
        tapLocation();
        // Without the permission, the tap only asks for it, using request code 0. The answer is
        // replayed by hand below.
        assertEquals(0, shadowOf(activity).getLastRequestedPermission().requestCode);

        // The last known fix is put in place before the result is delivered, so it is already
        // there when the handler runs.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, place(52.52, 13.405));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(FINE);
        // onRequestPermissionsResult is called by hand and does not change what is granted, so the
        // shadow grant on the line above is also needed.
        activity.onRequestPermissionsResult(0, new String[] {FINE}, new int[] {PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        assertStored("52.52", "13.405");
    }

    @Test
    public void withNoKnownPlaceTheNextUpdateIsStored() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(FINE);
        tapLocation();
        // With no last known fix, the summary shows the waiting text until an update arrives.
        assertEquals("Detection in Progress ...", Device.screen(activity).findPreference("location_button").getSummary());
        // simulateLocation delivers the fix to the listeners registered with the shadow manager,
        // and idling then runs the work that follows.
        shadowOf(locationManager).simulateLocation(place(-33.9, 18.4));
        shadowOf(Looper.getMainLooper()).idle();
        assertStored("-33.9", "18.4");
    }

    @Test
    public void refusedPermissionOrLocationOffTellTheUser() {
        // A denied result is reported only with a toast.
        activity.onRequestPermissionsResult(0, new String[] {FINE}, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("Can't detect location without permission.", ShadowToast.getTextOfLatestToast());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(FINE);
        // Granting the permission but turning location off sends the tap down the other path,
        // which shows a dialog.
        shadowOf(locationManager).setLocationEnabled(false);
        tapLocation();
        assertEquals("Enable Location", shadowOf(Device.latestDialog()).getTitle());
        Device.press(AlertDialog.BUTTON_POSITIVE);
        // The positive button opens the system location settings screen.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
