// Stands in for DBFlow 3's DatabaseHolder: what the application's GeneratedDatabaseHolder extends to register
// each @Database class with its table classes.
package com.raizlabs.android.dbflow.config;

public abstract class DatabaseHolder {

    protected void putDatabase(Class<?> databaseClass, Class<?>... tableClasses) {
        FlowManager.putDatabase(new DatabaseDefinition(databaseClass, tableClasses));
    }
}
