/*
 * Exposes the tables of one DBFlow database through Android's ContentResolver interface, routing
 * each content URI to a single table by its last path segment. A static UriMatcher maps thirteen
 * table paths under one authority to integer codes. Every operation switches on that code and runs
 * the matching SQLiteDatabase call on the writable database that FlowManager returns for
 * getDatabaseName, then tells the ContentResolver about the change. Insert, bulk insert and update
 * read each table's conflict policy from its DBFlow ModelAdapter, so constraint clashes are
 * resolved the way the model classes declare. Query tags returned cursors with the request URI so
 * that later change notifications from the write methods reach them.
 */
package com.nd.hy.android.elearning.compulsorynew.data.model;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import com.raizlabs.android.dbflow.annotation.ConflictAction;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.runtime.BaseContentProvider;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

/**
 * Each public method repeats the same per-table block. Adding a table takes four things: a code
 * constant, an addURI line, a case in every switch, and the same table-name string in all of them.
 * A method that lacks the case sends that table's URIs to its default branch, which throws, or in
 * query returns null.
 */
public final class CompulsoryBase_Provider extends BaseContentProvider {

    /**
     * Built with -1, the value UriMatcher.match returns for any URI that no registered pattern
     * fits. No code constant below is -1, so such URIs never reach a table case and fall through
     * to each switch's default handling.
     */
    private static final UriMatcher MATCHER = new UriMatcher(-1);
    /**
     * Only URIs whose authority equals this string can match. A URI with any other authority
     * returns -1 from the matcher even if its path names a valid table.
     */
    private static final String AUTHORITY = "com.nd.hy.android.elearning.compulsory.provider";
    /**
     * Codes 0 to 12 only need to be distinct and different from -1; their order carries no meaning
     * beyond serving as switch labels. Reusing a value would make two case labels identical, which
     * the compiler rejects.
     */
    private static final int StudyLog_CONTENT_URI = 0;
    private static final int RecommendsBannerItem_CONTENT_URI = 1;
    private static final int RankReportInfo_CONTENT_URI = 2;
    private static final int TaskResourceV2_CONTENT_URI = 3;
    private static final int StudyStat_CONTENT_URI = 4;
    private static final int StudyTaskInfo_CONTENT_URI = 5;
    private static final int TaskDetailInfo_CONTENT_URI = 6;
    private static final int RecommendsBannerItemV2_CONTENT_URI = 7;
    private static final int TaskResource_CONTENT_URI = 8;
    private static final int CommonTask_CONTENT_URI = 9;
    private static final int ModuleSetting_CONTENT_URI = 10;
    private static final int TaskRank_CONTENT_URI = 11;
    private static final int RankChangeinfo_CONTENT_URI = 12;

    static {
        MATCHER.addURI(AUTHORITY, "StudyLog", StudyLog_CONTENT_URI);
        MATCHER.addURI(AUTHORITY, "RecommendsBannerItem", RecommendsBannerItem_CONTENT_URI);
        MATCHER.addURI(AUTHORITY, "RankReportInfo", RankReportInfo_CONTENT_URI);
        // TaskResourceV2 is registered separately from TaskResource below. The matcher compares
        // whole segments, so neither path ever matches the other's URIs, and they map to codes 3
        // and 8.
        MATCHER.addURI(AUTHORITY, "TaskResourceV2", TaskResourceV2_CONTENT_URI);
        MATCHER.addURI(AUTHORITY, "StudyStat", StudyStat_CONTENT_URI);
        MATCHER.addURI(AUTHORITY, "StudyTaskInfo", StudyTaskInfo_CONTENT_URI);
        MATCHER.addURI(AUTHORITY, "TaskDetailInfo", TaskDetailInfo_CONTENT_URI);
        // Likewise RecommendsBannerItemV2 and RecommendsBannerItem are two distinct registrations,
        // mapped to codes 7 and 1, each with its own table in every switch below.
        MATCHER.addURI(AUTHORITY, "RecommendsBannerItemV2", RecommendsBannerItemV2_CONTENT_URI);
        MATCHER.addURI(AUTHORITY, "TaskResource", TaskResource_CONTENT_URI);
        MATCHER.addURI(AUTHORITY, "CommonTask", CommonTask_CONTENT_URI);
        MATCHER.addURI(AUTHORITY, "ModuleSetting", ModuleSetting_CONTENT_URI);
        MATCHER.addURI(AUTHORITY, "TaskRank", TaskRank_CONTENT_URI);
        // The matcher compares case exactly, so callers must build URIs with the lowercase "info"
        // in RankChangeinfo as written here; "RankChangeInfo" would return -1.
        MATCHER.addURI(AUTHORITY, "RankChangeinfo", RankChangeinfo_CONTENT_URI);
    }

    @Override
    public final String getDatabaseName() {
        // Every operation passes this name to FlowManager.getDatabase to reach the SQLite
        // database. Insert, bulkInsert and update also pass it to FlowManager.getTableClassForName
        // to find each table's model class. It must therefore equal the name under which DBFlow
        // knows the database.
        return "ForceLearningNew";
    }

