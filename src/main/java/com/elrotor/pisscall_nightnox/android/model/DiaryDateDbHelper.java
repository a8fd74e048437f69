/*
 * Reads and writes diary_date rows for DiaryDate through the application's shared diary database,
 * which the constructor takes from PNApplication. setContentValues and convertCursor are the only
 * places that map fields to columns, and DbHelperBase's insert and update build their values with
 * setContentValues. Each query method opens a cursor, reads at most its first row and closes it in
 * finally. On write, the day passes through DateUtils.clearTime and the sleep and wake-up times
 * through DateUtils.clearDate before being stored as millisecond values.
 */
package com.elrotor.pisscall_nightnox.android.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.elrotor.pisscall_nightnox.android.PNApplication;
import com.elrotor.pisscall_nightnox.android.utils.DateUtils;

import java.util.Date;

public class DiaryDateDbHelper extends DbHelperBase<DiaryDate> {

    public DiaryDateDbHelper(Context context) {
        super(context);
        // The context's application object must be a PNApplication, or this cast fails.
        super.setDb(((PNApplication) context.getApplicationContext()).getDiaryDb());
    }

    @Override
    public ContentValues setContentValues(DiaryDate diaryDate, boolean isWithId){
        ContentValues v = new ContentValues();
        // DbHelperBase passes false for both insert and update. Inserts let AUTOINCREMENT assign
        // the id, and updates find the row through their WHERE clause instead.
        if (isWithId) v.put(DiaryDate.COLUMN_ID, diaryDate.getId());
        v.put(DiaryDate.COLUMN_USER_ID, diaryDate.getUserId());
        // The date has no null branch, which matches its NOT NULL column. The two times below map
        // null to SQL NULL instead.
        v.put(DiaryDate.COLUMN_DATE, DateUtils.clearTime(diaryDate.getDate()).getTime());
        if (diaryDate.getSleepTime() != null) {
            v.put(DiaryDate.COLUMN_SLEEP_TIME, DateUtils.clearDate(diaryDate.getSleepTime()).getTime());
        } else {
            v.putNull(DiaryDate.COLUMN_SLEEP_TIME);
        }
        if (diaryDate.getWakeupTime() != null) {
            v.put(DiaryDate.COLUMN_WAKEUP_TIME, DateUtils.clearDate(diaryDate.getWakeupTime()).getTime());
        } else {
            v.putNull(DiaryDate.COLUMN_WAKEUP_TIME);
        }
        // The -1 marker (DEFAULT_VALUE) is written as is, so a volume that was not recorded stays
        // marked in the row.
        v.put(DiaryDate.COLUMN_RISING_URINE_VOLUME, diaryDate.getRisingUrineVolume());
        return v;
    }

    /**
     * cursorの値を設定するメソッド (カラム名とデータ型を意識するのはこのメソッドだけにしたいがゆえ)
     * @param cursor 取得済みカーソル
     * @return 値をセットした実体
     */
    @Override
    public DiaryDate convertCursor(Cursor cursor){
        DiaryDate diaryDate = new DiaryDate();
        // Columns are looked up by name, so any projection that includes all six columns works,
        // such as DiaryDate.COLUMN_LIST.
        diaryDate.setId(cursor.getLong(cursor.getColumnIndex(DiaryDate.COLUMN_ID)));
        diaryDate.setUserId(cursor.getLong(cursor.getColumnIndex(DiaryDate.COLUMN_USER_ID)));
        // The REAL value is read back with getLong, which gives the millisecond count that
        // setContentValues wrote.
        diaryDate.setDate(new Date(cursor.getLong(cursor.getColumnIndex(DiaryDate.COLUMN_DATE))));
        // isNull is checked first so that a NULL time becomes a null Date rather than a Date built
        // from whatever getLong returns for NULL.
        if (cursor.isNull(cursor.getColumnIndex(DiaryDate.COLUMN_SLEEP_TIME))) {
            diaryDate.setSleepTime(null);
        } else {
            diaryDate.setSleepTime(new Date(cursor.getLong(cursor.getColumnIndex(DiaryDate.COLUMN_SLEEP_TIME))));
        }
        if (cursor.isNull(cursor.getColumnIndex(DiaryDate.COLUMN_WAKEUP_TIME))) {
            diaryDate.setWakeupTime(null);
        } else {
            diaryDate.setWakeupTime(new Date(cursor.getLong(cursor.getColumnIndex(DiaryDate.COLUMN_WAKEUP_TIME))));
        }
        diaryDate.setRisingUrineVolume(cursor.getInt(cursor.getColumnIndex(DiaryDate.COLUMN_RISING_URINE_VOLUME)));
        return diaryDate;
    }

