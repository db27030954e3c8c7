/*
 * Prefixes a user's cached display name with the business nickname returned for the uid, joined
 * directly with no separator.
 */
package com.nd.module_im.contactCache;

import android.text.TextUtils;

import com.nd.sdp.android.ucx.BusinessNickNameHelper;

import rx.Observable;
import rx.functions.Func1;

/**
 * A user's display name preceded by the business nickname that a provider has for the uid.
 */
public final class BusinessNickNameCacheManager {
    private static final BusinessNickNameCacheManager INSTANCE = new BusinessNickNameCacheManager();

    public static BusinessNickNameCacheManager getInstance() {
        return INSTANCE;
    }

    /**
     * The map runs on each emission of getDisplayName, so the uid shown before the name loads gets
     * the prefix too. The nickname is read again on every emission.
     */
    public Observable<CharSequence> getNameWithBusinessNameObservable(final String uid) {
        return ContactCacheManager.getInstance().getDisplayName(ContactCacheType.USER, uid)
                .map(new Func1<CharSequence, CharSequence>() {
                    @Override
                    public CharSequence call(CharSequence name) {
                        String business = BusinessNickNameHelper.getBusinessNickName(uid);
                        return TextUtils.isEmpty(business) ? name : business + name;
                    }
                });
    }
}
