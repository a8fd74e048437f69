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

        super.setDb(app.getDiaryDb());
    }

    @Override
    public ContentValues setContentValues(DiarySensor entity, boolean exceptionId)
    {

        ContentValues values = new ContentValues();

        if (exceptionId)
        {
            values.put("_id", entity.getId());
        }

        values.put("diary_date_id", entity.getDiaryDateId());
        values.put("urineVolumeType", entity.getUrineVolumeType());
        values.put("urineVolume", entity.getUrineVolume());
        values.put("time", DateUtils.clearDate(entity.getTime()).getTime());
        values.put("defecation_flg", entity.isDefecationFlg() ? 1 : 0);

        return values;
    }

    @Override
    public DiarySensor getDataById(long entityId)
    {
        try (Cursor cursor = super.getDb().query(
                "diary_sensor",
                DiarySensor.COLUMN_LIST,
                "_id = ?",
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

        diarySensor.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        diarySensor.setDiaryDateId(cursor.getLong(cursor.getColumnIndex("diary_date_id")));
        diarySensor.setUrineVolumeType(cursor.getInt(cursor.getColumnIndex("urineVolumeType")));
        diarySensor.setUrineVolume(cursor.getInt(cursor.getColumnIndex("urineVolume")));
        diarySensor.setTime(new Date(cursor.getLong(cursor.getColumnIndex("time"))));
        diarySensor.setDefecationFlg(cursor.getInt(cursor.getColumnIndex("defecation_flg")) == 1);

        return diarySensor;
    }
}
