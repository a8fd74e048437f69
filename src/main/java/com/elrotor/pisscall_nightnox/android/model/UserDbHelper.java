/*
 * Reads and writes User rows in the diary database taken from the application object. The
 * constructor attaches the database and then, if a full read finds no users, inserts two default
 * users. setContentValues and convertCursor write and read the bluetooth_last_received_date,
 * mail_send and mail_address columns only when the table has them. getDataById, getUsers and
 * getUserByBluetoothAddress all query with User.COLUMN_LIST and turn each row into a User through
 * convertCursor.
 */
package com.elrotor.pisscall_nightnox.android.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.elrotor.pisscall_nightnox.android.PNApplication;
import com.elrotor.pisscall_nightnox.android.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * ユーザ情報を処理するDBヘルパクラスです。
 */
public class UserDbHelper extends DbHelperBase<User>
{
    /**
     * コンストラクタです。
     *
     * @param context コンテキスト
     */
    public UserDbHelper(final Context context)
    {
        super(context);

        PNApplication app = (PNApplication) context.getApplicationContext();

        // Has to come before getUsers(), which reads through getDb().
        super.setDb(app.getDiaryDb());

        // データをすべて取得
        List<User> list = getUsers();

        // Seeding happens only on an empty table, yet every construction still reads the whole
        // table to find out.
        if (list.size() == 0)
        {
            // 初期データ登録
            insertInitialData();
        }
    }

    @Override
    public ContentValues setContentValues(User entity, boolean isWithId)
    {
        String[] columnNames;

        // 古いテーブルに存在しない列は書き込まないよう、現在の列名を取得
        try (Cursor c = getDb().rawQuery("SELECT * FROM " + User.TABLE_NAME, null))
        {
            columnNames = c.getColumnNames();
        }

        // Wrapped as a list so contains() can test for a column by its exact name.
        List<String> columnList = Arrays.asList(columnNames);

        ContentValues values = new ContentValues();

        if (isWithId)
        {
            values.put(User.COLUMN_ID, entity.getId());
        }

        values.put(User.COLUMN_NAME, entity.getName());
        values.put(User.COLUMN_SEX, entity.getSex());

        // A null birthday is written as SQL NULL instead of being dereferenced.
        if (entity.getBirthday() != null)
        {
            values.put(User.COLUMN_BIRTHDAY, entity.getBirthday().getTime());
        }
        else
        {
            values.putNull(User.COLUMN_BIRTHDAY);
        }

        values.put(User.COLUMN_CONSTIPATION, entity.isConstipation() ? 1 : 0);
        values.put(User.COLUMN_STOOL_TYPE, entity.getStoolType());
        values.put(User.COLUMN_ALARM, entity.isAlarm() ? 1 : 0);
        values.put(User.COLUMN_ALARM_STOP_TYPE, entity.getAlarmStopType());
        values.put(User.COLUMN_DEFAULT_MAIL_ADDRESS, entity.getDefaultMailAddress());
        values.put(User.COLUMN_BLUETOOTH_ADDRESS, entity.getBluetoothAddress());

        // On a table without one of these three columns, that value is left out of the map and is
        // not saved.
        if (columnList.contains(User.COLUMN_BLUETOOTH_LAST_RECEIVED_DATE))
        {
            values.put(User.COLUMN_BLUETOOTH_LAST_RECEIVED_DATE, entity.getBluetoothLastReceivedDate().getTime());
        }

        if (columnList.contains(User.COLUMN_MAIL_SEND))
        {
            values.put(User.COLUMN_MAIL_SEND, entity.isMailSend() ? 1 : 0);
        }

        if (columnList.contains(User.COLUMN_MAIL_ADDRESS))
        {
            values.put(User.COLUMN_MAIL_ADDRESS, entity.getMailAddress());
        }

        return values;
    }

    @Override
    public User getDataById(long entityId)
    {
        // Returns null when no row has this id; the limit of "1" returns at most one row.
        try (Cursor cursor = super.getDb().query(
                User.TABLE_NAME,
                User.COLUMN_LIST,
                User.COLUMN_ID + " = ?",
                new String[]{Long.toString(entityId)},
                null,
                null,
                null,
                "1"))
        {
            User user = null;

            if (cursor.getCount() > 0)
            {
                cursor.moveToFirst();
                user = convertCursor(cursor);
            }

            return user;
        }
    }

