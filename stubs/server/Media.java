// Part of the replacement backend (stubs/server, stands in for the app's media servers and the Places API):
// the upload servers <server>.videohost.example (chunk PUTs, merge, the upload form) and
// <server>.media.example (custom thumbnails), the media API on videohost.example (duplicate check, media
// info, delete content, stored images) and maps.googleapis.com's place details (and autocomplete).
package stubs.server;

import static stubs.server.StubServer.json;
import static stubs.server.StubServer.obj;
import static stubs.server.StubServer.text;

import java.io.ByteArrayOutputStream;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import stubs.server.StubServer.Reply;

/**
 * Answers upload, media-API, image and Places calls from the StubServer's in-memory maps; numbered
 * chunks are merged into an id, which the upload form turns into a stored video.
 */
final class Media {
  private final StubServer s;

  Media(StubServer s) { this.s = s; }

  /** upload.php?json=1&api=1.3 plus chunk/merge/form/cthumb. */
  Reply upload(Request r) {
    if (!r.path.equals("/upload.php")) return StubServer.notFound(r);
    if (r.param("cthumb") != null) return thumbnail(r);
    if (r.param("form") != null) return form(r);
    if (r.param("merge") != null) return merge(r);
    if (r.method.equals("PUT") && r.param("chunk") != null) return chunk(r);
    return StubServer.notFound(r);
  }

  /** chunk=<index>_<file>: keeps the bytes; answers how many of the file's chunks have arrived, or FALSE. */
  private Reply chunk(Request r) {
    String name = r.param("chunk");
    int sep = name.indexOf('_');
    try {
      int index = Integer.parseInt(name.substring(0, sep));
      long qty = Long.parseLong(r.param("chunkQty"));
      int size = Integer.parseInt(r.param("chunkSz"));
      if (index < 0 || index >= qty || r.body.length == 0 || r.body.length > size) return text("FALSE");
      Map<Integer, byte[]> parts = s.chunks.computeIfAbsent(name.substring(sep + 1), k -> new LinkedHashMap<>());
      parts.put(index, r.body);
      return text(parts.size() + "/" + qty);
    } catch (RuntimeException e) {
      return text("FALSE");
    }
  }

  /** merge=<count>&chunk=<file>: joins chunks 0..count-1 in order; answers the merged upload's id, or FALSE. */
  private Reply merge(Request r) {
    Map<Integer, byte[]> parts = s.chunks.get(r.param("chunk"));
    int count = Integer.parseInt(r.param("merge"));
    if (parts == null) return text("FALSE");
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    for (int i = 0; i < count; i++) {
      if (!parts.containsKey(i)) return text("FALSE");
      out.writeBytes(parts.get(i));
    }
    s.chunks.remove(r.param("chunk"));
    String id = String.valueOf(s.nextId++);
    s.merged.put(id, out.toByteArray());
    return text(id);
  }

  private Video duplicate(String key, String value) {
    for (Video v : s.videos.values()) {
      String have = key.equals("title") ? v.title : v.description;
      if (value != null && !value.trim().isEmpty() && have != null && have.trim().equalsIgnoreCase(value.trim())) return v;
    }
    return null;
  }

  /** form=1: publishes the merged upload under the session's account; {"success":1,"data":{fid,url}}. */
  private Reply form(Request r) {
    Account a = s.session(r);
    String title = r.param("title"), merged = r.param("video[]"), thumb = r.param("thumb");
    Map<String, Object> errors = new LinkedHashMap<>();
    if (a == null) errors.put("login", "Please log in to upload");
    if (title == null || title.trim().isEmpty()) errors.put("title", "Please enter a title");
    if (duplicate("title", title) != null) errors.put("title", "err: 12 a video with this title exists");
    if (duplicate("description", r.param("description")) != null) errors.put("description", "err: 12 a video with this description exists");
    if (merged == null || !s.merged.containsKey(merged)) errors.put("video", "The uploaded file was not found");
    if (thumb != null && !thumb.isEmpty() && !s.thumbs.containsKey(thumb)) errors.put("thumb", "The thumbnail was not found");
    if (!errors.isEmpty()) return json(obj("success", 0, "error_msg", errors));
    Video v = new Video(s.nextId++, a.username);
    v.title = title.trim();
    v.description = r.param("description");
    v.tags = r.param("tags");
    v.licence = r.param("featured");
    v.who = r.param("infoWho");
    v.where = r.param("infoWhere");
    v.when = r.param("infoWhen");
    v.thumb = thumb;
    v.bytes = s.merged.remove(merged);
    v.uploadDate = LocalDate.now().toString();
    v.url = "https://videohost.example/v" + Long.toString(v.fid, 36) + "-"
        + v.title.toLowerCase(Locale.US).replaceAll("[^a-z0-9]+", "-").replaceAll("^-|-$", "") + ".html";
    s.videos.put(v.fid, v);
    return json(obj("success", 1, "data", obj("fid", v.fid, "url", v.url)));
  }

