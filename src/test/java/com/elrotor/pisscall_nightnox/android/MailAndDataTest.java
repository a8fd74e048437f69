/*
 * Drives the mail-settings, Gmail-send and CSV-export screens through Robolectric and checks what
 * each one stores, builds or starts. The helpers open a screen from the function tab, feed an
 * account choice back to the settings screen and read the first stored user, whose fields the
 * settings screens change. Mail sending happens in queued background work, which the tests run on
 * purpose and whose results they inspect. Two tests call playStoreOnly before the point where they
 * expect the failed token request to hand on a remedy intent with the "market" scheme.
 */
package com.elrotor.pisscall_nightnox.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import com.elrotor.pisscall_nightnox.android.model.User;
import com.elrotor.pisscall_nightnox.android.model.UserDbHelper;
import com.elrotor.pisscall_nightnox.android.settings.DataSendSettingActivity;
import com.elrotor.pisscall_nightnox.android.settings.MailSettingActivity;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import javax.mail.Message;
import javax.mail.internet.MimeMessage;

import org.junit.Test;

/** J11 mail settings, J16 sending a mail, J12 sending the diary as CSV. */
public class MailAndDataTest extends AppTest {

    /**
     * Starts the app, switches to the function tab, clicks the given button on the main activity
     * and returns the activity it opened, typed as the caller asks.
     */
    private <T extends Activity> T open(int button, Class<T> type) {
        start();
        tab(R.id.navigation_function);
        click(main, button);
        return opened(main, type);
    }

