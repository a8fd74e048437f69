/*
 * Exercises the screens behind the Function tab in a running app. Each test opens a guide, about,
 * alarm or sleep-time screen from the tab, works its buttons and dialogs, and checks what
 * finishes, what lands in the user database or preferences, and which alarms are scheduled. The
 * bedtime tests chain through the sleep-time screen, the alarm it schedules, the receiver that
 * handles that alarm and the reminder screen with its sound. A screen reports back only when
 * returnResult hands its result to the main activity.
 */
package com.elrotor.pisscall_nightnox.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.elrotor.pisscall_nightnox.android.license.LicenseActivity;
import com.elrotor.pisscall_nightnox.android.model.UserDbHelper;
import com.elrotor.pisscall_nightnox.android.receiver.RebootAlarmReceiver;
import com.elrotor.pisscall_nightnox.android.settings.AboutActivity;
import com.elrotor.pisscall_nightnox.android.settings.AlarmSettingActivity;
import com.elrotor.pisscall_nightnox.android.settings.GuideActivity;
import com.elrotor.pisscall_nightnox.android.settings.SleepTimeSettingActivity;

import java.io.IOException;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** J8 guide, J9 about and licences, J10 alarm settings, J13 sleep time, J14 the bedtime reminder. */
public class FunctionTest extends AppTest {

