/*
 * Runtime class annotation giving an entity's default table name, plus optional SQL of its own.
 */
package nd.sdp.android.im.core.orm.frame.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Default table of an entity. In createTable and execAfterTableCreated, %s stands for the table
 * name that a call uses; execAfterTableCreated may hold several statements separated by ';'.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Table {
    String name() default "";

    /**
     * The empty default means no extra statements run after creation.
     */
    String execAfterTableCreated() default "";

    /**
     * A %s here lets one entity type serve several tables under different names.
     */
    String createTable() default "";
}
