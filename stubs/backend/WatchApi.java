/*
 * Part of the backend stand-in (see BackendServer): the live watch screen: detail, lottery.
 */
package backend;

public class WatchApi {

    private final BackendServer server;

    private WatchApi(BackendServer server) {
        this.server = server;
    }

    static void register(BackendServer server) {
        WatchApi api = new WatchApi(server);
        server.watch = api;
    }
}
