/*
 * Plots a user's diary records on a scatter chart, with one column per calendar day and the time
 * of day on an inverted vertical axis, and shows the selected day's sleep and wake-up times in two
 * text views. setData queries DiaryHelper, scans the records once to fit the vertical range to
 * whole hours, then groups them into days through DateDto equality. Records flagged with isPissFlg
 * become X marks at their time; other records become circles near the end of the axis. The shared
 * dateDtos list lets the x-axis formatter and onValueSelected turn an x value back into a day by
 * index, so it is rebuilt together with the chart data. changeUser and updateDiary both redraw
 * through setData.
 */
package com.elrotor.pisscall_nightnox.android;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrotor.pisscall_nightnox.android.model.DiaryGraphDto;
import com.elrotor.pisscall_nightnox.android.model.DiaryHelper;
import com.elrotor.pisscall_nightnox.android.model.User;
import com.elrotor.pisscall_nightnox.android.model.UserDbHelper;
import com.github.mikephil.charting.charts.ScatterChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.ScatterData;
import com.github.mikephil.charting.data.ScatterDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IScatterDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class GraphFragment extends Fragment implements ChangeUserListener, OnChartValueSelectedListener, UpdateDiaryListener {

    public static final String TAG = GraphFragment.class.getSimpleName();
    private static final String ARG_USER_ID = "userId";

    /**
     * Every y value on the chart is in seconds: one day, half a day and one hour.
     */
    private static final float CORRECT_DAY = 86400f;
    /**
     * Times are shifted by half a day so that noon maps to 0 and a night stays continuous. For
     * example, 23:00 (82800 s) becomes 39600 and 01:00 (3600 s) becomes 46800, so 01:00 plots
     * after 23:00.
     */
    private static final float CORRECT_HALF_DAY = 43200f;
    private static final float CORRECT_HOUR = 3600f;

    /**
     * Built in onCreate on the application context and queried by every setData call.
     */
    private DiaryHelper diaryHelper;

    private ScatterChart chart;
    private TextView sleepTimeView;
    private TextView wakeupTimeView;
    /**
     * Loaded in onCreate; onCreateView draws the first data with its id, and changeUser replaces
     * it.
     */
    private User user;

    /**
     * Entryには日付の情報が直接入れられないので簡易的なDto
     */
    private List<DateDto> dateDtos;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The database helper is only needed for this lookup, so it stays local; the fragment
        // keeps just the loaded user.
        UserDbHelper userDbHelper = new UserDbHelper(getContext());
        if (getArguments() != null) {
            long userId = getArguments().getLong(ARG_USER_ID);
            user = userDbHelper.getDataById(userId);
        }
        diaryHelper = new DiaryHelper(getContext().getApplicationContext());
    }

    /**
     * Stores the id in the arguments, which onCreate reads back to load the user.
     */
    public static GraphFragment newInstance(long userId) {
        GraphFragment fragment = new GraphFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_USER_ID, userId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_graph, container, false);
        wakeupTimeView = v.findViewById(R.id.graph_wakeup_time);
        sleepTimeView = v.findViewById(R.id.graph_sleep_time);

        chart = v.findViewById(R.id.graph_chart);
        chart.getDescription().setEnabled(false);

        chart.setOnChartValueSelectedListener(this);

        chart.setDrawGridBackground(false);

        chart.setTouchEnabled(true);
        // A touch within 50 dp of a point highlights it, which calls onValueSelected.
        chart.setMaxHighlightDistance(50f);

        chart.setDragEnabled(true);
        // Dragging is on and scaling is off, so the user scrolls sideways through days while the
        // day window set in setData keeps its width.
        chart.setScaleEnabled(false);

        chart.getDescription().setEnabled(false);

        chart.setMaxVisibleValueCount(210950000);
        // scaling can now only be done on x- and y-axis separately
        chart.setPinchZoom(false);

        Legend legend = chart.getLegend();
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        legend.setOrientation(Legend.LegendOrientation.VERTICAL);
        legend.setDrawInside(false);
        legend.setXOffset(5f);


        YAxis leftAxis = chart.getAxisLeft();
        // Inverting the axis puts small shifted values at the top, so evening times appear above
        // the following morning's.
        leftAxis.setInverted(true);
        leftAxis.setDrawGridLines(false);
        leftAxis.setSpaceBottom(5f);
        leftAxis.setSpaceTop(5f);
        // The formatter undoes the half-day shift. A value of 46800 is at least 43200, so it
        // becomes 3600, shown as "01:00"; a value of 39600 becomes 82800, shown as "23:00".
        leftAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // y値を12時間ずらして実際の時刻に戻す
                float convertValue = value - CORRECT_HALF_DAY;
                if (value < CORRECT_HALF_DAY) {
                    convertValue = value + CORRECT_HALF_DAY;
                }

                // Hours and minutes are truncated, so seconds never appear in a label.
                int hour = (int)(convertValue / CORRECT_HOUR);
                int minute = (int) ((convertValue - hour * CORRECT_HOUR) /
                        (60f));
                return String.format(Locale.JAPAN, "%02d:%02d", hour, minute);
            }
        });

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(false);

        chart.getLegend().setEnabled(false);

        XAxis axisX = chart.getXAxis();
        // The x axis starts at 0 because day indexes start at 0.
        axisX.setAxisMinimum(0f);

        chart.setVisibleXRangeMaximum(30f);
        axisX.setAvoidFirstLastClipping(true);
        axisX.setPosition(XAxis.XAxisPosition.BOTTOM);
        // The x value is truncated to an index into dateDtos and labelled with that day's date as
        // MM/dd. An index past the list gets an empty label; this happens when the axis maximum is
        // forced to 1 for a single day.
        axisX.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                int index = (int) value;

                if (index >= dateDtos.size()) {
                    return "";
                }
                DateDto dateDto = dateDtos.get(index);

                return new SimpleDateFormat("MM/dd", Locale.JAPAN).format(dateDto.getDate());
            }
        });

        // load current data
        setData(user.getId());

        return v;
    }

    @Override
    public void changeUser(User user) {
        this.user = user;
        setData(user.getId());
    }

    @Override
    public void onValueSelected(Entry e, Highlight h) {
        // The entry's x value is its day index, so dateDtos supplies the stored sleep and wake-up
        // strings for that column.
        DateDto data = dateDtos.get((int) e.getX());
        sleepTimeView.setText(data.getSleepTime());
        wakeupTimeView.setText(data.getWakeupTime());
    }

    @Override
    public void onNothingSelected() {
    }

    /**
     * Rebuilds the chart in two passes over the same list. The first pass finds the earliest and
     * latest shifted times to fix the y range; the second assigns day indexes and creates entries,
     * some of which need that range.
     */
    private void setData(long userId) {

        ArrayList<Entry> normal = new ArrayList<>();
        ArrayList<Entry> piss = new ArrayList<>();

        List<DiaryGraphDto> list = diaryHelper.getGraphDatas(userId);

        // Replaced on every call, so indexes always match the data now on the chart.
        dateDtos = new ArrayList<>();

        Calendar calendar = Calendar.getInstance();
        // 12時は表記上では0点になるため、実際の時点から+12時間する
        float minimum = CORRECT_DAY;
        float maximum = 0f;
        for(DiaryGraphDto data: list) {
            calendar.setTime(data.getDate());
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            int second = calendar.get(Calendar.SECOND);
            int milli = calendar.get(Calendar.MILLISECOND);
            // Seconds since midnight in the default time zone, including the millisecond fraction:
            // 02:30:15.500 gives 9015.5.
            float execTime = (float) (hour * CORRECT_HOUR + minute * 60 + second + milli / 1000.0);

            float convertExecTime = execTime - CORRECT_HALF_DAY;
            if (execTime < CORRECT_HALF_DAY) {
                convertExecTime = execTime + CORRECT_HALF_DAY;
            }

            if (convertExecTime < minimum) {
                minimum = convertExecTime;
            }
            if (convertExecTime > maximum) {
                maximum = convertExecTime;
            }
        }

        // 縦軸の刻み幅を同じにする
        float calcMaximum = CORRECT_HOUR * ((int) (maximum / CORRECT_HOUR) + 2);
        if (maximum % CORRECT_HOUR != 0) {
            calcMaximum = CORRECT_HOUR * ((int) (maximum / CORRECT_HOUR) + 1);
        }
        // The minimum is rounded down to a whole hour, and an exact hour is lowered by one more
        // hour: 36000 gives 32400, while 37000 gives 36000.
        float calcMinimum = CORRECT_HOUR * ((int) (minimum / CORRECT_HOUR) - 1);
        if (minimum % CORRECT_HOUR != 0) {
            calcMinimum = CORRECT_HOUR * ((int) (minimum / CORRECT_HOUR));
        }
        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setAxisMinimum(calcMinimum);
        leftAxis.setAxisMaximum(calcMaximum);
        // Forcing the label count to the number of hours plus one puts one label on each hour: a
        // range of 32400 to 54000 gives 7 labels.
        leftAxis.setLabelCount((int) ((calcMaximum - calcMinimum) / CORRECT_HOUR) + 1, true);

        for (DiaryGraphDto data:list) {

            DateDto dto = new DateDto(data.getDate(), data.getSleepTime(), data.getWakeupTime());
            int index;
            // contains and indexOf use DateDto.equals, which compares only the calendar day. All
            // records of one day therefore share an index, and only the first record of the day
            // supplies the stored sleep and wake-up strings. Indexes follow the order in which
            // days first appear in the list.
            if (!dateDtos.contains(dto)) {
                index = dateDtos.size();
                dateDtos.add(dto);
            } else {
                index = dateDtos.indexOf(dto);
            }

            // A flagged record is plotted as an X at its own shifted time of day.
            if (data.isPissFlg()) {
                calendar.setTime(data.getDate());
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                int minute = calendar.get(Calendar.MINUTE);
                int second = calendar.get(Calendar.SECOND);
                int milli = calendar.get(Calendar.MILLISECOND);
                float execTime = (float) (hour * CORRECT_HOUR + minute * 60 + second + milli / 1000.0);

                // 秒数を画面に表示されるy値にする
                float calcTime = execTime - CORRECT_HALF_DAY;
                if (execTime < CORRECT_HALF_DAY) {
                    calcTime = execTime + CORRECT_HALF_DAY;
                }

                // x値は日付のインデックス
                piss.add(new Entry(index, calcTime));
            } else {
                // 排尿の記録がない項目は縦軸の最大値付近に表示する
                normal.add(new Entry(index, calcMaximum - 10 * 60));
            }
        }

        // Circles (size 10) mark unflagged days and crosses (size 15) mark flagged records. Both
        // use the same colour and hide value labels.
        ScatterDataSet normalDataSet = new ScatterDataSet(normal, "");
        normalDataSet.setScatterShape(ScatterChart.ScatterShape.CIRCLE);
        normalDataSet.setColor(getResources().getColor(R.color.pisscallBlue));
        normalDataSet.setScatterShapeSize(10f);
        normalDataSet.setDrawValues(false);
        normalDataSet.notifyDataSetChanged();

        ArrayList<IScatterDataSet> dataSets = new ArrayList<>();
        dataSets.add(normalDataSet);

        ScatterDataSet pissDataSet = new ScatterDataSet(piss, "");
        pissDataSet.setScatterShape(ScatterChart.ScatterShape.X);
        pissDataSet.setColor(getResources().getColor(R.color.pisscallBlue));
        pissDataSet.setScatterShapeSize(15f);
        pissDataSet.setDrawValues(false);
        pissDataSet.notifyDataSetChanged();
        dataSets.add(pissDataSet);

        ScatterData data = new ScatterData(dataSets);
        chart.setData(data);

        XAxis axisX = chart.getXAxis();
        // The axis runs to the last day index. With zero or one day it is forced to 1, so the axis
        // still has width.
        if (dateDtos != null) {
            if (dateDtos.size() > 1) {
                axisX.setAxisMaximum(dateDtos.size() - 1);
            } else {
                axisX.setAxisMaximum(1);
            }
        }
        // Fewer than 4 days get axis maximum minus 1 labels: a maximum of 3 gives 2 labels and a
        // maximum of 1 gives 0. Longer ranges get 4 labels.
        if (axisX.getAxisMaximum() < 4) {
            axisX.setLabelCount((int) axisX.getAxisMaximum()-1);
        } else {
            axisX.setLabelCount(4);
        }
        // Resets the viewport before the new visible range is applied, so a scroll position from
        // earlier data does not carry over.
        chart.fitScreen();

        // 一度に表示するのは最大30日分
        if (dateDtos != null) {
            // At most 30 days are visible at once; shorter histories show every day.
            if (dateDtos.size() > 30) {
                chart.setVisibleXRangeMaximum(30f);
            } else {
                chart.setVisibleXRangeMaximum(dateDtos.size());
            }
        }
        // Moves the viewport toward the last day index, so the most recent days are in view after
        // a redraw.
        chart.moveViewToX(dateDtos.size() - 1);

        // Both the data and the chart are told about the change before invalidate, so the new axis
        // limits and entries are drawn.
        data.notifyDataChanged();
        chart.notifyDataSetChanged();
        chart.invalidate();
    }

    @Override
    public void updateDiary(long userId) {
        setData(userId);
    }

    /**
     * One chart column: a day plus the sleep and wake-up strings taken from the first record of
     * that day.
     */
    private class DateDto {
        private Date date;
        private String sleepTime;
        private String wakeupTime;

        DateDto(Date date, String sleepTime, String wakeupTime) {
            this.date = date;
            this.sleepTime = sleepTime;
            this.wakeupTime = wakeupTime;
        }

        Date getDate() {
            return date;
        }

        String getSleepTime() {
            return sleepTime;
        }

        String getWakeupTime() {
            return wakeupTime;
        }

        @Override
        public boolean equals(@Nullable Object obj) {
            if (!(obj instanceof DateDto)) {
                return false;
            }
            DateDto dto = (DateDto) obj;
            if (dto.getDate() == null && this.getDate() == null) {
                return true;
            }
            if (dto.getDate() == null && this.getDate() != null) {
                return false;
            }
            if (dto.getDate() != null && this.getDate() == null) {
                return false;
            }
            // Checks year, then month, then day of month; a mismatch at any step means a different
            // day.
            if (dto.getDate() != null && this.getDate() != null) {
                Calendar compareCalendar = Calendar.getInstance();
                Calendar thisCalendar = Calendar.getInstance();
                compareCalendar.setTime(dto.getDate());
                thisCalendar.setTime(this.getDate());
                if (compareCalendar.get(Calendar.YEAR) != thisCalendar.get(Calendar.YEAR)) {
                    return false;
                }
                if (compareCalendar.get(Calendar.MONTH) != thisCalendar.get(Calendar.MONTH)) {
                    return false;
                }
                if (compareCalendar.get(Calendar.DATE) == thisCalendar.get(Calendar.DATE)) {
                    return true;
                }
                return false;
            }
            return false;
        }
    }
}
