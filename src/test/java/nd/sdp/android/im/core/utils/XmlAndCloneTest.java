/*
 * Checks XmlBinder, which maps XML attributes, element text and nested elements onto annotated
 * fields and back, and DeepCloner, which builds a new instance copying only fields that carry
 * clone marks. Each XML test parses, writes with toXml and parses again, so both directions must
 * agree on the same annotations.
 */
package nd.sdp.android.im.core.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import nd.sdp.android.im.core.utils.cloneUtils.DeepCloner;
import nd.sdp.android.im.core.utils.cloneUtils.annotation.Clonable;
import nd.sdp.android.im.core.utils.cloneUtils.annotation.ClonableObject;
import nd.sdp.android.im.core.utils.xmlUtils.XmlBinder;
import nd.sdp.android.im.core.utils.xmlUtils.annotation.XmlAttribute;
import nd.sdp.android.im.core.utils.xmlUtils.annotation.XmlObject;
import nd.sdp.android.im.core.utils.xmlUtils.annotation.XmlSerializable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * XmlBinder and DeepCloner on beans annotated the way the associate (multi-forward) message is.
 */
@RunWith(RobolectricTestRunner.class)
public class XmlAndCloneTest {

    @XmlSerializable(root = "img")
    public static class Img {
        @XmlAttribute(name = "src", parent = "img", tag = "img")
        public String src;
        @XmlAttribute(name = "width", parent = "img", tag = "img")
        public int width;
    }

    @XmlSerializable(root = "associate")
    public static class Associate {
        @XmlAttribute(name = "title", parent = "associate", tag = "associate")
        String title;
        @XmlAttribute(name = "start-time", parent = "associate", tag = "associate")
        long startTime;
        /**
         * No name is given, so the text inside the summary child element, "two messages", is
         * expected here rather than an attribute value.
         */
        @XmlAttribute(parent = "associate", tag = "summary")
        String summary;
        /**
         * The nested img element becomes a fresh Img, filled through that class's own attribute
         * marks.
         */
        @XmlObject(parent = "associate", tag = "img")
        Img img;
    }

    @XmlSerializable(root = "album")
    public static class Album {
        /**
         * Each img child becomes one list entry; reading index 1 after the round trip shows that
         * order survives.
         */
        @XmlObject(parent = "album", tag = "img")
        List<Img> images;
    }

    public static class Base {
        @Clonable
        String owner;
    }

    /**
     * Marks sit on both this class and Base, so whether owner arrives tells deepClone from
     * deepCloneAll.
     */
    public static class Message extends Base {
        @Clonable
        long time;
        @Clonable
        List<String> lines;
        @ClonableObject
        Img img;
        /**
         * Unmarked, so a copy keeps this initializer value; the source changes it first to make
         * that visible.
         */
        String notCopied = "default";
    }

    public static class Tagged extends Base {
        /**
         * A marked static final field, which cannot be written; deepCloneAll must carry on and
         * still copy owner from Base.
         */
        @Clonable
        static final String KIND = "tagged";
    }

    @Test
    public void messageBodyParsesIntoTheBeanAndWritesBack() {
        String xml = "<associate title=\"Chat log\" start-time=\"1500\">"
                + "<summary>two messages</summary><img src=\"http://h/a.png\" width=\"64\"/></associate>";

        Associate parsed = XmlBinder.fromXml(Associate.class, xml);
        assertEquals("Chat log", parsed.title);
        assertEquals(1500L, parsed.startTime);
        assertEquals("two messages", parsed.summary);
        assertEquals("http://h/a.png", parsed.img.src);
        assertEquals(64, parsed.img.width);

        // Parsing the toXml output again shows the writer emits the same attribute names, element
        // text and nested element the parser reads.
        Associate again = XmlBinder.fromXml(Associate.class, XmlBinder.toXml(parsed));
        assertEquals("Chat log", again.title);
        assertEquals(1500L, again.startTime);
        assertEquals("two messages", again.summary);
        assertEquals("http://h/a.png", again.img.src);
        assertEquals(64, again.img.width);
    }

    @Test
    public void listOfObjectsRoundTripsAndOtherRootsGiveNull() {
        Album album = new Album();
        album.images = new ArrayList<>();
        for (int i = 1; i <= 2; i++) {
            Img img = new Img();
            img.src = "s" + i;
            img.width = i;
            album.images.add(img);
        }

        Album again = XmlBinder.fromXml(Album.class, XmlBinder.toXml(album));
        assertEquals(2, again.images.size());
        assertEquals("s2", again.images.get(1).src);
        assertEquals(2, again.images.get(1).width);

        // A root other than album gives null rather than an empty Album.
        assertNull(XmlBinder.fromXml(Album.class, "<other/>"));
        // A class with no XmlSerializable root also gives null, even for a document whose root is
        // album.
        assertNull(XmlBinder.fromXml(String.class, "<album/>"));
    }

    @Test
    public void deepCloneCopiesMarkedFieldsAndClonesMarkedObjects() throws Exception {
        Message src = new Message();
        src.owner = "u1";
        src.time = 42;
        src.lines = new ArrayList<>();
        src.lines.add("a");
        src.img = new Img();
        src.img.src = "x";
        src.notCopied = "changed";

        Message copy = DeepCloner.deepClone(src);
        assertEquals(42, copy.time);
        // A Clonable field is copied by reference: the list is shared, not duplicated.
        assertSame(src.lines, copy.lines);
        // ClonableObject yields a new Img instance rather than the same reference.
        assertNotSame(src.img, copy.img);
        assertNull(copy.img.src); // Img's own fields carry no clone marks
        assertEquals("default", copy.notCopied);
        assertNull(copy.owner); // deepClone leaves inherited fields

        // deepCloneAll also walks the superclass, so owner from Base arrives along with time.
        Message all = DeepCloner.deepCloneAll(src);
        assertEquals("u1", all.owner);
        assertEquals(42, all.time);

        // a marked constant can't be set: the copy goes on with the superclass
        Tagged tagged = new Tagged();
        tagged.owner = "u2";
        // The clone runs on its own thread behind a FutureTask, so a hang fails the test once get
        // times out after ten seconds instead of stalling the run.
        FutureTask<Tagged> task = new FutureTask<>(() -> DeepCloner.deepCloneAll(tagged));
        Thread thread = new Thread(task);
        // A daemon thread left stuck cannot keep the JVM alive after the tests end.
        thread.setDaemon(true);
        thread.start();
        assertEquals("u2", task.get(10, TimeUnit.SECONDS).owner);
    }
}
