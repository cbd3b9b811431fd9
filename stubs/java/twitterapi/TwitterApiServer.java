// Stand-in for the Twitter API (a server that can't be reached here): a loopback HTTP server on a
// free port that answers twitter4j's request-token, access-token and status-update calls. It issues
// tokens, takes posts only with an access token it issued, and keeps the statuses posted.
// start() points twitter4j at it through twitter4j's own configuration properties.
package twitterapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Keeps one shared server per JVM: the first start() registers three handlers and points
 * twitter4j's properties at the port, and later calls return that instance. post() accepts only
 * tokens that issueAccessToken() has recorded, and statuses() lists what it stored.
 */
public final class TwitterApiServer {
    private static TwitterApiServer sRunning;

    private final List<String> mStatuses = new CopyOnWriteArrayList<>();
    private final Set<String> mAccessTokens = ConcurrentHashMap.newKeySet();
    private int mIssued;

    public static synchronized TwitterApiServer start() throws IOException {
        if (sRunning == null) {
            TwitterApiServer api = new TwitterApiServer();
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/oauth/request_token", e -> answer(e, 200, api.issueToken() + "&oauth_callback_confirmed=true"));
            server.createContext("/oauth/access_token", e -> answer(e, 200, api.issueAccessToken()));
            server.createContext("/1.1/statuses/update.json", api::post);
            server.start();
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            System.setProperty("twitter4j.restBaseURL", base + "/1.1/");
            System.setProperty("twitter4j.oauth.requestTokenURL", base + "/oauth/request_token");
            System.setProperty("twitter4j.oauth.accessTokenURL", base + "/oauth/access_token");
            System.setProperty("twitter4j.oauth.authorizationURL", base + "/oauth/authorize");
            System.setProperty("twitter4j.oauth.authenticationURL", base + "/oauth/authenticate");
            System.setProperty("twitter4j.http.retryCount", "0");
            sRunning = api;
        }
        return sRunning;
    }

    public List<String> statuses() {
        return mStatuses;
    }

    private synchronized String issueToken() {
        ++mIssued;
        return "oauth_token=token" + mIssued + "&oauth_token_secret=secret" + mIssued;
    }

    private String issueAccessToken() {
        String token = issueToken();
        mAccessTokens.add(token.substring("oauth_token=".length(), token.indexOf('&')));
        return token + "&user_id=1&screen_name=player";
    }

    private void post(HttpExchange exchange) throws IOException {
        String auth = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
        // Unlike Twitter, this checks only that the Authorization header names an issued token;
        // the OAuth signature, consumer key and nonce are never verified.
        if (mAccessTokens.stream().noneMatch(token -> auth.contains("oauth_token=\"" + token + "\""))) {
            answer(exchange, 401, "{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token.\"}]}");
            return;
        }
        String status = "";
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), UTF_8).split("&")) {
            if (pair.startsWith("status=")) {
                status = URLDecoder.decode(pair.substring("status=".length()), UTF_8);
            }
        }
        mStatuses.add(status);
        answer(exchange, 200, "{\"id\":" + mStatuses.size() + ",\"text\":\"" + status.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"}");
    }

    private static void answer(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(UTF_8);
        exchange.sendResponseHeaders(code, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
