package ua.net.tordavik.indus.view;

import android.app.Application;
import android.content.Context;

import com.google.firebase.FirebaseApp;

/**
 * The application: keeps its context for the code that has no other one at hand, and starts
 * FirebaseApp from its string resources.
 */
public class IntaxApp extends Application {

    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        // Static, so it is null until this runs. Code that reads it earlier gets null.
        appContext = getApplicationContext();
        // Firebase is started only after the context is stored.
        FirebaseApp.initializeApp(this);
    }

    public static Context getAppContext() {
        return appContext;
    }
}
