/*
 * Stores pet location records in the petlog table of an SQLite database and reads them back as
 * PetLocation objects. Each public bulk method opens the database, uses it and closes it again,
 * whereas CreateLogEntry expects it already open, as it is inside CreateLogEntryInBatch. Every
 * read maps rows through CursorToPetLocation by column position, so the column order of each query
 * decides which field gets which value. The period query also keeps only rows that
 * PetLocation.GetLocationValidDecision accepts.
 */
package belvabex.he.remote868MHz.Persistance;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import belvabex.he.remote868MHz.Model.PetLocation;

public class PetLogDBAdapter {
    private static final String TAG = PetLogDBAdapter.class.getName();
    private DatabaseHelper m_DbHelper;
    private SQLiteDatabase m_Db;
    private final Context m_Ctx;

    public final static String TABLE_NAME = "petlog";
    public final static String PETLOG_ID  = "_id";
    public final static String PETLOG_PETNUM = "pl_petnum";
    public final static String PETLOG_DATE = "pl_date";
    public final static String PETLOG_LAT = "pl_lat";
    public final static String PETLOG_LONG = "pl_long";
    public final static String PETLOG_SATNUM = "pl_satnum";
    public final static String PETLOG_FIXQUALITY = "pl_fixquality";


    private static final String DATABASE_NAME = "HunterRemoteDB";
    private static final int DATABASE_VERSION = 2;


    /**
     * Opens DATABASE_NAME at DATABASE_VERSION; each Open call builds a new helper.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }


    public PetLogDBAdapter(Context ctx) {
        this.m_Ctx = ctx;
    }

    /**
     * Returns this so calls can be chained; getWritableDatabase throws if the database cannot be
     * opened.
     */
    public PetLogDBAdapter Open() throws SQLException {
        m_DbHelper = new DatabaseHelper(m_Ctx);
        m_Db = m_DbHelper.getWritableDatabase();
        return this;
    }

    /**
     * Closes the helper and the database it opened; m_Db keeps its reference but must not be used
     * until Open runs again.
     */
    public void Close() {
        m_DbHelper.close();
    }


    /**
     * Requires an open m_Db. Puts each PetLocation field into its column, with the millisecond
     * timestamp in pl_date, and returns the new row id, or -1 if the insert fails.
     */
    public long CreateLogEntry(PetLocation petlog)
    {
        ContentValues initialValues = new ContentValues();
        initialValues.put(PETLOG_PETNUM, petlog.m_Petnumber);
        initialValues.put(PETLOG_LAT, petlog.m_Lat);
        initialValues.put(PETLOG_LONG, petlog.m_Long);
        initialValues.put(PETLOG_DATE, petlog.m_TimeStampMS);
        initialValues.put(PETLOG_SATNUM,petlog.m_SatsVisible);
        initialValues.put(PETLOG_FIXQUALITY,petlog.m_FixQuality);
        return m_Db.insert(TABLE_NAME, null, initialValues);
    }

    /**
     * All inserts share one transaction, committed by setTransactionSuccessful followed by
     * endTransaction. The count skips failed inserts: 5 entries with one returning -1 give 4, and
     * those 4 rows are kept.
     */
    public long CreateLogEntryInBatch(List<PetLocation> PetLogEntries) {
        long retResults = 0;
        Open();
        m_Db.beginTransaction();
        for (PetLocation entry : PetLogEntries) {
            if (CreateLogEntry(entry) != -1)
                retResults++;
        }
        m_Db.setTransactionSuccessful();
        m_Db.endTransaction();
        Close();
        return retResults;
    }

    /**
     * Removes every row but keeps the table itself.
     */
    public void DeleteAll() {
        Open();
        String query = "delete from " + PetLogDBAdapter.TABLE_NAME;
        m_Db.execSQL(query);
        Close();
    }

    /**
     * The column order matches the positions 0..6 that CursorToPetLocation reads.
     */
    private Cursor GetAllRecords() {
        return m_Db.query(TABLE_NAME, new String[]{PETLOG_ID,PETLOG_PETNUM,PETLOG_DATE,PETLOG_LAT,PETLOG_LONG,PETLOG_SATNUM,PETLOG_FIXQUALITY}, null, null, null, null, null);
    }