    @Override
    public final String getType(Uri uri) {
        String type;
        switch (MATCHER.match(uri)) {
            // The text after "vnd.android.cursor.dir/" in each case is the same table name that
            // the matcher registers for that code.
            case StudyLog_CONTENT_URI:
                type = "vnd.android.cursor.dir/StudyLog";
                break;
            case RecommendsBannerItem_CONTENT_URI:
                type = "vnd.android.cursor.dir/RecommendsBannerItem";
                break;
            case RankReportInfo_CONTENT_URI:
                type = "vnd.android.cursor.dir/RankReportInfo";
                break;
            case TaskResourceV2_CONTENT_URI:
                type = "vnd.android.cursor.dir/TaskResourceV2";
                break;
            case StudyStat_CONTENT_URI:
                type = "vnd.android.cursor.dir/StudyStat";
                break;
            case StudyTaskInfo_CONTENT_URI:
                type = "vnd.android.cursor.dir/StudyTaskInfo";
                break;
            case TaskDetailInfo_CONTENT_URI:
                type = "vnd.android.cursor.dir/TaskDetailInfo";
                break;
            case RecommendsBannerItemV2_CONTENT_URI:
                type = "vnd.android.cursor.dir/RecommendsBannerItemV2";
                break;
            case TaskResource_CONTENT_URI:
                type = "vnd.android.cursor.dir/TaskResource";
                break;
            case CommonTask_CONTENT_URI:
                type = "vnd.android.cursor.dir/CommonTask";
                break;
            case ModuleSetting_CONTENT_URI:
                type = "vnd.android.cursor.dir/ModuleSetting";
                break;
            case TaskRank_CONTENT_URI:
                type = "vnd.android.cursor.dir/TaskRank";
                break;
            case RankChangeinfo_CONTENT_URI:
                type = "vnd.android.cursor.dir/RankChangeinfo";
                break;
            // Unmatched URIs raise IllegalArgumentException here, as in delete, whereas insert,
            // bulkInsert and update raise IllegalStateException. The message joins "Unknown URI"
            // directly to the URI with no separator.
            default:
                throw new IllegalArgumentException("Unknown URI" + uri);
        }
        return type;
    }

