// Stands in for the maker's REST client library (com.nd.smartcan.core.restful.ClientResource): one HTTP request to a URL
// with ${key} arguments, headers and a JSON body, over java.net.HttpURLConnection, with Jackson for the bodies. A status
// of 300 or more throws ResourceException carrying the status.
package com.nd.smartcan.core.restful;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.message.BasicHttpResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ClientResource {

    public static final int GET = 0;
    public static final int POST = 1;
    public static final int PUT = 2;
    public static final int DELETE = 3;
    public static final int PATCH = 4;
    private static final String[] METHODS = {"GET", "POST", "PUT", "DELETE", "PATCH"};

    private String url;
    private final Map<String, String> headers = new LinkedHashMap<>();
    private String body;
    private int retryAttempts;
    private int retryDelay = 1000;
    private int connectionTimeout = 15000;

    public ClientResource(String url) {
        this.url = url;
    }

    /** Puts the value, URL-encoded, in place of ${key} in the URL. */
    public void bindArgument(String key, Object value) {
        String text = String.valueOf(value);
        try {
            text = URLEncoder.encode(text, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        url = url.replace("${" + key + "}", text);
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public void setCustomRequestHead(String name, String value) {
        headers.put(name, value);
    }

    /** The request body as given (JSON text). */
    public void addField(String json) {
        body = json;
    }

    public void setRetryDelay(int millis) {
        retryDelay = millis;
    }

    public void setRetryAttempts(int attempts) {
        retryAttempts = attempts;
    }

    public void setConnectionTimeout(int millis) {
        connectionTimeout = millis;
    }

    public <T> T get(Class<T> responseClass) throws ResourceException {
        return request(GET, responseClass);
    }

    public <T> T post(Class<T> responseClass) throws ResourceException {
        return request(POST, responseClass);
    }

    public <T> T post(Object data, Class<T> responseClass) throws ResourceException {
        body = ClientResourceUtils.turnObjectToJsonParams(data);
        return request(POST, responseClass);
    }

    public <T> T patch(Object data, Class<T> responseClass) throws ResourceException {
        body = ClientResourceUtils.turnObjectToJsonParams(data);
        return request(PATCH, responseClass);
    }

    public <T> T delete(Class<T> responseClass) throws ResourceException {
        return request(DELETE, responseClass);
    }

    private <T> T request(int method, Class<T> responseClass) throws ResourceException {
        return ClientResourceUtils.stringToObj(ClientResourceUtils.readFromInputStream(handleRequest(method)),
                responseClass);
    }

    /** Sends the request (method: GET, POST, PUT, DELETE or PATCH) and returns the answer of a status below 300. */
    public HttpResponse handleRequest(int method) throws ResourceException {
        for (int attempt = 0; ; attempt++) {
            try {
                return send(METHODS[method]);
            } catch (IOException e) {
                if (attempt >= retryAttempts) {
                    throw new ResourceException(new Status(0, "no answer from " + url), null, e);
                }
                try {
                    Thread.sleep(retryDelay);
                } catch (InterruptedException ie) {
                    Thread.currentThread().interrupt();
                    throw new ResourceException(new Status(0, "interrupted"), null, ie);
                }
            }
        }
    }

    private HttpResponse send(String method) throws IOException, ResourceException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(connectionTimeout);
            conn.setReadTimeout(connectionTimeout);
            conn.setUseCaches(false);
            // HttpURLConnection knows no PATCH: it goes as POST with the usual override header
            conn.setRequestMethod("PATCH".equals(method) ? "POST" : method);
            if ("PATCH".equals(method)) {
                conn.setRequestProperty("X-HTTP-Method-Override", "PATCH");
            }
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestProperty("Accept-Language", ClientResourceUtils.getAppMafAcceptLanguage());
            for (Map.Entry<String, String> header : headers.entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
            if (body != null && !"GET".equals(method) && !"DELETE".equals(method)) {
                byte[] bytes = body.getBytes("UTF-8");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                conn.setFixedLengthStreamingMode(bytes.length);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(bytes);
                }
            }
            int code = conn.getResponseCode();
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            byte[] answer = in == null ? new byte[0] : readAll(in);
            if (code >= 300) {
                throw new ResourceException(new Status(code, conn.getResponseMessage()), new String(answer, "UTF-8"), null);
            }
            BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, code, conn.getResponseMessage());
            for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
                if (header.getKey() != null) {
                    for (String value : header.getValue()) {
                        response.addHeader(header.getKey(), value);
                    }
                }
            }
            response.setEntity(new ByteArrayEntity(answer, ContentType.APPLICATION_JSON));
            return response;
        } finally {
            conn.disconnect();
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
