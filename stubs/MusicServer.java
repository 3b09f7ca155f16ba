/*
 * Stand-in for the JazzGoa music servers (https://music-app.example and https://media-host.example),
 * which can't be reached from here. A one-file program, run with `java stubs/MusicServer.java`:
 * it serves HTTPS on 127.0.0.1:443 with the self-signed certificate in stubs/server.p12 and computes
 * every answer from stubs/catalogue.tsv. Point the app's JVM at it with
 * -Djdk.net.hosts.file=stubs/hosts and -Djavax.net.ssl.trustStore=stubs/server.p12.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class MusicServer {
    record Master(int uid, int type, String name, String detail) {
        String json() {
            return "{\"uid\":" + uid + ",\"name\":" + quote(name) + ",\"detail\":" + quote(detail)
                    + ",\"type\":" + type + ",\"favorite\":false}";
        }
    }

    record Track(int uid, int muid, int mtype, String name, String detail, String artist, String genre) {
        String json() {
            return "{\"uid\":" + uid + ",\"name\":" + quote(name) + ",\"detail\":" + quote(detail)
                    + ",\"muid\":" + muid + ",\"mtype\":" + mtype + ",\"artist\":" + quote(artist)
                    + ",\"genre\":" + quote(genre) + ",\"liked\":false,\"download\":null,\"status\":null}";
        }
    }

    static final List<Master> masters = new ArrayList<>();
    static final List<Track> tracks = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        Path dir = Path.of(args.length > 0 ? args[0] : "stubs");
        for (String line : Files.readAllLines(dir.resolve("catalogue.tsv"))) {
            String[] f = line.split("\t");
            if (f[0].equals("M")) {
                masters.add(new Master(Integer.parseInt(f[1]), Integer.parseInt(f[2]), f[3], f[4]));
            } else if (f[0].equals("T")) {
                tracks.add(new Track(Integer.parseInt(f[1]), Integer.parseInt(f[2]), Integer.parseInt(f[3]),
                        f[4], f[5], f[6], f[7]));
            }
        }

        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(dir.resolve("server.p12").toFile())) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", MusicServer::handle);
        server.start();
        System.out.println("MusicServer: " + masters.size() + " masters, " + tracks.size() + " tracks, on 127.0.0.1:443");
    }

    static void handle(HttpExchange exchange) {
        try (exchange) {
            String path = exchange.getRequestURI().getPath().replaceAll("/+$", "");
            String[] p = path.split("/", -1);
            Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            System.out.println(exchange.getRequestMethod() + " " + path + " " + form);

            if (path.equals("/api/player/getmasters")) {
                int type = Integer.parseInt(form.get("Type"));
                json(exchange, page(masters, m -> m.type() == type, form).stream().map(Master::json).toList());
            } else if (path.equals("/api/player/gettracklist")) {
                int muid = Integer.parseInt(form.get("ObjectID")), mtype = Integer.parseInt(form.get("Type"));
                json(exchange, page(tracks, t -> t.muid() == muid && t.mtype() == mtype, form).stream().map(Track::json).toList());
            } else if (path.equals("/api/player/getnextmaster")) {
                int uid = Integer.parseInt(form.get("ObjectID")), type = Integer.parseInt(form.get("Type"));
                String next = "";
                for (int i = 0, at = -1; i < masters.size() && next.isEmpty(); i++) {
                    Master m = masters.get(i);
                    if (at >= 0 && m.type() == type) next = m.json();
                    if (m.uid() == uid && m.type() == type) at = i;
                }
                send(exchange, 200, "application/json", next.getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/api/player/getmasterimage/") && p.length == 6) {
                int uid = Integer.parseInt(p[4]), type = Integer.parseInt(p[5]);
                if (masters.stream().noneMatch(m -> m.uid() == uid && m.type() == type)) {
                    send(exchange, 404, "text/plain", "no such master".getBytes());
                } else {
                    send(exchange, 200, "image/png", image(uid));
                }
            } else if (path.startsWith("/api/player/gettrackbyid/") && p.length == 8 || path.startsWith("/api/player/downloadtrack/") && p.length == 6) {
                // Track uids are unique, as in the app's track table, so the uid alone finds the track.
                int uid = Integer.parseInt(path.startsWith("/api/player/gettrackbyid/") ? p[5] : p[4]);
                if (tracks.stream().noneMatch(t -> t.uid() == uid)) {
                    send(exchange, 404, "text/plain", "no such track".getBytes());
                } else {
                    send(exchange, 200, "audio/wav", audio(uid));
                }
            } else if (path.isEmpty() || path.equals("/privacy")) {
                String title = path.isEmpty() ? "About JazzGoa" : "JazzGoa privacy";
                String body = path.isEmpty() ? "Jazz genres and broadcasts from Goa, streamed to your phone."
                        : "JazzGoa keeps your favorites, likes and downloads on your device only.";
                send(exchange, 200, "text/html", ("<html><head><title>" + title + "</title></head><body><h1>" + title
                        + "</h1><p>" + body + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    /** Page Index (counted from 1) of Size entries among those that match. */
    static <T> List<T> page(List<T> all, Predicate<T> match, Map<String, String> form) {
        List<T> matching = all.stream().filter(match).toList();
        int size = Integer.parseInt(form.get("Size")), from = (Integer.parseInt(form.get("Index")) - 1) * size;
        return from < 0 || from >= matching.size() ? List.of() : matching.subList(from, Math.min(from + size, matching.size()));
    }

    /** {"Data":[...]}, or an empty body when there is nothing to send. */
    static void json(HttpExchange exchange, List<String> entries) throws Exception {
        String body = entries.isEmpty() ? "" : "{\"Data\":[" + String.join(",", entries) + "]}";
        send(exchange, 200, "application/json", body.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws Exception {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /** A 64 x 64 PNG: one disc in a colour that follows the master's uid. */
    static byte[] image(int uid) throws Exception {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 64, 64);
        g.setColor(Color.getHSBColor((uid * 0.137f) % 1f, 0.6f, 0.8f));
        g.fillOval(4, 4, 56, 56);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** Twenty seconds of 4 kHz, 8-bit mono WAV: a tone whose pitch follows the track's uid. */
    static byte[] audio(int uid) {
        int rate = 4000, length = 20 * rate;
        byte[] wav = new byte[44 + length];
        byte[] header = ("RIFF....WAVEfmt ").getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(header, 0, wav, 0, header.length);
        int[][] fields = {{4, 36 + length, 4}, {16, 16, 4}, {20, 1, 2}, {22, 1, 2}, {24, rate, 4}, {28, rate, 4}, {32, 1, 2}, {34, 8, 2}, {40, length, 4}};
        for (int[] f : fields) {
            for (int b = 0; b < f[2]; b++) wav[f[0] + b] = (byte) (f[1] >> (8 * b));
        }
        System.arraycopy("data".getBytes(StandardCharsets.US_ASCII), 0, wav, 36, 4);
        double hz = 220 + (uid % 24) * 20;
        for (int i = 0; i < length; i++) {
            wav[44 + i] = (byte) (128 + 100 * Math.sin(2 * Math.PI * hz * i / rate));
        }
        return wav;
    }
}
