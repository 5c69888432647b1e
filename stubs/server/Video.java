// Part of the replacement backend (stubs/server, stands in for the app's media server): one published
// video as the server keeps it. Public fields for tests to seed and check.
package stubs.server;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Video {
  public final long fid;
  public final String owner;
  public String title, description, tags, licence, who, where, when, thumb, url, uploadDate;
  public byte[] bytes;
  public boolean approved;
  public long views;
  /** Earnings by source: "rumble", "youtube", "partners". */
  public final Map<String, Double> earnings = new LinkedHashMap<>();

  public Video(long fid, String owner) { this.fid = fid; this.owner = owner; }

  double total() { return earnings.values().stream().mapToDouble(Double::doubleValue).sum(); }
}
