// Stands in for the bank's server: one request as a handler sees it, and the reply it gives.
package stubs.server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.nio.charset.StandardCharsets;

public final class Call {

    /** Thrown by {@link #user()} when the Bearer token is missing, unknown or expired. */
    public static final class Unauthorised extends Exception {
        Unauthorised(String message) {
            super(message);
        }

        /**
         * What the app's screens check for an expired login: errorCode 401 in the body of a 200
         * (their clients read only a 200's body; ErrorCode has no 401, so it is written directly).
         */
        public JsonObject body() {
            JsonObject o = new JsonObject();
            o.addProperty("errorCode", 401);
            o.addProperty("errorCodeMessage", getMessage());
            return o;
        }
    }

    /** A reply other than "200 with this DTO as JSON". */
    public static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;

        private Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Reply json(int status, Object dtoOrTree) {
            return new Reply(status, "application/json; charset=UTF-8",
                    Json.GSON.toJson(dtoOrTree).getBytes(StandardCharsets.UTF_8));
        }

        public static Reply text(int status, String text) {
            return new Reply(status, "text/html; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
        }
    }

    private final HttpExchange exchange;
    private final String body;
    private final State state;
    /** What follows the handler's path in the request path (e.g. the id after url_forgetme). */
    public final String rest;

    Call(HttpExchange exchange, byte[] body, String rest, State state) {
        this.exchange = exchange;
        this.body = new String(body, StandardCharsets.UTF_8);
        this.rest = rest;
        this.state = state;
    }

    public <T> T body(Class<T> type) {
        return Json.GSON.fromJson(body, type);
    }

    public String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    /** A string's URL as the app would build it: absolute as it is, a relative path on this host. */
    public String url(String relativePath) {
        if (relativePath == null || relativePath.matches("https?://.*")) return relativePath;
        String host = header("Host");
        return "https://" + (host == null ? "localhost" : host) + "/" + relativePath;
    }

    /** The user the request's Bearer token was issued to. */
    public State.User user() throws Unauthorised {
        String auth = header("Authorization");
        String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : "";
        State.Session session = state.sessions.get(token);
        if (session == null) throw new Unauthorised("Not logged in");
        if (session.expires < System.currentTimeMillis()) {
            state.sessions.remove(token);
            throw new Unauthorised("Login timed out. Please login again.");
        }
        return state.users.get(session.userId);
    }
}
