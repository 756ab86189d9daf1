// Stands in for the bank's server: the HTTPS API the app reaches through R.string.url_* paths.
package stubs.server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Routes by string NAME: strings.xml gives each url_* / fstOTPOnPhoenix* name its relative path,
 * and a handler is registered per name. A request path matches the name whose path it ends with
 * (whatever base path precedes it), or, for names registered with an argument, whose path it
 * contains; the longest match wins.
 *
 * Start: java stubs.server.BankServer strings.xml keystore.p12 password [port]
 */
public final class BankServer {

    /** Answers one call: a DTO (sent as 200 JSON), a JsonObject, or a {@link Call.Reply}. */
    public interface Handler {
        Object handle(Call call) throws Exception;
    }

    public final State state = new State();
    private final Map<String, String> strings;
    private final Map<String, Handler> handlers = new LinkedHashMap<>();
    private final Set<String> takesArgument = new HashSet<>();
    private HttpsServer https;

    public BankServer(Map<String, String> strings) {
        this.strings = strings;
        RegistrationHandlers.register(this);
        LoginHandlers.register(this);
        ProfileHandlers.register(this);
        PairingHandlers.register(this);
        PaymentHandlers.register(this);
        TransferHandlers.register(this);
        BuyHandlers.register(this);
        SendMoneyHandlers.register(this);
        QrHandlers.register(this);
        ProfileMoreHandlers.register(this);
        FriendHandlers.register(this);
        OwnerHandlers.register(this);
        TwoFactorHandlers.register(this);
        AttachmentHandlers.register(this);
        AccountHandlers.register(this);
    }

    /** The value of a string in strings.xml (a path or a content id), null if it has none. */
    public String string(String name) {
        return strings.get(name);
    }

    public void on(String name, Handler handler) {
        if (!strings.containsKey(name)) throw new IllegalArgumentException("strings.xml has no " + name);
        handlers.put(name, handler);
    }

    /** For a path that the app's code writes out itself rather than taking from strings.xml. */
    public void onPath(String path, Handler handler) {
        strings.put(path, path);
        handlers.put(path, handler);
    }

    /** For a path the app extends with an argument (url_forgetme + id): the handler gets it as call.rest. */
    public void onWithArgument(String name, Handler handler) {
        on(name, handler);
        takesArgument.add(name);
    }

    public static Map<String, String> readStrings(Path stringsXml) throws Exception {
        Map<String, String> map = new HashMap<>();
        NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(stringsXml.toFile()).getElementsByTagName("string");
        for (int i = 0; i < nodes.getLength(); i++) {
            Element e = (Element) nodes.item(i);
            map.put(e.getAttribute("name"), e.getTextContent().trim());
        }
        return map;
    }

    public static BankServer start(Path stringsXml, Path keystore, char[] password, String address, int port) throws Exception {
        BankServer server = new BankServer(readStrings(stringsXml));
        KeyStore ks = KeyStore.getInstance("PKCS12", "SUN");
        try (InputStream in = Files.newInputStream(keystore)) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(ks, password);
        SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
        tls.init(kmf.getKeyManagers(), null, null);
        server.https = HttpsServer.create(new InetSocketAddress(address, port), 0);
        server.https.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.https.createContext("/", server::serve);
        server.https.setExecutor(Executors.newCachedThreadPool());
        server.https.start();
        System.out.println("listening on " + server.https.getAddress());
        return server;
    }

    public void stop() {
        https.stop(0);
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 3) {
            System.err.println("usage: BankServer strings.xml keystore.p12 password [port [address]]");
            System.exit(2);
        }
        start(Path.of(args[0]), Path.of(args[1]), args[2].toCharArray(), args.length > 4 ? args[4] : "127.0.0.1",
                args.length > 3 ? Integer.parseInt(args[3]) : 443);
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String name = null, rest = "";
            int best = -1;
            for (String candidate : handlers.keySet()) {
                String rel = "/" + strings.get(candidate).replaceAll("^/+", "");
                if (rel.length() == 1) continue;
                int at = path.endsWith(rel) ? path.length() - rel.length()
                        : takesArgument.contains(candidate) ? path.indexOf(rel) : -1;
                if (at >= 0 && rel.length() > best) {
                    best = rel.length();
                    name = candidate;
                    rest = path.substring(at + rel.length()).replaceAll("^/+", "");
                }
            }
            Call.Reply reply;
            if (name == null) {
                reply = Call.Reply.text(404, "No such service");
            } else {
                Call call = new Call(exchange, body(exchange), rest, state);
                Object out;
                synchronized (state) {
                    out = handlers.get(name).handle(call);
                }
                reply = out instanceof Call.Reply ? (Call.Reply) out : Call.Reply.json(200, out);
            }
            System.out.println(exchange.getRequestMethod() + " " + path + (name == null ? "" : " (" + name + ")") + " -> " + reply.status);
            send(exchange, reply);
        } catch (Exception e) {
            e.printStackTrace();
            JsonObject error = new JsonObject();
            error.addProperty("errorCode", 3);
            error.addProperty("errorCodeMessage", String.valueOf(e));
            send(exchange, Call.Reply.json(500, error));
        } finally {
            exchange.close();
        }
    }

    /** The request body; gunzipped when it is gzip, whatever the headers say (the app labels plain bodies gzip). */
    private static byte[] body(HttpExchange exchange) throws IOException {
        byte[] raw = exchange.getRequestBody().readAllBytes();
        if (raw.length > 1 && (raw[0] & 0xff) == 0x1f && (raw[1] & 0xff) == 0x8b) {
            try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(raw))) {
                return in.readAllBytes();
            }
        }
        return raw;
    }

    /** gzip when the caller accepts it: the app then unzips on Content-Encoding: gzip. */
    private static void send(HttpExchange exchange, Call.Reply reply) throws IOException {
        byte[] body = reply.body;
        String accept = exchange.getRequestHeaders().getFirst("Accept-Encoding");
        if (accept != null && accept.contains("gzip")) {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (OutputStream gz = new GZIPOutputStream(zipped)) {
                gz.write(body);
            }
            body = zipped.toByteArray();
            exchange.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) exchange.getResponseBody().write(body);
    }
}
