/*
 * Creates and migrates the diary SQLite database. On a fresh install it asks the three entity
 * classes to create their tables. On an upgrade it rebuilds tables by copying rows into a _tmp
 * table made with the current schema, dropping the old table and renaming the copy. Which rebuilds
 * run depends only on oldVersion; newVersion is never read.
 */
package com.elrotor.pisscall_nightnox.android.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

public class DiaryDbOpenHelper extends SQLiteOpenHelper {

    /**
     * The null passed on is the cursor factory, so queries use the default cursor.
     */
    public DiaryDbOpenHelper(Context context, String name, int version) {
        super(context, name, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        new DiaryDate().createTable(db);
        new DiarySensor().createTable(db);
        new User().createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only version 7 gets the diary_sensor and diary_date rebuild, while 8 and 9 skip it.
        // Every version from 7 to 9 then gets the user rebuild below, so upgrading from 7 runs
        // both blocks and from 10 runs neither.
        if (oldVersion == 7) {
            // defecation_flg is left out of this copy. The new column starts empty and is filled
            // from diary_date after the rename.
            String[] alterDiaryDate = new String[]{
                    DiarySensor.COLUMN_ID,
                    DiarySensor.COLUMN_DIARY_DATE_ID,
                    DiarySensor.COLUMN_URINE_VOLUME_TYPE,
                    DiarySensor.COLUMN_URINE_VOLUME,
                    DiarySensor.COLUMN_TIME
            };
            db.beginTransaction();
            db.execSQL("PRAGMA foreign_keys = false");
            new DiarySensor().createTable(db, true);
            db.execSQL("INSERT INTO " + DiarySensor.TABLE_NAME + "_tmp " +
                    " (" + TextUtils.join(",", alterDiaryDate) + ") " +
                    "SELECT " + TextUtils.join(",", alterDiaryDate) + " FROM " +
                    DiarySensor.TABLE_NAME);
            db.execSQL("DROP TABLE " + DiarySensor.TABLE_NAME);
            db.execSQL("ALTER TABLE " + DiarySensor.TABLE_NAME + "_tmp RENAME TO " + DiarySensor.TABLE_NAME);
            // Move the defecation flag from diary_date onto each of its sensor rows
            db.execSQL("UPDATE " + DiarySensor.TABLE_NAME + " SET " + DiarySensor.COLUMN_DEFECATION_FLG +
                    " = (SELECT defecation_flg FROM diary_date" +
                    " WHERE diary_date._id = " +
                    DiarySensor.TABLE_NAME + "." + DiarySensor.COLUMN_DIARY_DATE_ID + ")");
            // This must follow the UPDATE above, which still reads defecation_flg from the old
            // diary_date. The rebuilt table keeps only the columns named in DiaryDate.COLUMN_LIST.
            new DiaryDate().createTable(db, true);
            db.execSQL("INSERT INTO diary_date_tmp " +
                    " (" + TextUtils.join(",", DiaryDate.COLUMN_LIST) + ") " +
                    "SELECT " + TextUtils.join(",", DiaryDate.COLUMN_LIST) + " FROM " +
                    "diary_date");
            db.execSQL("DROP TABLE diary_date");
            db.execSQL("ALTER TABLE diary_date_tmp RENAME TO diary_date");
            db.execSQL("PRAGMA foreign_keys = true");
            db.setTransactionSuccessful();
            db.endTransaction();
        }
        if (oldVersion >= 7 && oldVersion <= 9) {
            // Columns of the new user table that are not named here are not copied, so existing
            // rows get whatever the new schema gives them by default.
            String[] alterUser = new String[]{
                    "_id",
                    "name",
                    "sex",
                    "birthday",
                    "constipation",
                    "stool_type",
                    "alarm",
                    "alarm_stop_type",
                    "default_mail_address",
                    "bluetooth_address",
                    "bluetooth_last_received_date",
            };
            db.execSQL("PRAGMA foreign_keys = false");
            new User().createTable(db, true);
            db.execSQL("INSERT INTO user_tmp " +
                    " (" + TextUtils.join(",", alterUser) + ") " +
                    "SELECT " + TextUtils.join(",", alterUser) + " FROM " +
                    "user");
            db.execSQL("DROP TABLE user");
            db.execSQL("ALTER TABLE user_tmp RENAME TO user");
            db.execSQL("PRAGMA foreign_keys = true");
        }
    }
}
