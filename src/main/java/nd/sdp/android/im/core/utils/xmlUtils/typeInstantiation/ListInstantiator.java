/*
 * Creates a new List of type T on each call.
 */
package nd.sdp.android.im.core.utils.xmlUtils.typeInstantiation;

import java.util.List;

public interface ListInstantiator<T extends List>
{
    T create();
}
