/*
 * Wraps one SQLite file, Dictionary.db, whose tables each hold CHINESE and SPANISH text columns.
 * TABLE_NAME picks the table that the insert, query and reset methods use; it starts as the
 * default table and callers change it with setTABLE_NAME. Most methods first check with isCreated
 * that the database file exists and return null, false or nothing when it does not, so callers
 * must handle a null Cursor. The table-level methods work on names given by the caller and read
 * sqlite_master to list tables.
 */
package com.melrizo.ladictionary;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

public class clsSQLite extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "Dictionary.db";
    /**
     * An instance field rather than a constant; DatabaseActivity compares names against it and
     * shows it at row 1.
     */
    public String TABLE_NAME_DEFAULT = "DEFAULT_DB";
    public String TABLE_NAME = TABLE_NAME_DEFAULT;

    //2 columnas
    public static final String CHINESE = "CHINESE";
    public static final String SPANISH = "SPANISH";
    Context cntContext;

    public clsSQLite(Context context) {
        // Database version 1; onUpgrade runs only when this number is raised.
        super(context, DATABASE_NAME, null, 1);
        cntContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Creates the table named by the current TABLE_NAME; the framework calls this when the
        // file is first created, and tblReset calls it directly after a new name is set.
        db.execSQL("CREATE TABLE " + TABLE_NAME + " (CHINESE TEXT,SPANISH TEXT);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int i, int i1) {
        // Drops only the table currently named in TABLE_NAME, then recreates it empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    public boolean isCreated() {
        // Checks the file on disk rather than opening the database, so this check never creates
        // it.
        String strPath = cntContext.getDatabasePath(DATABASE_NAME).getAbsolutePath();
        File myFile = new File(strPath);
        if (myFile.exists()) {
            return true;
        } else {
            return false;
        }
    }

    public long insertData(String strChinese, String strSpanish) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(CHINESE, strChinese);
        contentValues.put(SPANISH, strSpanish);
        // Returns the new row id, or -1 when the insert fails.
        return db.insert(TABLE_NAME, null, contentValues);
    }

    public Cursor getAllData() {
        if (isCreated()) {
            SQLiteDatabase db = this.getWritableDatabase();
            return db.rawQuery("SELECT * FROM " + TABLE_NAME, null);
        } else {
            return null;
        }
    }

    public Cursor getWhereData(String strWhere) {
        if (isCreated()) {
            SQLiteDatabase db = this.getWritableDatabase();
            // strWhere is appended as the whole WHERE clause, so the caller passes a complete
            // condition; only the CHINESE column is returned.
            return db.rawQuery("SELECT CHINESE FROM " + TABLE_NAME + " WHERE " + strWhere, null);
        } else {
            return null;
        }
    }

    public Cursor getAllDataDetail(String strValue) {
        if (isCreated()) {
            SQLiteDatabase db = this.getWritableDatabase();
            // DISTINCT over the column named by strValue, so passing "SPANISH" gives each Spanish
            // value once.
            return db.rawQuery("SELECT DISTINCT " + strValue + " FROM " + TABLE_NAME, null);
        } else {
            return null;
        }
    }

    public Cursor getWhereDataDetail(String strValue, String strWhere) {
        if (isCreated()) {
            SQLiteDatabase db = this.getWritableDatabase();
            return db.rawQuery("SELECT " + strValue + " FROM " + TABLE_NAME + " WHERE " + strWhere, null);
        } else {
            return null;
        }
    }

    /**
     * Drops then recreates TABLE_NAME, leaving an empty table; nothing happens when the database
     * file is missing.
     */
    public void tblReset() {
        if (isCreated()) {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            onCreate(db);
        }
    }

    public Cursor getAllTablesNamesOrder() {
        if (isCreated()) {
            SQLiteDatabase db = this.getWritableDatabase();
            // Lists every table, android_metadata included, sorted by name; callers filter out
            // what they do not show.
            return db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' ORDER BY name ASC", null);
        } else {
            return null;
        }
    }

    public Cursor getAllTablesNames() {
        if (isCreated()) {
            SQLiteDatabase db = this.getWritableDatabase();
            return db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
        } else {
            return null;
        }
    }

    public boolean tblHasValue() {
        if (isCreated()) {
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME, null);
            if (cursor == null) {
                return false;
            }
            // True when the current table has at least one row.
            boolean blnHasValue = cursor.getCount() >= 1;
            cursor.close();
            return blnHasValue;
        }
        return false;
    }

    public boolean tblRename(String strOldTable, String strNewTable) {
        if (isCreated()) {
            SQLiteDatabase db = this.getWritableDatabase();
            try {
                // Returns false instead of throwing when ALTER TABLE fails, for example when the
                // new name is already taken.
                db.execSQL("ALTER TABLE " + strOldTable + " RENAME TO " + strNewTable + ";");
                return true;
            } catch (Exception ext) {
                return false;
            }
        } else {
            return false;
        }
    }

    public void tblDelete(String strCurrentTable) {
        if (isCreated()) {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("DROP TABLE IF EXISTS " + strCurrentTable);
        }
    }

    public boolean tblExist(String strTable) {
        if (isCreated()) {
            SQLiteDatabase db = this.getWritableDatabase();
            // The name is passed as a bound argument and matched exactly.
            Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?", new String[]{strTable});
            if (cursor == null) {
                return false;
            }
            boolean blnExist = cursor.getCount() >= 1;
            cursor.close();
            return blnExist;
        }
        return false;
    }

    public void dbCreate() {
        if (!isCreated()) {
            // getWritableDatabase creates the file and runs onCreate when it is missing, so the
            // isCreated checks pass afterwards.
            this.getWritableDatabase();
        }
    }


    public String getTABLE_NAME() {
        return TABLE_NAME;
    }

    public void setTABLE_NAME(String TABLE_NAME) {
        this.TABLE_NAME = TABLE_NAME;
    }
}
