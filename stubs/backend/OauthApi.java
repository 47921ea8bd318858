/*
 * Part of the backend stand-in (see BackendServer): third-party login and account binding (issue: WeChat/Weibo).
 */
package backend;

public class OauthApi {

    private final BackendServer server;

    private OauthApi(BackendServer server) {
        this.server = server;
    }

    static void register(BackendServer server) {
        OauthApi api = new OauthApi(server);
        server.oauth = api;
    }
}
