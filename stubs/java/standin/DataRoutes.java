// Stand-in for the data-collection service of the data SDK (GADCUploader): /data/event takes one
// signed event as JSON, /data/upload a zip of event files (one JSON event per line). Every upload
// received is stored here for tests to read.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.List;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Registers two HTTP routes that collect event uploads into UPLOADS. /data/event reads the whole
 * body as one UTF-8 event, and /data/upload unzips the body and takes each non-blank line of every
 * entry as an event. Both pass to store, which marks an upload good only when it holds at least
 * one event and each event's sign equals the MD5 hex of its other fields, sorted by key.
 */
public final class DataRoutes {

    /** One upload: "event" or "zip", its event lines, and whether every sign matched. */
    public static class Upload {
        public final String kind;
        public final List<String> events;
        public final boolean signOk;

        Upload(String kind, List<String> events, boolean signOk) {
            this.kind = kind;
            this.events = events;
            this.signOk = signOk;
        }
    }

    /** Uploads received, in order. */
    public static final List<Upload> UPLOADS = Collections.synchronizedList(new ArrayList<Upload>());

    private DataRoutes() {
    }

    public static void register(HttpServer server) {
        server.createContext("/data/event", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                List<String> events = new ArrayList<String>();
                events.add(new String(ex.getRequestBody().readAllBytes(), "UTF-8"));
                store(ex, "event", events);
            }
        });
        server.createContext("/data/upload", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                List<String> events = new ArrayList<String>();
                ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(ex.getRequestBody().readAllBytes()));
                ZipEntry entry;
                while ((entry = zip.getNextEntry()) != null) {
                    BufferedReader r = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(zip.readAllBytes()), "UTF-8"));
                    String line;
                    while ((line = r.readLine()) != null) {
                        if (line.trim().length() > 0) events.add(line);
                    }
                }
                store(ex, "zip", events);
            }
        });
    }

    public static void clear() {
        UPLOADS.clear();
    }

    private static void store(HttpExchange ex, String kind, List<String> events) throws IOException {
        boolean ok = !events.isEmpty();
        for (String e : events) ok &= signOk(e);
        UPLOADS.add(new Upload(kind, events, ok));
        StandInServer.answer(ex, ok ? 0 : 400, ok ? "ok" : "bad sign", "{\"count\":" + events.size() + "}");
    }

    /** md5 of the "key=value" pairs sorted by key, joined by "&", without "sign". */
    static boolean signOk(String event) {
        try {
            JsonObject json = JsonParser.parseString(event).getAsJsonObject();
            TreeMap<String, String> sorted = new TreeMap<String, String>();
            for (Map.Entry<String, JsonElement> e : json.entrySet()) {
                if (!"sign".equals(e.getKey())) sorted.put(e.getKey(), e.getValue().getAsString());
            }
            StringBuilder sb = new StringBuilder();
            for (String k : sorted.keySet()) {
                if (sb.length() > 0) sb.append('&');
                sb.append(k).append('=').append(sorted.get(k));
            }
            byte[] d = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes("UTF-8"));
            return json.has("sign") && StandInServer.hex(d).equals(json.get("sign").getAsString());
        } catch (Exception e) {
            return false;
        }
    }
}
