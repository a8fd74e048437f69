/*
 * Drives the Diary tab and the night editor through a running app. Each test writes one past night
 * with two entries straight into the diary database, opens the tab, and reads the table cells or
 * an editor started by clicking a row. Edits go through the editor's buttons and its time and
 * volume dialogs, then are checked both on screen and in the database. The table changes only
 * after returnResult hands the editor's result back to the main activity.
 */
package com.elrotor.pisscall_nightnox.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** J5: the diary table; J6: editing a night. */
public class DiaryTest extends AppTest {
    /**
     * Midnight that starts the current night. Tonight's row is dated by it, and last night's by
     * one DAY less.
     */
    private long night;
    /**
     * Row id of the seeded past night, read with MAX(_id) right after its insert so later queries
     * can target that night.
     */
    private long lastNightId;

    private static String day(long millis) {
        return new SimpleDateFormat("yyyy/MM/dd", Locale.JAPAN).format(millis);
    }

    /** Tonight without entries; last night 22:30 to 06:15, 300 ml on rising, entries at 23:00 and 01:30. */
    private void diaryOfTwoNights() {
        // The app has to be running before its diary database can be written. The tab is opened
        // only after seeding, so the table is built from the seeded rows.
        start();
        night = nightOf(Calendar.getInstance());
        // count returns the first column of the first row, so this reads the lowest user id. It is
        // passed as text into the bind array.
        String user = Long.toString(count("SELECT MIN(_id) FROM user"));
        // Sleep and wake-up are stored as times of day from time(), so 22:30 and 06:15 carry no
        // date; the night's date is in its own column.
        app.getDiaryDb().execSQL("INSERT INTO diary_date (user_id, date, sleep_time, wakeup_time, rising_urine_volume)"
                + " VALUES (?, ?, ?, ?, 300)", new Object[]{user, night - DAY, time(22, 30), time(6, 15)});
        lastNightId = count("SELECT MAX(_id) FROM diary_date");
        // Two entries: one at 23:00 with type 0, volume -1 and defecation set, and one at 01:30
        // with type 3, volume 150 and no defecation.
        app.getDiaryDb().execSQL("INSERT INTO diary_sensor (diary_date_id, urineVolumeType, urineVolume, time, defecation_flg)"
                + " VALUES (?, 0, -1, ?, 1), (?, 3, 150, ?, 0)", new Object[]{lastNightId, time(23, 0), lastNightId, time(1, 30)});
        tab(R.id.navigation_diary);
    }

    /**
     * Column 5 of a row opens the editor for that row. opened then takes the next started intent
     * of the editor's class.
     */
    private EditDiaryActivity edit(int row) {
        cell(row, 5).performClick();
        idle();
        return opened(main, EditDiaryActivity.class);
    }

    /**
     * The picker must be the latest dialog for the cast to hold.
     */
    private static void pickTime(Activity activity, int button, int hour, int minute) {
        click(activity, button);
        ((TimePickerDialog) dialog()).updateTime(hour, minute);
        press(AlertDialog.BUTTON_POSITIVE);
    }

    /**
     * choice is the radio button's index in the volume dialog. The text is typed after the choice,
     * so an empty string leaves the number field blank.
     */
    private static void pickVolume(Activity activity, int choice, String millilitres) {
        click(activity, R.id.diary_urine_volume_button);
        ((RadioGroup) dialog().findViewById(R.id.urine_volume_dialog_group)).getChildAt(choice).performClick();
        ((EditText) dialog().findViewById(R.id.urine_dialog_urine_volume_edit)).setText(millilitres);
        press(AlertDialog.BUTTON_POSITIVE);
    }

