// Stands in for DBFlow 3's FlowManager (Maven Central does not serve DBFlow): finds the application's databases
// through its GeneratedDatabaseHolder, as the library does, and hands out their definitions, tables and adapters.
package com.raizlabs.android.dbflow.config;

import android.content.Context;

import com.raizlabs.android.dbflow.structure.ModelAdapter;

import java.util.HashMap;
import java.util.Map;

public final class FlowManager {

    private static final String HOLDER = "com.raizlabs.android.dbflow.config.GeneratedDatabaseHolder";
    private static final Map<String, DatabaseDefinition> DATABASES = new HashMap<>();
    private static final Map<Class<?>, ModelAdapter<?>> ADAPTERS = new HashMap<>();
    private static Context sContext;

    private FlowManager() {
    }

    /** Keeps the application context and loads the application's database holder (once). */
    public static synchronized void init(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (DATABASES.isEmpty()) {
            try {
                Class.forName(HOLDER).newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("No database holder " + HOLDER, e);
            }
        }
    }

    static synchronized Context getContext() {
        if (sContext == null) {
            throw new IllegalStateException("FlowManager.init was not called");
        }
        return sContext;
    }

    static synchronized void putDatabase(DatabaseDefinition database) {
        DATABASES.put(database.getDatabaseName(), database);
    }

    public static synchronized DatabaseDefinition getDatabase(String databaseName) {
        DatabaseDefinition database = DATABASES.get(databaseName);
        if (database == null) {
            throw new IllegalArgumentException("No database " + databaseName);
        }
        return database;
    }

    public static Class<?> getTableClassForName(String databaseName, String tableName) {
        return getDatabase(databaseName).getModelClassForName(tableName);
    }

    @SuppressWarnings("unchecked")
    public static synchronized <T> ModelAdapter<T> getModelAdapter(Class<T> modelClass) {
        ModelAdapter<T> adapter = (ModelAdapter<T>) ADAPTERS.get(modelClass);
        // This stub builds an adapter for any class annotated @Table, whether or not a registered
        // database lists it; DBFlow 3 instead throws for a model class that no database holds.
        if (adapter == null) {
            adapter = new ModelAdapter<>(modelClass);
            ADAPTERS.put(modelClass, adapter);
        }
        return adapter;
    }
}
