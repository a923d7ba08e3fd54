/*
 * Stand-in for Twitter's sign-in service (OAuth 1.0a and the one REST call the app makes), which
 * is not part of this project. The backend stand-in's server serves it under /twitter/, and
 * twitter4j.properties (stubs/resources, on the class path) points the real twitter4j 3.0.6 at it:
 *  - POST /twitter/oauth/request_token: a request token for the consumer; keeps oauth_callback;
 *  - GET  /twitter/oauth/authorize?oauth_token=...: the page where the signed-in Twitter account
 *    (signIn) allows the app; its link is the app's callback with oauth_token and oauth_verifier,
 *    where Twitter would redirect the browser;
 *  - POST /twitter/oauth/access_token: an allowed request token and its verifier give an access
 *    token (oauth_token, oauth_token_secret, user_id, screen_name), once;
 *  - GET  /twitter/1.1/account/verify_credentials.json: the account of the access token.
 * Tokens come in the OAuth Authorization header (or as parameters); signatures are not checked.
 */
package stubs.twitter;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.backend.BackendServer;
import stubs.backend.Json;
import stubs.backend.Request;
import stubs.backend.Response;

public class TwitterStandIn implements BackendServer.Area {

    /** A Twitter account. */
    public static final class Account {
        public final long id;
        public final String name;
        public final String screenName;

        public Account(long id, String name, String screenName) {
            this.id = id;
            this.name = name;
            this.screenName = screenName;
        }
    }

    private static final class Token {
        final String token = UUID.randomUUID().toString().replace("-", "");
        final String secret = UUID.randomUUID().toString().replace("-", "");
        String callback;
        String verifier;
        Account account;
    }

    private static final Pattern OAUTH_PARAM = Pattern.compile("(oauth_[a-z_]+)=\"([^\"]*)\"");

    /** The account signed in to Twitter in the browser. */
    private Account signedIn = new Account(200000000000001L, "Jiro Twitter", "jiro_tw");
    private final Map<String, Token> requestTokens = new LinkedHashMap<String, Token>();
    private final Map<String, Token> accessTokens = new LinkedHashMap<String, Token>();

    /** Signs another account in to Twitter: the next authorization is that account's. */
    public synchronized void signIn(Account account) {
        signedIn = account;
    }

    public synchronized Account signedIn() {
        return signedIn;
    }

    @Override
    public void register(BackendServer server) {
        server.post("/twitter/oauth/request_token", false, this::requestToken);
        server.get("/twitter/oauth/authorize", false, this::authorize);
        server.post("/twitter/oauth/access_token", false, this::accessToken);
        server.get("/twitter/1.1/account/verify_credentials.json", false, this::verifyCredentials);
    }

    private synchronized Response requestToken(Request request) {
        // Only the presence of oauth_consumer_key is checked, so any consumer key is accepted;
        // Twitter answers 401 to a consumer key it does not know.
        if (oauth(request, "oauth_consumer_key") == null) {
            return text(401, "Failed to validate oauth signature and token");
        }
        Token token = new Token();
        token.callback = oauth(request, "oauth_callback");
        requestTokens.put(token.token, token);
        return text(200, "oauth_token=" + token.token + "&oauth_token_secret=" + token.secret
                + "&oauth_callback_confirmed=true");
    }

    private synchronized Response authorize(Request request) {
        Token token = requestTokens.get(request.text("oauth_token"));
        if (token == null || token.callback == null) {
            return Response.html("<html><body><p>This page is no longer valid.</p></body></html>");
        }
        // The account and verifier are bound when the page is shown, so the request token can be
        // exchanged without following the link; Twitter issues the verifier only after the user,
        // logged in, chooses to authorize.
        token.account = signedIn;
        token.verifier = UUID.randomUUID().toString().replace("-", "");
        String callback = token.callback + (token.callback.contains("?") ? "&" : "?")
                + "oauth_token=" + token.token + "&oauth_verifier=" + token.verifier;
        return Response.html("<html><body><p>Authorize the app to use your account @" + signedIn.screenName
                + "?</p><a id=\"allow\" href=\"" + callback + "\">Authorize app</a></body></html>");
    }

    private synchronized Response accessToken(Request request) {
        Token requestToken = requestTokens.get(oauth(request, "oauth_token"));
        String verifier = oauth(request, "oauth_verifier");
        if (requestToken == null || requestToken.verifier == null || !requestToken.verifier.equals(verifier)) {
            return text(401, "Invalid request token");
        }
        requestTokens.remove(requestToken.token);
        Token token = new Token();
        token.account = requestToken.account;
        accessTokens.put(token.token, token);
        return text(200, "oauth_token=" + token.token + "&oauth_token_secret=" + token.secret
                + "&user_id=" + token.account.id + "&screen_name=" + token.account.screenName);
    }

    private synchronized Response verifyCredentials(Request request) {
        Token token = accessTokens.get(oauth(request, "oauth_token"));
        if (token == null) {
            return Response.json(401, Json.obj("errors",
                    Json.arr(Json.obj("message", "Invalid or expired token", "code", 89))));
        }
        Account account = token.account;
        // Only id, id_str, name and screen_name come from the account; the other fields are fixed
        // values, and far fewer are sent than Twitter, which returns the account's own counts,
        // profile and creation date.
        return Response.json(200, Json.obj(
                "id", account.id,
                "id_str", String.valueOf(account.id),
                "name", account.name,
                "screen_name", account.screenName,
                "location", "",
                "description", "",
                "protected", false,
                "followers_count", 0,
                "friends_count", 0,
                "statuses_count", 0,
                "created_at", "Mon Jan 06 00:00:00 +0000 2014",
                "lang", "ja"));
    }

    /** An OAuth parameter from the Authorization header, else from the query or form. */
    private static String oauth(Request request, String name) {
        String header = request.header("Authorization");
        if (header != null) {
            Matcher m = OAUTH_PARAM.matcher(header);
            while (m.find()) {
                if (m.group(1).equals(name)) {
                    return URLDecoder.decode(m.group(2), StandardCharsets.UTF_8);
                }
            }
        }
        return request.param(name);
    }

    private static Response text(int status, String body) {
        return new Response(status, "text/plain; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
    }
}
