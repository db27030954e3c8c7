/*
 * Opens the ETag cache database at version 1, with no upgrade listener and transactions enabled;
 * each call goes through DbUtils.create again.
 */
package nd.sdp.android.im.contact.psp.core.etag;

import android.content.Context;

import nd.sdp.android.im.core.orm.frame.DbUtils;

public class EtagDatabase {
    public static DbUtils openEtagDb(Context context){
        DbUtils db = DbUtils.create(context, "_etag.db", 1, null);
        db.configAllowTransaction(true);

        return  db;
    }
}
