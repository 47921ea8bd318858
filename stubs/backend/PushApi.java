/*
 * Part of the backend stand-in (see BackendServer): MQTT client binding.
 */
package backend;

public class PushApi {

    private final BackendServer server;

    private PushApi(BackendServer server) {
        this.server = server;
    }

    static void register(BackendServer server) {
        PushApi api = new PushApi(server);
        server.push = api;
    }
}
