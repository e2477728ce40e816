/*
 * Stores the server's "others" list for one SKU in the local SQLite table others. parse checks the
 * JSON reply, then replaces that SKU's rows with the returned items. The database comes from the
 * shared DbConnections instance and is opened only after status is "success" and "results" exists,
 * so a failed or empty reply leaves the table untouched. It returns 0 when the rows were written
 * and -1 otherwise.
 */
package ua.net.tordavik.indus.Framework.parser;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import ua.net.tordavik.indus.Framework.DbConnections;

public class ParseOthers {
    private SQLiteDatabase db;
    private DbConnections dbConections;

    public long parse(String response, final String requestedSku) {

        if (response == null || response.length() == 0) return -1;

        Log.d("@@@", response);
        try {
            JSONObject rootObject = new JSONObject(response);
            if (rootObject.has("status") && rootObject.getString("status").equals("success"))
            {
                if (rootObject.has("results")) {
                    dbConections = DbConnections.getInstance();
                    db = dbConections.openDB();
                    // The old rows for requestedSku are deleted first, so a reply with zero items
                    // still clears them and returns 0.
                    db.execSQL("DELETE FROM others WHERE sku=?", new Object[]{requestedSku});
                    SQLiteStatement st = db.compileStatement("INSERT INTO others (_id, descr, sku)" + " VALUES(?, ?, ?);");
                    // "results" may be a single object or an array
                    JSONArray resultsArray = null;
                    Object dataObject = rootObject.get("results");
                    if (dataObject instanceof JSONArray) {
                        resultsArray = (JSONArray) dataObject;
                    } else if (dataObject instanceof JSONObject) {
                        resultsArray = new JSONArray();
                        resultsArray.put((JSONObject) dataObject);
                    }
                    // If results is neither an array nor an object, nothing is inserted, but the
                    // delete has already run and 0 is returned.
                    if (resultsArray != null) {
                        for (int i = 0; i < resultsArray.length(); i++) {
                            JSONObject jsonObject = resultsArray.getJSONObject(i);
                            // id arrives as a string, so "17" becomes 17. A non-numeric value
                            // throws and the catch returns -1, while rows already deleted or
                            // inserted stay as they are.
                            long id = Long.parseLong(jsonObject.getString("id"));
                            String descr = jsonObject.getString("descr");
                            String sku = jsonObject.getString("sku");

                            st.bindLong(1, id);
                            st.bindString(2, descr);
                            st.bindString(3, sku);

                            st.executeInsert();
                            // Resets the bound values so the one compiled statement can be reused
                            // for the next item.
                            st.clearBindings();
                        }
                    }
                    st.close();
                    return 0;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return -1;
    }
}
