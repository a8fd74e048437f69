/*
 * Entity for one diary day row: its id, owning user id, the day, sleep and wake-up times, and a
 * daytime urine volume that defaults to -1. It creates its own table, or a _tmp copy with the same
 * schema, and supplies the table and id column names that DbHelperBase uses to build insert,
 * delete and update. It also gives deep copies and field-by-field equality. Column names are
 * package-visible so DiaryDateDbHelper writes and reads exactly these columns.
 */
package com.elrotor.pisscall_nightnox.android.model;

import android.database.sqlite.SQLiteDatabase;

import java.util.Date;

public class DiaryDate extends EntityBase implements Cloneable {
    // region Constants
    static final String TABLE_NAME = "diary_date";

    /** テーブルに新しくカラムが追加された時にメンテナンスする箇所 **/
    // *カラム名増減時*にペアとなるXXXDbHelperクラスを更新してください
    static final String COLUMN_ID = "_id";
    static final String COLUMN_USER_ID = "user_id";
    static final String COLUMN_DATE = "date";
    static final String COLUMN_SLEEP_TIME = "sleep_time";
    static final String COLUMN_WAKEUP_TIME = "wakeup_time";
    static final String COLUMN_RISING_URINE_VOLUME = "rising_urine_volume";

    /**
     * Projection used by DiaryDateDbHelper.getDataById. Its order does not matter, because
     * convertCursor finds each column by name.
     */
    static final String[] COLUMN_LIST = {COLUMN_ID, COLUMN_USER_ID, COLUMN_DATE,
            COLUMN_SLEEP_TIME, COLUMN_WAKEUP_TIME, COLUMN_RISING_URINE_VOLUME};

    /**
     * Marker for a volume that was not recorded. It is both the field's initial value and the
     * column's SQL default, so the Java default and the database default agree.
     */
    static final int DEFAULT_VALUE = -1;
    // endregion

    // 自身のID
    private long id;
    // User ID
    private long userId;
    // いつ分の情報かが一意に定まる、ある一日の開始時刻 (HH:mm:ss.SSS = 00:00:00.000) を想定
    private Date date;
    // 寝た時間
    private Date sleepTime;
    // 起きた時間
    private Date wakeupTime;
    // 昼の総尿量
    private int risingUrineVolume = DEFAULT_VALUE;

    // region getter/setter
    @Override
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getUserId() { return userId; }

    public void setUserId(long userId) { this.userId = userId; }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Date getSleepTime() { return sleepTime; }

    public void setSleepTime(Date sleepTime) { this.sleepTime = sleepTime; }

    public Date getWakeupTime() { return wakeupTime; }

    public void setWakeupTime(Date wakeupTime) { this.wakeupTime = wakeupTime; }

    public int getRisingUrineVolume() { return risingUrineVolume; }

    public void setRisingUrineVolume(int risingUrineVolume) { this.risingUrineVolume = risingUrineVolume; }
    // endregion

    /*** Public Methods ***/
    @Override
    public void createTable(SQLiteDatabase db) {
        // Builds the live table; the two-argument form with isTmp true builds diary_date_tmp
        // instead.
        createTable(db, false);
    }

    public void createTable(SQLiteDatabase db, boolean isTmp) {
        // The three date columns are REAL, but DiaryDateDbHelper writes and reads them as
        // epoch-millisecond longs. The user_id foreign key cascades, so deleting or re-keying a
        // user deletes or rewrites its diary rows, provided foreign keys are enabled on the
        // connection.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + (isTmp ? TABLE_NAME + "_tmp" : TABLE_NAME) + " ("
                + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + COLUMN_USER_ID + " INTEGER NOT NULL DEFAULT 1,"
                + COLUMN_DATE + " REAL NOT NULL DEFAULT 0,"
                + COLUMN_SLEEP_TIME + " REAL,"
                + COLUMN_WAKEUP_TIME + " REAL,"
                + COLUMN_RISING_URINE_VOLUME + " INTEGER NOT NULL DEFAULT " + DEFAULT_VALUE
                + ",FOREIGN KEY(" + COLUMN_USER_ID + ") REFERENCES user"
                + "(_id) ON UPDATE CASCADE ON DELETE CASCADE" + ")");
    }

    /*** Clone ***/
    @Override
    public DiaryDate clone() {
        DiaryDate cloned = null;
        try {
            // super.clone copies the primitive fields but shares the Date objects. Each non-null
            // Date below is therefore replaced by a new one, so later setTime calls on the
            // original do not reach the copy.
            cloned = (DiaryDate) super.clone();
            cloned.id = this.id;
            cloned.userId = this.userId;
            if (date == null) {
                cloned.date = null;
            } else {
                cloned.date = new Date(date.getTime());
            }
            if (sleepTime == null) {
                cloned.sleepTime = null;
            } else {
                cloned.sleepTime = new Date(sleepTime.getTime());
            }
            if (wakeupTime == null) {
                cloned.wakeupTime = null;
            } else {
                cloned.wakeupTime = new Date(wakeupTime.getTime());
            }
            cloned.risingUrineVolume = this.risingUrineVolume;
        } catch (Exception ex) {
            // If cloning throws, the stack trace is printed and null is returned.
            ex.printStackTrace();
        }
        return cloned;
    }

    /*** Equality ***/
    @Override
    public boolean equals(Object o) {
        // Compares every field. Dates are compared by getTime, so equal instants held in different
        // objects match, and two nulls count as equal.
        if (o == null) {
            return false;
        }
        if (!(o instanceof  DiaryDate)) {
            return false;
        }

        DiaryDate other = (DiaryDate) o;

        // member equality
        if (id != other.id) {
            return false;
        }
        if (userId != other.userId) {
            return false;
        }
        // Example: null against null passes all three branches, null against a set date fails the
        // first, and dates of 1000 and 2000 ms fail the third.
        if (date == null && other.date != null) {
            return false;
        } else if (date != null && other.date == null) {
            return false;
        } else if (date != null && date.getTime() != other.date.getTime()) {
            return false;
        }
        if (sleepTime == null && other.sleepTime != null) {
            return false;
        } else if (sleepTime != null && other.sleepTime == null) {
            return false;
        } else if (sleepTime != null && sleepTime.getTime() != other.sleepTime.getTime()) {
            return false;
        }
        if (wakeupTime == null && other.wakeupTime != null) {
            return false;
        } else if (wakeupTime != null && other.wakeupTime == null) {
            return false;
        } else if (wakeupTime != null && wakeupTime.getTime() != other.wakeupTime.getTime()) {
            return false;
        }
        if (risingUrineVolume != other.risingUrineVolume) {
            return false;
        }
        return true;
    }

    /**
     * DbHelperBase puts this in the "= ?" WHERE clause of delete and update, bound to getId.
     */
    @Override
    public String getIdColumnName() {
        return COLUMN_ID;
    }

    /**
     * DbHelperBase uses this as the target table of insert, delete and update.
     */
    @Override
    public String getTableName() {
        return TABLE_NAME;
    }
}
