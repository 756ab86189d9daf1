package net.jalvalix.api;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.conn.ssl.StrictHostnameVerifier;

/**
 * Client for the backend API over mutual TLS. initSsl or initSslFromStreams must succeed before
 * sendRequest returns anything but -1.
 */
final class ApiClient {

  private static final String TAG = "b";
  private String apiRequestUrl = "https://backend.example/api_request.php",
      uploadUrl = "https://backend.example/api_upload.php",
      ctlUrl = "https://backend.example/api_ctl.php";
  private static final Integer SHORT_TIMEOUT = 30 * 1000;
  private static final Integer LONG_TIMEOUT = 180 * 1000;
  private static final Integer DEFAULT_TIMEOUT = SHORT_TIMEOUT;

  /**
   * Application context.
   */
  private Context context;

  /**
   * Base url for connections to the server.
   */
  private String baseUrl = "https://backend.example/";

  /**
   * Indicates if this operator is closed.
   */
  private boolean closed = false;

  /**
   * Indicate if this operator is already set
   */
  private boolean ready;

  private String host;

  private SSLContext sslContext = null;
  private KeyStore clientKeyStore, trustStore;

  /**
   * Request and upload URLs are derived from host. ctlUrl keeps its field default.
   */
  public ApiClient(String host, Context context) {
    this.context = context;
    this.host = host;
    this.baseUrl = "https://" + host + "/";
    this.apiRequestUrl = this.baseUrl + "api_request.php";
    this.uploadUrl = this.baseUrl + "api_upload.php";
    this.closed = false;
    // This replaces the process-wide default verifier, so it applies to every HttpsURLConnection,
    // not only this client's.
    HttpsURLConnection.setDefaultHostnameVerifier(new StrictHostnameVerifier());
    this.closed = false;
    this.ready = false;
  }

  /**
   * Marks this client as closed.
   */
  public void close() {
    this.closed = true;
  }


  /**
   * Re-encodes a javax.security.cert certificate as a java.security.cert one. Returns null if the
   * bytes cannot be parsed.
   */
  public static X509Certificate convertCertificate(javax.security.cert.X509Certificate cert) {
    X509Certificate jsseCert = null;
    try {
      byte[] encoded = cert.getEncoded();
      ByteArrayInputStream bis = new ByteArrayInputStream(encoded);

      jsseCert = (X509Certificate) CertificateFactory.getInstance("X.509").
          generateCertificate(bis);
      bis.close();
    } catch (Exception ex) {
      ex.printStackTrace();
    }

    return jsseCert;
  }

  /**
   * Methode for initialise the SSL context
   *
   * @param cliKey     client key for ssl communication
   * @param clicerts   client cert for ssl communication
   * @param servertCrt server root cert for ssl communication
   * @return 0 if all is ok, -1 otherwise
   */
  public int initSsl(PrivateKey cliKey, Certificate[] clicerts, InputStream servertCrt) {
    int ret = 0;

    // On any exception ready is false and -1 is returned. A previous sslContext is only replaced
    // once SSLContext.getInstance succeeds.
    try {
      // Create all this keystores
      KeyStore clientKeyStore = KeyStore.getInstance("PKCS12");
      clientKeyStore.load(null);

      // Create manager
      KeyStore.PrivateKeyEntry e = new KeyStore.PrivateKeyEntry(cliKey, clicerts);
      KeyStore.PasswordProtection p = new KeyStore.PasswordProtection("".toCharArray());
      // The entry is stored under a fixed alias. kmf.init must get the same password as this
      // PasswordProtection, or the key cannot be recovered.
      clientKeyStore.setEntry("cli", e, p);
      KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
      kmf.init(clientKeyStore, "".toCharArray());
      KeyManager[] kms = kmf.getKeyManagers();

      // Trust keystore, servercert
      KeyStore trustStore = KeyStore.getInstance("BKS");
      trustStore.load(null);

      javax.security.cert.X509Certificate xc = javax.security.cert.X509Certificate.getInstance(
          servertCrt);
      Certificate c = convertCertificate(xc);
      // The trust store holds this one certificate only, so only servers whose chain ends at it
      // are accepted.
      trustStore.setCertificateEntry("clicert", c);

      TrustManagerFactory tmf = TrustManagerFactory.getInstance(
          TrustManagerFactory.getDefaultAlgorithm());
      tmf.init(trustStore);
      TrustManager[] tms = tmf.getTrustManagers();

      // build ssl connection
      this.sslContext = SSLContext.getInstance("TLS");
      this.clientKeyStore = clientKeyStore;
      this.trustStore = trustStore;
      this.sslContext.init(kms, tms, new SecureRandom());
      // ready turns true only after sslContext.init succeeds. The keystore fields may already be
      // set when it throws.
      this.ready = true;
    } catch (Exception e) {
      this.ready = false;
      e.printStackTrace();
      ret = -1;
    }

    return ret;
  }

  /**
   * Methode for initialise the SSL context from streams (call initSsl)
   *
   * @param cliKey     client key
   * @param clicerts   client cert
   * @param servertCrt server root cert
   * @return 0 if all is ok, -1 otherwise
   */
  public int initSslFromStreams(InputStream cliKey, InputStream clicerts, InputStream servertCrt) {
    // Both parsers return null on error, and either null gives -1 without touching the current SSL
    // state.
    PrivateKey cKey = ApiClient.readPrivateKey(cliKey);
    Certificate[] cCrt = ApiClient.readCertificates(clicerts);

    if (cKey != null && cCrt != null) {
      return this.initSsl(cKey, cCrt, servertCrt);
    }

    return -1;
  }