    @Override
    public final Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Starts as null, and the switch below has no default branch. A URI that matches no table
        // therefore makes this method return null rather than throw, unlike the other operations.
        Cursor cursor = null;
        switch (MATCHER.match(uri)) {
            case StudyLog_CONTENT_URI:
                // The read goes through getWritableDatabase, so reads and writes share one
                // database handle. Selection text goes to SQLite as given, and selectionArgs fill
                // its "?" placeholders in order. A null projection returns all columns.
                cursor = FlowManager.getDatabase(getDatabaseName()).getWritableDatabase().query("StudyLog", projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case RecommendsBannerItem_CONTENT_URI:
                cursor = FlowManager.getDatabase(getDatabaseName()).getWritableDatabase().query("RecommendsBannerItem", projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case RankReportInfo_CONTENT_URI:
                cursor = FlowManager.getDatabase(getDatabaseName()).getWritableDatabase().query("RankReportInfo", projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case TaskResourceV2_CONTENT_URI:
                cursor = FlowManager.getDatabase(getDatabaseName()).getWritableDatabase().query("TaskResourceV2", projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case StudyStat_CONTENT_URI:
                cursor = FlowManager.getDatabase(getDatabaseName()).getWritableDatabase().query("StudyStat", projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case StudyTaskInfo_CONTENT_URI:
                cursor = FlowManager.getDatabase(getDatabaseName()).getWritableDatabase().query("StudyTaskInfo", projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case TaskDetailInfo_CONTENT_URI:
                cursor = FlowManager.getDatabase(getDatabaseName()).getWritableDatabase().query("TaskDetailInfo", projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case RecommendsBannerItemV2_CONTENT_URI:
                cursor = FlowManager.getDatabase(getDatabaseName()).getWritableDatabase().query("RecommendsBannerItemV2", projection, selection, selectionArgs, null, null, sortOrder);

                break;
            case TaskResource_CONTENT_URI:
                cursor = FlowManager.getDatabase(getDatabaseName()).getWritableDatabase().query("TaskResource", projection, selection, selectionArgs, null, null, sortOrder);

                break;
            case CommonTask_CONTENT_URI:
                cursor = FlowManager.getDatabase(getDatabaseName()).getWritableDatabase().query("CommonTask", projection, selection, selectionArgs, null, null, sortOrder);

                break;
            case ModuleSetting_CONTENT_URI:
                cursor = FlowManager.getDatabase(getDatabaseName()).getWritableDatabase().query("ModuleSetting", projection, selection, selectionArgs, null, null, sortOrder);

                break;
            case TaskRank_CONTENT_URI:
                cursor = FlowManager.getDatabase(getDatabaseName()).getWritableDatabase().query("TaskRank", projection, selection, selectionArgs, null, null, sortOrder);

                break;
            case RankChangeinfo_CONTENT_URI:
                // Like every other case, this one returns the cursor as SQLiteDatabase.query
                // produced it, positioned before the first row. Callers must move it before
                // reading.
                cursor = FlowManager.getDatabase(getDatabaseName()).getWritableDatabase().query("RankChangeinfo", projection, selection, selectionArgs, null, null, sortOrder);

                break;
        }
        // Registering the request URI lets the notifyChange calls in insert, bulkInsert, delete
        // and update reach ContentObservers watching this cursor, because those calls use the same
        // collection URI. Registration is skipped when no table matched.
        if (cursor != null) {
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        // The cursor is returned open; the caller owns it and has to close it.
        return cursor;
    }

    @Override
    public final Uri insert(Uri uri, ContentValues values) {
        Uri result;
        switch (MATCHER.match(uri)) {
            case StudyLog_CONTENT_URI:
                // The table's DBFlow ModelAdapter is looked up on every call only to read its
                // insert conflict action. ConflictAction.getSQLiteDatabaseAlgorithmInt turns that
                // action into the SQLiteDatabase CONFLICT_* constant that insertWithOnConflict
                // expects. A model declaring REPLACE, for example, makes a clashing insert replace
                // the existing row instead of failing.
                ModelAdapter adapterStudyLog = FlowManager.getModelAdapter(FlowManager.getTableClassForName(getDatabaseName(), "StudyLog"));
                // insertWithOnConflict returns the new row id, or -1 when the insert fails; that
                // value feeds the URI built two lines below.
                long idStudyLog = FlowManager.getDatabase(getDatabaseName()).getWritableDatabase().insertWithOnConflict("StudyLog", null, values, ConflictAction.getSQLiteDatabaseAlgorithmInt(adapterStudyLog.getInsertOnConflictAction()));
                // The change is announced on the collection URI, before the id is appended, and
                // whether or not a row was written. Observers of that table path are told even
                // when the id is -1.
                getContext().getContentResolver().notifyChange(uri, null);
                // ContentUris.withAppendedId adds the id as a final path segment, so row id 42 on
                // .../StudyLog yields .../StudyLog/42, and an id of -1 yields .../StudyLog/-1.
                // Because the returned URI has an extra segment, passing it back to any method
                // here matches no pattern.
                result = ContentUris.withAppendedId(uri, idStudyLog);
                break;
            case RecommendsBannerItem_CONTENT_URI:
                ModelAdapter adapterRecommendsBannerItem = FlowManager.getModelAdapter(FlowManager.getTableClassForName(getDatabaseName(), "RecommendsBannerItem"));
                long idRecommendsBannerItem = FlowManager.getDatabase(getDatabaseName()).getWritableDatabase().insertWithOnConflict("RecommendsBannerItem", null, values, ConflictAction.getSQLiteDatabaseAlgorithmInt(adapterRecommendsBannerItem.getInsertOnConflictAction()));
                getContext().getContentResolver().notifyChange(uri, null);
                result = ContentUris.withAppendedId(uri, idRecommendsBannerItem);
                break;
            case RankReportInfo_CONTENT_URI:
                ModelAdapter adapterRankReportInfo = FlowManager.getModelAdapter(FlowManager.getTableClassForName(getDatabaseName(), "RankReportInfo"));
                long idRankReportInfo = FlowManager.getDatabase(getDatabaseName()).getWritableDatabase().insertWithOnConflict("RankReportInfo", null, values, ConflictAction.getSQLiteDatabaseAlgorithmInt(adapterRankReportInfo.getInsertOnConflictAction()));
                getContext().getContentResolver().notifyChange(uri, null);
                result = ContentUris.withAppendedId(uri, idRankReportInfo);
                break;
            case TaskResourceV2_CONTENT_URI:
                ModelAdapter adapterTaskResourceV2 = FlowManager.getModelAdapter(FlowManager.getTableClassForName(getDatabaseName(), "TaskResourceV2"));
                long idTaskResourceV2 = FlowManager.getDatabase(getDatabaseName()).getWritableDatabase().insertWithOnConflict("TaskResourceV2", null, values, ConflictAction.getSQLiteDatabaseAlgorithmInt(adapterTaskResourceV2.getInsertOnConflictAction()));
                getContext().getContentResolver().notifyChange(uri, null);
                result = ContentUris.withAppendedId(uri, idTaskResourceV2);
                break;
            case StudyStat_CONTENT_URI:
                ModelAdapter adapterStudyStat = FlowManager.getModelAdapter(FlowManager.getTableClassForName(getDatabaseName(), "StudyStat"));
                long idStudyStat = FlowManager.getDatabase(getDatabaseName()).getWritableDatabase().insertWithOnConflict("StudyStat", null, values, ConflictAction.getSQLiteDatabaseAlgorithmInt(adapterStudyStat.getInsertOnConflictAction()));
                getContext().getContentResolver().notifyChange(uri, null);
                result = ContentUris.withAppendedId(uri, idStudyStat);
                break;
            case StudyTaskInfo_CONTENT_URI:
                ModelAdapter adapterStudyTaskInfo = FlowManager.getModelAdapter(FlowManager.getTableClassForName(getDatabaseName(), "StudyTaskInfo"));
                long idStudyTaskInfo = FlowManager.getDatabase(getDatabaseName()).getWritableDatabase().insertWithOnConflict("StudyTaskInfo", null, values, ConflictAction.getSQLiteDatabaseAlgorithmInt(adapterStudyTaskInfo.getInsertOnConflictAction()));
                getContext().getContentResolver().notifyChange(uri, null);
                result = ContentUris.withAppendedId(uri, idStudyTaskInfo);
                break;
            case TaskDetailInfo_CONTENT_URI:
                ModelAdapter adapterTaskDetailInfo = FlowManager.getModelAdapter(FlowManager.getTableClassForName(getDatabaseName(), "TaskDetailInfo"));
                long idTaskDetailInfo = FlowManager.getDatabase(getDatabaseName()).getWritableDatabase().insertWithOnConflict("TaskDetailInfo", null, values, ConflictAction.getSQLiteDatabaseAlgorithmInt(adapterTaskDetailInfo.getInsertOnConflictAction()));
                getContext().getContentResolver().notifyChange(uri, null);
                result = ContentUris.withAppendedId(uri, idTaskDetailInfo);
                break;
            case RecommendsBannerItemV2_CONTENT_URI:
                ModelAdapter adapterRecommendsBannerItemV2 = FlowManager.getModelAdapter(FlowManager.getTableClassForName(getDatabaseName(), "RecommendsBannerItemV2"));
                long idRecommendsBannerItemV2 = FlowManager.getDatabase(getDatabaseName()).getWritableDatabase().insertWithOnConflict("RecommendsBannerItemV2", null, values, ConflictAction.getSQLiteDatabaseAlgorithmInt(adapterRecommendsBannerItemV2.getInsertOnConflictAction()));
                getContext().getContentResolver().notifyChange(uri, null);
                result = ContentUris.withAppendedId(uri, idRecommendsBannerItemV2);
                break;
            case TaskResource_CONTENT_URI:
                ModelAdapter adapterTaskResource = FlowManager.getModelAdapter(FlowManager.getTableClassForName(getDatabaseName(), "TaskResource"));
                long idTaskResource = FlowManager.getDatabase(getDatabaseName()).getWritableDatabase().insertWithOnConflict("TaskResource", null, values, ConflictAction.getSQLiteDatabaseAlgorithmInt(adapterTaskResource.getInsertOnConflictAction()));
                getContext().getContentResolver().notifyChange(uri, null);
                result = ContentUris.withAppendedId(uri, idTaskResource);
                break;
            case CommonTask_CONTENT_URI:
                ModelAdapter adapterCommonTask = FlowManager.getModelAdapter(FlowManager.getTableClassForName(getDatabaseName(), "CommonTask"));
                long idCommonTask = FlowManager.getDatabase(getDatabaseName()).getWritableDatabase().insertWithOnConflict("CommonTask", null, values, ConflictAction.getSQLiteDatabaseAlgorithmInt(adapterCommonTask.getInsertOnConflictAction()));
                getContext().getContentResolver().notifyChange(uri, null);
                result = ContentUris.withAppendedId(uri, idCommonTask);
                break;
            case ModuleSetting_CONTENT_URI:
                ModelAdapter adapterModuleSetting = FlowManager.getModelAdapter(FlowManager.getTableClassForName(getDatabaseName(), "ModuleSetting"));
                long idModuleSetting = FlowManager.getDatabase(getDatabaseName()).getWritableDatabase().insertWithOnConflict("ModuleSetting", null, values, ConflictAction.getSQLiteDatabaseAlgorithmInt(adapterModuleSetting.getInsertOnConflictAction()));
                getContext().getContentResolver().notifyChange(uri, null);
                result = ContentUris.withAppendedId(uri, idModuleSetting);
                break;
            case TaskRank_CONTENT_URI:
                ModelAdapter adapterTaskRank = FlowManager.getModelAdapter(FlowManager.getTableClassForName(getDatabaseName(), "TaskRank"));
                long idTaskRank = FlowManager.getDatabase(getDatabaseName()).getWritableDatabase().insertWithOnConflict("TaskRank", null, values, ConflictAction.getSQLiteDatabaseAlgorithmInt(adapterTaskRank.getInsertOnConflictAction()));
                getContext().getContentResolver().notifyChange(uri, null);
                result = ContentUris.withAppendedId(uri, idTaskRank);
                break;
            // The last table follows the same lookup, insert, notify and build-URI order as every
            // case above.
            case RankChangeinfo_CONTENT_URI:
                ModelAdapter adapterRankChangeinfo = FlowManager.getModelAdapter(FlowManager.getTableClassForName(getDatabaseName(), "RankChangeinfo"));
                long idRankChangeinfo = FlowManager.getDatabase(getDatabaseName()).getWritableDatabase().insertWithOnConflict("RankChangeinfo", null, values, ConflictAction.getSQLiteDatabaseAlgorithmInt(adapterRankChangeinfo.getInsertOnConflictAction()));
                getContext().getContentResolver().notifyChange(uri, null);
                result = ContentUris.withAppendedId(uri, idRankChangeinfo);
                break;
            default:
                // An unknown URI throws before any database call or notification, so nothing is
                // written.
                throw new IllegalStateException("Unknown Uri" + uri);
        }
        return result;
    }

    @Override
    protected final int bulkInsert(Uri uri, ContentValues values) {
        // The initial 1 is never returned: every table case overwrites it and the default branch
        // throws.
        int result = 1;
        switch (MATCHER.match(uri)) {
            case StudyLog_CONTENT_URI:
                ModelAdapter adapterStudyLog = FlowManager.getModelAdapter(FlowManager.getTableClassForName(getDatabaseName(), "StudyLog"));
                long idStudyLog = FlowManager.getDatabase(getDatabaseName()).getWritableDatabase().insertWithOnConflict("StudyLog", null, values, ConflictAction.getSQLiteDatabaseAlgorithmInt(adapterStudyLog.getInsertOnConflictAction()));
                // Notification happens before the count is worked out, so observers are told even
                // when the result will be 0.
                getContext().getContentResolver().notifyChange(uri, null);
                // Turns the row id into a count. An id of 17 gives 1, the -1 of a failed insert
                // gives 0, and an id of exactly 0 would also give 0.
                result = idStudyLog > 0 ? 1 : 0;
                break;
            case RecommendsBannerItem_CONTENT_URI:
                ModelAdapter adapterRecommendsBannerItem = FlowManager.getModelAdapter(FlowManager.getTableClassForName(getDatabaseName(), "RecommendsBannerItem"));
                long idRecommendsBannerItem = FlowManager.getDatabase(getDatabaseName()).getWritableDatabase().insertWithOnConflict("RecommendsBannerItem", null, values, ConflictAction.getSQLiteDatabaseAlgorithmInt(adapterRecommendsBannerItem.getInsertOnConflictAction()));
                getContext().getContentResolver().notifyChange(uri, null);
                result = idRecommendsBannerItem > 0 ? 1 : 0;
                break;
            case RankReportInfo_CONTENT_URI:
                ModelAdapter adapterRankReportInfo = FlowManager.getModelAdapter(FlowManager.getTableClassForName(getDatabaseName(), "RankReportInfo"));
                long idRankReportInfo = FlowManager.getDatabase(getDatabaseName()).getWritableDatabase().insertWithOnConflict("RankReportInfo", null, values, ConflictAction.getSQLiteDatabaseAlgorithmInt(adapterRankReportInfo.getInsertOnConflictAction()));
                getContext().getContentResolver().notifyChange(uri, null);
                result = idRankReportInfo > 0 ? 1 : 0;
                break;
            case TaskResourceV2_CONTENT_URI:
                ModelAdapter adapterTaskResourceV2 = FlowManager.getModelAdapter(FlowManager.getTableClassForName(getDatabaseName(), "TaskResourceV2"));
                long idTaskResourceV2 = FlowManager.getDatabase(getDatabaseName()).getWritableDatabase().insertWithOnConflict("TaskResourceV2", null, values, ConflictAction.getSQLiteDatabaseAlgorithmInt(adapterTaskResourceV2.getInsertOnConflictAction()));
                getContext().getContentResolver().notifyChange(uri, null);
                result = idTaskResourceV2 > 0 ? 1 : 0;
                break;
            case StudyStat_CONTENT_URI:
                ModelAdapter adapterStudyStat = FlowManager.getModelAdapter(FlowManager.getTableClassForName(getDatabaseName(), "StudyStat"));
                long idStudyStat = FlowManager.getDatabase(getDatabaseName()).getWritableDatabase().insertWithOnConflict("StudyStat", null, values, ConflictAction.getSQLiteDatabaseAlgorithmInt(adapterStudyStat.getInsertOnConflictAction()));
                getContext().getContentResolver().notifyChange(uri, null);
                result = idStudyStat > 0 ? 1 : 0;
                break;
            case StudyTaskInfo_CONTENT_URI:
                ModelAdapter adapterStudyTaskInfo = FlowManager.getModelAdapter(FlowManager.getTableClassForName(getDatabaseName(), "StudyTaskInfo"));
                long idStudyTaskInfo = FlowManager.getDatabase(getDatabaseName()).getWritableDatabase().insertWithOnConflict("StudyTaskInfo", null, values, ConflictAction.getSQLiteDatabaseAlgorithmInt(adapterStudyTaskInfo.getInsertOnConflictAction()));
                getContext().getContentResolver().notifyChange(uri, null);
                result = idStudyTaskInfo > 0 ? 1 : 0;
                break;
            case TaskDetailInfo_CONTENT_URI:
                ModelAdapter adapterTaskDetailInfo = FlowManager.getModelAdapter(FlowManager.getTableClassForName(getDatabaseName(), "TaskDetailInfo"));
                long idTaskDetailInfo = FlowManager.getDatabase(getDatabaseName()).getWritableDatabase().insertWithOnConflict("TaskDetailInfo", null, values, ConflictAction.getSQLiteDatabaseAlgorithmInt(adapterTaskDetailInfo.getInsertOnConflictAction()));
                getContext().getContentResolver().notifyChange(uri, null);
                result = idTaskDetailInfo > 0 ? 1 : 0;
                break;
            case RecommendsBannerItemV2_CONTENT_URI:
                ModelAdapter adapterRecommendsBannerItemV2 = FlowManager.getModelAdapter(FlowManager.getTableClassForName(getDatabaseName(), "RecommendsBannerItemV2"));
                long idRecommendsBannerItemV2 = FlowManager.getDatabase(getDatabaseName()).getWritableDatabase().insertWithOnConflict("RecommendsBannerItemV2", null, values, ConflictAction.getSQLiteDatabaseAlgorithmInt(adapterRecommendsBannerItemV2.getInsertOnConflictAction()));
                getContext().getContentResolver().notifyChange(uri, null);
                result = idRecommendsBannerItemV2 > 0 ? 1 : 0;
                break;
            case TaskResource_CONTENT_URI:
                ModelAdapter adapterTaskResource = FlowManager.getModelAdapter(FlowManager.getTableClassForName(getDatabaseName(), "TaskResource"));
                long idTaskResource = FlowManager.getDatabase(getDatabaseName()).getWritableDatabase().insertWithOnConflict("TaskResource", null, values, ConflictAction.getSQLiteDatabaseAlgorithmInt(adapterTaskResource.getInsertOnConflictAction()));
                getContext().getContentResolver().notifyChange(uri, null);
                result = idTaskResource > 0 ? 1 : 0;
                break;
            case CommonTask_CONTENT_URI:
                ModelAdapter adapterCommonTask = FlowManager.getModelAdapter(FlowManager.getTableClassForName(getDatabaseName(), "CommonTask"));
                long idCommonTask = FlowManager.getDatabase(getDatabaseName()).getWritableDatabase().insertWithOnConflict("CommonTask", null, values, ConflictAction.getSQLiteDatabaseAlgorithmInt(adapterCommonTask.getInsertOnConflictAction()));
                getContext().getContentResolver().notifyChange(uri, null);
                result = idCommonTask > 0 ? 1 : 0;
                break;
            case ModuleSetting_CONTENT_URI:
                ModelAdapter adapterModuleSetting = FlowManager.getModelAdapter(FlowManager.getTableClassForName(getDatabaseName(), "ModuleSetting"));
                long idModuleSetting = FlowManager.getDatabase(getDatabaseName()).getWritableDatabase().insertWithOnConflict("ModuleSetting", null, values, ConflictAction.getSQLiteDatabaseAlgorithmInt(adapterModuleSetting.getInsertOnConflictAction()));
                getContext().getContentResolver().notifyChange(uri, null);
                result = idModuleSetting > 0 ? 1 : 0;
                break;
            case TaskRank_CONTENT_URI:
                ModelAdapter adapterTaskRank = FlowManager.getModelAdapter(FlowManager.getTableClassForName(getDatabaseName(), "TaskRank"));
                long idTaskRank = FlowManager.getDatabase(getDatabaseName()).getWritableDatabase().insertWithOnConflict("TaskRank", null, values, ConflictAction.getSQLiteDatabaseAlgorithmInt(adapterTaskRank.getInsertOnConflictAction()));
                getContext().getContentResolver().notifyChange(uri, null);
                result = idTaskRank > 0 ? 1 : 0;
                break;
            case RankChangeinfo_CONTENT_URI:
                ModelAdapter adapterRankChangeinfo = FlowManager.getModelAdapter(FlowManager.getTableClassForName(getDatabaseName(), "RankChangeinfo"));
                long idRankChangeinfo = FlowManager.getDatabase(getDatabaseName()).getWritableDatabase().insertWithOnConflict("RankChangeinfo", null, values, ConflictAction.getSQLiteDatabaseAlgorithmInt(adapterRankChangeinfo.getInsertOnConflictAction()));
                getContext().getContentResolver().notifyChange(uri, null);
                result = idRankChangeinfo > 0 ? 1 : 0;
                break;
            default:
                // Unknown URIs throw IllegalStateException, as in insert.
                throw new IllegalStateException("Unknown Uri" + uri);
        }
        return result;
    }

    @Override
    public final int delete(Uri uri, String selection, String[] selectionArgs) {
        int deleted;
        switch (MATCHER.match(uri)) {
            case StudyLog_CONTENT_URI:
                // SQLiteDatabase.delete with a null selection removes every row of the table and
                // reports their number. The selectionArgs fill the "?" placeholders of selection
                // in order.
                long countStudyLog = FlowManager.getDatabase(getDatabaseName()).getWritableDatabase().delete("StudyLog", selection, selectionArgs);
                // Unlike insert, observers are notified only when at least one row went away, so a
                // delete that matches nothing triggers no requery of observing cursors.
                if (countStudyLog > 0) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                // SQLiteDatabase.delete returns an int that is widened into the long variable, so
                // this cast back cannot lose value.
                deleted = (int) countStudyLog;
                break;
            case RecommendsBannerItem_CONTENT_URI:
                long countRecommendsBannerItem = FlowManager.getDatabase(getDatabaseName()).getWritableDatabase().delete("RecommendsBannerItem", selection, selectionArgs);
                if (countRecommendsBannerItem > 0) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                deleted = (int) countRecommendsBannerItem;
                break;
            case RankReportInfo_CONTENT_URI:
                long countRankReportInfo = FlowManager.getDatabase(getDatabaseName()).getWritableDatabase().delete("RankReportInfo", selection, selectionArgs);
                if (countRankReportInfo > 0) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                deleted = (int) countRankReportInfo;
                break;
            case TaskResourceV2_CONTENT_URI:
                long countTaskResourceV2 = FlowManager.getDatabase(getDatabaseName()).getWritableDatabase().delete("TaskResourceV2", selection, selectionArgs);
                if (countTaskResourceV2 > 0) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                deleted = (int) countTaskResourceV2;
                break;
            case StudyStat_CONTENT_URI:
                long countStudyStat = FlowManager.getDatabase(getDatabaseName()).getWritableDatabase().delete("StudyStat", selection, selectionArgs);
                if (countStudyStat > 0) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                deleted = (int) countStudyStat;
                break;
            case StudyTaskInfo_CONTENT_URI:
                long countStudyTaskInfo = FlowManager.getDatabase(getDatabaseName()).getWritableDatabase().delete("StudyTaskInfo", selection, selectionArgs);
                if (countStudyTaskInfo > 0) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                deleted = (int) countStudyTaskInfo;
                break;
            case TaskDetailInfo_CONTENT_URI:
                long countTaskDetailInfo = FlowManager.getDatabase(getDatabaseName()).getWritableDatabase().delete("TaskDetailInfo", selection, selectionArgs);
                if (countTaskDetailInfo > 0) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                deleted = (int) countTaskDetailInfo;
                break;
            case RecommendsBannerItemV2_CONTENT_URI:
                long countRecommendsBannerItemV2 = FlowManager.getDatabase(getDatabaseName()).getWritableDatabase().delete("RecommendsBannerItemV2", selection, selectionArgs);
                if (countRecommendsBannerItemV2 > 0) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                deleted = (int) countRecommendsBannerItemV2;
                break;
            case TaskResource_CONTENT_URI:
                long countTaskResource = FlowManager.getDatabase(getDatabaseName()).getWritableDatabase().delete("TaskResource", selection, selectionArgs);
                if (countTaskResource > 0) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                deleted = (int) countTaskResource;
                break;
            case CommonTask_CONTENT_URI:
                long countCommonTask = FlowManager.getDatabase(getDatabaseName()).getWritableDatabase().delete("CommonTask", selection, selectionArgs);
                if (countCommonTask > 0) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                deleted = (int) countCommonTask;
                break;
            case ModuleSetting_CONTENT_URI:
                long countModuleSetting = FlowManager.getDatabase(getDatabaseName()).getWritableDatabase().delete("ModuleSetting", selection, selectionArgs);
                if (countModuleSetting > 0) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                deleted = (int) countModuleSetting;
                break;
            case TaskRank_CONTENT_URI:
                long countTaskRank = FlowManager.getDatabase(getDatabaseName()).getWritableDatabase().delete("TaskRank", selection, selectionArgs);
                if (countTaskRank > 0) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                deleted = (int) countTaskRank;
                break;
            // The last delete case keeps the same rule: notify only on a non-zero count, then
            // return that count.
            case RankChangeinfo_CONTENT_URI:
                long countRankChangeinfo = FlowManager.getDatabase(getDatabaseName()).getWritableDatabase().delete("RankChangeinfo", selection, selectionArgs);
                if (countRankChangeinfo > 0) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                deleted = (int) countRankChangeinfo;
                break;
            default:
                // Unknown URIs throw IllegalArgumentException here before the database is touched.
                throw new IllegalArgumentException("Unknown URI" + uri);
        }
        return deleted;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int updated;
        switch (MATCHER.match(uri)) {
            case StudyLog_CONTENT_URI:
                // Here the adapter supplies its update conflict action, which can differ from the
                // insert action used earlier. With IGNORE, for instance, a row whose new values
                // would break a unique constraint is left untouched and not counted.
                ModelAdapter adapterStudyLog = FlowManager.getModelAdapter(FlowManager.getTableClassForName(getDatabaseName(), "StudyLog"));
                // A null selection updates every row in the table. The values hold only the
                // columns to change, and any column not present keeps its contents.
                long countStudyLog = FlowManager.getDatabase(getDatabaseName()).getWritableDatabase().updateWithOnConflict("StudyLog", values, selection, selectionArgs, ConflictAction.getSQLiteDatabaseAlgorithmInt(adapterStudyLog.getUpdateOnConflictAction()));
                // As in delete, notification is sent only for a non-zero count, so an update that
                // matches nothing stays silent.
                if (countStudyLog > 0) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                // updateWithOnConflict returns an int, so this cast restores the original count
                // without loss.
                updated = (int) countStudyLog;
                break;
            case RecommendsBannerItem_CONTENT_URI:
                ModelAdapter adapterRecommendsBannerItem = FlowManager.getModelAdapter(FlowManager.getTableClassForName(getDatabaseName(), "RecommendsBannerItem"));
                long countRecommendsBannerItem = FlowManager.getDatabase(getDatabaseName()).getWritableDatabase().updateWithOnConflict("RecommendsBannerItem", values, selection, selectionArgs, ConflictAction.getSQLiteDatabaseAlgorithmInt(adapterRecommendsBannerItem.getUpdateOnConflictAction()));
                if (countRecommendsBannerItem > 0) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                updated = (int) countRecommendsBannerItem;
                break;
            case RankReportInfo_CONTENT_URI:
                ModelAdapter adapterRankReportInfo = FlowManager.getModelAdapter(FlowManager.getTableClassForName(getDatabaseName(), "RankReportInfo"));
                long countRankReportInfo = FlowManager.getDatabase(getDatabaseName()).getWritableDatabase().updateWithOnConflict("RankReportInfo", values, selection, selectionArgs, ConflictAction.getSQLiteDatabaseAlgorithmInt(adapterRankReportInfo.getUpdateOnConflictAction()));
                if (countRankReportInfo > 0) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                updated = (int) countRankReportInfo;
                break;
            case TaskResourceV2_CONTENT_URI:
                ModelAdapter adapterTaskResourceV2 = FlowManager.getModelAdapter(FlowManager.getTableClassForName(getDatabaseName(), "TaskResourceV2"));
                long countTaskResourceV2 = FlowManager.getDatabase(getDatabaseName()).getWritableDatabase().updateWithOnConflict("TaskResourceV2", values, selection, selectionArgs, ConflictAction.getSQLiteDatabaseAlgorithmInt(adapterTaskResourceV2.getUpdateOnConflictAction()));
                if (countTaskResourceV2 > 0) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                updated = (int) countTaskResourceV2;
                break;
            case StudyStat_CONTENT_URI:
                ModelAdapter adapterStudyStat = FlowManager.getModelAdapter(FlowManager.getTableClassForName(getDatabaseName(), "StudyStat"));
                long countStudyStat = FlowManager.getDatabase(getDatabaseName()).getWritableDatabase().updateWithOnConflict("StudyStat", values, selection, selectionArgs, ConflictAction.getSQLiteDatabaseAlgorithmInt(adapterStudyStat.getUpdateOnConflictAction()));
                if (countStudyStat > 0) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                updated = (int) countStudyStat;
                break;
            case StudyTaskInfo_CONTENT_URI:
                ModelAdapter adapterStudyTaskInfo = FlowManager.getModelAdapter(FlowManager.getTableClassForName(getDatabaseName(), "StudyTaskInfo"));
                long countStudyTaskInfo = FlowManager.getDatabase(getDatabaseName()).getWritableDatabase().updateWithOnConflict("StudyTaskInfo", values, selection, selectionArgs, ConflictAction.getSQLiteDatabaseAlgorithmInt(adapterStudyTaskInfo.getUpdateOnConflictAction()));
                if (countStudyTaskInfo > 0) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                updated = (int) countStudyTaskInfo;
                break;
            case TaskDetailInfo_CONTENT_URI:
                ModelAdapter adapterTaskDetailInfo = FlowManager.getModelAdapter(FlowManager.getTableClassForName(getDatabaseName(), "TaskDetailInfo"));
                long countTaskDetailInfo = FlowManager.getDatabase(getDatabaseName()).getWritableDatabase().updateWithOnConflict("TaskDetailInfo", values, selection, selectionArgs, ConflictAction.getSQLiteDatabaseAlgorithmInt(adapterTaskDetailInfo.getUpdateOnConflictAction()));
                if (countTaskDetailInfo > 0) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                updated = (int) countTaskDetailInfo;
                break;
            case RecommendsBannerItemV2_CONTENT_URI:
                ModelAdapter adapterRecommendsBannerItemV2 = FlowManager.getModelAdapter(FlowManager.getTableClassForName(getDatabaseName(), "RecommendsBannerItemV2"));
                long countRecommendsBannerItemV2 = FlowManager.getDatabase(getDatabaseName()).getWritableDatabase().updateWithOnConflict("RecommendsBannerItemV2", values, selection, selectionArgs, ConflictAction.getSQLiteDatabaseAlgorithmInt(adapterRecommendsBannerItemV2.getUpdateOnConflictAction()));
                if (countRecommendsBannerItemV2 > 0) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                updated = (int) countRecommendsBannerItemV2;
                break;
            case TaskResource_CONTENT_URI:
                ModelAdapter adapterTaskResource = FlowManager.getModelAdapter(FlowManager.getTableClassForName(getDatabaseName(), "TaskResource"));
                long countTaskResource = FlowManager.getDatabase(getDatabaseName()).getWritableDatabase().updateWithOnConflict("TaskResource", values, selection, selectionArgs, ConflictAction.getSQLiteDatabaseAlgorithmInt(adapterTaskResource.getUpdateOnConflictAction()));
                if (countTaskResource > 0) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                updated = (int) countTaskResource;
                break;
            case CommonTask_CONTENT_URI:
                ModelAdapter adapterCommonTask = FlowManager.getModelAdapter(FlowManager.getTableClassForName(getDatabaseName(), "CommonTask"));
                long countCommonTask = FlowManager.getDatabase(getDatabaseName()).getWritableDatabase().updateWithOnConflict("CommonTask", values, selection, selectionArgs, ConflictAction.getSQLiteDatabaseAlgorithmInt(adapterCommonTask.getUpdateOnConflictAction()));
                if (countCommonTask > 0) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                updated = (int) countCommonTask;
                break;
            case ModuleSetting_CONTENT_URI:
                ModelAdapter adapterModuleSetting = FlowManager.getModelAdapter(FlowManager.getTableClassForName(getDatabaseName(), "ModuleSetting"));
                long countModuleSetting = FlowManager.getDatabase(getDatabaseName()).getWritableDatabase().updateWithOnConflict("ModuleSetting", values, selection, selectionArgs, ConflictAction.getSQLiteDatabaseAlgorithmInt(adapterModuleSetting.getUpdateOnConflictAction()));
                if (countModuleSetting > 0) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                updated = (int) countModuleSetting;
                break;
            case TaskRank_CONTENT_URI:
                ModelAdapter adapterTaskRank = FlowManager.getModelAdapter(FlowManager.getTableClassForName(getDatabaseName(), "TaskRank"));
                long countTaskRank = FlowManager.getDatabase(getDatabaseName()).getWritableDatabase().updateWithOnConflict("TaskRank", values, selection, selectionArgs, ConflictAction.getSQLiteDatabaseAlgorithmInt(adapterTaskRank.getUpdateOnConflictAction()));
                if (countTaskRank > 0) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                updated = (int) countTaskRank;
                break;
            // The final table follows the same update, notify-on-change and count steps as the
            // cases above.
            case RankChangeinfo_CONTENT_URI:
                ModelAdapter adapterRankChangeinfo = FlowManager.getModelAdapter(FlowManager.getTableClassForName(getDatabaseName(), "RankChangeinfo"));
                long countRankChangeinfo = FlowManager.getDatabase(getDatabaseName()).getWritableDatabase().updateWithOnConflict("RankChangeinfo", values, selection, selectionArgs, ConflictAction.getSQLiteDatabaseAlgorithmInt(adapterRankChangeinfo.getUpdateOnConflictAction()));
                if (countRankChangeinfo > 0) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                updated = (int) countRankChangeinfo;
                break;
            default:
                // Unknown URIs throw IllegalStateException here, as in insert and bulkInsert but
                // not getType and delete. Callers catching only one of the two exception types
                // miss the other.
                throw new IllegalStateException("Unknown Uri" + uri);
        }
        return updated;
    }
}
