/*
 * Accumulates SQL condition text alongside a parallel list of argument strings. create starts a
 * condition, and and or add a column comparison joined by that keyword, and expr is the shared
 * step that writes the joiner and merges the args. Each bound value goes through toArg, so the
 * text matches how the value is stored.
 */
package nd.sdp.android.im.core.orm.frame.sqlite;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * A where clause whose values are bound as parameters. A null value with "=" gives IS NULL, with
 * "!=" or "&lt;&gt;" IS NOT NULL; "in" and "not in" take an array or a collection.
 */
public class WhereBuilder {
    private final StringBuilder sql = new StringBuilder();
    /**
     * Kept in the same order as the ? marks in sql, since they are bound by position.
     */
    private final List<String> args = new ArrayList<String>();

    WhereBuilder() {
    }

    public static WhereBuilder create(String column, String op, Object value) {
        return new WhereBuilder().append(null, column, op, value);
    }

    public WhereBuilder and(String column, String op, Object value) {
        return append("AND", column, op, value);
    }

    public WhereBuilder or(String column, String op, Object value) {
        return append("OR", column, op, value);
    }

    WhereBuilder expr(String joiner, String expr, List<String> exprArgs) {
        // The joiner is written only between parts, so the first part's null joiner never appears.
        if (sql.length() > 0) {
            sql.append(' ').append(joiner).append(' ');
        }
        sql.append(expr);
        args.addAll(exprArgs);
        return this;
    }

    private WhereBuilder append(String joiner, String column, String op, Object value) {
        StringBuilder part = new StringBuilder("\"").append(column).append("\" ");
        List<String> partArgs = new ArrayList<String>();
        // Trimmed and upper-cased so " in " and "IN" match; this normalised form is what goes into
        // the SQL.
        String o = op.trim().toUpperCase();
        // NULL never equals anything in SQL, so these cases become IS NULL or IS NOT NULL and bind
        // no argument.
        if (value == null && ("=".equals(o) || "!=".equals(o) || "<>".equals(o))) {
            part.append("=".equals(o) ? "IS NULL" : "IS NOT NULL");
        } else if ("IN".equals(o) || "NOT IN".equals(o)) {
            // One ? per element, so ("id", "in", new int[]{1, 2}) gives "id" IN (?,?) with args
            // "1" and "2"; a single non-collection value gives one ?.
            List<Object> values = new ArrayList<Object>();
            if (value instanceof Collection) {
                values.addAll((Collection<?>) value);
            } else if (value != null && value.getClass().isArray()) {
                for (int i = 0; i < Array.getLength(value); i++) {
                    values.add(Array.get(value, i));
                }
            } else {
                values.add(value);
            }
            part.append(o).append(" (");
            for (int i = 0; i < values.size(); i++) {
                part.append(i == 0 ? "?" : ",?");
                partArgs.add(toArg(values.get(i)));
            }
            part.append(')');
        } else {
            part.append(o).append(" ?");
            partArgs.add(toArg(value));
        }
        return expr(joiner, part.toString(), partArgs);
    }

    /** The value as SQLite stores it (see DbUtils), in text form for binding. */
    static String toArg(Object value) {
        // Booleans become "1" or "0", dates their epoch milliseconds, and enums their name; null
        // stays null.
        if (value instanceof Boolean) {
            return (Boolean) value ? "1" : "0";
        }
        if (value instanceof Date) {
            return String.valueOf(((Date) value).getTime());
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        return value == null ? null : String.valueOf(value);
    }

    /**
     * Returns the live list, which Selector reads directly when merging builders.
     */
    List<String> getArgs() {
        return args;
    }

    @Override
    public String toString() {
        return sql.toString();
    }
}
