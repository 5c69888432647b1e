// Part of the replacement backend (stubs/server, stands in for the app's media and upload servers and the
// Places API): media endpoints.
package stubs.server;

import stubs.server.StubServer.Reply;

final class Media {
  private final StubServer s;
  Media(StubServer s) { this.s = s; }
  Reply upload(Request r) { return StubServer.notFound(r); }
  Reply place(Request r) { return StubServer.notFound(r); }
  Reply api(Request r) { return StubServer.notFound(r); }
  Reply delete(Request r) { return StubServer.notFound(r); }
  Reply image(Request r) { return StubServer.notFound(r); }
}
