// Stands in for the maker's content-service library (com.nd.smartcan.content.model.Dentry): a file entry of the content
// service (id, name, path, times, stored file), its upload with progress, and the search.
package com.nd.smartcan.content.model;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.nd.smartcan.content.CsManager;
import com.nd.smartcan.core.restful.ClientResource;
import com.nd.smartcan.core.restful.ClientResourceUtils;
import com.nd.smartcan.core.restful.ResourceException;
import com.nd.smartcan.datatransfer.listener.IDataProcessListener;
import com.nd.smartcan.frame.exception.DaoException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.UUID;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Dentry {

    @JsonProperty("dentry_id")
    private UUID dentryId;
    @JsonProperty("name")
    private String name;
    @JsonProperty("other_name")
    private String otherName;
    @JsonProperty("path")
    private String path;
    @JsonProperty("scope")
    private int scope;
    @JsonProperty("create_at")
    private long createAt;
    @JsonProperty("update_at")
    private long updateAt;
    @JsonProperty("inode")
    private INode inode;
    @JsonProperty("uid")
    private long uid;

    /** The uploader's user id. */
    public long getUid() {
        return uid;
    }

    public UUID getDentryId() {
        return dentryId;
    }

    public void setDentryId(UUID dentryId) {
        this.dentryId = dentryId;
    }

    public String getName() {
        return name;
    }

    public String getOtherName() {
        return otherName;
    }

    /** The folder of a dentry to upload or list; the full path of a stored one. */
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getCreateAt() {
        return createAt;
    }

    public long getUpdateAt() {
        return updateAt;
    }

    public INode getINode() {
        return inode;
    }

    public static class DentryBuilder {
        private final Dentry dentry = new Dentry();

        public DentryBuilder setName(String name) {
            dentry.name = name;
            return this;
        }

        public DentryBuilder setOtherName(String otherName) {
            dentry.otherName = otherName;
            return this;
        }

        public DentryBuilder setScope(int scope) {
            dentry.scope = scope;
            return this;
        }

        public DentryBuilder setPath(String path) {
            dentry.path = path;
            return this;
        }

        /** The stored file the dentry is to name (its md5), for an upload with no local file. */
        public DentryBuilder setINode(INode inode) {
            dentry.inode = inode;
            return this;
        }

        public Dentry build() {
            return dentry;
        }
    }

    /**
     * Uploads the local file as this dentry (in its path, or at extendData's file path) on the calling thread; the
     * listener hears the start, the progress of each 8 KB sent, then the failure (a DaoException with the status) or
     * the stored dentry, whose fields this dentry then takes. With no local file, a dentry whose inode names an md5
     * is made by the content service from the content it holds with that md5 (nothing is sent).
     */
    public void upload(String localPath, ExtendUploadData extendData, Context context, UUID session,
                       IDataProcessListener listener) {
        String remotePath = extendData != null && extendData.getFilePath() != null ? extendData.getFilePath()
                : path + "/" + name;
        listener.onNotifyBeginExecute(remotePath, localPath, false);
        File file = new File(localPath);
        boolean byMd5 = !file.isFile() && inode != null;
        HttpURLConnection conn = null;
        try {
            String url = CsManager.getBaseUrl() + "/upload?session=" + encode(session) + "&path=" + encode(path)
                    + "&name=" + encode(name) + "&other_name=" + encode(otherName) + "&scope=" + scope
                    + "&expire_days=" + (extendData == null ? 0 : extendData.getExpireDays())
                    + "&file_path=" + encode(extendData == null ? null : extendData.getFilePath())
                    + "&uid=" + uploaderUid() + (byMd5 ? "&md5=" + encode(inode.getMd5()) : "");
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            long total = byMd5 ? 0 : file.length();
            conn.setFixedLengthStreamingMode(total);
            try (InputStream in = byMd5 ? new ByteArrayInputStream(new byte[0]) : new FileInputStream(file);
                 OutputStream out = conn.getOutputStream()) {
                byte[] buffer = new byte[8192];
                long now = 0;
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    now += n;
                    listener.onNotifyProgress(remotePath, localPath, false, now, total);
                }
            }
            int code = conn.getResponseCode();
            String answer = read(code >= 400 ? conn.getErrorStream() : conn.getInputStream());
            if (code >= 300) {
                throw new DaoException(code, answer);
            }
            Dentry stored = ClientResourceUtils.stringToObj(answer, Dentry.class);
            dentryId = stored.dentryId;
            name = stored.name;
            otherName = stored.otherName;
            path = stored.path;
            createAt = stored.createAt;
            updateAt = stored.updateAt;
            inode = stored.inode;
            listener.onNotifyPostExecute(remotePath, localPath, false, this);
        } catch (IOException | ResourceException e) {
            listener.onNotifyPostFail(remotePath, localPath, false, new DaoException(0, String.valueOf(e)));
        } catch (DaoException e) {
            listener.onNotifyPostFail(remotePath, localPath, false, e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * The dentries under path whose name holds the keyword (given URL-encoded), passing the filter, in the order, at
     * most size of them; extraQuery adds query parameters.
     */
    public static DentryList search(String path, String dentryId, String name, String filter, String sort, int size,
                                    UUID session, Map<String, String> extraQuery) throws DaoException {
        StringBuilder url = new StringBuilder(CsManager.getBaseUrl()).append("/dentries/actions/search?session=")
                .append(encode(session)).append("&path=").append(encode(path)).append("&dentry_id=")
                .append(encode(dentryId)).append("&name=").append(name == null ? "" : name).append("&$filter=")
                .append(encode(filter)).append("&$orderby=").append(encode(sort)).append("&$limit=").append(size);
        if (extraQuery != null) {
            for (Map.Entry<String, String> e : extraQuery.entrySet()) {
                url.append('&').append(encode(e.getKey())).append('=').append(encode(e.getValue()));
            }
        }
        try {
            return new ClientResource(url.toString()).get(DentryList.class);
        } catch (ResourceException e) {
            throw new DaoException(e.getStatus(), e.getMessage(), e);
        }
    }

    /** The value URL-encoded; null gives "". */
    private static long uploaderUid() {
        com.nd.smartcan.accountclient.CurrentUser user = com.nd.smartcan.accountclient.UCManager.getInstance().getCurrentUser();
        return user == null ? 0 : user.getUser().getUid();
    }

    public static String encode(Object value) {
        try {
            return value == null ? "" : URLEncoder.encode(value.toString(), "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
