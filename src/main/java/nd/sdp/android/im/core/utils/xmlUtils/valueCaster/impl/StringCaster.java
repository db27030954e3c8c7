/*
 * Casts a value to String by a plain cast, so null stays null and any non-String value throws
 * ClassCastException instead of being converted with toString.
 */
package nd.sdp.android.im.core.utils.xmlUtils.valueCaster.impl;

import nd.sdp.android.im.core.utils.xmlUtils.valueCaster.ValueCaster;

public class StringCaster implements ValueCaster
{
    @Override
    public Object cast(Object value)
    {
        return toStringValue(value);
    }

    public String toStringValue(Object value)
    {
        return (String)value;
    }
}
