/*
 * Enum singleton that builds avatar URLs from the content-service base URL and hands them to
 * Universal Image Loader for display, cache lookup and cache removal. Every ImageLoader call is
 * skipped while the loader isn't initialized, so calls before setup do nothing or return null. The
 * URL is the cache key, so getAvatarUrl must give the same string in every method for removeCache
 * to reach what displayAvatar stored.
 */
package com.nd.module_im.common.singleton;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nd.smartcan.content.CsManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.util.List;

import nd.sdp.android.im.sdk.im.conversation.Conversation;
import nd.sdp.android.im.sdk.im.enumConst.MessageEntity;

/**
 * The avatars of users, groups and official accounts: GET &lt;content service&gt;/avatars/&lt;id&gt; for a user,
 * /groups/&lt;gid&gt;/avatar for a group, /psp/&lt;uri&gt;/avatar otherwise, loaded by ImageLoader when it is set up.
 */
public enum AvatarManger {
    instance;

    private final DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true).build();

    public String getAvatarUrl(MessageEntity entity, String id) {
        String base = CsManager.getBaseUrl();
        if (entity == MessageEntity.GROUP) {
            return base + "/groups/" + id + "/avatar";
        }
        // A null entity falls into the user branch. For example, PERSON with id "42" gives the
        // base URL plus "/avatars/42?size=" and the SIZE_80 value. Any entity not listed goes to
        // /psp/.
        if (entity == null || entity == MessageEntity.PERSON || entity == MessageEntity.FILE_ASSISTANT) {
            return base + "/avatars/" + id + "?size=" + CsManager.CS_FILE_SIZE.SIZE_80.getSize();
        }
        return base + "/psp/" + id + "/avatar";
    }

    public void displayAvatar(MessageEntity entity, String id, ImageView view, boolean memoryCache) {
        if (view != null && ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().displayImage(getAvatarUrl(entity, id), view, mOptions);
        }
    }

    /** A user's avatar opens the user's details. */
    public void clickAvatar(MessageEntity entity, String id, Context context) {
        // Only a PERSON with a known conversation opens the details screen; other entities and a
        // null context are ignored.
        if (entity != MessageEntity.PERSON || context == null) {
            return;
        }
        Conversation conversation = entity.getConversation(id);
        if (conversation == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClassName(context, "com.nd.module_im.im.activity.FriendDetailActivity");
        intent.putExtra("FRIEND_ID", id);
        intent.putExtra("CONVERSATION_ID", conversation.getDraft());
        // NEW_TASK lets a non-Activity context start the screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** The avatar from the image cache, or null when it isn't loaded. */
    public Bitmap getAvatarBitmap(MessageEntity entity, Context context, String id) {
        if (!ImageLoader.getInstance().isInited()) {
            return null;
        }
        // The memory cache can hold one entry per display size of a URI, and the first one found
        // is returned.
        List<Bitmap> bitmaps = MemoryCacheUtils.findCachedBitmapsForImageUri(getAvatarUrl(entity, id),
                ImageLoader.getInstance().getMemoryCache());
        return bitmaps.isEmpty() ? null : bitmaps.get(0);
    }

    public void removeCache(MessageEntity entity, String id) {
        if (ImageLoader.getInstance().isInited()) {
            String url = getAvatarUrl(entity, id);
            for (String key : ImageLoader.getInstance().getMemoryCache().keys()) {
                // The prefix match removes every size-specific memory entry of the URL; the disk
                // cache is keyed by the bare URL.
                if (key.startsWith(url)) {
                    ImageLoader.getInstance().getMemoryCache().remove(key);
                }
            }
            ImageLoader.getInstance().getDiskCache().remove(url);
        }
    }
}
