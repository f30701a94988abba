/*
 * Stand-in for the display / price-tag device the app binds over BLE and syncs over HTTP (no such
 * hardware here). Several may run in one process, each on its own loopback address.
 *
 * BLE side: it advertises its name on BleLink (the BLE library stand-in's link layer) with its mac
 * as BLE address. Frames are "+GET-DEVICE:{json}\r\n" / "+SET-DEVICE:{json}\r\n" with the setting
 * in "types" (device.Commands writes them); a GET is answered with {"key":value}, a SET with
 * "+DONE" or "+ERROR", each followed by one terminator byte ('\n').
 *
 * HTTP side (port 80 of its address, as the app's probe needs): GET /, GET /Iotags,
 * GET /check?file_path=, POST /upload?file_path=, GET /control?action=clearspace,
 * GET /replay?task=. Uploaded files are kept under a temp dir and every answer is computed from it.
 */
package com.talsazo.stubs;

import cn.com.heaton.blelibrary.ble.BleLink;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Stream;

public class DisplayDevice implements BleLink.Peripheral {
    public static final int PORT = 80;
    public static final String VERSION = "v2.0";
    /** What the device reports for an address it does not have. */
    public static final String NO_ADDRESS = "000.000.000.000";

    private static final List<DisplayDevice> running = new CopyOnWriteArrayList<>();

    public final String name;
    public final String mac;
    public final String address;
    public final int width;
    public final int height;
    public final long storage;
    public final boolean slideshow;
    /** Signal strength a scan reports, in dBm. */
    public volatile int rssi = -50;

    private final Path root;
    private HttpServer server;
    private String boundAddress;

    private String ssid = "";
    private String password = "";
    private String staticIp = "";
    private String netmask = "";
    private String gateway = "";
    private String protocol = "";
    private String appId = "";
    private String appSecret = "";
    private int volume = 50;
    private int brightness = 80;
    private int topMessageBar;
    private int bottomStatusBar;
    private int systemStatusPanel;
    private int deviceQr;
    private int reboots;
    private String replayedTask;
    private String upgradeUrl = "";

    private DisplayDevice(String name, String mac, String address, int width, int height, long storage, boolean slideshow) throws IOException {
        this.name = name;
        this.mac = mac;
        this.address = address;
        this.width = width;
        this.height = height;
        this.storage = storage;
        this.slideshow = slideshow;
        this.root = Files.createTempDirectory("display-device");
    }

    /**
     * Starts a device: HTTP on address:80 (a 127.0.0.x address; port 80 needs root) and BLE
     * advertising of name (starting with "@"). mac is its BLE address and its client id.
     */
    public static DisplayDevice start(String name, String mac, String address, int width, int height,
                                      long storageBytes, boolean slideshow) throws IOException {
        DisplayDevice device = new DisplayDevice(name, mac, address, width, height, storageBytes, slideshow);
        synchronized (device) {
            device.bind(address);
        }
        BleLink.add(device);
        running.add(device);
        return device;
    }

    /** Stops advertising and serving, and deletes the stored files. */
    public void stop() {
        running.remove(this);
        BleLink.remove(this);
        synchronized (this) {
            close();
            deleteStored();
        }
        root.toFile().delete();
    }

    public static void stopAll() {
        for (DisplayDevice device : running) device.stop();
    }

    // ---------------------------------------------------------------- state, for tests

    /**
     * A setting as set over BLE, including those it does not report: appid, appsecret,
     * wifi-password, reboots, upgrade-url.
     */
    public synchronized Object value(String key) {
        switch (key) {
            case "appid": return appId;
            case "appsecret": return appSecret;
            case "wifi-password": return password;
            case "reboots": return reboots;
            case "upgrade-url": return upgradeUrl;
            default: return reported(key);
        }
    }

