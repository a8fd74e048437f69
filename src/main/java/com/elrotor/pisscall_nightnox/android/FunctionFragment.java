/*
 * Shows a menu of buttons that open the guide, about, alarm, short-mail, data-send and sleep-time
 * screens, passing the current user's id to the screens that edit per-user settings. The user is
 * loaded from the database in onCreate from the id that newInstance stored, and changeUser can
 * swap it later. When a screen started for a result returns RESULT_OK, onActivityResult reloads
 * the user and reports it to the host activity through UpdateUserListener. The data-send case also
 * writes a CSV file and offers it to a share chooser, and the sleep-time case reschedules
 * notifications. The host activity must implement UpdateUserListener, or attaching fails.
 */
package com.elrotor.pisscall_nightnox.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.elrotor.pisscall_nightnox.android.model.User;
import com.elrotor.pisscall_nightnox.android.model.UserDbHelper;
import com.elrotor.pisscall_nightnox.android.receiver.RebootAlarmReceiver;
import com.elrotor.pisscall_nightnox.android.settings.AboutActivity;
import com.elrotor.pisscall_nightnox.android.settings.AlarmSettingActivity;
import com.elrotor.pisscall_nightnox.android.settings.DataSendSettingActivity;
import com.elrotor.pisscall_nightnox.android.settings.GuideActivity;
import com.elrotor.pisscall_nightnox.android.settings.MailSettingActivity;
import com.elrotor.pisscall_nightnox.android.settings.SleepTimeSettingActivity;
import com.elrotor.pisscall_nightnox.android.utils.DataOutputUtils;

import java.io.File;

public class FunctionFragment extends Fragment implements ChangeUserListener {

    public static final String TAG = FunctionFragment.class.getSimpleName();
    private static final String ARG_USER_ID = "userId";

    /**
     * These request codes tell onActivityResult which settings screen returned, so they must stay
     * distinct. They must also stay within 16 bits, because the support Fragment rejects larger
     * request codes.
     */
    private static final int ALARM_SETTING_REQUEST_CODE = AlarmSettingActivity.REQUEST_CODE;
    private static final int SHORT_MAIL_SETTING_REQUEST_CODE = MailSettingActivity.REQUEST_CODE;
    private static final int DATA_SEND_SETTING_REQUEST_CODE = DataSendSettingActivity.REQUEST_CODE;
    private static final int SLEEP_TIME_SETTING_REQUEST_CODE = SleepTimeSettingActivity.REQUEST_CODE;

    /**
     * Created in onCreate and used twice: to load the user from the argument id, and to reload it
     * after a settings screen reports success.
     */
    private UserDbHelper userDbHelper;

    /**
     * The host activity, cast in onAttach. It is told about every reloaded user so that other
     * views can refresh.
     */
    private UpdateUserListener activity_updateUserListener;

