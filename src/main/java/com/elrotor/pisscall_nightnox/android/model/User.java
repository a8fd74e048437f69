/*
 * Holds one user's profile, alarm, mail and Bluetooth settings, and defines the SQLite table they
 * are stored in. The package-visible column constants let UserDbHelper build queries and content
 * values, and COLUMN_LIST is the projection its reads use. createTable issues CREATE TABLE IF NOT
 * EXISTS, optionally under a "_tmp" name with the same columns. The constructor's defaults differ
 * from some of the SQL column defaults, so a row written from a fresh User carries the Java values
 * rather than the SQL ones.
 */
package com.elrotor.pisscall_nightnox.android.model;

import android.database.sqlite.SQLiteDatabase;

import com.elrotor.pisscall_nightnox.android.Constants;

import java.util.Calendar;
import java.util.Date;

/**
 * ユーザ情報を保持します。
 */
public class User extends EntityBase
{
    /**
     * Returned by getTableName and used as the base of the "_tmp" table name in createTable.
     */
    static final String TABLE_NAME = "user";
    /**
     * Named _id, the row id column name that Android cursor adapters expect.
     */
    static final String COLUMN_ID = "_id";
    static final String COLUMN_NAME = "name";
    static final String COLUMN_SEX = "sex";
    static final String COLUMN_BIRTHDAY = "birthday";
    static final String COLUMN_CONSTIPATION = "constipation";
    static final String COLUMN_STOOL_TYPE = "stool_type";
    static final String COLUMN_ALARM = "alarm";
    static final String COLUMN_ALARM_STOP_TYPE = "alarm_stop_type";
    static final String COLUMN_DEFAULT_MAIL_ADDRESS = "default_mail_address";
    static final String COLUMN_BLUETOOTH_ADDRESS = "bluetooth_address";
    /**
     * Holds epoch milliseconds in a REAL column; UserDbHelper writes and reads it only when the
     * table actually has this column.
     */
    static final String COLUMN_BLUETOOTH_LAST_RECEIVED_DATE = "bluetooth_last_received_date";
    static final String COLUMN_MAIL_SEND = "mail_send";
    static final String COLUMN_MAIL_ADDRESS = "mail_address";

    /**
     * Projection for every query in UserDbHelper; a new column has to be added here as well as in
     * createTable and in the helper's setContentValues and convertCursor.
     */
    static final String[] COLUMN_LIST = {
            COLUMN_ID,
            COLUMN_NAME,
            COLUMN_SEX,
            COLUMN_BIRTHDAY,
            COLUMN_CONSTIPATION,
            COLUMN_STOOL_TYPE,
            COLUMN_ALARM,
            COLUMN_ALARM_STOP_TYPE,
            COLUMN_DEFAULT_MAIL_ADDRESS,
            COLUMN_BLUETOOTH_ADDRESS,
            COLUMN_BLUETOOTH_LAST_RECEIVED_DATE,
            COLUMN_MAIL_SEND,
            COLUMN_MAIL_ADDRESS,
    };

    /**
     * Row id; stays 0 until it is set from a database row or by the caller.
     */
    private long id;
    private String name;
    /**
     * Holds an id from Constants.SexEnum, not the enum itself.
     */
    private int sex;
    /**
     * May be null; UserDbHelper stores a null birthday as SQL NULL and reads NULL back as null.
     */
    private Date birthday;
    private boolean constipation;
    private int stoolType;
    private boolean alarm;
    private int alarmStopType;
    private String defaultMailAddress;
    private String bluetoothAddress;
    /**
     * Set to a non-null value by the constructor; UserDbHelper calls getTime() on it when writing,
     * so it has to stay non-null.
     */
    private Date bluetoothLastReceivedDate;
    private boolean mailSend;
    private String mailAddress;

