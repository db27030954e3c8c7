/*
 * Static helpers that store, query and prune InboxItem rows in the IM database from
 * ImDbUtils.getImDb(). With no database or on a DbException, each helper returns an empty list,
 * false or null. saveInboxItemWithDb is the exception: it uses the caller's DbUtils and lets
 * DbException propagate. MessageCompleteManager loads the rows highest id first, saves one row per
 * message and prunes by a time cutoff.
 */
package nd.sdp.android.im.core.im.imCore.messageComplete;

import java.util.ArrayList;
import java.util.List;

import nd.sdp.android.im.core.orm.ImDbUtils;
import nd.sdp.android.im.core.orm.frame.DbUtils;
import nd.sdp.android.im.core.orm.frame.exception.DbException;
import nd.sdp.android.im.core.orm.frame.sqlite.Selector;
import nd.sdp.android.im.core.orm.frame.sqlite.WhereBuilder;

public class InboxDao
{
	/**
	 * 获取所有的数据
	 * 
	 * @return 所有的数据
	 */
	public static List<InboxItem> loadInboxItems()
	{
		List<InboxItem> inboxes = new ArrayList<InboxItem>();
		DbUtils dbUtils = ImDbUtils.getImDb();
		if (dbUtils != null)
		{
			try
			{
				// orderBy with true sorts by inbox_id descending, the highest-first order that
				// MessageCompleteManager's gap search depends on.
				Selector selector = Selector.from(InboxItem.class).orderBy("inbox_id", true);
				inboxes = dbUtils.findAll(selector);
				if (inboxes == null)
					inboxes = new ArrayList<InboxItem>();
			} catch (DbException pE)
			{
				pE.printStackTrace();
			}
		}

		return inboxes;
	}

	/**
	 * 保存inbox数据
	 *
	 * @param pInbox 单条inbox数据
	 *
	 * @return 是否保存成功
	 */
	public static boolean saveInboxItem(InboxItem pInbox)
	{
		boolean bRet = false;
		// Ids of zero or below are rejected without touching the database.
		if (pInbox == null || pInbox.getInboxId() <= 0)
			return bRet;

		DbUtils dbUtils = ImDbUtils.getImDb();
		if (dbUtils != null)
		{
			try
			{
				dbUtils.save(pInbox);
				bRet = true;
			} catch (DbException pE)
			{
				pE.printStackTrace();
			}
		}
		return bRet;
	}

	public static boolean saveInboxItemWithDb(InboxItem pInbox, DbUtils dbUtils) throws DbException
	{
		boolean bRet = false;

		if (pInbox == null || pInbox.getInboxId() <= 0)
			return bRet;

		if(dbUtils!=null)
		{
			dbUtils.saveToTable(pInbox, "InboxItem");
			bRet = true;
		}

		return bRet;
	}

	public static boolean deleteInboxItemsBefore(long inboxId)
	{
		DbUtils dbUtils = ImDbUtils.getImDb();
		if (dbUtils != null)
		{
			try
			{
				Class<InboxItem> itemClass = InboxItem.class;
				// Strictly less than: with 500, row 500 survives and rows 499 and below are
				// deleted.
				WhereBuilder builder = WhereBuilder.create("inbox_id", "<", inboxId);
				dbUtils.delete(itemClass, builder);

				return true;
			} catch (DbException pE)
			{
				pE.printStackTrace();
			}
		}

		return false;
	}

	public static InboxItem findInboxItemByTime(long time)
	{
		DbUtils dbUtils = ImDbUtils.getImDb();
		if (dbUtils != null)
		{
			try
			{
				WhereBuilder builder = WhereBuilder.create("msg_time", "<=", time);
				// Returns the newest row at or before time, so Long.MAX_VALUE yields the newest
				// row overall.
				return dbUtils.findFirst(Selector.from(InboxItem.class).where(builder).orderBy("msg_time", true));
			} catch (DbException pE)
			{
				pE.printStackTrace();
			}
		}

		return null;
	}
}
