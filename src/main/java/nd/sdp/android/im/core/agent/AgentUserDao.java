/*
 * Reads, writes and clears AgentUser rows in the common database's AgentUser table. A DbException
 * is printed and swallowed, so callers see null or no effect instead of an exception.
 */
package nd.sdp.android.im.core.agent;

import android.text.TextUtils;

import nd.sdp.android.im.core.orm.ImDbUtils;
import nd.sdp.android.im.core.orm.frame.DbUtils;
import nd.sdp.android.im.core.orm.frame.exception.DbException;
import nd.sdp.android.im.core.orm.frame.sqlite.Selector;

public class AgentUserDao{
    public static AgentUser findAgentUser(String uri){
        // A null or empty uri returns null without touching the database, as do a missing database
        // and a DbException.
        if(TextUtils.isEmpty(uri)){
            return null;
        }

        AgentUser info = null;
        DbUtils db = ImDbUtils.getCommonDb();
        if(db != null) {
            try {
                Selector selector = Selector.from(AgentUser.class).where("uri", "=", uri);
                info = db.findFirst(selector, "AgentUser");
            } catch (DbException e) {
                e.printStackTrace();
            }
        }

        return info;
    }

    public static void saveAgentUser(AgentUser agentUser){
        DbUtils db = ImDbUtils.getCommonDb();
        try {
            db.saveOrUpdate(agentUser, "AgentUser");
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public static void deleteAllAgentUsers(){
        DbUtils db = ImDbUtils.getCommonDb();
        if(db != null) {
            try {
                // Removes every row; AgentUserCache calls this when its language cache expires.
                db.deleteAll(AgentUser.class, "AgentUser");
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }
}
