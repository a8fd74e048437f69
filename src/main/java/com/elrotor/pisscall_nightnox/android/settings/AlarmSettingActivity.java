/*
 * Edits one user's alarm options: whether the alarm is on, and a stop type chosen from a spinner.
 * The user is loaded by the id in the intent extra, and every change goes only into that in-memory
 * User. Only the OK button writes it back through UserDbHelper.update and returns RESULT_OK.
 * Cancel returns RESULT_CANCELED and saves nothing.
 */
package com.elrotor.pisscall_nightnox.android.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.elrotor.pisscall_nightnox.android.R;
import com.elrotor.pisscall_nightnox.android.model.User;
import com.elrotor.pisscall_nightnox.android.model.UserDbHelper;

public class AlarmSettingActivity extends AppCompatActivity {

	/**
	 * Request code for callers that start this screen for a result.
	 */
	public static final int REQUEST_CODE = 49939;

	public static final String PARAM_USER_ID = "userId";
	private User user;

	private UserDbHelper userDbHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarm_setting);

		Intent intent = getIntent();
		// With no user id extra, the result is set to cancelled and the activity is told to
		// finish.
		if (!intent.hasExtra(AlarmSettingActivity.PARAM_USER_ID)) {
			setResult(RESULT_CANCELED);
			finish();
		}
		long userId = intent.getLongExtra(AlarmSettingActivity.PARAM_USER_ID, -1);

		userDbHelper = new UserDbHelper(this);
		user = userDbHelper.getDataById(userId);

		TextView userName = findViewById(R.id.alarm_setting_user_name);
		userName.setText(user.getName());


		final Spinner stopType = findViewById(R.id.alarm_setting_alarm_stop_type);
		stopType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				// The spinner position is stored directly as the stop type, so the order of
				// alarm_setting_stop_types must match the stop-type values; position 0 is stored
				// as 0.
				user.setAlarmStopType(i);
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {

			}
		});
		String[] items = getResources().getStringArray(R.array.alarm_setting_stop_types);
		stopType.setAdapter(new ArrayAdapter<>(getApplicationContext(), android.R.layout.simple_spinner_dropdown_item, items));
		stopType.setSelection(user.getAlarmStopType());
		// The stop type can only be changed while the alarm is on; the toggle listener keeps this
		// in step.
		stopType.setEnabled(user.isAlarm());


		final ToggleButton useAlarm = findViewById(R.id.alarm_setting_use_alarm);
		// The state is set before the listener is attached, so showing the stored value does not
		// fire a change.
		useAlarm.setChecked(user.isAlarm());
		useAlarm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				user.setAlarm(b);
				stopType.setEnabled(b);
			}
		});

		Button okButton = findViewById(R.id.alarm_setting_ok_button);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Only this write makes the edits last; the caller gets RESULT_OK with no extras.
				userDbHelper.update(user);
				setResult(RESULT_OK);
				finish();
			}
		});

		Button cancelButton = findViewById(R.id.alarm_setting_cancel_button);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}
}
