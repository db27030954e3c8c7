/*
 * A database step that can chain further steps and run them against a DbUtils.
 */
package nd.sdp.android.im.core.im.dbAction.base;

import nd.sdp.android.im.core.orm.frame.DbUtils;
import nd.sdp.android.im.core.orm.frame.exception.DbException;

/**
 * 需要在数据库执行事务的行为实体
 *
 */
public interface DbAction {

    /**
     * Attaches another action to run after this one.
     */
    void execute(DbAction dbAction);

    void execute(DbUtils dbUtils) throws DbException;
}
