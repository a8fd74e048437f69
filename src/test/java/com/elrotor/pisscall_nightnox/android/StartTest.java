/*
 * Checks the first start of the app and the opening of older diary databases. Start tests cover
 * the created diary, the Home screen, the permission dialogs, fragments after recreation, beacon
 * monitoring and the filling of missing nights. reopenAs closes and deletes the live database,
 * writes an older schema with sample rows and a user_version, then starts the app again. The
 * version tests then check that the app upgrades the file to version 10 and keeps or moves the old
 * data.
 */
package com.elrotor.pisscall_nightnox.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.provider.Settings;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.widget.Spinner;

import java.util.Calendar;

import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.service.BeaconService;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** J1: the app's start; J17: a diary of an older version opened by the app. */
public class StartTest extends AppTest {

    @Test
    public void startMakesDiaryAndShowsHome() {
        start();
        // A fresh diary is created at schema version 10, and each of the two default users gets
        // exactly one diary_date row, dated the current night.
        assertEquals(10, app.getDiaryDb().getVersion());
        long night = nightOf(Calendar.getInstance());
        for (String name : new String[]{app.getString(R.string.default_user_name_1), app.getString(R.string.default_user_name_2)}) {
            assertEquals(1, count("SELECT COUNT(*) FROM diary_date d JOIN user u ON u._id = d.user_id WHERE u.name = ?", name));
            assertEquals(night, count("SELECT d.date FROM diary_date d JOIN user u ON u._id = d.user_id WHERE u.name = ?", name));
        }
        // The spinner lists both default users, with the second at position 1, and Home shows the
        // first user.
        Spinner users = main.findViewById(R.id.user_name_select);
        assertEquals(2, users.getCount());
        assertEquals(app.getString(R.string.default_user_name_2), users.getItemAtPosition(1));
        assertEquals(app.getString(R.string.default_user_name_1), text(main, R.id.home_user_name));
        BottomNavigationView tabs = main.findViewById(R.id.navigation);
        assertEquals(5, tabs.getMenu().size());
        assertEquals(R.id.navigation_home, tabs.getSelectedItemId());
        // no bedtime reminder is set by default, so none is scheduled
        assertNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());
        // Besides asking for two permissions, start requests exemption from battery optimization,
        // which is the first activity it starts.
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void startAsksForLocationAndOverlay() {
        start();
        // Two dialogs are shown: location first, then the overlay dialog above it, which dialog()
        // returns.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        AlertDialog location = (AlertDialog) ShadowDialog.getShownDialogs().get(0);
        assertEquals(app.getString(R.string.require_location_permission_dialog_title), shadowOf(location).getTitle());
        assertEquals(app.getString(R.string.require_overlay_permission_dialog_title), shadowOf(dialog()).getTitle());
        press(AlertDialog.BUTTON_POSITIVE);
        // Accepting the overlay dialog opens the overlay-permission settings for a result.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(main).getNextStartedActivityForResult().intent.getAction());
        // Accepting the location dialog then requests coarse location.
        location.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        // refused: the explanation with a button to the app's settings
        main.onRequestPermissionsResult(shadowOf(main).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        // A denied request shows an explanation whose neutral button opens this app's details
        // settings, with the package name as the URI's scheme-specific part.
        assertEquals(app.getString(R.string.denied_location_permission_dialog_title), shadowOf(dialog()).getTitle());
        press(AlertDialog.BUTTON_NEUTRAL);
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(app.getPackageName(), settings.getData().getSchemeSpecificPart());
    }

    @Test
    public void recreatedMainKeepsOneFragmentPerTab() {
        start();
        tab(R.id.navigation_graph);
        // Recreating the activity must reuse the restored fragments rather than add new ones, so
        // there are five, one per tab, and the graph tab stays shown.
        mainController.recreate();
        main = mainController.get();
        idle();
        assertEquals(5, main.getSupportFragmentManager().getFragments().size());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag(GraphFragment.TAG).isVisible());
        tab(R.id.navigation_home);
        // Switching back to Home must leave exactly one fragment visible.
        int shown = 0;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            shown += fragment.isVisible() ? 1 : 0;
        }
        assertEquals(1, shown);
    }

    @Test
    public void beaconMonitoringRunsInForeground() {
        start();
        bindBeacons();
        // Binding makes the beacon manager run as a foreground service, whose notification uses
        // the package name as its channel id, and registers one monitoring notifier.
        BeaconManager beacons = BeaconManager.getInstanceForApplication(app);
        assertTrue(beacons.isBound(app));
        Notification notification = beacons.getForegroundServiceNotification();
        assertEquals(app.getPackageName(), notification.getChannelId());
        assertEquals(app.getString(R.string.notification_content), shadowOf(notification).getContentText());
        assertEquals(BeaconService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(1, beacons.getMonitoringNotifiers().size());
    }

    @Test
    public void fillDiaryDateAddsJustTheMissingNights() {
        start();
        long night = nightOf(Calendar.getInstance());
        String user = Long.toString(count("SELECT MIN(_id) FROM user"));
        // Leaves the first user with a single night three days back; filling must add the two
        // nights between it and tonight's night.
        app.getDiaryDb().execSQL("DELETE FROM diary_date WHERE user_id = ?", new Object[]{user});
        app.getDiaryDb().execSQL("INSERT INTO diary_date (user_id, date) VALUES (?, ?)", new Object[]{user, night - 3 * DAY});
        app.fillDiaryDate();
        // Three days back plus the missing nights gives 4 rows (night-3, -2, -1 and tonight), all
        // distinct, the newest being tonight.
        assertEquals(4, count("SELECT COUNT(*) FROM diary_date WHERE user_id = ?", user));
        assertEquals(4, count("SELECT COUNT(DISTINCT date) FROM diary_date WHERE user_id = ?", user));
        assertEquals(night, count("SELECT MAX(date) FROM diary_date WHERE user_id = ?", user));
        // A second call adds nothing, so repeated fills keep one row per night.
        app.fillDiaryDate();
        assertEquals(4, count("SELECT COUNT(*) FROM diary_date WHERE user_id = ?", user));
    }

    /**
     * User table of the older versions: it has default_mail_address but no mail_send or
     * mail_address columns, which the upgrade must add.
     */
    private static final String OLD_USER = "CREATE TABLE user (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,"
            + " sex INTEGER NOT NULL DEFAULT -1, birthday REAL, constipation INTEGER NOT NULL DEFAULT 0,"
            + " stool_type INTEGER NOT NULL DEFAULT 0, alarm INTEGER NOT NULL DEFAULT 0,"
            + " alarm_stop_type INTEGER NOT NULL DEFAULT 0, default_mail_address TEXT, bluetooth_address TEXT,"
            + " bluetooth_last_received_date REAL NOT NULL DEFAULT 1)";

    /** Replaces diary.db with one of an older version, then lets the app open it. */
    private void reopenAs(int version, String diaryDate, String diarySensor, String... rows) {
        // Closes the app's open handle before the file is deleted and replaced.
        app.getDiaryDb().close();
        app.deleteDatabase(Constants.DB_NAME);
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath(Constants.DB_NAME), null);
        old.execSQL(OLD_USER);
        old.execSQL(diaryDate);
        old.execSQL(diarySensor);
        for (String row : rows) {
            old.execSQL(row);
        }
        // The user_version set here is the version the app's upgrade path starts from.
        old.setVersion(version);
        old.close();
        // Starting the app again makes it open the replaced file and upgrade it.
        app.startBeaconManager();
        start();
    }

    @Test
    public void version8DiaryOpensWithItsUsers() {
        // A version 8 file with two users, the first female with a sensor address, and empty diary
        // tables.
        reopenAs(8, "CREATE TABLE diary_date (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id INTEGER NOT NULL DEFAULT 1,"
                        + " date REAL NOT NULL DEFAULT 0, sleep_time REAL, wakeup_time REAL,"
                        + " rising_urine_volume INTEGER NOT NULL DEFAULT -1)",
                "CREATE TABLE diary_sensor (_id INTEGER PRIMARY KEY AUTOINCREMENT, diary_date_id INTEGER NOT NULL,"
                        + " urineVolumeType INTEGER NOT NULL DEFAULT -1, urineVolume INTEGER NOT NULL DEFAULT -1,"
                        + " time REAL, defecation_flg INTEGER)",
                "INSERT INTO user (name, sex, bluetooth_address) VALUES ('花子', 1, 'AA:BB:CC:DD:EE:01')",
                "INSERT INTO user (name) VALUES ('太郎')");
        assertEquals(10, app.getDiaryDb().getVersion());
        assertEquals("花子", text(main, R.id.home_user_name));
        assertEquals(app.getString(R.string.sex_female), text(main, R.id.home_user_sex));
        assertEquals("太郎", ((Spinner) main.findViewById(R.id.user_name_select)).getItemAtPosition(1));
        // The upgrade adds mail_send with 0 and a null mail_address, and keeps the existing sensor
        // address.
        assertEquals(0, count("SELECT mail_send FROM user WHERE name = '花子'"));
        assertEquals(1, count("SELECT COUNT(*) FROM user WHERE mail_address IS NULL AND bluetooth_address = 'AA:BB:CC:DD:EE:01'"));
    }

    @Test
    public void version7DiaryMovesDefecationOntoEntries() {
        // Tonight's night is computed before the rows are written, so the inserted dates match the
        // nights the app will look for.
        long night = nightOf(Calendar.getInstance());
        reopenAs(7, "CREATE TABLE diary_date (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id INTEGER NOT NULL DEFAULT 1,"
                        + " date REAL NOT NULL DEFAULT 0, sleep_time REAL, wakeup_time REAL,"
                        + " rising_urine_volume INTEGER NOT NULL DEFAULT -1, defecation_flg INTEGER)",
                "CREATE TABLE diary_sensor (_id INTEGER PRIMARY KEY AUTOINCREMENT, diary_date_id INTEGER NOT NULL,"
                        + " urineVolumeType INTEGER NOT NULL DEFAULT -1, urineVolume INTEGER NOT NULL DEFAULT -1, time REAL)",
                "INSERT INTO user (name) VALUES ('花子')",
                "INSERT INTO diary_date (user_id, date, rising_urine_volume, defecation_flg) VALUES (1, " + (night - DAY) + ", 250, 1)",
                "INSERT INTO diary_date (user_id, date, defecation_flg) VALUES (1, " + night + ", 0)",
                "INSERT INTO diary_sensor (diary_date_id, urineVolumeType, time) VALUES (1, 2, 100)",
                "INSERT INTO diary_sensor (diary_date_id, urineVolumeType, time) VALUES (2, 0, 200)");
        // From version 7, the rising volume of 250 and the entries' urine types stay, while each
        // night's defecation flag moves onto its entries.
        assertEquals("花子", text(main, R.id.home_user_name));
        assertEquals(250, count("SELECT rising_urine_volume FROM diary_date WHERE date = ?", Long.toString(night - DAY)));
        // Night 1 had flag 1, so its entry at time 100 gets 1; night 2 had 0, so its entry at time
        // 200 gets 0.
        assertEquals(1, count("SELECT defecation_flg FROM diary_sensor WHERE time = 100"));
        assertEquals(0, count("SELECT defecation_flg FROM diary_sensor WHERE time = 200"));
        assertEquals(2, count("SELECT urineVolumeType FROM diary_sensor WHERE diary_date_id = 1"));
        // Both nights already existed, so opening the file adds no diary_date rows.
        assertEquals(2, count("SELECT COUNT(*) FROM diary_date"));
    }
}
