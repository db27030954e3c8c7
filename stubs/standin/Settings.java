package standin;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Stand-in infrastructure, not the maker's code: the settings that the stand-ins read (the signed-in user of the
 * sign-in stand-in, each component's configuration for the app-factory stand-in, the address of the stub server),
 * from settings.properties on the class path. A value may name the stub server as ${server}.
 */
public final class Settings {

    private static Properties sProperties;

    private Settings() {
    }

    private static synchronized Properties properties() {
        if (sProperties == null) {
            sProperties = new Properties();
            try (InputStream in = Settings.class.getClassLoader().getResourceAsStream("settings.properties")) {
                if (in != null) {
                    sProperties.load(in);
                }
            } catch (IOException e) {
                throw new IllegalStateException("settings.properties can't be read", e);
            }
        }
        return sProperties;
    }

    /** The stub server's base URL, e.g. http://127.0.0.1:18765 */
    public static String serverUrl() {
        return "http://" + properties().getProperty("server.host", "127.0.0.1") + ":" + getInt("server.port", 18765);
    }

    public static String get(String key) {
        return get(key, null);
    }

    public static String get(String key, String defaultValue) {
        String value = properties().getProperty(key);
        return value == null ? defaultValue : value.replace("${server}", serverUrl());
    }

    public static int getInt(String key, int defaultValue) {
        String value = properties().getProperty(key);
        return value == null ? defaultValue : Integer.parseInt(value.trim());
    }

    public static long getLong(String key, long defaultValue) {
        String value = properties().getProperty(key);
        return value == null ? defaultValue : Long.parseLong(value.trim());
    }

    /** Every setting whose key starts with the prefix, keyed by the rest of the key. */
    public static Map<String, String> withPrefix(String prefix) {
        Map<String, String> result = new LinkedHashMap<>();
        for (String key : properties().stringPropertyNames()) {
            if (key.startsWith(prefix)) {
                result.put(key.substring(prefix.length()), get(key));
            }
        }
        return result;
    }

    /** Changes a setting for this process (the tests point things at their own values). */
    public static synchronized void set(String key, String value) {
        if (value == null) {
            properties().remove(key);
        } else {
            properties().setProperty(key, value);
        }
    }
}
