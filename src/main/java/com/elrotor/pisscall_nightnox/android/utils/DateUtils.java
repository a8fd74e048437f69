/*
 * Splits a Date into its calendar-day part or its time-of-day part, both in the device's default
 * time zone. Each method reads fields from one Calendar and copies only the wanted ones into a
 * second, fully cleared Calendar, so every other field keeps its cleared default.
 */
package com.elrotor.pisscall_nightnox.android.utils;

import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    /**
     * 日付の年月日データのみを取り出して時刻データをクリアした日付を作る
     */
    public static Date clearTime(Date date) {
        Calendar input = Calendar.getInstance();
        input.clear();
        input.setTime(date);
        Calendar output = Calendar.getInstance();
        output.clear();
        output.set(Calendar.YEAR, input.get(Calendar.YEAR));
        output.set(Calendar.MONTH, input.get(Calendar.MONTH));
        output.set(Calendar.DATE, input.get(Calendar.DATE));
        return output.getTime();
    }

    /**
     * Keeps the hour, minute, second and millisecond and drops the day. For example, 14:05:30.250
     * on any date becomes 14:05:30.250 on the cleared calendar's default day.
     */
    public static Date clearDate(Date date) {
        Calendar input = Calendar.getInstance();
        input.clear();
        input.setTime(date);
        Calendar output = Calendar.getInstance();
        output.clear();
        output.set(Calendar.HOUR_OF_DAY, input.get(Calendar.HOUR_OF_DAY));
        output.set(Calendar.MINUTE, input.get(Calendar.MINUTE));
        output.set(Calendar.SECOND, input.get(Calendar.SECOND));
        output.set(Calendar.MILLISECOND, input.get(Calendar.MILLISECOND));
        return output.getTime();
    }
}
