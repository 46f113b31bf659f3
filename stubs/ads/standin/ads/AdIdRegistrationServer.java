// Stand-in for the vendor's advertising-id registration server (an ad service: not rebuilt): a local
// HTTPS endpoint on this machine that takes the JSON POST the app sends, records it and prints one
// line per request ("AD-ID SERVER <- POST /adid {...}"). It takes a request whose User-Agent decrypts,
// with the app's AES key and IV, to the "TVRemote2 <random id>" token. start() points the app's
// registrar at it (the adid.registrar.url setting) and makes this JVM trust its self-signed
// certificate, made with the JDK's keytool.
package standin.ads;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class AdIdRegistrationServer {
    private static final char[] PASSWORD = "standin".toCharArray();
    private static File keyStoreFile;

    private final byte[] key;
    private final byte[] iv;
    private final List<Request> requests = new ArrayList<>();
    private HttpsServer server;
    private String previousUrl;

    /**
     * One request as the server received it.
     */
    public static final class Request {
        public final String method;
        public final String path;
        public final String contentType;
        public final String userAgent;
        /** The User-Agent decrypted, or null when it does not decrypt. */
        public final String token;
        public final String body;
        public final int status;

        Request(String method, String path, String contentType, String userAgent, String token, String body,
                int status) {
            this.method = method;
            this.path = path;
            this.contentType = contentType;
            this.userAgent = userAgent;
            this.token = token;
            this.body = body;
            this.status = status;
        }
    }

    /**
     * A server that checks the User-Agent token with this AES key and IV.
     */
    public AdIdRegistrationServer(byte[] key, byte[] iv) {
        this.key = key;
        this.iv = iv;
    }

    /**
     * Listens on a free port of this machine and points the registrar's URL setting at it.
     */
    public void start() throws Exception {
        SSLContext ssl = sslContext();
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/adid", this::handle);
        server.start();
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
        HttpsURLConnection.setDefaultHostnameVerifier((host, session) -> "localhost".equals(host));
        previousUrl = System.getProperty("adid.registrar.url");
        System.setProperty("adid.registrar.url", "https://localhost:" + server.getAddress().getPort() + "/adid");
    }

    public void stop() {
        if (previousUrl == null) {
            System.clearProperty("adid.registrar.url");
        } else {
            System.setProperty("adid.registrar.url", previousUrl);
        }
        server.stop(0);
    }

    /**
     * Every request received so far, oldest first.
     */
    public synchronized List<Request> getRequests() {
        return new ArrayList<>(requests);
    }

    /**
     * Answers 200 to a POST with the app's token whose JSON body names a device, an advertising id
     * and an application; 405 to another method, 403 without the token, 400 to another body.
     */
    private void handle(HttpExchange exchange) throws IOException {
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        String method = exchange.getRequestMethod();
        String userAgent = exchange.getRequestHeaders().getFirst("User-Agent");
        String token = decrypt(userAgent);
        int status = 200;
        if (!"POST".equals(method)) {
            status = 405;
        } else if (token == null || !token.startsWith("TVRemote2 ")) {
            status = 403;
        } else {
            try {
                JSONObject json = new JSONObject(body);
                if (json.getString("device_id").isEmpty() || !json.has("advertising_id")
                        || !json.has("application_id")) {
                    status = 400;
                }
            } catch (JSONException e) {
                status = 400;
            }
        }
        Request request = new Request(method, exchange.getRequestURI().getPath(),
                exchange.getRequestHeaders().getFirst("Content-Type"), userAgent, token, body, status);
        synchronized (this) {
            requests.add(request);
        }
        System.out.println("AD-ID SERVER <- " + method + " " + request.path + " " + body + " (User-Agent: "
                + token + ") -> " + status);
        exchange.sendResponseHeaders(status, -1);
        exchange.close();
    }

    private String decrypt(String userAgent) {
        if (userAgent == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            return new String(cipher.doFinal(Base64.getDecoder().decode(userAgent)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static synchronized SSLContext sslContext() throws Exception {
        if (keyStoreFile == null) {
            File file = File.createTempFile("adid-standin", ".p12");
            file.delete();
            file.deleteOnExit();
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
                    "-genkeypair", "-keystore", file.getPath(), "-storetype", "PKCS12",
                    "-storepass", new String(PASSWORD), "-alias", "standin", "-keyalg", "RSA",
                    "-keysize", "2048", "-validity", "2", "-dname", "CN=localhost",
                    "-ext", "SAN=dns:localhost").redirectErrorStream(true).start();
            keytool.getInputStream().readAllBytes();
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool failed");
            }
            keyStoreFile = file;
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStoreFile)) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD);
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(keyStore);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
        return ssl;
    }
}
