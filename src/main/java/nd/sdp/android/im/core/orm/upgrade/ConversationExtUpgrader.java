/*
 * Moves conversation extras from three older sources into ConversationExt rows: the draft and
 * upTime columns of the conversation table, an older conversationExt table of @-mention lists, and
 * a noDisturb table. migrateAll runs each reader inside one transaction and collects the items in
 * one list in memory. Each reader turns a source row into a typed item and passes it to
 * addExtension, which serializes it to JSON. The old conversationExt and noDisturb tables are
 * dropped after being read, before the single saveAll writes the collected rows under the
 * conversationExt name.
 */
package nd.sdp.android.im.core.orm.upgrade;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.core.restful.ClientResourceUtils;
import com.nd.smartcan.core.restful.ResourceException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import nd.sdp.android.im.core.im.conversation.ConversationExt;
import nd.sdp.android.im.core.im.conversation.ConversationExt_At;
import nd.sdp.android.im.core.im.conversation.ConversationExt_Draft;
import nd.sdp.android.im.core.im.conversation.ConversationExt_NoDisturb;
import nd.sdp.android.im.core.im.conversation.ConversationExt_Up;
import nd.sdp.android.im.core.im.messageImpl.SDPMessageImpl;
import nd.sdp.android.im.core.orm.ImDbUtils;
import nd.sdp.android.im.core.orm.frame.DbUtils;
import nd.sdp.android.im.core.orm.frame.exception.DbException;
import nd.sdp.android.im.core.utils.ConvertUtils;
import nd.sdp.android.im.sdk.im.conversation.ConversationItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：会话消息扩展表数据迁移
 * 升级的过程
 */
public class ConversationExtUpgrader {

