// Stand-in for the vendor's update server: answers the app's update checks on 127.0.0.1 over HTTP and
// HTTPS from stubs/update/latest.json, in the JSON form the XUpdate stand-in reads, and serves the
// packages in stubs/update/files under /download/. The name update.example reaches it through a JVM hosts
// file (-Djdk.net.hosts.file=stubs/update/hosts); HTTPS uses a self-signed certificate that start()
// makes with keytool into target/ (update-server.p12, and update-trust.p12 as the client's trust store).
package com.talsazo.stubs;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class UpdateServer {
    public static final String HOST = "update.example";
    static final String PASSWORD = "changeit";
    static final File DATA = new File(System.getProperty("update.data", "stubs/update/latest.json"));
    static final File KEYSTORE = new File("target/update-server.p12");
    static final File TRUSTSTORE = new File("target/update-trust.p12");

    private static HttpServer http;
    private static HttpsServer https;

    /** Starts on the ports the app's URLs name (80, 443), or on update.http.port / update.https.port. */
    public static void start() throws Exception {
        start(Integer.getInteger("update.http.port", 80), Integer.getInteger("update.https.port", 443));
    }

    public static synchronized void start(int httpPort, int httpsPort) throws Exception {
        if (http != null) {
            return;
        }
        makeKeys();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            keys.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", httpsPort), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer server : new HttpServer[]{http, https}) {
            server.createContext("/", UpdateServer::handle);
            server.start();
        }
    }

    /** Runs the stand-in until the JVM ends. */
    public static void main(String[] args) throws Exception {
        start();
        System.out.println("update server on 127.0.0.1, data " + DATA.getAbsolutePath());
    }

    public static synchronized void stop() {
        if (http != null) {
            http.stop(0);
            https.stop(0);
            http = null;
            https = null;
        }
    }

    /** Makes the self-signed certificate for update.example and a trust store holding it, once. */
    public static synchronized void makeKeys() throws Exception {
        if (TRUSTSTORE.exists()) {
            return;
        }
        TRUSTSTORE.getParentFile().mkdirs();
        File cert = new File(TRUSTSTORE.getParentFile(), "update-server.crt");
        KEYSTORE.delete();
        keytool("-genkeypair", "-alias", "update", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=" + HOST, "-ext", "SAN=dns:" + HOST + ",ip:127.0.0.1",
                "-storetype", "PKCS12", "-keystore", KEYSTORE.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD);
        keytool("-exportcert", "-alias", "update", "-keystore", KEYSTORE.getPath(), "-storepass", PASSWORD,
                "-file", cert.getPath());
        keytool("-importcert", "-noprompt", "-alias", "update", "-file", cert.getPath(),
                "-storetype", "PKCS12", "-keystore", TRUSTSTORE.getPath(), "-storepass", PASSWORD);
    }

    private static void keytool(String... args) throws Exception {
        String[] command = new String[args.length + 1];
        command[0] = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        System.arraycopy(args, 0, command, 1, args.length);
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (process.waitFor() != 0) {
            throw new IOException("keytool failed: " + output);
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.startsWith("/download/")) {
                File file = new File(new File(DATA.getParentFile(), "files"), path.substring("/download/".length()));
                if (file.getName().isEmpty() || !file.isFile()) {
                    send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
                }
                return;
            }
            JsonObject all = JsonParser.parseString(new String(Files.readAllBytes(DATA.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
            if (!all.has(path)) {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            send(exchange, 200, "application/json;charset=utf-8", answer(all.getAsJsonObject(path), exchange).toString().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The newest version; UpdateStatus 1 when it is newer than the versionCode the client sent (or none). */
    private static JsonObject answer(JsonObject latest, HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        if ("POST".equals(exchange.getRequestMethod())) {
            query = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        }
        int clientVersion = -1;
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2 && "versionCode".equals(URLDecoder.decode(kv[0], "UTF-8"))) {
                clientVersion = Integer.parseInt(URLDecoder.decode(kv[1], "UTF-8"));
            }
        }
        int versionCode = latest.get("VersionCode").getAsInt();
        JsonObject answer = new JsonObject();
        answer.addProperty("Code", 0);
        answer.addProperty("Msg", "");
        answer.addProperty("UpdateStatus", versionCode > clientVersion ? 1 : 0);
        answer.addProperty("VersionCode", versionCode);
        answer.addProperty("VersionName", latest.get("VersionName").getAsString());
        answer.addProperty("DownloadUrl", "http://" + HOST + "/download/" + latest.get("File").getAsString());
        answer.addProperty("ModifyContent", latest.get("ModifyContent").getAsString());
        return answer;
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
