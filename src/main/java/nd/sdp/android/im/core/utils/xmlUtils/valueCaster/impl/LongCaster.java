/*
 * Casts a value to Long by parsing its text, falling back to 0L when the value is null or its text
 * is empty or not all digits.
 */
package nd.sdp.android.im.core.utils.xmlUtils.valueCaster.impl;

import android.text.TextUtils;

import nd.sdp.android.im.core.utils.xmlUtils.valueCaster.ValueCaster;

public class LongCaster implements ValueCaster
{
    @Override
    public Object cast(Object value)
    {
        return toLong(value);
    }

    /**
     * Only digit characters pass, so "-5" yields 0L; "9223372036854775808" passes the check, and
     * Long.parseLong then throws NumberFormatException.
     */
    public Long toLong(Object value)
    {
        // isDigitsOnly 对空字符串也返回 true
        return (value != null && !TextUtils.isEmpty(value.toString())
                && TextUtils.isDigitsOnly(value.toString())) ?
                Long.parseLong(value.toString()) : 0L;
    }
}
