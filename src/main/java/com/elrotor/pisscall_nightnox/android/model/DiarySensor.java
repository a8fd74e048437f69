/*
 * Maps one row of diary_sensor, a record tied to a diary_date row, to a Java object. createTable
 * builds the table under its own name, or under a _tmp name that DiaryDbOpenHelper fills during an
 * upgrade before renaming it. The getters and setters carry the row's values, and clone and equals
 * copy and compare all six fields.
 */
package com.elrotor.pisscall_nightnox.android.model;

import android.database.sqlite.SQLiteDatabase;

import java.util.Date;

public class DiarySensor extends EntityBase implements Cloneable {
    static final String TABLE_NAME = "diary_sensor";
    static final String COLUMN_ID = "_id";
    static final String COLUMN_DIARY_DATE_ID = "diary_date_id";
    static final String COLUMN_URINE_VOLUME_TYPE = "urineVolumeType";
    static final String COLUMN_URINE_VOLUME = "urineVolume";
    static final String COLUMN_TIME = "time";
    static final String COLUMN_DEFECATION_FLG = "defecation_flg";
    /**
     * Lists every column in table order. The upgrade from version 7 does not use this list; it
     * copies its own list without defecation_flg.
     */
    static final String[] COLUMN_LIST = new String[]{
            COLUMN_ID,
            COLUMN_DIARY_DATE_ID,
            COLUMN_URINE_VOLUME_TYPE,
            COLUMN_URINE_VOLUME,
            COLUMN_TIME,
            COLUMN_DEFECATION_FLG
    };

    /**
     * Serves both as the initial value of the two urine fields and as their column default in the
     * table, so an unset volume reads back as the same number either way.
     */
    public static final int DEFAULT_VALUE = -1;

    private long id;
    private long diaryDateId;
    private int urineVolumeType = DEFAULT_VALUE;
    private int urineVolume = DEFAULT_VALUE;
    private Date time;
    private boolean defecationFlg;

    @Override
    public void createTable(SQLiteDatabase db) {
        this.createTable(db, false);
    }

    public void createTable(SQLiteDatabase db, boolean isTmpTable) {
        // IF NOT EXISTS makes a second call a no-op. time is stored as REAL. With foreign keys
        // enforced, deleting or changing a diary_date _id deletes or updates its sensor rows
        // through the CASCADE clauses.
        db.execSQL("CREATE TABLE IF NOT EXISTS " +
                (isTmpTable ? TABLE_NAME + "_tmp" : TABLE_NAME) +
                " (" +
                COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                COLUMN_DIARY_DATE_ID + " INTEGER NOT NULL," +
                COLUMN_URINE_VOLUME_TYPE + " INTEGER NOT NULL DEFAULT " + DEFAULT_VALUE + "," +
                COLUMN_URINE_VOLUME + " INTEGER NOT NULL DEFAULT " + DEFAULT_VALUE + "," +
                COLUMN_TIME + " REAL," +
                COLUMN_DEFECATION_FLG + " INTEGER," +
                "FOREIGN KEY(" + COLUMN_DIARY_DATE_ID + ") REFERENCES diary_date(_id) " +
                "ON UPDATE CASCADE " +
                "ON DELETE CASCADE" +
                ")"
        );
    }

    @Override
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String getIdColumnName() {
        return COLUMN_ID;
    }

    long getDiaryDateId() {
        return diaryDateId;
    }

    public void setDiaryDateId(long diaryDateId) {
        this.diaryDateId = diaryDateId;
    }

    public int getUrineVolumeType() {
        return urineVolumeType;
    }

    public void setUrineVolumeType(int urineVolumeType) {
        this.urineVolumeType = urineVolumeType;
    }

    public int getUrineVolume() {
        return urineVolume;
    }

    public void setUrineVolume(int urineVolume) {
        this.urineVolume = urineVolume;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public boolean isDefecationFlg() {
        return defecationFlg;
    }

    public void setDefecationFlg(boolean defecationFlg) {
        this.defecationFlg = defecationFlg;
    }

    @Override
    public DiarySensor clone() {
        DiarySensor clone = null;
        try {
            // super.clone already copies every field, and the explicit lines repeat that. Only
            // time is replaced by a new Date, so the clone and the original don't share one
            // mutable Date.
            clone = (DiarySensor) super.clone();
            clone.id = id;
            clone.diaryDateId = diaryDateId;
            clone.urineVolumeType = urineVolumeType;
            clone.urineVolume = urineVolume;
            // When time is null this throws NullPointerException. The catch prints it, and the
            // method still returns the clone from super.clone, with time null and defecationFlg
            // already copied.
            clone.time = new Date(time.getTime());
            clone.defecationFlg = defecationFlg;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return clone;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof DiarySensor)) {
            return false;
        }
        DiarySensor objDiarySensor = (DiarySensor) obj;
        if (id != objDiarySensor.id) {
            return false;
        }
        if (diaryDateId != objDiarySensor.diaryDateId) {
            return false;
        }
        if (urineVolumeType != objDiarySensor.urineVolumeType) {
            return false;
        }
        if (urineVolume != objDiarySensor.urineVolume) {
            return false;
        }
        // These three checks treat two null times as equal and compare non-null times by their
        // millisecond value.
        if (time == null && objDiarySensor.time != null) {
            return false;
        }
        if (time != null && objDiarySensor.time == null) {
            return false;
        }
        if (time != null && time.getTime() != objDiarySensor.time.getTime()) {
            return false;
        }
        //noinspection RedundantIfStatement
        if (defecationFlg != objDiarySensor.defecationFlg) {
            return false;
        }
        return true;
    }
}
