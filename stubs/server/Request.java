// Part of the replacement backend (stubs/server, stands in for the app's servers): one HTTP call as the
// server received it, kept in StubServer.requests() for tests to check what the app sent.
package stubs.server;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Request {
  public final String method, host, path, query;
  public final byte[] body;
  /** Query and form fields (url-encoded or multipart text parts), in the order sent. */
  public final Map<String, String> params = new LinkedHashMap<>();
  /** Multipart file parts by part name. */
  public final Map<String, Part> files = new LinkedHashMap<>();
  final String cookie;

  public static final class Part {
    public final String filename, type;
    public final byte[] bytes;
    Part(String filename, String type, byte[] bytes) { this.filename = filename; this.type = type; this.bytes = bytes; }
  }

  Request(String method, String host, String path, String query, String contentType, String cookie, byte[] body) {
    this.method = method; this.host = host; this.path = path; this.query = query; this.cookie = cookie; this.body = body;
    decode(query);
    if (contentType == null) return;
    if (contentType.startsWith("application/x-www-form-urlencoded")) decode(new String(body, StandardCharsets.UTF_8));
    else if (contentType.startsWith("multipart/")) multipart(contentType.substring(contentType.indexOf("boundary=") + 9));
  }

  public String param(String name) { return params.get(name); }

  public String bodyText() { return new String(body, StandardCharsets.UTF_8); }

  @Override public String toString() { return method + " " + host + path + (query == null ? "" : "?" + query); }

  private void decode(String form) {
    if (form == null || form.isEmpty()) return;
    for (String pair : form.split("&")) {
      int eq = pair.indexOf('=');
      String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
      params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
    }
  }

  /** Splits the body on the boundary; ISO-8859-1 maps each byte to one char, so file bytes survive. */
  private void multipart(String boundary) {
    String all = new String(body, StandardCharsets.ISO_8859_1);
    for (String part : all.split("--" + boundary.replace("\"", ""))) {
      int end = part.indexOf("\r\n\r\n");
      if (end < 0) continue;
      String head = part.substring(0, end), name = attr(head, "name"), file = attr(head, "filename");
      String content = part.substring(end + 4, part.length() - 2); // drops the CRLF before the next boundary
      if (file == null) params.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
      else {
        int t = head.toLowerCase().indexOf("content-type:");
        String type = t < 0 ? null : head.substring(t + 13).split("\r\n")[0].trim();
        files.put(name, new Part(file, type, content.getBytes(StandardCharsets.ISO_8859_1)));
      }
    }
  }

  private static String attr(String head, String key) {
    int i = head.indexOf("; " + key + "=\"");
    return i < 0 ? null : head.substring(i + key.length() + 4, head.indexOf('"', i + key.length() + 4));
  }
}
