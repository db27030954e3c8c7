// Stands in for DBFlow 3's DatabaseDefinition: one SQLite database named by its @Database class, whose tables are
// created from their models' ModelAdapters.
package com.raizlabs.android.dbflow.config;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.raizlabs.android.dbflow.annotation.Database;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.util.LinkedHashMap;
import java.util.Map;

public class DatabaseDefinition {

    private final String mName;
    private final int mVersion;
    private final Map<String, Class<?>> mTables = new LinkedHashMap<>();
    private DatabaseWrapper mWritable;

    DatabaseDefinition(Class<?> databaseClass, Class<?>... tableClasses) {
        Database database = databaseClass.getAnnotation(Database.class);
        mName = database.name();
        mVersion = database.version();
        for (Class<?> table : tableClasses) {
            mTables.put(FlowManager.getModelAdapter(table).getTableName(), table);
        }
    }

    public String getDatabaseName() {
        return mName;
    }

    Class<?> getModelClassForName(String tableName) {
        Class<?> table = mTables.get(tableName);
        if (table == null) {
            throw new IllegalArgumentException("No table " + tableName + " in " + mName);
        }
        return table;
    }

    public synchronized DatabaseWrapper getWritableDatabase() {
        if (mWritable == null) {
            SQLiteOpenHelper helper = new SQLiteOpenHelper(FlowManager.getContext(), mName + ".db", null, mVersion) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    for (Class<?> table : mTables.values()) {
                        db.execSQL(FlowManager.getModelAdapter(table).getCreationQuery());
                    }
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    // This stub only re-runs the CREATE TABLE IF NOT EXISTS queries, so existing
                    // tables keep their old columns; DBFlow also runs the database's migrations.
                    onCreate(db);
                }
            };
            mWritable = new DatabaseWrapper(helper.getWritableDatabase());
        }
        return mWritable;
    }
}
