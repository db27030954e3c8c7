/*
 * Builds a parameterised SELECT fluently. where and and set or extend a single WhereBuilder,
 * orderBy accumulates quoted columns, and limit and offset are stored as they are given. toSql
 * renders the statement against whichever table the caller passes. getArgs returns the bound
 * values in the same order as the ? marks, so both must be read from the same Selector state.
 */
package nd.sdp.android.im.core.orm.frame.sqlite;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A query on an entity class. Its table is the one given to from(), else the one the DbUtils call
 * names, else the class's own; a table named in the DbUtils call wins over the one given here.
 */
public class Selector {
    private final Class<?> entityType;
    private final String tableName;
    private WhereBuilder where;
    private final StringBuilder orderBy = new StringBuilder();
    /**
     * -1 means no limit; with offset 0 as well, no LIMIT clause is written.
     */
    private int limit = -1;
    private int offset;

    private Selector(Class<?> entityType, String tableName) {
        this.entityType = entityType;
        this.tableName = tableName;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType, null);
    }

    public static Selector from(Class<?> entityType, String tableName) {
        return new Selector(entityType, tableName);
    }

    /**
     * Replaces any existing condition rather than combining with it; and() extends one.
     */
    public Selector where(String column, String op, Object value) {
        where = WhereBuilder.create(column, op, value);
        return this;
    }

    public Selector where(WhereBuilder whereBuilder) {
        where = whereBuilder;
        return this;
    }

    /** A raw SQL condition, used as it stands. */
    public Selector where(String expr) {
        where = new WhereBuilder().expr(null, expr, Collections.<String>emptyList());
        return this;
    }

    public Selector and(String column, String op, Object value) {
        // With no condition yet, the first and() starts the clause, so no leading AND is written.
        if (where == null) {
            return where(column, op, value);
        }
        where.and(column, op, value);
        return this;
    }

    /**
     * Wraps the other builder's SQL in parentheses so its ORs stay grouped, and appends its args
     * after the existing ones to keep placeholder order.
     */
    public Selector and(WhereBuilder whereBuilder) {
        if (where == null) {
            return where(whereBuilder);
        }
        where.expr("AND", "(" + whereBuilder + ")", whereBuilder.getArgs());
        return this;
    }

    public Selector orderBy(String column) {
        return orderBy(column, false);
    }

    public Selector orderBy(String column, boolean desc) {
        // Each column is double-quoted; orderBy("a").orderBy("b", true) gives "a" ASC, "b" DESC.
        orderBy.append(orderBy.length() == 0 ? "" : ", ").append('"').append(column).append('"')
                .append(desc ? " DESC" : " ASC");
        return this;
    }

    public Selector limit(int limit) {
        this.limit = limit;
        return this;
    }

    public Selector offset(int offset) {
        this.offset = offset;
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    public String getTableName() {
        return tableName;
    }

    /** The query on the given table, with ? for each of getArgs(). */
    public String toSql(String table) {
        StringBuilder sql = new StringBuilder("SELECT * FROM \"").append(table).append('"');
        // An empty builder, such as one from where(""), is skipped so no bare WHERE appears.
        if (where != null && where.toString().length() > 0) {
            sql.append(" WHERE ").append(where);
        }
        if (orderBy.length() > 0) {
            sql.append(" ORDER BY ").append(orderBy);
        }
        if (limit >= 0 || offset > 0) {
            // SQLite needs LIMIT before OFFSET, so an offset alone is written as LIMIT -1 OFFSET
            // n, which SQLite reads as unbounded; offset(20) gives LIMIT -1 OFFSET 20.
            sql.append(" LIMIT ").append(limit).append(" OFFSET ").append(offset);
        }
        return sql.toString();
    }

    public String[] getArgs() {
        // With no condition this gives an empty array, matching a statement with no placeholders.
        List<String> args = where == null ? new ArrayList<String>() : where.getArgs();
        return args.toArray(new String[args.size()]);
    }
}
