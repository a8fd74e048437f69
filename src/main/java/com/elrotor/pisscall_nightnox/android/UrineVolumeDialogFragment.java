/*
 * Lets the user pick a urine volume, either from a preset list read from a string array or by
 * typing a number. Radio buttons are built at runtime: one per preset, whose id is its index, plus
 * a final manual-entry button whose id is the preset count. urineVolumeType follows whichever
 * button is checked. The text field is enabled only while manual entry is checked, and it shows an
 * error while empty. On OK, the chosen type and volume go to the host activity, which onAttach
 * requires to implement UrineVolumeDialogFragmentListener.
 */
package com.elrotor.pisscall_nightnox.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.elrotor.pisscall_nightnox.android.model.DiarySensor;
import com.elrotor.pisscall_nightnox.android.utils.IntegerUtils;

import java.util.Locale;

public class UrineVolumeDialogFragment extends DialogFragment {
	
	/**
	 * Bundle keys written by newInstance and read back in onCreateDialog.
	 */
	private static final String ARG_URINE_VOLUME_TYPE = "urineVolumeType";
	private static final String ARG_URINE_VOLUME = "urineVolume";

	private EditText urineVolumeEditText;
	/**
	 * Index of the chosen option: 0 to preset count minus one is a preset, and the preset count or
	 * more means manual entry.
	 */
	private int urineVolumeType;
	/**
	 * DiarySensor.DEFAULT_VALUE marks that no manual volume is set.
	 */
	private int urineVolume;
	private RadioButton manualInputRadioButton;

	private UrineVolumeDialogFragmentListener mListener;

	public UrineVolumeDialogFragment() {
		// Required empty public constructor
	}

	/**
	 * Use this factory method to create a new instance of
	 * this fragment using the provided parameters.
	 *
	 * @return A new instance of fragment UrineVolumeDialogFragment.
	 */
	public static UrineVolumeDialogFragment newInstance(int urineVolumeType, int urineVolume) {
		UrineVolumeDialogFragment fragment = new UrineVolumeDialogFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_URINE_VOLUME_TYPE, urineVolumeType);
		args.putInt(ARG_URINE_VOLUME, urineVolume);
		fragment.setArguments(args);
		return fragment;
	}


	@NonNull
	@Override
	public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

		final String[] urineVolumeTypeString = getResources().getStringArray(R.array.diary_urine_volume);
		final FragmentActivity activity = getActivity();

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		View view = LayoutInflater.from(activity).inflate(R.layout.fragment_urine_volume_dialog, null);
		// Without arguments, both fields keep their default of 0.
		if (getArguments() != null) {
			urineVolumeType = getArguments().getInt(ARG_URINE_VOLUME_TYPE);
			urineVolume = getArguments().getInt(ARG_URINE_VOLUME);
		}

		urineVolumeEditText = view.findViewById(R.id.urine_dialog_urine_volume_edit);
		if (urineVolume != DiarySensor.DEFAULT_VALUE) {
			urineVolumeEditText.setText(String.format(Locale.JAPAN,"%d", urineVolume));
		}
		// With 3 presets, type 3 enables the field for typing and type 1 disables it.
		if (urineVolumeType >= urineVolumeTypeString.length) {
			urineVolumeEditText.setEnabled(true);
		} else {
			urineVolumeEditText.setEnabled(false);
		}

		// The watcher is added after the initial setText, so it does not fire while
		// manualInputRadioButton is still null.
		urineVolumeEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				if (manualInputRadioButton.isChecked() && TextUtils.isEmpty(charSequence)) {
					urineVolumeEditText.setError(getString(R.string.message_diary_urine_volume_manual_not_set));
				} else {
					urineVolumeEditText.setError(null);
				}
			}

			@Override
			public void afterTextChanged(Editable editable) {}
		});

		RadioGroup radioGroup = view.findViewById(R.id.urine_volume_dialog_group);
		for (int i = 0; i < urineVolumeTypeString.length; i++) {
			RadioButton radioButton = new RadioButton(getContext());
			radioButton.setText(urineVolumeTypeString[i]);
			// The id equals the preset index, so the check listener can recover the type from
			// getId alone.
			radioButton.setId(i);

			if (urineVolumeType == i) {
				radioButton.setChecked(true);
			}
			radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
					// Only the newly checked button updates the type; the matching uncheck event
					// of the previous button is ignored.
					if (isChecked) {
						urineVolumeType = compoundButton.getId();
						urineVolumeEditText.setError(null);
					}
				}
			});
			radioGroup.addView(radioButton);
		}
		manualInputRadioButton = new RadioButton(getContext());
		manualInputRadioButton.setText(R.string.diary_urine_volume_manual);
		manualInputRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				// Enabling follows the check state both ways, so choosing a preset disables the
				// field again.
				urineVolumeEditText.setEnabled(isChecked);
				if (isChecked) {
					urineVolumeType = urineVolumeTypeString.length;
					urineVolumeEditText.requestFocus(View.FOCUS_RIGHT);
					if (TextUtils.isEmpty(urineVolumeEditText.getText().toString())) {
						urineVolumeEditText.setError(getString(R.string.message_diary_urine_volume_manual_not_set));
					} else {
						urineVolumeEditText.setError(null);
					}
				}
			}
		});
		// This is called after the listener is registered, so an initially manual type enables the
		// field and flags it if empty. It also normalizes the type: with 3 presets, a stored 5
		// becomes 3.
		manualInputRadioButton.setChecked(
				urineVolumeType >= urineVolumeTypeString.length);
		manualInputRadioButton.setId(urineVolumeTypeString.length);
		radioGroup.addView(manualInputRadioButton);

		builder.setView(view)
				.setTitle(R.string.urine_volume_dialog_title)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						// In manual mode the text must parse as an integer; otherwise an error is
						// shown and the listener is not called.
						if (manualInputRadioButton.isChecked()) {
							if (IntegerUtils.isInteger(urineVolumeEditText.getText().toString())) {
								urineVolumeEditText.setError(null);
								urineVolume = Integer.parseInt(urineVolumeEditText.getText().toString());
							} else {
								urineVolumeEditText.setError(getString(R.string.message_diary_urine_volume_manual_not_set));
								return;
							}
						} else {
							// Choosing a preset discards any typed number, so the listener
							// receives DEFAULT_VALUE.
							urineVolume = DiarySensor.DEFAULT_VALUE;
						}

						mListener.onDialogDataUpdated(urineVolumeType, urineVolume);
						dismiss();
					}
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						dismiss();
					}
				});

		return builder.create();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// A host that does not implement the listener fails at attach time rather than when OK is
		// pressed.
		if (context instanceof UrineVolumeDialogFragmentListener) {
			mListener = (UrineVolumeDialogFragmentListener) context;
		} else {
			throw new RuntimeException(context.toString()
					+ " must implement UrineVolumeDialogFragmentListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared so the fragment keeps no reference to the activity after detaching.
		mListener = null;
	}

	public interface UrineVolumeDialogFragmentListener {
		void onDialogDataUpdated(int urineVolumeType, int newUrineVolume);
	}
}