    /**
     * GONE and INVISIBLE both count as not shown.
     */
    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void tableShowsNightsAndEntriesNewestFirst() {
        diaryOfTwoNights();
        // Row 0 is tonight, which has no entries, so both volume columns stay blank.
        assertEquals(day(night), cellText(0, 0));
        assertEquals(app.getString(R.string.diary_pissflg_ok), cellText(0, 1));
        assertEquals("", cellText(0, 2));
        assertEquals("", cellText(0, 3));
        // within last night the morning entry is the newer one; it is dated on the next day
        assertEquals(day(night) + " 01:30", cellText(1, 0));
        assertEquals(app.getString(R.string.diary_pissflg_ng), cellText(1, 1));
        assertEquals("150", cellText(1, 2));
        // The night's rising volume shows on row 1, the night's newest entry.
        assertEquals("300", cellText(1, 3));
        assertEquals(day(night - DAY) + " 23:00", cellText(2, 0));
        // Type 0 stored with volume -1 shows the first label of the volume array instead of a
        // number.
        assertEquals(app.getResources().getStringArray(R.array.diary_urine_volume)[0], cellText(2, 2));
        CheckBox defecation = (CheckBox) ((ViewGroup) cell(2, 4)).getChildAt(0);
        assertTrue(defecation.isChecked());
        assertFalse(defecation.isEnabled());
        // Three rows in all: tonight and the two entries, with no separate row for last night.
        assertNull(cell(3, 0));
    }

    @Test
    public void editedEntryIsSavedAndShown() {
        diaryOfTwoNights();
        // Row 2 is the 23:00 entry. The editor's header spans the night's date to the next one.
        EditDiaryActivity edit = edit(2);
        assertEquals(day(night - DAY) + "～" + day(night), text(edit, R.id.edit_diary_date));
        assertEquals("22:30", text(edit, R.id.edit_sleep_time_button));
        assertEquals("23:00", text(edit, R.id.edit_diary_time_button));
        EditText rising = edit.findViewById(R.id.diary_rising_urine_volume_text);
        // A value that is not a number is typed first and then replaced, so only the final 350 may
        // be saved.
        rising.setText("12a");
        rising.setText("350");
        pickTime(edit, R.id.edit_wakeup_time_button, 5, 40);
        pickTime(edit, R.id.edit_diary_time_button, 23, 45);
        // Choice 3 with a typed number is the manual volume, echoed on the button with the unit.
        pickVolume(edit, 3, "200");
        assertEquals("200 " + app.getString(R.string.unit_ml), text(edit, R.id.diary_urine_volume_button));
        edit.findViewById(R.id.diary_defecation_flg_check).performClick();
        click(edit, R.id.diary_ok);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        returnResult(main, edit);
        // 23:45 still comes before 01:30 within the night, so the entry keeps row 2.
        assertEquals(day(night - DAY) + " 23:45", cellText(2, 0));
        assertEquals("200", cellText(2, 2));
        assertEquals("350", cellText(2, 3));
        assertFalse(((CheckBox) ((ViewGroup) cell(2, 4)).getChildAt(0)).isChecked());
        // Wake-up time is stored on the night, not on the entry, as a time-of-day value.
        assertEquals(time(5, 40), count("SELECT wakeup_time FROM diary_date WHERE _id = ?", Long.toString(lastNightId)));
    }

