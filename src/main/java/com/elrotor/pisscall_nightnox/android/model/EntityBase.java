/*
 * Declares what every database entity has to supply: its id, its id column name, its table name
 * and a way to create its table.
 */
package com.elrotor.pisscall_nightnox.android.model;

import android.database.sqlite.SQLiteDatabase;

/**
 * DBのエンティティのベースクラスです。
 */
public abstract class EntityBase implements Cloneable
{
    public abstract long getId();

    public abstract String getIdColumnName();

    public abstract String getTableName();

    public abstract void createTable(SQLiteDatabase db);
}
