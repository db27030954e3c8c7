/*
 * Casts any value to Boolean through its toString text: null gives false, and text equal to "true"
 * ignoring case gives true. Anything else, such as "1" or "yes", gives false.
 */
package nd.sdp.android.im.core.utils.xmlUtils.valueCaster.impl;

import nd.sdp.android.im.core.utils.xmlUtils.valueCaster.ValueCaster;

public class BooleanCaster implements ValueCaster
{
    @Override
    public Object cast(Object value)
    {
        return toBoolean(value);
    }

    public Boolean toBoolean(Object value)
    {
        return value == null ? false : Boolean.parseBoolean(value.toString());
    }
}
