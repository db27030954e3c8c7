package standin.server;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import standin.Settings;

/**
 * Stand-in infrastructure, not the maker's code: the page server of the me home page (under the path of the setting
 * pagesdk.url): GET /pages/{code} (a page's rows), /headers/{uid} (a user's page header), /msgs/{name} (an item's
 * badge: msg_count, has_tip); the content service's avatars (GET &lt;content.url path&gt;/avatars/{uid}) and the QR
 * codes of users (GET /qrcode/v0.1/users/{uid}), as small PNG images. Pages, headers and badges are kept in memory
 * as their JSON objects; an unknown one answers 404.
 */
public final class MeEndpoints {

    private static final Map<String, Object> PAGES = new ConcurrentHashMap<>();
    private static final Map<String, Object> HEADERS = new ConcurrentHashMap<>();
    private static final Map<String, Map<String, Object>> MSGS = new ConcurrentHashMap<>();

    private MeEndpoints() {
    }

    private static String pagePath() {
        return URI.create(Settings.get("pagesdk.url", Settings.serverUrl() + "/pagesdk/v0.1")).getPath();
    }

    /** Serves the page of this code: {"page_title", "items": [{"item_level", "title", "target_uri", ...}]}. */
    public static void putPage(String code, Object page) {
        PAGES.put(code, page);
    }

    /** Serves the header of this user: {"items": [...], "show_sign", "sign_realm", "sign_text"}. */
    public static void putHeader(long uid, Object header) {
        HEADERS.put(String.valueOf(uid), header);
    }

    /** Serves the badge of this name and returns its address, the msg_url of an item's addition. */
    public static String putMsg(String name, int count, boolean tip) {
        Map<String, Object> msg = new LinkedHashMap<>();
        msg.put("msg_count", count);
        msg.put("has_tip", tip);
        MSGS.put(name, msg);
        return Settings.get("pagesdk.url", Settings.serverUrl() + "/pagesdk/v0.1") + "/msgs/" + name;
    }

    /** Forgets every page, header and badge. */
    public static void clear() {
        PAGES.clear();
        HEADERS.clear();
        MSGS.clear();
    }

    static void register(StubServer server) {
        String p = pagePath();
        server.route("GET", p + "/pages/{code}", r -> found(PAGES.get(r.param("code")), "page"));
        server.route("GET", p + "/headers/{uid}", r -> found(HEADERS.get(r.param("uid")), "header"));
        server.route("GET", p + "/msgs/{name}", r -> found(MSGS.get(r.param("name")), "msg"));
        String cs = URI.create(Settings.get("content.url", Settings.serverUrl() + "/cs/v0.1")).getPath();
        server.route("GET", cs + "/avatars/{uid}", r -> png(Long.parseLong(r.param("uid"))));
        server.route("GET", "/qrcode/v0.1/users/{uid}", r -> png(Long.parseLong(r.param("uid")) ^ 0xffffff));
    }

    private static Object found(Object value, String what) {
        if (value == null) {
            throw new StubServer.Failure(404, "NOT_FOUND", "no such " + what);
        }
        return value;
    }

    /** An 8x8 image of one colour taken from the number. */
    private static StubServer.Reply png(long seed) throws IOException {
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        int rgb = new Color((int) (seed & 0xffffff)).getRGB();
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 8; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return new StubServer.Reply(200, "image/png", out.toByteArray());
    }
}
