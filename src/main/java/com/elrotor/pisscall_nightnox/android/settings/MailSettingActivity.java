/*
 * Edits one user's mail-send settings: on or off, the destination address, and the Google account
 * that sends the mail. The destination address goes into the User only while it is valid. The
 * sending account is kept in default shared preferences under "GoogleAccount", not in the User.
 * The account is chosen through AccountPicker, and its result arrives in onActivityResult. OK
 * checks both values, saves both, and sends a test mail through SendMailUsingGmailService when
 * sending is on and the toggle or the account changed since the screen opened. An auth error from
 * that send is handed to onAuthError.
 */
package com.elrotor.pisscall_nightnox.android.settings;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.elrotor.pisscall_nightnox.android.Constants;
import com.elrotor.pisscall_nightnox.android.OnAuthErrorHandler;
import com.elrotor.pisscall_nightnox.android.R;
import com.elrotor.pisscall_nightnox.android.SendMailUsingGmailService;
import com.elrotor.pisscall_nightnox.android.model.User;
import com.elrotor.pisscall_nightnox.android.model.UserDbHelper;
import com.google.android.gms.common.AccountPicker;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.util.ExponentialBackOff;

import javax.mail.MessagingException;

public class MailSettingActivity extends AppCompatActivity implements OnAuthErrorHandler {

	/**
	 * Private request code for the account picker, kept separate from the REQUEST_CODE that
	 * callers use.
	 */
	private final int REQUEST_PICK_ACCOUNT = 10424;
	public static final int REQUEST_CODE = 19920;

	public static final String PARAM_USER_ID = "userId";
	private User user;

	private UserDbHelper userDbHelper;

	private SharedPreferences sharedPreferences;
	/**
	 * Holds the activity so the dialog builder inside the anonymous listener can use it, since
	 * this there is the listener.
	 */
	private Activity thisActivity;

	/**
	 * The credential is set up with the OAuth2 scopes and exponential back-off. Its account is set
	 * when an account is picked and again just before a test mail is sent.
	 */
	private GoogleAccountCredential mCredential;
	private Button googleAuthButton;
	private TextView googleAuthError;
	private String selectedAccount;
	/**
	 * selectedAccount is the current choice and selectedAccountOrigin is the value when the screen
	 * opened; OK compares them to decide whether to send a test mail.
	 */
	private String selectedAccountOrigin;
	/**
	 * Whether sending was on when the screen opened, compared on OK for the same test-mail
	 * decision.
	 */
	private boolean useMailOrigin;

