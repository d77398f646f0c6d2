/*
 * Keeps the running Application in static fields so code without a Context can reach it, and
 * starts Firebase once when the process is created.
 */
package com.bravador.forinstagram;

import android.app.Application;
import android.content.Context;

import com.google.firebase.FirebaseApp;

public class App extends Application {

    private static Context appContext;
    private static App instance;

    @Override
    public void onCreate() {
        super.onCreate();

        appContext = this;
        instance = this;
        FirebaseApp.initializeApp(this);
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static App getInstance() { return instance; }
}
