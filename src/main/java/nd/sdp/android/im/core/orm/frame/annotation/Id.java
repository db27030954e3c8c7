/*
 * Runtime field annotation marking an entity's primary-key field and, optionally, its column name.
 */
package nd.sdp.android.im.core.orm.frame.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Primary key; without it a field named id or _id is the key. */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Id {
    /**
     * An empty value means the field name is the column.
     */
    String column() default "";
}