    /** The value this device answers over BLE for key, or null for an unknown key. */
    private Object reported(String key) {
        switch (key) {
            case "app_version": return VERSION;
            case "wifi-ssid": return ssid;
            case "mac": return mac;
            case "ip": return ssid.isEmpty() ? NO_ADDRESS : staticIp.isEmpty() ? address : staticIp;
            case "static-ip": return staticIp;
            case "gateway": return !staticIp.isEmpty() ? gateway : ssid.isEmpty() ? "" : subnet(address) + "1";
            case "Netmask": return !staticIp.isEmpty() ? netmask : ssid.isEmpty() ? "" : "255.255.255.0";
            case "Protocol": return protocol;
            case "volume": return volume;
            case "brightness": return brightness;
            case "TopMessageBar": return topMessageBar;
            case "BottomStatusBar": return bottomStatusBar;
            case "SystemStatusPanel": return systemStatusPanel;
            case "DeviceQR": return deviceQr;
            case "lcd_screen_width": return width;
            case "lcd_screen_height": return height;
            default: return null;
        }
    }

    /** The stored file for an object name such as "files/test/A1.jpg", or null. */
    public synchronized File file(String objectName) {
        Path p = resolve(objectName);
        return p != null && Files.isRegularFile(p) ? p.toFile() : null;
    }

    /** The task last replayed with success, or null. */
    public synchronized String replayedTask() {
        return replayedTask;
    }

    // ---------------------------------------------------------------- BLE

    @Override
    public String getBleName() {
        return name;
    }

    @Override
    public String getBleAddress() {
        return mac;
    }

    @Override
    public int getRssi() {
        return rssi;
    }

    @Override
    public synchronized byte[] onWrite(byte[] frame) {
        String s = new String(frame, StandardCharsets.UTF_8).trim();
        int colon = s.indexOf(':');
        JsonObject args;
        try {
            args = JsonParser.parseString(s.substring(colon + 1)).getAsJsonObject();
        } catch (RuntimeException e) {
            return reply("+ERROR");
        }
        String type = text(args, "types");
        String command = colon < 0 ? s : s.substring(0, colon);
        if (command.equals("+GET-DEVICE")) {
            Object value = reported(type);
            if (value == null) return reply("+ERROR");
            JsonObject answer = new JsonObject();
            answer.add(type, value instanceof Integer ? new JsonPrimitive((Integer) value) : new JsonPrimitive(value.toString()));
            return reply(answer.toString());
        }
        if (command.equals("+SET-DEVICE")) {
            return reply(apply(type, args) ? "+DONE" : "+ERROR");
        }
        return reply("+ERROR");
    }

