/*
 * Edits one diary day record and, optionally, one urine entry belonging to it, both loaded by ids
 * passed in the launching intent. onCreate loads the records, binds the views, sets which rows
 * show, wires the listeners and then fills the form. Each control writes straight into the
 * in-memory diaryDate or diarySensor as the user edits. The database is written only on OK, or on
 * the yes choice of the save-confirm dialog that guards adding or deleting an entry. Clones taken
 * at load are compared with the working objects to decide whether that dialog is needed, and
 * RESULT_OK or RESULT_CANCELED tells the caller whether anything was written.
 */
package com.elrotor.pisscall_nightnox.android;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.TimePicker;

import com.elrotor.pisscall_nightnox.android.model.DiaryDate;
import com.elrotor.pisscall_nightnox.android.model.DiaryDateDbHelper;
import com.elrotor.pisscall_nightnox.android.model.DiarySensor;
import com.elrotor.pisscall_nightnox.android.model.DiarySensorDbHelper;
import com.elrotor.pisscall_nightnox.android.utils.IntegerUtils;
import com.elrotor.pisscall_nightnox.android.utils.UrineVolumeUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Implements the urine-volume dialog listener so the fragment can hand the chosen type and volume
 * back through onDialogDataUpdated.
 */
public class EditDiaryActivity extends AppCompatActivity implements UrineVolumeDialogFragment.UrineVolumeDialogFragmentListener {

    public static final int EDIT_DIARY_ACTIVITY_REQUEST_CODE = 61339;
    /**
     * Required long extra; a missing value reads as -1, which makes the activity report
     * RESULT_CANCELED and finish.
     */
    public static final String PARAM_DIARY_DATE_ID = "diaryDateId";
    /**
     * Optional long extra; without it diarySensor stays null and only the "no urine data" row and
     * the Add button are shown.
     */
    public static final String PARAM_DIARY_SENSOR_ID = "diarySensorId";

    private DiaryDateDbHelper diaryDateDbHelper;
    private DiarySensorDbHelper diarySensorDbHelper;

    private TextView dateTextView;
    private Button sleepTimeButton;
    private Button wakeupTimeButton;
    private Button timeButton;
    private Button urineVolumeButton;
    private EditText risingUrineVolumeText;
    private CheckBox defecationFlgCheck;

    private Button okButton;
    private Button cancelButton;
    private Button urineAddButton;
    private Button urineDeleteButton;

    private TableRow timeRow;
    private TableRow urineVolumeRow;
    private TableRow defecationFlgRow;
    private TableRow noUrineDataRow;

    private TableRow timeErrorRow;
    private TextView timeErrorMessage;
    private TableRow urineVolumeErrorRow;
    private TextView urineVolumeErrorMessage;

    /**
     * Working copies that the listeners change; the initial pair are load-time clones used only by
     * showSaveConfirmDialog to detect unsaved changes, and initialDiarySensor stays null when no
     * sensor id was passed.
     */
    private DiaryDate diaryDate = null;
    private DiarySensor diarySensor = null;
    private DiaryDate initialDiaryDate = null;
    private DiarySensor initialDiarySensor = null;
    private long diaryDateId;

    /**
     * Set by the Add flow; it makes updateDiarySensor insert instead of update and hides the add
     * and delete buttons.
     */
    private boolean addMode = false;

    /**
     * Created in setInitialData, which must run before setTime formats any picked time.
     */
    private SimpleDateFormat timeFormatter;

    /**
     * Cached hour and minute that seed each time picker; they are 0 when the matching time is
     * unset.
     */
    private int sleepHour;
    private int sleepMinute;
    private int wakeupHour;
    private int wakeupMinute;
    private int sensorHour;
    private int sensorMinute;

