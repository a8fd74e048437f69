/*
 * Starts beacon scanning when the process starts and turns ranged beacons into diary records,
 * alerts and mail. onCreate opens the diary database and makes sure every user has date rows up to
 * the current diary day. It then builds a silent foreground notification and binds the AltBeacon
 * manager. Once the service connects, region monitoring switches ranging on and off. Each ranging
 * callback updates the displayed beacon map. For beacons with one particular Bluetooth name that
 * match a stored user and reappear after a long gap, it records a sensor entry, opens the alert
 * activity and starts the Gmail send task. The static context and the database handle are shared
 * with the rest of the app through getters.
 */
package com.elrotor.pisscall_nightnox.android;

import android.accounts.Account;
import android.annotation.SuppressLint;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;

import com.elrotor.pisscall_nightnox.android.model.DiaryDate;
import com.elrotor.pisscall_nightnox.android.model.DiaryDateDbHelper;
import com.elrotor.pisscall_nightnox.android.model.DiaryDbOpenHelper;
import com.elrotor.pisscall_nightnox.android.model.DiarySensor;
import com.elrotor.pisscall_nightnox.android.model.DiarySensorDbHelper;
import com.elrotor.pisscall_nightnox.android.model.User;
import com.elrotor.pisscall_nightnox.android.model.UserDbHelper;
import com.elrotor.pisscall_nightnox.android.receiver.RebootAlarmReceiver;
import com.elrotor.pisscall_nightnox.android.viewhelper.BeaconMapAdapter;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import javax.mail.MessagingException;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;

public class PNApplication extends Application implements BeaconConsumer, OnAuthErrorHandler {
    /**
     * Logging tag taken from the runtime class, so a subclass would log under its own name.
     */
    private String TAG = this.getClass().getCanonicalName();

    private BeaconManager mBeaconManager;
    private Region mRegion;
    /**
     * Layout handed to BeaconParser below; it decides which advertisement frames the library
     * decodes as beacons at all.
     */
    private static final String IBEACON_FORMAT = "m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24";
    private UserDbHelper userDbHelper;
    private DiaryDateDbHelper diaryDateDbHelper;
    private DiarySensorDbHelper diarySensorDbHelper;

    /**
     * Formats sensor times for the alert dialog extra and the mail body; it is created in onCreate
     * after startBeaconManager returns.
     */
    private SimpleDateFormat alertDateFormatter;

    /**
     * Assigned in startBeaconManager; getContext returns null until then, which is why onCreate
     * calls startBeaconManager before scheduling the reboot notification.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context mContext;

    /**
     * Keyed by Bluetooth address, so a TreeMap keeps entries sorted by address; the same map
     * object is passed to beaconMapAdapter after each beacon of a ranging batch.
     */
    public Map<String, Beacon> beaconMap = new TreeMap<>();

    public BeaconMapAdapter beaconMapAdapter;

