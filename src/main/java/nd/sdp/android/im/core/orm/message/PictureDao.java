/*
 * Keeps the pictures table of picture and video messages in step with the message store.
 * toKeyMessage turns a picture or video message into a PictureRecord, saveKeyMessage stores it,
 * and the delete and remove methods take rows away by message or by whole conversation. Building a
 * record for a picture message first deletes the rows already stored for that message, so a later
 * save leaves one fresh row instead of adding copies. queryKeyMessages reads a conversation's rows
 * back and can narrow them with a MessageFilter2. Methods without a DbUtils argument use the
 * shared ImDbUtils.getImDb() database, while deleteKeyMessageInDb and removeKeyMessage act on the
 * handle the caller passes and let DbException reach the caller.
 */
package nd.sdp.android.im.core.orm.message;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import nd.sdp.android.im.core.im.fileImpl.PictureFileImpl;
import nd.sdp.android.im.core.im.fileImpl.VideoFileImpl;
import nd.sdp.android.im.core.im.messageImpl.PictureMessageImpl;
import nd.sdp.android.im.core.im.messageImpl.PictureRecord;
import nd.sdp.android.im.core.im.messageImpl.VideoMessageImpl;
import nd.sdp.android.im.core.im.util.AudioFileUtils;
import nd.sdp.android.im.core.orm.ImDbUtils;
import nd.sdp.android.im.core.orm.frame.DbUtils;
import nd.sdp.android.im.core.orm.frame.exception.DbException;
import nd.sdp.android.im.core.orm.frame.sqlite.Selector;
import nd.sdp.android.im.core.orm.frame.sqlite.WhereBuilder;
import nd.sdp.android.im.sdk.im.enumConst.RecallFlag;
import nd.sdp.android.im.sdk.im.message.ISDPMessage;

/**
 * pictures表（图片、视频消息的关键信息）的操作接口
 */
public final class PictureDao {

	/**
	 * Caller-supplied test for queryKeyMessages; a record for which accept returns false is left
	 * out of the result.
	 */
	public static interface MessageFilter2 {
		public boolean accept(PictureRecord record);
	}

	public final static String getTableName() {
		return "pictures";
	}

