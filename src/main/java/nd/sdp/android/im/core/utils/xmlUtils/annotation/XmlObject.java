/*
 * Runtime field annotation that maps a field to nested child elements under a named parent
 * element.
 */
package nd.sdp.android.im.core.utils.xmlUtils.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A field holding an XmlSerializable object (or a List of them), each written as a child element
 * tag of element parent.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface XmlObject {
    /**
     * Required like tag, since neither has a default.
     */
    String parent();

    String tag();
}