    /**
     * Writable handle opened once in startBeaconManager and exposed through getDiaryDb.
     */
    private SQLiteDatabase diaryDb;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate");
        // Must run first so the database, helpers and static context exist before the reboot
        // schedule reads getContext.
        startBeaconManager();
        this.alertDateFormatter = new SimpleDateFormat("yyyy\u5e74MM\u6708dd\u65e5 HH:mm", Locale.JAPAN);
        RebootAlarmReceiver.setNotificationSchedule(getContext());
    }

    /**
     * Undoes the ranging started on region entry and the bind from startBeaconManager; if stopping
     * ranging throws a RemoteException, it is only logged and the unbind is skipped.
     */
    public void stopBeaconManager() {
        try {
            mBeaconManager.stopRangingBeaconsInRegion(mRegion);
            mBeaconManager.unbind(this);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Prepares storage before the scanner: the date helpers must exist before insertFirstData and
     * fillDiaryDate run, and bind comes last because the range callback uses userDbHelper, the
     * date helpers and beaconMapAdapter.
     */
    public void startBeaconManager() {
        //DBの準備
        DiaryDbOpenHelper helper = new DiaryDbOpenHelper(this, Constants.DB_NAME, Constants.DB_VERSION);
        //DBインスタンス取得
        diaryDb = helper.getWritableDatabase();

        //ユーザ情報データベースヘルパー生成
        userDbHelper = new UserDbHelper(this);
        // 日時マスターDBヘルパー生成
        diaryDateDbHelper = new DiaryDateDbHelper(this);
        // diarySensorDbHelper生成
        diarySensorDbHelper = new DiarySensorDbHelper(this);
        //データがなければ昨日分のデータを入れる
        if (diaryDateDbHelper.getDataCount() == 0) {
            // Runs only on a completely empty date table; it writes one row per user for the
            // current diary day, so fillDiaryDate below then finds a difference of zero for those
            // users.
            insertFirstData();
        }

        // 日時マスター入力
        fillDiaryDate();

        // 起動したBluetooth機器リスト表示用のアダプター生成
        beaconMapAdapter = new BeaconMapAdapter(this);

        mContext = this;

        // Notification the library shows while it scans as a foreground service; tapping it opens
        // MainActivity, and FLAG_UPDATE_CURRENT reuses a PendingIntent with request code 0,
        // replacing its extras.
        Notification.Builder builder = new Notification.Builder(this);
        builder.setSmallIcon(R.drawable.smallicon);
        builder.setContentText(getString(R.string.notification_content));
        Intent intent = new Intent(this, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);


        // Channels exist only from API 26; the channel id is the package name and its sound is
        // cleared so the persistent scanning notification stays silent, while older versions
        // silence the builder itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // サウンドを鳴らさない
            NotificationChannel notificationChannel = new NotificationChannel(getPackageName(), getString(R.string.notification_channel_name), NotificationManager.IMPORTANCE_DEFAULT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                notificationChannel.setSound(null, null);
            } else {
                notificationChannel.setSound(null, null);
                builder.setSound(null);
            }
            notificationChannel.setDescription(getString(R.string.notification_channel_description));
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.createNotificationChannel(notificationChannel);
            builder.setChannelId(notificationChannel.getId());
        } else {
            builder.setSound(null);
        }

        // BeaconManagerを取得します
        mBeaconManager = BeaconManager.getInstanceForApplication(this);
        // BeaconManagerにIBEACON_FORMATを設定します。
        mBeaconManager.enableForegroundServiceScanning(builder.build(), 82060);
        mBeaconManager.setBackgroundMode(true);
        mBeaconManager.getBeaconParsers().add(new BeaconParser().
                setBeaconLayout(IBEACON_FORMAT));

        //スケジュールされたスキャンジョブを使わない
        mBeaconManager.setEnableScheduledScanJobs(false);
        //フォアグランドでのスキャン感覚をセット
        mBeaconManager.setForegroundBetweenScanPeriod(100l);
        //バックグラウンドでのスキャン感覚をセット
        mBeaconManager.setBackgroundBetweenScanPeriod(100l);
        //BeaconServiceに接続します
        mBeaconManager.bind(this);
    }

    /**
     * Returns null before startBeaconManager has run.
     */
    public static Context getContext() {
        return mContext;
    }

    @Override
    public void onTerminate() {
        //BeaconServiceへの接続を解除します
        mBeaconManager.unbind(this);
        super.onTerminate();
    }

    @Override
    public void onBeaconServiceConnect() {
        // Beaconの監視を始めます。発見したときはdidEnterRegionが、消失したときに
        // はdidExitRegionが呼ばれるようになります
        mRegion = new Region(this.getPackageName(), null, null, null);
        mBeaconManager.addMonitorNotifier(new MonitorNotifier() {
            @Override
            public void didEnterRegion(Region region) {
                try {
                    // Beaconを見つけたので、ranging(測距)を開始します
                    mBeaconManager.startRangingBeaconsInRegion(mRegion);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void didExitRegion(Region region) {
                try {
                    // 範囲からBeaconが消えたので、rangingを停止します
                    mBeaconManager.stopRangingBeaconsInRegion(mRegion);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void didDetermineStateForRegion(int i, Region region) {

            }
        });
        mBeaconManager.addRangeNotifier(new RangeNotifier() {
            public void didRangeBeaconsInRegion(Collection<Beacon> beacons, Region region) {
                for (Beacon beacon : beacons) {
                    List<Long> dataFields = beacon.getExtraDataFields();
                    StringBuilder sb = new StringBuilder();
                    for (Long longData : dataFields) {
                        sb.append(String.format("%02x", longData));
                    }
                    Log.d(TAG, "Beacon-Data: " + beacon.getBluetoothName());
                    String beaconName = beacon.getBluetoothName();
                    // Only beacons named "MAC_CH" stay in the map; a beacon with any other name is
                    // removed by address, so a device that changes its advertised name drops out.
                    if ("MAC_CH".equals(beaconName)) {
                        beaconMap.put(beacon.getBluetoothAddress(), beacon);
                    } else {
                        beaconMap.remove(beacon.getBluetoothAddress());
                    }
                    // Beacons named "AWAJI" are matched to a user by Bluetooth address; addresses
                    // with no stored user are ignored.
                    if ("AWAJI".equals(beaconName)) {

                        User user = userDbHelper.getUserByBluetoothAddress(beacon.getBluetoothAddress());
                        if (user != null) {
                            Log.d(TAG, "User name:" + user.getName());
                            Date doneDate = user.getBluetoothLastReceivedDate();
                            Date nowDate = new Date();
                            // The last-received time is saved on every sighting before the gap is
                            // checked, so a beacon seen continuously keeps resetting it and only a
                            // silence longer than the limit produces an event.
                            user.setBluetoothLastReceivedDate(nowDate);
                            userDbHelper.update(user);

                            // Whole minutes since the previous sighting, truncated: last seen
                            // 22:10:30 and now 23:15:10 gives 64; the event fires only when that
                            // exceeds Constants.BT_LIMIT_MINUTE.
                            int diff_min = (int) ((nowDate.getTime() - doneDate.getTime()) / (60 * 1000));
                            if (diff_min > Constants.BT_LIMIT_MINUTE) {
                                // The sensor row is written first because its time is what the
                                // dialog and the mail show.
                                DiarySensor sensor = insertDiarySensorFromBT(user);
                                showPissDialog(user, sensor);
                                sendMail(user, sensor);
                            }
                        }
                    }
                    // Called inside the loop, so the adapter receives the map after every beacon,
                    // not once per batch.
                    beaconMapAdapter.setBeaconMap(beaconMap);
                }
            }
        });
         // Monitoring starts only after both notifiers are registered, so no region event arrives
         // before a listener exists.
         try {
            mBeaconManager.startMonitoringBeaconsInRegion(mRegion);
        } catch (
                RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores a sensor time under the user's diary day, creating that day's DiaryDate row on
     * demand. At 03:20 on the 5th, hour 3 is below 12 so the day is the 4th at 00:00; at 13:00 on
     * the 5th it is the 5th. The returned sensor keeps the exact time, not the truncated day.
     */
    private DiarySensor insertDiarySensorFromBT(User user) {
        Date date = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        // 一時的な時刻情報クリア
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.clear(Calendar.MINUTE);
        calendar.clear(Calendar.SECOND);
        calendar.clear(Calendar.MILLISECOND);

        if (hour < 12) {
            calendar.add(Calendar.DAY_OF_MONTH, -1);
        }

        Date targetDate = calendar.getTime();
        // Null means the user has no row for that day yet; the id returned by insert is used
        // instead, so the sensor links to the new row.
        Long diaryDateId = diaryDateDbHelper.getDiaryDateIdOrNullByTargetDate(user.getId(), targetDate);
        if (diaryDateId == null) {
            DiaryDate diaryDate = new DiaryDate();
            diaryDate.setDate(targetDate);
            diaryDate.setUserId(user.getId());
            diaryDateId = diaryDateDbHelper.insert(diaryDate);
        }
        DiarySensor sensor = new DiarySensor();
        sensor.setDiaryDateId(diaryDateId);
        sensor.setTime(date);
        diarySensorDbHelper.insert(sensor);
        return sensor;
    }

    /**
     * Shows the alert only for users with the alarm enabled; the stop type decides looping in
     * ShowPissDialogActivity. FLAG_ACTIVITY_NEW_TASK is required because the start comes from the
     * application context rather than an activity.
     */
    private void showPissDialog(User user, DiarySensor sensor) {
        if (!user.isAlarm()) {
            return;
        }

        Intent dlgIntent = new Intent(getApplicationContext(), ShowPissDialogActivity.class);
        dlgIntent.putExtra(ShowPissDialogActivity.ARG_USER_NAME, user.getName());
        dlgIntent.putExtra(ShowPissDialogActivity.ARG_DATE, alertDateFormatter.format(sensor.getTime()));
        dlgIntent.putExtra(ShowPissDialogActivity.ARG_STOP_TYPE, user.getAlarmStopType());
        dlgIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        getApplicationContext().startActivity(dlgIntent);
    }

    /**
     * Mails only when every check passes: a recipient is present, mail sending is enabled, the
     * recipient is a valid address, a Google account name is stored in default preferences, and
     * that name is a valid address; any failure returns silently.
     */
    private void sendMail(User user, DiarySensor sensor) {
        // noctコール通知メールアドレスが存在しなければ何もしない
        if (TextUtils.isEmpty(user.getMailAddress())) {
            return;
        }
        // noctコール通知あり設定でなければ何もしない
        if (!user.isMailSend()) {
            return;
        }
        // noctコール通知メールアドレスが正しくないメールアドレスであれば何もしない
        if (!Patterns.EMAIL_ADDRESS.matcher(user.getMailAddress()).matches()) {
            return;
        }

        // Initialize and Check Account
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String accountName = sharedPreferences.getString(Constants.SharedPreferenceConstants.GoogleAccount, null);
        // Googleアカウントが正しくないメールアドレスであれば何もしない
        if (TextUtils.isEmpty(accountName)) {
            return;
        }

        if (!Patterns.EMAIL_ADDRESS.matcher(accountName).matches()) {
            return;
        }
        GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(
                this, Constants.GoogleScopes);
        // The stored account becomes both the sender address and the Gmail user id used for the
        // send.
        credential.setSelectedAccount(new Account(accountName, "com.google"));
        String content = getString(R.string.mail_body, user.getName(), alertDateFormatter.format(sensor.getTime()));
        String title = getString(R.string.mail_title);
        try {
            // The constructor builds the MIME message and may throw MessagingException for a
            // malformed address; execute sends on a background thread and reports a recoverable
            // auth error back through onAuthError on this object.
            SendMailUsingGmailService service = new SendMailUsingGmailService(
                    credential,
                    credential.getSelectedAccountName(),
                    user.getMailAddress(),
                    title,
                    content,
                    this);
            service.execute();
        } catch (MessagingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Seeds the empty date table with one row per user for the current diary day, using the noon
     * rule of insertDiarySensorFromBT: before 12:00 it is yesterday, otherwise today. With no
     * users nothing is inserted and the next start tries again.
     */
    private void insertFirstData() {
        // ユーザを確認して昨日分の入力を入れる
        List<User> users = userDbHelper.getUsers();
        Date date = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);

        // 一時的な時刻情報クリア
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.clear(Calendar.MINUTE);
        calendar.clear(Calendar.SECOND);
        calendar.clear(Calendar.MILLISECOND);
        if (hour < 12) {
            calendar.add(Calendar.DAY_OF_MONTH, -1);
        }

        Date targetDate = calendar.getTime();

        for (User user : users) {
            DiaryDate diaryDate = new DiaryDate();
            diaryDate.setDate(targetDate);
            diaryDate.setUserId(user.getId());
            diaryDateDbHelper.insert(diaryDate);
        }
    }

    /**
     * Adds one row per missing day after each user's last stored date up to the current diary day.
     * Last date the 2nd and diary day the 5th gives diff 3 and inserts the 3rd, 4th and 5th; a
     * diff of 0 or less inserts nothing.
     */
    public void fillDiaryDate() {
        Date nowDate = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(nowDate);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);

        // 一時的な時刻情報クリア
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.clear(Calendar.MINUTE);
        calendar.clear(Calendar.SECOND);
        calendar.clear(Calendar.MILLISECOND);

        if (hour < 12) {
            calendar.add(Calendar.DAY_OF_MONTH, -1);
        }
        Date nowTargetDate = calendar.getTime();

        // ユーザを取得して最終入力日を取得
        List<User> users = userDbHelper.getUsers();

        for (User user : users) {
            Date date = diaryDateDbHelper.getLastDiaryDate(user.getId());
            Calendar targetCalendar = Calendar.getInstance();
            targetCalendar.setTime(date);
            // Whole days between two local midnights, truncated by integer division.
            int diff = (int) ((nowTargetDate.getTime() - date.getTime()) / (24 * 60 * 60 * 1000));
            if (diff == 0) {
                continue;
            }
            for (int i = 1; i <= diff; i++) {
                // The calendar advances before each insert, so the last stored date itself is not
                // inserted again.
                targetCalendar.add(Calendar.DAY_OF_MONTH, 1);
                DiaryDate diaryDate = new DiaryDate();
                diaryDate.setDate(targetCalendar.getTime());
                diaryDate.setUserId(user.getId());
                diaryDateDbHelper.insert(diaryDate);
            }
        }
    }

    /**
     * Receives the recovery Intent from SendMailUsingGmailService; NEW_TASK is required to start
     * an activity from the application context.
     */
    @Override
    public void onAuthError(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public SQLiteDatabase getDiaryDb() {
        return diaryDb;
    }

}
