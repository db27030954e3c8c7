/*
 * Converts a raw parsed value into the type T that a target field expects.
 */
package nd.sdp.android.im.core.utils.xmlUtils.valueCaster;

/**
 * 转换器的基类接口
 */

public interface ValueCaster<T>
{
    T cast(Object value);
}
