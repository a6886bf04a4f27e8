/*
 * Tests TenDBOpenHelper's create and upgrade paths. createOldDb writes "ten_food_db" by hand with
 * an old TenFoodTable schema, two rows and a schema version; assertUpgraded then opens it through
 * the helper and checks version 3, the kept rows, the note and userid columns, a unique (date,
 * userid) rule and the dateindex index. A fresh install is checked for the same version and rule.
 */
package net.velnotra.a10food_groupschecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class TenDBOpenHelperTest {

    /**
     * The version-1 schema has neither a note nor a userid column.
     */
    private static final String V1_COLUMNS = "_id INTEGER primary key autoincrement, date TEXT not null, meat INTEGER default 0, egg INTEGER default 0, milk INTEGER default 0, oil INTEGER default 0, fish INTEGER default 0, soybean INTEGER default 0, gyvegetable INTEGER default 0, potato INTEGER default 0, fruit INTEGER default 0, seaweed INTEGER default 0";

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void upgradesVersion1KeepingRows() {
        createOldDb(1, V1_COLUMNS);
        // The note column added by the upgrade reads back as the empty string.
        assertUpgraded("");
    }

    @Test
    public void upgradesVersion2KeepingRowsAndNotes() {
        createOldDb(2, V1_COLUMNS + ", note TEXT default ''");
        assertUpgraded("rice");
    }

    @Test
    public void freshInstallIsVersion3WithUniqueDateUser() {
        SQLiteDatabase db = new TenDBOpenHelper(context).getWritableDatabase();
        assertEquals(3, db.getVersion());
        // One date with two userids is accepted; repeating a pair is rejected.
        db.insertOrThrow("TenFoodTable", null, row("2020-01-01", 5));
        db.insertOrThrow("TenFoodTable", null, row("2020-01-01", 6));
        assertThrows(SQLiteConstraintException.class, () -> db.insertOrThrow("TenFoodTable", null, row("2020-01-01", 5)));
        db.close();
    }

    private void createOldDb(int version, String columns) {
        // The helper must find this name so it upgrades the file instead of creating a new one.
        File path = context.getDatabasePath("ten_food_db");
        path.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(path, null);
        db.execSQL("CREATE TABLE TenFoodTable (" + columns + ")");
        ContentValues v = new ContentValues();
        v.put("date", "2020-01-01");
        v.put("meat", 1);
        // Only version 2 gets a note and dateindex; assertUpgraded expects dateindex in both
        // cases, so the version-1 upgrade must create it.
        if (version == 2) {
            v.put("note", "rice");
            db.execSQL("CREATE INDEX dateindex ON TenFoodTable(date)");
        }
        db.insert("TenFoodTable", null, v);
        // Reusing v keeps meat 1, and for version 2 the note, on the second row; only date and
        // fish change.
        v.put("date", "2020-01-02");
        v.put("fish", 2);
        db.insert("TenFoodTable", null, v);
        // Sets user_version, which SQLiteOpenHelper compares with its own version to decide
        // whether to upgrade.
        db.setVersion(version);
        db.close();
    }

    private void assertUpgraded(String note) {
        SQLiteDatabase db = new TenDBOpenHelper(context).getWritableDatabase();
        assertEquals(3, db.getVersion());
        try (Cursor c = db.rawQuery("SELECT date, meat, fish, note, userid FROM TenFoodTable ORDER BY _id", null)) {
            assertEquals(2, c.getCount());
            c.moveToFirst();
            assertEquals("2020-01-01", c.getString(0));
            assertEquals(1, c.getInt(1));
            assertEquals(0, c.getInt(2));
            assertEquals(note, c.getString(3));
            // Rows from before the upgrade get userid 0.
            assertEquals(0, c.getInt(4));
            c.moveToNext();
            assertEquals("2020-01-02", c.getString(0));
            assertEquals(2, c.getInt(2));
            assertEquals(0, c.getInt(4));
        }
        // User 1 on an existing date is accepted; user 0 clashes with the kept row.
        db.insertOrThrow("TenFoodTable", null, row("2020-01-01", 1));
        assertThrows(SQLiteConstraintException.class, () -> db.insertOrThrow("TenFoodTable", null, row("2020-01-01", 0)));
        try (Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'index' AND tbl_name = 'TenFoodTable' AND name = 'dateindex'", null)) {
            assertEquals(1, c.getCount());
        }
        db.close();
    }

    private static ContentValues row(String date, int userid) {
        ContentValues v = new ContentValues();
        v.put("date", date);
        v.put("userid", userid);
        return v;
    }
}
