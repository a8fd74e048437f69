/*
 * Shows a reboot notice dialog, titled with the app name, while the default alarm sound plays for
 * at most ten seconds. The sound plays once and loops only when it is shorter than ten seconds; a
 * delayed Runnable stops it at the ten-second mark. Closing the dialog stops and releases the
 * player, cancels the timer and finishes the activity. If the sound cannot be prepared, the
 * activity finishes without a dialog.
 */
package com.elrotor.pisscall_nightnox.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

public class ShowRebootDialogActivity extends Activity {
    private static final int playDuration = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.long_app_name);
        // cancel() routes through the OnCancelListener below, so the button and the back key share
        // cleanup.
        builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.setMessage(getString(R.string.reboot_alarm_text));

        final Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
        final MediaPlayer mp = new MediaPlayer();
        try {
            mp.setDataSource(this, uri);
            // 再生種別(マナーモード時に消音モードに設定)
            mp.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
            // ループのON/OFF
            mp.setLooping(false);
            // 準備
            mp.prepare();
            // A 5 s sound loops and is stopped at 10 s by stopSound; a 20 s sound plays once and
            // is also cut at 10 s.
            if (mp.getDuration() < (playDuration * 1000)) {
                mp.setLooping(true); // ループONで繰り返せるように
            }
            // 再生位置を始めに戻す
            mp.seekTo(0);
        } catch (Exception e) {
            e.printStackTrace();
            this.finish();
            // Without a playable sound no dialog is shown and the player is released
            mp.release();
            return;
        }

        // 10秒後停止処理
        final Handler handler = new Handler();
        final Runnable stopSound = new Runnable() {
            @Override
            public void run() {
                if (mp.isPlaying()) {
                    mp.stop();
                }
            }
        };

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mp.isPlaying()) {
                    mp.stop();
                }
                mp.release();
                handler.removeCallbacks(stopSound);
                ShowRebootDialogActivity.this.finish();
            }
        });
        // Posted in every case, unlike the type-dependent timer in ShowPissDialogActivity;
        // onCancel removes it if the dialog closes earlier.
        handler.postDelayed(stopSound, playDuration * 1000);
        // ダイアログの生成
        AlertDialog alertDialog = builder.create();
        // ダイアログの表示
        alertDialog.show();

        // 再生
        mp.start();
    }
}
