// Part of the replacement backend (stubs/server, stands in for the app's account server on
// videohost.example and the push registration on video.example / video-platform.example): registration,
// logins with the stretched-hash challenge, session, profile, picture, password, address and payout,
// mails (activation, payment confirmation) with the links they carry, overview, cash-out, newsletter.
package stubs.server;

import static stubs.server.StubServer.json;
import static stubs.server.StubServer.obj;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.Period;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import stubs.server.StubServer.Reply;

final class Accounts {
  static final double MIN_CASHOUT = 25.0;
  static final String DEFAULT_PICTURE = "http://media.example/images/default-avatar.png";
  private final StubServer s;

  Accounts(StubServer s) { this.s = s; }

  Reply handle(Request r) {
    String a = r.param("a");
    switch (r.path) {
      case "/register.php":
        return "check".equals(a) ? check(r) : "newuser".equals(a) ? register(r) : "facebook".equals(a) ? registerFacebook(r) : StubServer.notFound(r);
      case "/sendy.php": return newsletter(r);
      case "/rest2.php":
        if (r.param("profilePicture") != null) return StubServer.text(picture(s.session(r)));
        Account me = s.session(r);
        return json(me == null ? obj("email", "", "error", "Not logged in") : me.profile());
      case "/login.php": return r.method.equals("GET") ? loginPage(r.param("gus")) : login(r);
      case "/api/User/LoginFacebook": return loginFacebook(r);
      case "/account/address": return updateAddress(r);
      case "/account/overview": return overview(r);
      case "/api/User/ChangePassword": return changePassword(r);
      case "/api/User/SetProfilePicture": return setPicture(r);
      case "/api/User/ForgotActivation": return forgotActivation(r);
      case "/api/User/EmailPaymentConfirmation": return paymentMail(r);
      case "/api/User/Cashout": return cashout(r);
      case "/activate.php": return followLink(r.param("key"), true);
      case "/account/confirm-payment": return followLink(r.param("token"), false);
      default: return StubServer.notFound(r);
    }
  }

  // ---- registration ----

  private String usernameError(String u) {
    if (u == null || !u.matches("[A-Za-z0-9_]{3,20}")) return "Usernames have 3 to 20 letters, digits or _";
    return s.accounts.containsKey(u) ? "This username is taken" : null;
  }