	/**
	 * 删除pictures表中的关键信息
	 * 
	 * @param message
	 *            消息内容。 传null代表删除整个会话；{@link PictureMessageImpl}和{@link VideoMessageImpl}之外的消息不处理
	 * @param conversationId
	 *            会话Id。
	 * @param isNeedDeleteLocal
	 *            未使用。
	 * @return 执行结果
	 */
	public static boolean deleteKeyMessage(final ISDPMessage message,
			final String conversationId, final boolean isNeedDeleteLocal) {
		// Stays false on every early return and on a DbException, so true means the delete
		// statement ran without error, not that any row was removed.
		boolean ret = false;
		// A null message means delete the whole conversation, so only non-null messages of other
		// types are rejected here.
		if (message != null && !(message instanceof PictureMessageImpl)
				&& !(message instanceof VideoMessageImpl)) {
			return ret;
		}

		final DbUtils dbUtils = ImDbUtils.getImDb();

		// With neither a message nor a conversation id there is nothing to select rows by.
		if (TextUtils.isEmpty(conversationId) && message == null) {
			return ret;
		}

		try {
			WhereBuilder where;

			// Whole-conversation delete, keyed on conversationId alone.
			if (message == null) {
				where = WhereBuilder
						.create("conversationId", "=",
								conversationId);
			} else {
				// At least one conversation id must be present, yet the where clause built below
				// matches on pictureId alone: any row whose pictureId contains the local message
				// id.
				if (TextUtils.isEmpty(conversationId)
						&& TextUtils.isEmpty(message.getConversationId())) {
					return ret;
				}

				where = WhereBuilder.create("pictureId", "like",
						"%" + message.getLocalMsgID() + "%");
			}
			dbUtils.deleteByWhere(PictureRecord.class, where, getTableName());
			ret = true;
		} catch (DbException e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Needs a message and matches on both conversationId and a pictureId containing the local id;
	 * unlike deleteKeyMessage it lets DbException propagate to the caller.
	 */
	public static boolean deleteKeyMessageInDb(
			final ISDPMessage message, final DbUtils db) throws DbException {
		boolean ret = false;
		if (message == null) {
			return ret;
		}

		if (!(message instanceof PictureMessageImpl)
				&& !(message instanceof VideoMessageImpl)) {
			return ret;
		}

		final WhereBuilder where = WhereBuilder
				.create("conversationId", "=",
						message.getConversationId())
				.and("pictureId", "like",
						"%" + message.getLocalMsgID() + "%");

		db.deleteByWhere(PictureRecord.class, where, getTableName());
		ret = true;

		return ret;
	}

	/**
	 * 查询会话内的关键信息，按时间升序
	 * 
	 * @param conversationId
	 *            会话Id。
	 * @param filter
	 *            过滤器，为null时不过滤
	 * @return 查询结果，出错时为null
	 */
	@Nullable
	public static List<PictureRecord> queryKeyMessages(String conversationId,
			final MessageFilter2 filter) {
		final DbUtils dbUtils = ImDbUtils.getImDb();
		try {
			List<PictureRecord> list = dbUtils.findAll(Selector.from(
					PictureRecord.class, getTableName())
					.where("conversationId", "=",
							conversationId).orderBy("time", false),
					getTableName());

			// A null filter returns the query result unchanged, and a null or empty list is
			// returned as is.
			if (filter == null || list == null || list.isEmpty()) {
				return list;
			}

			// Filtering builds a new list and keeps the order the query returned.
			List<PictureRecord> ret = new ArrayList<PictureRecord>();
			for (PictureRecord item : list) {
				if (filter.accept(item)) {
					ret.add(item);
				}
			}

			return ret;
		} catch (DbException e) {
			e.printStackTrace();
		}

		// Reached only after a DbException; null here, as opposed to an empty list, marks a failed
		// query.
		return null;
	}

	/**
	 * 存入关键消息到数据库
	 */
	public static void saveKeyMessage(ISDPMessage message) {
		// toKeyMessage yields null for recalled messages, other message types and incomplete
		// pictures or videos, and such messages are not stored.
		PictureRecord picRecord = toKeyMessage(message);
		if (picRecord == null) {
			return;
		}
		DbUtils imDb = ImDbUtils.getImDb();
		if (imDb == null) {
			return;
		}
		try {
			ImDbUtils.getImDb().save(picRecord, getTableName());
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 从pictures表中移除
	 */
	public static void removeKeyMessage(ISDPMessage message, DbUtils db)
			throws DbException {
		if (message == null || db == null) {
			return;
		}
		// toKeyMessage is called to rebuild the record; for a picture message it also runs
		// deleteKeyMessage on the shared database before db.delete runs on the passed handle.
		PictureRecord picRecord = toKeyMessage(message);
		if (picRecord == null) {
			return;
		}
		db.delete(picRecord, getTableName());
	}

	public static PictureRecord toKeyMessage(final ISDPMessage message) {
		if (message == null) {
			return null;
		}

		// Messages whose recall flag is RECALL_RECEIVED or RECALL_SUCCESS get no record.
		int recallFlag = message.getRecallFlag();
		if (recallFlag == RecallFlag.RECALL_RECEIVED.getValue()
				|| recallFlag == RecallFlag.RECALL_SUCCESS.getValue()) {
			return null;
		}
		// The runtime type picks the builder; any other ISDPMessage yields null.
		if (message instanceof PictureMessageImpl) {
			return buildPictureKeyMessage((PictureMessageImpl) message);
		} else if (message instanceof VideoMessageImpl) {
			return buildVideoKeyMessage((VideoMessageImpl) message);
		} else {
			return null;
		}

	}

	private static PictureRecord buildPictureKeyMessage(
			PictureMessageImpl message) {
		if (message == null) {
			return null;
		}
		String msgId = message.getLocalMsgID();
		if (TextUtils.isEmpty(msgId)) {
			return null;
		}

		// 先删除
		deleteKeyMessage(message, message.getConversationId(), true);

		PictureRecord picRecord = new PictureRecord();
		PictureFileImpl oriPicture = message.getOriPicture();
		if (oriPicture == null) {
			return null;
		}
		String oriUrl = oriPicture.getUrl();
		if (!TextUtils.isEmpty(oriUrl) && oriUrl.startsWith("smiley://")) {
			return null;
		}
		// The url fills both url and thumb, and the path fills both path and thumbPath, so picture
		// rows have thumb equal to url, the condition PathUpgrade selects on.
		String oriDentryId = oriPicture.getUrl();
		String oriPath = oriPicture.getPath();
		long oriSize = oriPicture.getFilesize();
        String oriMd5 = oriPicture.getMd5();
        String oriName = oriPicture.getName();

		picRecord.setPictureId(msgId);
		picRecord.setUrl(oriDentryId);
		picRecord.setConversationId(message.getConversationId());
		picRecord.setTime(message.getTime());

        picRecord.setName(oriName);
		picRecord.setPath(oriPath);
		picRecord.setThumb(oriDentryId);
		picRecord.setThumbPath(oriPath);
		picRecord.setSize(oriSize);
        picRecord.setMd5(oriMd5);
        // Stored as an integer flag: 1 when isFullImage is true, else 0.
        picRecord.setHasOrigin(oriPicture.isFullImage() ? 1 : 0);

		return picRecord;
	}

	private static PictureRecord buildVideoKeyMessage(VideoMessageImpl message) {
		if (message == null) {
			return null;
		}
		String msgId = message.getLocalMsgID();
		if (TextUtils.isEmpty(msgId)) {
			return null;
		}

		PictureFileImpl thumb = message.getThumb();
		VideoFileImpl videoFile = (VideoFileImpl) message.getVideoFile();
		// Both the thumbnail and the video file are required.
		if (thumb == null || videoFile == null) {
			return null;
		}

		// Unlike the picture builder, no stored rows are deleted first.
		PictureRecord picRecord = new PictureRecord();

		picRecord.setPictureId(msgId);
		picRecord.setThumb(thumb.getUrl());
		picRecord.setThumbPath(thumb.getPath());

		picRecord.setUrl(videoFile.getUrl());

        String name = videoFile.getName();
        // Fallback name from the message id, e.g. id abc gives abc.mp4, the same form
        // UrlNameUpgrade writes into old rows.
        if (TextUtils.isEmpty(name)) {
            name = msgId + ".mp4";
        }
        picRecord.setName(name);
		picRecord.setPath(videoFile.getPath());
		picRecord.setSize(videoFile.getFilesize());
        picRecord.setMd5(videoFile.getMd5());

		picRecord.setConversationId(message.getConversationId());
		picRecord.setTime(message.getTime());

		return picRecord;
	}

    /**
     * 判断文件名是否是mp4文件
     * @param filename 文件名
     * @return 是否为mp4文件
     */
    public static boolean isMp4Name(String filename){
        // The extension is compared without case, so clip.MP4 gives true; a null or empty
        // extension gives false.
        String ext = AudioFileUtils.getExtensionName(filename);
        return !TextUtils.isEmpty(ext) && ext.equalsIgnoreCase("mp4");
    }

    /**
     * 判断文件名是否是gif文件
     * @param filename 文件名
     * @return 是否为gif文件
     */
    public static boolean isGifName(String filename){
        // Same test as isMp4Name, for gif.
        String ext = AudioFileUtils.getExtensionName(filename);
        return !TextUtils.isEmpty(ext) && ext.equalsIgnoreCase("gif");
    }

    /**
     * Moves every pictures row from one conversation id to another with one raw UPDATE on the
     * shared database; a DbException is printed and dropped.
     */
    public static void updateConversationId(final String oriConversationId, final String targetConversationId) {
        DbUtils modelDb = ImDbUtils.getImDb();
        if (modelDb != null) {
            // String.valueOf turns a null id into the text null, and doubling quotes turns a'b
            // into a''b inside the literal.
            try {
                // 单引号转义，防止拼接的会话Id破坏SQL
                modelDb.execNonQuery("update pictures set conversationId = '" + String.valueOf(targetConversationId).replace("'", "''") + "' where conversationId = '" + String.valueOf(oriConversationId).replace("'", "''") + "'");
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }
}