    @Test
    public void cancelSavesNothing() {
        diaryOfTwoNights();
        // Row 1 is the 01:30 entry, type 3 with 150.
        EditDiaryActivity edit = edit(1);
        ((EditText) edit.findViewById(R.id.diary_rising_urine_volume_text)).setText("999");
        pickVolume(edit, 1, "");
        click(edit, R.id.diary_cancel);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(edit).getResultCode());
        // Both checks read stored values: the night keeps 300, and the 01:30 entry keeps type 3.
        assertEquals(300, count("SELECT rising_urine_volume FROM diary_date WHERE _id = ?", Long.toString(lastNightId)));
        assertEquals(3, count("SELECT urineVolumeType FROM diary_sensor WHERE time = ?", Long.toString(time(1, 30))));
    }

    @Test
    public void newEntryIsCheckedBeforeItIsAdded() {
        diaryOfTwoNights();
        // Row 0 is tonight, which has no entries, so the editor opens in its empty state.
        EditDiaryActivity edit = edit(0);
        assertTrue(shown(edit, R.id.diary_no_urine_data_row));
        assertFalse(shown(edit, R.id.diary_time_row));
        assertFalse(shown(edit, R.id.diary_urine_delete_button));
        // nothing changed: no question before the blank entry
        int dialogs = ShadowDialog.getShownDialogs().size();
        click(edit, R.id.diary_urine_add_button);
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertTrue(shown(edit, R.id.diary_time_row));
        assertFalse(shown(edit, R.id.diary_urine_add_button));

        // OK on the blank entry keeps the editor open and shows both missing-value messages at
        // once.
        click(edit, R.id.diary_ok);
        assertTrue(shown(edit, R.id.diary_time_error_row));
        assertEquals(app.getString(R.string.message_diary_time_not_set), text(edit, R.id.diary_time_error_message));
        assertEquals(app.getString(R.string.message_diary_urine_volume_not_set), text(edit, R.id.diary_urine_volume_error_message));
        assertFalse(edit.isFinishing());
        pickTime(edit, R.id.edit_diary_time_button, 2, 10);
        assertFalse(shown(edit, R.id.diary_time_error_row));
        // manual without a number: the dialog's error, the entry keeps no volume
        pickVolume(edit, 3, "");
        // The error sits on the dialog's number field and is read from the latest dialog.
        assertEquals(app.getString(R.string.message_diary_urine_volume_manual_not_set),
                ((EditText) dialog().findViewById(R.id.urine_dialog_urine_volume_edit)).getError().toString());
        click(edit, R.id.diary_ok);
        assertTrue(shown(edit, R.id.diary_urine_volume_error_row));
        // Choice 2 needs no number, so an empty field is accepted and the volume error row goes
        // away.
        pickVolume(edit, 2, "");
        assertFalse(shown(edit, R.id.diary_urine_volume_error_row));
        click(edit, R.id.diary_ok);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // count returns the first value found, so this reads the type of the only entry outside
        // last night, which is the new one.
        assertEquals(2, count("SELECT urineVolumeType FROM diary_sensor WHERE diary_date_id <> ?", Long.toString(lastNightId)));
    }

    @Test
    public void manualVolumeWithoutNumberBlocksSaving() {
        diaryOfTwoNights();
        // Only the stored data, not the dialog, carries the missing manual number here, yet OK
        // must still refuse it.
        app.getDiaryDb().execSQL("UPDATE diary_sensor SET urineVolume = -1 WHERE urineVolumeType = 3");
        EditDiaryActivity edit = edit(1);
        click(edit, R.id.diary_ok);
        assertEquals(app.getString(R.string.message_diary_urine_volume_manual_not_set), text(edit, R.id.diary_urine_volume_error_message));
        assertFalse(edit.isFinishing());
    }

    @Test
    public void pendingEditsAreAskedAboutBeforeAddAndDelete() {
        diaryOfTwoNights();
        EditDiaryActivity edit = edit(2);
        ((EditText) edit.findViewById(R.id.diary_rising_urine_volume_text)).setText("400");
        // Adding while the rising volume is unsaved first asks whether to save.
        click(edit, R.id.diary_urine_add_button);
        assertEquals(app.getString(R.string.message_diary_save_confirm), shadowOf(dialog()).getMessage());
        // Negative abandons the add: the add button stays, so no new entry was started.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(shown(edit, R.id.diary_urine_add_button));
        click(edit, R.id.diary_urine_add_button);
        // Positive stores the pending edit, then starts the new entry and hides the add button.
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(400, count("SELECT rising_urine_volume FROM diary_date WHERE _id = ?", Long.toString(lastNightId)));
        assertFalse(shown(edit, R.id.diary_urine_add_button));

        // The main table was not refreshed, so row 2 is still the 23:00 entry. opened finds this
        // second editor because the first intent was already taken.
        edit = edit(2);
        ((EditText) edit.findViewById(R.id.diary_rising_urine_volume_text)).setText("500");
        click(edit, R.id.diary_urine_delete_button);
        // No drops the edit, then the deletion is confirmed
        press(AlertDialog.BUTTON_NEUTRAL);
        assertEquals(app.getString(R.string.message_diary_delete_confirm), shadowOf(dialog()).getMessage());
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(edit.isFinishing());
        // The rising volume stays at the 400 saved earlier, so the 500 was dropped along with the
        // entry.
        assertEquals(400, count("SELECT rising_urine_volume FROM diary_date WHERE _id = ?", Long.toString(lastNightId)));
        assertEquals(0, count("SELECT COUNT(*) FROM diary_sensor WHERE time = ?", Long.toString(time(23, 0))));
        returnResult(main, edit);
        assertEquals(day(night) + " 01:30", cellText(1, 0));
        assertNull(cell(2, 0));
    }
}
