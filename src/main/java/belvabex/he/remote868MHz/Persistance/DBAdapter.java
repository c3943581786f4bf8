/*
 * Opens the one SQLite database through an inner SQLiteOpenHelper that creates both tables.
 * Callers construct it with a context, call Open to get a writable database in m_Db, run
 * statements on m_Db directly, and then call Close.
 */
package belvabex.he.remote868MHz.Persistance;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the app's database and creates its tables: the pet log (PetLogDBAdapter) and the places
 * on the map (LocationOnMapDBAdapter).
 */
public class DBAdapter {
    private static final String DATABASE_NAME = "HunterRemoteDB";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open.
     */
    private static final int DATABASE_VERSION = 2;

    // Column order matters: PetLogDBAdapter reads rows by column index.
    private static final String CREATE_TABLE_PETLOG = "create table if not exists " + PetLogDBAdapter.TABLE_NAME + " ("
            + PetLogDBAdapter.PETLOG_ID + " integer primary key autoincrement, "
            + PetLogDBAdapter.PETLOG_PETNUM + " integer not null, "
            + PetLogDBAdapter.PETLOG_DATE + " integer not null, "
            + PetLogDBAdapter.PETLOG_LAT + " real not null, "
            + PetLogDBAdapter.PETLOG_LONG + " real not null, "
            + PetLogDBAdapter.PETLOG_SATNUM + " integer, "
            + PetLogDBAdapter.PETLOG_FIXQUALITY + " integer);";

    private static final String CREATE_TABLE_LOCATIONONMAP = "create table if not exists " + LocationOnMapDBAdapter.TABLE_NAME + " ("
            + LocationOnMapDBAdapter.LOM_ID + " integer primary key autoincrement, "
            + LocationOnMapDBAdapter.LOM_NAME + " text not null, "
            + LocationOnMapDBAdapter.LOM_LAT + " real not null, "
            + LocationOnMapDBAdapter.LOM_LONG + " real not null);";

    private final Context m_Ctx;
    private DatabaseHelper m_DbHelper;
    /**
     * Package-private, so the table adapters in this package use it directly between Open and
     * Close.
     */
    SQLiteDatabase m_Db;

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CREATE_TABLE_PETLOG);
            db.execSQL(CREATE_TABLE_LOCATIONONMAP);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Both create statements use "if not exists", so rerunning them adds any missing table
            // while existing tables keep their rows and their columns.
            onCreate(db);
        }
    }

    public DBAdapter(Context ctx) {
        m_Ctx = ctx;
    }

    /**
     * Returns this so callers can chain new DBAdapter(ctx).Open(); getWritableDatabase throws
     * SQLException when the file cannot be opened.
     */
    public DBAdapter Open() throws SQLException {
        m_DbHelper = new DatabaseHelper(m_Ctx);
        m_Db = m_DbHelper.getWritableDatabase();
        return this;
    }

    public void Close() {
        // Must follow Open, because the helper is null until Open creates it.
        m_DbHelper.close();
    }
}
