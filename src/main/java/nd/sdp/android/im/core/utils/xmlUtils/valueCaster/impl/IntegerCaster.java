/*
 * Casts a value to Integer by parsing its text, falling back to 0 when the value is null or its
 * text is empty or not all digits.
 */
package nd.sdp.android.im.core.utils.xmlUtils.valueCaster.impl;

import android.text.TextUtils;

import nd.sdp.android.im.core.utils.xmlUtils.valueCaster.ValueCaster;

public class IntegerCaster implements ValueCaster
{
    @Override
    public Object cast(Object value)
    {
        return toInteger(value);
    }

    /**
     * Only digit characters pass, so "-5" or " 7" yields 0 rather than being parsed; "2147483648"
     * passes the check, and Integer.parseInt then throws NumberFormatException.
     */
    public Integer toInteger(Object value)
    {
        // isDigitsOnly 对空字符串也返回 true
        return (value != null && !TextUtils.isEmpty(value.toString())
                && TextUtils.isDigitsOnly(value.toString())) ?
                Integer.parseInt(value.toString()) : 0;
    }
}
