/*
 * Keeps one row per chat-file upload in a SQLite table and serves it through IUploadDbOperator.
 * Only one instance exists per process, and it is built lazily on the application context. Reads
 * go through query, which turns each row into an UploadDentry and returns them in insertion
 * (rowid) order. Writes replace or delete rows by their id. The lookups by contact, by contact and
 * local path, and by message id all share that mapping, so a new column must be added to onCreate,
 * updateOrSave and query together.
 */
package com.nd.module_im.chatfilelist.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.nd.module_im.chatfilelist.bean.UploadDentry;
import com.nd.module_im.chatfilelist.interfaces.IUploadDbOperator;

import java.util.ArrayList;
import java.util.List;

import nd.sdp.android.im.core.SdkContext;

/**
 * The uploads of the chats' files, in a table of their own (one database per app).
 */
public final class UploadDentryDbOperator extends SQLiteOpenHelper implements IUploadDbOperator {
    private static final String TABLE = "chat_file_upload";
    /**
     * Created by the first getInstance call and kept for the life of the process. That method is
     * synchronized so two threads can't open two helpers on the same file.
     */
    private static UploadDentryDbOperator sInstance;

    private UploadDentryDbOperator(Context context) {
        // The version is 1 and onUpgrade is empty, so raising the version without filling
        // onUpgrade leaves the old table unchanged.
        super(context, "im_chat_file_upload.db", null, 1);
    }

    public static synchronized UploadDentryDbOperator getInstance() {
        if (sInstance == null) {
            sInstance = new UploadDentryDbOperator(SdkContext.getAppContext());
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id is the primary key, which is what lets updateOrSave replace a row instead of adding a
        // second one.
        db.execSQL("CREATE TABLE " + TABLE + " (id TEXT PRIMARY KEY, contact_type INTEGER, contact_id INTEGER,"
                + " local_path TEXT, md5 TEXT, msg_id TEXT, size INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public List<UploadDentry> dbGetUploadDentry(int contactType, long contactId) {
        return query("contact_type=? AND contact_id=?", String.valueOf(contactType), String.valueOf(contactId));
    }

    @Override
    public UploadDentry dbGetUploadDentry(int contactType, long contactId, String localPath) {
        // A null localPath makes the query throw, because SQLite bind arguments may not be null.
        List<UploadDentry> found = query("contact_type=? AND contact_id=? AND local_path=?",
                String.valueOf(contactType), String.valueOf(contactId), localPath);
        // Several rows can match the same path; the earliest inserted (lowest rowid) is returned,
        // or null when none match.
        return found.isEmpty() ? null : found.get(0);
    }

    @Override
    public UploadDentry dbGetUploadDentryByMsgId(String msgId) {
        // Returns the earliest row with this message id; a null msgId throws for the same reason
        // as a null localPath.
        List<UploadDentry> found = query("msg_id=?", msgId);
        return found.isEmpty() ? null : found.get(0);
    }

    @Override
    public void updateOrSave(UploadDentry dentry) {
        ContentValues values = new ContentValues();
        values.put("id", dentry.getId());
        values.put("contact_type", dentry.getContactType());
        values.put("contact_id", dentry.getContactId());
        values.put("local_path", dentry.getLocalPath());
        values.put("md5", dentry.getMd5());
        values.put("msg_id", dentry.getMsgId());
        values.put("size", dentry.getSize());
        // CONFLICT_REPLACE deletes any row with the same id and inserts this one, so saving again
        // acts as an update. The row takes a new rowid and afterwards sorts last.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    @Override
    public void dbDelete(UploadDentry dentry) {
        getWritableDatabase().delete(TABLE, "id=?", new String[]{dentry.getId()});
    }

    private List<UploadDentry> query(String where, String... args) {
        List<UploadDentry> list = new ArrayList<>();
        // A null column list selects every column; ordering by rowid keeps results in the order
        // the rows were inserted.
        Cursor c = getReadableDatabase().query(TABLE, null, where, args, null, null, "rowid");
        try {
            while (c.moveToNext()) {
                UploadDentry d = new UploadDentry(c.getString(c.getColumnIndex("id")));
                d.setContactType(c.getInt(c.getColumnIndex("contact_type")));
                d.setContactId(c.getLong(c.getColumnIndex("contact_id")));
                d.setLocalPath(c.getString(c.getColumnIndex("local_path")));
                d.setMd5(c.getString(c.getColumnIndex("md5")));
                d.setMsgId(c.getString(c.getColumnIndex("msg_id")));
                d.setSize(c.getLong(c.getColumnIndex("size")));
                list.add(d);
            }
        } finally {
            // Closed in finally so an exception while mapping rows doesn't leak the cursor.
            c.close();
        }
        return list;
    }
}
