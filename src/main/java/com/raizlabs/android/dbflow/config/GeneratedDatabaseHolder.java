/*
 * When the holder is constructed, it registers CompulsoryDatabase together with the table list
 * that its tables() returns; DBFlow finds those tables only through this registration.
 */
package com.raizlabs.android.dbflow.config;

import com.nd.hy.android.elearning.compulsorynew.data.model.CompulsoryDatabase;

/**
 * The application's database holder, which FlowManager.init loads by this name (DBFlow's annotation processor
 * writes it): registers the compulsory-learning database with its tables.
 */
public final class GeneratedDatabaseHolder extends DatabaseHolder {

    public GeneratedDatabaseHolder() {
        putDatabase(CompulsoryDatabase.class, CompulsoryDatabase.tables());
    }
}
