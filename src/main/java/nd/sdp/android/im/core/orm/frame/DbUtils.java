/*
 * Small reflection-based mapper over one SQLite database per file. create caches an instance by
 * database path and applies version changes. Each call then resolves a table name through tableOf,
 * plus the class's cached Entity, which reads the mapped fields once and builds CREATE SQL,
 * ContentValues and objects from cursor rows. Writes go through write, which creates the table
 * first. Grouped operations wrap their steps in begin, commit and end, which only open a
 * transaction after configAllowTransaction(true). SQLite runtime errors are rethrown as
 * DbException.
 */
package nd.sdp.android.im.core.orm.frame;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import nd.sdp.android.im.core.orm.frame.annotation.Column;
import nd.sdp.android.im.core.orm.frame.annotation.Id;
import nd.sdp.android.im.core.orm.frame.annotation.NoAutoIncrement;
import nd.sdp.android.im.core.orm.frame.annotation.NotNull;
import nd.sdp.android.im.core.orm.frame.annotation.Table;
import nd.sdp.android.im.core.orm.frame.annotation.Transient;
import nd.sdp.android.im.core.orm.frame.exception.DbException;
import nd.sdp.android.im.core.orm.frame.sqlite.Selector;
import nd.sdp.android.im.core.orm.frame.sqlite.WhereBuilder;

/**
 * Entities over one SQLite database. Each call may name the table; without a name (or with null)
 * the entity's @Table name is used, else its class name. Writes create the table when it is
 * missing; reads and deletes on a missing table find nothing (findAll gives null, count 0).
 * Entities are mapped from their fields: the column is @Column, @Id or the field name; the key is
 * the @Id field or a field named id or _id, autoincremented when int or long without
 * {@link NoAutoIncrement}; static, @Transient and unsupported fields are not stored.
 */
public class DbUtils {

    /**
     * Runs on the thread calling create while the class lock is held. If it throws, the version is
     * not updated, so the same upgrade is attempted again on the next create.
     */
    public interface DbUpgradeListener {
        void onUpgrade(DbUtils db, int oldVersion, int newVersion);
    }

    /**
     * Instances by absolute database path. It is read and written only inside the synchronized
     * create.
     */
    private static final Map<String, DbUtils> OPENED = new HashMap<String, DbUtils>();
    /**
     * Mappings by class, shared by all instances. Two threads may both build one for a class; the
     * last put wins, and both are built from the same class.
     */
    private static final Map<Class<?>, Entity> ENTITIES = new ConcurrentHashMap<Class<?>, Entity>();

    private final SQLiteDatabase database;
    private final String dbName;
    /**
     * When false (the default), begin, commit and end do nothing and grouped writes run statement
     * by statement.
     */
    private boolean allowTransaction;
    private boolean debug;

    private DbUtils(SQLiteDatabase database, String dbName) {
        this.database = database;
        this.dbName = dbName;
    }

    public static DbUtils create(Context context, String dbName) {
        return create(context, dbName, 1, null);
    }