    /**
     * 升级存在的三个老的表的数据到conversationExt表
     * @param db 数据库操作句柄
     */
    public static void upgrade(DbUtils db) {
        // A null handle means nothing is migrated. A DbException from the migration is only
        // printed, so callers get no signal of failure.
        if (null == db) {
            return;
        }
        try {
            migrateAll(db);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析三个老的表的数据到ConversationExt扩展表
     * @param dbUtils 数据库操作句柄
     * @throws DbException 数据库操作异常
     */
    private static void migrateAll(DbUtils dbUtils) throws DbException {

        SQLiteDatabase db = dbUtils.getDatabase();
        if (null == db) {
            return;
        }

        // All reads, drops and the final save share one transaction. If anything throws before
        // setTransactionSuccessful, endTransaction rolls everything back, and SQLite also restores
        // the dropped tables.
        db.beginTransaction();
        try {
            List<ConversationExt> oldData = new ArrayList<>();

            if (ImDbUtils.tableExists(db, "conversation")) {
               oldData.addAll(migrateConversation(db));
            }

            // This checks for the older conversationExt layout. migrateConversationExt drops that
            // table, which clears the name before saveAll runs with the same table name.
            if (ImDbUtils.tableExists(dbUtils.getDatabase(), "conversationExt")) {
                oldData.addAll(migrateConversationExt(db));
            }

            if (ImDbUtils.tableExists(dbUtils.getDatabase(), "noDisturb")) {
                oldData.addAll(migrateNoDisturb(db));
            }

            // saveAll is skipped for an empty list, so a database with no extras gets no write.
            if (!oldData.isEmpty()) {
                dbUtils.saveAll(oldData, "conversationExt");
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

    }

    private static List<ConversationExt> migrateNoDisturb(SQLiteDatabase db) {
        List<ConversationExt> oldData = new ArrayList<>();

        String sql = "select * from " + "noDisturb";

        Cursor cursor = db.rawQuery(sql, null);
        if (null == cursor) {
            return oldData;
        }
        while (cursor.moveToNext()) {
            String conversationId =
                    ImDbUtils.getStringColumn(cursor, "conversationId");
            if (TextUtils.isEmpty(conversationId)) {
                continue;
            }
            ConversationExt_NoDisturb noDisturb = new ConversationExt_NoDisturb();
            String uri = ImDbUtils.getStringColumn(cursor, "uri");
            long time = ImDbUtils.getLongColumn(cursor, "time");
            int noDisturbValue = ImDbUtils.getIntColumn(cursor, "IsNoDisturb");
            // Only rows with a non-zero IsNoDisturb value become items. A row with 0 is simply
            // lost when the table is dropped.
            if (TextUtils.isEmpty(conversationId) || noDisturbValue == 0) {
                continue;
            }
            noDisturb.restore(uri, noDisturbValue, time);
            noDisturb.setConversationId(conversationId);
            addExtension(conversationId, noDisturb, oldData);
        }
        cursor.close();

        // The table is dropped only after its cursor is closed. The drop happens inside the
        // caller's transaction, so a later failure brings the table back.
        db.execSQL("drop table " + "noDisturb");
        return oldData;
    }

    private static List<ConversationExt> migrateConversationExt(SQLiteDatabase db) {
        List<ConversationExt> oldData = new ArrayList<>();

        String sql = "select * from " + "conversationExt";
        Cursor cursor = db.rawQuery(sql, null);
        if (null == cursor) {
            return oldData;
        }


        while (cursor.moveToNext()) {
            String conversationId = ImDbUtils
                    .getStringColumn(cursor, "conversation_id");
            if (TextUtils.isEmpty(conversationId)) {
                continue;
            }
            ConversationExt_At at = new ConversationExt_At();
            String value = ImDbUtils.getStringColumn(cursor, "value");
            try {
                // Each row's value column is parsed as a JSON array of objects that map a message
                // id to a sender. For example [{"12":"u1"}] gives one @ message with id 12 and
                // sender u1.
                JSONArray array = new JSONArray(value);
                int len = array.length();
                for (int i = 0; i < len; i++) {
                    JSONObject object = array.optJSONObject(i);
                    if (null != object) {
                        Iterator<String> keys = object.keys();
                        SDPMessageImpl message = new SDPMessageImpl();
                        // Only the first key of each object is read and later keys are ignored.
                        // Array entries that are not objects are skipped.
                        String key = keys.next();
                        message.setMsgId(ConvertUtils.toLong(key));
                        String messageSender = object.optString(key);
                        message.setSender(messageSender);
                        at.addAtMessage(message);
                    }
                }
                // Each row becomes one At item holding every parsed message. A value that is not a
                // valid JSON array is printed, and that row is left out.
                at.setConversationId(conversationId);
                addExtension(conversationId, at, oldData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        cursor.close();

        // The old table is dropped here, before migrateAll saves the new rows under the same name.
        db.execSQL("drop table " + "conversationExt");
        return oldData;
    }

    /**
     * 升级其中一个表
     */
    private static List<ConversationExt> migrateConversation(SQLiteDatabase db) {
        List<ConversationExt> oldData = new ArrayList<>();
        StringBuilder builder = new StringBuilder("select * from ");
        // Selects only rows with a non-empty draft or a positive upTime. For example, a row with
        // draft '' and upTime -1 is never read.
        String condition = " where " + "draft" + " <> "
                + " '' " + " or " + "upTime" + " > " + 0;

        builder.append("conversation").append(condition);
        Cursor cursor = db.rawQuery(builder.toString(), null);

        if (null == cursor) {
            return oldData;
        }

        while (cursor.moveToNext()) {
            String conversationId = ImDbUtils
                    .getStringColumn(cursor, "conversationId");
            if (TextUtils.isEmpty(conversationId)) {
                continue;
            }

            String draft = ImDbUtils.getStringColumn(cursor, "draft");
            // The draft's time is taken from orderTime, not from the time column.
            long draftTime = ImDbUtils.getLongColumn(cursor, "orderTime");
            if (!TextUtils.isEmpty(draft)) {
                ConversationExt_Draft draftExt = new ConversationExt_Draft();
                draftExt.restoreDraft(draft, draftTime);
                draftExt.setConversationId(conversationId);
                addExtension(conversationId, draftExt, oldData);
            }

            long upTime = ImDbUtils.getLongColumn(cursor, "upTime");
            // A positive upTime becomes the Up item's sequence. One conversation row can yield
            // both a Draft item and an Up item.
            if (upTime > 0) {
                ConversationExt_Up up = new ConversationExt_Up();
                up.setConversationId(conversationId);
                up.setSequence(upTime);
                addExtension(conversationId, up, oldData);
            }
        }
        cursor.close();

        // Unlike the other two readers, this one leaves its table in place.
        return oldData;
    }

    /**
     * 扩展信息
     * @param conversationId 会话id
     * @param src 扩展的数据
     * @param oldData 别的老的数据表升级了之后所使用的
     */
    private static void addExtension(String conversationId, ConversationItem src,
                                     List<ConversationExt> oldData) {
        // Null inputs add nothing. Every caller has already filtered out empty conversation ids.
        if (null == oldData || null == src || null == conversationId) {
            return;
        }

        // The extension is keyed by conversation id and src.getName2(), and stores src
        // serialized to JSON. If serialization fails, the item is left out of the batch.
        ConversationExt data = new ConversationExt();
        data.init(conversationId, src.getName2());
        try {
            data.setValue(ClientResourceUtils.turnObjectToJsonParams(src));
            Logger.d("UpgradeTo16", src.toString());
            oldData.add(data);
        } catch (ResourceException e) {
            e.printStackTrace();
        }
    }

}
