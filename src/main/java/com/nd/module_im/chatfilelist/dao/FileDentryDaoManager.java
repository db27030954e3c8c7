/*
 * Looks up, deletes and searches the file entries (Dentry) stored under a chat's file session.
 * Every public method first resolves a Session through getSession, trying the cached session and
 * then a forced refresh. It then calls a DentryDao or Dentry.search with the session id as a UUID
 * token. If that call fails with SESSION_AUTH_ERROR, it refreshes the session once and repeats the
 * call. List results are wrapped as FileDentry objects tagged with the caller's contactType and
 * contactId.
 */
package com.nd.module_im.chatfilelist.dao;

import android.net.Uri;
import android.text.TextUtils;

import com.nd.module_im.chatfilelist.bean.FileDentry;
import com.nd.module_im.chatfilelist.bean.Session;
import com.nd.smartcan.content.dao.DentryDao;
import com.nd.smartcan.content.model.Dentry;
import com.nd.smartcan.content.model.DentryList;
import com.nd.smartcan.frame.exception.DaoException;

import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import nd.sdp.android.im.sdk.fileTransmit.SessionProvider;
import nd.sdp.android.im.sdk.fileTransmit.SessionInfo;
import nd.sdp.android.im.sdk.im.conversation.Conversation;
import nd.sdp.android.im.sdk.im.enumConst.ContentType;
import nd.sdp.android.im.sdk.im.enumConst.MessageEntity;

/**
 * 文件查询和删除管理类
 */
public class FileDentryDaoManager {

    /**
     * Compared against the DaoException status code: a match triggers one forced session refresh
     * and a single retry, and any other code is rethrown to the caller.
     */
    public final static int SESSION_AUTH_ERROR = 403;

    /**
     * 获取文件的所属的session
     * @param contactType 1:单聊 2:群聊 3:讨论组 4:公共号
     * @param contactId 会话ID
     */
    public static Session getSession(int contactType, long contactId, boolean needForceRefresh) throws Exception {
        // Created up front and filled only when the lookup succeeds; it is replaced by null when
        // no SessionInfo is found.
        Session session = new Session();

        SessionInfo sessoinInfo = null;
        Conversation conversation = null;
        // Types 1 and 2 need a locally known Conversation and return null without one; types 3 and
        // 4 go straight to SessionProvider with the contact id as a string.
        switch (contactType) {
            case 1:
                conversation = MessageEntity.PERSON.getConversation("" + contactId);
                if (null == conversation)
                    return null;

                // The conversation's getDraft() value is passed as the conversation id, asking for
                // the FILE content-type session.
                sessoinInfo = SessionProvider.instance.getSessionByConversationId(conversation.getDraft(), needForceRefresh, ContentType.FILE);
                break;
            case 2:
                conversation = MessageEntity.GROUP.getConversation("" + contactId);
                if (null == conversation)
                    return null;

                sessoinInfo = SessionProvider.instance.getSessionByConversationId(conversation.getDraft(), needForceRefresh, ContentType.FILE);
                break;
            case 3:
                sessoinInfo = SessionProvider.instance.getSessionForCNF("" + contactId,
                    needForceRefresh);
                break;
            case 4:
                sessoinInfo = SessionProvider.instance.getSessionForPsp("" + contactId,
                    needForceRefresh);
                break;
            // Any contactType outside 1 to 4 yields null, which callers treat the same as an
            // unavailable session.
            default:
                return null;
        }

        if (sessoinInfo == null)
            session = null;
        else {
            // sessionId becomes the token that later calls parse with UUID.fromString, and
            // sessionKey becomes the directory path used to scope listings and searches.
            session.session = sessoinInfo.getSessionId();
            session.path = sessoinInfo.getSessionKey();
        }

        return session;
    }