    /**
     * One instance per database file. An existing database of another version is handed to the
     * listener before its version is set; a new one (version 0) is not.
     */
    public static synchronized DbUtils create(Context context, String dbName, int dbVersion,
                                              DbUpgradeListener listener) {
        String path = context.getDatabasePath(dbName).getPath();
        DbUtils db = OPENED.get(path);
        // A cached instance whose database was closed is replaced by a freshly opened one under
        // the same path.
        if (db == null || !db.database.isOpen()) {
            db = new DbUtils(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null), dbName);
            OPENED.put(path, db);
        }
        int oldVersion = db.database.getVersion();
        if (oldVersion != dbVersion) {
            // Example: an existing file at version 1 opened with dbVersion 2 calls onUpgrade(db,
            // 1, 2). A downgrade from 3 to 2 also reaches the listener, since any difference does.
            if (oldVersion != 0 && listener != null) {
                listener.onUpgrade(db, oldVersion, dbVersion);
            }
            db.database.setVersion(dbVersion);
        }
        return db;
    }

    public DbUtils configAllowTransaction(boolean allowTransaction) {
        this.allowTransaction = allowTransaction;
        return this;
    }

    public DbUtils configDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    public String getDatabaseName() {
        return dbName;
    }

    // ---------------------------------------------------------------- tables

    public boolean tableIsExist(Class<?> entityType, String table) throws DbException {
        return tableExists(tableOf(entityType, table));
    }

    public void createTableIfNotExist(Class<?> entityType, String table) throws DbException {
        createTableIfNotExist(entityType, table, true);
    }

    /**
     * Creates the table and runs its execAfterTableCreated. The check and the creation go together in one
     * transaction, so that two threads can't both create the table (the second one's CREATE INDEX would fail);
     * within a caller's transaction (useTransaction false: MessageTableMigrator holds one) it is a nested one.
     */
    public void createTableIfNotExist(Class<?> entityType, String table, boolean useTransaction)
            throws DbException {
        Entity entity = entity(entityType);
        String name = tableOf(entityType, table);
        // This first check avoids opening a transaction at all when the table is already there.
        if (tableExists(name)) {
            return;
        }
        database.beginTransaction();
        try {
            if (!tableExists(name)) {
                execNonQuery(entity.createSql(name));
                // A @Table without execAfterTableCreated text, or a class without @Table, adds no
                // extra statements.
                String after = entity.table == null ? "" : entity.table.execAfterTableCreated();
                // Extra statements are split on ';' and blank pieces skipped, and every %s becomes
                // the table name. For example, "CREATE INDEX i_%s ON %s(x);" runs once with the
                // name filled into both places.
                for (String sql : after.split(";")) {
                    if (!TextUtils.isEmpty(sql.trim())) {
                        execNonQuery(sql.replace("%s", name));
                    }
                }
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    // ---------------------------------------------------------------- queries

    public <T> T findFirst(Selector selector) throws DbException {
        return findFirst(selector, null);
    }

    public <T> T findFirst(Selector selector, String table) throws DbException {
        // At most one row is read through query, so null comes back both for a missing table and
        // for no match.
        List<T> list = query(selector, table, 1);
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    public <T> List<T> findAll(Selector selector) throws DbException {
        return findAll(selector, null);
    }

    /** Null when the table does not exist, else the rows (an empty list for an empty table). */
    public <T> List<T> findAll(Selector selector, String table) throws DbException {
        return query(selector, table, Integer.MAX_VALUE);
    }

    @SuppressWarnings("unchecked")
    private <T> List<T> query(Selector selector, String table, int max) throws DbException {
        // An explicit table wins, then the selector's own table name, then the entity's default.
        String name = tableOf(selector, table);
        if (!tableExists(name)) {
            return null;
        }
        Entity entity = entity(selector.getEntityType());
        List<T> result = new ArrayList<T>();
        Cursor cursor = execQuery(selector.toSql(name), selector.getArgs());
        try {
            // max caps the rows turned into objects, not the SQL. findFirst passes 1, so only the
            // first row is built.
            while (result.size() < max && cursor.moveToNext()) {
                result.add((T) entity.read(cursor));
            }
        } catch (ReflectiveOperationException e) {
            throw new DbException(e);
        } finally {
            cursor.close();
        }
        return result;
    }

    public <T> List<T> findAllOf(Class<T> entityType) throws DbException {
        return findAllOf(entityType, null);
    }

    public <T> List<T> findAllOf(Class<T> entityType, String table) throws DbException {
        return findAll(Selector.from(entityType), table);
    }

    public <T> T findById(Class<T> entityType, Object idValue) throws DbException {
        return findById(entityType, null, idValue);
    }

    public <T> T findById(Class<T> entityType, String table, Object idValue) throws DbException {
        // Throws DbException for a class without a key, since idColumn checks that.
        return findFirst(Selector.from(entityType).where(entity(entityType).idColumn(), "=", idValue), table);
    }

    /** The number of rows that findAll would return. */
    public long count(Selector selector, String table) throws DbException {
        String name = tableOf(selector, table);
        if (!tableExists(name)) {
            return 0;
        }
        // The selector's full SQL is wrapped as a subquery with the same bound arguments, so its
        // conditions shape the count exactly as they shape findAll.
        Cursor cursor = execQuery("SELECT COUNT(*) FROM (" + selector.toSql(name) + ")", selector.getArgs());
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } finally {
            cursor.close();
        }
    }

    // ---------------------------------------------------------------- writes

    /** Inserts; an autoincremented key is set back on the entity. */
    public void save(Object entity) throws DbException {
        save(entity, null);
    }

    public void save(Object entity, String table) throws DbException {
        // false means a plain insert, so a duplicate key makes SQLite throw, which is rethrown as
        // DbException.
        write(entity, table, false);
    }

    public void saveToTable(Object entity, String table) throws DbException {
        save(entity, table);
    }

    public void save(Class<?> entityType, List<?> entities) throws DbException {
        saveAll(entityType, entities);
    }

    public void saveAll(List<?> entities) throws DbException {
        saveAll(entities, null);
    }

    /** Inserts or replaces each: the group syncs store the server's list over the rows kept. */
    public void saveAll(Class<?> entityType, List<?> entities) throws DbException {
        // The table is the entity's default, and true makes each row replace one with the same key
        // instead of failing.
        writeAll(entities, tableOf(entityType, null), true);
    }

    public void saveAllTo(List<?> entities, String table) throws DbException {
        saveAll(entities, table);
    }

    /** Inserts all in one transaction (if allowed). */
    public void saveAll(List<?> entities, String table) throws DbException {
        writeAll(entities, table, false);
    }

    /** Deletes every row of the table, then inserts the entities, in one transaction (if allowed). */
    public void clearAndSaveAll(Class<?> entityType, List<?> entities) throws DbException {
        // When transactions are on, an exception skips commit, so end rolls back the deletion
        // together with any inserts already made.
        begin();
        try {
            deleteAll(entityType);
            saveAll(entities, tableOf(entityType, null));
            commit();
        } finally {
            end();
        }
    }

    /** Inserts an autoincremented entity whose key is 0 (and sets the key), else inserts or replaces. */
    public void saveOrUpdate(Object entity) throws DbException {
        saveOrUpdate(entity, null);
    }

    public void saveOrUpdate(Object entity, String table) throws DbException {
        Entity e = entity(entity.getClass());
        // There are three cases. An autoincremented entity that already has a key is replaced, and
        // one whose key is 0 is inserted and receives its new key. An entity with a fixed key is
        // always inserted or replaced.
        if (e.autoId && e.idValue(entity) != null) {
            write(entity, table, true);
        } else {
            write(entity, table, !e.autoId);
        }
    }

    /** saveOrUpdate for each, in one transaction (if allowed); returns how many were written. */
    public int saveOrUpdateAll(List<?> entities, String table) throws DbException {
        begin();
        try {
            for (Object entity : entities) {
                saveOrUpdate(entity, table);
            }
            commit();
        } finally {
            end();
        }
        // The list size is returned, since any failure throws before this point.
        return entities.size();
    }

    /** Inserts, or replaces the row with the same key. */
    public void replace(Object entity, String table) throws DbException {
        write(entity, table, true);
    }

    /** Updates the row with the entity's key: the given columns, or all. */
    public void update(Object entity, String table, String... columns) throws DbException {
        Entity e = entity(entity.getClass());
        Object id = e.idValue(entity);
        // A missing key, or an autoincremented key still 0, is refused because idValue reports it
        // as null.
        if (id == null) {
            throw new DbException("no key value in " + entity);
        }
        update(entity, WhereBuilder.create(e.idColumn(), "=", id), table, columns);
    }

    public void updateInTable(Object entity, String table) throws DbException {
        update(entity, table);
    }

    /** Updates the rows that match: the given columns, or all. */
    public void update(Object entity, WhereBuilder where, String... columns) throws DbException {
        update(entity, where, null, columns);
    }

    public void updateAll(String table, List<?> entities, String... columns) throws DbException {
        begin();
        try {
            for (Object entity : entities) {
                update(entity, table, columns);
            }
            commit();
        } finally {
            end();
        }
    }

    private void update(Object entity, WhereBuilder where, String table, String... columns) throws DbException {
        String name = tableOf(entity.getClass(), table);
        if (!tableExists(name)) {
            return;
        }
        // true drops the key column, so an update never rewrites the key itself.
        ContentValues values = entity(entity.getClass()).values(entity, true);
        // Named columns are picked from the full set, and names that are not mapped, or the key,
        // are ignored. For example, columns {"name"} writes only name even though every field was
        // read.
        if (columns != null && columns.length > 0) {
            ContentValues only = new ContentValues();
            for (String column : columns) {
                if (values.containsKey(column)) {
                    putValue(only, column, values.get(column));
                }
            }
            values = only;
        }
        // The bound arguments come from wrapping the where in a Selector, the same path queries
        // use.
        String[] args = Selector.from(entity.getClass()).where(where).getArgs();
        try {
            database.update(name, values, where.toString(), args);
        } catch (RuntimeException ex) {
            throw new DbException(ex);
        }
    }

    // ---------------------------------------------------------------- deletes

    /** Deletes the row with the entity's key. */
    public void delete(Object entity, String table) throws DbException {
        Entity e = entity(entity.getClass());
        delete(entity.getClass(), WhereBuilder.create(e.idColumn(), "=", e.idValue(entity)), table);
    }

    public void delete(Class<?> entityType, WhereBuilder where) throws DbException {
        delete(entityType, where, null);
    }

    public void delete(Class<?> entityType, WhereBuilder where, String table) throws DbException {
        String name = tableOf(entityType, table);
        // A missing table means nothing to delete, so this returns without an exception.
        if (!tableExists(name)) {
            return;
        }
        String[] args = Selector.from(entityType).where(where).getArgs();
        try {
            database.delete(name, where.toString(), args);
        } catch (RuntimeException ex) {
            throw new DbException(ex);
        }
    }

    public void deleteByWhere(Class<?> entityType, WhereBuilder where, String table) throws DbException {
        delete(entityType, where, table);
    }

    public void deleteById(Class<?> entityType, Object idValue) throws DbException {
        deleteById(entityType, idValue, null);
    }

    public void deleteById(Class<?> entityType, Object idValue, String table) throws DbException {
        delete(entityType, WhereBuilder.create(entity(entityType).idColumn(), "=", idValue), table);
    }

    public void deleteAll(Class<?> entityType) throws DbException {
        deleteAll(entityType, (String) null);
    }

    public void deleteAll(Class<?> entityType, WhereBuilder where) throws DbException {
        delete(entityType, where);
    }

    /** Deletes every row of the table. */
    public void deleteAll(Class<?> entityType, String table) throws DbException {
        String name = tableOf(entityType, table);
        if (tableExists(name)) {
            // Only rows are removed; the table stays, so later writes need not recreate it.
            execNonQuery("DELETE FROM \"" + name + "\"");
        }
    }

    /** Deletes each entity's row, in one transaction (if allowed). */
    public void deleteAll(List<?> entities, String table) throws DbException {
        begin();
        try {
            for (Object entity : entities) {
                delete(entity, table);
            }
            commit();
        } finally {
            end();
        }
    }

    // ---------------------------------------------------------------- SQL

    public void execNonQuery(String sql) throws DbException {
        debugSql(sql);
        try {
            // Any SQLite runtime error, such as a syntax error or a constraint failure, becomes a
            // checked DbException.
            database.execSQL(sql);
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    public Cursor execQuery(String sql) throws DbException {
        return execQuery(sql, null);
    }

    private Cursor execQuery(String sql, String[] args) throws DbException {
        debugSql(sql);
        try {
            // The caller owns the returned cursor and must close it, as every caller here does in
            // finally.
            return database.rawQuery(sql, args);
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    // ---------------------------------------------------------------- internals

    private void debugSql(String sql) {
        if (debug) {
            Log.d("DbUtils", sql);
        }
    }

    private void begin() {
        if (allowTransaction) {
            database.beginTransaction();
        }
    }

    private void commit() {
        if (allowTransaction) {
            database.setTransactionSuccessful();
        }
    }

    private void end() {
        if (allowTransaction) {
            database.endTransaction();
        }
    }

    private boolean tableExists(String table) throws DbException {
        // sqlite_master is searched by name through a bound argument, so the name is matched
        // literally.
        Cursor cursor = execQuery("SELECT COUNT(*) FROM sqlite_master WHERE type='table' AND name=?",
                new String[]{table});
        try {
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } finally {
            cursor.close();
        }
    }

    private void write(Object entity, String table, boolean replace) throws DbException {
        Entity e = entity(entity.getClass());
        String name = tableOf(entity.getClass(), table);
        // The table is created on the first write, so a save never fails on a missing table.
        createTableIfNotExist(entity.getClass(), name);
        try {
            // false keeps the key column unless it is an unsaved autoincremented key. That key is
            // omitted so SQLite assigns one.
            ContentValues values = e.values(entity, false);
            // Both calls return the row id of the row written. A replace on an existing key
            // removes the old row and inserts the new one.
            long rowId = replace ? database.replaceOrThrow(name, null, values)
                    : database.insertOrThrow(name, null, values);
            // Only autoincremented keys are written back. For example, the first insert into an
            // empty table gives row id 1, which lands in the entity's id field.
            if (e.autoId) {
                e.setId(entity, rowId);
            }
        } catch (RuntimeException ex) {
            throw new DbException(ex);
        }
    }

    private void writeAll(List<?> entities, String table, boolean replace) throws DbException {
        begin();
        try {
            for (Object entity : entities) {
                write(entity, table, replace);
            }
            commit();
        } finally {
            end();
        }
    }

    private static String tableOf(Selector selector, String table) {
        // An empty table argument falls back to the selector's own table, and then to the entity
        // default.
        return tableOf(selector.getEntityType(), TextUtils.isEmpty(table) ? selector.getTableName() : table);
    }

    private static String tableOf(Class<?> entityType, String table) {
        if (!TextUtils.isEmpty(table)) {
            return table;
        }
        Entity e = entity(entityType);
        // Example: without a @Table name, class a.b.Msg is stored in table a_b_Msg.
        return e.table != null && !TextUtils.isEmpty(e.table.name()) ? e.table.name()
                : entityType.getName().replace('.', '_');
    }

    private static Entity entity(Class<?> entityType) {
        Entity e = ENTITIES.get(entityType);
        if (e == null) {
            e = new Entity(entityType);
            ENTITIES.put(entityType, e);
        }
        return e;
    }

    /**
     * The mapping mirrors read, which turns values back. Booleans are stored as 1 or 0 and any
     * non-zero reads as true. Date is stored as epoch milliseconds, and enums by name(), read back
     * through Enum.valueOf.
     */
    private static void putValue(ContentValues values, String column, Object value) {
        if (value == null) {
            values.putNull(column);
        } else if (value instanceof Long || value instanceof Integer || value instanceof Short
                || value instanceof Byte) {
            values.put(column, ((Number) value).longValue());
        } else if (value instanceof Double || value instanceof Float) {
            values.put(column, ((Number) value).doubleValue());
        } else if (value instanceof Boolean) {
            values.put(column, (Boolean) value ? 1 : 0);
        } else if (value instanceof Date) {
            values.put(column, ((Date) value).getTime());
        } else if (value instanceof byte[]) {
            values.put(column, (byte[]) value);
        } else if (value instanceof Enum) {
            values.put(column, ((Enum<?>) value).name());
        } else {
            values.put(column, value.toString());
        }
    }

    /** The stored fields of an entity class (and its superclasses). */
    private static final class Entity {
        final Class<?> type;
        final Table table;
        /**
         * fields and columns run in parallel: columns.get(i) is the column of fields.get(i). The
         * same order is the column order of the generated CREATE statement.
         */
        final List<Field> fields = new ArrayList<Field>();
        final List<String> columns = new ArrayList<String>();
        Field id;
        String idColumn;
        /**
         * When true, a key of 0 or null means the entity is not saved yet, and the key is left for
         * SQLite to assign.
         */
        boolean autoId;

        Entity(Class<?> type) {
            this.type = type;
            // Columns are the fields of the first class carrying @Table and of its superclasses:
            // a subclass's own fields (constants, state) are not columns of that table.
            Class<?> top = type;
            while (top.getSuperclass() != null && top.getAnnotation(Table.class) == null) {
                top = top.getSuperclass();
            }
            // If no class in the chain has @Table, the loop ends at Object and mapping falls back
            // to the class itself.
            if (top.getAnnotation(Table.class) == null) {
                top = type;
            }
            Table t = top.getAnnotation(Table.class);
            Field named = null;
            for (Class<?> c = top; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    if (Modifier.isStatic(f.getModifiers()) || f.isAnnotationPresent(Transient.class)
                            || sqlType(f.getType()) == null) {
                        continue;
                    }
                    String name = columnName(f);
                    // Subclasses are scanned first, so a column name already taken there wins over
                    // the same name further up the hierarchy.
                    if (columns.contains(name)) {
                        continue;
                    }
                    f.setAccessible(true);
                    fields.add(f);
                    columns.add(name);
                    // An @Id field takes precedence over one merely named id or _id, wherever
                    // either appears in the hierarchy.
                    if (id == null && f.isAnnotationPresent(Id.class)) {
                        id = f;
                    } else if (named == null && ("id".equals(f.getName()) || "_id".equals(f.getName()))) {
                        named = f;
                    }
                }
            }
            table = t;
            if (id == null) {
                id = named;
            }
            if (id != null) {
                idColumn = columnName(id);
                Class<?> k = id.getType();
                autoId = !id.isAnnotationPresent(NoAutoIncrement.class) && (k == int.class
                        || k == long.class || k == Integer.class || k == Long.class);
            }
        }

        String idColumn() throws DbException {
            if (id == null) {
                throw new DbException("no key in " + type.getName());
            }
            return idColumn;
        }

        /** The key, or null where an autoincremented key is 0 (not yet saved). */
        Object idValue(Object entity) throws DbException {
            // Called for its check only: it throws DbException when the class has no key.
            idColumn();
            Object value = get(id, entity);
            // Example: an autoincremented long key holding 0 gives null, so values leaves it out
            // and write inserts a new row. A fixed String key is returned as it is.
            return autoId && (value == null || ((Number) value).longValue() == 0) ? null : value;
        }

        void setId(Object entity, long rowId) throws DbException {
            try {
                Class<?> k = id.getType();
                // The long row id is cast to int for an int or Integer key and boxed to match the
                // field type, since Field.set needs a matching wrapper.
                id.set(entity, k == int.class || k == Integer.class ? (Object) (int) rowId : (Object) rowId);
            } catch (IllegalAccessException e) {
                throw new DbException(e);
            }
        }

        String createSql(String name) {
            // A custom createTable text from @Table replaces the generated one, with each %s
            // filled by the table name.
            if (table != null && !TextUtils.isEmpty(table.createTable())) {
                return table.createTable().replace("%s", name);
            }
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(name).append("\" (");
            for (int i = 0; i < fields.size(); i++) {
                Field f = fields.get(i);
                sql.append(i == 0 ? "" : ", ").append('"').append(columns.get(i)).append("\" ");
                // Example: fields id (long) then name (String) give CREATE TABLE IF NOT EXISTS "t"
                // ("id" INTEGER PRIMARY KEY AUTOINCREMENT, "name" TEXT).
                if (f == id && autoId) {
                    sql.append("INTEGER PRIMARY KEY AUTOINCREMENT");
                    continue;
                }
                sql.append(sqlType(f.getType()));
                if (f == id) {
                    sql.append(" PRIMARY KEY");
                }
                if (f.isAnnotationPresent(NotNull.class)) {
                    sql.append(" NOT NULL");
                }
            }
            return sql.append(')').toString();
        }

        /** The entity's values by column; an unsaved autoincremented key is left out. */
        ContentValues values(Object entity, boolean withoutId) throws DbException {
            ContentValues values = new ContentValues();
            for (int i = 0; i < fields.size(); i++) {
                Field f = fields.get(i);
                // withoutId drops the key for updates; otherwise only an unsaved autoincremented
                // key is dropped.
                if (f == id && (withoutId || autoId && idValue(entity) == null)) {
                    continue;
                }
                putValue(values, columns.get(i), get(f, entity));
            }
            return values;
        }

        @SuppressWarnings({"unchecked", "rawtypes"})
        Object read(Cursor cursor) throws ReflectiveOperationException {
            // A no-argument constructor is required, private allowed. Without one,
            // getDeclaredConstructor throws and query turns that into a DbException.
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object entity = constructor.newInstance();
            for (int i = 0; i < fields.size(); i++) {
                int index = cursor.getColumnIndex(columns.get(i));
                Field f = fields.get(i);
                Class<?> k = f.getType();
                // A column absent from the result is skipped. A NULL for a primitive field leaves
                // the constructor's value rather than failing on unboxing.
                if (index < 0 || cursor.isNull(index) && k.isPrimitive()) {
                    continue;
                }
                Object value;
                if (cursor.isNull(index)) {
                    value = null;
                } else if (k == int.class || k == Integer.class) {
                    value = cursor.getInt(index);
                } else if (k == long.class || k == Long.class) {
                    value = cursor.getLong(index);
                } else if (k == short.class || k == Short.class) {
                    value = cursor.getShort(index);
                } else if (k == byte.class || k == Byte.class) {
                    value = (byte) cursor.getInt(index);
                } else if (k == boolean.class || k == Boolean.class) {
                    value = cursor.getInt(index) != 0;
                } else if (k == double.class || k == Double.class) {
                    value = cursor.getDouble(index);
                } else if (k == float.class || k == Float.class) {
                    value = cursor.getFloat(index);
                } else if (k == byte[].class) {
                    value = cursor.getBlob(index);
                } else if (k == Date.class) {
                    value = new Date(cursor.getLong(index));
                } else if (k.isEnum()) {
                    // A stored name that matches no constant of the enum makes Enum.valueOf throw
                    // IllegalArgumentException.
                    value = Enum.valueOf((Class) k, cursor.getString(index));
                } else {
                    // Any remaining mapped type, String included, is read as text.
                    value = cursor.getString(index);
                }
                f.set(entity, value);
            }
            return entity;
        }

        private static Object get(Field f, Object entity) throws DbException {
            try {
                return f.get(entity);
            } catch (IllegalAccessException e) {
                throw new DbException(e);
            }
        }

        private static String columnName(Field f) {
            Column column = f.getAnnotation(Column.class);
            // @Column's name wins, then @Id's column, then the field name.
            if (column != null && !TextUtils.isEmpty(column.column())) {
                return column.column();
            }
            Id id = f.getAnnotation(Id.class);
            return id != null && !TextUtils.isEmpty(id.column()) ? id.column() : f.getName();
        }

        private static String sqlType(Class<?> k) {
            if (k == String.class || k.isEnum()) {
                return "TEXT";
            }
            if (k == double.class || k == Double.class || k == float.class || k == Float.class) {
                return "REAL";
            }
            if (k == byte[].class) {
                return "BLOB";
            }
            // The other primitives except char, the java.lang number wrappers, Boolean and Date
            // are stored as INTEGER. char and other classes get null and are not mapped.
            if (k.isPrimitive() && k != char.class || Number.class.isAssignableFrom(k) && k.getName().startsWith("java.lang.")
                    || k == Boolean.class || k == Date.class) {
                return "INTEGER";
            }
            return null;
        }
    }
}