    /**
     * The order matters: the records must be loaded before switchUrineRows and setInitialData read
     * them, and views must be bound before listeners attach. Because listeners are attached before
     * setInitialData, filling the text box and checkbox fires them, and they write the same values
     * back.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_diary);

        // インテントからデータ取得
        getDataFromDb();

        // ビューの変数割り当て
        assignUI();
        // 尿量入力権表示切り替え
        switchUrineRows();

        // イベント取得
        setListeners();

        // 初期値表示
        setInitialData();
    }

    // データベースからの情報取得
    private void getDataFromDb() {
        // intentからdiaryDateIdを取得
        Intent intent = getIntent();
        // -1 is the sentinel for an absent extra.
        diaryDateId = intent.getLongExtra(PARAM_DIARY_DATE_ID, -1);
        if (diaryDateId == -1) {
            setResult(RESULT_CANCELED);
            finish();
        }

        diaryDateDbHelper = new DiaryDateDbHelper(getApplicationContext());
        diarySensorDbHelper = new DiarySensorDbHelper(getApplicationContext());
        diaryDate = diaryDateDbHelper.getDataById(diaryDateId);
        // Snapshot taken before any edit so later equality checks can tell whether the user
        // changed something.
        initialDiaryDate = diaryDate.clone();
        // The sensor is looked up only when the extra exists; getLongExtra's -1 default applies
        // only if the extra is present but of another type.
        if (intent.hasExtra(PARAM_DIARY_SENSOR_ID)) {
            long sensorId = intent.getLongExtra(PARAM_DIARY_SENSOR_ID, -1);
            diarySensor = diarySensorDbHelper.getDataById(sensorId);
            initialDiarySensor = diarySensor.clone();
        }
    }

    // ビューの変数アサイン
    private void assignUI() {
        // Lookups need setContentView to have run first.
        dateTextView = findViewById(R.id.edit_diary_date);
        timeButton = findViewById(R.id.edit_diary_time_button);
        sleepTimeButton = findViewById(R.id.edit_sleep_time_button);
        wakeupTimeButton = findViewById(R.id.edit_wakeup_time_button);
        timeRow = findViewById(R.id.diary_time_row);
        urineVolumeRow = findViewById(R.id.diary_urine_volume_row);
        urineVolumeButton = findViewById(R.id.diary_urine_volume_button);
        risingUrineVolumeText = findViewById(R.id.diary_rising_urine_volume_text);
        noUrineDataRow = findViewById(R.id.diary_no_urine_data_row);
        defecationFlgRow = findViewById(R.id.diary_defecation_flg_row);
        defecationFlgCheck = findViewById(R.id.diary_defecation_flg_check);
        okButton = findViewById(R.id.diary_ok);
        cancelButton = findViewById(R.id.diary_cancel);
        urineAddButton = findViewById(R.id.diary_urine_add_button);
        urineDeleteButton = findViewById(R.id.diary_urine_delete_button);
        timeErrorRow = findViewById(R.id.diary_time_error_row);
        timeErrorMessage = findViewById(R.id.diary_time_error_message);
        urineVolumeErrorRow = findViewById(R.id.diary_urine_volume_error_row);
        urineVolumeErrorMessage = findViewById(R.id.diary_urine_volume_error_message);
    }

    private void setListeners() {
        // 時刻設定用イベント
        timeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing focus on the rising-urine box triggers its focus listener, which hides
                // the soft keyboard before the picker opens; every handler below does this.
                risingUrineVolumeText.clearFocus();
                // The button id tells showTimePicker and later setTime which of the three times is
                // being edited.
                showTimePicker(v.getId());
            }
        });

        // 就寝時刻設定用イベント
        sleepTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                risingUrineVolumeText.clearFocus();
                showTimePicker(v.getId());
            }
        });

        // 起床時刻設定用イベント
        wakeupTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                risingUrineVolumeText.clearFocus();
                showTimePicker(v.getId());
            }
        });

        // 尿量設定用イベント
        urineVolumeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                risingUrineVolumeText.clearFocus();
                // The dialog is seeded with the current type and volume. diarySensor is non-null
                // here because the urine row is visible only when an entry exists or in add mode.
                UrineVolumeDialogFragment dialogFragment = UrineVolumeDialogFragment.newInstance(diarySensor.getUrineVolumeType(), diarySensor.getUrineVolume());
                dialogFragment.show(getSupportFragmentManager(), UrineVolumeDialogFragment.class.getName());
            }
        });

        // 排便有無チェックボックス用イベント
        defecationFlgCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                risingUrineVolumeText.clearFocus();
                // The flag lives only in memory until OK or a confirmed save writes it.
                diarySensor.setDefecationFlg(isChecked);
            }
        });

        // OKボタンイベント
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                risingUrineVolumeText.clearFocus();
                // 入力エラーチェック
                if (!validateDiaryDate()) return;
                if (!validateDiarySensor()) return;
                // 入力結果をdiaryDateに格納
                updateDiaryDate();
                // 入力結果をdiarySensorに格納
                updateDiarySensor();

                setResult(RESULT_OK);
                finish();
            }
        });

        // キャンセルボタンイベント
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                risingUrineVolumeText.clearFocus();
                // In-memory edits are dropped; nothing reaches the database.
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        // 起床時尿量テキスト入力イベント
        risingUrineVolumeText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only text that IntegerUtils accepts is stored, so clearing the box or typing
                // "12a" leaves the previous volume in diaryDate.
                if (IntegerUtils.isInteger(s.toString())) {
                    int risingUrineVolume = Integer.parseInt(s.toString());
                    diaryDate.setRisingUrineVolume(risingUrineVolume);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // 起床時尿量フォーカス変更イベント
        risingUrineVolumeText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus hides the keyboard.
                if (!hasFocus) {
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        });

        // URINEデータ追加ボタンイベント
        urineAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                risingUrineVolumeText.clearFocus();
                // Uses the validating confirm dialog; once changes are saved, declined or absent,
                // a fresh entry tied to this day replaces diarySensor and the form is redrawn in
                // add mode.
                showSaveConfirmDialog(new SaveConfirmDialogCallback() {
                    @Override
                    public void callback() {
                        diarySensor = new DiarySensor();
                        diarySensor.setDiaryDateId(diaryDateId);
                        addMode = true;
                        switchUrineRows();
                        setInitialData();
                    }
                });
            }
        });

        // URINEデータ削除ボタンイベント
        final Context context = this;
        urineDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                risingUrineVolumeText.clearFocus();
                // The false argument makes a confirmed save skip sensor validation, since this
                // entry is about to be deleted anyway.
                showSaveConfirmDialog(new SaveConfirmDialogCallback() {
                    @Override
                    public void callback() {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setMessage(R.string.message_diary_delete_confirm)
                                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // The row is deleted at once and RESULT_OK tells the
                                        // caller data changed.
                                        diarySensorDbHelper.delete(diarySensor);
                                        setResult(RESULT_OK);
                                        finish();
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
                }, false);
            }
        });
    }

    /**
     * Fills every control from the working objects; called at start-up and again after Add
     * switches to a blank entry.
     */
    private void setInitialData() {
        // DiaryDateオブジェクトからの情報取得
        // 日付フォーマット
        SimpleDateFormat dateFormatter = new SimpleDateFormat(getString(R.string.date_format_short), Locale.JAPAN);
        timeFormatter = new SimpleDateFormat(getString(R.string.time_format_short), Locale.JAPAN);
        // 日付表示
        StringBuilder sb_date = new StringBuilder();
        // The label spans the diary day and the following day, since one night crosses midnight: a
        // record for the 3rd shows "3rd～4th" in the date format.
        sb_date.append(dateFormatter.format(diaryDate.getDate()));
        sb_date.append("～");
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(diaryDate.getDate());
        calendar.add(Calendar.DATE, 1);
        sb_date.append(dateFormatter.format(calendar.getTime()));
        dateTextView.setText(sb_date.toString());

        calendar.setTime(diaryDate.getDate());
        // 起床時尿量
        risingUrineVolumeText.setText(String.format(Locale.JAPAN, "%d", diaryDate.getRisingUrineVolume()));
        // 就寝時刻
        if (diaryDate.getSleepTime() != null) {
            sleepTimeButton.setText(timeFormatter.format(diaryDate.getSleepTime()));
            calendar.setTime(diaryDate.getSleepTime());
            sleepHour = calendar.get(Calendar.HOUR_OF_DAY);
            sleepMinute = calendar.get(Calendar.MINUTE);
        } else {
            sleepTimeButton.setText("");
            sleepHour = 0;
            sleepMinute = 0;
        }

        // 起床時刻
        if (diaryDate.getWakeupTime() != null) {
            wakeupTimeButton.setText(timeFormatter.format(diaryDate.getWakeupTime()));
            calendar.setTime(diaryDate.getWakeupTime());
            wakeupHour = calendar.get(Calendar.HOUR_OF_DAY);
            wakeupMinute = calendar.get(Calendar.MINUTE);
        } else {
            wakeupTimeButton.setText("");
            wakeupHour = 0;
            wakeupMinute = 0;
        }

        // DiarySensorオブジェクトからの情報取得
        if (diarySensor != null) {
            // 時刻
            if (diarySensor.getTime() != null) {
                timeButton.setText(timeFormatter.format(diarySensor.getTime()));
                calendar.setTime(diarySensor.getTime());
                sensorHour = calendar.get(Calendar.HOUR_OF_DAY);
                sensorMinute = calendar.get(Calendar.MINUTE);
            } else {
                timeButton.setText("");
                sensorHour = 0;
                sensorMinute = 0;
            }
            urineVolumeButton.setText(UrineVolumeUtils.getUrineVolumeLabel(getApplicationContext(), diarySensor.getUrineVolumeType(), diarySensor.getUrineVolume(), true));

            // 排便フラグ
            defecationFlgCheck.setChecked(diarySensor.isDefecationFlg());
        }
        // Clears error icons left over from validating a previous entry, such as after Add.
        urineVolumeButton.setError(null);
        timeButton.setError(null);
    }

