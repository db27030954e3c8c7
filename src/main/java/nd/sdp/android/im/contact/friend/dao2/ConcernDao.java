/*
 * Stores Concern records in the contact database keyed by their uri, and each call opens the
 * database through ContactDbHelper. The application context is stored, not the Context that was
 * passed in. saveConcern inserts only when getConcern finds no row for the uri, while
 * updateConcern writes either way. Lookups, saves and deletes return early on null or empty input.
 */
package nd.sdp.android.im.contact.friend.dao2;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import nd.sdp.android.im.contact.friend.model.Concern;
import nd.sdp.android.im.contact.tool.ContactDbHelper;
import nd.sdp.android.im.core.orm.frame.exception.DbException;
import nd.sdp.android.im.core.orm.frame.sqlite.Selector;
import nd.sdp.android.im.core.utils.LogUtils;

public class ConcernDao {

    private Context context;

    public ConcernDao(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * On a database error an empty list is returned instead of null; on success the result is
     * whatever findAllOf gives.
     */
    public List<Concern> getAllConcerns() {
        List<Concern> result = null;
        try {
            result = ContactDbHelper.openContactDb(context).findAllOf(Concern.class);
        } catch (DbException e) {
            LogUtils.error("change Friend note error", e);
            result = new ArrayList<Concern>();
        }
        return result;
    }

    /**
     * A null or empty uri returns null without touching the database; otherwise the row is found
     * by id with the uri as key, and any exception also yields null.
     */
    public Concern getConcern(String uri) {
        Concern result = null;
        if (TextUtils.isEmpty(uri)) {
            return result;
        }
        Selector query = Selector.from(Concern.class);
        query.where("uri", "=", uri);
        try {
            result = ContactDbHelper.openContactDb(context).findById(Concern.class, uri);
        } catch (Exception e) {
            LogUtils.error("get concern error", e);
        }
        return result;
    }

    public void saveConcern(Concern concern) {
        if (concern == null) {
            return;
        }
        try {
            // Because getConcern swallows its own errors, a failed lookup reads as absent and
            // leads to a save attempt; an existing row is left unchanged, not overwritten.
            Concern temp = getConcern(concern.uri);
            if (temp == null) {
                ContactDbHelper.openContactDb(context).save(concern);
            }
        } catch (DbException e) {
            LogUtils.error("save concern fail", e);
        }
    }

    /**
     * Saves without the existence check that saveConcern makes, replacing the stored row.
     */
    public void updateConcern(Concern concern) {
        if (concern == null) {
            return;
        }
        try {
            ContactDbHelper.openContactDb(context).saveOrUpdate(concern);
        } catch (DbException e) {
            LogUtils.error("save concern fail", e);
        }
    }

    /**
     * A null or empty uri is ignored; otherwise the row whose id equals the uri is deleted.
     */
    public void deleteConcern(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return;
        }
        try {
            ContactDbHelper.openContactDb(context).deleteById(Concern.class, uri);
        } catch (DbException e) {
            LogUtils.error("deleteAll concern item fail", e);
        }
    }

}
