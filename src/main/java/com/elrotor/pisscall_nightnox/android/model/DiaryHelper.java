/*
 * Reads a user's diary from SQLite and turns each row into either a list entry (DiaryDto) or a
 * graph point (DiaryGraphDto). Both paths run nearly the same LEFT JOIN of diary_date to
 * diary_sensor, one sorted newest first and one oldest first. Each path walks the cursor and
 * converts every row with formatters built once in the constructor from string resources. A diary
 * date with no sensor rows still yields one entry with null sensor fields, and a date with three
 * sensor rows yields three entries.
 */
package com.elrotor.pisscall_nightnox.android.model;

import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;

import com.elrotor.pisscall_nightnox.android.R;
import com.elrotor.pisscall_nightnox.android.utils.UrineVolumeUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DiaryHelper {

    /**
     * These are the aliases the SELECT gives the two _id columns, which would otherwise clash in
     * the joined cursor.
     */
    private static final String COLUMN_DIARY_DATE_ID = "diary_date_id";
    private static final String COLUMN_DIARY_SENSOR_ID = "diary_sensor_id";

    // T4: hour of the sensor time shifted by +9h, with hours past noon moved back a day so a night sorts in order
    private static final String sql =
            "SELECT " +
                    "diary_date._id AS diary_date_id," +
                    "diary_date.date AS date," +
                    "diary_date.sleep_time AS sleep_time," +
                    "diary_date.wakeup_time AS wakeup_time," +
                    "diary_date.rising_urine_volume AS rising_urine_volume," +
                    "diary_sensor.defecation_flg AS defecation_flg," +
                    "diary_sensor._id AS diary_sensor_id," +
                    "diary_sensor.urineVolumeType AS urineVolumeType," +
                    "diary_sensor.urineVolume AS urineVolume," +
                    "(CASE WHEN (diary_sensor.time+32400000) > 43200000 THEN (" +
                    "diary_sensor.time+32400000) - 86400000 ELSE (" +
                    "diary_sensor.time+32400000) END)/3600000 AS T4," +
                    "diary_sensor.time AS time " +
                    "FROM diary_date " +
                    "LEFT JOIN diary_sensor ON " +
                    "diary_date._id=diary_sensor.diary_date_id" +
                    " WHERE diary_date.user_id = ?" +
                    " ORDER BY " +
                    "diary_date.date DESC" +
                    ",T4 DESC";

    /**
     * Same query as sql except that it sorts ascending. As a T4 example, time 0 gives
     * (0+32400000)/3600000 = 9. Time 43200000 becomes 75600000 after the shift, which exceeds
     * 43200000, so 86400000 is subtracted and T4 is -3. The division works on a REAL column, so
     * minutes appear as fractions.
     */
    private static final String sql_graph =
            "SELECT " +
                    "diary_date._id AS diary_date_id," +
                    "diary_date.date AS date," +
                    "diary_date.sleep_time AS sleep_time," +
                    "diary_date.wakeup_time AS wakeup_time," +
                    "diary_date.rising_urine_volume AS rising_urine_volume," +
                    "diary_sensor.defecation_flg AS defecation_flg," +
                    "diary_sensor._id AS diary_sensor_id," +
                    "diary_sensor.urineVolumeType AS urineVolumeType," +
                    "diary_sensor.urineVolume AS urineVolume," +
                    "(CASE WHEN (diary_sensor.time+32400000) > 43200000 THEN (" +
                    "diary_sensor.time+32400000) - 86400000 ELSE (" +
                    "diary_sensor.time+32400000) END)/3600000 AS T4," +
                    "diary_sensor.time AS time " +
                    "FROM diary_date " +
                    "LEFT JOIN diary_sensor ON " +
                    "diary_date._id=diary_sensor.diary_date_id" +
                    " WHERE diary_date.user_id = ?" +
                    " ORDER BY " +
                    "diary_date.date ASC" +
                    ",T4 ASC";

    private DiaryDateDbHelper diaryDateDbHelper;
    private Context context;
    /**
     * Both formatters use patterns from string resources with Locale.JAPAN and are shared by every
     * conversion on this instance. SimpleDateFormat keeps state while formatting, so one
     * DiaryHelper should not be used from several threads at once.
     */
    private SimpleDateFormat dateFormatter;
    private SimpleDateFormat timeFormatter;

    public DiaryHelper(Context context) {
        this.context = context;
        diaryDateDbHelper = new DiaryDateDbHelper(context);
        timeFormatter = new SimpleDateFormat(context.getString(R.string.time_format_short), Locale.JAPAN);
        dateFormatter = new SimpleDateFormat(context.getString(R.string.date_format_short), Locale.JAPAN);
    }

    /**
     * Binds userId as the only query argument and returns rows in sql's order: newest date first,
     * then T4 descending. It returns an empty list when the user has no diary dates. The try block
     * closes the cursor even if a conversion throws.
     */
    public List<DiaryDto> getDiaryDatas(long userId) {
        List<DiaryDto> diaryDtos = new ArrayList<>();
        try (Cursor c = diaryDateDbHelper.getDb().rawQuery(sql, new String[]{Long.toString(userId)})) {
            if (c.moveToFirst()) {
                do {
                    diaryDtos.add(convertCursor(c));
                } while (c.moveToNext());
            }
        }
        return diaryDtos;
    }

    @SuppressWarnings("ConstantConditions")
    @NonNull
    private DiaryDto convertCursor(@NonNull Cursor c) {
        DiaryDto d = new DiaryDto();
        d.setDiaryDateId(c.getLong(c.getColumnIndex(COLUMN_DIARY_DATE_ID)));
        // diary_sensor_id is null when the LEFT JOIN found no sensor row, and the DTO's id then
        // stays null.
        if (!c.isNull(c.getColumnIndex(COLUMN_DIARY_SENSOR_ID))) {
            d.setDiarySensorId(c.getLong(c.getColumnIndex(COLUMN_DIARY_SENSOR_ID)));
        }
        if (c.isNull(c.getColumnIndex(DiarySensor.COLUMN_TIME))) {
            d.setDate(dateFormatter.format(new Date(c.getLong(c.getColumnIndex("date")))));
        } else {
            // Takes year, month and day from the diary date and hour through millisecond from the
            // sensor time, both read in the default time zone.
            Date date = new Date(c.getLong(c.getColumnIndex("date")));
            Date time = new Date(c.getLong(c.getColumnIndex(DiarySensor.COLUMN_TIME)));
            Calendar dateCalendar = Calendar.getInstance();
            dateCalendar.setTime(date);
            Calendar timeCalendar = Calendar.getInstance();
            timeCalendar.setTime(time);
            Calendar aggregateCalendar = Calendar.getInstance();
            aggregateCalendar.set(
                    dateCalendar.get(Calendar.YEAR),
                    dateCalendar.get(Calendar.MONTH),
                    dateCalendar.get(Calendar.DATE),
                    timeCalendar.get(Calendar.HOUR_OF_DAY),
                    timeCalendar.get(Calendar.MINUTE),
                    timeCalendar.get(Calendar.SECOND)
            );
            // set(year, ..., second) leaves MILLISECOND at the value it had from
            // Calendar.getInstance(), so it is copied over separately.
            aggregateCalendar.set(Calendar.MILLISECOND, timeCalendar.get(Calendar.MILLISECOND));
            // Morning records belong to the night that started on the diary date
            if (aggregateCalendar.get(Calendar.HOUR_OF_DAY) >= 0 && aggregateCalendar.get(Calendar.HOUR_OF_DAY) <= 11) {
                // For example, diary date 1 June with time 02:30 becomes 2 June 02:30, while time
                // 23:10 stays 1 June 23:10. add rolls over the month or year when needed.
                aggregateCalendar.add(Calendar.DATE, 1);
            }
            d.setDate(dateFormatter.format(aggregateCalendar.getTime()) + " " + timeFormatter.format(aggregateCalendar.getTime()));
        }
        // urineVolumeType is NOT NULL with DEFAULT_VALUE as its default in diary_sensor, so a null
        // here means no sensor row was joined. That case shows the ok text and an empty volume.
        if (c.isNull(c.getColumnIndex(DiarySensor.COLUMN_URINE_VOLUME_TYPE))) {
            d.setPissFlg(context.getString(R.string.diary_pissflg_ok));
            d.setUrineVolume("");
        } else {
            d.setPissFlg(context.getString(R.string.diary_pissflg_ng));
            int urineVolumeType = c.getInt(c.getColumnIndex(DiarySensor.COLUMN_URINE_VOLUME_TYPE));
            int urineVolume = c.getInt(c.getColumnIndex(DiarySensor.COLUMN_URINE_VOLUME));
            d.setUrineVolume(UrineVolumeUtils.getUrineVolumeLabel(context, urineVolumeType, urineVolume, false));
        }
        int risingUrineVolume = c.getInt(c.getColumnIndex("rising_urine_volume"));
        // The DiaryDate default is shown as an empty string instead of a number.
        if (risingUrineVolume == DiaryDate.DEFAULT_VALUE) {
            d.setRisingUrineVolume("");
        } else {
            d.setRisingUrineVolume(String.format(Locale.JAPAN, "%d", risingUrineVolume));
        }
        // Only a stored 1 counts as true.
        d.setDefecationFlg(c.getInt(c.getColumnIndex(DiarySensor.COLUMN_DEFECATION_FLG)) == 1);
        // Unset sleep and wakeup times stay null here, whereas the graph conversion substitutes
        // the time_default resource.
        if (c.isNull(c.getColumnIndex("sleep_time"))) {
            d.setSleepTime(null);
        } else {
            d.setSleepTime(timeFormatter.format(new Date(c.getLong(c.getColumnIndex("sleep_time")))));
        }
        if (c.isNull(c.getColumnIndex("wakeup_time"))) {
            d.setWakeupTime(null);
        } else {
            d.setWakeupTime(timeFormatter.format(new Date(c.getLong(c.getColumnIndex("wakeup_time")))));
        }
        return d;
    }

    /**
     * Same walk as getDiaryDatas but over sql_graph, so the list runs oldest date first, with T4
     * ascending inside each date.
     */
    public List<DiaryGraphDto> getGraphDatas(long userId) {
        List<DiaryGraphDto> diaryGraphDtoList = new ArrayList<>();
        try (Cursor c = diaryDateDbHelper.getDb().rawQuery(sql_graph, new String[]{Long.toString(userId)})) {
            if (c.moveToFirst()) {
                do {
                    diaryGraphDtoList.add(convertCursorForGraph(c));
                } while (c.moveToNext());
            }
        }
        return diaryGraphDtoList;
    }

    @SuppressWarnings("ConstantConditions")
    @NonNull
    private DiaryGraphDto convertCursorForGraph(@NonNull Cursor c) {
        DiaryGraphDto d = new DiaryGraphDto();
        d.setDiaryDateId(c.getLong(c.getColumnIndex(COLUMN_DIARY_DATE_ID)));
        if (!c.isNull(c.getColumnIndex(COLUMN_DIARY_SENSOR_ID))) {
            d.setDiarySensorId(c.getLong(c.getColumnIndex(COLUMN_DIARY_SENSOR_ID)));
        }
        // Unlike convertCursor, no day is added for morning hours: a 02:30 record on the 1 June
        // diary date stays at 1 June 02:30.
        if (c.isNull(c.getColumnIndex(DiarySensor.COLUMN_TIME))) {
            d.setDate(new Date(c.getLong(c.getColumnIndex("date"))));
        } else {
            Date date = new Date(c.getLong(c.getColumnIndex("date")));
            Date time = new Date(c.getLong(c.getColumnIndex(DiarySensor.COLUMN_TIME)));
            Calendar dateCalendar = Calendar.getInstance();
            dateCalendar.setTime(date);
            Calendar timeCalendar = Calendar.getInstance();
            timeCalendar.setTime(time);
            Calendar aggregateCalendar = Calendar.getInstance();
            aggregateCalendar.set(
                    dateCalendar.get(Calendar.YEAR),
                    dateCalendar.get(Calendar.MONTH),
                    dateCalendar.get(Calendar.DATE),
                    timeCalendar.get(Calendar.HOUR_OF_DAY),
                    timeCalendar.get(Calendar.MINUTE),
                    timeCalendar.get(Calendar.SECOND)
            );
            aggregateCalendar.set(Calendar.MILLISECOND, timeCalendar.get(Calendar.MILLISECOND));
            d.setDate(aggregateCalendar.getTime());
        }
        // True exactly when a sensor row is joined, since urineVolumeType is never NULL in a
        // stored sensor row.
        d.setPissFlg(!c.isNull(c.getColumnIndex(DiarySensor.COLUMN_URINE_VOLUME_TYPE)));
        if (c.isNull(c.getColumnIndex("sleep_time"))) {
            d.setSleepTime(context.getString(R.string.time_default));
        } else {
            d.setSleepTime(timeFormatter.format(new Date(c.getLong(c.getColumnIndex("sleep_time")))));
        }
        if (c.isNull(c.getColumnIndex("wakeup_time"))) {
            d.setWakeupTime(context.getString(R.string.time_default));
        } else {
            d.setWakeupTime(timeFormatter.format(new Date(c.getLong(c.getColumnIndex("wakeup_time")))));
        }
        return d;
    }
}
