/*
 * Runtime class annotation that opts a type into XML binding and names its root element.
 */
package nd.sdp.android.im.core.utils.xmlUtils.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a class that XmlBinder reads from and writes to XML; root is the tag of its element.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface XmlSerializable {
    /**
     * Required; there is no default root tag.
     */
    String root();
}