    /**
     * コンストラクタです。
     */
    public User()
    {
        // Matches the SQL default for the sex column, so Java and table agree on an unspecified
        // sex.
        this.sex = Constants.SexEnum.UNSPECIFIED.getId();
        this.constipation = false;
        this.stoolType = 0;


        // Starts the last-received time 30 minutes before construction, e.g. a User created at
        // 12:00 gets 11:30.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.add(Calendar.MINUTE, -30);

        this.bluetoothLastReceivedDate = calendar.getTime();
        // The alarm defaults to on and the stop type to 1 here, while the table's defaults for
        // both columns are 0.
        this.alarm = true;
        this.alarmStopType = 1;
    }

    public void createTable(SQLiteDatabase db)
    {
        // Implements EntityBase's one-argument method by creating the real table, not the
        // temporary one.
        createTable(db, false);
    }

    public void createTable(SQLiteDatabase db, boolean tmp)
    {
        StringBuilder sb = new StringBuilder();

        sb.append("CREATE TABLE IF NOT EXISTS ");

        // With tmp set the table is named "user_tmp" and gets exactly the same column definitions.
        if (tmp)
        {
            sb.append(TABLE_NAME + "_tmp");
        }
        else
        {
            sb.append(TABLE_NAME);
        }

        sb.append(" (");
        // AUTOINCREMENT makes SQLite assign ids itself and not reuse ids of deleted rows.
        sb.append(COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT");
        sb.append("," + COLUMN_NAME + " TEXT");
        sb.append("," + COLUMN_SEX + " INTEGER NOT NULL DEFAULT " + Constants.SexEnum.UNSPECIFIED.getId());
        // Dates are declared REAL and filled with epoch milliseconds; birthday alone has no NOT
        // NULL constraint, so it can hold NULL.
        sb.append("," + COLUMN_BIRTHDAY + " REAL");
        sb.append("," + COLUMN_CONSTIPATION + " INTEGER NOT NULL DEFAULT 0");
        sb.append("," + COLUMN_STOOL_TYPE + " INTEGER NOT NULL DEFAULT 0");
        sb.append("," + COLUMN_ALARM + " INTEGER NOT NULL DEFAULT 0");
        sb.append("," + COLUMN_ALARM_STOP_TYPE + " INTEGER NOT NULL DEFAULT 0");
        sb.append("," + COLUMN_DEFAULT_MAIL_ADDRESS + " TEXT");
        sb.append("," + COLUMN_BLUETOOTH_ADDRESS + " TEXT");
        // A row written without this column gets 1, which UserDbHelper reads back as new Date(1),
        // one millisecond after the epoch.
        sb.append("," + COLUMN_BLUETOOTH_LAST_RECEIVED_DATE + " REAL NOT NULL DEFAULT 1");
        sb.append("," + COLUMN_MAIL_SEND + " INTEGER NOT NULL DEFAULT 0");
        sb.append("," + COLUMN_MAIL_ADDRESS + " TEXT");
        sb.append(")");

        // Because of IF NOT EXISTS this does nothing when the table already exists, so it adds no
        // new columns to an existing table.
        db.execSQL(sb.toString());
    }

    /**
     * IDを取得します。
     *
     * @return ID
     */
    public long getId()
    {
        return id;
    }

    /**
     * IDを設定します。
     *
     * @param id ID
     */
    public void setId(long id)
    {
        this.id = id;
    }

    /**
     * ユーザ名を取得します。
     *
     * @return ユーザ名
     */
    public String getName()
    {
        return name;
    }

    /**
     * ユーザ名を設定します。
     *
     * @param name ユーザ名
     */
    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * 性別を取得します。
     *
     * @return 性別
     */
    public int getSex()
    {
        return sex;
    }

    /**
     * 性別を設定します。
     *
     * @param sex 性別
     */
    public void setSex(int sex)
    {
        this.sex = sex;
    }

    /**
     * 生年月日を取得します。
     *
     * @return 生年月日
     */
    public Date getBirthday()
    {
        return birthday;
    }

    /**
     * 生年月日を設定します。
     *
     * @param birthday 生年月日
     */
    public void setBirthday(Date birthday)
    {
        this.birthday = birthday;
    }

    /**
     * 便秘があるかを示す値を取得します。
     *
     * @return 便秘があるかを示す値
     */
    public boolean isConstipation()
    {
        return constipation;
    }

    /**
     * 便秘があるかを示す値を設定します。
     *
     * @param constipation 便秘があるかを示す値
     */
    public void setConstipation(boolean constipation)
    {
        this.constipation = constipation;
    }

    /**
     * 主に出る便のタイプを取得します。
     *
     * @return 主に出る便のタイプ
     * @see Constants
     */
    public int getStoolType()
    {
        return stoolType;
    }

    /**
     * 主に出る便のタイプを設定します。
     *
     * @param stoolType 主に出る便のタイプ
     * @see Constants
     */
    public void setStoolType(int stoolType)
    {
        this.stoolType = stoolType;
    }

    /**
     * アラームがオンかをを表す値を取得します。
     *
     * @return アラームがオンかをを表す値
     */
    public boolean isAlarm()
    {
        return alarm;
    }

    /**
     * アラームがオンかを設定します。
     *
     * @param alarm アラームがオンかを
     */
    public void setAlarm(boolean alarm)
    {
        this.alarm = alarm;
    }

    /**
     * アラームの停止方法を表す値を取得します。
     *
     * @return アラームの停止方法を表す値
     */
    public int getAlarmStopType()
    {
        return alarmStopType;
    }

    /**
     * アラームの停止方法を表す値を設定します。
     *
     * @param alarmStopType アラームの停止方法を表す値
     */
    public void setAlarmStopType(int alarmStopType)
    {
        this.alarmStopType = alarmStopType;
    }

    /**
     * デフォルトのメールアドレスを取得します。
     *
     * @return デフォルトのメールアドレス
     */
    public String getDefaultMailAddress()
    {
        return defaultMailAddress;
    }

    /**
     * デフォルトのメールアドレスを設定します。
     *
     * @param defaultMailAddress デフォルトのメールアドレス
     */
    public void setDefaultMailAddress(String defaultMailAddress)
    {
        this.defaultMailAddress = defaultMailAddress;
    }

    /**
     * ペアリングされたbluetoothのアドレスを取得します。
     *
     * @return bluetoothアドレス
     */
    public String getBluetoothAddress()
    {
        return bluetoothAddress;
    }

    /**
     * ペアリングされたbluetoothのアドレスを設定します。
     *
     * @param bluetoothAddress bluetoothアドレス
     */
    public void setBluetoothAddress(String bluetoothAddress)
    {
        this.bluetoothAddress = bluetoothAddress;
    }

    /**
     * bluetoothで受信した前回のデータ送信日時を取得します。
     *
     * @return bluetoothで受信した前回のデータ送信日時
     */
    public Date getBluetoothLastReceivedDate()
    {
        return bluetoothLastReceivedDate;
    }

    /**
     * bluetoothで受信した前回のデータ送信日時を設定します。
     *
     * @param bluetoothLastReceivedDate bluetoothで受信した前回のデータ送信日時
     */
    public void setBluetoothLastReceivedDate(Date bluetoothLastReceivedDate)
    {
        this.bluetoothLastReceivedDate = bluetoothLastReceivedDate;
    }

    /**
     * メールがオンかをを表す値を取得します。
     *
     * @return メールがオンかをを表す値
     */
    public boolean isMailSend()
    {
        return mailSend;
    }

    /**
     * メール送信がオンかを設定します。
     *
     * @param mailSend メール送信がオンかを
     */
    public void setMailSend(boolean mailSend)
    {
        this.mailSend = mailSend;
    }

    /**
     * メールアドレスを取得します。
     *
     * @return メールアドレス
     */
    public String getMailAddress()
    {
        return mailAddress;
    }

    /**
     * メールアドレスを設定します。
     *
     * @param mailAddress メールアドレス
     */
    public void setMailAddress(String mailAddress)
    {
        this.mailAddress = mailAddress;
    }

    /**
     * Both overrides return the same constants UserDbHelper uses in its queries.
     */
    @Override
    public String getIdColumnName()
    {
        return COLUMN_ID;
    }

    @Override
    public String getTableName()
    {
        return TABLE_NAME;
    }
}