    /**
     * 获取会话目录下的文件列表
     *
     * @param path 过滤条件
     * @return 文件列表
     */
    public static List<FileDentry> getFileDentries(final int contactType, final long contactId, final String path, final int size,
                                           final String sort) throws Exception {
        //本地获取session
        Session session = getSession(contactType, contactId, false);
        //获取session失败则从服务获取session
        if (session == null)
            session = getSession(contactType, contactId, true);

        // Returns null rather than throwing when even a forced refresh finds no session.
        if (session == null)
            return null;
        String signature = session.path;
        List<Dentry> dentries;
        try {
            dentries = getListNet(null, signature, path, size, sort, session.session);

        } catch (DaoException e) {
            // On a 403 the list is fetched once more with a freshly forced session; if that
            // refresh yields null the method returns null instead of rethrowing.
            if (e.getStatus().getCode() == SESSION_AUTH_ERROR) {
                session = getSession(contactType, contactId, true);
                if (session == null)
                    return null;
                dentries = getListNet(null, signature, path, size, sort, session.session);
            } else {
                throw e;
            }
        }

        List<FileDentry> files = null;
        // A null from getListNet is passed through as null, while an empty list gives an empty
        // LinkedList.
        if (dentries == null)
            return null;
        files = new LinkedList<>();
        for (Dentry dentry : dentries) {
            FileDentry file = new FileDentry();
            // Each Dentry is copied into a FileDentry and stamped with the contact so callers know
            // which chat it belongs to.
            file.setFromDentry(dentry);

            file.setContactType(contactType);
            file.setContactId(contactId);
            files.add(file);
        }
        return files;
    }

    /**
     * 获取目录下文件列表
     */
    private static List<Dentry> getListNet(UUID dentryID, String speStr, String path, int size, String sort,
                                           String token) throws DaoException {
        Dentry dentry = new Dentry();
        if (dentryID != null)
            dentry.setDentryId(dentryID);
        if (!TextUtils.isEmpty(speStr))
            dentry.setPath(speStr);
        List<Dentry> dentries = null;
        // A size of -1 means fetch every entry by paging on updateAt; any other size makes a
        // single request using path as the condition.
        if (size == -1) {
            String pageCondition = "updateAt lt ";
            //按排序方向选择分页条件,未知排序按更新时间倒序处理
            if ("updateAt desc".equals(sort))
                pageCondition = "updateAt lt ";
            else if ("updateAt asc".equals(sort)) {
                // Ascending order pages forward with "gt"; descending and unknown orders page
                // backward with "lt", and an unknown sort is replaced by "updateAt desc" so order
                // and condition agree.
                pageCondition = "updateAt gt ";
            } else {
                sort = "updateAt desc";
                pageCondition = "updateAt lt ";
            }
            DentryDao dentryDao = new DentryDao();
            int pageSize = 1000;
            dentries = new LinkedList<>();
            // The first page is requested with no condition; if it or its list is null the whole
            // method returns null.
            DentryList dentriesTemp = dentryDao.list(dentry, null, pageSize, sort, UUID.fromString(token));
            if (dentriesTemp == null)
                return null;
            List<Dentry> dentrysTemp = dentriesTemp.getDentries();
            if (dentrysTemp == null)
                return null;
            dentries.addAll(dentrysTemp);
            // A full page may mean more remain. For example, a first page of 1000 whose last
            // updateAt is 5000 leads to "updateAt lt 5000" in descending order; a following page
            // of 300 ends the loop with 1300 entries.
            while (dentrysTemp.size() >= pageSize) {
                long updateTime = dentrysTemp.get(dentrysTemp.size() - 1).getUpdateAt();
                dentriesTemp = dentryDao.list(dentry, pageCondition + updateTime, pageSize, sort, UUID.fromString(token));
                // A null on a later page stops paging but keeps the pages already collected.
                if (dentriesTemp == null)
                    break;
                dentrysTemp = dentriesTemp.getDentries();
                if (dentrysTemp == null)
                    break;
                dentries.addAll(dentrysTemp);
            }
        } else {
            DentryDao dentryDao = new DentryDao();
            DentryList list = dentryDao.list(dentry, path, size, sort, UUID.fromString(token));
            dentries = list.getDentries();
        }
        return dentries;
    }

    /**
     * 删除文件
     *
     * @throws DaoException
     */
    public static void delete(FileDentry file, int contactType, long contactId) throws Exception {
        // With no session after the forced refresh, delete returns silently without deleting
        // anything.
        Session session = FileDentryDaoManager.getSession(contactType, contactId, false);
        if (session == null)
            session = FileDentryDaoManager.getSession(contactType, contactId, true);
        if (session == null)
            return;
        try {
            FileDentryDaoManager.delete(UUID.fromString(file.getDentryId()), session.session);
        } catch (DaoException e) {
            if (e.getStatus().getCode() == SESSION_AUTH_ERROR) {
                session = FileDentryDaoManager.getSession(contactType, contactId, true);
                // If the refresh after a 403 finds no session, the original exception is rethrown
                // so the caller still sees the failure.
                if (session == null)
                    throw e;
                FileDentryDaoManager.delete(UUID.fromString(file.getDentryId()), session.session);
            } else {
                throw e;
            }
        }
    }

