/*
 * A singleton holding the logged-in uid. onLogin must run before any call, since every request is
 * built by resource, which needs that uid to form the server address plus /users/<uid> plus the
 * path. The four operations are a GET listing, a POST create, a PATCH rename and a POST quick
 * upload, each sending a map body from body().
 */
package com.nd.android.sdp.netdisk.sdk;

import android.content.Context;

import com.nd.smartcan.core.restful.ClientResource;
import com.nd.smartcan.core.restful.ResourceException;
import com.nd.smartcan.core.restful.Status;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The netdisk of the signed-in user on the netdisk server (NetDiskConfig): list a folder, create a folder, rename an
 * entry, save a file that the content service already holds by its md5. The calls block: run them off the main thread.
 */
public enum NetDiskSdk {
    instance;

    private volatile String mUid;

    public void onLogin(String uid, Context context) {
        NetDiskSdkGlobalParam.setContext(context);
        mUid = uid;
    }

    public void onLogout() {
        // After logout every call fails in resource with status 401 until the next onLogin.
        mUid = null;
    }

    /** The user whose netdisk this is, null when nobody is logged in. */
    public String getUid() {
        return mUid;
    }

    public List<NetDiskDentry> list(String parentId) throws ResourceException {
        ClientResource resource = resource("/dentries?parent_id=${parent}");
        resource.bindArgument("parent", parentId);
        NetDiskDentry.Items items = resource.get(NetDiskDentry.Items.class);
        // A null answer and a null items field both become an empty list, so callers never get
        // null.
        return items == null || items.items == null ? new ArrayList<NetDiskDentry>() : items.items;
    }

    public NetDiskDentry createFolder(String parentId, String name) throws ResourceException {
        return resource("/dentries").post(body(parentId, name, null), NetDiskDentry.class);
    }

    public NetDiskDentry rename(String dentryId, String newName) throws ResourceException {
        ClientResource resource = resource("/dentries/${id}");
        resource.bindArgument("id", dentryId);
        return resource.patch(body(null, newName, null), NetDiskDentry.class);
    }

    public NetDiskDentry quickUpload(String parentId, String md5, String name) throws ResourceException {
        return resource("/dentries/actions/quick_upload").post(body(parentId, name, md5), NetDiskDentry.class);
    }

    private ClientResource resource(String path) throws ResourceException {
        // Read once into a local, so a logout on another thread between the check and the binding
        // can't bring in null.
        String uid = mUid;
        if (uid == null) {
            throw new ResourceException(new Status(401, "not logged in to the netdisk"));
        }
        // E.g. uid "42" and list("0") give the server address followed by
        // /users/${uid}/dentries?parent_id=${parent}, with the two placeholders bound to 42 and 0.
        ClientResource resource = new ClientResource(NetDiskConfig.INSTANCE.getServer() + "/users/${uid}" + path);
        resource.bindArgument("uid", uid);
        return resource;
    }

    private static Map<String, String> body(String parentId, String name, String md5) {
        // Insertion order is kept: parent_id, name, md5. createFolder sends no md5, rename sends
        // only the name, and quickUpload sends all three; name goes in even when null.
        Map<String, String> body = new LinkedHashMap<>();
        if (parentId != null) {
            body.put("parent_id", parentId);
        }
        body.put("name", name);
        if (md5 != null) {
            body.put("md5", md5);
        }
        return body;
    }
}
