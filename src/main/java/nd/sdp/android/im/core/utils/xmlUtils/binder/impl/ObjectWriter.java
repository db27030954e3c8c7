package nd.sdp.android.im.core.utils.xmlUtils.binder.impl;

import android.text.TextUtils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

import nd.sdp.android.im.core.utils.xmlUtils.XmlBinder;
import nd.sdp.android.im.core.utils.xmlUtils.XmlField;
import nd.sdp.android.im.core.utils.xmlUtils.parser.handler.ElementFieldBinder;
import nd.sdp.android.im.core.utils.xmlUtils.annotation.XmlObject;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class ObjectWriter implements ElementFieldBinder<XmlObject>
{

    /**
     * @return true if the object could not be converted and nothing was appended
     */
    private static boolean appendObject(Element element, Object object)
    {
        Document doc = XmlBinder.toDocument(object);
        if (doc == null || doc.childNodeSize() == 0)
            return true;

        element.appendChild(XmlBinder.toDocument(object).child(0));
        return false;

    }

    @Override
    public void bindField(Element element, Object object, XmlField xmlField) throws IllegalAccessException
    {
        if (element == null || object == null || xmlField == null
                || xmlField.getField() == null || xmlField.getAnnotation() == null)
        {
            return;
        }

        XmlObject xmlObjectElement = (XmlObject) xmlField.getAnnotation();
        xmlField.getField().setAccessible(true);
        // The value is read before the parent check, so a null field returns early at every
        // element.
        Object fieldValue = xmlField.getField().get(object);
        if (fieldValue == null)
        {
            return;
        }

        String tag    = xmlObjectElement.tag();
        String parent = xmlObjectElement.parent();
        if (TextUtils.isEmpty(parent) || TextUtils.isEmpty(tag)
                || !parent.equalsIgnoreCase(element.tagName()))
        {
            return;
        }

        Type genericType = xmlField.getField().getGenericType();
        if (genericType instanceof Class)
        {
            appendObject(element, fieldValue);
            // The field is marked consumed even when appendObject added nothing.
            xmlField.setConsumed(true);
        }
        else if (genericType instanceof ParameterizedType)                    //Collection
        {
            Type       type        = ((ParameterizedType) genericType).getRawType();
            Type[]     paraTypes   = ((ParameterizedType) genericType).getActualTypeArguments();

            // The same List-only rule as in ObjectParser applies, so ArrayList<Item> fields are
            // not written.
            if (paraTypes.length > 1 || !(type instanceof Class)||
                    !((Class)type).getSimpleName().equalsIgnoreCase("list"))
                return;

            List<Object> dataList = (List<Object>) fieldValue;
            // An empty list returns early and leaves the field unconsumed.
            if (dataList.size() == 0)
            {
                return;
            }

            for (Object data : dataList)
            {
                appendObject(element, data);
            }

            // Consumed only after every item has been tried, including null items that
            // appendObject skipped.
            xmlField.setConsumed(true);
        }
    }
}