    private boolean apply(String type, JsonObject args) {
        try {
            switch (type) {
                case "wifi":
                    if (text(args, "ssid").isEmpty()) return false;
                    ssid = text(args, "ssid");
                    password = text(args, "password");
                    return true;
                case "ipv4":
                    String ip = text(args, "ip");
                    if (ip.isEmpty()) {
                        staticIp = netmask = gateway = "";
                        bind(address);
                        return true;
                    }
                    if (!dotted(ip) || !dotted(text(args, "netmask")) || !dotted(text(args, "gateway"))) return false;
                    // Only a loopback address can be served here; another one is kept and reported.
                    if (ip.startsWith("127.")) bind(ip);
                    staticIp = ip;
                    netmask = text(args, "netmask");
                    gateway = text(args, "gateway");
                    return true;
                case "volume":
                    volume = args.get("value").getAsInt();
                    return true;
                case "brightness":
                    brightness = args.get("value").getAsInt();
                    return true;
                case "interface":
                    topMessageBar = args.get("TopMessageBar").getAsInt();
                    bottomStatusBar = args.get("BottomStatusBar").getAsInt();
                    systemStatusPanel = args.get("SystemStatusPanel").getAsInt();
                    deviceQr = args.get("DeviceQR").getAsInt();
                    return true;
                case "app":
                    appId = text(args, "appid");
                    appSecret = text(args, "appsecret");
                    return true;
                case "Protocol":
                    protocol = text(args, "value");
                    return true;
                case "clear":
                    deleteStored();
                    return true;
                case "upgrade":
                    if (text(args, "url").isEmpty()) return false;
                    upgradeUrl = text(args, "url");
                    return true;
                case "reboot":
                    reboots++;
                    new Thread(this::reboot).start();
                    return true;
                default:
                    return false;
            }
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    /** Off the air and the HTTP server down for a moment, then back with the same settings. */
    private void reboot() {
        try {
            Thread.sleep(200);
            BleLink.remove(this);
            synchronized (this) {
                if (server == null) return;
                close();
                bind(currentAddress());
            }
            Thread.sleep(300);
        } catch (InterruptedException | IOException e) {
            e.printStackTrace();
        }
        if (running.contains(this)) BleLink.add(this);
    }

    private static byte[] reply(String text) {
        return (text + "\n").getBytes(StandardCharsets.UTF_8);
    }

    // ---------------------------------------------------------------- HTTP

    private String currentAddress() {
        return staticIp.startsWith("127.") ? staticIp : address;
    }

    /**
     * Serves on host:80, then stops the old server; when the new address cannot be bound the old
     * one keeps serving. Handlers run on their own threads, so stopping never waits for a handler
     * that waits for this device.
     */
    private void bind(String host) throws IOException {
        if (server != null && host.equals(boundAddress)) return;
        HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName(host), PORT), 0);
        s.createContext("/", this::handle);
        s.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "display-" + mac);
            t.setDaemon(true);
            return t;
        }));
        s.start();
        close();
        server = s;
        boundAddress = host;
    }

    private void close() {
        if (server == null) return;
        server.stop(0);
        ((ExecutorService) server.getExecutor()).shutdown();
        server = null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            String method = exchange.getRequestMethod();
            int code = 200;
            String body;
            if (path.equals("/")) {
                body = "OK";
            } else if (path.equals("/Iotags")) {
                body = iotags();
            } else if (path.equals("/check")) {
                body = check(query.get("file_path"));
            } else if (path.equals("/upload") && method.equals("POST")) {
                body = upload(query.get("file_path"), exchange.getRequestBody());
            } else if (path.equals("/control")) {
                body = control(query.get("action"));
            } else if (path.equals("/replay")) {
                body = replay(query.get("task"));
            } else {
                code = 404;
                body = "Not found";
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", body.startsWith("{") ? "application/json" : "text/plain");
            exchange.sendResponseHeaders(code, bytes.length);
            exchange.getResponseBody().write(bytes);
        } finally {
            exchange.close();
        }
    }

    private synchronized String iotags() throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("name", name);
        o.addProperty("clientid", mac);
        o.addProperty("version", VERSION);
        o.addProperty("lcd_screen_width", width);
        o.addProperty("lcd_screen_height", height);
        o.addProperty("storage", storage);
        o.addProperty("free-space", storage - used());
        JsonObject feature = new JsonObject();
        feature.addProperty("type", "slideshow");
        feature.addProperty("enabled", slideshow);
        JsonArray formats = new JsonArray();
        formats.add("lvbin");
        formats.add("mp4");
        feature.add("supported_formats", formats);
        JsonArray features = new JsonArray();
        features.add(feature);
        o.add("features", features);
        return o.toString();
    }

    private synchronized String check(String objectName) throws IOException {
        Path p = resolve(objectName);
        if (p == null || !Files.isRegularFile(p)) return state("NOTFOUND").toString();
        JsonObject o = state("SUCCEED");
        o.addProperty("MD5", md5(p));
        return o.toString();
    }

    /** Stores the raw body; refused when it does not fit in the free space. */
    private String upload(String objectName, InputStream body) throws IOException {
        Path target;
        synchronized (this) {
            target = resolve(objectName);
        }
        if (target == null) return message("FAILED", "Bad file path");
        Path tmp = Files.createTempFile("display-upload", null);
        try {
            long size = Files.copy(body, tmp, StandardCopyOption.REPLACE_EXISTING);
            synchronized (this) {
                long replaced = Files.isRegularFile(target) ? Files.size(target) : 0;
                if (size > storage - used() + replaced) return message("FAILED", "Not enough space");
                Files.createDirectories(target.getParent());
                Files.move(tmp, target, StandardCopyOption.REPLACE_EXISTING);
            }
            return message("SUCCEED", "File received");
        } finally {
            Files.deleteIfExists(tmp);
        }
    }

    private synchronized String control(String action) throws IOException {
        if (!"clearspace".equals(action)) return state("FAILED").toString();
        deleteStored();
        return state("SUCCEED").toString();
    }

    /** Plays the stored task when every file it names ("...Path" values) is stored. */
    private synchronized String replay(String task) {
        Path p = resolve(task);
        if (p == null || !Files.isRegularFile(p)) return state("NOTFOUND").toString();
        List<String> missing = new ArrayList<>();
        try {
            missing(JsonParser.parseString(Files.readString(p)), missing);
        } catch (IOException | RuntimeException e) {
            return state("FAILED").toString();
        }
        if (!missing.isEmpty()) {
            JsonObject o = state("MISSING");
            JsonArray files = new JsonArray();
            missing.forEach(files::add);
            o.add("missing", files);
            return o.toString();
        }
        replayedTask = task;
        return state("SUCCEED").toString();
    }

    private void missing(JsonElement json, List<String> missing) {
        if (json.isJsonArray()) {
            for (JsonElement e : json.getAsJsonArray()) missing(e, missing);
        } else if (json.isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet()) {
                JsonElement v = e.getValue();
                if (e.getKey().toLowerCase().endsWith("path") && v.isJsonPrimitive()) {
                    String named = v.getAsString();
                    Path f = resolve(named);
                    if (!named.isEmpty() && (f == null || !Files.isRegularFile(f))) missing.add(named);
                } else {
                    missing(v, missing);
                }
            }
        }
    }

    // ---------------------------------------------------------------- storage

    /** Object name -> file under root; null when empty or outside root. */
    private Path resolve(String objectName) {
        if (objectName == null || objectName.isEmpty()) return null;
        Path p = root.resolve(objectName.replaceFirst("^/+", "")).normalize();
        return p.startsWith(root) && !p.equals(root) ? p : null;
    }

    private long used() throws IOException {
        try (Stream<Path> files = Files.walk(root)) {
            long sum = 0;
            for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) sum += Files.size(f);
            return sum;
        }
    }

    private void deleteStored() {
        try (Stream<Path> files = Files.walk(root)) {
            files.sorted(Comparator.reverseOrder()).filter(f -> !f.equals(root)).forEach(f -> f.toFile().delete());
        } catch (IOException ignored) {
        }
    }

    /** Lower-case hex, 32 digits. */
    private static String md5(Path file) throws IOException {
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        try (InputStream in = Files.newInputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) md.update(buffer, 0, n);
        }
        return String.format("%032x", new BigInteger(1, md.digest()));
    }

    // ---------------------------------------------------------------- helpers

    private static JsonObject state(String state) {
        JsonObject o = new JsonObject();
        o.addProperty("STATE", state);
        return o;
    }

    private static String message(String state, String message) {
        JsonObject o = state(state);
        o.addProperty("message", message);
        return o.toString();
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static boolean dotted(String ip) {
        return ip.matches("(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)(\\.(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)){3}");
    }

    private static String subnet(String ip) {
        return ip.substring(0, ip.lastIndexOf('.') + 1);
    }

    /** Query values percent-decoded; '+' stays '+' (the app sends no form encoding). */
    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(decode(key), decode(value));
        }
        return map;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
    }
}
