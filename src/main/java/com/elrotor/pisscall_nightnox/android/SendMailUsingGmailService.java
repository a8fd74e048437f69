/*
 * Sends one plain-text mail through the Gmail API on a background thread. The public constructor
 * builds the MIME message at once, on the caller's thread. doInBackground encodes the message and
 * sends it as the selected account. A user-recoverable auth failure comes back as an Intent, which
 * onPostExecute hands to the OnAuthErrorHandler on the UI thread.
 */
package com.elrotor.pisscall_nightnox.android;

import android.content.Intent;
import android.os.AsyncTask;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.Base64;
import com.google.api.services.gmail.Gmail;
import com.google.api.services.gmail.model.Message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Properties;

import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public class SendMailUsingGmailService extends AsyncTask<Void, Void, Intent> {
    private GoogleAccountCredential credential;
    private MimeMessage message;
    private OnAuthErrorHandler onAuthError;

    private SendMailUsingGmailService(GoogleAccountCredential credential, MimeMessage message, OnAuthErrorHandler onAuthError) {
        this.credential = credential;
        this.message = message;
        this.onAuthError = onAuthError;
    }

    public SendMailUsingGmailService(GoogleAccountCredential credential, String fromEmailAddress, String toEmailAddress, String title, String content, OnAuthErrorHandler onAuthError) throws MessagingException {
        this(credential, createMimeMessage(fromEmailAddress, toEmailAddress, title, content), onAuthError);
    }

    /**
     * Builds a message with a single To recipient and a plain-text body; the session from empty
     * Properties only serves to build the message, not to send it, and InternetAddress throws for
     * an address it cannot parse.
     */
    private static MimeMessage createMimeMessage(String fromEmailAddress, String toEmailAddress, String title, String content) throws MessagingException {
        Properties props = new Properties();
        Session session = Session.getDefaultInstance(props);
        MimeMessage mimeMessage = new MimeMessage(session);
        mimeMessage.setFrom(new InternetAddress(fromEmailAddress));
        mimeMessage.addRecipient(javax.mail.Message.RecipientType.TO,
                new InternetAddress(toEmailAddress));
        mimeMessage.setSubject(title);
        mimeMessage.setText(content);
        return mimeMessage;
    }

    @Override
    protected Intent doInBackground(Void... params) {
        try {
            Gmail service = this.buildService(credential);
            service.users().messages().send(credential.getSelectedAccountName(), createMessage(message)).execute();
        } catch (UserRecoverableAuthIOException e) {
            return e.getIntent();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Intent intent) {
        super.onPostExecute(intent);
        // Only a non-null Intent reaches the handler, so a plain success or a logged failure does
        // nothing here.
        if (intent != null) {
            onAuthError.onAuthError(intent);
        }
    }

    /**
     * Builds a fresh transport and Gson factory per call; the credential supplies the OAuth token
     * for the request.
     */
    private Gmail buildService(GoogleAccountCredential credential) {
        HttpTransport transport = AndroidHttp.newCompatibleTransport();
        JsonFactory jsonFactory = new GsonFactory();

        Gmail.Builder builder = new Gmail.Builder(
                transport, jsonFactory, credential);
        Gmail service = builder.setApplicationName("hoge").build();
        return service;
    }


    /**
     * Gmail's raw field takes the whole RFC 2822 message in base64url, so the MIME message is
     * written to bytes and encoded with the URL-safe alphabet.
     */
    private Message createMessage(MimeMessage mimeMessage) throws IOException, MessagingException {
        Message message = new Message();

        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        mimeMessage.writeTo(buf);
        byte[] bytes = buf.toByteArray();
        String encodedEmail = Base64.encodeBase64URLSafeString(bytes);

        message.setRaw(encodedEmail);
        return message;
    }
}
