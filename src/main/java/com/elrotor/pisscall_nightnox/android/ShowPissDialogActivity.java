/*
 * Shows the alert as a title-less dialog while playing the default alarm sound. Intent extras give
 * the user name, the formatted time and a stop type: 1 loops the sound until the dialog closes,
 * and 0 plays it for up to ten seconds before a delayed Runnable stops it. Closing the dialog
 * stops and releases the player, finishes, and opens MainActivity with ARG_PISS_FLG set to true.
 */
package com.elrotor.pisscall_nightnox.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

public class ShowPissDialogActivity extends Activity {
    public static final String ARG_USER_NAME = "userName";
    public static final String ARG_DATE = "date";
    public static final String ARG_STOP_TYPE = "stopType";

    /**
     * Seconds; multiplied by 1000 for the duration check and the stop delay.
     */
    private static final int playDuration = 10;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        String userName = getIntent().getStringExtra(ShowPissDialogActivity.ARG_USER_NAME);
        String date = getIntent().getStringExtra(ShowPissDialogActivity.ARG_DATE);
        // A missing extra defaults to 0, the timed mode; any value other than 0 or 1 plays the
        // sound once with no timer.
        int stopType = getIntent().getIntExtra(ShowPissDialogActivity.ARG_STOP_TYPE, 0);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // MediaPlayerインスタンスの生成
        final Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
        final MediaPlayer mp = new MediaPlayer();
        final ShowPissDialogActivity thisActivity = this;
        try {
            // 音声ファイルの設定
            mp.setDataSource(this, uri);
            // 再生種別(マナーモード時に消音モードに設定)
            mp.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
            // ループのON/OFF
            if (stopType == 1) {
                mp.setLooping(true);
            } else {
                mp.setLooping(false);
            }
            // 準備
            mp.prepare();
            // With stopType 0, a 4 s sound loops to fill the ten seconds and stopSound ends it at
            // 10 s; a 30 s sound plays once and is cut at 10 s.
            if (stopType == 0) {
                if (mp.getDuration() < (playDuration * 1000)) {
                    mp.setLooping(true); // ループONで繰り返せるように
                }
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

        String buttonStr = getString(R.string.alert_stop_button);
        // The label is the close string for stopType 0 and the stop string otherwise; cancel()
        // goes through the OnCancelListener, so the button and the back key share one cleanup
        // path.
        builder.setNegativeButton(stopType == 0?getString(R.string.close):buttonStr, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.setMessage(getString(R.string.alert_body, userName, date));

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
        // Posted only for type 0, matching the conditional removeCallbacks in onCancel.
        if (stopType == 0) {
            // まだならびっくり音量で10秒なり続けてやれ
            handler.postDelayed(stopSound, playDuration * 1000);
        }

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mp.isPlaying()) {
                    mp.stop();
                }
                // The player is released here after stopping and is not used again by this
                // activity.
                mp.release();
                if (stopType == 0) {
                    handler.removeCallbacks(stopSound);
                }
                // 日誌画面に遷移
                ShowPissDialogActivity.this.finish();
                Intent intent = new Intent(thisActivity, MainActivity.class);
                intent.putExtra(MainActivity.ARG_PISS_FLG, true);
                startActivity(intent);
            }
        });
        // ダイアログの生成
        AlertDialog alertDialog = builder.create();
        // ダイアログの表示
        alertDialog.show();

        // 再生
        mp.start();
    }
}
