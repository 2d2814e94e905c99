/*
 * Checks PrefFrag's sunrise text and alarm time at one fixed place. Before each test the default
 * time zone is moved so that local time is about noon, and it is put back afterwards. The helpers
 * and PrefFrag both read that zone, so sunrise, offsets and the current time all sit on one local
 * clock, and minutes of the day are compared modulo 1440.
 */
package com.fennorex.sunrisealarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import app.geo.LatLng;

import com.luckycatlabs.sunrisesunset.SunriseSunsetCalculator;
import com.luckycatlabs.sunrisesunset.dto.Location;

import java.math.BigDecimal;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Sunrise time and alarm time at a place. */
@RunWith(RobolectricTestRunner.class)
public class SunriseTest {
    private static final double LAT = 52.52;
    private static final double LON = 13.405;
    private static final long MINUTE = 60 * 1000L;

    private TimeZone savedZone;

    /** A fixed zone where it is about noon now, so that no case comes near midnight. */
    @Before
    public void noonZone() {
        savedZone = TimeZone.getDefault();
        // The offset is 12 minus the current UTC hour, so the local hour becomes 12: at 20:xx UTC
        // the offset is -8, and at 03:xx UTC it is +9.
        int offset = 12 - ZonedDateTime.now(ZoneOffset.UTC).getHour();
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(offset > 14 ? offset - 24 : offset)));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(savedZone);
    }

    /**
     * Reads the millis in the zone that noonZone set, so 13:45 local gives 825.
     */
    private static int minutesOfDay(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
    }

    private static int sunriseMinutes() {
        // Parses PrefFrag's "hours:minutes" text, so "06:41" gives 401.
        String[] hoursMinutes = PrefFrag.sunriseTimeText(LAT, LON).split(":");
        return Integer.parseInt(hoursMinutes[0]) * 60 + Integer.parseInt(hoursMinutes[1]);
    }

    @Test
    public void alarmIsTomorrowsOfficialSunrisePlusOffset() {
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.HOUR, 24);
        // PrefFrag's text must match the calculator's official sunrise for the moment 24 hours
        // from now, in the same zone.
        assertEquals(new SunriseSunsetCalculator(new Location(LAT, LON), TimeZone.getDefault()).getOfficialSunriseForDate(tomorrow),
                PrefFrag.sunriseTimeText(LAT, LON));
        // On the equator at longitude 0 the sun rises near 06:00 UTC all year.
        int zoneMinutes = TimeZone.getDefault().getRawOffset() / 60000;
        String[] equator = PrefFrag.sunriseTimeText(0, 0).split(":");
        // Subtracts the zone's raw offset and wraps the result into 0..1439; 15:02 local at +9
        // hours gives 902 - 540 = 362.
        int equatorUtc = Math.floorMod(Integer.parseInt(equator[0]) * 60 + Integer.parseInt(equator[1]) - zoneMinutes, 1440);
        assertTrue(equatorUtc + " minutes", Math.abs(equatorUtc - 360) <= 20);

        long now = System.currentTimeMillis();
        long alarm = PrefFrag.alarmMillis(LAT, LON, 30);
        assertEquals((sunriseMinutes() + 30) % 1440, minutesOfDay(alarm));
        // The alarm must be more than five minutes ahead and at most one day beyond that.
        assertTrue(alarm > now + 5 * MINUTE && alarm <= now + 5 * MINUTE + 24 * 60 * MINUTE);
    }

    @Test
    public void offsetWrapsMinutesAndHours() {
        int sunrise = sunriseMinutes();
        // past the hour, before the hour, before midnight, past midnight
        for (int offset : new int[] {75, -(sunrise % 60) - 1, -sunrise - 1, 1440 - sunrise + 5}) {
            assertEquals("offset " + offset, Math.floorMod(sunrise + offset, 1440),
                    minutesOfDay(PrefFrag.alarmMillis(LAT, LON, offset)));
        }
    }

    @Test
    public void alarmLessThanFiveMinutesAheadMovesADayOn() {
        long now = System.currentTimeMillis();
        // toNow puts the alarm at the current minute. So +2 is under five minutes ahead and must
        // move a full day on, while +10 stays today. The bounds on later leave room for the
        // seconds that minutesOfDay drops from now.
        int toNow = minutesOfDay(now) - sunriseMinutes();
        long soon = PrefFrag.alarmMillis(LAT, LON, toNow + 2);
        long later = PrefFrag.alarmMillis(LAT, LON, toNow + 10);
        assertTrue(soon - now > 24 * 60 * MINUTE);
        assertTrue(later - now > 8 * MINUTE && later - now <= 10 * MINUTE);
    }

    @Test
    public void latLngIsAnExactLocationForTheCalculator() {
        LatLng place = new LatLng(0.1, LON);
        // The LatLng holds the double's exact binary value, not the decimal 0.1, yet the sunrise
        // computed from it must equal the one computed from the string "0.1".
        assertEquals(new BigDecimal(0.1), place.getLatitude());
        assertNotEquals(new BigDecimal("0.1"), place.getLatitude());
        Calendar today = Calendar.getInstance();
        assertEquals(new SunriseSunsetCalculator(new Location("0.1", String.valueOf(LON)), TimeZone.getDefault()).getOfficialSunriseForDate(today),
                new SunriseSunsetCalculator(place, TimeZone.getDefault()).getOfficialSunriseForDate(today));
    }
}
