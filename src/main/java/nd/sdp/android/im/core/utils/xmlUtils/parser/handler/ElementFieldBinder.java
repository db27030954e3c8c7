/*
 * Contract for copying a parsed jsoup Element into one field of a target object described by an
 * XmlField; reflective access may throw IllegalAccessException.
 */
package nd.sdp.android.im.core.utils.xmlUtils.parser.handler;

import java.lang.annotation.Annotation;

import nd.sdp.android.im.core.utils.xmlUtils.XmlField;

import org.jsoup.nodes.Element;

/**
 * Field binder interface，以 annotation 类型区分。
 */
public interface ElementFieldBinder<T extends Annotation>
{
    void bindField(Element element, Object target, XmlField xmlField) throws IllegalAccessException;
}
