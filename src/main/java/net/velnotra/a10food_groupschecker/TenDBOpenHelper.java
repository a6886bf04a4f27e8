/*
 * Opens the SQLite database "ten_food_db" at version 3, holding one table, TenFoodTable. Each row
 * has a date, ten integer columns defaulting to 0, a note and a userid. onCreate builds the
 * version 3 schema directly. onUpgrade brings versions 1 and 2 up to it by adding columns and then
 * rebuilding the table and its indexes.
 */
package net.velnotra.a10food_groupschecker;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

class TenDBOpenHelper extends SQLiteOpenHelper {

    static final String TAG = "TenDBOpenHelper";
    private static final String DB_NAME = "ten_food_db";
    private static final int DB_VERSION = 3;

    /**
     * Kept only so that onCreate can show an error dialog with it.
     */
    private Context m_context = null;

    public TenDBOpenHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        m_context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try{
            db.execSQL("CREATE TABLE TenFoodTable (_id INTEGER primary key autoincrement, date TEXT not null, meat INTEGER default 0, egg INTEGER default 0, milk INTEGER default 0, oil INTEGER default 0, fish INTEGER default 0, soybean INTEGER default 0, gyvegetable INTEGER default 0, potato INTEGER default 0, fruit INTEGER default 0, seaweed INTEGER default 0, note TEXT default '', userid INTEGER default 0)");
            db.execSQL("CREATE INDEX dateindex ON TenFoodTable(date)");
            db.execSQL("CREATE INDEX useridindex ON TenFoodTable(userid)");
            // The unique index allows one row per date and user, so a second insert for the same
            // pair fails.
            db.execSQL("CREATE UNIQUE INDEX dateuseridindex ON TenFoodTable(date, userid)");
        }
        catch (SQLiteException e) {
            // Creation errors are shown in a dialog, so m_context must be able to host a dialog,
            // and then thrown, so the version is not stored and the next open creates the table.
            new SQLErrorDialog(e, m_context).show();
            throw e;
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Version 1 lacks the note column. Adding it first gives old_table the same columns as the
        // version 2 path.
        if(oldVersion == 1){
            db.execSQL("ALTER TABLE TenFoodTable ADD note TEXT default ''");
        }

        // With DB_VERSION at 3 this always runs on upgrade. Adding userid first gives old_table
        // the same 14 columns, in the same order, as the new table, which the SELECT * copy relies
        // on.
        if(newVersion == 3){
            db.beginTransaction();
            db.execSQL("ALTER TABLE TenFoodTable ADD userid INTEGER default 0");
            db.execSQL("ALTER TABLE TenFoodTable RENAME TO old_table");
            // The renamed table keeps its indexes, so an older date index is dropped first.
            db.execSQL("DROP INDEX IF EXISTS dateindex");
            db.execSQL("CREATE TABLE TenFoodTable (_id INTEGER primary key autoincrement, date TEXT not null, meat INTEGER default 0, egg INTEGER default 0, milk INTEGER default 0, oil INTEGER default 0, fish INTEGER default 0, soybean INTEGER default 0, gyvegetable INTEGER default 0, potato INTEGER default 0, fruit INTEGER default 0, seaweed INTEGER default 0, note TEXT default '', userid INTEGER default 0)");
            db.execSQL("CREATE INDEX dateindex ON TenFoodTable(date)");
            db.execSQL("CREATE INDEX useridindex ON TenFoodTable(userid)");
            db.execSQL("CREATE UNIQUE INDEX dateuseridindex ON TenFoodTable(date, userid)");
            // Every copied row gets userid 0 from the added column, so the unique date-and-user
            // index requires old_table dates to be distinct.
            db.execSQL("INSERT INTO TenFoodTable SELECT * FROM old_table");
            db.execSQL("DROP TABLE old_table");
            // Without this mark, endTransaction rolls back the whole rebuild.
            db.setTransactionSuccessful();
            db.endTransaction();
        }
    }
}
