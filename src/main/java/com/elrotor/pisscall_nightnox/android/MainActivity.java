/*
 * Hosts five tab fragments in one container under a bottom navigation bar, and shows one at a time
 * by hiding the active fragment and showing the next. A spinner picks the current user from
 * UserDbHelper; its position is saved in shared preferences and restored at start-up. User changes
 * from the spinner or a tab switch are pushed into the fragments through ChangeUserListener, and
 * updates raised by fragments come back through UpdateUserListener, UpdateDiaryListener and the
 * stool dialog callbacks. On Android M and later it asks for coarse location, overlay drawing and
 * battery optimisation exemption. Boolean intent extras, read in onResume or onNewIntent, jump to
 * the diary or function tab.
 */
package com.elrotor.pisscall_nightnox.android;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.elrotor.pisscall_nightnox.android.dialog.StoolDialogFragment;
import com.elrotor.pisscall_nightnox.android.model.User;
import com.elrotor.pisscall_nightnox.android.model.UserDbHelper;
import com.elrotor.pisscall_nightnox.android.viewhelper.BottomNavigationViewHelper;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity implements StoolDialogFragment.ShowStoolDialog, UpdateUserListener, UpdateDiaryListener {

    private static final int PERMISSION_REQUEST_CODE = 63852;
    /**
     * Request code given when the overlay settings screen is launched in requestOverlay.
     */
    private static final int PERMISSION_OVERLAY_REQUEST_CODE = 8598;
    /**
     * Intent extra key; when true, the next onResume switches to the diary tab.
     */
    public static final String ARG_PISS_FLG = "pissFlg";
    /**
     * Intent extra key; when true, the next onResume switches to the function tab.
     */
    public static final String ARG_REBOOT_FLG = "rebootFlg";
    private BottomNavigationView navigation;
    private SharedPreferences sharedPreferences;
    private Spinner userSelectSpinner;
    /**
     * Position in the list returned by getUsers, not a user id, so it only picks the same user
     * while that list keeps its order.
     */
    private int currentUserIndex;
    private User currentUser;
    private UserDbHelper userDbHelper;
    private ArrayAdapter<String> userNameAdapter;
    private List<String> userNameList;
    /**
     * The fragment now shown; each tab switch hides it before showing the new one, and onResume
     * shows only this one.
     */
    private Fragment activeFragment;
    private Fragment homeFragment;
    private Fragment userFragment;
    private Fragment functionFragment;
    private Fragment diaryFragment;
    private Fragment graphFragment;
    private FragmentManager fm;
    /**
     * Set from intent extras and cleared by onPiss once the diary tab has been shown.
     */
    private boolean pissFlg = false;
    /**
     * Set from intent extras and cleared by onReboot once the function tab has been shown.
     */
    private boolean rebootFlg = false;
    private String TAG = getClass().getCanonicalName();

    /**
     * Each tab case looks up its fragment by tag, gives it currentUser, then swaps visibility and
     * records the new active fragment.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            ((PNApplication)getApplication()).fillDiaryDate();
            switch (item.getItemId()) {
                case R.id.navigation_home:
                    ((ChangeUserListener)fm.findFragmentByTag(HomeFragment.TAG)).changeUser(currentUser);
                    fm.beginTransaction().hide(activeFragment).show(homeFragment).commit();
                    // The home and user tabs also get an explicit show callback after the
                    // transaction is queued.
                    if(fm.findFragmentByTag(HomeFragment.TAG)!=null && fm.findFragmentByTag(HomeFragment.TAG) instanceof HomeFragment){
                        ((HomeFragment)fm.findFragmentByTag(HomeFragment.TAG)).showHomeFragment();
                    }
                    activeFragment = homeFragment;
                    return true;
                case R.id.navigation_diary:
                    ((ChangeUserListener)fm.findFragmentByTag(DiaryFragment.TAG)).changeUser(currentUser);
                    fm.beginTransaction().hide(activeFragment).show(diaryFragment).commit();
                    activeFragment = diaryFragment;
                    return true;
                case R.id.navigation_graph:
                    ((ChangeUserListener)fm.findFragmentByTag(GraphFragment.TAG)).changeUser(currentUser);
                    fm.beginTransaction().hide(activeFragment).show(graphFragment).commit();
                    activeFragment = graphFragment;
                    return true;
                case R.id.navigation_function:
                    ((ChangeUserListener)fm.findFragmentByTag(FunctionFragment.TAG)).changeUser(currentUser);
                    fm.beginTransaction().hide(activeFragment).show(functionFragment).commit();
                    activeFragment = functionFragment;
                    return true;
                case R.id.navigation_user:
                    ((ChangeUserListener)fm.findFragmentByTag(UserFragment.TAG)).changeUser(currentUser);
                    fm.beginTransaction().hide(activeFragment).show(userFragment).commit();
                    if(fm.findFragmentByTag(UserFragment.TAG)!=null && fm.findFragmentByTag(UserFragment.TAG) instanceof UserFragment){
                        ((UserFragment)fm.findFragmentByTag(UserFragment.TAG)).showUserFragment();
                    }
                    activeFragment = userFragment;
                    return true;
            }
            // Unknown item ids return false, so the bar does not mark them as selected.
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        navigation = findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        BottomNavigationViewHelper.disableShiftMode(navigation);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults to the first user when nothing has been saved yet.
        currentUserIndex = sharedPreferences.getInt(Constants.SharedPreferenceConstants.UserSelectedIndex, 0);
        userSelectSpinner = findViewById(R.id.user_name_select);
        userDbHelper = new UserDbHelper(this);
        List<User> users = userDbHelper.getUsers();
        userNameList = new ArrayList<>();
        // Final because the spinner listener captures it; spinner position N maps to
        // userIdList.get(N).
        final List<Long> userIdList = new ArrayList<>();
        for (User user : users) {
            userNameList.add(user.getName());
            userIdList.add(user.getId());
        }

        // The saved index must be less than the number of users loaded, or this get throws.
        currentUser = users.get(currentUserIndex);
        userNameAdapter = new ArrayAdapter<>(getApplicationContext(), android.R.layout.simple_spinner_dropdown_item, userNameList);
        userSelectSpinner.setAdapter(userNameAdapter);
        userSelectSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {

                // Reloads the chosen user from the database by id rather than reusing the object
                // from onCreate.
                User user = userDbHelper.getDataById(userIdList.get(position));
                ((ChangeUserListener)homeFragment).changeUser(user);
                ((ChangeUserListener)userFragment).changeUser(user);
                ((ChangeUserListener)diaryFragment).changeUser(user);
                ((ChangeUserListener)functionFragment).changeUser(user);
                ((ChangeUserListener)graphFragment).changeUser(user);
                // All five fragments are told even when the same user is picked again, but the
                // saved index only changes when the id differs.
                if(user.getId() != currentUser.getId()) {
                    currentUser = user;
                    currentUserIndex = position;
                    sharedPreferences.edit().putInt(Constants.SharedPreferenceConstants.UserSelectedIndex, currentUserIndex).apply();
                }

                ((PNApplication)getApplication()).fillDiaryDate();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Restores the saved choice; the spinner reports its initial selection through the
        // listener above once it is laid out.
        userSelectSpinner.setSelection(currentUserIndex);

        fm = getSupportFragmentManager();
        homeFragment = fm.findFragmentByTag(HomeFragment.TAG);
        if (homeFragment == null) {
            // A null home fragment means a first start, so all five fragments are built for the
            // current user's id.
            homeFragment = HomeFragment.newInstance(currentUser.getId());
            diaryFragment = DiaryFragment.newInstance(currentUser.getId());
            graphFragment = GraphFragment.newInstance(currentUser.getId());
            functionFragment = FunctionFragment.newInstance(currentUser.getId());
            userFragment = UserFragment.newInstance(currentUser.getId());
            // Each tab is added in its own transaction and hidden at once; home is added last
            // without hide, so it is the one visible.
            fm.beginTransaction().add(R.id.main_container, userFragment, UserFragment.TAG).hide(userFragment).commit();
            fm.beginTransaction().add(R.id.main_container, functionFragment, FunctionFragment.TAG).hide(functionFragment).commit();
            fm.beginTransaction().add(R.id.main_container, graphFragment, GraphFragment.TAG).hide(graphFragment).commit();
            fm.beginTransaction().add(R.id.main_container, diaryFragment, DiaryFragment.TAG).hide(diaryFragment).commit();
            fm.beginTransaction().add(R.id.main_container, homeFragment, HomeFragment.TAG).commit();
            activeFragment = homeFragment;
        } else {
            // A recreated activity gets its tabs back from the fragment manager, the shown one active again.
            diaryFragment = fm.findFragmentByTag(DiaryFragment.TAG);
            graphFragment = fm.findFragmentByTag(GraphFragment.TAG);
            functionFragment = fm.findFragmentByTag(FunctionFragment.TAG);
            userFragment = fm.findFragmentByTag(UserFragment.TAG);
            activeFragment = homeFragment;
            // The last of the four tabs found visible wins; if all are hidden, home stays active.
            for (Fragment tab : new Fragment[]{diaryFragment, graphFragment, functionFragment, userFragment}) {
                if (!tab.isHidden()) activeFragment = tab;
            }
        }

        // Runtime permission checks apply only from Android M on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.require_location_permission_dialog_title);
                builder.setMessage(R.string.require_location_permission_dialog_message);
                builder.setPositiveButton(R.string.ok, null);
                // The request runs on dismiss, so tapping OK or closing the dialog both lead to
                // the system permission prompt.
                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @TargetApi(Build.VERSION_CODES.M)
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        requestPermissions(
                                new String[]{ Manifest.permission.ACCESS_COARSE_LOCATION }
                                ,PERMISSION_REQUEST_CODE);
                    }

                });
                builder.show();
            }
            if (!Settings.canDrawOverlays(this)) {
                // display required permission
                requestOverlay();
            }
        }
    }

    /**
     * Explains the overlay permission first, then opens the system overlay settings page for this
     * package when the dialog closes.
     */
    private void requestOverlay(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.require_overlay_permission_dialog_title);
            builder.setMessage(R.string.require_overlay_permission_dialog_message);
            builder.setPositiveButton(R.string.ok, null);
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @TargetApi(Build.VERSION_CODES.M)
                @Override
                public void onDismiss(DialogInterface dialog) {
                    Intent intent =
                            new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                    startActivityForResult(intent, PERMISSION_OVERLAY_REQUEST_CODE);
                }
            });
            builder.show();
        }
    }

    @Override
    public void updateUser(User user) {
        // Only the home and user fragments are told about the updated user here.
        currentUser = user;
        ((UpdateUserListener)homeFragment).updateUser(user);
        ((UpdateUserListener)userFragment).updateUser(user);
        List<User> users = userDbHelper.getUsers();
        // The list is refilled in place because the adapter holds this same list instance;
        // notifyDataSetChanged then shows the new names.
        userNameList.clear();
        for (User u : users) {
            userNameList.add(u.getName());
        }
        userNameAdapter.notifyDataSetChanged();
        ((PNApplication)getApplication()).fillDiaryDate();
    }

    /**
     * Forwards a changed diary date to the graph fragment only, then refreshes the application's
     * diary data.
     */
    @Override
    public void updateDiary(long date) {
        ((UpdateDiaryListener)graphFragment).updateDiary(date);
        ((PNApplication)getApplication()).fillDiaryDate();
    }

    @Override
    public void showStoolDialog(int stoolType)
    {
        StoolDialogFragment stoolDialog = new StoolDialogFragment();
        // The stool type goes in the arguments bundle, so the dialog gets it back when it is
        // recreated.
        Bundle args = new Bundle();
        args.putInt(StoolDialogFragment.STOOL_TYPE_PARAM, stoolType);
        stoolDialog.setArguments(args);
        stoolDialog.show(fm, stoolDialog.getClass().getSimpleName());
    }

    public void updateStoolType(int stoolType)
    {
        // Forwards the type only when the fragment under the home tag is a HomeFragment.
        if(fm.findFragmentByTag(HomeFragment.TAG)!=null && fm.findFragmentByTag(HomeFragment.TAG) instanceof HomeFragment){
            ((HomeFragment)fm.findFragmentByTag(HomeFragment.TAG)).updateStoolType(stoolType);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            // Asks again while the app still cannot draw overlays.
            case PERMISSION_OVERLAY_REQUEST_CODE:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Settings.canDrawOverlays(this)) {
                        // display required permission
                        requestOverlay();
                    }
                }
                break;
            case PERMISSION_REQUEST_CODE:
                // Only one permission is requested under this code, so its result is at index 0.
                if(grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, "coarse location permission granted");
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.denied_location_permission_dialog_title);
                    builder.setMessage(R.string.denied_location_permission_dialog_message);
                    builder.setPositiveButton(R.string.ok, null);
                    // The neutral button opens this app's details settings, where the permission
                    // can be granted by hand.
                    builder.setNeutralButton(R.string.denied_location_permission_dialog_setting_button, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent();
                            intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                        }
                    });
                    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                        }
                    });
                    builder.show();
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        ((PNApplication)getApplication()).fillDiaryDate();
        // Hides all five fragments and shows only the active one, so exactly one tab is visible
        // after the activity returns.
        fm.beginTransaction().hide(homeFragment).hide(diaryFragment).hide(graphFragment).hide(functionFragment).hide(userFragment).show(activeFragment).commit();

        // The extra is removed after it is read, so the same launch intent does not switch tabs
        // again on a later resume.
        if (getIntent().hasExtra(ARG_PISS_FLG) && getIntent().getBooleanExtra(ARG_PISS_FLG, false)) {
            pissFlg = true;
            getIntent().removeExtra(ARG_PISS_FLG);
        }
        if (getIntent().hasExtra(ARG_REBOOT_FLG) && getIntent().getBooleanExtra(ARG_REBOOT_FLG, false)) {
            rebootFlg = true;
            getIntent().removeExtra(ARG_REBOOT_FLG);
        }

        // Order matters: if both flags are set, the diary tab is shown first and then replaced by
        // the function tab.
        onPiss();
        onReboot();

        // While the app is not exempt from battery optimisation, each resume opens the system
        // request for it again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PowerManager powerManager = getSystemService(PowerManager.class);
            if (!powerManager.isIgnoringBatteryOptimizations(getPackageName())) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivity(intent);
            }
        }
    }

    /**
     * Only sets the flags; getIntent is left unchanged, and onPiss and onReboot in the following
     * onResume act on them.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        if (intent.hasExtra(ARG_PISS_FLG) && intent.getBooleanExtra(ARG_PISS_FLG, false)) {
            pissFlg = true;
        }
        if (intent.hasExtra(ARG_REBOOT_FLG) && intent.getBooleanExtra(ARG_REBOOT_FLG, false)) {
            rebootFlg = true;
        }
    }

    /**
     * Checking the menu item only updates the bar, so the listener is called directly to actually
     * switch the fragment and push the current user.
     */
    public void onPiss() {
        if (pissFlg) {
            navigation.getMenu().findItem(R.id.navigation_diary).setChecked(true);
            mOnNavigationItemSelectedListener.onNavigationItemSelected(navigation.getMenu().findItem(R.id.navigation_diary));
            pissFlg = false;
        }
    }

    /**
     * Does the same as onPiss for the function tab, and clears its flag so the switch happens
     * once.
     */
    public void onReboot() {
        if (rebootFlg) {
            navigation.getMenu().findItem(R.id.navigation_function).setChecked(true);
            mOnNavigationItemSelectedListener.onNavigationItemSelected(navigation.getMenu().findItem(R.id.navigation_function));
            rebootFlg = false;
        }
    }
}
