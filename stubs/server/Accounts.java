// Part of the replacement backend (stubs/server, stands in for the app's account server): account endpoints.
package stubs.server;

import stubs.server.StubServer.Reply;

final class Accounts {
  private final StubServer s;
  Accounts(StubServer s) { this.s = s; }
  Reply handle(Request r) { return StubServer.notFound(r); }
  Reply push(Request r) { return StubServer.notFound(r); }
}
