/*
 * Drives the main activity under Robolectric through the Home, User, Diary, Graph and Function
 * tabs, and checks each change twice: on screen, and in the user rows read back from the database.
 * The choose and rename helpers perform one user action and then wait for its effects. The stored
 * helper reloads the users each time, so a check never sees an object that the screens still hold.
 * The tests expect at least two stored users, since stored(1) reads the second one.
 */
package com.elrotor.pisscall_nightnox.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.elrotor.pisscall_nightnox.android.model.User;
import com.elrotor.pisscall_nightnox.android.model.UserDbHelper;
import com.elrotor.pisscall_nightnox.android.settings.AlarmSettingActivity;
import com.elrotor.pisscall_nightnox.android.viewhelper.DateTimeHelper;
import com.github.mikephil.charting.charts.ScatterChart;

import java.util.Calendar;

import org.altbeacon.beacon.RangeNotifier;
import org.junit.Test;

/** J2: switching the user; J3: the Home tab; J4: the User tab and sensor pairing. */
public class UserTabsTest extends AppTest {

    /**
     * Builds a new helper and reloads the whole list on every call, so each assertion sees what
     * was last written, indexed in the order getUsers returns.
     */
    private User stored(int index) {
        return new UserDbHelper(app).getUsers().get(index);
    }

    /**
     * The spinner reports a new selection through its listener rather than inside setSelection, so
     * idle() must run before anything is checked.
     */
    private void choose(int position) {
        ((Spinner) main.findViewById(R.id.user_name_select)).setSelection(position);
        idle();
    }

    @Test
    public void chosenUserShowsOnEveryTabAndIsKept() {
        start();
        User second = stored(1);
        // Gives the second user a sensor address and saves it, so the User tab can be shown to
        // display this user's address and not the first user's.
        second.setBluetoothAddress("AA:BB:CC:DD:EE:02");
        new UserDbHelper(app).update(second);
        // Adds one sensor row to the second user's newest diary day, the highest diary_date _id
        // for that user_id; it is what the Diary cell at row 0, column 1 and the single entry of
        // graph data set 1 are checked against below.
        app.getDiaryDb().execSQL("INSERT INTO diary_sensor (diary_date_id, urineVolumeType, time)"
                + " SELECT MAX(_id), 1, 0 FROM diary_date WHERE user_id = ?", new Object[]{second.getId()});
        choose(1);
        assertEquals(second.getName(), text(main, R.id.home_user_name));
        // The read defaults to 0, so a missing key would fail this check instead of passing by
        // chance.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt("UserSelectedIndex", 0));
        tab(R.id.navigation_user);
        assertEquals("AA:BB:CC:DD:EE:02", text(main, R.id.user_sensor_address));
        tab(R.id.navigation_diary);
        assertEquals(app.getString(R.string.diary_pissflg_ng), cellText(0, 1));
        tab(R.id.navigation_graph);
        ScatterChart chart = main.findViewById(R.id.graph_chart);
        assertEquals(1, chart.getData().getDataSets().get(1).getEntries().size());
        tab(R.id.navigation_function);
        click(main, R.id.setting_alarm_setting_button);
        // The alarm screen opened from the Function tab must show the chosen user as well.
        assertEquals(second.getName(), text(opened(main, AlarmSettingActivity.class), R.id.alarm_setting_user_name));

        // Builds the activity again, so position 1 can only come back from the saved index, not
        // from the spinner's default of 0.
        start();
        assertEquals(1, ((Spinner) main.findViewById(R.id.user_name_select)).getSelectedItemPosition());
        assertEquals(second.getName(), text(main, R.id.home_user_name));
    }

    @Test
    public void homeShowsUserAndSavesConstipation() {
        start();
        // A stored user with no sex or birthday gives the unspecified label and empty birthday and
        // age.
        assertEquals(app.getString(R.string.sex_unspecified), text(main, R.id.home_user_sex));
        assertEquals("", text(main, R.id.home_user_birthday));
        assertEquals("", text(main, R.id.home_user_age));
        // Each click toggles the flag and saves at once, so both directions are checked against
        // the database.
        main.findViewById(R.id.home_user_constipation).performClick();
        assertTrue(stored(0).isConstipation());
        main.findViewById(R.id.home_user_constipation).performClick();
        assertFalse(stored(0).isConstipation());
    }

    @Test
    public void stoolDialogSavesTheChosenType() {
        start();
        click(main, R.id.home_stool_button);
        TableLayout table = dialog().findViewById(R.id.stool_dialog_tableLayout);
        assertEquals(4, table.getChildCount());
        TableRow last = (TableRow) table.getChildAt(3);
        assertEquals(View.INVISIBLE, last.findViewById(R.id.stool_dialog_button2).getVisibility());
        assertEquals(Constants.StoolTypeList.get(0).getDescription(), dialogText(R.id.stool_dialog_description));
        // Buttons are found by their tag, which is the type index; tapping tag 3 changes only the
        // description until the dialog is confirmed.
        table.findViewWithTag(3).performClick();
        assertEquals(Constants.StoolTypeList.get(3).getDescription(),
                dialogText(R.id.stool_dialog_description));
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(3, stored(0).getStoolType());
        ImageButton stool = main.findViewById(R.id.home_stool_button);
        // Saved index 3 shows the drawable numbered 04, so the image names count from one.
        assertEquals(R.drawable.stool04, shadowOf(stool.getDrawable()).getCreatedFromResId());

        click(main, R.id.home_stool_button);
        ((TableLayout) dialog().findViewById(R.id.stool_dialog_tableLayout)).findViewWithTag(6).performClick();
        // Tapping type 6 and then cancelling must leave the saved type at 3.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(3, stored(0).getStoolType());
    }

