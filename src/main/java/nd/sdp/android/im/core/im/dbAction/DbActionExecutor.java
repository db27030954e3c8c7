/*
 * Keeps one pending chain of database actions per id and runs a chain in a single SQLite
 * transaction when asked. addAction either starts a chain for an id or appends to the one already
 * waiting. executeAction runs the whole chain and then forgets that id, whether or not it
 * succeeded.
 */
package nd.sdp.android.im.core.im.dbAction;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.concurrent.ConcurrentHashMap;

import nd.sdp.android.im.core.im.dbAction.base.DbAction;
import nd.sdp.android.im.core.orm.ImDbUtils;
import nd.sdp.android.im.core.orm.frame.DbUtils;
import nd.sdp.android.im.core.orm.frame.exception.DbException;

/**
 * 存储行为执行者
 * 
 */
public enum DbActionExecutor {

    INSTANCE;
    /**
     * Maps an id to the head of its chain; later actions hang off the head through its nextAction
     * links.
     */
    private ConcurrentHashMap<String,DbAction> mActionMap = new ConcurrentHashMap<String, DbAction>();

    /**
     * Synchronized with executeAction, so an append cannot interleave with a chain being run. A
     * null id is ignored. A second add for the same id goes to the tail, for example A then B
     * gives A→B.
     */
    public synchronized void addAction(String id,DbAction action) {
        if (null == id) {
            return;
        }
        DbAction existAction = mActionMap.get(id);
        if (null == existAction) {
            mActionMap.put(id,action);
        } else {
            existAction.execute(action);
        }
    }

    public synchronized boolean executeAction(String id) {
        if (null == id) {
            return false;
        }
        Log.d("DbActionExecutor", "executeAction:"+id+",currentThread:"+Thread.currentThread());
        DbAction existAction = mActionMap.get(id);
        if (null == existAction) {
            return false;
        }
        DbUtils dbUtils = ImDbUtils.getImDb();
        if(dbUtils==null){
            // Returning here leaves the chain in the map, unlike the paths that reach the finally
            // block.
            return false;
        }
        SQLiteDatabase sqLiteDatabase = dbUtils.getDatabase();
        try {
            // On a DbException, setTransactionSuccessful is skipped, so endTransaction in finally
            // rolls back every action in the chain. The id is still removed, so a failed chain is
            // dropped rather than kept for another attempt.
            sqLiteDatabase.beginTransaction();
            existAction.execute(dbUtils);
            sqLiteDatabase.setTransactionSuccessful();
            return true;
        } catch (DbException e) {
            e.printStackTrace();
            return false;
        }finally {
            sqLiteDatabase.endTransaction();
            mActionMap.remove(id);
        }
    }

    /**
     * Drops all pending chains without running them.
     */
    public void clear() {
        mActionMap.clear();
    }
}