    public List<PetLocation> GetAllPetLogs() {
        List<PetLocation> l = new ArrayList<>();
        Open();
        Cursor c = GetAllRecords();
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            PetLocation nextLocation = CursorToPetLocation(c);
            l.add(nextLocation);
        }
        c.close();
        Close();
        return l;
    }

    /**
     * Reads by position: 0 id, 1 pet number, 2 timestamp, 3 latitude, 4 longitude, 5 satellites, 6
     * fix quality. Coordinates are narrowed from double to float, and the last two from long to
     * byte, so a stored 200 reads back as -56.
     */
    private PetLocation CursorToPetLocation(Cursor c)
    {
        long timeStampInMillisec = c.getLong(2);
        PetLocation petlog = new PetLocation();
        petlog.m_ID = (int)c.getLong(0);
        petlog.m_Petnumber = (int)c.getLong(1);
        petlog.m_Date = new Date(timeStampInMillisec);
        petlog.m_TimeStampMS = timeStampInMillisec;
        petlog.m_Lat = (float)c.getDouble(3);
        petlog.m_Long = (float)c.getDouble(4);
        petlog.m_SatsVisible = (byte)c.getLong(5);
        petlog.m_FixQuality = (byte)c.getLong(6);
        return petlog;
    }

    /**
     * Null columns return every table column in table order, and CursorToPetLocation's positions
     * depend on that order. Both ends of the period are inclusive: pet 2 from 1000 to 2000 gives
     * pl_petnum=2 AND (pl_date >= 1000 AND pl_date<=2000).
     */
    private Cursor GetPetLogEntryByperiod(int petNumber, long startPeriodMS, long endPeriodMS) {
        String selection = PETLOG_PETNUM + "=" + petNumber + " AND (" + PETLOG_DATE + " >= " + startPeriodMS + " AND " + PETLOG_DATE + "<=" + endPeriodMS + ")";
        Cursor cursor = null;
        cursor = m_Db.query(TABLE_NAME, null, selection, null, null, null, null, null);
        return cursor;
    }

    /**
     * Leaves out rows that GetLocationValidDecision rejects, judged from satellites, latitude and
     * longitude. With no orderBy, rows arrive in whatever order SQLite returns them.
     */
    public List<PetLocation> GetAllPetLogsByNumberPeriod(int petNumber, long startPeriodMS, long endPeriodMS)
    {
        List<PetLocation> l = new ArrayList<>();
        Open();
        Cursor c = GetPetLogEntryByperiod(petNumber, startPeriodMS, endPeriodMS);
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext())
        {
            PetLocation nextLocation = CursorToPetLocation(c);
            boolean isDateToBeCharted = PetLocation.GetLocationValidDecision(nextLocation.m_SatsVisible, nextLocation.m_Lat, nextLocation.m_Long);
            if(isDateToBeCharted)
                l.add(nextLocation);
        }
        c.close();
        Close();
        return l;
    }

    private Cursor GetPetLogEntry(int petNumber)
    {
        String selection = PETLOG_PETNUM + "=" + petNumber;
        Cursor cursor = m_Db.query(TABLE_NAME, new String[]{PETLOG_ID, PETLOG_PETNUM, PETLOG_DATE, PETLOG_LAT, PETLOG_LONG, PETLOG_SATNUM, PETLOG_FIXQUALITY}, selection, null, null, null, null);
        return cursor;
    }

    /**
     * Returns every row for one pet number without the validity filter used in the period query.
     */
    public List<PetLocation> GetAllPetLogsByNumber(int petNumber) {
        List<PetLocation> l = new ArrayList<>();
        Open();
        Cursor c = GetPetLogEntry(petNumber);
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            PetLocation nextLocation = CursorToPetLocation(c);
            l.add(nextLocation);
        }
        c.close();
        Close();
        return l;
    }
}