  /** cthumb=<name>, multipart part customThumb: keeps the image; {"ref":...} names it in the upload form. */
  private Reply thumbnail(Request r) {
    Request.Part part = r.files.get("customThumb");
    if (part == null || part.bytes.length == 0 || part.type == null || !part.type.startsWith("image/"))
      return json(obj("error", "No thumbnail image received"));
    String ref = "thumbs/" + s.nextId++ + "-" + r.param("cthumb");
    s.thumbs.put(ref, part.bytes);
    return json(obj("ref", ref));
  }

  /** api/Media/CheckDuplication and api/Media.i<fid>/GetInfo. */
  Reply api(Request r) {
    if (r.path.equals("/api/Media/CheckDuplication")) {
      String key = r.param("key");
      if (!"title".equals(key) && !"description".equals(key)) return json(obj("error", "Unknown key"));
      return json(obj("return", duplicate(key, r.param("value")) != null ? 1 : 0));
    }
    if (r.path.matches("/api/Media\\.i\\d+/GetInfo")) {
      Video v = s.videos.get(Long.parseLong(r.path.replaceAll("\\D", "")));
      if (v == null) return json(obj("error", "Media not found"));
      return json(obj("return", obj("fid", v.fid, "title", v.title, "description", v.description, "tags", v.tags,
          "views", String.valueOf(v.views), "uploadDate", v.uploadDate,
          "status", obj("id", v.approved ? "2" : "1", "name", v.approved ? "Approved" : "Pending review", "licenseId", v.licence),
          "earnings", String.format(Locale.US, "%.2f", v.total()),
          "additionalInfo", obj("who", v.who, "when", v.when, "where", v.where))));
    }
    return StubServer.notFound(r);
  }

  /** account/content?a=delete&apiKey=...: fid must be a video of the key's account. */
  Reply delete(Request r) {
    Account a = s.byApiKey(r.param("apiKey"));
    Video v = r.param("fid") == null ? null : s.videos.get(Long.parseLong(r.param("fid")));
    if (a == null) return json(obj("error", "Invalid API key"));
    if (!"delete".equals(r.param("a")) || v == null || !v.owner.equals(a.username)) return json(obj("error", "Content not found"));
    s.videos.remove(v.fid);
    return json(obj("return", obj("deleted", v.fid)));
  }

  /** The stored profile pictures and thumbnails, at the URLs the server handed out. */
  Reply image(Request r) {
    for (Account a : s.accounts.values())
      if (a.pictureUrl != null && a.pictureUrl.endsWith(r.path)) return new Reply(200, "image/jpeg", a.picture);
    byte[] thumb = s.thumbs.get(r.path.substring(1));
    return thumb != null ? new Reply(200, "image/jpeg", thumb) : StubServer.notFound(r);
  }

  /** Places API: details/json?placeid= and autocomplete/json?input=, from the seeded places. */
  Reply place(Request r) {
    // Any non-empty key passes here, while Google's Places API also answers REQUEST_DENIED for a
    // key that is not valid.
    if (r.param("key") == null || r.param("key").isEmpty()) return json(obj("status", "REQUEST_DENIED"));
    if (r.path.equals("/maps/api/place/details/json")) {
      String id = r.param("placeid");
      Map<String, String[]> place = id == null ? null : s.places.get(id);
      if (place == null) return json(obj("status", "NOT_FOUND"));
      List<Object> components = new ArrayList<>();
      // The details result holds only place_id, address_components and formatted_address, fewer
      // fields than Google returns by default (no geometry, for one).
      place.forEach((type, names) -> components.add(obj("long_name", names[0], "short_name", names[1], "types", List.of(type))));
      return json(obj("status", "OK", "result", obj("place_id", id, "address_components", components,
          "formatted_address", address(place))));
    }
    if (r.path.equals("/maps/api/place/autocomplete/json")) {
      // A missing input gives ZERO_RESULTS here, while Google answers INVALID_REQUEST; predictions
      // are plain case-insensitive substring matches on the built address, not Google's ranking.
      String input = r.param("input") == null ? "" : r.param("input").toLowerCase(Locale.US);
      List<Object> found = new ArrayList<>();
      s.places.forEach((id, place) -> {
        if (!input.isEmpty() && address(place).toLowerCase(Locale.US).contains(input))
          found.add(obj("place_id", id, "description", address(place)));
      });
      return json(obj("status", found.isEmpty() ? "ZERO_RESULTS" : "OK", "predictions", found));
    }
    return StubServer.notFound(r);
  }

  private static String address(Map<String, String[]> place) {
    StringBuilder b = new StringBuilder();
    for (String[] names : place.values()) if (!names[0].isEmpty()) b.append(b.length() == 0 ? "" : ", ").append(names[0]);
    return b.toString();
  }
}
