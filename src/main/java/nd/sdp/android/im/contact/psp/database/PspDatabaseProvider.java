/*
 * Opens the per-user database, named from the current user id, at schema version 2. Every handle
 * shares one static upgrader.
 */
package nd.sdp.android.im.contact.psp.database;

import android.content.Context;

import nd.sdp.android.im.core.SdkContext;
import nd.sdp.android.im.core.orm.ImDbUtils;
import nd.sdp.android.im.core.orm.frame.DbUtils;

public class PspDatabaseProvider {
	private static PspDatabaseUpgrader upgrader = new PspDatabaseUpgrader();
	
	public static DbUtils getDatabase(final Context context){
        
    	DbUtils db = DbUtils.create(context, "_psp_v2_" + SdkContext.getUid() + ".db", 2, upgrader);
    	db.configDebug(true);
        
        return db;
    }
	
	private static class PspDatabaseUpgrader implements DbUtils.DbUpgradeListener{

		@Override
		public void onUpgrade(DbUtils db, int oldVersion, int newVersion) {
			switch (oldVersion) {
				case 1:
					String tableName = "official_account_detail";
					if (ImDbUtils.tableExists(db.getDatabase(), tableName)) {
						ImDbUtils.addColumn(db.getDatabase(), tableName, "_notice", "TEXT");
					}
					break;
	
				default:
					break;
			}
		}
		
	}
	
}
