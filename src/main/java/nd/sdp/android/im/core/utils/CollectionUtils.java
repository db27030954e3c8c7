/*
 * Treats a null list the same as one with no elements.
 */
package nd.sdp.android.im.core.utils;

import java.util.List;

public final class CollectionUtils {
    public static boolean isEmpty(List list) {
        return list == null || list.isEmpty();
    }
}
