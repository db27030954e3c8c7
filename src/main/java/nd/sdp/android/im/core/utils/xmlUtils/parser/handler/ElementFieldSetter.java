/*
 * Same shape as the binder contract but writes into a result object; the generic annotation type
 * tags an implementation and does not appear in the method itself.
 */
package nd.sdp.android.im.core.utils.xmlUtils.parser.handler;

import java.lang.annotation.Annotation;

import nd.sdp.android.im.core.utils.xmlUtils.XmlField;

import org.jsoup.nodes.Element;

/**
 * Field setter interface，以 annotation 类型区分。
 */
public interface ElementFieldSetter<T extends Annotation>
{
    void setField(Element element, Object result, XmlField xmlField) throws IllegalAccessException;
}
