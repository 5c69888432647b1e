// Part of the replacement backend (stubs/server, stands in for the app's account server): one user
// account as the server keeps it. Public fields for tests to seed and check.
package stubs.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class Account {
  public final long id;
  public final String username;
  public String email, name = "", phone = "", birthday = "", referrer = "", fbUserId;
  public String address1 = "", address2 = "", city = "", stateprov = "", postalcode = "", country = "", countryId = "0";
  public String payMethod, payInfo;
  /** Set by the link in the payment-confirmation mail; cleared when the payment details change. */
  public boolean payInfoConfirmed;
  /** Id of the current address/payout record; a cash-out names it. */
  public long addressId;
  public boolean validated;
  public final String apiKey;
  public byte[] picture;
  public String pictureUrl;
  /** Amounts already cashed out, and the requests: amount, method, payinfo. */
  public double paidOut;
  public final List<Map<String, String>> cashouts = new ArrayList<>();
  // The password as the login scheme stores it: two salts and the stretched hashes (see Accounts.login).
  final String salt1 = StubServer.hex(8), salt2 = StubServer.hex(8);
  String hash1, hash2;
  String activationKey, paymentToken; // carried by the links of the mails sent

  Account(long id, String username, String email, String password, String apiKey) {
    this.id = id; this.username = username; this.email = email; this.apiKey = apiKey;
    setPassword(password);
  }

  void setPassword(String password) {
    hash1 = password == null ? null : stretch(password, salt1);
    hash2 = password == null ? null : stretch(password, salt2);
  }

  /** md5(salt + pw), then 128 rounds of md5(previous + pw): what the app's PasswordStretcher computes. */
  static String stretch(String password, String salt) {
    String h = StubServer.md5(salt + password);
    for (int i = 0; i < 128; i++) h = StubServer.md5(h + password);
    return h;
  }

  /** The account's ProfileDto as rest2.php?profileInfo=1 and the logins answer it. */
  Map<String, Object> profile() {
    return StubServer.obj("name", name, "email", email, "phone", phone, "apiKey", apiKey, "birthday", birthday,
        "address1", address1, "address2", address2, "city", city, "stateprov", stateprov, "postalcode", postalcode,
        "countryID", countryId, "validated", validated ? 1 : 0, "payinfo", payInfo, "paymethod", payMethod,
        "payInfoConfirmed", payInfoConfirmed, "addid", addressId);
  }
}