    /**
     * The user whose settings are edited; set in onCreate and replaced by changeUser. The click
     * handlers read its id at click time, so they always use whichever user was set last.
     */
    private User user;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // If the host does not implement the interface, the cast throws ClassCastException. The
        // exception is logged and rethrown, so the fragment never attaches without a listener.
        try {
            activity_updateUserListener =
                    (UpdateUserListener) context;
        } catch (ClassCastException e) {
            Log.e(getClass().getSimpleName(), "UpdateUserListener interface needs to be implemented by Activity.", e);
            throw e;
        }

    }

    /**
     * Use this factory method to create a new instance of this fragment using the provided
     * parameters.
     * @param userId id of the user to show
     * @return A new instance of fragment FunctionFragment.
     */
    public static FunctionFragment newInstance(long userId) {
        FunctionFragment fragment = new FunctionFragment();
        Bundle args = new Bundle();
        // The id goes into the arguments bundle, which the system keeps when it recreates the
        // fragment through the no-argument constructor; onCreate reads it back.
        args.putLong(ARG_USER_ID, userId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        userDbHelper = new UserDbHelper(getContext());

        if (getArguments() != null) {
            // Bundle.getLong yields 0 when the key is absent; the id is then looked up as is.
            long userId = getArguments().getLong(ARG_USER_ID);
            user = userDbHelper.getDataById(userId);
        }

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_function, container, false);

        Button setting_guide_button = v.findViewById(R.id.setting_guide_button);
        setting_guide_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guide and about screens only display content, so they are started without a
                // request code and produce no callback here.
                Intent intent = new Intent(getContext(), GuideActivity.class);
                startActivity(intent);
            }
        });

        Button setting_alarm_setting_button = v.findViewById(R.id.setting_alarm_setting_button);
        setting_alarm_setting_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), AlarmSettingActivity.class);
                // The extra passes the id to the settings screen, which is expected to save
                // changes to the database; its result comes back under ALARM_SETTING_REQUEST_CODE.
                intent.putExtra(AlarmSettingActivity.PARAM_USER_ID, user.getId());
                startActivityForResult(intent, ALARM_SETTING_REQUEST_CODE);
            }
        });

        Button setting_short_mail_setting_button = v.findViewById(R.id.setting_short_mail_setting_button);
        setting_short_mail_setting_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), MailSettingActivity.class);
                intent.putExtra(MailSettingActivity.PARAM_USER_ID, user.getId());
                startActivityForResult(intent, SHORT_MAIL_SETTING_REQUEST_CODE);
            }
        });

        Button setting_data_send_setting_button = v.findViewById(R.id.setting_data_send_setting_button);
        setting_data_send_setting_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), DataSendSettingActivity.class);
                intent.putExtra(DataSendSettingActivity.PARAM_USER_ID, user.getId());
                startActivityForResult(intent, DATA_SEND_SETTING_REQUEST_CODE);
            }
        });

        Button setting_about_button = v.findViewById(R.id.setting_about_button);
        setting_about_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), AboutActivity.class);
                startActivity(intent);
            }
        });

        Button setting_sleep_time_button = v.findViewById(R.id.setting_sleep_time_button);
        setting_sleep_time_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other settings screens, the sleep-time screen gets no user id, and
                // its result only triggers a reschedule.
                Intent intent = new Intent(getContext(), SleepTimeSettingActivity.class);
                startActivityForResult(intent, SLEEP_TIME_SETTING_REQUEST_CODE);
            }
        });

        return v;
    }

    @Override
    public void changeUser(User user) {
        this.user = user;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as leaving with back, leaves the user untouched.
        // Request codes not listed here fall through the switch without effect.
        switch (requestCode) {
            case ALARM_SETTING_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    // The settings screen wrote its changes to the database, not to this object,
                    // so the user is re-read by id before the fresh copy is passed to the host.
                    user = userDbHelper.getDataById(user.getId());
                    activity_updateUserListener.updateUser(user);
                }
                break;
            case SHORT_MAIL_SETTING_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    user = userDbHelper.getDataById(user.getId());
                    activity_updateUserListener.updateUser(user);
                }
                break;
            case DATA_SEND_SETTING_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    user = userDbHelper.getDataById(user.getId());
                    activity_updateUserListener.updateUser(user);
                    // The CSV is built from the just-reloaded user, so it reflects the settings
                    // the user has just saved. makeCsvFile returns null when no file is made, and
                    // then nothing is shared.
                    DataOutputUtils dataOutputUtils = new DataOutputUtils(getContext(), user);
                    File successOutputFile = dataOutputUtils.makeCsvFile();
                    if (successOutputFile != null) {
                        // The destination address comes back from the data-send screen as an
                        // extra of the result intent.
                        String mailAddress = data.getStringExtra(DataSendSettingActivity.PARAM_MAIL_ADDRESS);

                        Intent sendIntent = new Intent(Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");
                        sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{mailAddress});
                        // The file is exposed as a content uri through FileProvider with the
                        // authority "<package>.provider". That authority must match a provider the
                        // app declares, or getUriForFile throws.
                        Uri contentUri = FileProvider.getUriForFile(
                                getContext(),
                                getContext().getApplicationContext().getPackageName() + ".provider",
                                successOutputFile
                        );
                        sendIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                        // The chooser lets the user pick the sending app; its title comes from the
                        // data_send_setting_sendto string.
                        startActivity(Intent.createChooser(sendIntent, getString(R.string.data_send_setting_sendto)));
                    }
                }
                break;
            case SLEEP_TIME_SETTING_REQUEST_CODE:
                // Here the user is neither reloaded nor reported; the only effect is rebuilding
                // the notification schedule from the context.
                if (resultCode == Activity.RESULT_OK) {
                    // アラームの設定
                    RebootAlarmReceiver.setNotificationSchedule(getContext());
                }
                break;
        }
    }
}