    /**
     * Expects the User tab to be showing; types into the dialog's EditText and closes it with the
     * given button.
     */
    private void rename(String name, int button) {
        click(main, R.id.user_user_name_button);
        ((EditText) shadowOf(dialog()).getView()).setText(name);
        press(button);
    }

    @Test
    public void userTabEditsNameSexAndBirthday() {
        start();
        tab(R.id.navigation_user);
        rename("花子", AlertDialog.BUTTON_POSITIVE);
        // The cancelled rename must not overwrite the name, so the database, the spinner's first
        // item and the button label all still read the first name.
        rename("却下", AlertDialog.BUTTON_NEGATIVE);
        assertEquals("花子", stored(0).getName());
        assertEquals("花子", ((Spinner) main.findViewById(R.id.user_name_select)).getItemAtPosition(0));
        assertEquals("花子", text(main, R.id.user_user_name_button));

        // Each pair is {list position tapped, sex value stored}: position 2 stores 1, 1 stores 0
        // and 0 stores -1; ending on -1 lets the label check after the loop see the unspecified
        // text.
        int[][] positionsAndSexes = {{2, 1}, {1, 0}, {0, -1}};
        for (int[] pair : positionsAndSexes) {
            click(main, R.id.user_user_sex_button);
            shadowOf(dialog()).clickOnItem(pair[0]);
            press(AlertDialog.BUTTON_POSITIVE);
            assertEquals(pair[1], stored(0).getSex());
            // Reopening must show the saved choice checked; the negative button then closes it
            // without a change.
            click(main, R.id.user_user_sex_button);
            assertEquals(pair[0], ((ListView) dialog().getListView()).getCheckedItemPosition());
            press(AlertDialog.BUTTON_NEGATIVE);
        }
        assertEquals(app.getString(R.string.sex_unspecified), text(main, R.id.user_user_sex_button));

        click(main, R.id.user_user_birthday_button);
        ((DatePicker) shadowOf(dialog()).getView()).updateDate(2000, Calendar.JANUARY, 15);
        press(AlertDialog.BUTTON_POSITIVE);
        Calendar birthday = Calendar.getInstance();
        birthday.setTime(stored(0).getBirthday());
        assertEquals(2000, birthday.get(Calendar.YEAR));
        assertEquals(15, birthday.get(Calendar.DAY_OF_MONTH));
        // Month and day are zero-padded, so 15 January 2000 reads 2000年01月15日.
        assertEquals("2000年01月15日", text(main, R.id.user_user_birthday_button));
        // The expected age comes from the same DateTimeHelper.getAge, so it follows today's date
        // rather than a fixed number.
        assertEquals(app.getString(R.string.age_format, DateTimeHelper.getAge(birthday.getTime())), text(main, R.id.user_user_age));
    }

    @Test
    public void sensorIsPairedFromTheDetectedOnesAndUnpaired() {
        start();
        // The notifier is kept so a detected sensor can be reported to it while the dialog is
        // open.
        RangeNotifier notifier = bindBeacons();
        tab(R.id.navigation_user);
        click(main, R.id.user_sensor_select_button);
        // The list starts empty and gains one row when a sensor is reported with the dialog
        // already showing, so it follows detections live.
        assertEquals(0, shadowOf(dialog()).getAdapter().getCount());
        sense(notifier, "MAC_CH", "AA:BB:CC:DD:EE:07");
        assertEquals(1, shadowOf(dialog()).getAdapter().getCount());
        shadowOf(dialog()).clickOnItem(0);
        // Lets the pairing reach the database and the User tab before they are checked.
        idle();
        assertEquals("AA:BB:CC:DD:EE:07", stored(0).getBluetoothAddress());
        assertEquals("AA:BB:CC:DD:EE:07", text(main, R.id.user_sensor_address));
        assertEquals(app.getString(R.string.unselect_sensor), text(main, R.id.user_sensor_select_button));

        // Once a sensor is paired, the same button asks to unpair: the negative button keeps the
        // address, and the positive one clears it to an empty string and restores the select
        // label.
        click(main, R.id.user_sensor_select_button);
        press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("AA:BB:CC:DD:EE:07", stored(0).getBluetoothAddress());
        click(main, R.id.user_sensor_select_button);
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("", stored(0).getBluetoothAddress());
        assertEquals(app.getString(R.string.select_sensor), text(main, R.id.user_sensor_select_button));
    }
}
