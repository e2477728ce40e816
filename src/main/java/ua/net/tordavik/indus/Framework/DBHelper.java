/*
 * Keeps one shared SQLite open helper for the app's local database. It creates four tables
 * (orders, drivers, routes, others) on first open, and drops and rebuilds all of them whenever the
 * version changes. getInstance writes the name and version into static fields before the first
 * construction, because the private constructor reads them from there. Later calls overwrite those
 * fields but still return the helper built the first time, so a name or version passed afterwards
 * does not change the open database.
 */
package ua.net.tordavik.indus.Framework;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

class DBHelper extends SQLiteOpenHelper 
{
    /**
     * The one helper handed out by every getInstance call; it is built lazily on the first call
     * and never replaced.
     */
    private static DBHelper sInstance;
    
    /**
     * Static so that the constructor's super call can read them; both must be assigned before the
     * first new DBHelper.
     */
    private static String dataBaseName;
    private static int dataBaseVersion;
    
    /**
     * конструктор суперкласса
     * @param context
     */
    private DBHelper(Context context) 
    {
    	// Passes a null cursor factory, so SQLite's default cursors are used; the name and version
    	// come from whatever getInstance stored just before.
    	super(context, dataBaseName, null, dataBaseVersion);    	
    }

    /**
     * Synchronized so that two threads cannot both see a null instance and build two helpers over
     * the same file.
     */
    public static synchronized DBHelper getInstance(Context context, String name, int ver) 
    {
    	dataBaseName = name;
    	dataBaseVersion = ver;
    	
        if (sInstance == null) 
        {
            sInstance = new DBHelper(context);
        }

        return sInstance;
    }
    
    /**
     * Вызывается при создании базы данных  
     * Метод создает новые таблицы 
     * @param database
     */
	@Override
	public void onCreate(SQLiteDatabase database) {
       // None of the tables declares a primary key, so rows with the same _id can coexist. By
       // SQLite's affinity rules, tinytext columns get TEXT affinity and datetime gets NUMERIC
       // affinity.
       String createTableOrders = "CREATE TABLE IF NOT EXISTS orders(" +
                "_id integer, " +
                "user_id integer, " +
                "status_id integer, " +  
                "driver_id integer, " +
                "select_id integer, " +
                "addr_from tinytext, " +
                "addr_from_entr tinytext, " +
                "addr_to tinytext, " +
                "price double, " +
                "price2 double, " +
                "distance double, " +
                "duration double, " +
                "phone tinytext, " +
           		"first_name tinytext, " +
           		"last_name tinytext, " +
           		"middle_name tinytext, " +
           		"r_like integer, " + 
           		"r_dislike integer, " +
                "t_like integer, " + 
                "t_dislike integer, " +
                "latitude double, " +
                "longitude double, " +
                "dist double, " +
           		"time_created datetime" +
   		");";
       
       String createTableDrivers = "CREATE TABLE IF NOT EXISTS drivers(" +
               "_id integer, " +
               "order_id integer, " +
               "driver_id integer, " +
               "price2 double, " +
                "phone tinytext, " +
           		"first_name tinytext, " +
           		"last_name tinytext, " +
               "picture tinytext, " +
           		"car_model tinytext, " +
           		"car_number tinytext, " +
           		"car_color tinytext, " +
           		"r_like integer, " + 
           		"r_dislike integer, " +
                   "t_like integer, " + 
                   "t_dislike integer" +
               ");";
       
        String createTableRoutes = "CREATE TABLE IF NOT EXISTS routes(" +
               "_id integer, " +
               "order_id integer, " +
               "latitude double, " +
                "longitude double" +
                ");";
 
    	String createTableOthers = "CREATE TABLE IF NOT EXISTS others(" +
                "_id integer, " +
                "descr text, " +
                "sku tinytext" +
                ");";
    	
       // IF NOT EXISTS lets onCreate be run again from onUpgrade right after the drops without
       // failing.
       database.execSQL(createTableOrders);
       database.execSQL(createTableDrivers);
       database.execSQL(createTableRoutes);
       database.execSQL(createTableOthers);
	   
       Log.d("@@@", "Таблицы созданы");	
	}

	/**
	 * Вызывается автоматически при обновлении базы. 
	 * Если номер версии базы изменился - таблицы создаются вновь
	 * @param database
	 * @param oldVersion
	 * @param newVersion
	 */
	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) 
	{
		// There is no migration: any version change, say from 1 to 2, drops all four tables and
		// rebuilds them empty, so every cached order, driver, route and others row is lost.
		if(oldVersion != newVersion)
		{
			// удаляем таблицы перед созданием для очистки базы
	        String dropTableOrders = "DROP TABLE IF EXISTS orders;"; 
	        String dropTableDrivers = "DROP TABLE IF EXISTS drivers;"; 
	        String dropTableRoutes = "DROP TABLE IF EXISTS routes;"; 
	        String dropTableOthers = "DROP TABLE IF EXISTS others;"; 
	        database.execSQL(dropTableOrders);
	        database.execSQL(dropTableDrivers);
	        database.execSQL(dropTableRoutes);
	        database.execSQL(dropTableOthers);

	        Log.d("@@@", "Таблицы удалены");
	        
	        // Reuses the creation path so the rebuilt schema is exactly the one a fresh install
	        // gets.
	        onCreate(database);
		}
	}
}
