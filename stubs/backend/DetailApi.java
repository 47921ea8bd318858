/*
 * Part of the backend stand-in (see BackendServer): content and event details, comments, votes, sign-up, check-in.
 */
package backend;

public class DetailApi {

    private final BackendServer server;

    private DetailApi(BackendServer server) {
        this.server = server;
    }

    static void register(BackendServer server) {
        DetailApi api = new DetailApi(server);
        server.details = api;
    }
}