    /**
     * Three states: add mode shows the entry rows without add/delete, an existing entry shows
     * everything, and no entry shows only the "no data" row and Add.
     */
    private void switchUrineRows() {
        if (addMode) {
            noUrineDataRow.setVisibility(View.GONE);
            defecationFlgRow.setVisibility(View.VISIBLE);
            timeRow.setVisibility(View.VISIBLE);
            urineVolumeRow.setVisibility(View.VISIBLE);
            urineAddButton.setVisibility(View.GONE);
            urineDeleteButton.setVisibility(View.GONE);
        } else if (diarySensor != null) {
            noUrineDataRow.setVisibility(View.GONE);
            defecationFlgRow.setVisibility(View.VISIBLE);
            timeRow.setVisibility(View.VISIBLE);
            urineVolumeRow.setVisibility(View.VISIBLE);
            urineAddButton.setVisibility(View.VISIBLE);
            urineDeleteButton.setVisibility(View.VISIBLE);
        } else {
            noUrineDataRow.setVisibility(View.VISIBLE);
            defecationFlgRow.setVisibility(View.GONE);
            timeRow.setVisibility(View.GONE);
            urineVolumeRow.setVisibility(View.GONE);
            urineAddButton.setVisibility(View.VISIBLE);
            urineDeleteButton.setVisibility(View.GONE);
        }
    }

