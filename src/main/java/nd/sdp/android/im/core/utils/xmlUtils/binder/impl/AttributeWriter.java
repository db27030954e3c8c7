/*
 * Writes one @XmlAttribute field into the element XmlBinder is visiting when that element's tag
 * name equals the annotation's parent, ignoring case. If tag equals the element's own name, the
 * value becomes an attribute on that element. Otherwise it goes into a child named tag, reusing an
 * existing one, either as an attribute or, when name is empty, as text. Null values are written as
 * empty strings.
 */
package nd.sdp.android.im.core.utils.xmlUtils.binder.impl;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import nd.sdp.android.im.core.utils.xmlUtils.XmlField;
import nd.sdp.android.im.core.utils.xmlUtils.parser.handler.ElementFieldBinder;
import nd.sdp.android.im.core.utils.xmlUtils.annotation.XmlAttribute;

import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class AttributeWriter implements ElementFieldBinder<XmlAttribute>
{
    @Override
    public void bindField(Element element, Object object, XmlField xmlField) throws IllegalAccessException
    {
        if (element == null || object == null || xmlField == null
                || xmlField.getField() == null || xmlField.getAnnotation() == null)
        {
            return;
        }

        XmlAttribute xmlTagAttribute = (XmlAttribute) xmlField.getAnnotation();
        String       tag             = xmlTagAttribute.tag();
        String elementParent = xmlTagAttribute.parent();
        if (TextUtils.isEmpty(elementParent) ||TextUtils.isEmpty(tag) || !elementParent.equalsIgnoreCase(element.tagName()))
        {
            return;
        }

        Object fieldValue = getFieldValue(object, xmlField);
        // The comparison is case-sensitive here; with parent "msg", tag "msg", name "id" and value
        // 7, the result is <msg id="7">.
        if (xmlTagAttribute.tag().equals(element.tagName()))
        {
            element.attr(xmlTagAttribute.name(), fieldValue.toString());
            xmlField.setConsumed(true);
        }
        else
        {
            // Reusing the child lets two fields with tag "body" and names "a" and "b" produce one
            // <body a=".." b=".."/> instead of two body elements.
            Element childElement = findOrCreateChild(element, xmlTagAttribute, tag);
            if (TextUtils.isEmpty(xmlTagAttribute.name()))
            {
                // Text is appended after any text already present, so two text fields sharing a
                // tag are concatenated.
                childElement.appendText(fieldValue.toString());
            }
            else
            {
                childElement.attr(xmlTagAttribute.name(), fieldValue.toString());
            }

            xmlField.setConsumed(true);
            // The child is already under element, so jsoup moves it to the end of the child list.
            element.appendChild(childElement);
            return;
        }

    }

    @NonNull
    protected Object getFieldValue(Object object, XmlField xmlField) throws IllegalAccessException
    {
        if (xmlField == null || object == null)
        {
            // The empty string keeps toString() from failing in bindField.
            return "";
        }

        xmlField.getField().setAccessible(true);
        Object fieldValue = xmlField.getField().get(object);
        if (fieldValue == null)
        {
            fieldValue = "";
        }
        return fieldValue;
    }

    @NonNull
    protected Element findOrCreateChild(Element element, XmlAttribute xmlTagAttribute, String tag)
    {
        Element  childElement = null;
        Elements allelements  = element.children();
        for (Element allelement : allelements)
        {
            // The first child whose name matches tag, ignoring case, is reused.
            if (allelement.tagName().equalsIgnoreCase(xmlTagAttribute.tag()))
            {
                childElement = allelement;
                break;
            }
        }

        if (childElement == null)
        {
            childElement = element.appendElement(tag);
        }
        return childElement;
    }
}
