package com.elrotor.pisscall_nightnox.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.DatabaseUtils;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Calendar;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.service.BeaconService;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

/** Starts the app as Android would and plays the user's taps; the helpers of every test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected final PNApplication app = (PNApplication) RuntimeEnvironment.getApplication();
    protected MainActivity main;
    protected ActivityController<MainActivity> mainController;
    /** Runs the app's AsyncTasks on a background thread when {@link #runBackground()} is called. */
    protected final PausedExecutorService background = new PausedExecutorService();

    /** The last MediaPlayer that the app made. */
    protected MediaPlayer player;

    @Before
    public void setUpHost() {
        ShadowPausedAsyncTask.overrideExecutor(background);
        // the phone's alarm sound: three seconds long
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        ShadowMediaPlayer.setCreateListener((made, shadow) -> player = made);
    }

    @After
    public void forgetBeaconManager() throws Exception {
        // BeaconManager keeps one instance per JVM; each test's application gets its own
        Field instance = BeaconManager.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    protected MainActivity start() {
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainController.get();
        idle();
        return main;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void tab(int itemId) {
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(itemId);
        idle();
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    protected static String dialogText(int id) {
        return ((TextView) dialog().findViewById(id)).getText().toString();
    }

    protected static void press(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    /** The activity that {@code from} started last of the given class, created and resumed. */
    protected static <T extends Activity> T opened(Activity from, Class<T> type) {
        Intent intent;
        do {
            intent = shadowOf(from).getNextStartedActivity();
        } while (intent != null && !type.getName().equals(intent.getComponent().getClassName()));
        if (intent == null) {
            throw new AssertionError(type.getSimpleName() + " was not started");
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Hands the result that {@code child} finished with back to {@code from}, as Android does. */
    protected static void returnResult(Activity from, Activity child) {
        shadowOf(from).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    /** The phone has BLE and the beacon service binds: the app's beacon start then connects. */
    protected RangeNotifier bindBeacons() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        Intent intent = new Intent(app, BeaconService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BeaconService.class),
                Robolectric.buildService(BeaconService.class, intent).create().get().onBind(intent));
        app.startBeaconManager();
        idle();
        return BeaconManager.getInstanceForApplication(app).getRangingNotifiers().iterator().next();
    }

    protected static void sense(RangeNotifier notifier, String name, String address) {
        Beacon beacon = new Beacon.Builder().setBluetoothName(name).setBluetoothAddress(address).build();
        notifier.didRangeBeaconsInRegion(Arrays.asList(beacon), null);
        idle();
    }

    protected void runBackground() {
        background.runAll();
        idle();
    }

    /** A phone with the Play Store but without Google Play services. */
    protected void playStoreOnly() {
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        store.applicationInfo = new ApplicationInfo();
        store.applicationInfo.packageName = store.packageName;
        store.applicationInfo.enabled = true;
        shadowOf(app.getPackageManager()).installPackage(store);
    }

    protected long count(String sql, String... args) {
        return DatabaseUtils.longForQuery(app.getDiaryDb(), sql, args);
    }

    protected static final long DAY = 86400000L;

    /** A time of day as the diary stores it: on the first day of 1970. */
    protected static long time(int hour, int minute) {
        Calendar time = Calendar.getInstance();
        time.clear();
        time.set(Calendar.HOUR_OF_DAY, hour);
        time.set(Calendar.MINUTE, minute);
        return time.getTimeInMillis();
    }

    /** Midnight starting the night that is current at {@code time}: a night lasts until noon. */
    protected static long nightOf(Calendar time) {
        Calendar night = (Calendar) time.clone();
        if (night.get(Calendar.HOUR_OF_DAY) < 12) {
            night.add(Calendar.DATE, -1);
        }
        night.set(Calendar.HOUR_OF_DAY, 0);
        night.set(Calendar.MINUTE, 0);
        night.set(Calendar.SECOND, 0);
        night.set(Calendar.MILLISECOND, 0);
        return night.getTimeInMillis();
    }

    /** A cell of the diary table on the Diary tab, or null past its rows. */
    protected View cell(int row, int column) {
        ViewGroup table = main.findViewById(R.id.diary_table_view);
        ViewGroup rows = (ViewGroup) ((ViewGroup) table.getChildAt(1)).getChildAt(0);
        return row < rows.getChildCount() ? ((ViewGroup) rows.getChildAt(row)).getChildAt(column) : null;
    }

    protected String cellText(int row, int column) {
        return ((TextView) cell(row, column)).getText().toString();
    }
}
