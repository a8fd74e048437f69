/*
 * Checks the Graph tab's scatter chart against nights written straight into the diary database.
 * Each night is one column, and entries are crosses placed by time of day. The first data set
 * holds circles, and the left axis is fitted around the entries. Taps on plotted points check the
 * sleep and wake-up times shown with the chart, and switching tabs away and back makes the chart
 * use the changed data.
 */
package com.elrotor.pisscall_nightnox.android;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.github.mikephil.charting.charts.ScatterChart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IScatterDataSet;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;

/** J7: the Graph tab. */
public class GraphTest extends AppTest {

    /**
     * Sleep and wake-up are boxed so a night can be stored without them. Each entry is a type-0
     * row linked to the newest diary_date id, so no other night may be added in between.
     */
    private void addNight(long date, Long sleep, Long wakeup, long... entries) {
        String user = Long.toString(count("SELECT MIN(_id) FROM user"));
        app.getDiaryDb().execSQL("INSERT INTO diary_date (user_id, date, sleep_time, wakeup_time) VALUES (?, ?, ?, ?)",
                new Object[]{user, date, sleep, wakeup});
        for (long entry : entries) {
            app.getDiaryDb().execSQL("INSERT INTO diary_sensor (diary_date_id, urineVolumeType, time) VALUES (?, 0, ?)",
                    new Object[]{count("SELECT MAX(_id) FROM diary_date"), entry});
        }
    }

    private ScatterChart chart() {
        return main.findViewById(R.id.graph_chart);
    }

    /**
     * Converts the entry to screen pixels and sends a down and an up event 3 px off it: a short
     * tap near the point.
     */
    private void tap(Entry entry) {
        float x = chart().getPixelX(entry.getX());
        float y = chart().getPixelY(entry.getY());
        long now = SystemClock.uptimeMillis();
        chart().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x + 3, y + 3, 0));
        chart().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x + 3, y + 3, 0));
    }

    @Test
    public void nightsArePlottedByDayAndTime() {
        start();
        long night = nightOf(Calendar.getInstance());
        // This gives three columns: x 0 for two nights ago, 1 for last night and 2 for tonight,
        // which the app already has after start.
        addNight(night - 2 * DAY, null, null);
        addNight(night - DAY, time(22, 30), time(6, 15), time(23, 0), time(1, 30));
        tab(R.id.navigation_graph);

        IScatterDataSet circles = chart().getData().getDataSets().get(0);
        IScatterDataSet crosses = chart().getData().getDataSets().get(1);
        assertEquals(ScatterChart.ScatterShape.CIRCLE, circles.getScatterShape());
        assertEquals(ScatterChart.ScatterShape.X, crosses.getScatterShape());
        // 23:00 and 01:30 shifted by half a day, both in the column of last night
        assertEquals(2, crosses.getEntries().size());
        assertEquals(1f, crosses.getEntries().get(0).getX(), 0f);
        assertEquals(1f, crosses.getEntries().get(1).getX(), 0f);
        // Y is seconds after noon: 23:00 is 82800 - 43200 = 39600, and 01:30 is 5400 + 43200 =
        // 48600.
        assertEquals(39600f, crosses.getEntries().get(0).getY(), 0f);
        assertEquals(48600f, crosses.getEntries().get(1).getY(), 0f);
        // an exact hour at the top gets an hour of room; 01:30 at the bottom is rounded up
        YAxis left = chart().getAxisLeft();
        // 36000 is 22:00, one hour above 23:00, and 50400 is 02:00, which is 01:30 rounded up. The
        // five labels fall on each whole hour from 22:00 to 02:00.
        assertEquals(36000f, left.getAxisMinimum(), 0f);
        assertEquals(50400f, left.getAxisMaximum(), 0f);
        assertEquals(5, left.getLabelCount());
        assertEquals("22:00", left.getFormattedLabel(36000f));
        assertEquals("02:00", left.getFormattedLabel(50400f));
        // The two circles match the two nights without entries.
        assertEquals(2, circles.getEntries().size());
        assertEquals(49800f, circles.getEntries().get(0).getY(), 0f);
        assertEquals(2f, chart().getXAxis().getAxisMaximum(), 0f);
        // Column 0 is labelled with the oldest night's date.
        assertEquals(new SimpleDateFormat("MM/dd", Locale.JAPAN).format(night - 2 * DAY), chart().getXAxis().getFormattedLabel(0f));

        // Tapping an entry shows its night's sleep and wake-up times. Tapping the circle of a
        // night without them shows the default text.
        tap(crosses.getEntries().get(1));
        assertEquals("22:30", text(main, R.id.graph_sleep_time));
        assertEquals("06:15", text(main, R.id.graph_wakeup_time));
        tap(circles.getEntries().get(0));
        assertEquals(app.getString(R.string.time_default), text(main, R.id.graph_sleep_time));

        // back on the tab after an edit: 23:30 at the top is rounded down, 02:00 at the bottom gets an hour of room
        app.getDiaryDb().execSQL("UPDATE diary_sensor SET time = CASE WHEN time = ? THEN ? ELSE ? END",
                new Object[]{time(23, 0), time(23, 30), time(2, 0)});
        // Leaving and returning picks up the database change. left is the same axis object as
        // before, so the chart is updated in place.
        tab(R.id.navigation_home);
        tab(R.id.navigation_graph);
        assertEquals(39600f, left.getAxisMinimum(), 0f);
        assertEquals(57600f, left.getAxisMaximum(), 0f);
    }

    @Test
    public void singleNightKeepsAnAxisOfOneDay() {
        start();
        tab(R.id.navigation_graph);
        // With one night the axis still spans one column and gets no labels.
        assertEquals(1f, chart().getXAxis().getAxisMaximum(), 0f);
        assertEquals(0, chart().getXAxis().getLabelCount());
        assertEquals(1, chart().getData().getDataSets().get(0).getEntries().size());
    }

    @Test
    public void longDiaryShowsTheLastThirtyDays() {
        start();
        long night = nightOf(Calendar.getInstance());
        // 39 past nights plus tonight give columns 0 to 39.
        for (int i = 1; i < 40; i++) {
            addNight(night - i * DAY, null, null);
        }
        tab(R.id.navigation_graph);
        assertEquals(39f, chart().getXAxis().getAxisMaximum(), 0f);
        // Thirty columns are visible, scrolled to the newest, so the lowest x shown is 39 - 30 =
        // 9.
        assertEquals(30f, chart().getVisibleXRange(), 0f);
        assertEquals(9f, chart().getLowestVisibleX(), 0f);
        assertEquals(4, chart().getXAxis().getLabelCount());
    }
}