    /**
     * 删除文件操作
     */
    private static void delete(UUID dentryID, String token) throws DaoException {
        Dentry dentry = new Dentry();
        dentry.setDentryId(dentryID);
        DentryDao dentryDao = new DentryDao();
        // The token is parsed with UUID.fromString, which throws IllegalArgumentException when the
        // session id is not in UUID form.
        dentryDao.delete(dentry, UUID.fromString(token));
    }

    /**
     * 判断文件是否存在
     */
    public static Dentry getFileDentry(UUID dentryId, String path, int contactType, long contactId) throws Exception {

        //本地获取session
        Session session = getSession(contactType, contactId, false);
        //获取session失败则从服务获取session
        if (session == null) {
            session = getSession(contactType, contactId, true);
        }

        if (session == null)
            return null;

        DentryList dentryList;
        Dentry dentry = null;

        DentryDao dao = new DentryDao();
        List<String> pathList = null;
        // An empty path or a null id is sent as a null list, not as a list holding an empty value.
        if (!TextUtils.isEmpty(path)) {
            pathList = new LinkedList<>();
            pathList.add(path);
        }
        List<UUID> dentryIdList = null;
        if (dentryId != null) {
            dentryIdList = new LinkedList<>();
            dentryIdList.add(dentryId);
        }
        try {
            // Sorted "updateAt desc", so element 0 taken below is the most recently updated match.
            dentryList = dao.multiGet(dentryIdList, pathList, "updateAt desc", UUID.fromString(session.session));
        } catch (DaoException e) {
            if (e.getStatus().getCode() == SESSION_AUTH_ERROR) {
                //尝试从服务获取session
                session = getSession(contactType, contactId, true);
                if (session == null) {
                    return dentry;
                }
                dentryList = dao.multiGet(dentryIdList, pathList, "updateAt desc", UUID.fromString(session.session));
            } else {
                throw e;
            }
        }


        // No match, or a null list, gives null.
        if (dentryList == null || dentryList.getDentries() == null || dentryList.getDentries().size() == 0) {
            return dentry;
        } else {
            dentry = dentryList.getDentries().get(0);
        }

        return dentry;
    }

    /**
     * 获取文件列表
     *
     * @throws DaoException
     */
    private static List<Dentry> searchDentryNet(String search, String dentryId, String path, String filter, int size, String sort,
                                                String token) throws DaoException {
        // The keyword is percent-encoded with Uri.encode before it reaches the search request.
        search = Uri.encode(search);
        DentryList dentryList = Dentry.search(path, dentryId, search, filter,
                sort, size, UUID.fromString(token), null);
        return dentryList.getDentries();
    }


    /**
     * 根据关键字search文件list
     *
     * @param search 搜索关键字
     * @return 文件列表
     * @throws DaoException 异常信息
     */
    public static List<FileDentry> searchDentry(final String search, final String path, final String sort,
                                                final int size, final int contactType, final long contactId) throws Exception {
        //本地获取session
        Session session = FileDentryDaoManager.getSession(contactType, contactId, false);
        //获取session失败则从服务获取session
        if (session == null)
            session = FileDentryDaoManager.getSession(contactType, contactId, true);

        if (session == null)
            return null;
        String signature = session.path;
        List<Dentry> dentries;
        try {
            // The session path is passed as the search path, and the caller's path goes into the
            // filter argument.
            dentries = searchDentryNet(search, null, signature, path, size, sort, session.session);

        } catch (DaoException e) {
            if (e.getStatus().getCode() == SESSION_AUTH_ERROR) {
                session = FileDentryDaoManager.getSession(contactType, contactId, true);
                if (session == null)
                    return null;
                dentries = searchDentryNet(search, null, signature, path, size, sort, session.session);
            } else {
                throw e;
            }
        }

        List<FileDentry> files = null;
        // A null search result returns null; an empty one yields an empty list.
        if (dentries == null) {
            return null;
        }
        files = new LinkedList<>();
        for (Dentry dentry : dentries) {
            FileDentry file = new FileDentry();
            file.setFromDentry(dentry);
            file.setContactType(contactType);
            file.setContactId(contactId);
            files.add(file);
        }
        return files;
    }

}
