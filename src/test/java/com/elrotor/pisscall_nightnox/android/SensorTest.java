/*
 * Checks what happens when a beacon report from a paired sensor reaches the app: a diary entry is
 * stored, the alarm screen rings and stops, and the diary tab opens. Before each test, the app is
 * started, the beacon range notifier is taken, and the first user is paired with SENSOR; sense
 * feeds reports through that notifier. Repeat reports within ten minutes are dropped. Tests that
 * need a second event reset the user's last-received date to the epoch first. One test moves the
 * JVM's default time zone, and the @After method puts it back.
 */
package com.elrotor.pisscall_nightnox.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.BottomNavigationView;

import com.elrotor.pisscall_nightnox.android.model.User;
import com.elrotor.pisscall_nightnox.android.model.UserDbHelper;

import java.io.IOException;
import java.time.Duration;
import java.util.Calendar;
import java.util.TimeZone;

import org.altbeacon.beacon.RangeNotifier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** J15: the sensor reports an event. */
public class SensorTest extends AppTest {
    /**
     * The sensor address paired with the first user before every test; other addresses count as
     * unpaired.
     */
    private static final String SENSOR = "AA:BB:CC:DD:EE:01";
    /**
     * Range callback obtained from bindBeacons; sense calls through it to simulate a sensor
     * report.
     */
    private RangeNotifier notifier;
    private UserDbHelper users;
    private User user;

    /**
     * Runs before each test: starts the app, takes the notifier, and saves SENSOR as the first
     * user's Bluetooth address so its reports are recorded for that user.
     */
    @Before
    public void pairFirstUser() {
        start();
        notifier = bindBeacons();
        users = new UserDbHelper(app);
        user = users.getUsers().get(0);
        user.setBluetoothAddress(SENSOR);
        users.update(user);
    }

    /**
     * atLocalHour changes the default zone for the whole JVM, so each test ends by restoring
     * Asia/Tokyo; without this, later tests would compute nights in a shifted zone.
     */
    @After
    public void backToJapan() {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
    }

    /**
     * Counts every diary entry, for all users and nights.
     */
    private long entries() {
        return count("SELECT COUNT(*) FROM diary_sensor");
    }

    @Test
    public void eventIsRecordedRingsAndOpensDiary() {
        // Clears the activity launches from start so the next started activity is the alarm.
        shadowOf(app).clearNextStartedActivities();
        sense(notifier, "AWAJI", SENSOR);
        assertEquals(1, entries());
        // The entry is linked to this user's diary_date row for the current night.
        assertEquals(nightOf(Calendar.getInstance()), count("SELECT d.date FROM diary_sensor s JOIN diary_date d"
                + " ON d._id = s.diary_date_id WHERE d.user_id = ?", Long.toString(user.getId())));
        // The report also updates the user's last-received time, here within the last minute.
        assertTrue(System.currentTimeMillis() - users.getDataById(user.getId()).getBluetoothLastReceivedDate().getTime() < 60000);

        Intent alarm = shadowOf(app).getNextStartedActivity();
        assertEquals(user.getName(), alarm.getStringExtra(ShowPissDialogActivity.ARG_USER_NAME));
        assertEquals(1, alarm.getIntExtra(ShowPissDialogActivity.ARG_STOP_TYPE, -1));
        // Builds the alarm screen from the exact intent the app started; with stop type 1 it shows
        // the name and date and a stop button.
        ShowPissDialogActivity ringing = Robolectric.buildActivity(ShowPissDialogActivity.class, alarm).setup().get();
        assertEquals(app.getString(R.string.alert_body, user.getName(), alarm.getStringExtra(ShowPissDialogActivity.ARG_DATE)),
                shadowOf(dialog()).getMessage());
        assertEquals(app.getString(R.string.alert_stop_button), dialog().getButton(AlertDialog.BUTTON_NEGATIVE).getText());
        // After 30 seconds the sound is still playing, because with this stop type only the button
        // ends it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(player.isPlaying());
        // Pressing stop halts the player and finishes the screen, which then starts the diary
        // intent.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(player.isPlaying());
        assertTrue(ringing.isFinishing());

        Intent diary = shadowOf(ringing).getNextStartedActivity();
        // Delivers that intent to the running main activity as a new intent, which selects the
        // diary tab and shows the DiaryFragment.
        mainController.pause().newIntent(diary).resume();
        idle();
        // Drops launches queued so far so the null check below sees only what the repeat report
        // starts.
        shadowOf(app).clearNextStartedActivities();
        assertEquals(R.id.navigation_diary, ((BottomNavigationView) main.findViewById(R.id.navigation)).getSelectedItemId());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag(DiaryFragment.TAG).isVisible());

