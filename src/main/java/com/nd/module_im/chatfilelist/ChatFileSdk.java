package com.nd.module_im.chatfilelist;

import com.nd.module_im.chatfilelist.bean.FileDentry;
import com.nd.module_im.chatfilelist.bean.Session;
import com.nd.module_im.chatfilelist.dao.FileDentryDaoManager;
import com.nd.module_im.chatfilelist.interfaces.IUpload;
import com.nd.module_im.chatfilelist.interfaces.impl.Upload;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Entry to the files of the chats (contact type 1 person, 2 group, 3 conference, 4 official
 * account): the lists on the content service, kept as the last fetched for use without network,
 * and the upload.
 */
public final class ChatFileSdk {
    private static final ChatFileSdk sInstance = new ChatFileSdk();
    private final FileList mFileList = new FileList();
    private final IUpload mUpload = new Upload();

    private ChatFileSdk() {
    }

    public static ChatFileSdk getInstance() {
        return sInstance;
    }

    public FileList getFileList() {
        return mFileList;
    }

    public IUpload getUpload(int contactType) {
        return mUpload;
    }

    /**
     * The lists of a chat's files. Lists fetched from the server are kept per chat (the first page
     * replaces, later pages add), and the "Local" calls answer from them.
     */
    public static final class FileList {
        private final Map<String, List<FileDentry>> mLocal = new HashMap<>();

        private static String key(int contactType, long contactId) {
            return contactType + "_" + contactId;
        }

        public synchronized List<FileDentry> getFileDentryAllListLocal(int contactType, long contactId) {
            List<FileDentry> list = mLocal.get(key(contactType, contactId));
            return list == null ? new ArrayList<FileDentry>() : new ArrayList<>(list);
        }

        public List<FileDentry> getFileDentryListNet(String filter, int size, String sort, int contactType, long contactId) throws Exception {
            List<FileDentry> list = FileDentryDaoManager.getFileDentries(contactType, contactId, filter, size, sort);
            if (list == null) {
                list = new ArrayList<>();
            }
            keep(contactType, contactId, list, filter != null);
            return list;
        }

        public List<FileDentry> getFileDentryAllListNet(int contactType, long contactId) throws Exception {
            return getFileDentryListNet(null, -1, "updateAt desc", contactType, contactId);
        }

        public boolean deleteFileDentry(FileDentry file, int contactType, long contactId) throws Exception {
            FileDentryDaoManager.delete(file, contactType, contactId);
            synchronized (this) {
                List<FileDentry> list = mLocal.get(key(contactType, contactId));
                if (list != null) {
                    for (int i = list.size() - 1; i >= 0; i--) {
                        if (list.get(i).getDentryId().equals(file.getDentryId())) {
                            list.remove(i);
                        }
                    }
                }
            }
            return true;
        }

        public List<FileDentry> search(String search, String filter, int size, String sort, int contactType, long contactId) throws Exception {
            List<FileDentry> list = FileDentryDaoManager.searchDentry(search, filter, sort, size, contactType, contactId);
            return list == null ? new ArrayList<FileDentry>() : list;
        }

        /** Files of the kept list whose name holds the keyword (any case). */
        public List<FileDentry> searchAllLocal(String search, int contactType, long contactId) {
            List<FileDentry> found = new ArrayList<>();
            String key = search.toLowerCase(Locale.getDefault());
            for (FileDentry file : getFileDentryAllListLocal(contactType, contactId)) {
                if (file.getName() != null && file.getName().toLowerCase(Locale.getDefault()).contains(key)) {
                    found.add(file);
                }
            }
            return found;
        }

        public Session getSession(int contactType, long contactId, boolean needForceRefresh) throws Exception {
            return FileDentryDaoManager.getSession(contactType, contactId, needForceRefresh);
        }

        private synchronized void keep(int contactType, long contactId, List<FileDentry> list, boolean append) {
            List<FileDentry> kept = mLocal.get(key(contactType, contactId));
            if (kept == null || !append) {
                kept = new ArrayList<>();
                mLocal.put(key(contactType, contactId), kept);
            }
            kept.addAll(list);
        }
    }
}
