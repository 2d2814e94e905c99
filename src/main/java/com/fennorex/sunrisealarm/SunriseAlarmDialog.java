/*
 * Shows the alarm over the lock screen, plays the chosen tone on the alarm stream, and either sets
 * the volume or raises it step by step. Snoozing schedules a new alarm some minutes from now and
 * adds one to snooze_times. Dismissing schedules the next sunrise alarm, unless this is a test,
 * and resets the count. If the screen is left without either, and it is not a test, onDestroy
 * counts that as a snooze. onDestroy also stops the tone, the volume task and the dialog, and sets
 * the alarm stream to its maximum.
 */
package com.fennorex.sunrisealarm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class SunriseAlarmDialog extends Activity {
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    AudioManager audioManager;
    MediaPlayer player;
    ScheduledExecutorService volumeScheduler;
    /**
     * Read from the test_alarm extra. A test shows no snooze button, always allows dismissing, and
     * never reschedules.
     */
    boolean testAlarm;
    /**
     * Set by either button, so that onDestroy does not snooze a second time after the user has
     * already chosen.
     */
    boolean dismissed = false;
    /**
     * Number of snoozes taken so far, read from preferences in onCreate and compared with
     * force_snooze.
     */
    Integer snoozeTimes;
    MaterialDialog dialog;

    /**
     * If setting the source throws IOException, the default alarm tone is tried. The recursion
     * ends because on the second call the default URI equals the tone.
     */
    private void playAlarmTone(Context context, Uri tone) {
        // The player is created even when the stream is muted, so onDestroy always has one to
        // release.
        player = new MediaPlayer();
        try {
            player.setDataSource(context, tone);
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // When the alarm stream is muted, the player is left unprepared and makes no sound.
            if (audioManager.getStreamVolume(AudioManager.STREAM_ALARM) != 0) {
            player.setAudioStreamType(AudioManager.STREAM_ALARM);
            player.setLooping(true);
            player.prepare();
            player.start();
            }
        } catch (IOException e) {
            Log.e("SunriseAlarm", "OOPS");
            // The chosen tone can't be played, so the default alarm tone rings instead.
            Uri defaultTone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
            if (!defaultTone.equals(tone)) {
                player.release();
                playAlarmTone(context, defaultTone);
            }
        }
    }

    public void snooze() {
        Integer snooze = Integer.parseInt(prefs.getString("snooze_duration","5"));
        // The duration is in minutes, so the default "5" gives the current time plus 300000 ms.
        long alarmMillis = System.currentTimeMillis() + (snooze*60*1000);

        PrefFrag.scheduleAlarm(getApplicationContext(), alarmMillis);

        // The stored count feeds the force_snooze check the next time the dialog opens.
        prefsEditor.putInt("snooze_times", snoozeTimes + 1);
        prefsEditor.apply();
    }

    @Override
    public void onAttachedToWindow() {
        Window window = getWindow();
        // Lets the alarm appear and keeps the screen on while the device is locked or asleep.
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        testAlarm = intent.getBooleanExtra("test_alarm", false);

        prefs = getSharedPreferences(getPackageName() + "_preferences", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        Uri alarmTone = Uri.parse(prefs.getString("alarm_tone_music", ""));
        // A value of 0 allows dismissing at once. A positive N hides DISMISS until N snoozes have
        // been taken.
        Integer forceSnooze = Integer.parseInt(prefs.getString("force_snooze", "0"));
        snoozeTimes = prefs.getInt("snooze_times", 0);


        // Set the volume to a quarter of maximum.
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // This quarter level is replaced right away, either by the starting level of the ramp or
        // by the fixed percentage.
        audioManager.setStreamVolume(
                AudioManager.STREAM_ALARM,
                audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM)/4,
                0);

        volumeScheduler = Executors.newScheduledThreadPool(1);
        if (prefs.getBoolean("alarm_incr_vol", false)) {
            // The ramp starts at volume step 1 and rises one step every 5 seconds, after a first
            // 5-second wait, until onDestroy shuts down the scheduler.
            audioManager.setStreamVolume(AudioManager.STREAM_ALARM, 1, 0);
            volumeScheduler.scheduleAtFixedRate(new Runnable() {
                public void run() {
                    // Increase volume by one step
                    AudioManager am = SunriseAlarmDialog.this.audioManager;
                    am.adjustStreamVolume(AudioManager.STREAM_ALARM,
                            AudioManager.ADJUST_RAISE, 0);
                }
            }, 5, 5, TimeUnit.SECONDS);
        }
        else {
            Integer volumePercent = prefs.getInt("alarm_volume", 50);
            audioManager.setStreamVolume(
                    AudioManager.STREAM_ALARM,
                    Math.round(audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM)*volumePercent/100),
                    0);
        }
        MaterialDialog.Builder dlg = new MaterialDialog.Builder(this);
        dlg.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onNeutral(MaterialDialog d) {
                dismissed = true;
                snooze();
                SunriseAlarmDialog.this.finish();
            }
            @Override
            public void onPositive(MaterialDialog d) {
                dismissed = true;
                if(!testAlarm) {
                    double lat = Double.parseDouble(prefs.getString("lat", ""));
                    double lon = Double.parseDouble(prefs.getString("long", ""));
                    Integer offset = prefs.getInt("alarm_offset2", 0);
                    long alarmMillis = PrefFrag.alarmMillis(lat, lon, offset);
                    PrefFrag.scheduleAlarm(getApplicationContext(), alarmMillis);
                }
                prefsEditor.putInt("snooze_times", 0);
                prefsEditor.apply();
                SunriseAlarmDialog.this.finish();
            }
        });
        dlg.theme(Theme.LIGHT);
        dlg.customView(R.layout.alarm_dlg, false);
        // Not cancelable, so the alarm ends only through a button or by the activity being
        // destroyed.
        dlg.cancelable(false);

        if (!testAlarm) {
            dlg.neutralText("SNOOZE");
        }

        // For example, with force_snooze 2 and snoozeTimes 1 there is no DISMISS button and only
        // SNOOZE shows. After a second snooze, DISMISS appears.
        if (testAlarm || (forceSnooze == 0) || ((forceSnooze > 0) && (snoozeTimes >= forceSnooze))) {
            dlg.positiveText("DISMISS");
        }

        dialog = dlg.build();

        TextView time = dialog.findViewById(R.id.time);
        TextView date = dialog.findViewById(R.id.date);
        SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm a");
        time.setText(timeFormat.format(Calendar.getInstance().getTime()));
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, d MMM");
        date.setText(dateFormat.format(Calendar.getInstance().getTime()));
        dialog.show();
        playAlarmTone(this, alarmTone);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving the screen any other way, when not a test, still snoozes so that the alarm comes
        // back.
        if(!dismissed && !testAlarm) {
            snooze();
        }
        volumeScheduler.shutdown();
        // A player that was never prepared (a muted stream, or no tone) can't be stopped.
        if (player.isPlaying()) {
            player.stop();
        }
        player.release();
        // Sets the alarm stream to its maximum, whatever level it had before the alarm.
        audioManager.setStreamVolume(AudioManager.STREAM_ALARM,
                                     audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM),
                                     0);
        dialog.cancel();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
