/*
 * Gives the rest of the app one shared access point to the local database, with reads, deletes and
 * a distance update on the orders, drivers, routes and others tables. getInstance must run before
 * openDB, because openDB reads the dbHelper that the constructor sets. Every data method calls
 * openDB first, which opens the writable database once and keeps it in a static field. The query
 * methods return cursors already moved to the first row, and closing them is left to the caller.
 */
package ua.net.tordavik.indus.Framework;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;
import java.util.ArrayList;

import ua.net.tordavik.indus.Model.AppData;
import ua.net.tordavik.indus.Model.ProfileData;
import ua.net.tordavik.indus.view.IntaxApp;

public class DbConnections {
    /**
     * Built lazily without synchronization, from the application context that IntaxApp supplies.
     */
    private static DbConnections dbConnections = null;

    private static DBHelper dbHelper;
    /**
     * Cached writable handle shared by all methods; it is opened once and not closed here.
     */
    private static SQLiteDatabase database;


    public static DbConnections getInstance()
    {
        if (dbConnections == null)
            dbConnections = new DbConnections(IntaxApp.getAppContext());

        return dbConnections;
    }

    private DbConnections(Context context)
    {
        // Bumping AppData.DB_VERSION triggers DBHelper.onUpgrade, which wipes all tables.
        dbHelper = DBHelper.getInstance(context, AppData.DB_NAME, AppData.DB_VERSION);

    }

    /**
     * The first call opens or creates the database file, which can run DBHelper.onCreate or
     * onUpgrade; later calls return the cached handle.
     */
    public static SQLiteDatabase openDB() throws SQLException {
        if(database == null)
             database = dbHelper.getWritableDatabase();
        return database;
    }



    /**
     * Returns other users' orders that have no driver yet, sorted by dist ascending. For user_id
     * 42 the arguments are ["42", "0"], so the query is user_id <> 42 AND driver_id = 0.
     */
    public android.database.Cursor getOrdersDriverList()
    {
        try
        {
            openDB();
        }
        catch (SQLException e1)
        {
            e1.printStackTrace();
        }

        ArrayList<String> params = new ArrayList<String>();
        //грузить тольео чужие заказы и предложения (driver_id = 0)
        params.add(Long.toString(ProfileData.user_id));
        params.add(Long.toString(0));

        String where = "user_id <> ? AND driver_id=?";
        String[] whereArgs = params.toArray(new String[params.size()]);
        // The null column list selects all columns.
        Cursor c = database.query("orders", null, where, whereArgs, null, null, "dist");

        // On an empty result moveToFirst returns false, so callers should check getCount before
        // reading.
        c.moveToFirst();

        return c;
    }

    /**
     * Returns every others row whose sku equals the argument, positioned on the first match.
     */
    public android.database.Cursor getOthers(String sku)
    {
        try
        {
            openDB();
        }
        catch (SQLException e1)
        {
            e1.printStackTrace();
        }

        ArrayList<String> params = new ArrayList<String>();
        params.add(sku);

        String where = "sku =?";
        String[] whereArgs = params.toArray(new String[params.size()]);
        Cursor c = database.query("others", null, where, whereArgs, null, null, null);

        c.moveToFirst();

        return c;
    }

    /**
     * An order_id of zero or less leaves the where clause null, which deletes every row.
     * removeOrders(15) deletes only _id 15, while removeOrders(0) empties the table.
     */
    public void removeOrders( long order_id)
    {
        try
        {
           openDB();
        }
        catch (SQLException e1)
        {
            e1.printStackTrace();
        }
        // удаляем из листа Orders
        String whereClause = null;
        String[] whereArgs = null;
        if (order_id > 0)
        {
            ArrayList<String> params = new ArrayList<String>();
            params.add(Long.toString(order_id));
            whereArgs = params.toArray(new String[params.size()]);
            whereClause = "_id =?";
        }
        database.delete("orders",whereClause, whereArgs);

    }

    /**
     * Drivers are matched on their order_id column, not on _id; an order_id of zero or less clears
     * the whole table.
     */
    public void removeDrivers( long order_id)
    {
        try
        {
           openDB();
        }
        catch (SQLException e1)
        {
            e1.printStackTrace();
        }
        // удаляем из листа Drivers
        String whereClause = null;
        String[] whereArgs = null;
        if (order_id > 0)
        {
            ArrayList<String> params = new ArrayList<String>();
            params.add(Long.toString(order_id));
            whereArgs = params.toArray(new String[params.size()]);
            whereClause = "order_id =?";
        }
        database.delete("drivers",whereClause, whereArgs);

    }

    /**
     * Same rule as removeDrivers: rows are matched by order_id, and an order_id of zero or less
     * deletes all routes.
     */
    public void removeRoutes( long order_id)
    {
        try
        {
           openDB();
        }
        catch (SQLException e1)
        {
            e1.printStackTrace();
        }
        // удаляем из листа Routes
        String whereClause = null;
        String[] whereArgs = null;
        if (order_id > 0)
        {
            ArrayList<String> params = new ArrayList<String>();
            params.add(Long.toString(order_id));
            whereArgs = params.toArray(new String[params.size()]);
            whereClause = "order_id =?";
        }
        database.delete("routes",whereClause, whereArgs);

    }

    /**
     * Writes the new dist into the matching order; with an order_id of zero or less the null where
     * clause sets that dist on every order row.
     */
    public void  updateDist(long order_id, double dist){
        try
        {
            openDB();
        }
        catch (SQLException e1)
        {
            e1.printStackTrace();
        }
        // обновляем расстояние в листе Orders
        String whereClause = null;
        String[] whereArgs = null;
        if (order_id > 0)
        {
            ArrayList<String> params = new ArrayList<String>();
            params.add(Long.toString(order_id));
            whereArgs = params.toArray(new String[params.size()]);
            whereClause = "_id =?";
        }
        ContentValues values = new ContentValues();
        values.put("dist", dist);
        database.update("orders", values, whereClause, whereArgs);
    }
}
