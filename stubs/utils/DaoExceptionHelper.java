// Stands in for the maker's utils library (utils.DaoExceptionHelper): tells the user of a failed REST request, with
// the server's message when it gave one.
package utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.nd.smartcan.frame.exception.DaoException;

public final class DaoExceptionHelper {

    private DaoExceptionHelper() {
    }

    public static void showDaoException(Context context, DaoException e) {
        String message = e.getMessage();
        if (TextUtils.isEmpty(message) && e.getStatus() != null) {
            message = "HTTP " + e.getStatus().getCode();
        }
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
