/*
 * A Jackson-mapped record of one netdisk entry: dentry_id and parent_id map to id and parentId,
 * and unknown fields are ignored. Items wraps the listing answer.
 */
package com.nd.android.sdp.netdisk.sdk;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * An entry of the netdisk: a folder (type 0) or a file (type 1, with its content's md5 and size).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NetDiskDentry {

    public static final String ROOT_ID = "0";
    public static final int TYPE_DIR = 0;

    @JsonProperty("dentry_id")
    public String id;
    @JsonProperty("parent_id")
    public String parentId;
    public String name;
    public int type;
    public String md5;
    public long size;

    public boolean isDir() {
        // Only type 0 counts as a folder; any other type is treated as a file.
        return type == TYPE_DIR;
    }

    @Override
    public String toString() {
        // A list adapter that draws entries by toString shows folders with a trailing slash, e.g.
        // "docs" of type 0 as "docs/".
        return isDir() ? name + "/" : name;
    }

    /** The server's answer to a listing. */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Items {
        public List<NetDiskDentry> items;
    }
}