        // the same sensor again within ten minutes
        sense(notifier, "AWAJI", SENSOR);
        // A second report from the same sensor inside ten minutes adds no entry and starts no
        // alarm.
        assertEquals(1, entries());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void closeAlarmStopsAfterTenSeconds() {
        // With stop type 0 the button reads close and the sound stops by itself: still playing
        // after 9 seconds, silent by 11.
        user.setAlarmStopType(0);
        users.update(user);
        sense(notifier, "AWAJI", SENSOR);
        Robolectric.buildActivity(ShowPissDialogActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        assertEquals(app.getString(R.string.close), dialog().getButton(AlertDialog.BUTTON_NEGATIVE).getText());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertTrue(player.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(player.isPlaying());
    }

    @Test
    public void alarmWithoutSoundFinishesQuietly() {
        // Makes loading the default alarm ringtone throw IOException, simulating a device with no
        // usable alarm sound.
        ShadowMediaPlayer.addException(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)), new IOException());
        sense(notifier, "AWAJI", SENSOR);
        // Counts dialogs shown so far so the check below proves the alarm screen added none.
        int dialogs = ShadowDialog.getShownDialogs().size();
        ShowPissDialogActivity ringing = Robolectric.buildActivity(ShowPissDialogActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertTrue(ringing.isFinishing());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        // The player is released and ends in END state while the screen finishes quietly.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void unpairedSensorsOnlyFillThePairingList() {
        // Two reports from unpaired addresses fill the pairing list with two items.
        sense(notifier, "MAC_CH", "AA:BB:CC:DD:EE:02");
        sense(notifier, "MAC_CH", "AA:BB:CC:DD:EE:03");
        assertEquals(2, app.beaconMapAdapter.getCount());
        // The later report from address 03 with the other name removes it from the list, leaving
        // 02; no diary entry is stored, since neither address is paired.
        sense(notifier, "AWAJI", "AA:BB:CC:DD:EE:03");
        assertEquals(1, app.beaconMapAdapter.getCount());
        assertEquals("AA:BB:CC:DD:EE:02", app.beaconMapAdapter.getItem(0).getBluetoothAddress());
        assertEquals(0, entries());
    }

    @Test
    public void alarmOffRecordsWithoutRinging() {
        // With the alarm turned off, the event is still recorded but no alarm screen starts.
        user.setAlarm(false);
        users.update(user);
        shadowOf(app).clearNextStartedActivities();
        sense(notifier, "AWAJI", SENSOR);
        assertEquals(1, entries());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** Moves the clock's zone so that the local time now is at the given hour. */
    private static void atLocalHour(int hour) {
        // Offset needed so local hour equals the target: e.g. for 6 while UTC shows 20, 6 - 20 =
        // -14.
        int offset = hour - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // Wraps into the valid zone range -12..+14: -14 becomes 10, so GMT+10:00 makes 20 UTC into
        // 6 local; minutes stay those of UTC.
        offset = offset > 14 ? offset - 24 : offset < -12 ? offset + 24 : offset;
        // %+03d gives a signed two-digit hour, e.g. "GMT+10:00" or "GMT-05:00".
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
    }

    @Test
    public void nightStartsAtNoon() {
        // At 6 local the event belongs to the night that began at noon yesterday.
        atLocalHour(6);
        sense(notifier, "AWAJI", SENSOR);
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        yesterday.set(Calendar.HOUR_OF_DAY, 12);
        assertEquals(nightOf(yesterday), count("SELECT d.date FROM diary_sensor s JOIN diary_date d ON d._id = s.diary_date_id"));

        atLocalHour(18);
        user = users.getDataById(user.getId());
        // Resets the last report to the epoch so the second report is not dropped as a repeat
        // within ten minutes.
        user.setBluetoothLastReceivedDate(new java.util.Date(0));
        users.update(user);
        sense(notifier, "AWAJI", SENSOR);
        // At 18 local the event belongs to tonight's night, the newest date among the entries.
        assertEquals(nightOf(Calendar.getInstance()), count("SELECT MAX(d.date) FROM diary_sensor s JOIN diary_date d ON d._id = s.diary_date_id"));
    }

    @Test
    public void mailGoesOutOnlyWithAccountAndValidAddress() {
        playStoreOnly();
        user.setMailSend(true);
        user.setMailAddress("carer@example.com");
        users.update(user);
        sense(notifier, "AWAJI", SENSOR);
        // no account chosen: nothing is sent
        assertEquals(0, background.runAll());

        // Stores an account; the next report is still skipped because the user's address is
        // invalid.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("GoogleAccount", "me@gmail.com").apply();
        user = users.getDataById(user.getId());
        user.setMailAddress("not an address");
        // Each reset to the epoch lets the next report count as a new event instead of a repeat.
        user.setBluetoothLastReceivedDate(new java.util.Date(0));
        users.update(user);
        sense(notifier, "AWAJI", SENSOR);
        assertEquals(0, background.runAll());

        user.setMailAddress("carer@example.com");
        user.setBluetoothLastReceivedDate(new java.util.Date(0));
        users.update(user);
        // Clears earlier launches; the first launch read below is the alarm, which leaves the mail
        // task's remedy as the next one.
        shadowOf(app).clearNextStartedActivities();
        sense(notifier, "AWAJI", SENSOR);
        shadowOf(app).getNextStartedActivity();
        runBackground();
        // without Google Play services the token request fails; the app starts the offered remedy
        assertEquals("market", shadowOf(app).getNextStartedActivity().getData().getScheme());
    }
}