    /**
     * Opens a 24-hour picker at the cached time for the given button; an unknown id starts at
     * 00:00.
     */
    private void showTimePicker(final int id) {
        int hour = 0;
        int minute = 0;
        switch (id) {
            case R.id.edit_sleep_time_button:
                hour = sleepHour;
                minute = sleepMinute;
                break;
            case R.id.edit_wakeup_time_button:
                hour = wakeupHour;
                minute = wakeupMinute;
                break;
            case R.id.edit_diary_time_button:
                hour = sensorHour;
                minute = sensorMinute;
                break;
            default:
                break;
        }
        TimePickerDialog timePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // The id is captured as final so the callback updates the right field.
                setTime(id, hourOfDay, minute);
            }
        }, hour, minute, true);
        timePickerDialog.show();
    }

    /**
     * Keeps the date part of the existing value and replaces only hour and minute; when no value
     * exists, the date comes from the current time. Seconds and milliseconds are kept from that
     * base.
     */
    private void setTime(int id, int hour, int minute) {
        // Example: a stored sleep time at 23:10 and a pick of 22:45 gives the same day at 22:45,
        // not the previous day.
        Calendar calendar = Calendar.getInstance();

        // 選択した時を保存
        switch (id) {
            case R.id.edit_diary_time_button:
                sensorHour = hour;
                sensorMinute = minute;
                if (diarySensor.getTime() != null) {
                    calendar.setTime(diarySensor.getTime());
                }
                break;
            case R.id.edit_sleep_time_button:
                sleepHour = hour;
                sleepMinute = minute;
                if (diaryDate.getSleepTime() != null) {
                    calendar.setTime(diaryDate.getSleepTime());
                }
                break;
            case R.id.edit_wakeup_time_button:
                wakeupHour = hour;
                wakeupMinute = minute;
                if (diaryDate.getWakeupTime() != null) {
                    calendar.setTime(diaryDate.getWakeupTime());
                }
                break;
            default:
                break;
        }

        // 選択した時刻を時間に反映
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);

        // view反映
        switch (id) {
            case R.id.edit_diary_time_button:
                diarySensor.setTime(calendar.getTime());
                timeButton.setText(timeFormatter.format(diarySensor.getTime()));
                // Revalidating at once clears the "time not set" error as soon as a time is
                // chosen; sleep and wake-up times are not validated.
                validateDiarySensor();
                break;
            case R.id.edit_sleep_time_button:
                diaryDate.setSleepTime(calendar.getTime());
                sleepTimeButton.setText(timeFormatter.format(diaryDate.getSleepTime()));
                break;
            case R.id.edit_wakeup_time_button:
                diaryDate.setWakeupTime(calendar.getTime());
                wakeupTimeButton.setText(timeFormatter.format(diaryDate.getWakeupTime()));
                break;
            default:
                break;
        }
    }

    /**
     * Action to run once the save-confirm flow finishes, whether by saving, declining or finding
     * nothing to save.
     */
    interface SaveConfirmDialogCallback {
        void callback();
    }

    /**
     * Receives the urine dialog's result, updates the entry and its label, and revalidates so a
     * volume error clears immediately.
     */
    @Override
    public void onDialogDataUpdated(int volumeType, int volume) {
        diarySensor.setUrineVolumeType(volumeType);
        diarySensor.setUrineVolume(volume);
        urineVolumeButton.setText(UrineVolumeUtils.getUrineVolumeLabel(getApplicationContext(), diarySensor.getUrineVolumeType(), diarySensor.getUrineVolume(), true));
        validateDiarySensor();
    }

    /**
     * Always returns true, so the day record never blocks saving.
     */
    private boolean validateDiaryDate() {
        return true;
    }

    /**
     * Writes the whole day record, including the rising urine volume and sleep and wake-up times.
     */
    private void updateDiaryDate() {
        diaryDateDbHelper.update(diaryDate);
    }

    /**
     * A null sensor writes nothing; in add mode the day id is set again before insert.
     */
    private void updateDiarySensor() {
        if (diarySensor != null) {
            if (addMode) {
                diarySensor.setDiaryDateId(diaryDateId);
                diarySensorDbHelper.insert(diarySensor);
            } else {
                diarySensorDbHelper.update(diarySensor);
            }
        }
    }

    /**
     * Returns whether the entry may be saved and, as a side effect, shows or hides the error rows
     * and icons; a null sensor always passes.
     */
    private boolean validateDiarySensor() {
        if (diarySensor == null) {
            return true;
        }
        boolean result = true;
        // 時刻未設定チェック
        if (diarySensor.getTime() == null) {
            // An empty error string shows only the field's error icon; the readable message goes
            // in the separate error row.
            timeButton.setError("");
            timeErrorRow.setVisibility(View.VISIBLE);
            timeErrorMessage.setText(R.string.message_diary_time_not_set);
            result = false;
        } else {
            timeErrorRow.setVisibility(View.GONE);
            timeButton.setError(null);
        }

        // 尿量未設定チェック
        boolean hasUrineVolumeError = false;
        if (diarySensor.getUrineVolumeType() == DiarySensor.DEFAULT_VALUE) {
            urineVolumeButton.setError("");
            urineVolumeErrorRow.setVisibility(View.VISIBLE);
            urineVolumeErrorMessage.setText(R.string.message_diary_urine_volume_not_set);
            result = false;
            hasUrineVolumeError = true;
        } else {
            urineVolumeErrorRow.setVisibility(View.GONE);
            urineVolumeButton.setError(null);
        }

        // 尿量数値未設定チェック
        if (diarySensor.getUrineVolumeType() == getResources().getStringArray(R.array.diary_urine_volume).length
                && diarySensor.getUrineVolume() == DiarySensor.DEFAULT_VALUE) {
            urineVolumeButton.setError("");
            urineVolumeErrorRow.setVisibility(View.VISIBLE);
            urineVolumeErrorMessage.setText(R.string.message_diary_urine_volume_manual_not_set);
            result = false;
            hasUrineVolumeError = true;
        } else if (!hasUrineVolumeError) {
            urineVolumeErrorRow.setVisibility(View.GONE);
            urineVolumeButton.setError(null);
        }

        return result;
    }

    /**
     * The default flow validates the sensor before saving.
     */
    private void showSaveConfirmDialog(final SaveConfirmDialogCallback callback) {
        showSaveConfirmDialog(callback, true);
    }

    /**
     * Skips the dialog when nothing changed: the day matches its snapshot and either there is no
     * entry, no snapshot (a new entry), or the entry matches its snapshot.
     */
    private void showSaveConfirmDialog(final SaveConfirmDialogCallback callback, final boolean validateDiarySensor) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // 変更無い場合はそのままコールバックを呼び出し
        if (diaryDate.equals(initialDiaryDate)) {
            if (diarySensor == null) {
                callback.callback();
                return;
            } else if (initialDiarySensor == null || diarySensor.equals(initialDiarySensor)) {
                callback.callback();
                return;
            }
        }

        builder.setMessage(R.string.message_diary_save_confirm)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Short-circuit: with validateDiarySensor false the sensor check is
                        // skipped. If validation fails the dialog still closes and the callback
                        // does not run, leaving errors on the form.
                        if (validateDiaryDate() && (!validateDiarySensor || validateDiarySensor())) {
                            updateDiaryDate();
                            updateDiarySensor();
                            callback.callback();
                        }
                    }
                })
                .setNeutralButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 保存しない場合
                        callback.callback();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel runs nothing, leaving the user on the form with edits intact.
                        dialog.dismiss();
                    }
                });

        builder.show();
    }

}