  /**
   * Method for read private key from client private key file
   *
   * @param key private key stream in PKCS#8 format
   * @return private key, or null on error
   */
  private static PrivateKey readPrivateKey(InputStream key) {
    PrivateKey cliKey = null;

    try {
      // available() only sizes the initial buffer. The loop below reads to the real end of the
      // stream.
      ByteArrayOutputStream bos = new ByteArrayOutputStream(key.available());

      // read bytes to the buffer
      int bufferSize = 32;

      byte[] buffer = new byte[bufferSize];
      int part = 0;
      // read returns -1 at end of stream. A zero-length read just loops again.
      while (part >= 0) {
        part = key.read(buffer);
        if (part > 0) {
          bos.write(buffer, 0, part);
        }
      }

      byte[] keybuffer = bos.toByteArray();

      KeyFactory kf = KeyFactory.getInstance("RSA");
      // Expects raw DER bytes of an unencrypted PKCS#8 RSA key. PEM text fails here and yields
      // null.
      PKCS8EncodedKeySpec keysp = new PKCS8EncodedKeySpec(keybuffer);
      cliKey = kf.generatePrivate(keysp);
    } catch (Exception e) {
      e.printStackTrace();
    }

    return cliKey;
  }

  /**
   * Method for read certificates from client certificate file
   *
   * @param cliCert client certificate stream
   * @return client certificates, or null on error
   */
  private static Certificate[] readCertificates(InputStream cliCert) {
    Certificate[] cliCrt = new Certificate[0];
    try {
      CertificateFactory cf = CertificateFactory.getInstance("X.509");
      // All certificates in the stream are kept in order, leaf first for the key entry. An empty
      // stream gives an empty array, which the PrivateKeyEntry constructor rejects, so initSsl
      // returns -1.
      cliCrt = cf.generateCertificates(cliCert).toArray(cliCrt);
      cliCert.close();
    } catch (Exception e) {
      e.printStackTrace();
      cliCrt = null;
    }

    return cliCrt;
  }


  /**
   * Returns the HTTP status, or -1 on any exception. It does not check ready; with no SSL context,
   * the exception is caught and -1 returned.
   */
  public int uploadFile(File file, String fileHash, int apppk, String packaname, String appvname, int appvcode, String sha1sig, String tp){
    String urlString = this.uploadUrl;
    int resp = -1;
    try {
      HttpsURLConnection conn = (HttpsURLConnection) new URL(urlString).openConnection();
      conn.setSSLSocketFactory(this.sslContext.getSocketFactory());
      conn.setDoOutput(true);
      conn.setUseCaches(false);
      // Chunked streaming sends the body in 409600-byte (400 KiB) chunks instead of buffering the
      // whole file to compute Content-Length.
      conn.setChunkedStreamingMode(409600);
      conn.setRequestMethod("POST");
      conn.setRequestProperty("Connection", "Keep-Alive");

      MultipartWriter mw = new MultipartWriter(conn, "UTF-8");

      mw.addField("fileHash", fileHash);
      mw.addField("application_id", ""+apppk);
      mw.addField("app_version_name", appvname);
      mw.addField("app_sha1_sig", sha1sig);
      mw.addField("app_version_code", ""+appvcode);
      mw.addField("app_pkg_name", ""+packaname);
      mw.addField("udid", UdidProvider.getInstance(ApiCtl.ctx).getUdid());
      mw.addField("OS_TYPE", "Android");
      mw.addField("type", tp);

      mw.addFile("uploadedfile", file, "application/octet-stream");
      mw.finish();

      // checks server's status code first
      int status = conn.getResponseCode();
      conn.getResponseMessage();

      // getResponseCode gives -1 when the reply is not valid HTTP. That case keeps resp at -1.
      if(status > 0){
        resp = status;
      }

    } catch (Exception e) {
      e.printStackTrace();
    }

    return resp;
  }


  /**
   * Methode for send saved request to api
   *
   * @param response used to built server response
   * @param request  saved request
   * @return the server response code, or -1 if not ready or on error
   */
  public int sendRequest(StringBuilder response, String request) {
    // closed is never reset after construction, so a closed client always returns -1 here.
    if (this.ready && !this.closed) {
      return postRequest(response, request, this.sslContext);
    }

    return -1;
  }

  /**
   * Method for make a post request to server
   *
   * @param respbuff  used to built server response
   * @param requ      current request
   * @param sslContext the SSL context
   * @return the server response code, or -1 on error
   */
  private int postRequest(StringBuilder respbuff, String requ, SSLContext sslContext) {
    int status = -1;

    try {
      HttpsURLConnection conn = (HttpsURLConnection) new URL(this.apiRequestUrl).openConnection();
      conn.setSSLSocketFactory(sslContext.getSocketFactory());
      conn.setDoOutput(true);
      conn.setUseCaches(false);
      conn.setRequestMethod("POST");
      conn.setRequestProperty("Content-Type", "text/plain; charset=utf-8");

      OutputStream os = conn.getOutputStream();
      os.write(requ.getBytes());
      os.flush();
      os.close();

      // checks server's status code first
      int responseCode = conn.getResponseCode();
      // A 404 body is not read. For other error codes getInputStream throws, so the method returns
      // -1 instead of that code.
      if (responseCode != HttpURLConnection.HTTP_NOT_FOUND) {
        InputStream in = conn.getInputStream();
        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];
        int offset = 0;
        ByteArrayOutputStream respBytes = new ByteArrayOutputStream();

        while ((offset = in.read(buffer)) > 0) {
          respBytes.write(buffer, 0, offset);
        }

        in.close();
        respbuff.append(respBytes.toString("UTF-8"));
      }

      // The status is cached by the connection, so this second call does not send another request.
      status = conn.getResponseCode();
    } catch (Exception e) {
      e.printStackTrace();
    }

    return status;
  }


}
