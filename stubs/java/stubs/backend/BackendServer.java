/*
 * Stand-in for the app's backend web service (the real one is not part of this project): a small
 * HTTP server on 127.0.0.1 that answers the app's API paths (res/values/api.xml; base URL
 * http://127.0.0.1:18080) and its web pages the way the app's code reads them, with in-memory
 * data (Store). Each area of the service is a class (AccountApi, GroupApi, ...) that registers
 * its paths here; a path is written as in api.xml, e.g. "/api/group/%d/board/list.json", with
 * %d matching digits and %s one path segment.
 *
 * Conventions of the service, as the app expects them:
 *  - API answers are JSON (application/json; charset=UTF-8), {"data": ...} or
 *    {"data":{"errors":[{"message":...}]}} (Response);
 *  - the session is one cookie, SESSION_COOKIE, set by login, register and is_login (no Domain);
 *  - a path registered as needing login answers 401 with the errors envelope without a session.
 *
 * Start: BackendServer.start(port) in a test, or main (port from args[0], else from
 * base_url_test in src/main/res/values/api.xml, else 18080), e.g.
 *   java -cp target/classes stubs.backend.BackendServer
 */
package stubs.backend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class BackendServer {

    public static final int DEFAULT_PORT = 18080;
    public static final String SESSION_COOKIE = "ALLANIA_SID";

    /** Answers one request of a route. */
    public interface Handler {
        Response handle(Request request) throws Exception;
    }

    /** One area of the service: registers its paths on the server. */
    public interface Area {
        void register(BackendServer server);
    }

    private static final class Route {
        final String method;
        final String path;
        final Pattern pattern;
        /** For each regex group, the index of the format argument it stands for. */
        final int[] argIndex;
        final boolean login;
        final Handler handler;

        Route(String method, String path, boolean login, Handler handler) {
            this.method = method;
            this.path = path;
            this.login = login;
            this.handler = handler;
            StringBuilder regex = new StringBuilder();
            List<Integer> indexes = new ArrayList<Integer>();
            Matcher m = Pattern.compile("%(?:(\\d+)\\$)?([ds])").matcher(path);
            int last = 0;
            int next = 0;
            while (m.find()) {
                regex.append(Pattern.quote(path.substring(last, m.start())));
                regex.append(m.group(2).equals("d") ? "(\\d+)" : "([^/]+)");
                indexes.add(m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next);
                next++;
                last = m.end();
            }
            regex.append(Pattern.quote(path.substring(last)));
            this.pattern = Pattern.compile(regex.toString());
            this.argIndex = new int[indexes.size()];
            for (int i = 0; i < argIndex.length; i++) {
                argIndex[i] = indexes.get(i);
            }
        }
    }

    private final HttpServer http;
    private final Store store = new Store();
    private final List<Route> routes = new ArrayList<Route>();
    private final List<Area> areas = new ArrayList<Area>();
    private boolean verbose;

    private BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        // The areas of the service. A new area is one more install line.
        install(new AccountApi());
        install(new GroupApi());
        install(new MessageApi());
        install(new stubs.twitter.TwitterStandIn());
        install(new ScheduleApi());
        install(new InfoApi());
        install(new EnqueteApi());
        install(new BoardApi());
    }

    /** Starts a server on 127.0.0.1:port with empty data. */
    public static BackendServer start(int port) throws IOException {
        BackendServer server = new BackendServer(port);
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public Store store() {
        return store;
    }

    /** Adds an area and lets it register its paths. */
    public void install(Area area) {
        areas.add(area);
        area.register(this);
    }

    /** The installed area of that class (to change its settings in a test), or null. */
    public <T extends Area> T area(Class<T> type) {
        for (Area area : areas) {
            if (type.isInstance(area)) {
                return type.cast(area);
            }
        }
        return null;
    }

    /** Prints one line per request to stdout. */
    public void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }

    // ---- routes ----------------------------------------------------------------------------

    /**
     * Registers a path (as written in api.xml) for a method. With login true, a request without
     * a valid session gets 401 and the errors envelope, which the app's HttpUtility turns into
     * NeedAuthenticationException.
     */
    public void route(String method, String path, boolean login, Handler handler) {
        routes.add(new Route(method, path, login, handler));
    }

    public void get(String path, boolean login, Handler handler) {
        route("GET", path, login, handler);
    }

    public void post(String path, boolean login, Handler handler) {
        route("POST", path, login, handler);
    }

    /** Serves an HTML page shipped under stubs/backend/pages/ on the class path. */
    public void page(String path, String fileName) {
        get(path, false, request -> Response.html(new String(resource("pages/" + fileName), StandardCharsets.UTF_8)));
    }

    // ---- answers ---------------------------------------------------------------------------

    /** Signs the user in: opens a session and sets its cookie (the only Set-Cookie) on the answer. */
    public Response signIn(Response response, Store.User user) {
        return withSession(response, store.openSession(user.id));
    }

    /** Sets the session cookie on the answer: name=value; Path=/, no Domain. */
    public static Response withSession(Response response, String sessionId) {
        return response.header("Set-Cookie", SESSION_COOKIE + "=" + sessionId + "; Path=/");
    }

    /** The answer to a request that needs a session and has none. */
    public static Response needLogin() {
        return Response.errors(401, "ログインしてください。");
    }

    /** A file shipped with the stand-in under stubs/backend/ on the class path. */
    public static byte[] resource(String name) throws IOException {
        InputStream in = BackendServer.class.getResourceAsStream(name);
        if (in == null) {
            throw new IOException("missing stand-in resource stubs/backend/" + name);
        }
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    // ---- serving ---------------------------------------------------------------------------

    private void serve(HttpExchange exchange) throws IOException {
        Response response;
        Request request = null;
        try {
            request = new Request(this, exchange);
            response = dispatch(request);
        } catch (Exception e) {
            e.printStackTrace();
            response = Response.errors(500, "サーバーエラー: " + e);
        }
        if (verbose) {
            System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + response.status);
        }
        exchange.getResponseHeaders().set("Content-Type", response.contentType);
        for (Map.Entry<String, String> header : response.headers.entrySet()) {
            exchange.getResponseHeaders().add(header.getKey(), header.getValue());
        }
        exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(response.body);
        }
    }

    private Response dispatch(Request request) throws Exception {
        boolean pathKnown = false;
        for (Route route : routes) {
            Matcher m = route.pattern.matcher(request.path);
            if (!m.matches()) {
                continue;
            }
            pathKnown = true;
            if (!route.method.equals(request.method)) {
                continue;
            }
            String[] args = new String[route.argIndex.length];
            for (int i = 0; i < args.length; i++) {
                args[route.argIndex[i]] = URLDecoder.decode(m.group(i + 1), StandardCharsets.UTF_8);
            }
            request.setArgs(Arrays.asList(args));
            if (route.login && request.user() == null) {
                return needLogin();
            }
            return route.handler.handle(request);
        }
        return pathKnown ? Response.errors(405, "Method Not Allowed") : Response.notFound();
    }

    // ---- command line ----------------------------------------------------------------------

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : portFromApiXml();
        BackendServer server = start(port);
        server.setVerbose(true);
        System.out.println("Backend stand-in listening on http://127.0.0.1:" + server.port());
    }

    /** The port of base_url_test in src/main/res/values/api.xml, or DEFAULT_PORT. */
    private static int portFromApiXml() {
        Path apiXml = Paths.get("src/main/res/values/api.xml");
        try {
            String xml = new String(Files.readAllBytes(apiXml), StandardCharsets.UTF_8);
            Matcher m = Pattern.compile("name=\"base_url_test\">\\s*https?://[^:/<]+:(\\d+)").matcher(xml);
            if (m.find()) {
                return Integer.parseInt(m.group(1));
            }
        } catch (IOException e) {
            // no api.xml here: the default port
        }
        return DEFAULT_PORT;
    }
}
