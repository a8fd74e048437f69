/*
 * Maps DiarySensor entities to and from rows of the diary database, which the constructor takes
 * from the application object. setContentValues builds the column map for a write, getDataById
 * runs a one-row query by id, and convertCursor turns the cursor's current row back into an
 * entity. The time is passed through DateUtils.clearDate and stored as milliseconds, and the flag
 * is stored as 1 or 0.
 */
package com.elrotor.pisscall_nightnox.android.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.elrotor.pisscall_nightnox.android.PNApplication;
import com.elrotor.pisscall_nightnox.android.utils.DateUtils;

import java.util.Date;

/**
 * 日記のセンサーデータDBを処理するヘルパクラスです。
 */
public class DiarySensorDbHelper extends DbHelperBase<DiarySensor>
{
    /**
     * コンストラクタです。
     * @param context コンテキスト
     */
    public DiarySensorDbHelper(final Context context)
    {
        super(context);

        PNApplication app = (PNApplication) context.getApplicationContext();

        // The base class keeps this database, and every query here goes through getDb(), so it has
        // to be set before any other call.
        super.setDb(app.getDiaryDb());
    }

    @Override
    public ContentValues setContentValues(DiarySensor entity, boolean isWithId)
    {

        ContentValues values = new ContentValues();

        // When isWithId is false the id column is left out of the map entirely.
        if (isWithId)
        {
            values.put(DiarySensor.COLUMN_ID, entity.getId());
        }

        values.put(DiarySensor.COLUMN_DIARY_DATE_ID, entity.getDiaryDateId());
        values.put(DiarySensor.COLUMN_URINE_VOLUME_TYPE, entity.getUrineVolumeType());
        values.put(DiarySensor.COLUMN_URINE_VOLUME, entity.getUrineVolume());
        // Stored as epoch milliseconds of the cleared value; convertCursor rebuilds it with new
        // Date(long), so whatever clearDate removes is not restored on reading.
        values.put(DiarySensor.COLUMN_TIME, DateUtils.clearDate(entity.getTime()).getTime());
        // convertCursor treats only the value 1 as true.
        values.put(DiarySensor.COLUMN_DEFECATION_FLG, entity.isDefecationFlg() ? 1 : 0);

        return values;
    }

    @Override
    public DiarySensor getDataById(long entityId)
    {
        // The limit of "1" returns at most one row, and try-with-resources closes the cursor on
        // every path; with no match the method returns null.
        try (Cursor cursor = super.getDb().query(
                DiarySensor.TABLE_NAME,
                DiarySensor.COLUMN_LIST,
                DiarySensor.COLUMN_ID + " = ?",
                new String[]{Long.toString(entityId)},
                null,
                null,
                null,
                "1"))
        {
            DiarySensor diarySensor = null;

            if (cursor.getCount() > 0)
            {
                cursor.moveToFirst();
                diarySensor = convertCursor(cursor);
            }

            return diarySensor;
        }
    }

    @Override
    public DiarySensor convertCursor(Cursor cursor)
    {
        DiarySensor diarySensor = new DiarySensor();

        // Each getColumnIndex lookup needs the column to be in the cursor, which the COLUMN_LIST
        // projection in getDataById ensures.
        diarySensor.setId(cursor.getLong(cursor.getColumnIndex(DiarySensor.COLUMN_ID)));
        diarySensor.setDiaryDateId(cursor.getLong(cursor.getColumnIndex(DiarySensor.COLUMN_DIARY_DATE_ID)));
        diarySensor.setUrineVolumeType(cursor.getInt(cursor.getColumnIndex(DiarySensor.COLUMN_URINE_VOLUME_TYPE)));
        diarySensor.setUrineVolume(cursor.getInt(cursor.getColumnIndex(DiarySensor.COLUMN_URINE_VOLUME)));
        diarySensor.setTime(new Date(cursor.getLong(cursor.getColumnIndex(DiarySensor.COLUMN_TIME))));
        diarySensor.setDefecationFlg(cursor.getInt(cursor.getColumnIndex(DiarySensor.COLUMN_DEFECATION_FLG)) == 1);

        return diarySensor;
    }
}
