package com.elrotor.pisscall_nightnox.android.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * データの保持とDB操作をつなぐクラス
 * (これを継承してModel毎のDbHelperクラスを作る)
 * @param <T> DBからのレコードと対応づくデータインスタンスを保持するクラス (EntityBaseのサブクラス)
 */
public abstract class DbHelperBase<T extends EntityBase> {
    private Context context;
    private SQLiteDatabase db;

    DbHelperBase(Context context){ this.context = context; }

    public Context getContext() { return context; }

    SQLiteDatabase getDb() { return db; }
    void setDb(SQLiteDatabase db) { this.db = db; }

    /**
     * ContentValuesの値セット
     * @param diaryTime Modelクラス
     * @param isWithId カラムに「_id」を設定するか (レコードの追加時は不要)
     * @return カラム名SQL付き
     */
    public abstract ContentValues setContentValues(T diaryTime, boolean isWithId);

    /**
     * IDに該当するデータを取得する
     * @param id 対象のID
     * @return 該当データ
     */
    public abstract T getDataById(long id);

    /**
     * cursorの値を設定するメソッド (カラム名とデータ型を意識するのはこのメソッドだけにしたいがゆえ)
     * @param cursor 取得済みカーソル
     * @return 値をセットした実体
     */
    public abstract T convertCursor(Cursor cursor);

    /**
     * データ追加
     * @param modelObject Modelクラス
     * @return 追加に成功した場合、追加した行の主キーが返ります。 エラーの場合は－１を返します。
     */
    public long insert(T modelObject){
        // value operations
        ContentValues cv = setContentValues(modelObject, false);

        // main operation
        long insResult = getDb().insert(modelObject.getTableName(), null, cv);
        return insResult;
    }

    /**
     * データ削除 (1件)
     * @param modelObject Modelクラス
     * @return 削除に成功すると、 1 が返され、 削除された行が存在しない場合は 0 が返ります。
     */
    public long delete(T modelObject){
        // specify conditions
        // whereClause
        String whereClause = modelObject.getIdColumnName() + " = ?";
        // whereArgs
        String[] whereArgs = new String[]{Long.toString(modelObject.getId())};

        long deleteNum = getDb().delete(modelObject.getTableName(), whereClause, whereArgs);
        return deleteNum;
    }

    /**
     * 選択された単一データ更新 (すべてのカラムを更新する場合に使用)
     * @param modelObject Modelクラス
     * @return 更新された行が存在しない場合は 0 、1以上の場合は更新された行数
     */
    public long update(T modelObject){
        // value operations
        ContentValues cv = setContentValues(modelObject, false);

        // specify conditions
        // whereClause
        String whereClause = modelObject.getIdColumnName() + " = ?";
        // whereArgs
        String[] whereArgs = new String[]{Long.toString(modelObject.getId())};

        long updResult = getDb().update(modelObject.getTableName(), cv, whereClause, whereArgs);
        return updResult;
    }
}
