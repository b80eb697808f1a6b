/*
 * Holds process-wide state in static fields: an application context set once by create, and the
 * catalog list that screens read through getCatalogs. create must run before any getInstance call,
 * because getInstance builds an instance on demand and a later create then throws
 * RejectedExecutionException.
 */
package ru.sollenix.guide;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

import ru.sollenix.gymapplib.db.entity.Catalog;

public class AppDelegate {
    private static Context context;
    private static AppDelegate instance;
    private static List<Catalog> catalogs = new ArrayList<>();

    public static void create(Context context) {
        if (instance != null) {
            throw new RejectedExecutionException(AppDelegate.class.getName() + " cannot be created again.");
        }

        instance = new AppDelegate();
        instance.context = context;
    }

    public static AppDelegate getInstance() {
        if (instance == null) {
            instance = new AppDelegate();
        }
        return instance;
    }

    private AppDelegate() {
    }

    public static List<Catalog> getCatalogs() {
        return catalogs;
    }

    public static void setCatalogs(List<Catalog> catalogs) {
        AppDelegate.catalogs = catalogs;
    }
}
