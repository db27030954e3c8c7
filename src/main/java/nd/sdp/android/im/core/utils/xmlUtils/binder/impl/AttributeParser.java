/*
 * Fills one @XmlAttribute field from the element XmlBinder is visiting, and only when that
 * element's tag name exactly equals the annotation's parent. It then searches the element and its
 * descendants named tag for either the text of an attribute-less element or an attribute named
 * name. The string is converted by ValueCasterFactory according to the field type's simple name,
 * and the field is marked consumed.
 */
package nd.sdp.android.im.core.utils.xmlUtils.binder.impl;

import android.text.TextUtils;

import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.List;

import nd.sdp.android.im.core.utils.xmlUtils.XmlField;
import nd.sdp.android.im.core.utils.xmlUtils.parser.handler.ElementFieldSetter;
import nd.sdp.android.im.core.utils.xmlUtils.annotation.XmlAttribute;
import nd.sdp.android.im.core.utils.xmlUtils.valueCaster.ValueCasterFactory;

import org.jsoup.nodes.Attribute;
import org.jsoup.nodes.Attributes;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.jsoup.select.Elements;

public class AttributeParser implements ElementFieldSetter<XmlAttribute>
{
    @Override
    public void setField(Element element, Object object, XmlField xmlField) throws IllegalAccessException
    {
        if (element == null || object == null || xmlField == null
                || xmlField.getField() == null || xmlField.getAnnotation() == null)
        {
            return;
        }

        Field        field           = xmlField.getField();
        XmlAttribute xmlTagAttribute = (XmlAttribute) xmlField.getAnnotation();
        String       tag             = xmlTagAttribute.tag();

        if (TextUtils.isEmpty(tag))
        {
            return;
        }

        String elementParent = xmlTagAttribute.parent();
        // The parent comparison is case-sensitive, unlike AttributeWriter, which ignores case.
        if (TextUtils.isEmpty(elementParent) || !elementParent.equals(element.tagName()))
        {
            return;
        }

        // The list includes the element itself when tag equals parent, followed by all descendants
        // at any depth in document order.
        Elements elementallelements = element.getElementsByTag(tag);
        for (Element allelement : elementallelements)
        {
            Attributes attributes = allelement.attributes();
            // An element without attributes supplies text only when its sole child node is text:
            // <name>Tom</name> gives "Tom", while <name/> or mixed content is skipped and the
            // search moves to the next match.
            if (attributes == null || attributes.size() == 0)
            {
                List<Node> nodes = allelement.childNodes();
                if (nodes.size() == 1)
                {
                    Node node = nodes.get(0);
                    if (node instanceof TextNode)
                    {
                        TextNode textNode = (TextNode) node;
                        field.setAccessible(true);
                        // The lookup key is the simple type name, for example "int" for an int
                        // field.
                        field.set(object, ValueCasterFactory.INSTANCE.castValue(field.getType().getSimpleName(), textNode.getWholeText()));
                        xmlField.setConsumed(true);
                        break;
                    }
                }

                continue;
            }

            // An element that has attributes is never read for text; if none of its attributes
            // matches name, the next element is tried.
            Iterator<Attribute> attrs = allelement.attributes().iterator();
            while (attrs.hasNext())
            {
                Attribute attribute = attrs.next();
                // Attribute names are compared ignoring case, and the first match on the first
                // matching element wins.
                if (attribute.getKey().equalsIgnoreCase(xmlTagAttribute.name()))
                {
                    field.setAccessible(true);
                    field.set(object, ValueCasterFactory.INSTANCE.castValue(field.getType().getSimpleName(), attribute.getValue()));
                    xmlField.setConsumed(true);
                    return;
                }
            }

        }
    }
}
