/*
 * Fills one @XmlObject field from the element XmlBinder is visiting when that element's name
 * exactly equals parent. For a field typed by a plain class, the first direct child node named tag
 * is re-serialized and parsed by XmlBinder.fromXml into the field's type. For a List<X> field,
 * every such child is parsed as X, and the collected list replaces the field. The field is never
 * marked consumed, so it is offered again at each later element with the same parent name.
 */
package nd.sdp.android.im.core.utils.xmlUtils.binder.impl;

import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import nd.sdp.android.im.core.utils.xmlUtils.XmlBinder;
import nd.sdp.android.im.core.utils.xmlUtils.XmlField;
import nd.sdp.android.im.core.utils.xmlUtils.parser.handler.ElementFieldSetter;
import nd.sdp.android.im.core.utils.xmlUtils.annotation.XmlObject;

import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;

public class ObjectParser implements ElementFieldSetter<XmlObject>
{
    @Override
    public void setField(Element element, Object object, XmlField xmlField) throws IllegalAccessException
    {
        if (element == null || object == null || xmlField == null
                || xmlField.getField() == null || xmlField.getAnnotation() == null)
        {
            return;
        }

        Field     field            = xmlField.getField();
        XmlObject xmlObjectElement = (XmlObject) xmlField.getAnnotation();
        String    tag              = xmlObjectElement.tag();
        if (TextUtils.isEmpty(tag))
        {
            return;
        }

        String parent = xmlObjectElement.parent();
        if (TextUtils.isEmpty(parent) || !parent.equals(element.tagName()))
        {
            return;
        }

        // Only direct child nodes are examined, text nodes included, unlike AttributeParser's
        // search of all descendants.
        List<Node> nodes = element.childNodes();
        if (nodes.isEmpty())
        {
            return;
        }

        Type genericType = field.getGenericType();
        if (genericType instanceof Class)
        {
            for (Node node : nodes)
            {
                if (node.nodeName().equalsIgnoreCase(xmlObjectElement.tag()))
                {
                    String html = node.outerHtml();
                    // fromXml looks for the nested class's own root, so the result is null unless
                    // this node or a descendant carries that root name.
                    Object ret = XmlBinder.fromXml(field.getType(), html);
                    field.setAccessible(true);
                    field.set(object, ret);
                    return;
                }
            }
        }
        else if (genericType instanceof ParameterizedType)                    //Collection
        {
            Type       type        = ((ParameterizedType) genericType).getRawType();
            Type[]     paraTypes   = ((ParameterizedType) genericType).getActualTypeArguments();

            // Only types with one argument whose raw class has the simple name List, ignoring
            // case, are handled: List<Item> passes, but ArrayList<Item> returns without setting
            // anything.
            if (paraTypes.length > 1 || !(type instanceof Class)||
                    !((Class)type).getSimpleName().equalsIgnoreCase("list"))
                return;

            ArrayList<Object> dataList = new ArrayList<>();
            for (Node node : nodes)
            {
                if (node.nodeName().equalsIgnoreCase(xmlObjectElement.tag()))
                {
                    String html = node.outerHtml();
                    // The argument must be a plain class such as Item for this cast to hold.
                    Object ret = XmlBinder.fromXml((Class<?>) paraTypes[0], html);
                    // Nulls from failed nested parses are kept in the list.
                    dataList.add(ret);
                }
            }

            field.setAccessible(true);
            // The field is set even when no child matched, which leaves an empty ArrayList in it.
            field.set(object, dataList);


        }
    }
}
