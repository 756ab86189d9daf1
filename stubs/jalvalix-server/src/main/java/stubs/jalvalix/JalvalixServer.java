// Stands in for the device-reporting server of net.jalvalix.api (api_request.php, api_upload.php over mutual TLS).
// Its verdicts are always clean (a report with no rules): the server's scan of an app can't be rebuilt here.
package stubs.jalvalix;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;
import com.dd.plist.PropertyListParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.TrustManagerFactory;

/**
 * java stubs.jalvalix.JalvalixServer CERT_DIR PORT STORE_DIR [ADDRESS]
 *
 * CERT_DIR is what make-certs.sh wrote: server.p12 (password changeit) and jalvalix_ca.cert, the only CA
 * whose client certificates are accepted. Every body received is kept in STORE_DIR: NNN-api_request.plist,
 * and NNN-api_upload.properties (form fields) with NNN-api_upload.bin (the file). It listens on ADDRESS
 * (127.0.0.1 if not given), where the JVM's hosts file points backend.example.
 *
 * getReport answers 201 with an application_id until that build's binary ("bin") has been uploaded, then 200
 * with a report (scanDate = upload time, policyDate = server start, sv, no rules), or 206 when the request
 * already names that report.
 */
public final class JalvalixServer {

	private static final int SCANNER_VERSION = 1;

	/** One application build, keyed by package name, version code and SHA-1. */
	private static final class App {
		int id;
		long scanDate = -1;
	}

	private final Map<String, App> apps = new HashMap<>();
	private final Map<Integer, App> appsById = new HashMap<>();
	private final long policyDate = System.currentTimeMillis() / 1000;
	private final Path store;
	private int received;

	private JalvalixServer(Path store) {
		this.store = store;
	}

	public static void main(String[] args) throws Exception {
		Path certDir = Paths.get(args[0]);
		JalvalixServer stub = new JalvalixServer(Files.createDirectories(Paths.get(args[2])));

		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(certDir.resolve("server.p12").toFile())) {
			keys.load(in, "changeit".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, "changeit".toCharArray());
		KeyStore trust = KeyStore.getInstance("PKCS12");
		trust.load(null, null);
		try (InputStream in = new FileInputStream(certDir.resolve("jalvalix_ca.cert").toFile())) {
			trust.setCertificateEntry("ca", CertificateFactory.getInstance("X.509").generateCertificate(in));
		}
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(trust);
		SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
		tls.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);

