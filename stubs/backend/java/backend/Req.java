// Stand-in for the app's servers (not part of the app): one HTTP request as OkHttp 3 sends it
// (query string, form-urlencoded, JSON or multipart body) and the reply helpers.
package backend;

import com.sun.net.httpserver.HttpExchange;

import org.apache.commons.io.IOUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Req {

    static final String JSON = "application/json;charset=utf-8";

    /** A file part of a multipart body. */
    static final class Part {
        String filename;
        String type;
        byte[] data;
    }

    final HttpExchange ex;
    final String path;
    final Map<String, String> params = new HashMap<>();
    final List<Part> files = new ArrayList<>();

    Req(HttpExchange ex) throws IOException {
        this.ex = ex;
        path = ex.getRequestURI().getPath();
        form(ex.getRequestURI().getRawQuery());
        byte[] body = IOUtils.toByteArray(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null) {
            return;
        }
        if (type.startsWith("application/x-www-form-urlencoded")) {
            form(new String(body, StandardCharsets.US_ASCII));
        } else if (type.startsWith("application/json") && body.length > 0) {
            com.alibaba.fastjson.JSONObject o = com.alibaba.fastjson.JSON.parseObject(new String(body, StandardCharsets.UTF_8));
            for (String k : o.keySet()) {
                params.put(k, o.getString(k));
            }
        } else if (type.startsWith("multipart/")) {
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
            if (m.find()) {
                multipart(body, m.group(1));
            }
        }
    }

    String get(String key) {
        return params.get(key);
    }

    /** Scheme, host and port the client used, for URLs handed back to it. */
    String base() {
        return "http://" + ex.getRequestHeaders().getFirst("Host");
    }

    void json(Object reply) throws IOException {
        send(200, JSON, com.alibaba.fastjson.JSON.toJSONString(reply).getBytes(StandardCharsets.UTF_8));
    }

    void send(int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    private void form(String s) throws IOException {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            params.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    /** Parts are separated by CRLF "--boundary"; each has headers, a blank line and its bytes. */
    private void multipart(byte[] body, String boundary) {
        byte[] buf = new byte[body.length + 2];
        buf[0] = '\r';
        buf[1] = '\n';
        System.arraycopy(body, 0, buf, 2, body.length);
        byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.US_ASCII);
        int pos = indexOf(buf, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 >= buf.length || (buf[start] == '-' && buf[start + 1] == '-')) {
                break;
            }
            start += 2;
            int next = indexOf(buf, delim, start);
            int sep = indexOf(buf, "\r\n\r\n".getBytes(StandardCharsets.US_ASCII), start);
            if (next < 0 || sep < 0 || sep > next) {
                break;
            }
            String headers = new String(buf, start, sep - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(buf, sep + 4, next);
            String name = header(headers, "name=\"([^\"]*)\"");
            String filename = header(headers, "filename=\"([^\"]*)\"");
            if (filename != null) {
                Part p = new Part();
                p.filename = filename;
                p.type = header(headers, "(?i)content-type:\\s*([^\\r\\n]+)");
                p.data = data;
                files.add(p);
            } else if (name != null) {
                params.put(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String header(String headers, String regex) {
        Matcher m = Pattern.compile(regex).matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) {
                if (a[i + j] != b[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
