// Stand-in for the app's backend: one request to the replacement server (form fields read case-insensitively, multipart parts).
package backend;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

class Req {
    final BackendServer s;
    final String path;
    final byte[] body;
    /** Form and query fields; a field the client left out (null or "") reads as "". */
    final Map<String, String> f = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    /** Multipart parts by field name, and the file names they came with. */
    final Map<String, byte[]> parts = new HashMap<>();
    final Map<String, String> fileNames = new HashMap<>();

    Req(BackendServer s, HttpExchange ex, String path, byte[] body) {
        this.s = s;
        this.path = path;
        this.body = body;
        BackendServer.parseForm(ex.getRequestURI().getRawQuery(), f);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
        } else if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
            BackendServer.parseForm(new String(body, StandardCharsets.UTF_8), f);
        }
    }

    private void parseMultipart(String boundary) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length + 2; // skip CRLF after the boundary
            int next = indexOf(body, delim, start);
            if (next < 0 || start >= body.length) {
                break;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] value = java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2);
            String name = attr(head, "name");
            if (name != null) {
                parts.put(name, value);
                String fileName = attr(head, "filename");
                if (fileName != null) {
                    fileNames.put(name, fileName);
                } else {
                    f.put(name, new String(value, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String attr(String head, String name) {
        int i = head.indexOf(" " + name + "=\"");
        if (i < 0) {
            i = head.indexOf(";" + name + "=\"");
        }
        if (i < 0) {
            return null;
        }
        int from = i + name.length() + 3;
        return head.substring(from, head.indexOf('"', from));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    String s(String key) {
        String v = f.get(key);
        return v == null ? "" : v.trim();
    }

    int i(String key) {
        try {
            return (int) Double.parseDouble(s(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    double d(String key) {
        try {
            return Double.parseDouble(s(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The calling user (form field userid), or null. */
    JSONObject me() {
        return s.users.get(i("userid"));
    }

    int myId() {
        return i("userid");
    }
}
