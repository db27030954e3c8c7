// Stands in for DBFlow 3's ModelAdapter, which the library generates per @Table class: read here from the model's
// annotations (table name, conflict actions, @Column/@PrimaryKey fields).
package com.raizlabs.android.dbflow.structure;

import com.raizlabs.android.dbflow.annotation.Column;
import com.raizlabs.android.dbflow.annotation.ConflictAction;
import com.raizlabs.android.dbflow.annotation.PrimaryKey;
import com.raizlabs.android.dbflow.annotation.Table;

import java.lang.reflect.Field;

public class ModelAdapter<T> {

    private final Class<T> mModelClass;
    private final Table mTable;

    public ModelAdapter(Class<T> modelClass) {
        mModelClass = modelClass;
        mTable = modelClass.getAnnotation(Table.class);
        if (mTable == null) {
            throw new IllegalArgumentException(modelClass + " is no @Table");
        }
    }

    public String getTableName() {
        return mTable.name().isEmpty() ? mModelClass.getSimpleName() : mTable.name();
    }

    public ConflictAction getInsertOnConflictAction() {
        return mTable.insertConflict();
    }

    public ConflictAction getUpdateOnConflictAction() {
        return mTable.updateConflict();
    }

    public String getCreationQuery() {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS `").append(getTableName()).append("`(");
        String separator = "";
        for (Field field : mModelClass.getDeclaredFields()) {
            PrimaryKey key = field.getAnnotation(PrimaryKey.class);
            if (key == null && field.getAnnotation(Column.class) == null) {
                continue;
            }
            sql.append(separator).append('`').append(field.getName()).append("` ").append(sqlType(field.getType()));
            if (key != null) {
                sql.append(key.autoincrement() ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
            }
            separator = ", ";
        }
        return sql.append(')').toString();
    }

    private static String sqlType(Class<?> type) {
        if (type == double.class || type == float.class || type == Double.class || type == Float.class) {
            return "REAL";
        }
        if (type.isPrimitive() || Number.class.isAssignableFrom(type) || type == Boolean.class) {
            return "INTEGER";
        }
        return type == byte[].class ? "BLOB" : "TEXT";
    }
}
