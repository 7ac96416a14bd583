/*
 * Creates a SQLite database with a single version, whose only table is built from the SQL that
 * InvoiceBean supplies. Callers take a writable database from getSession and hand it back to
 * releaseSession, which closes it.
 */
package com.rennolio.itaxer.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.rennolio.itaxer.bean.InvoiceBean;

public class DBHelper extends SQLiteOpenHelper {

    private static final String DBNAME = "etax_changchun.db";
    private static final int VERSION = 1;

    public DBHelper(Context context){
        super(context,DBNAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db){
        db.execSQL(InvoiceBean.createInvoiceBeanTable());
    }

    /**
     * The body is empty, so raising VERSION changes no existing table.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public SQLiteDatabase getSession(){
        return getWritableDatabase();
    }

    public void releaseSession(SQLiteDatabase sdb){
        sdb.close();
    }

}