    /**
     * Starts the app on each call, so a test calls it once. Later screens are opened by clicking
     * on main, which stays on the Function tab.
     */
    private <T extends android.app.Activity> T open(int button, Class<T> type) {
        start();
        tab(R.id.navigation_function);
        click(main, button);
        return opened(main, type);
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void guideShowsTheBundledPage() throws Exception {
        GuideActivity guide = open(R.id.setting_guide_button, GuideActivity.class);
        // The guide is loaded from the packaged asset, and that asset must not be empty.
        assertEquals("file:///android_asset/guide.html", shadowOf((WebView) guide.findViewById(R.id.guide_web_view)).getLastLoadedUrl());
        assertTrue(app.getAssets().open("guide.html").available() > 0);
        click(guide, R.id.guide_close_button);
        assertTrue(guide.isFinishing());
    }

    @Test
    public void aboutListsLibrariesAndShowsTheirLicences() {
        AboutActivity about = open(R.id.setting_about_button, AboutActivity.class);
        // The test expects the build's version name to be 1.0.
        assertEquals(app.getString(R.string.about_version_format, "1.0"), text(about, R.id.about_version_view));
        LinearLayout body = about.findViewById(R.id.about_body_layout);
        // Counted from the end, the fourth-last child is the Apache licence heading and the
        // second-last is the MPAndroidChart button, so entries added above them do not move them.
        int heading = body.getChildCount() - 4;
        assertEquals(app.getString(R.string.license_apache_name), ((android.widget.TextView) body.getChildAt(heading)).getText());
        Button chart = (Button) body.getChildAt(heading + 2);
        assertEquals(app.getString(R.string.library_name_MPAndroidChart), chart.getText());
        chart.performClick();
        LicenseActivity licence = opened(about, LicenseActivity.class);
        assertEquals(app.getString(R.string.library_name_MPAndroidChart), text(licence, R.id.license_library_name));
        // The licence text is loaded for the chosen library and checked by a phrase the Apache
        // text contains.
        assertTrue(text(licence, R.id.license_body).contains("Apache License"));
        click(licence, R.id.license_close_button);
        assertTrue(licence.isFinishing());
        // Started with only one of its two extras, the licence screen finishes at once, whichever
        // extra is missing.
        assertTrue(Robolectric.buildActivity(LicenseActivity.class, new Intent().putExtra(LicenseActivity.ARG_LICENSE_FILE_ID, 1))
                .setup().get().isFinishing());
        assertTrue(Robolectric.buildActivity(LicenseActivity.class, new Intent().putExtra(LicenseActivity.ARG_LIBRARY_NAME, "FastCSV"))
                .setup().get().isFinishing());
    }

    @Test
    public void alarmSettingsAreSavedOnOkOnly() {
        AlarmSettingActivity settings = open(R.id.setting_alarm_setting_button, AlarmSettingActivity.class);
        Spinner stopType = settings.findViewById(R.id.alarm_setting_alarm_stop_type);
        // Before any change the spinner sits at position 1 and is enabled. The click below turns
        // the alarm off and disables it.
        assertEquals(1, stopType.getSelectedItemPosition());
        click(settings, R.id.alarm_setting_use_alarm);
        assertFalse(stopType.isEnabled());
        click(settings, R.id.alarm_setting_ok_button);
        returnResult(main, settings);
        // A fresh helper reads the stored user, so these checks see the database and not the
        // screen.
        assertFalse(new UserDbHelper(app).getUsers().get(0).isAlarm());
        assertEquals(1, new UserDbHelper(app).getUsers().get(0).getAlarmStopType());

        // main is still on the Function tab, so its button opens the screen again without another
        // start.
        click(main, R.id.setting_alarm_setting_button);
        settings = opened(main, AlarmSettingActivity.class);
        click(settings, R.id.alarm_setting_use_alarm);
        stopType = settings.findViewById(R.id.alarm_setting_alarm_stop_type);
        assertTrue(stopType.isEnabled());
        // idle lets the spinner deliver its new selection before cancel is clicked.
        stopType.setSelection(0);
        idle();
        click(settings, R.id.alarm_setting_cancel_button);
        returnResult(main, settings);
        // Cancel leaves the alarm off and the stop type at 1, despite both edits on screen.
        assertFalse(new UserDbHelper(app).getUsers().get(0).isAlarm());
        assertEquals(1, new UserDbHelper(app).getUsers().get(0).getAlarmStopType());
    }

    /** Sets the bedtime on the Sleep time screen and returns the alarm that is then scheduled. */
    private List<ShadowAlarmManager.ScheduledAlarm> bedtime(int hour, int minute, boolean remind) {
        click(main, R.id.setting_sleep_time_button);
        SleepTimeSettingActivity settings = opened(main, SleepTimeSettingActivity.class);
        click(settings, R.id.sleep_time_setting_time_button);
        ((TimePickerDialog) dialog()).updateTime(hour, minute);
        press(AlertDialog.BUTTON_POSITIVE);
        // The button shows the picked time zero-padded, for example 0 and 15 as 00:15.
        assertEquals(String.format("%02d:%02d", hour, minute), text(settings, R.id.sleep_time_setting_time_button));
        android.widget.Switch reminder = settings.findViewById(R.id.sleep_time_setting_reboot_enable_switch);
        // The switch is toggled only when it differs, so the reminder ends in the requested state
        // whatever was saved before.
        if (reminder.isChecked() != remind) {
            reminder.performClick();
        }
        click(settings, R.id.sleep_time_setting_ok_button);
        returnResult(main, settings);
        return alarms().getScheduledAlarms();
    }

    @Test
    public void reminderIsSetAnHourBeforeBedtime() {
        // open starts the app and puts main on the Function tab. bedtime opens a fresh sleep-time
        // screen each time.
        open(R.id.setting_sleep_time_button, SleepTimeSettingActivity.class);
        long now = System.currentTimeMillis();
        Calendar later = Calendar.getInstance();
        // The first bedtime is two hours ahead and the second an hour ago. At 14:20, for example,
        // beds at 16:20 and 13:20 give reminders at 15:20 today and 12:20 tomorrow, because
        // today's 12:20 has passed.
        for (int hours : new int[]{2, -1}) {
            Calendar bed = Calendar.getInstance();
            bed.add(Calendar.HOUR_OF_DAY, hours);
            List<ShadowAlarmManager.ScheduledAlarm> scheduled = bedtime(bed.get(Calendar.HOUR_OF_DAY), bed.get(Calendar.MINUTE), true);
            // Exactly one alarm exists after each save, so saving again replaces the reminder
            // instead of adding one.
            assertEquals(1, scheduled.size());
            later.setTimeInMillis(scheduled.get(0).triggerAtTime);
            // bed is moved back an hour so its clock time can be compared with the trigger's.
            bed.add(Calendar.HOUR_OF_DAY, -1);
            assertEquals(bed.get(Calendar.HOUR_OF_DAY), later.get(Calendar.HOUR_OF_DAY));
            assertEquals(bed.get(Calendar.MINUTE), later.get(Calendar.MINUTE));
            // the next time that comes round: within a day from now
            assertTrue(scheduled.get(0).triggerAtTime > now - 60000 && scheduled.get(0).triggerAtTime <= now + DAY);
        }
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
        assertTrue(preferences.getBoolean("RebootEnable", false));

        // Across midnight, a 00:15 bedtime gives a 23:15 reminder.
        later.setTimeInMillis(bedtime(0, 15, true).get(0).triggerAtTime);
        assertEquals(23, later.get(Calendar.HOUR_OF_DAY));
        assertEquals(15, later.get(Calendar.MINUTE));
        // Switching the reminder off leaves no alarm scheduled and stores false.
        assertEquals(0, bedtime(0, 15, false).size());
        assertFalse(preferences.getBoolean("RebootEnable", true));
    }

    @Test
    public void reminderRingsAndComesBackNextDay() {
        open(R.id.setting_sleep_time_button, SleepTimeSettingActivity.class);
        ShadowAlarmManager.ScheduledAlarm alarm = bedtime(23, 30, true).get(0);
        // Earlier starts are dropped, so the reminder screen found below comes from the receiver.
        shadowOf(app).clearNextStartedActivities();
        // The intent saved in the alarm's pending intent is handed to the receiver directly, as
        // the alarm would deliver it.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        new RebootAlarmReceiver().onReceive(app, fired);
        // The receiver schedules the same reminder one DAY later and keeps a single alarm.
        assertEquals(alarm.triggerAtTime + DAY, alarms().getScheduledAlarms().get(0).triggerAtTime);
        assertEquals(1, alarms().getScheduledAlarms().size());

        ShowRebootDialogActivity reminder = opened(main, ShowRebootDialogActivity.class);
        assertEquals(app.getString(R.string.reboot_alarm_text), shadowOf(dialog()).getMessage());
        // The alarm sound, registered in setup as three seconds long, is playing while the dialog
        // is shown.
        assertTrue(player.isPlaying());
        // After eleven seconds of main-looper time the sound has stopped, and the dialog is still
        // open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertFalse(player.isPlaying());
        press(AlertDialog.BUTTON_NEGATIVE);
        // Dismissing releases the player, leaving it in END, and finishes the screen.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertTrue(reminder.isFinishing());
    }

    @Test
    public void reminderWithoutSoundFinishesQuietly() {
        // Setting the alarm sound as the player's source throws an IOException.
        ShadowMediaPlayer.addException(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)), new IOException());
        ShowRebootDialogActivity reminder = Robolectric.buildActivity(ShowRebootDialogActivity.class).setup().get();
        // Without sound the screen finishes at once and shows no dialog, and its player is still
        // released.
        assertTrue(reminder.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }
}
