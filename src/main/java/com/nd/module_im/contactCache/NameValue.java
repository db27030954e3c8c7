/*
 * Carries one step of a display name stream from ContactCacheManager, tagged with whether the
 * contact had loaded.
 */
package com.nd.module_im.contactCache;

import rx.functions.Func1;

/**
 * A display name: first is true when it is the contact's own name, false when it is the key shown until the
 * contact is loaded; second is the name.
 */
public class NameValue {
    public final Boolean first;
    public final CharSequence second;

    public NameValue(boolean loaded, CharSequence name) {
        first = loaded;
        second = name;
    }

    /**
     * Unwraps only the name, for streams that don't care whether the key or the real name is
     * shown.
     */
    public static Func1<NameValue, CharSequence> toCharSequence() {
        return new Func1<NameValue, CharSequence>() {
            @Override
            public CharSequence call(NameValue value) {
                return value.second;
            }
        };
    }
}
