/*
 * Static helpers that format a date with a fixed Japanese-locale year-month-day pattern and count
 * whole years of age from a birthday to today.
 */
package com.elrotor.pisscall_nightnox.android.viewhelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日付の表示と年齢計算の補助クラス。
 */
public class DateTimeHelper {
    public static String formatDateYMD(Date date) {
        return new SimpleDateFormat("yyyy\u5e74MM\u6708dd\u65e5", Locale.JAPAN).format(date);
    }

    // 誕生日から今日までの満年齢
    public static int getAge(Date birthday) {
        Calendar birth = Calendar.getInstance();
        birth.setTime(birthday);
        Calendar today = Calendar.getInstance();
        int age = today.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        // Month*100+day orders days within a year because a day never reaches 100. Example: a
        // birthday of month index 2, day 15 gives 215; today at index 1, day 20 gives 120, which
        // is smaller, so one year is taken off.
        if (today.get(Calendar.MONTH) * 100 + today.get(Calendar.DAY_OF_MONTH)
                < birth.get(Calendar.MONTH) * 100 + birth.get(Calendar.DAY_OF_MONTH)) {
            age--;
        }
        return age;
    }
}
