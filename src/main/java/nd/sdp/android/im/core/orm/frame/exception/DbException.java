/*
 * Checked exception that carries a message, a wrapped cause, or neither.
 */
package nd.sdp.android.im.core.orm.frame.exception;

/** A failed database operation of DbUtils. */
public class DbException extends Exception {
    public DbException() {
    }

    public DbException(String message) {
        super(message);
    }

    public DbException(Throwable cause) {
        super(cause);
    }
}
