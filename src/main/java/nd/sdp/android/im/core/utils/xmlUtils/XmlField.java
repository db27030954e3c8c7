/*
 * Pairs a reflected field with its XML annotation and a consumed flag; XmlBinder builds a fresh
 * list of these for each conversion, and handlers set the flag once a field has been read or
 * written so later elements skip it.
 */
package nd.sdp.android.im.core.utils.xmlUtils;

import android.support.annotation.NonNull;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;

public class XmlField
{
    private final Field      field;
    private       Annotation annotation;
    private boolean consumed = false;

    public XmlField(@NonNull Field field, @NonNull Annotation annotation)
    {
        this.field = field;
        this.annotation = annotation;
    }

    public boolean isConsumed()
    {
        return consumed;
    }

    public void setConsumed(boolean isConsumed)
    {
        this.consumed = isConsumed;
    }

    public Field getField()
    {
        return field;
    }

    public Annotation getAnnotation()
    {
        return annotation;
    }
}
