/*
 * Opens the per-user contact database and migrates its schema from older versions. Each existence
 * check reports false both when the table is absent and when the check throws. Each migration step
 * checks its own table first, so it does nothing on a database that never created that table.
 * Databases from version 1 gain unique indexes on the friend, black list and group list key
 * columns, and databases from versions 1 to 3 gain the _addtype column on contack_group_member.
 * Every step prints and swallows its own exception, so a failed step does not stop the steps after
 * it.
 */
package nd.sdp.android.im.contact.tool;

import android.content.Context;

import nd.sdp.android.im.contact.friend.model.BlackListEntry;
import nd.sdp.android.im.core.SdkContext;
import nd.sdp.android.im.core.orm.ImDbUtils;
import nd.sdp.android.im.core.orm.frame.DbUtils;
import nd.sdp.android.im.sdk.friend.Friend;
import nd.sdp.android.im.sdk.group.Group;
import nd.sdp.android.im.sdk.group.GroupMember;

public class ContactDbHelper {

    public static boolean friendTableExists(DbUtils db) {
        boolean result = false;
        try {
            result = db.tableIsExist(Friend.class, "friend");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static boolean blackListTableExists(DbUtils db) {
        boolean result = false;
        try {
            result = db.tableIsExist(BlackListEntry.class, "black_list");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static boolean groupListTableExists(DbUtils db) {
        boolean result = false;
        try {
            result = db.tableIsExist(Group.class, "contack_sdk_group_list");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Builds "CREATE UNIQUE INDEX IF NOT EXISTS friend_idx ON friend(_uri ASC)". IF NOT EXISTS
     * lets the step run again without error, but duplicate _uri values already in the table make
     * SQLite reject the index, and that error is only printed.
     */
    private static void createFriendIndex(DbUtils db) {
        if (!friendTableExists(db)) {
            return;
        }

        try {
            final String STRING_CREATE_INDEX_FORMAT = "CREATE UNIQUE INDEX IF NOT EXISTS %s_idx ON %s(%s ASC)";
            final String INDEX_FRIEND = "friend";
            final String FRIEND_PRIMARY_KEY = "_uri";
            String strSQL = String.format(STRING_CREATE_INDEX_FORMAT, INDEX_FRIEND, INDEX_FRIEND, FRIEND_PRIMARY_KEY);
            db.getDatabase().execSQL(strSQL);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern as the friend index, giving black_list_idx on black_list(_fid).
     */
    private static void createBlackListIndex(DbUtils db) {
        if (!blackListTableExists(db)) {
            return;
        }

        try {
            final String STRING_CREATE_INDEX_FORMAT = "CREATE UNIQUE INDEX IF NOT EXISTS %s_idx ON %s(%s ASC)";
            final String INDEX_BLACK_LIST = "black_list";
            final String BLACK_LIST_PRIMARY_KEY = "_fid";
            String strSQL = String.format(STRING_CREATE_INDEX_FORMAT, INDEX_BLACK_LIST, INDEX_BLACK_LIST, BLACK_LIST_PRIMARY_KEY);
            db.getDatabase().execSQL(strSQL);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern as the friend index, giving contack_sdk_group_list_idx on
     * contack_sdk_group_list(_gid).
     */
    private static void createGroupListIndex(DbUtils db) {
        if (!groupListTableExists(db)) {
            return;
        }

        try {
            final String STRING_CREATE_INDEX_FORMAT = "CREATE UNIQUE INDEX IF NOT EXISTS %s_idx ON %s(%s ASC)";
            final String INDEX_GROUP_LIST = "contack_sdk_group_list";
            final String GROUP_LIST_PRIMARY_KEY = "_gid";
            String strSQL = String.format(STRING_CREATE_INDEX_FORMAT, INDEX_GROUP_LIST, INDEX_GROUP_LIST, GROUP_LIST_PRIMARY_KEY);
            db.getDatabase().execSQL(strSQL);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean groupMemberTableExists(DbUtils db) {
        boolean result = false;
        try {
            result = db.tableIsExist(GroupMember.class, "contack_group_member");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Adds _addtype without checking for it first; if the column already exists the ALTER throws
     * and the error is only printed. Existing rows read 0 through the column default.
     */
    private static void addAddTypeColumn(DbUtils db) {
        if (!groupMemberTableExists(db)) {
            return;
        }

        try {
            String strSQL = "ALTER TABLE contack_group_member ADD COLUMN _addtype INT default '0'";
            db.getDatabase().execSQL(strSQL);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the column list first, so running it right after addAddTypeColumn makes no second
     * ALTER attempt.
     */
    public static void addAddTypeColumnIfMissing(DbUtils db) {
        if (!groupMemberTableExists(db)) {
            return;
        }
        boolean isColumnExist = ImDbUtils.columnExists(db.getDatabase(), "contack_group_member", "_addtype");
        if (!isColumnExist) {
            try {
                String strSQL = "ALTER TABLE contack_group_member ADD COLUMN _addtype INT default '0'";
                db.getDatabase().execSQL(strSQL);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static DbUtils openContactDb(Context context) {
        // The file name carries the current uid, so each user gets separate contact data; for
        // example, uid 12345 opens "_contact.db12345". Version 4 sends any older file through
        // onUpgrade.
        DbUtils db = DbUtils.create(context, "_contact.db" + SdkContext.getUid(), 4, new DbUtils.DbUpgradeListener() {

            @Override
            public void onUpgrade(DbUtils db, int oldVersion, int newVersion) {
                // Upgrade steps fall through so older versions run every later step
                switch (oldVersion) {
                    case 1:
                        createFriendIndex(db);
                        createBlackListIndex(db);
                        createGroupListIndex(db);

                    // A version 2 database skips the indexes but runs both column steps; the
                    // second adds the column only if the first did not.
                    case 2:
                        addAddTypeColumn(db);

                    case 3:
                        addAddTypeColumnIfMissing(db);

                    default:
                        break;
                }
            }
        });
        db.configAllowTransaction(true);
        return db;
    }

}
