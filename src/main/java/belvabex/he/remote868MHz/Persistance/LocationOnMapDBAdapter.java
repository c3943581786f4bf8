/*
 * Inserts, lists and clears named map places in the locationonmap table. Each call runs a single
 * statement, so no connection is held between calls and the adapter keeps only its context.
 */
package belvabex.he.remote868MHz.Persistance;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import belvabex.he.remote868MHz.Model.LocationOnMap;

/**
 * Stores the named places of the map in the table that DBAdapter creates. Each method opens and
 * closes its own connection.
 */
public class LocationOnMapDBAdapter {
    public final static String TABLE_NAME = "locationonmap";
    public final static String LOM_ID = "_id";
    public final static String LOM_NAME = "lom_name";
    public final static String LOM_LAT = "lom_lat";
    public final static String LOM_LONG = "lom_long";

    private final Context m_Ctx;

    public LocationOnMapDBAdapter(Context ctx) {
        m_Ctx = ctx;
    }

    /**
     * Returns the new row id, or -1 on failure.
     */
    public long CreateLocationOnMap(String name, double latitude, double longitude) {
        DBAdapter dba = new DBAdapter(m_Ctx).Open();
        ContentValues values = new ContentValues();
        values.put(LOM_NAME, name);
        values.put(LOM_LAT, latitude);
        values.put(LOM_LONG, longitude);
        // SQLiteDatabase.insert reports failure by returning -1 rather than by throwing.
        long id = dba.m_Db.insert(TABLE_NAME, null, values);
        dba.Close();
        return id;
    }

    public List<LocationOnMap> GetAllLocationOnMap() {
        List<LocationOnMap> l = new ArrayList<>();
        DBAdapter dba = new DBAdapter(m_Ctx).Open();
        // The columns are asked for in this order, so cursor indexes 0, 1 and 2 below are name,
        // latitude and longitude; ordering by the autoincrement id returns places in insertion
        // order.
        Cursor c = dba.m_Db.query(TABLE_NAME, new String[]{LOM_NAME, LOM_LAT, LOM_LONG}, null, null, null, null, LOM_ID);
        // On an empty table moveToFirst fails and isAfterLast is true, so the loop is skipped and
        // an empty list is returned.
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            l.add(new LocationOnMap(c.getString(0), c.getDouble(1), c.getDouble(2)));
        }
        c.close();
        dba.Close();
        return l;
    }

    public void DeleteAll() {
        DBAdapter dba = new DBAdapter(m_Ctx).Open();
        // A null where clause deletes every row; new ids keep counting up because the table uses
        // autoincrement.
        dba.m_Db.delete(TABLE_NAME, null, null);
        dba.Close();
    }
}
