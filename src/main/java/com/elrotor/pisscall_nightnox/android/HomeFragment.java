/*
 * Shows the current user's profile and writes edits back to the database: name, sex, birthday,
 * age, diary start date, a constipation checkbox and a button showing the image for the user's
 * stool type. The host activity must implement StoolDialogFragment.ShowStoolDialog, which the
 * stool button calls, and UpdateUserListener, which is told after every saved change. The user is
 * loaded in onCreate, but the views are filled only by setCurrentData. setCurrentData runs from
 * changeUser, updateUser, showHomeFragment and updateStoolType, never from onCreateView.
 */
package com.elrotor.pisscall_nightnox.android;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import com.elrotor.pisscall_nightnox.android.dialog.StoolDialogFragment;
import com.elrotor.pisscall_nightnox.android.model.DiaryDateDbHelper;
import com.elrotor.pisscall_nightnox.android.model.User;
import com.elrotor.pisscall_nightnox.android.model.UserDbHelper;
import com.elrotor.pisscall_nightnox.android.viewhelper.DateTimeHelper;

import java.util.Date;

public class HomeFragment extends Fragment implements ChangeUserListener, UpdateUserListener {

    public static final String TAG = HomeFragment.class.getSimpleName();
    private static final String ARG_USER_ID = "userId";

    /**
     * These view references are bound in onCreateView; setCurrentData writes to them, so the view
     * must exist before it runs.
     */
    private TextView mUserNameTextView;
    private TextView mUserSexTextView;
    private TextView mUserBirthdayTextView;
    private TextView mUserAgeTextView;
    private TextView mUserDiaryStartDateTextView;
    private CheckBox mUserConstipationCheckBox;
    private ImageButton mUserStoolButton;

    /**
     * Used both to load the user in onCreate and to save each edit made on this screen.
     */
    private UserDbHelper userDbHelper;

    /**
     * Both are cast from the host activity in onAttach; each cast that fails is logged and
     * rethrown.
     */
    private StoolDialogFragment.ShowStoolDialog activity_showStoolDialog;
    private UpdateUserListener activity_updateUserListener;

    private User user;

    /**
     * 表示中の便の種類
     */
    private int userStoolType;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            activity_showStoolDialog =
                    (StoolDialogFragment.ShowStoolDialog) context;
        } catch (ClassCastException e) {
            Log.e(getClass().getSimpleName(), "ShowStoolDialog interface needs to be implemented by Activity.", e);
            throw e;
        }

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
     * @return A new instance of fragment HomeFragment.
     */
    public static HomeFragment newInstance(long userId) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_USER_ID, userId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        userDbHelper = new UserDbHelper(getContext());

        // getLong yields 0 when the key is missing; that id is then used for the lookup.
        if (getArguments() != null) {
            long userId = getArguments().getLong(ARG_USER_ID);
            user = userDbHelper.getDataById(userId);
        }

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_home, container, false);

        mUserNameTextView = v.findViewById(R.id.home_user_name);
        mUserSexTextView = v.findViewById(R.id.home_user_sex);
        mUserBirthdayTextView = v.findViewById(R.id.home_user_birthday);
        mUserAgeTextView = v.findViewById(R.id.home_user_age);
        mUserDiaryStartDateTextView = v.findViewById(R.id.home_user_diary_start);
        mUserConstipationCheckBox = v.findViewById(R.id.home_user_constipation);
        mUserStoolButton = v.findViewById(R.id.home_stool_button);

        mUserStoolButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog receives the stool type currently shown, as cached in userStoolType
                // by setCurrentData or updateStoolType.
                activity_showStoolDialog.showStoolDialog(userStoolType);
            }
        });

        mUserConstipationCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Each toggle saves at once and reports the user to the host. CompoundButton fires
                // this listener whenever the state changes, also from setChecked in setCurrentData;
                // that refresh shows the held user's own flag, so there is nothing to save.
                if (isChecked == user.isConstipation()) return;
                user.setConstipation(isChecked);
                userDbHelper.update(user);
                activity_updateUserListener.updateUser(user);
            }
        });

        return v;
    }

    public void showHomeFragment() {
        // Refreshes the views from the user already held, without re-reading it from the database.
        setCurrentData();
    }

    @Override
    public void changeUser(User user) {
        this.user = user;
        setCurrentData();
    }

    @Override
    public void updateUser(User user) {
        // Delegates to changeUser, so an update from the host replaces the held user and redraws
        // the same way.
        changeUser(user);
    }

    private void setCurrentData() {
        String userName = user.getName();
        int userSex = user.getSex();
        Date userBirthday = user.getBirthday();
        // A new helper is made on each refresh. getFirstDiaryDate may return null, and the
        // start-date text is then cleared.
        DiaryDateDbHelper diaryDateDbHelper = new DiaryDateDbHelper(
                getContext().
                        getApplicationContext());
        Date userDiaryStartDate = diaryDateDbHelper.getFirstDiaryDate(user.getId());
        boolean userConstipation = user.isConstipation();
        // Cached so the stool button can pass the displayed type to the dialog.
        userStoolType = user.getStoolType();

        mUserNameTextView.setText(userName);
        mUserSexTextView.setText(Constants.getSex(userSex, getContext()));
        // Without a birthday, both the birthday and the age text are cleared, since the age is
        // derived from it.
        if (userBirthday != null) {
            mUserBirthdayTextView.setText(DateTimeHelper.formatDateYMD(userBirthday));
            mUserAgeTextView.setText(String.format(getString(R.string.age_format),
                    DateTimeHelper.getAge(userBirthday)));
        } else {
            mUserBirthdayTextView.setText("");
            mUserAgeTextView.setText("");
        }
        if (userDiaryStartDate != null) {
            mUserDiaryStartDateTextView.setText(String.format(getString(R.string.diary_start_date_format),
                    DateTimeHelper.formatDateYMD(userDiaryStartDate)));
        } else {
            mUserDiaryStartDateTextView.setText("");
        }
        mUserConstipationCheckBox.setChecked(userConstipation);
        // The stored type is used as an index into StoolTypeList, so it must be a valid position
        // there.
        Constants.StoolType stool_type = Constants.StoolTypeList.get(userStoolType);
        mUserStoolButton.setImageResource(stool_type.getImageId());
    }

    public void updateStoolType(int stoolType) {
        // Updates the cached type and the user, saves to the database, notifies the host, and only
        // then redraws from the saved user.
        userStoolType = stoolType;
        user.setStoolType(stoolType);
        userDbHelper.update(user);
        activity_updateUserListener.updateUser(user);
        setCurrentData();
    }
}
