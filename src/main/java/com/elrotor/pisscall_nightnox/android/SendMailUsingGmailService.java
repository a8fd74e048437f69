package com.elrotor.pisscall_nightnox.android;

import android.content.Intent;
import android.os.AsyncTask;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.util.Base64;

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
            com.google.api.services.gmail.Gmail service = this.buildService(credential);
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
        if (intent != null) {
            onAuthError.onAuthError(intent);
        }
    }

    private com.google.api.services.gmail.Gmail buildService(com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential credential) {
        com.google.api.client.http.HttpTransport transport = com.google.api.client.extensions.android.http.AndroidHttp.newCompatibleTransport();
        com.google.api.client.json.JsonFactory jsonFactory = new com.google.api.client.json.gson.GsonFactory();

        com.google.api.services.gmail.Gmail.Builder builder = new com.google.api.services.gmail.Gmail.Builder(
                transport, jsonFactory, credential);
        com.google.api.services.gmail.Gmail service = builder.setApplicationName("hoge").build();
        return service;
    }


    private com.google.api.services.gmail.model.Message createMessage(MimeMessage mimeMessage) throws java.io.IOException, javax.mail.MessagingException {
        com.google.api.services.gmail.model.Message message = new com.google.api.services.gmail.model.Message();

        java.io.ByteArrayOutputStream buf = new java.io.ByteArrayOutputStream();
        mimeMessage.writeTo(buf);
        byte[] bytes = buf.toByteArray();
        String encodedEmail = Base64.encodeBase64URLSafeString(bytes);

        message.setRaw(encodedEmail);
        return message;
    }
}