    // DBからidに対応するデータを取得してDiaryDateにして返す (存在しなければnull)
    @Override
    public DiaryDate getDataById(long diaryDateId){
        DiaryDate result = null;
        // Selects by primary key with limit "1"; result stays null when no row matches.
        Cursor c = getDb().query(DiaryDate.TABLE_NAME, DiaryDate.COLUMN_LIST,
                DiaryDate.COLUMN_ID + " = ?",
                new String[]{Long.toString(diaryDateId)}, null, null, null, "1");
        try{
            if (c.getCount() > 0) {
                c.moveToFirst();
                result = convertCursor(c);
            }
        } finally {
            if (c != null) c.close();
        }
        return result;
    }

    //////////////////////////////////////////////////////////////////////////
    //// DiaryDate Model として個別に定義されている機能
    //////////////////////////////////////////////////////////////////////////
    /**
     * 手元にデータのあるuserIdが持つ日記データの中で一番古い日付を取得
     * @param userId 対象のユーザのId
     * @return userIdが日記データを保有していなければnullが返ります。
     */
    public Date getFirstDiaryDate(long userId) {
        Date result = null;
        // Sorting by date ascending with limit 1 gives the earliest day; for example, rows at 100,
        // 300 and 200 ms yield 100. Index 0 is the date, the only projected column.
        Cursor c = getDb().query(DiaryDate.TABLE_NAME
                , new String[]{DiaryDate.COLUMN_DATE}, DiaryDate.COLUMN_USER_ID + " = ?"
                , new String[] {Long.toString(userId)}, null, null, DiaryDate.COLUMN_DATE + " ASC"
                , "1");
        try {
            if (c.getCount() >= 1) {
                c.moveToFirst();
                result = new Date(c.getLong(0));
            }
        } finally {
            // close cursor
            if (c != null) c.close();
        }
        return result;
    }

    /**
     * 手元にデータのあるuserIdが持つ日記データの中で一番新しい日付を取得
     * @param userId 対象のユーザのId
     * @return userIdが日記データを保有していなければnullが返ります。
     */
    public Date getLastDiaryDate(long userId) {
        Date result = null;
        // Same as getFirstDiaryDate but sorted descending; for example, rows at 100, 300 and 200
        // ms yield 300.
        Cursor c = getDb().query(DiaryDate.TABLE_NAME
                , new String[]{DiaryDate.COLUMN_DATE}, DiaryDate.COLUMN_USER_ID + " = ?"
                , new String[] {Long.toString(userId)}, null, null, DiaryDate.COLUMN_DATE + " DESC"
                , "1");
        try {
            if (c.getCount() >= 1) {
                c.moveToFirst();
                result = new Date(c.getLong(0));
            }
        } finally {
            // close cursor
            if (c != null) c.close();
        }
        return result;
    }


    /**
     * 対象のuserID, 日付に該当するDiaryDateIdを返す(存在しなければnull)
     * @param userId 対象のユーザのId
     * @param targetDate 対象のData (HH:mm:ss.SSSだけ特定値(00:00:00.000)となっているデータを想定)
     * @return 未登録時:null
     */
    public Long getDiaryDateIdOrNullByTargetDate(long userId, Date targetDate){
        Long resultId = null;
        // The stored date must match exactly in milliseconds, so targetDate must equal the value
        // setContentValues wrote, which had passed through DateUtils.clearTime; any other
        // millisecond value finds nothing.
        Cursor c = getDb().query(DiaryDate.TABLE_NAME,
                new String[] {DiaryDate.COLUMN_ID},
                DiaryDate.COLUMN_USER_ID + " = ? AND " + DiaryDate.COLUMN_DATE + " = ?",
                new String[]{Long.toString(userId), Long.toString(targetDate.getTime())},
                null, null, null, "1");

        try{
            if (c.getCount() >= 1) {
                c.moveToFirst();
                // Boxed Long so that null means no matching row, which no stored id can be
                // mistaken for.
                resultId = c.getLong(0);
            }
        } finally {
            if (c != null) c.close();
        }
        return resultId;
    }

    /*** アプリケーション内で保持している日記の日数を取得 ***/
    public int getDataCount(){
        int count = 0;
        // No WHERE clause, so rows of every user are counted.
        String s = "SELECT COUNT(*) FROM " + DiaryDate.TABLE_NAME;
        Cursor c = getDb().rawQuery(s, null);
        try{
            if (c.getCount() >= 1) {
                c.moveToFirst();
                count = c.getInt(0);
            }
        } finally {
            if (c != null) c.close();
        }
        return count;
    }
}
