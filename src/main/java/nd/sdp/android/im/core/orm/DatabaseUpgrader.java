/*
 * Runs the schema migrations for the IM database when called with an old and a new version. The
 * switch has no break statements. Execution enters at the case that matches the stored version and
 * then falls through every later step in order until it reaches default. Each step is a static
 * helper that receives the same DbUtils handle, so a database several versions behind gets all of
 * its missing steps in one call, oldest first.
 */
package nd.sdp.android.im.core.orm;

import nd.sdp.android.im.core.orm.frame.DbUtils;
import nd.sdp.android.im.core.orm.upgrade.MessageTableMigrator;
import nd.sdp.android.im.core.orm.upgrade.ThumbColumnUpgrade;
import nd.sdp.android.im.core.orm.upgrade.MessagesTableCreator;
import nd.sdp.android.im.core.orm.upgrade.Md5ColumnUpgrade;
import nd.sdp.android.im.core.orm.upgrade.UrlNameUpgrade;
import nd.sdp.android.im.core.orm.upgrade.PathUpgrade;
import nd.sdp.android.im.core.orm.upgrade.ConversationExtUpgrader;
import nd.sdp.android.im.core.orm.upgrade.PicturesOriginUpgrader;
import nd.sdp.android.im.core.orm.upgrade.HeaderColumnUpgrader;
import nd.sdp.android.im.core.orm.upgrade.ConversationKeyUpgrader;
import nd.sdp.android.im.core.orm.upgrade.MessageInsertTriggerUpgrader;
import nd.sdp.android.im.core.orm.upgrade.RemoteXmlMessageCleaner;
import nd.sdp.android.im.core.orm.upgrade.QosFlagUpgrader;
import nd.sdp.android.im.core.orm.upgrade.UnreadCountUpgrader;
import nd.sdp.android.im.core.orm.upgrade.UnReadCountColumnUpgrader;
import nd.sdp.android.im.core.orm.upgrade.AckForwardColumnsUpgrader;
import nd.sdp.android.im.core.orm.upgrade.ReplaceIdColumnUpgrader;
import nd.sdp.android.im.core.orm.upgrade.DraftColumnUpgrader;
import nd.sdp.android.im.core.orm.upgrade.PicturesTableUpgrader;
import nd.sdp.android.im.core.orm.upgrade.PicturesSizeUpgrader;

/**
 * 数据库升级
 */
public class DatabaseUpgrader implements DbUtils.DbUpgradeListener {

	@Override
	public void onUpgrade(DbUtils db, int oldVersion, int newVersion) {
		// An equal or lower target version runs nothing, so a downgrade leaves the schema
		// untouched.
		if (oldVersion >= newVersion) {
			return;
		}

		// 从旧版本开始依次执行后续所有升级步骤
		switch (oldVersion) {
			// Versions 0 to 3 share one entry point and run every step below. By contrast,
			// oldVersion 20 runs only the last three steps (cases 20, 21 and 22).
			case 0:
			case 1:
			case 2:
			case 3:
				UnReadCountColumnUpgrader.addUnReadCount(db);
			case 4:
				AckForwardColumnsUpgrader.addAckAndForwardColumns(db);
			case 5:
				ReplaceIdColumnUpgrader.addReplaceIdColumn(db);
			case 6:
				DraftColumnUpgrader.addDraftColumns(db);
			case 7:
				PicturesTableUpgrader.createPicturesTable(db);
			case 8:
				PicturesSizeUpgrader.addPicturesSize(db);
			case 9:
				MessageTableMigrator.upgrade(db);
			case 10:
				ThumbColumnUpgrade.upgrade(db);
			case 11:
				MessagesTableCreator.createMessagesTable(db);
			case 12:
				Md5ColumnUpgrade.upgrade(db);
			case 13:
				UrlNameUpgrade.upgrade(db);
			case 14:
				PathUpgrade.upgrade(db);
			case 15:
				ConversationExtUpgrader.upgrade(db);
			case 16:
				PicturesOriginUpgrader.upgradePicturesOrigin(db);
			case 17:
				HeaderColumnUpgrader.addHeaderColumn(db);
			case 18:
			    ConversationKeyUpgrader.rebuildConversationKey(db);
            case 19:
                MessageInsertTriggerUpgrader.dropMessageInsertTrigger(db);
            case 20:
                RemoteXmlMessageCleaner.deleteRemoteXmlMessages(db);
            case 21:
            	QosFlagUpgrader.addQosFlag(db, "0");
            case 22:
            	UnreadCountUpgrader.markMessagesRead(db);

			// A version with no case, such as 23 or above or a negative one, comes straight here
			// and runs no step. A new migration belongs in a new case placed just before default,
			// so that every older version falls through into it.
			default:break;
		}
	}

}
