/*
 * Creates one ContactCache per ContactCacheType at start and keeps them for the whole process.
 * Callers get a display name stream that shows the key at once and replaces it with the real name
 * when a provider loads it. A MyGroups observer registered in the constructor keeps the group
 * cache current. getDisplayName and getDisplayNameExceptKey both read getDisplayNameValue; the
 * first keeps the key emission and the second drops it.
 */
package com.nd.module_im.contactCache;

import android.text.TextUtils;

import com.nd.android.mycontact.common.UserHelper;
import com.nd.module_im.contactCache.exception.ContactProviderException;
import com.nd.module_im.contactCache.impl.AgentDisplayNameImpl;
import com.nd.module_im.contactCache.impl.PspProviderImpl;
import com.nd.module_im.contactCache.impl.UserProviderImpl;
import com.nd.smartcan.accountclient.core.User;

import java.util.EnumMap;
import java.util.Map;

import nd.sdp.android.im.contact.psp.bean.OfficialAccountDetail;
import nd.sdp.android.im.core.agent.AgentUser;
import nd.sdp.android.im.core.agent.AgentUserCache;
import nd.sdp.android.im.core.utils.StringUtils2;
import nd.sdp.android.im.sdk.group.Group;
import nd.sdp.android.im.sdk.group.GroupChangedAdapter;
import nd.sdp.android.im.sdk.group.MyGroups;
import rx.Observable;
import rx.functions.Func1;

/**
 * The contact caches of each type and the display names read from them.
 */
public final class ContactCacheManager {
    private static final ContactCacheManager INSTANCE = new ContactCacheManager();

    /**
     * The constructor fills all four types, so getCache never returns null for a ContactCacheType.
     */
    private final Map<ContactCacheType, ContactCache> mCaches = new EnumMap<>(ContactCacheType.class);

    private ContactCacheManager() {
        mCaches.put(ContactCacheType.USER, new ContactCache(new UserProviderImpl(), new IContactDisplayName<User>() {
            @Override
            public CharSequence getDisplayName(User contact) {
                return UserHelper.getUserDisplayName(contact);
            }
        }));
        mCaches.put(ContactCacheType.GROUP, new ContactCache(new IContactProvider<Group>() {
            @Override
            public Group getContact(String key) throws ContactProviderException {
                // A group key is the gid as text, parsed to a long before the lookup.
                Group group = MyGroups.INSTANCE.getGroup(StringUtils2.parseLongOrZero(key));
                // A missing group, like a missing agent below, throws instead of returning null,
                // so ContactCache.get errors and nothing is cached.
                if (group == null) {
                    throw new ContactProviderException("get group is null");
                }
                return group;
            }
        }, new IContactDisplayName<Group>() {
            @Override
            public CharSequence getDisplayName(Group contact) {
                return contact.getGroupName();
            }
        }));
        mCaches.put(ContactCacheType.PSP, new ContactCache(new PspProviderImpl(),
                new IContactDisplayName<OfficialAccountDetail>() {
                    @Override
                    public CharSequence getDisplayName(OfficialAccountDetail contact) {
                        return contact.getPsp_name();
                    }
                }));
        mCaches.put(ContactCacheType.AGENT, new ContactCache(new IContactProvider<AgentUser>() {
            @Override
            public AgentUser getContact(String key) throws ContactProviderException {
                AgentUser agent = AgentUserCache.getOrFetchAgentUser(key);
                if (agent == null) {
                    throw new ContactProviderException("get agent is null");
                }
                return agent;
            }
        }, new AgentDisplayNameImpl()));
        // a changed group is a new object in MyGroups: the cache keeps that one
        MyGroups.INSTANCE.addGroupChangedObserver(new GroupChangedAdapter() {
            @Override
            public void onGroupInfoChange(Group group, Map<String, Object> map) {
                // The key is the gid as text, the same form the cache is read with, so the changed
                // group replaces the old entry.
                getCache(ContactCacheType.GROUP).put(String.valueOf(group.getGid()), group);
            }
        });
    }

    public static ContactCacheManager getInstance() {
        return INSTANCE;
    }

    public ContactCache getCache(ContactCacheType type) {
        return mCaches.get(type);
    }

    /**
     * The contact's name: the key first (first=false) when the contact is not cached, then its own name
     * (first=true) once loaded; only the key when it can't be loaded.
     */
    public Observable<NameValue> getDisplayNameValue(ContactCacheType type, final String key) {
        final ContactCache cache = getCache(type);
        // A cached contact with a non-empty name answers at once with a single emission and no
        // key.
        CharSequence cached = cache.displayName(cache.getFromCache(key));
        if (!TextUtils.isEmpty(cached)) {
            return Observable.just(new NameValue(true, cached));
        }
        // A provider error ends this load quietly through onErrorResumeNext, leaving only the key
        // emission.
        Observable<NameValue> loaded = cache.get(key).map(new Func1<CacheValue, NameValue>() {
            @Override
            public NameValue call(CacheValue value) {
                CharSequence name = cache.displayName(value.second);
                // A contact with an empty or null name counts as not loaded and is dropped by the
                // filter that follows.
                return TextUtils.isEmpty(name) ? new NameValue(false, key) : new NameValue(true, name);
            }
        }).filter(new Func1<NameValue, Boolean>() {
            @Override
            public Boolean call(NameValue value) {
                return value.first;
            }
        }).onErrorResumeNext(Observable.<NameValue>empty());
        // Example: an uncached user key "1001" emits (false, "1001") at once and then (true, the
        // loaded name); if the provider throws, only the first arrives. A null key is shown as an
        // empty string.
        return Observable.just(new NameValue(false, key == null ? "" : key)).concatWith(loaded);
    }

    /**
     * Emits the key first and then the name, so a view bound to it shows something straight away.
     */
    public Observable<CharSequence> getDisplayName(ContactCacheType type, String key) {
        return getDisplayNameValue(type, key).map(NameValue.toCharSequence());
    }

    /** The contact's own name, or the key when it can't be loaded (never the key before the name). */
    public Observable<CharSequence> getDisplayNameExceptKey(ContactCacheType type, String key) {
        // Drops the key emission; when nothing else comes, as when loading fails, the key itself
        // becomes the single result. The stream therefore always gives exactly one name.
        return getDisplayNameValue(type, key).filter(new Func1<NameValue, Boolean>() {
            @Override
            public Boolean call(NameValue value) {
                return value.first;
            }
        }).map(NameValue.toCharSequence()).defaultIfEmpty(key == null ? "" : key);
    }
}