  private String emailError(String e) {
    if (e == null || !e.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return "Please enter a valid email";
    return byEmail(e) != null ? "This email is already registered" : null;
  }

  private Account byEmail(String e) {
    for (Account a : s.accounts.values()) if (a.email.equalsIgnoreCase(e)) return a;
    return null;
  }

  private Reply check(Request r) {
    String key = r.param("username") != null ? "username" : "email";
    String err = key.equals("username") ? usernameError(r.param(key)) : emailError(r.param(key));
    return json(obj(key, obj("available", err == null, "message", err == null ? "Available" : err, "status", err == null ? 1 : 0)));
  }

  private static String first(String... errors) {
    for (String e : errors) if (e != null) return e;
    return null;
  }

  private Reply register(Request r) {
    String pw = r.param("password"), u = r.param("username");
    String err = first(usernameError(u), emailError(r.param("email")),
        pw == null || pw.length() < 6 ? "Passwords have at least 6 characters" : null,
        !Objects.equals(pw, r.param("retype_password")) ? "The passwords do not match" : null,
        !"1".equals(r.param("terms")) ? "Please accept the terms" : null);
    if (err != null) return json(obj("error", err));
    Account a = s.addAccount(u, r.param("email"), pw);
    a.name = r.param("name") == null ? "" : r.param("name");
    a.referrer = r.param("referrer");
    sendActivation(a);
    return s.loggedIn(a, json(obj("success", 1, "userid", a.id)));
  }

  /** A Facebook account has no password; Facebook has checked its email, so it starts activated. */
  private Reply registerFacebook(Request r) {
    String fb = r.param("m_user_id"), u = r.param("username");
    String err = first(usernameError(u), emailError(r.param("email")),
        fb == null || !fb.matches("\\d+") ? "Facebook user missing" : null,
        byFacebook(fb) != null ? "This Facebook user already has an account" : null,
        r.param("m_access_token") == null || r.param("m_access_token").isEmpty() ? "Facebook token missing" : null,
        !"1".equals(r.param("terms")) ? "Please accept the terms" : null);
    if (err != null) return json(obj("error", err));
    Account a = s.addAccount(u, r.param("email"), null);
    a.fbUserId = fb;
    a.validated = true;
    return s.loggedIn(a, json(obj("success", 1, "userid", a.id)));
  }

  private Account byFacebook(String fb) {
    for (Account a : s.accounts.values()) if (fb != null && fb.equals(a.fbUserId)) return a;
    return null;
  }

  private void sendActivation(Account a) {
    a.activationKey = StubServer.hex(8);
    s.mail(a.email, "Activate your account", "https://videohost.example/activate.php?key=" + a.activationKey);
  }

  /** Following a mailed link: activation (key) or payment-details confirmation (token). */
  private Reply followLink(String token, boolean activation) {
    for (Account a : s.accounts.values()) {
      if (activation && token != null && token.equals(a.activationKey)) {
        a.validated = true;
        a.activationKey = null;
        return StubServer.text("Account " + a.username + " activated");
      }
      if (!activation && token != null && token.equals(a.paymentToken)) {
        a.payInfoConfirmed = true;
        a.paymentToken = null;
        return StubServer.text("Payment details of " + a.username + " confirmed");
      }
    }
    return new Reply(404, "text/plain", "This link is not valid any more");
  }

  private Reply newsletter(Request r) {
    String e = r.param("email"), list = r.param("list");
    if (e == null || !e.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") || list == null) return json(obj("error", "Invalid email or list"));
    List<String> emails = s.newsletter.computeIfAbsent(list, k -> new java.util.ArrayList<>());
    boolean added = !emails.contains(e) && emails.add(e);
    return json(obj("status", added ? "Subscribed" : "Already subscribed", "list", list, "email", e));
  }

  // ---- login ----

  /** Salts of the user's stretched password and a fresh one-time challenge: ["salt1","challenge","salt2"]. */
  private Reply loginPage(String user) {
    Account a = user == null ? null : s.accounts.get(user);
    String nonce = StubServer.hex(8);
    if (user != null) s.nonces.put(user, nonce);
    // An unknown user gets salts that stay the same, so the page does not tell who exists.
    String salt1 = a != null ? a.salt1 : StubServer.md5("1" + user).substring(0, 16);
    String salt2 = a != null ? a.salt2 : StubServer.md5("2" + user).substring(0, 16);
    return StubServer.text("[\"" + salt1 + "\",\"" + nonce + "\",\"" + salt2 + "\"]");
  }

  /** p = md5(stretch(pw, salt1) + challenge), stretch(pw, salt2), challenge: checked against the stored hashes. */
  private Reply login(Request r) {
    String u = r.param("u");
    Account a = u == null ? null : s.accounts.get(u);
    String nonce = u == null ? null : s.nonces.remove(u);
    String[] p = r.param("p") == null ? new String[0] : r.param("p").split(",");
    boolean ok = a != null && a.hash1 != null && nonce != null && p.length == 3 && p[2].equals(nonce)
        && p[0].equals(StubServer.md5(a.hash1 + nonce)) && p[1].equals(a.hash2);
    if (!ok) return json(obj("error", "Wrong username or password"));
    return s.loggedIn(a, json(obj("userid", a.id, "username", a.username, "profilePic", picture(a), "profile", a.profile())));
  }

  private Reply loginFacebook(Request r) {
    Account a = byFacebook(r.param("m_user_id"));
    String token = r.param("m_access_token");
    if (a == null || token == null || token.isEmpty())
      return json(obj("return", obj("success", false, "message", "No account is linked to this Facebook user")));
    return s.loggedIn(a, json(obj("return", obj("success", true, "profile", a.profile(),
        "user", obj("userid", a.id, "username", a.username)))));
  }

  // ---- profile ----

  private static String picture(Account a) {
    return a != null && a.pictureUrl != null ? a.pictureUrl : DEFAULT_PICTURE;
  }

  private Reply setPicture(Request r) {
    Account a = s.session(r);
    Request.Part file = r.files.get("profile_picture");
    if (a == null) return json(obj("error", obj("msg", "Please log in")));
    if (file == null || file.type == null || !file.type.startsWith("image/") || file.bytes.length == 0)
      return json(obj("error", obj("msg", "Please choose an image")));
    a.picture = file.bytes;
    a.pictureUrl = "https://videohost.example/pictures/" + a.id + "-" + s.nextId++ + ".jpg";
    return json(obj("return", obj("url", a.pictureUrl)));
  }

  private Reply changePassword(Request r) {
    Account a = s.session(r);
    String current = r.param("current_password"), next = r.param("new_password");
    String err = a == null ? "Please log in"
        : a.hash1 == null || current == null || !Account.stretch(current, a.salt1).equals(a.hash1) ? "The current password is wrong"
        : next == null || next.length() < 6 ? "Passwords have at least 6 characters"
        : next.equals(current) ? "The new password is the same as the current one" : null;
    if (err != null) return json(obj("error", obj("msg", err)));
    a.setPassword(next);
    return json(obj("return", obj("success", true)));
  }

  /** Address, phone, birthday and payout details; answers {"success":true} or {"<field>":["message"],...}. */
  private Reply updateAddress(Request r) {
    Account a = s.byApiKey(r.param("apiKey"));
    if (a == null) return json(obj("apiKey", List.of("Your session has expired, please log in again")));
    Map<String, Object> errors = new LinkedHashMap<>();
    String[][] required = {{"fullname", "Please enter your full name"}, {"address1", "Please enter your street address"},
        {"city", "Please enter your city"}, {"postalcode", "Please enter your postal code"}, {"country", "Please choose your country"}};
    for (String[] f : required) if (blank(r.param(f[0]))) errors.put(f[0], List.of(f[1]));
    String countryId = countryId(r.param("countryID"));
    if (countryId == null) errors.put("countryID", List.of("Please choose a country from the list"));
    if (r.param("phone") == null || r.param("phone").replaceAll("\\D", "").length() < 7)
      errors.put("phone", List.of("Please enter a valid phone number"));
    String birthday = null;
    if (r.param("birthday_year") != null) {
      try {
        LocalDate d = LocalDate.of(Integer.parseInt(r.param("birthday_year")), Integer.parseInt(r.param("birthday_month")),
            Integer.parseInt(r.param("birthday_day")));
        if (Period.between(d, LocalDate.now()).getYears() < 13) errors.put("birthday", List.of("You must be at least 13 years old"));
        birthday = d.toString();
      } catch (RuntimeException e) {
        errors.put("birthday", List.of("Please enter a valid birthday"));
      }
    }
    String method = r.param("paymethod"), payInfo = r.param("payinfo");
    if (method != null && !method.equals("paypal") && !method.equals("cheque")) errors.put("paymethod", List.of("Unknown payment method"));
    if ("paypal".equals(method) && (payInfo == null || !payInfo.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")))
      errors.put("payinfo", List.of("Please enter a valid PayPal email"));
    if (!errors.isEmpty()) return json(errors);

    a.name = r.param("fullname"); a.address1 = r.param("address1"); a.city = r.param("city");
    a.postalcode = r.param("postalcode"); a.country = r.param("country"); a.countryId = countryId; a.phone = r.param("phone");
    if (r.param("address2") != null) a.address2 = r.param("address2");
    if (r.param("stateprov") != null) a.stateprov = r.param("stateprov");
    if (birthday != null) a.birthday = birthday;
    if (method != null && (!method.equals(a.payMethod) || !Objects.equals(payInfo, a.payInfo))) {
      a.payMethod = method;
      a.payInfo = payInfo;
      a.payInfoConfirmed = false; // changed payout details need confirming again by mail
    }
    a.addressId = s.nextId++; // every saved address is a new record; a cash-out must name the current one
    return json(obj("success", true));
  }

  /** A country's id from its id or its short code (countryAbbrev), as the app's own list has them; null if neither. */
  private static String countryId(String given) {
    if (given == null) return null;
    try (Reader in = new FileReader("src/main/assets/countries.json", StandardCharsets.UTF_8)) {
      for (Map<?, ?> c : StubServer.GSON.fromJson(in, Map[].class)) {
        String id = String.valueOf(((Number) c.get("countryID")).intValue());
        if (given.equals(id) || given.equalsIgnoreCase((String) c.get("countryAbbrev"))) return id;
      }
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    return null;
  }

  private static boolean blank(String v) { return v == null || v.trim().isEmpty(); }

  private Reply paymentMail(Request r) {
    Account a = s.session(r);
    if (a == null) return new Reply(401, "application/json", "{\"error\":\"Please log in\"}");
    if (a.payInfo == null) return new Reply(400, "application/json", "{\"error\":\"There are no payment details to confirm\"}");
    a.paymentToken = StubServer.hex(8);
    s.mail(a.email, "Confirm your payment details",
        "https://videohost.example/account/confirm-payment?token=" + a.paymentToken);
    return json(obj("return", obj("sent", a.email)));
  }

  private Reply forgotActivation(Request r) {
    Account a = r.param("e") == null ? null : byEmail(r.param("e"));
    if (a == null) return json(obj("error", obj("e", "No account uses this email")));
    if (a.validated) return json(obj("error", "This account is already activated"));
    sendActivation(a);
    return json(obj("return", obj("sent", a.email)));
  }

  // ---- earnings ----

  double balance(Account a) {
    double total = 0;
    for (Video v : s.videos.values()) if (v.owner.equals(a.username)) total += v.total();
    return total - a.paidOut;
  }

  private Reply overview(Request r) {
    Account a = s.session(r);
    if (a == null) return new Reply(401, "application/json", "{\"error\":\"Please log in\"}");
    int uploaded = 0, approved = 0;
    long views = 0;
    Map<String, Double> by = new LinkedHashMap<>(Map.of("rumble", 0.0, "youtube", 0.0, "partners", 0.0));
    for (Video v : s.videos.values()) {
      if (!v.owner.equals(a.username)) continue;
      uploaded++;
      if (v.approved) approved++;
      views += v.views;
      v.earnings.forEach((k, x) -> by.merge(k, x, Double::sum));
    }
    double total = by.values().stream().mapToDouble(Double::doubleValue).sum();
    return json(obj("currentBalance", String.format(Locale.US, "%.2f", balance(a)), "uploaded", uploaded, "approved", approved,
        "cpm", views == 0 ? 0.0 : total * 1000 / views, "total", total, "rumble", by.get("rumble"),
        "youtube", by.get("youtube"), "partners", by.get("partners")));
  }

  /** Pays out the whole balance, to confirmed payout details at the current address, from $25 up. */
  private Reply cashout(Request r) {
    Account a = s.session(r);
    if (a == null) return json(obj("return", obj("success", false, "message", "Please log in")));
    double balance = balance(a);
    String err = !String.valueOf(a.addressId).equals(r.param("addid")) ? "Your address has changed, please review it"
        : a.payInfo == null ? "Please add your payment details first"
        : !a.payInfoConfirmed ? "Please confirm your payment details from the email we sent you"
        : balance < MIN_CASHOUT ? String.format(Locale.US, "Your balance of $%.2f is below the $%.2f minimum", balance, MIN_CASHOUT)
        : null;
    if (err != null) return json(obj("return", obj("success", false, "message", err)));
    a.paidOut += balance;
    a.cashouts.add(Map.of("amount", String.format(Locale.US, "%.2f", balance), "method", a.payMethod, "payinfo", a.payInfo));
    return json(obj("return", obj("success", true,
        "message", String.format(Locale.US, "Cash out of $%.2f requested to %s", balance, a.payInfo))));
  }

  // ---- push ----

  /** RegisterPushNotification on either host: keeps one registration per host and token. */
  Reply push(Request r) {
    if (!r.path.equals("/api/User/RegisterPushNotification")) return StubServer.notFound(r);
    String token = r.param("destination"), user = r.param("user_id");
    boolean known = false;
    for (Account a : s.accounts.values()) known |= String.valueOf(a.id).equals(user);
    String err = blank(token) ? "Missing destination" : !"fcm".equals(r.param("type")) ? "Unsupported type"
        : !known ? "Unknown user" : null;
    if (err != null) return json(obj("return", obj("code", 0, "message", err)));
    s.pushTokens.removeIf(t -> t.get("host").equals(r.host) && t.get("destination").equals(token));
    s.pushTokens.add(Map.of("host", r.host, "destination", token, "user_id", user, "app_id", String.valueOf(r.param("app_id"))));
    return json(obj("return", obj("code", 1)));
  }
}