		HttpsServer server = HttpsServer.create(
				new InetSocketAddress(args.length > 3 ? args[3] : "127.0.0.1", Integer.parseInt(args[1])), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tls) {
			@Override
			public void configure(HttpsParameters params) {
				SSLParameters ssl = getSSLContext().getDefaultSSLParameters();
				ssl.setNeedClientAuth(true);
				params.setSSLParameters(ssl);
			}
		});
		// The default executor runs one exchange at a time, so the maps need no locking.
		server.createContext("/api_request.php", ex -> stub.handle(ex, true));
		server.createContext("/api_upload.php", ex -> stub.handle(ex, false));
		server.start();
		System.out.println("listening on " + server.getAddress());
	}

	private void handle(HttpExchange ex, boolean request) throws IOException {
		int status;
		byte[] reply = null;
		try {
			byte[] body = ex.getRequestBody().readAllBytes();
			String name = String.format("%03d-", ++received) + (request ? "api_request" : "api_upload");
			if (request) {
				save(name + ".plist", body);
				NSDictionary answer = new NSDictionary();
				status = answerRequest((NSDictionary) PropertyListParser.parse(body), answer);
				reply = answer.toXMLPropertyList().getBytes(StandardCharsets.UTF_8);
			} else {
				status = answerUpload(ex.getRequestHeaders().getFirst("Content-Type"), body, name);
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 400;
		}
		ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		ex.sendResponseHeaders(status, reply == null ? -1 : reply.length);
		if (reply != null) {
			ex.getResponseBody().write(reply);
		}
		ex.close();
	}

	private int answerRequest(NSDictionary req, NSDictionary answer) {
		String type = req.objectForKey("RequestType").toString();
		if ("getPolicySV".equals(type)) {
			answer.put("sv", new NSNumber(SCANNER_VERSION));
			answer.put("policy_date", new NSNumber(policyDate));
			return 200;
		}
		if (!"getReport".equals(type)) {
			return 400;
		}
		String key = req.objectForKey("app_pkg_name") + "|" + req.objectForKey("app_version_code") + "|"
				+ req.objectForKey("app_sha1_sig");
		App app = apps.get(key);
		if (app == null) {
			app = new App();
			app.id = apps.size() + 1;
			apps.put(key, app);
			appsById.put(app.id, app);
		}
		if (app.scanDate < 0) {
			answer.put("application_id", new NSNumber(app.id));
			return 201;
		}
		String scanDate = Long.toString(app.scanDate);
		String policy = Long.toString(policyDate);
		NSObject lastScan = req.objectForKey("lastKnownReportScanDate");
		NSObject lastPolicy = req.objectForKey("lastKnownReportPolicyDate");
		if (lastScan != null && lastPolicy != null && scanDate.equals(lastScan.toString())
				&& policy.equals(lastPolicy.toString())) {
			return 206;
		}
		answer.put("scanDate", new NSString(scanDate));
		answer.put("policyDate", new NSString(policy));
		answer.put("sv", new NSNumber(SCANNER_VERSION));
		answer.put("application_id", new NSString(Integer.toString(app.id)));
		answer.put("rules", new NSDictionary());
		return 200;
	}

	/** Reads the multipart/form-data body, checks fileHash against the file, and keeps both. */
	private int answerUpload(String contentType, byte[] body, String name) throws Exception {
		byte[] delimiter = ("\r\n--" + contentType.substring(contentType.indexOf("boundary=") + 9))
				.getBytes(StandardCharsets.ISO_8859_1);
		// A leading CRLF lets the first boundary be found like the others.
		byte[] data = new byte[body.length + 2];
		data[0] = '\r';
		data[1] = '\n';
		System.arraycopy(body, 0, data, 2, body.length);

		Map<String, String> fields = new LinkedHashMap<>();
		byte[] file = null;
		int start = indexOf(data, delimiter, 0);
		while (start >= 0 && data[start + delimiter.length] != '-') {
			int partStart = start + delimiter.length + 2;
			int end = indexOf(data, delimiter, partStart);
			int headerEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), partStart);
			String headers = new String(data, partStart, headerEnd - partStart, StandardCharsets.UTF_8);
			int nameAt = headers.indexOf("name=\"") + 6;
			String field = headers.substring(nameAt, headers.indexOf('"', nameAt));
			byte[] value = Arrays.copyOfRange(data, headerEnd + 4, end);
			if (headers.contains("filename=\"")) {
				file = value;
			} else {
				fields.put(field, new String(value, StandardCharsets.UTF_8));
			}
			start = end;
		}

		App app = appsById.get(Integer.valueOf(fields.get("application_id")));
		if (app == null || file == null) {
			return 404;
		}
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-1").digest(file)) {
			hex.append(String.format("%02x", b));
		}
		if (!hex.toString().equals(fields.get("fileHash"))) {
			return 400;
		}
		if ("bin".equals(fields.get("type"))) {
			app.scanDate = System.currentTimeMillis() / 1000;
		}
		Properties saved = new Properties();
		saved.putAll(fields);
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		saved.store(text, null);
		save(name + ".bin", file);
		save(name + ".properties", text.toByteArray());
		return 200;
	}

	private static int indexOf(byte[] data, byte[] sought, int from) {
		outer:
		for (int i = from; i <= data.length - sought.length; i++) {
			for (int j = 0; j < sought.length; j++) {
				if (data[i + j] != sought[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	/** Written under a temporary name and moved, so a reader never sees half a file. */
	private void save(String name, byte[] content) throws IOException {
		Path tmp = Files.write(store.resolve(name + ".tmp"), content);
		Files.move(tmp, store.resolve(name), StandardCopyOption.ATOMIC_MOVE);
	}
}
