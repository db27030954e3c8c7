package nd.sdp.android.im.core.utils.xmlUtils;

import android.text.TextUtils;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

import nd.sdp.android.im.core.utils.xmlUtils.binder.impl.AttributeParser;
import nd.sdp.android.im.core.utils.xmlUtils.binder.impl.AttributeWriter;
import nd.sdp.android.im.core.utils.xmlUtils.binder.impl.ObjectParser;
import nd.sdp.android.im.core.utils.xmlUtils.binder.impl.ObjectWriter;
import nd.sdp.android.im.core.utils.xmlUtils.parser.handler.ElementFieldBinder;
import nd.sdp.android.im.core.utils.xmlUtils.parser.handler.ElementFieldSetter;
import nd.sdp.android.im.core.utils.xmlUtils.annotation.XmlAttribute;
import nd.sdp.android.im.core.utils.xmlUtils.annotation.XmlObject;
import nd.sdp.android.im.core.utils.xmlUtils.annotation.XmlSerializable;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;
import org.jsoup.select.Elements;

public class XmlBinder
{
    /**
     * Maps each annotation type to the handler that fills a field from an element; the keys are
     * the two annotations collectXmlFields collects.
     */
    private static HashMap<Class<? extends Annotation>, ElementFieldSetter> parsers;

    /**
     * Uses the same keys, but these handlers write a field's value into an element.
     */
    private static HashMap<Class<? extends Annotation>, ElementFieldBinder> writers;

    static
    {
        parsers = new HashMap<>();
        parsers.put(XmlAttribute.class, new AttributeParser());
        parsers.put(XmlObject.class, new ObjectParser());

        writers = new HashMap<>();
        writers.put(XmlAttribute.class, new AttributeWriter());
        writers.put(XmlObject.class, new ObjectWriter());
    }


    /**
     * 将xml string解析为对象
     *
     * @param clazz class info
     * @param xml   xml string
     * @param <T>   目标对象类型
     * @return 解析得到的目标对象，解析失败将会返回null
     */
    public static <T> T fromXml(Class<T> clazz, String xml)
    {
        // Null is returned for a null class, empty xml, a class without @XmlSerializable, an empty
        // root, no element named root, or any reflection failure.
        if (clazz == null || TextUtils.isEmpty(xml))
        {
            return null;
        }

        T t = null;
        try
        {
            XmlSerializable xmlSerializable = clazz.getAnnotation(XmlSerializable.class);
            if (xmlSerializable == null)
            {
                return null;
            }

            if (!TextUtils.isEmpty(xmlSerializable.root()))
            {
                String root = xmlSerializable.root();
                Document doc = Jsoup.parse(xml, "", Parser.xmlParser());
                // These settings also govern outerHtml of nodes in this document, which
                // ObjectParser re-serializes and parses again for nested objects.
                doc.outputSettings().prettyPrint(false);
                doc.outputSettings().syntax(Document.OutputSettings.Syntax.xml);

                // Matches are searched across the whole document, so the first root-named element
                // in document order is used even when it is nested.
                Elements elements = doc.getElementsByTag(root);
                Element  element  = elements.first();
                if (element == null)
                {
                    return null;
                }

                // Needs a public no-arg constructor; an access error thrown later by a handler
                // also resets t so null is returned.
                t = clazz.newInstance();
                ArrayList<XmlField> allFields = collectXmlFields(t);
                parseFields(element, t, allFields);
            }
        }
        catch (InstantiationException e)
        {
            e.printStackTrace();
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
            t = null;
        }

        return t;
    }


    /**
     * Handlers see the current element before its children; for <msg><body/></msg>, fields are
     * offered at <msg> first, then at <body>.
     */
    private static void parseFields(Element element, Object object, ArrayList<XmlField> allFields) throws IllegalAccessException
    {
        if (allFields == null || element == null || object == null || allFields.isEmpty())
        {
            return;
        }

        for (XmlField xmlField : allFields)
        {
            // A consumed field has already been set and is not offered to deeper elements, so the
            // first match wins.
            if (xmlField.isConsumed())
            {
                continue;
            }

            Annotation annotation = xmlField.getAnnotation();
            ElementFieldSetter parser = parsers.get(annotation.annotationType());
            if (parser != null)
            {
                parser.setField(element, object, xmlField);
            }
        }

        // Only element children are visited; text nodes are read by the handlers themselves.
        Elements elements = element.children();
        for (Element e : elements)
        {
            parseFields(e, object, allFields);
        }
    }

    /**
     * 将对象转换为xml string
     *
     * @return null if convert failed
     */
    public static String toXml(Object object)
    {
        Document doc = toDocument(object);
        return doc == null ? null : doc.toString();
    }

    /**
     * 将对象转换成org.jsoup.nodes.Document
     *
     * @param object object with xml annotations
     * @return null if convert failed
     */
    public static Document toDocument(Object object)
    {
        if (object == null)
        {
            return null;
        }

        // Null is returned for a null object, a missing annotation, an empty root, or a class with
        // no annotated fields.
        XmlSerializable xmlSerializable = object.getClass().getAnnotation(XmlSerializable.class);
        if (xmlSerializable == null || TextUtils.isEmpty(xmlSerializable.root()))
        {
            return null;
        }

        ArrayList<XmlField> allFields = collectXmlFields(object);
        if (allFields == null || allFields.isEmpty())
        {
            return null;
        }

        Document doc = new Document("");
        doc.outputSettings().prettyPrint(false);
        doc.outputSettings().syntax(Document.OutputSettings.Syntax.xml);

        Element root = doc.createElement(xmlSerializable.root());
        // The root is attached before writing so handlers can add attributes and children under
        // it.
        doc.appendChild(root);
        try
        {
            writeFields(root, object, allFields);
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
            return null;
        }

        return doc;
    }

    /**
     * children() is read after the handlers run, so children they just created are visited too; a
     * <body> created under <msg> is then offered the fields whose parent is body.
     */
    private static void writeFields(Element element, Object object, ArrayList<XmlField> allFields) throws IllegalAccessException
    {
        if (element == null || object == null || allFields == null)
        {
            return;
        }

        for (XmlField xmlField : allFields)
        {
            if (xmlField.isConsumed())
                continue;

            Annotation annotation = xmlField.getAnnotation();
            ElementFieldBinder parser = writers.get(annotation.annotationType());
            if (parser != null)
            {
                parser.bindField(element, object, xmlField);
            }
        }

        Elements elements = element.children();
        for (Element e : elements)
        {
            writeFields(e, object, allFields);
        }
    }

    private static ArrayList<XmlField> collectXmlFields(Object inputObject)
    {
        if (inputObject == null)
        {
            return new ArrayList<>();
        }

        ArrayList<XmlField> outputFields = new ArrayList<>();
        Field[] fields = inputObject.getClass().getDeclaredFields();
        for (Field field : fields)
        {
            Annotation annotation = field.getAnnotation(XmlAttribute.class);
            if (annotation == null)
            {
                annotation = field.getAnnotation(XmlObject.class);
            }

            if (annotation != null)
            {
                XmlField xmlField = new XmlField(field, annotation);
                outputFields.add(xmlField);
            }
        }

        return outputFields;
    }
}
