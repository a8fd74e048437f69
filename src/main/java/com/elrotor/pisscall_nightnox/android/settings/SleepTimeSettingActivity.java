/*
 * Lets the user choose a default sleep time of day and a reboot flag, and saves both to the
 * default shared preferences only when OK is pressed. onCreate loads the stored millisecond value
 * and flag, then passes the time through setTime(Date), which pulls out the hour and minute and
 * hands them to setTime(int, int). That method rebuilds sleepTime and refreshes the button label.
 * The time picker opens at the current hour and minute fields and sends its result back through
 * the same setTime(int, int). Cancel finishes with RESULT_CANCELED and leaves the preferences
 * unchanged.
 */
package com.elrotor.pisscall_nightnox.android.settings;

import android.app.TimePickerDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TimePicker;

import com.elrotor.pisscall_nightnox.android.Constants;
import com.elrotor.pisscall_nightnox.android.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class SleepTimeSettingActivity extends AppCompatActivity {

    /**
     * Request code that callers can pass when starting this activity for a result; nothing in this
     * class reads it.
     */
    public static final int REQUEST_CODE = 22349;

    private SharedPreferences sharedPreferences;

    /**
     * The hour and minute of the current selection; setTime(int, int) keeps them in step with
     * sleepTime and with the label.
     */
    private int hour = 0;
    private int minute = 0;
    private Button timeButton;
    private SimpleDateFormat timeFormatter;

    private Date sleepTime = new Date();
    private long timeLong;
    private boolean enabled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sleep_time_setting);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // With no stored value the default 0 is the epoch instant, so the first display shows the
        // device-local hour of that instant rather than a chosen time.
        timeLong = sharedPreferences.getLong(Constants.SharedPreferenceConstants.DefaultSleepTime,0);
        sleepTime = new Date(timeLong);
        enabled = sharedPreferences.getBoolean(Constants.SharedPreferenceConstants.RebootEnable, false);

        timeFormatter = new SimpleDateFormat(getString(R.string.time_format_short), Locale.JAPAN);

        timeButton = findViewById(R.id.sleep_time_setting_time_button);
        timeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePicker();
            }
        });

        // This must run after timeButton is assigned, because setTime writes the button label and
        // would otherwise hit a null reference.
        setTime(sleepTime);

        Switch rebootSwitch = findViewById(R.id.sleep_time_setting_reboot_enable_switch);
        rebootSwitch.setChecked(enabled);
        rebootSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // This only updates the field; the flag is written to preferences in the OK
                // handler.
                enabled = isChecked;
            }
        });

        Button okButton = findViewById(R.id.sleep_time_setting_ok_button);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The saved value comes from setTime's Calendar, and only its hour and minute are
                // read back by setTime(Date) on the next launch.
                timeLong = sleepTime.getTime();
                sharedPreferences.edit()
                        .putLong(Constants.SharedPreferenceConstants.DefaultSleepTime, timeLong)
                        .putBoolean(Constants.SharedPreferenceConstants.RebootEnable, enabled)
                        .apply();

                setResult(RESULT_OK);
                SleepTimeSettingActivity.this.finish();
            }
        });

        Button cancelButton = findViewById(R.id.sleep_time_setting_cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                SleepTimeSettingActivity.this.finish();
            }
        });
    }

    private void showTimePicker() {

        // The dialog starts at the last chosen hour and minute; the final true argument selects
        // 24-hour mode.
        TimePickerDialog dialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // The picked time goes through setTime so that hour, minute, sleepTime and the
                // label stay consistent.
                setTime(hourOfDay, minute);
            }
        }, hour, minute, true);
        dialog.show();
    }

    private void setTime(int hour, int minute) {
        this.hour = hour;
        this.minute = minute;
        final Calendar calendar = Calendar.getInstance();
        calendar.clear(Calendar.YEAR);
        calendar.clear(Calendar.MONTH);
        calendar.clear(Calendar.DATE);
        calendar.set(Calendar.HOUR_OF_DAY, this.hour);
        calendar.set(Calendar.MINUTE, this.minute);
        // Without clearing the seconds and milliseconds, the current clock's values from
        // getInstance would carry into the stored value, so two identical picks could differ.
        calendar.clear(Calendar.SECOND);
        calendar.clear(Calendar.MILLISECOND);
        sleepTime = calendar.getTime();
        timeButton.setText(timeFormatter.format(sleepTime));
    }

    /**
     * Only HOUR_OF_DAY and MINUTE are read from the calendar; building the value and updating the
     * label are left to setTime(int, int).
     */
    private void setTime(Date time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(time);
        calendar.clear(Calendar.YEAR);
        calendar.clear(Calendar.MONTH);
        calendar.clear(Calendar.DATE);
        calendar.clear(Calendar.SECOND);
        calendar.clear(Calendar.MILLISECOND);
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
        setTime(hour, minute);
    }

}
