/*
 * Links database actions into a singly linked chain and runs them in the order they were added.
 * Subclasses supply only doExecute.
 */
package nd.sdp.android.im.core.im.dbAction.actions;

import android.util.Log;

import nd.sdp.android.im.core.im.dbAction.base.DbAction;
import nd.sdp.android.im.core.orm.frame.DbUtils;
import nd.sdp.android.im.core.orm.frame.exception.DbException;

/**
 * 链式执行的存储行为，执行完自身后再执行下一个
 */
public abstract class AbstractDbAction<T> implements DbAction{
    /**
     * The next action in the chain, or null at the tail.
     */
    protected DbAction nextAction;

    protected T target;
    public AbstractDbAction(T target) {
        this.target = target;
    }

    @Override
    public void execute(DbAction dbAction) {
        if (null == nextAction) {
            nextAction = dbAction;
        } else {
            nextAction.execute(dbAction);
        }
    }

    @Override
    public void execute(DbUtils dbUtils) throws DbException {
        if(nextAction==null) {
            Log.d("AbstractDbAction:", "currentThread:" + Thread.currentThread() + ":" + this.getClass().getSimpleName() + ",next:null");
        } else {
            Log.d("AbstractDbAction:", "currentThread:" + Thread.currentThread() + ":" + this.getClass().getSimpleName() + ",next:" + nextAction.getClass().getSimpleName());
        }
        // Runs this action's own work before passing the same DbUtils down the chain. An exception
        // here stops the rest of the chain.
        doExecute(dbUtils);
        if (null != nextAction) {
            nextAction.execute(dbUtils);
        }
    }

    protected abstract void doExecute(DbUtils dbUtils) throws DbException;
}
