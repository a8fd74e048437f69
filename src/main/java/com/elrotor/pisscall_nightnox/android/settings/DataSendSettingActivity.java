/*
 * Edits one user's default mail address for data sending. The user is loaded by the id in the
 * intent extra. Typed text is copied into the User only while it matches Patterns.EMAIL_ADDRESS,
 * so the User always holds the last valid address seen. OK checks the field again, saves the User
 * through UserDbHelper, and returns the field text under PARAM_MAIL_ADDRESS. Cancel returns
 * RESULT_CANCELED and saves nothing.
 */
package com.elrotor.pisscall_nightnox.android.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrotor.pisscall_nightnox.android.R;
import com.elrotor.pisscall_nightnox.android.model.User;
import com.elrotor.pisscall_nightnox.android.model.UserDbHelper;

public class DataSendSettingActivity extends AppCompatActivity {

	public static final int REQUEST_CODE = 6077;

	public static final String PARAM_USER_ID = "userId";
	public static final String PARAM_MAIL_ADDRESS = "mailAddress";
	private User user;

	private UserDbHelper userDbHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_data_send_setting);

		// Tapping the background hides the soft keyboard.
		LinearLayout mainLayout = findViewById(R.id.data_send_setting_layout);
		mainLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager inputMethodManager =
						(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		});

		Intent intent = getIntent();
		if (!intent.hasExtra(DataSendSettingActivity.PARAM_USER_ID)) {
			setResult(RESULT_CANCELED);
			finish();
		}
		long userId = intent.getLongExtra(DataSendSettingActivity.PARAM_USER_ID, -1);

		userDbHelper = new UserDbHelper(this);
		user = userDbHelper.getDataById(userId);

		TextView userName = findViewById(R.id.data_send_setting_user_name);
		userName.setText(user.getName());

		final TextView address = findViewById(R.id.data_send_setting_mail_address);
		// The text is filled in before the watcher is attached, so loading the stored address does
		// not fire onTextChanged.
		address.setText(user.getDefaultMailAddress());
		address.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

				// A half-typed or invalid value is never stored, so the User keeps the last valid
				// address seen during editing.
				if (Patterns.EMAIL_ADDRESS.matcher(charSequence).matches()) {
					user.setDefaultMailAddress(charSequence.toString());
				}
			}

			@Override
			public void afterTextChanged(Editable editable) {

			}
		});

		Button okButton = findViewById(R.id.data_send_setting_ok_button);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// OK goes ahead only when the current text is valid. That text was copied into the
				// User on its last change, so the saved address and the returned extra match.
				if (!Patterns.EMAIL_ADDRESS.matcher(address.getText().toString()).matches()) {
					address.setError(getString(R.string.data_send_setting_address_error));
					return;
				} else {
					address.setError(null);
				}

				userDbHelper.update(user);

				Intent intentResult = new Intent();
				intentResult.putExtra(PARAM_MAIL_ADDRESS, address.getText().toString());
				setResult(RESULT_OK, intentResult);
				finish();
			}
		});

		Button cancelButton = findViewById(R.id.data_send_setting_cancel_button);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}
}
