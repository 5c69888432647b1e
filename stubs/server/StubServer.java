// Replacement backend (stubs/server): stands in for the app's servers, which can't be had here —
// videohost.example (accounts, media), <server>.videohost.example / <server>.media.example (uploads),
// video.example and video-platform.example (push registration) and maps.googleapis.com (place details).
// One HTTPS server per JVM on port 443 of the address the JDK hosts file gives those names (keys.sh makes
// the hosts file, certificate and trust store; surefire's argLine points the JVM at them). Its state lives
// in memory, in the public fields below, for tests to seed and check; requests() lists every call received.
package stubs.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import org.conscrypt.Conscrypt;

public final class StubServer {
  private static StubServer instance;

  /** Accounts by username. */
  public final Map<String, Account> accounts = new LinkedHashMap<>();
  /** Published videos by fid. */
  public final Map<Long, Video> videos = new LinkedHashMap<>();
  /** Upload chunks received: upload file name -> chunk index -> bytes. */
  public final Map<String, Map<Integer, byte[]>> chunks = new LinkedHashMap<>();
  /** Merged uploads not yet published: merge id -> file bytes. */
  public final Map<String, byte[]> merged = new LinkedHashMap<>();
  /** Custom thumbnails: ref -> image bytes. */
  public final Map<String, byte[]> thumbs = new LinkedHashMap<>();
  /** Push registrations: host, destination token, user id, app id. */
  public final List<Map<String, String>> pushTokens = new ArrayList<>();
  /** Mails sent: to, subject, link. */
  public final List<Map<String, String>> mails = new ArrayList<>();
  /** Newsletter subscriptions: list id -> emails. */
  public final Map<String, List<String>> newsletter = new LinkedHashMap<>();
  /** Places for the address form: place id -> address components (type -> {long name, short name}). */
  public final Map<String, Map<String, String[]>> places = new LinkedHashMap<>();
  /** Upload server name handed out by api/System/Server; keys.sh lists the names the hosts file knows. */
  public String uploadServer = "up1";

  final Map<String, String> sessions = new LinkedHashMap<>(); // cookie value -> username
  final Map<String, String> nonces = new LinkedHashMap<>();   // username -> login challenge
  long nextId = 1000;
  private final List<Request> requests = Collections.synchronizedList(new ArrayList<>());
  private final Accounts accountApi = new Accounts(this);
  private final Media mediaApi = new Media(this);
  static final Gson GSON = new Gson();
  private static final SecureRandom RANDOM = new SecureRandom();

  /** The one server of this JVM, started on first use. */
  public static synchronized StubServer get() {
    if (instance == null) {
      try {
        instance = new StubServer();
        instance.start();
      } catch (Exception e) {
        instance = null;
        throw new IllegalStateException("stub server did not start (run by mvn, which makes target/stub-server)", e);
      }
    }
    return instance;
  }

  /** Calls received so far, oldest first. */
  public List<Request> requests() { synchronized (requests) { return new ArrayList<>(requests); } }

  /** The last call received for this path (e.g. "/login.php"), or null. */
  public Request last(String path) {
    List<Request> all = requests();
    for (int i = all.size() - 1; i >= 0; i--) if (all.get(i).path.equals(path)) return all.get(i);
    return null;
  }

  /** Forgets all state and calls, for a test that needs a clean server. */
  public synchronized void reset() {
    accounts.clear(); videos.clear(); chunks.clear(); merged.clear(); thumbs.clear(); pushTokens.clear();
    mails.clear(); newsletter.clear(); places.clear(); sessions.clear(); nonces.clear(); requests.clear();
    uploadServer = "up1";
  }

  /** Creates an account as a plain registration does (not yet activated). */
  public synchronized Account addAccount(String username, String email, String password) {
    Account a = new Account(nextId++, username, email, password, hex(16));
    accounts.put(username, a);
    return a;
  }

  /** Seeds a place the address form can look up (Google's component types: route, locality, ...). */
  public synchronized void addPlace(String placeId, String route, String city, String postalCode, String state,
                                    String country, String countryCode) {
    Map<String, String[]> c = new LinkedHashMap<>();
    c.put("route", new String[] {route, route});
    c.put("locality", new String[] {city, city});
    c.put("postal_code", new String[] {postalCode, postalCode});
    c.put("administrative_area_level_1", new String[] {state, state});
    c.put("country", new String[] {country, countryCode});
    places.put(placeId, c);
  }