	private TextView address;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mail_setting);

		sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(this);

		LinearLayout mainLayout = findViewById(R.id.mail_setting_layout);
		mainLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager inputMethodManager =
						(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		});

		Intent intent = getIntent();
		if (!intent.hasExtra(MailSettingActivity.PARAM_USER_ID)) {
			setResult(RESULT_CANCELED);
			finish();
		}
		long userId = intent.getLongExtra(MailSettingActivity.PARAM_USER_ID, -1);

		userDbHelper = new UserDbHelper(this);
		user = userDbHelper.getDataById(userId);

		TextView userName = findViewById(R.id.short_mail_setting_user_name);
		userName.setText(user.getName());

		thisActivity = this;

		address = this.findViewById(R.id.mail_setting_mail_address);
		address.setText(user.getMailAddress());
		address.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

				if (Patterns.EMAIL_ADDRESS.matcher(charSequence.toString()).matches()) {
					user.setMailAddress(charSequence.toString());
				}
			}

			@Override
			public void afterTextChanged(Editable editable) {

			}
		});
		// The destination address can only be edited while sending is on.
		address.setEnabled(user.isMailSend());


		googleAuthButton = findViewById(R.id.google_auth_button);
		googleAuthError = findViewById(R.id.google_auth_error_message);

		selectedAccount = sharedPreferences
				.getString(Constants.SharedPreferenceConstants.GoogleAccount, null);

		// With no saved account the preference is null and the button label is empty.
		googleAuthButton.setText(selectedAccount);
		selectedAccountOrigin = selectedAccount;

		// Initialize credentials.
		mCredential = GoogleAccountCredential.usingOAuth2(
				this, Constants.GoogleScopes);
		mCredential.setBackOff(new ExponentialBackOff());

		final ToggleButton useMail = this.findViewById(R.id.mail_setting_short_mail);
		// The state is set before the listener is attached, so showing the stored value does not
		// open the prompt dialog.
		useMail.setChecked(user.isMailSend());
		useMailOrigin = user.isMailSend();
		useMail.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				user.setMailSend(b);
				address.setEnabled(b);
				googleAuthButton.setEnabled(b);
				if (b) {
					// Turning sending on without an account only shows a reminder dialog; OK still
					// blocks saving until an account is chosen.
					if (selectedAccount == null || "".equals(selectedAccount)) {
						AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity);
						builder.setMessage(R.string.mail_setting_from_address_message)
								.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialogInterface, int i) {
										dialogInterface.dismiss();
									}
								});
						AlertDialog dialog = builder.create();
						dialog.show();
					}
				}
			}
		});

		Button okButton = findViewById(R.id.mail_setting_ok_button);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Each check either sets or clears its own error, so an error from an earlier tap
				// disappears once it is corrected. The address is only checked while sending is
				// on.
				if (user.isMailSend() && !Patterns.EMAIL_ADDRESS.matcher(address.getText().toString()).matches()) {
					address.setError(getString(R.string.mail_setting_address_error));
				} else {
					address.setError(null);
				}

				if (user.isMailSend() && (selectedAccount == null || "".equals(selectedAccount))) {
					googleAuthButton.setError(getText(R.string.mail_setting_from_address_error));
					googleAuthError.setVisibility(View.VISIBLE);
					// The button's error text is copied into a separate visible TextView.
					googleAuthError.setText(googleAuthButton.getError());
				} else {
					googleAuthButton.setError(null);
					googleAuthError.setVisibility(View.GONE);
				}

				if (address.getError() == null && googleAuthButton.getError() == null) {
					// The account is saved before authorizationWithGoogle runs because that method
					// reads it back from preferences. apply() updates the in-memory preferences at
					// once, so the read sees the new value.
					sharedPreferences.edit().putString(Constants.SharedPreferenceConstants.GoogleAccount, selectedAccount).apply();
					userDbHelper.update(user);
					// If the screen opened with sending on and account A, and B is picked, a test
					// mail is sent; if nothing changed, none is sent. selectedAccount cannot be
					// null here, because with sending on the account check above must have passed.
					if (useMail.isChecked() && (useMailOrigin != useMail.isChecked()
							|| !selectedAccount.equals(selectedAccountOrigin))) {
						authorizationWithGoogle();
					}

					setResult(RESULT_OK);
					finish();
				}
			}
		});

		Button cancelButton = findViewById(R.id.short_mail_setting_cancel_button);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});

		googleAuthButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Account sAccount = null;
				if (selectedAccount != null && !"".equals(selectedAccount)) {
					// The current account is passed in so the picker starts on it; "com.google" is
					// the account type for Google accounts.
					sAccount = new Account(selectedAccount, "com.google");
				}

				Intent intent = AccountPicker.newChooseAccountIntent(sAccount, null,
						new String[]{"com.google"},
						false, null, null, null, null);
				startActivityForResult(intent, REQUEST_PICK_ACCOUNT);
			}
		});
	}

	@Override
	protected void onActivityResult(
			int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == REQUEST_PICK_ACCOUNT) {
			// A cancelled pick leaves the previous account in place. A successful pick only
			// updates memory and clears the account error; it is saved to preferences only on OK.
			if (resultCode == Activity.RESULT_OK && data != null) {
				String accountName =
						data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
				mCredential.setSelectedAccountName(accountName);
				selectedAccount = accountName;
				googleAuthButton.setText(selectedAccount);
				googleAuthButton.setError(null);
				googleAuthError.setVisibility(View.GONE);
			}
		}
	}

	private void authorizationWithGoogle() {

		// The account is read from preferences, not from selectedAccount. With none saved, the
		// method returns and no mail is sent.
		String accountName = PreferenceManager
				.getDefaultSharedPreferences(this)
				.getString(Constants.SharedPreferenceConstants.GoogleAccount, null);

		if (accountName == null || "".equals(accountName)) {
			return;
		}

		mCredential.setSelectedAccount(new Account(accountName, "com.google"));
		try {
			// A MessagingException here is only printed. The settings are already saved, and the
			// activity finishes either way.
			new SendMailUsingGmailService(
					mCredential,
					accountName,
					user.getMailAddress(),
					getString(R.string.test_mail_title),
					getString(R.string.test_mail_body),
					this
			).execute();
		} catch (MessagingException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onAuthError(Intent intent) {
		startActivity(intent);
	}
}
