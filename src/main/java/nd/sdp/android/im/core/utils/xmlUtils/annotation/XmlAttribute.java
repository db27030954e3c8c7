/*
 * Runtime field annotation that locates a field's value in XML by element tag, parent element and
 * attribute.
 */
package nd.sdp.android.im.core.utils.xmlUtils.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A field held by element tag under element parent: in its attribute name, or, with an empty
 * name, as the element's text. When tag equals parent the attribute sits on the parent itself.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface XmlAttribute {
    String name() default "";

    String parent();

    /**
     * Both parent and tag are required, since neither has a default.
     */
    String tag();
}
