/*
 * Shows and edits the profile of one user: name, sex, birthday with derived age, diary start date
 * and paired sensor Bluetooth address. onCreate loads the user from UserDbHelper by the id passed
 * to newInstance. Each button opens an AlertDialog. Its confirm action changes the shared user
 * object, saves it with userDbHelper.update, tells the host activity through updateUser, and
 * redraws the views with setCurrentData. Views are bound in onCreateView, so setCurrentData,
 * showUserFragment, changeUser and updateUser work only after that.
 */
package com.elrotor.pisscall_nightnox.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.elrotor.pisscall_nightnox.android.model.DiaryDateDbHelper;
import com.elrotor.pisscall_nightnox.android.model.User;
import com.elrotor.pisscall_nightnox.android.model.UserDbHelper;
import com.elrotor.pisscall_nightnox.android.viewhelper.DateTimeHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.altbeacon.beacon.Beacon;

public class UserFragment extends Fragment implements ChangeUserListener, UpdateUserListener {

	public static final String TAG = "UserFragment";
	private static final String ARG_USER_ID = "userId";
	private UpdateUserListener activity_updateUserListener;
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		try
		{
			// If the host does not implement UpdateUserListener, the failed cast is logged and
			// rethrown, so attaching fails.
			activity_updateUserListener = (UpdateUserListener) context;
		} catch (ClassCastException e) {
			Log.e(getClass().getSimpleName(), "UpdateUserListener interface needs to be implemented by Activity.", e);
			throw e;
		}
	}

	/**
	 * Shared by every dialog handler below and stays null when no arguments were given.
	 */
	private User user;

	private UserDbHelper userDbHelper;

	/**
	 * Use this factory method to create a new instance of
	 * this fragment using the provided parameters.
	 *
	 * @return A new instance of fragment UserFragment.
	 */
	public static UserFragment newInstance(long userId) {
		UserFragment fragment = new UserFragment();
		Bundle args = new Bundle();
		args.putLong(ARG_USER_ID, userId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userDbHelper = new UserDbHelper(getContext());
		if (getArguments() != null) {
			long userId = getArguments().getLong(ARG_USER_ID);
			user = userDbHelper.getDataById(userId);
		}
	}

	private Button mUserNameButton;
	private Button mUserSexButton;
	private Button mUserBirthdayButton;
	private TextView mUserAgeTextView;
	private TextView mUserDiaryStartDateTextView;
	private TextView mSensorAddressTextView;
	private Button mSensorSelectButton;

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_user, container, false);

		mUserNameButton = view.findViewById(R.id.user_user_name_button);
		mUserSexButton = view.findViewById(R.id.user_user_sex_button);
		mUserBirthdayButton = view.findViewById(R.id.user_user_birthday_button);
		mUserAgeTextView = view.findViewById(R.id.user_user_age);
		mUserDiaryStartDateTextView = view.findViewById(R.id.user_user_diary_start);
		mSensorAddressTextView = view.findViewById(R.id.user_sensor_address);
		mSensorSelectButton = view.findViewById(R.id.user_sensor_select_button);

		mUserNameButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
				builder.setTitle(String.format(getString(R.string.title_input_with_name), getString(R.string.user_name_label)));
				final EditText input = new EditText(getContext());
				input.setInputType(InputType.TYPE_CLASS_TEXT);
				// The dialog opens prefilled with the current name.
				input.setText(user.getName());
				builder.setView(input)
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Any text, including an empty string, is saved as the new name.
								String text = input.getText().toString();
								user.setName(text);
								userDbHelper.update(user);
								activity_updateUserListener.updateUser(user);
								setCurrentData();
							}
						})
						.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						}).show();
			}
		});

		mUserSexButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// Array order defines the indices 0 unspecified, 1 male and 2 female, and both
				// switches below must follow it.
				final String[] sexItems = new String[3];
				sexItems[0] = getString(R.string.sex_unspecified);
				sexItems[1] = getString(R.string.sex_male);
				sexItems[2] = getString(R.string.sex_female);

				int initSexId = 0;
				// Maps the stored sex code to the list index to preselect; any value other than
				// MALE or FEMALE starts at index 0.
				Constants.SexEnum sex = Constants.SexEnum.valueOf(user.getSex());
				switch (sex) {
					case MALE:
						initSexId = 1;
						break;
					case FEMALE:
						initSexId = 2;
						break;
					case UNSPECIFIED:
					default:
						initSexId = 0;
						break;
				}

				AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
				// Holds a single element, the latest choice, and can be updated from the inner
				// listener. It starts with the initial index, so pressing OK without a new tap
				// keeps the current sex.
				final List<Integer> selectedItems = new ArrayList<Integer>();
				selectedItems.add(initSexId);
				builder.setTitle(String.format(getString(R.string.title_select_with_name), getString(R.string.user_sex_label)))
						.setSingleChoiceItems(sexItems, initSexId, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								selectedItems.clear();
								selectedItems.add(which);
							}
						})
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Selecting index 2 stores FEMALE.getId(); index 0 or any other
								// value stores the UNSPECIFIED id.
								int sexId = Constants.SexEnum.UNSPECIFIED.getId();
								int selected = selectedItems.get(0);
								switch (selected) {
									case 1:
										sexId = Constants.SexEnum.MALE.getId();
										break;
									case 2:
										sexId = Constants.SexEnum.FEMALE.getId();
										break;
									default:
										break;
								}
								user.setSex(sexId);
								userDbHelper.update(user);
								activity_updateUserListener.updateUser(user);
								setCurrentData();
						}
					}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						}).show();

			}
		});

		mUserBirthdayButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				Date date = user.getBirthday();

				// Without a stored birthday the calendar keeps the current time, so the picker
				// starts at today.
				final Calendar userBirthdayCal = Calendar.getInstance(Locale.JAPAN);
				if (date != null) {
					userBirthdayCal.setTime(date);
				}

				final DatePicker datePicker = new DatePicker(getContext());
				datePicker.updateDate(userBirthdayCal.get(Calendar.YEAR), userBirthdayCal.get(Calendar.MONTH), userBirthdayCal.get(Calendar.DAY_OF_MONTH));
				final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
				builder.setTitle(String.format(getString(R.string.title_select_with_name), getString(R.string.user_birthday_label)))
						.setView(datePicker)
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								int year = datePicker.getYear();
								int month = datePicker.getMonth();
								int day = datePicker.getDayOfMonth();
								// DatePicker months are 0-based like Calendar's, so they pass
								// straight through. Hour and minute keep whatever the calendar
								// held, either from the old birthday or from the current time.
								userBirthdayCal.set(year, month, day);
								user.setBirthday(userBirthdayCal.getTime());
								userDbHelper.update(user);
								activity_updateUserListener.updateUser(user);
								setCurrentData();
						}
					}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					}).show();
			}
		});

		mSensorSelectButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The application object holds the shared beacon map and the adapter that lists
				// beacons for selection.
				final PNApplication app = (PNApplication)getContext().getApplicationContext();
				// An empty address means no sensor is paired, so the dialog offers selection;
				// otherwise it asks whether to unpair.
				if (TextUtils.isEmpty(user.getBluetoothAddress())) {
					// The shared beacon map is emptied before the selection list opens.
					app.beaconMap.clear();
					AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
					builder.setTitle(R.string.select_sensor)
							.setAdapter(app.beaconMapAdapter, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// The tapped row's beacon supplies the address that is saved.
									Beacon selectedBeacon = app.beaconMapAdapter.getItem(which);
									user.setBluetoothAddress(selectedBeacon.getBluetoothAddress());
									userDbHelper.update(user);
									activity_updateUserListener.updateUser(user);
									setCurrentData();
								}
							})
							.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
					AlertDialog dialog = builder.create();
					dialog.show();
				} else {
					// 選択済みの場合は解除
					AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
					builder.setMessage(R.string.unselect_sensor_confirm)
							.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									// An empty string marks "no sensor", matching the
									// TextUtils.isEmpty checks in the click handler and in
									// setCurrentData.
									user.setBluetoothAddress("");
									userDbHelper.update(user);
									activity_updateUserListener.updateUser(user);
									setCurrentData();
								}
							})
							.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
					builder.show();
				}
			}
		});

		return view;
	}

	/**
	 * Entry point for the host to redraw the views from the current user.
	 */
	public void showUserFragment() {
		setCurrentData();
	}

	@Override
	public void changeUser(User user) {
		this.user = user;
		setCurrentData();
	}

	@Override
	public void updateUser(User user) {
		changeUser(user);
	}

	/**
	 * Redraws every view from the user field. It queries the diary database on each call, and it
	 * needs the views bound and a context attached.
	 */
	private void setCurrentData() {
		String name = user.getName();
		int sex = user.getSex();
		Date birthDay = user.getBirthday();
		// The first diary date is read for this user's id through a new helper on the application
		// context.
		Date firstDiaryDate = new DiaryDateDbHelper(getContext().getApplicationContext()).getFirstDiaryDate(user.getId());

		mUserNameButton.setText(name);
		mUserSexButton.setText(Constants.getSex(sex, getContext()));

		// A missing birthday clears both the date and the age text instead of leaving stale
		// values.
		if (birthDay != null) {
			mUserBirthdayButton.setText(DateTimeHelper.formatDateYMD(birthDay));
			mUserAgeTextView.setText(String.format(getString(R.string.age_format), DateTimeHelper.getAge(birthDay)));
		} else {
			mUserBirthdayButton.setText("");
			mUserAgeTextView.setText("");
		}

		if (firstDiaryDate != null) {
			mUserDiaryStartDateTextView.setText(String.format(getString(R.string.diary_start_date_format), DateTimeHelper.formatDateYMD(firstDiaryDate)));
		} else {
			mUserDiaryStartDateTextView.setText("");
		}

		mSensorAddressTextView.setText(user.getBluetoothAddress());
		// The button label follows the same empty-address test as its click handler, so the label
		// matches the action it performs.
		if (TextUtils.isEmpty(user.getBluetoothAddress())) {
			mSensorSelectButton.setText(R.string.select_sensor);
		} else {
			mSensorSelectButton.setText(R.string.unselect_sensor);
		}
	}
}