    /**
     * Completes the Google account step without real UI: it clicks the auth button, takes the
     * picker intent that was started for a result, and answers it with RESULT_OK and the chosen
     * name under KEY_ACCOUNT_NAME.
     */
    private static void pickAccount(MailSettingActivity settings, String name) {
        click(settings, R.id.google_auth_button);
        Intent picker = shadowOf(settings).getNextStartedActivityForResult().intent;
        shadowOf(settings).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, name));
        // Lets the main looper process the delivered result before the caller reads the button
        // text or the preferences.
        idle();
    }

    /**
     * Reads the first user row afresh each time, so assertions see what the settings screens just
     * wrote to the database.
     */
    private User user() {
        return new UserDbHelper(app).getUsers().get(0);
    }

    @Test
    public void mailSettingsNeedAddressAndAccountAndSendATestMail() {
        playStoreOnly();
        MailSettingActivity settings = open(R.id.setting_short_mail_setting_button, MailSettingActivity.class);
        // Turning on the short-mail option first explains the sender address in a dialog.
        click(settings, R.id.mail_setting_short_mail);
        assertEquals(app.getString(R.string.mail_setting_from_address_message), shadowOf(dialog()).getMessage());
        ((EditText) settings.findViewById(R.id.mail_setting_mail_address)).setText("carer@");
        // An address without a domain is rejected with a field error, and the missing account is
        // flagged, so the screen stays open.
        click(settings, R.id.mail_setting_ok_button);
        assertEquals(app.getString(R.string.mail_setting_address_error),
                ((EditText) settings.findViewById(R.id.mail_setting_mail_address)).getError().toString());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.google_auth_error_message).getVisibility());
        assertFalse(settings.isFinishing());

        ((EditText) settings.findViewById(R.id.mail_setting_mail_address)).setText("carer@example.com");
        pickAccount(settings, "me@gmail.com");
        assertEquals("me@gmail.com", text(settings, R.id.google_auth_button));
        assertEquals(View.GONE, settings.findViewById(R.id.google_auth_error_message).getVisibility());
        click(settings, R.id.mail_setting_ok_button);
        // With a valid address and an account, OK returns RESULT_OK, stores the account under the
        // "GoogleAccount" preference, and turns on mail sending for the user with that address.
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
        assertEquals("me@gmail.com", preferences.getString("GoogleAccount", null));
        assertTrue(user().isMailSend());
        assertEquals("carer@example.com", user().getMailAddress());
        // the test mail: its token request fails here and the remedy offered is started
        runBackground();
        // Running the queued test mail makes its token request fail; the remedy started from the
        // settings screen has the "market" scheme.
        assertEquals("market", shadowOf(settings).getNextStartedActivity().getData().getScheme());
        returnResult(main, settings);

        // nothing changed: no test mail; an account picked and then cancelled is not kept
        click(main, R.id.setting_short_mail_setting_button);
        settings = opened(main, MailSettingActivity.class);
        click(settings, R.id.mail_setting_ok_button);
        // Pressing OK with nothing changed queues no background work, so no test mail is sent.
        assertEquals(0, background.runAll());
        click(main, R.id.setting_short_mail_setting_button);
        settings = opened(main, MailSettingActivity.class);
        pickAccount(settings, "other@gmail.com");
        // An account picked and then cancelled leaves the result RESULT_CANCELED and keeps the
        // account stored earlier.
        click(settings, R.id.short_mail_setting_cancel_button);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(settings).getResultCode());
        assertEquals("me@gmail.com", preferences.getString("GoogleAccount", null));
    }

    @Test
    public void gmailMessageIsBuiltAndAuthErrorsHandedOn() throws Exception {
        start();
        // A credential with a selected account is enough to build the service; the last argument
        // receives any remedy intent.
        GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(app, Constants.GoogleScopes);
        credential.setSelectedAccount(new Account("me@gmail.com", "com.google"));
        Intent[] remedy = new Intent[1];
        SendMailUsingGmailService mail = new SendMailUsingGmailService(credential, "me@gmail.com", "carer@example.com",
                "件名", "本文です", intent -> remedy[0] = intent);
        // The built MIME message sits in a private field, so reflection reads it to check sender,
        // recipient, subject and body as set in the constructor.
        Field field = SendMailUsingGmailService.class.getDeclaredField("message");
        field.setAccessible(true);
        MimeMessage message = (MimeMessage) field.get(mail);
        assertEquals("me@gmail.com", message.getFrom()[0].toString());
        assertEquals("carer@example.com", message.getRecipients(Message.RecipientType.TO)[0].toString());
        assertEquals("件名", message.getSubject());
        assertEquals("本文です", message.getContent());

        // without the Play Store either, the failure is only logged
        mail.execute();
        // Run before playStoreOnly, the failed send hands on no remedy, so remedy[0] stays null.
        runBackground();
        assertNull(remedy[0]);
        playStoreOnly();
        new SendMailUsingGmailService(credential, "me@gmail.com", "carer@example.com", "件名", "本文です",
                intent -> remedy[0] = intent).execute();
        // After playStoreOnly, a fresh service's failure delivers a remedy with the "market"
        // scheme to the callback.
        runBackground();
        assertEquals("market", remedy[0].getData().getScheme());
    }

    @Test
    public void diaryIsSentAsCsvToTheDefaultAddress() throws Exception {
        DataSendSettingActivity settings = open(R.id.setting_data_send_setting_button, DataSendSettingActivity.class);
        EditText address = settings.findViewById(R.id.data_send_setting_mail_address);
        // An address without "@…" gets the data-send error, the screen stays open, and no default
        // address is saved.
        address.setText("carer");
        click(settings, R.id.data_send_setting_ok_button);
        assertEquals(app.getString(R.string.data_send_setting_address_error), address.getError().toString());
        assertFalse(settings.isFinishing());
        assertNull(user().getDefaultMailAddress());

        long night = nightOf(Calendar.getInstance());
        // The entry row is inserted first, so MIN(_id) of diary_date is still the row for tonight
        // made at start; inserting the previous night first would not change MIN, but ordering
        // keeps the link plain. The entry is at 23:00 with urineVolumeType 0 and defecation 1.
        app.getDiaryDb().execSQL("INSERT INTO diary_sensor (diary_date_id, urineVolumeType, urineVolume, time, defecation_flg)"
                + " VALUES ((SELECT MIN(_id) FROM diary_date), 0, -1, ?, 1)", new Object[]{time(23, 0)});
        // Adds the previous night for the first user with a bedtime of 22:30 and no entries, so
        // the CSV gets a second, entry-less row.
        app.getDiaryDb().execSQL("INSERT INTO diary_date (user_id, date, sleep_time) VALUES ((SELECT MIN(_id) FROM user), ?, ?)",
                new Object[]{night - DAY, time(22, 30)});
        address.setText("carer@example.com");
        click(settings, R.id.data_send_setting_ok_button);
        assertEquals("carer@example.com", user().getDefaultMailAddress());
        returnResult(main, settings);

        // Returning to main shares the file through a chooser that wraps ACTION_SEND with the
        // saved address and a content URI from the package's ".provider" authority.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertArrayEquals(new String[]{"carer@example.com"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
        Uri csv = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", csv.getScheme());
        assertEquals(app.getPackageName() + ".provider", csv.getAuthority());

        SimpleDateFormat day = new SimpleDateFormat("yyyy/MM/dd", Locale.JAPAN);
        // Expected CSV: a header, then tonight's 23:00 entry (urination yes, small volume,
        // defecation 1), then the previous night with no urination, defecation 0 and bedtime
        // 22:30; lines end in CRLF and the newer night comes first.
        String expected = "日時,排尿,尿量,起床時尿量,排便,就寝時刻,起床時刻\r\n"
                + day.format(night) + " 23:00,あり,少量,,1,,\r\n"
                + day.format(night - DAY) + ",なし,,,0,22:30,\r\n";
        File file = new File(app.getCacheDir(), app.getString(R.string.data_send_setting_file_name));
        // The cached file must match byte for byte in the MS932 encoding.
        assertArrayEquals(expected.getBytes("MS932"), Files.readAllBytes(file.toPath()));
    }
}