    @Override
    public User convertCursor(Cursor cursor)
    {
        User user = new User();

        user.setId(cursor.getLong(cursor.getColumnIndex(User.COLUMN_ID)));
        user.setName(cursor.getString(cursor.getColumnIndex(User.COLUMN_NAME)));
        user.setSex(cursor.getInt(cursor.getColumnIndex(User.COLUMN_SEX)));

        // Checked first so that a stored NULL becomes a null birthday instead of a Date built from
        // whatever getLong returns.
        if (cursor.isNull(cursor.getColumnIndex(User.COLUMN_BIRTHDAY)))
        {
            user.setBirthday(null);
        }
        else
        {
            user.setBirthday(new Date(cursor.getLong(cursor.getColumnIndex(User.COLUMN_BIRTHDAY))));
        }

        user.setConstipation(cursor.getInt(cursor.getColumnIndex(User.COLUMN_CONSTIPATION)) == 1);
        user.setStoolType(cursor.getInt(cursor.getColumnIndex(User.COLUMN_STOOL_TYPE)));
        user.setAlarm(cursor.getInt(cursor.getColumnIndex(User.COLUMN_ALARM)) == 1);
        user.setAlarmStopType(cursor.getInt(cursor.getColumnIndex(User.COLUMN_ALARM_STOP_TYPE)));
        user.setDefaultMailAddress(cursor.getString(cursor.getColumnIndex(User.COLUMN_DEFAULT_MAIL_ADDRESS)));
        user.setBluetoothAddress(cursor.getString(cursor.getColumnIndex(User.COLUMN_BLUETOOTH_ADDRESS)));

        // A column missing from the cursor gives an index of -1; the User then keeps its
        // constructor default, e.g. a last-received time 30 minutes before it was created.
        if (cursor.getColumnIndex(User.COLUMN_BLUETOOTH_LAST_RECEIVED_DATE) > -1)
        {
            user.setBluetoothLastReceivedDate(new Date(cursor.getLong(cursor.getColumnIndex(User.COLUMN_BLUETOOTH_LAST_RECEIVED_DATE))));
        }

        if (cursor.getColumnIndex(User.COLUMN_MAIL_SEND) > -1)
        {
            user.setMailSend(cursor.getInt(cursor.getColumnIndex(User.COLUMN_MAIL_SEND)) == 1);
        }

        if (cursor.getColumnIndex(User.COLUMN_MAIL_ADDRESS) > -1)
        {
            user.setMailAddress(cursor.getString(cursor.getColumnIndex(User.COLUMN_MAIL_ADDRESS)));
        }

        return user;
    }

    /**
     * ユーザすべて取得します。
     *
     * @return ユーザ
     */
    public List<User> getUsers()
    {
        try (Cursor cursor = super.getDb().query(User.TABLE_NAME, User.COLUMN_LIST, null, null, null, null, null, null))
        {
            List<User> userList = new ArrayList<>();

            // moveToFirst() returns false on an empty result, so the method then returns an empty
            // list, never null.
            if (cursor.moveToFirst())
            {
                do
                {
                    userList.add(convertCursor(cursor));
                } while (cursor.moveToNext());
            }

            return userList;
        }
    }

    /**
     * ペアリングされたbluetoothアドレスに紐づくユーザ情報を取得します。
     *
     * @param bluetoothAddress bluetoothアドレス
     * @return ユーザ情報
     */
    public User getUserByBluetoothAddress(String bluetoothAddress)
    {
        // Matches the address exactly; if several users share it, only the single row SQLite
        // returns first is used.
        try (Cursor cursor = super.getDb().query(
                User.TABLE_NAME,
                User.COLUMN_LIST,
                User.COLUMN_BLUETOOTH_ADDRESS + " = ?",
                new String[]{bluetoothAddress},
                null,
                null,
                null,
                "1"))
        {
            User user = null;

            if (cursor.getCount() > 0)
            {
                cursor.moveToFirst();
                user = convertCursor(cursor);
            }

            return user;
        }
    }

    /**
     * 初期データを登録します。
     */
    private void insertInitialData()
    {
        // Both users get names from string resources and take all other fields from the User
        // constructor's defaults.
        User user1 = new User();
        user1.setName(getContext().getString(R.string.default_user_name_1));
        insert(user1);

        User user2 = new User();
        user2.setName(getContext().getString(R.string.default_user_name_2));
        insert(user2);
    }
}