  private void start() throws Exception {
    // The key store sits beside the trust store that surefire's argLine names.
    File dir = new File(System.getProperty("javax.net.ssl.trustStore", "target/stub-server/trust.jks")).getParentFile();
    char[] pw = "changeit".toCharArray();
    KeyStore ks = KeyStore.getInstance("PKCS12");
    try (InputStream in = new FileInputStream(new File(dir, "server.p12"))) { ks.load(in, pw); }
    KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    kmf.init(ks, pw);
    // Conscrypt, not the JDK's TLS: Robolectric puts Conscrypt first among the JVM's security providers,
    // under which the JDK's server-side TLS fails; Conscrypt does its own crypto whatever the providers.
    SSLContext ssl = SSLContext.getInstance("TLS", Conscrypt.newProvider());
    ssl.init(kmf.getKeyManagers(), null, null);
    // Binds where the hosts file sends the app's hosts.
    HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("videohost.example"), 443), 0);
    server.setHttpsConfigurator(new HttpsConfigurator(ssl));
    server.createContext("/", this::handle);
    server.start();
  }

  private void handle(HttpExchange ex) {
    try (ex) {
      String host = ex.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
      Request req = new Request(ex.getRequestMethod(), host, ex.getRequestURI().getRawPath(),
          ex.getRequestURI().getRawQuery(), ex.getRequestHeaders().getFirst("Content-Type"),
          ex.getRequestHeaders().getFirst("Cookie"), ex.getRequestBody().readAllBytes());
      Reply reply;
      try {
        synchronized (this) { reply = route(req); }
      } catch (RuntimeException e) { // a field missing or malformed
        reply = new Reply(400, "text/plain; charset=UTF-8", "Bad request: " + e);
      }
      requests.add(req); // listed once answered, so a test that sees the call sees its effect too
      if (reply.cookie != null) ex.getResponseHeaders().add("Set-Cookie", reply.cookie);
      ex.getResponseHeaders().add("Content-Type", reply.type);
      ex.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
      ex.getResponseBody().write(reply.body);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private Reply route(Request r) {
    String p = r.path, h = r.host;
    if (h.endsWith(".videohost.example") || h.endsWith(".media.example")) return mediaApi.upload(r);
    if (h.equals("video.example") || h.equals("video-platform.example")) return accountApi.push(r);
    if (h.equals("maps.googleapis.com")) return mediaApi.place(r);
    if (p.equals("/api/System/Server")) return json(obj("server", uploadServer));
    if (p.startsWith("/api/Media")) return mediaApi.api(r);
    if (p.equals("/account/content")) return mediaApi.delete(r);
    if (p.startsWith("/pictures/") || p.startsWith("/thumbs/")) return mediaApi.image(r);
    return accountApi.handle(r);
  }

  // ---- helpers shared by the endpoint classes ----

  static final class Reply {
    final int code;
    final String type;
    final byte[] body;
    String cookie;
    Reply(int code, String type, String body) { this.code = code; this.type = type; this.body = body.getBytes(StandardCharsets.UTF_8); }
    Reply(int code, String type, byte[] body) { this.code = code; this.type = type; this.body = body; }
  }

  static Reply json(Object o) { return new Reply(200, "application/json; charset=UTF-8", GSON.toJson(o)); }

  static Reply text(String s) { return new Reply(200, "text/plain; charset=UTF-8", s); }

  static Reply notFound(Request r) { return new Reply(404, "text/plain; charset=UTF-8", "No such page: " + r); }

  /** A JSON object keeping the order given (the app reads some answers' first entry); null values are left out. */
  static Map<String, Object> obj(Object... kv) {
    Map<String, Object> m = new LinkedHashMap<>();
    for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
    return m;
  }

  /** The account of the request's session cookie, or null. */
  Account session(Request r) {
    if (r.cookie == null) return null;
    for (String c : r.cookie.split(";\\s*"))
      if (c.startsWith("sid=") && sessions.containsKey(c.substring(4))) return accounts.get(sessions.get(c.substring(4)));
    return null;
  }

  /** Starts a session for the account: the cookie the app's jar keeps and sends back. */
  Reply loggedIn(Account a, Reply reply) {
    String sid = hex(16);
    sessions.put(sid, a.username);
    reply.cookie = "sid=" + sid + "; Domain=videohost.example; Path=/; Max-Age=2592000; Secure; HttpOnly";
    return reply;
  }

  Account byApiKey(String key) {
    for (Account a : accounts.values()) if (a.apiKey.equals(key)) return a;
    return null;
  }

  void mail(String to, String subject, String link) { mails.add(Map.of("to", to, "subject", subject, "link", link)); }

  static String hex(int bytes) {
    byte[] b = new byte[bytes];
    RANDOM.nextBytes(b);
    StringBuilder s = new StringBuilder();
    for (byte x : b) s.append(String.format("%02x", x));
    return s.toString();
  }

  static String md5(String s) {
    try {
      StringBuilder out = new StringBuilder();
      for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) out.append(String.format("%02x", x));
      return out.toString();
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }
}
