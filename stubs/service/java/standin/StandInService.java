/*
 * Stand-in for the app's SOAP 1.1 web service (the .../WebService.asmx addresses the
 * app calls), written for this project so the app can be run and tested without the real server.
 *
 * Every answer is computed from plain data files in the state dir (system property
 * service.state), which start as a copy of the seed (service.seed):
 *   items.json   [{ServerID, HindiDevnagri, HindiRoman, English, EnglishExplanation,
 *                  HindiExplanation, HindiExplanationRoman, Cat1..Cat5, ImageID, ImageType,
 *                  Changed}]  Changed = epoch seconds of the item's last change (an item without
 *                  it counts as changed when items.json was last modified)
 *   tags.json    [{CatSrNo, CatName, CatHindi, CatEng}]
 *   help.html    the help text
 * and what the app sends, appended by the service:
 *   registrations.json [{Name, Email, Mobile, DeviceID, Received}]
 *   feedback.json      [{Feedback, DeviceID, Received}]
 *   gcm.json           [{GcmID, DeviceID, Received}]
 *   asks.json          [{AskSrNo, AskUnique, AskMsg, DeviceID, Asked, AskAns}]
 * The back office answers a question by filling in its AskAns, and adds or changes an item by
 * editing items.json (bumping Changed). Files are read on every request.
 *
 * Also serves GET .../EngshalaService/images/<n>.png: a generated 64x64 PNG, colour from n.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.helpers.DefaultHandler;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

public final class StandInService {
    private static final int PAGE = 5;
    private static final String NS = "http://tempuri.org/";
    private static final Pattern IMAGE = Pattern.compile(".*/EngshalaService/images/(\\d{1,9})\\.png");
    private static final String STARTED = "standin.service.started";
    /** One lock for the whole JVM: Robolectric may load this class in more than one sandbox. */
    private static final Object LOCK =
            System.getProperties().computeIfAbsent("standin.service.lock", k -> new Object());

    private StandInService() {}

    /** A SOAP fault: code is soap:Client (bad request) or soap:Server. */
    private static final class Fault extends Exception {
        private static final long serialVersionUID = 1L;
        final String code;
        Fault(String code, String message) { super(message); this.code = code; }
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stand-in service on https://127.0.0.1:443, state in " + stateDir());
        new CountDownLatch(1).await();
    }

    /** Starts the server once per JVM, seeding the state dir first if it holds no data yet. */
    public static void start() {
        synchronized (LOCK) {
            if (System.getProperty(STARTED) != null) return;
            try {
                if (!Files.exists(stateDir().resolve("items.json"))) copySeed();
                // Created on a daemon thread, so the server's own threads are daemons as well.
                FutureTask<HttpsServer> task = new FutureTask<>(StandInService::createServer);
                Thread starter = new Thread(task, "standin-start");
                starter.setDaemon(true);
                starter.start();
                task.get();
                System.setProperty(STARTED, "127.0.0.1:443");
            } catch (Exception e) {
                throw new IllegalStateException("stand-in service did not start: " + e, e);
            }
        }
    }

    /** Wipes the state dir and copies the seed into it again. */
    public static void reset() {
        synchronized (LOCK) {
            try {
                if (Files.exists(stateDir())) {
                    try (Stream<Path> all = Files.walk(stateDir())) {
                        for (Path p : (Iterable<Path>) all.sorted(Comparator.reverseOrder())::iterator) {
                            if (!p.equals(stateDir())) Files.delete(p);
                        }
                    }
                }
                copySeed();
            } catch (IOException e) {
                throw new IllegalStateException("cannot reset " + stateDir() + ": " + e, e);
            }
        }
    }

    public static Path stateDir() {
        return Paths.get(System.getProperty("service.state", "target/service-state")).toAbsolutePath();
    }

    private static void copySeed() throws IOException {
        Path seed = Paths.get(System.getProperty("service.seed", "stubs/service/data")).toAbsolutePath();
        if (!Files.isDirectory(seed)) throw new IOException("seed dir not found: " + seed);
        try (Stream<Path> files = Files.walk(seed)) {
            for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                Path to = stateDir().resolve(seed.relativize(f).toString());
                Files.createDirectories(to.getParent());
                Files.copy(f, to, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    private static HttpsServer createServer() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get(
                System.getProperty("test.server.keystore", "target/https/server.p12")))) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS"); // default providers: see BUILD.md
        tls.init(kmf.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "standin-https");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", StandInService::handle);
        server.start();
        return server;
    }

    // ---------------------------------------------------------------- HTTP

    private static void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            Matcher image = IMAGE.matcher(path);
            if (ex.getRequestMethod().equals("POST") && path.endsWith("/WebService.asmx")) {
                soap(ex);
            } else if (ex.getRequestMethod().equals("GET") && image.matches()) {
                send(ex, 200, "image/png", png(Integer.parseInt(image.group(1))));
            } else {
                send(ex, 404, "text/plain; charset=utf-8", bytes("not found: " + path + "\n"));
            }
        } catch (Exception e) {
            System.err.println("[stand-in] " + e);
        } finally {
            ex.close();
        }
    }

    private static void soap(HttpExchange ex) throws IOException {
        String op = "?";
        String body;
        int status = 200;
        try {
            Element call = operation(ex.getRequestBody().readAllBytes());
            op = call.getLocalName();
            Map<String, String> params = new HashMap<>();
            for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element) params.put(n.getLocalName(), n.getTextContent());
            }
            String action = ex.getRequestHeaders().getFirst("SOAPAction");
            if (action != null && !action.isBlank() && !action.replace("\"", "").equals(NS + op)) {
                throw new Fault("soap:Client", "SOAPAction " + action + " does not match operation " + op);
            }
            String result;
            synchronized (LOCK) { result = call(op, params); }
            System.out.println("[stand-in] " + op + params + " -> " + abbreviate(result));
            body = "<" + op + "Response xmlns=\"" + NS + "\"><" + op + "Result>" + escape(result)
                    + "</" + op + "Result></" + op + "Response>";
        } catch (Exception e) {
            status = 500;
            String code = e instanceof Fault ? ((Fault) e).code : "soap:Server";
            String why = e instanceof Fault ? e.getMessage() : e.toString();
            System.err.println("[stand-in] " + op + " fault " + code + ": " + why);
            body = "<soap:Fault><faultcode>" + code + "</faultcode><faultstring>" + escape(why)
                    + "</faultstring></soap:Fault>";
        }
        send(ex, status, "text/xml; charset=utf-8", bytes("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + body + "</soap:Body></soap:Envelope>"));
    }

    /** The first element inside soap:Body. */
    private static Element operation(byte[] request) throws Fault {
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newDefaultInstance();
            f.setNamespaceAware(true);
            DocumentBuilder parser = f.newDocumentBuilder();
            parser.setErrorHandler(new DefaultHandler()); // throw on errors, print nothing
            Element envelope = parser.parse(new ByteArrayInputStream(request)).getDocumentElement();
            for (Node b = envelope.getFirstChild(); b != null; b = b.getNextSibling()) {
                if (b instanceof Element && "Body".equals(b.getLocalName())) {
                    for (Node n = b.getFirstChild(); n != null; n = n.getNextSibling()) {
                        if (n instanceof Element) return (Element) n;
                    }
                }
            }
        } catch (Exception e) {
            throw new Fault("soap:Client", "request is not a SOAP envelope: " + e.getMessage());
        }
        throw new Fault("soap:Client", "no operation element in soap:Body");
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
    }

    private static byte[] png(int n) throws IOException {
        System.setProperty("java.awt.headless", "true");
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((n * 37 % 360) / 360f, 0.55f, 0.85f);
        for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) image.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- operations

    private static String call(String op, Map<String, String> p) throws Exception {
        switch (op) {
            case "GetJSONOfTable": { // older items, newest first, one page
                NavigableMap<Long, JSONObject> older = items().headMap(number(p, "lastServerID"), false);
                return page(older.descendingMap().values());
            }
            case "GetJSONOfNewItems": // newer items, oldest first, one page
                return page(items().tailMap(number(p, "lastServerID"), false).values());
            case "GetOldDataUpdates": {
                long since = number(p, "unixTimeStamp");
                long fileTime = Files.getLastModifiedTime(stateDir().resolve("items.json")).toMillis() / 1000;
                JSONArray changed = new JSONArray();
                for (JSONObject item : items().values()) {
                    if (item.optLong("Changed", fileTime) > since) changed.put(item);
                }
                return changed.toString();
            }
            case "GetAllCategory": {
                JSONArray tags = read("tags.json");
                return tags.length() == 0 ? "Empty Table" : tags.toString();
            }
            case "GetHelp":
                return Files.readString(stateDir().resolve("help.html"));
            case "InsertUserRegestration":
                return append("registrations.json", new JSONObject().put("Name", required(p, "name"))
                        .put("Email", required(p, "email")).put("Mobile", required(p, "mobile"))
                        .put("DeviceID", p.getOrDefault("deviceID", "")));
            case "InsertFeedback":
                return append("feedback.json", new JSONObject().put("Feedback", required(p, "feedback"))
                        .put("DeviceID", p.getOrDefault("deviceID", "")));
            case "InsertGCM":
                return append("gcm.json", new JSONObject().put("GcmID", required(p, "gcmID"))
                        .put("DeviceID", p.getOrDefault("deviceID", "")));
            case "InsertAsk": {
                JSONArray asks = read("asks.json");
                if (addAsk(asks, required(p, "askUniqueId"), required(p, "askMsg"), p.getOrDefault("deviceID", ""))) {
                    write("asks.json", asks);
                }
                return "1";
            }
            case "InsertAskBySync":
                return insertAskBySync(p.getOrDefault("arrayString", ""));
            case "GetAnswer": {
                long srNo = number(p, "askSrNo");
                for (JSONObject ask : objects(read("asks.json"))) {
                    if (ask.optLong("AskSrNo", -1) == srNo) return answers(List.of(ask));
                }
                throw new Fault("soap:Client", "no question with AskSrNo " + srNo);
            }
            default:
                throw new Fault("soap:Client", "unknown operation " + op);
        }
    }

    /** Entries UNIQUEID_SMALLSEP_ASK_SMALLSEP_DEVICEID, each ended by _LONGSEP_. */
    private static String insertAskBySync(String arrayString) throws Exception {
        JSONArray asks = read("asks.json");
        Set<String> sent = new LinkedHashSet<>();
        boolean added = false;
        for (String entry : arrayString.split("_LONGSEP_")) {
            if (entry.isEmpty()) continue;
            String[] f = entry.split("_SMALLSEP_", -1);
            if (f.length != 3 || f[0].isEmpty()) {
                throw new Fault("soap:Client", "arrayString entry is not UNIQUEID_SMALLSEP_ASK_SMALLSEP_DEVICEID: " + entry);
            }
            sent.add(f[0]);
            added |= addAsk(asks, f[0], f[1], f[2]);
        }
        if (added) write("asks.json", asks);
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject ask : objects(asks)) {
            if (sent.contains(ask.optString("AskUnique"))) mine.add(ask);
        }
        return answers(mine);
    }

    /** Stores a question not yet known by its unique id, with the next serial number. */
    private static boolean addAsk(JSONArray asks, String unique, String msg, String device) throws Exception {
        long last = 0;
        for (JSONObject ask : objects(asks)) {
            if (ask.optString("AskUnique").equals(unique)) return false;
            last = Math.max(last, ask.optLong("AskSrNo"));
        }
        asks.put(new JSONObject().put("AskSrNo", last + 1).put("AskUnique", unique).put("AskMsg", msg)
                .put("DeviceID", device).put("Asked", Instant.now().getEpochSecond()).put("AskAns", ""));
        return true;
    }

    /** [{AskAns, AskUnique}] of the answered ones among asks, or "Nodatafound". */
    private static String answers(List<JSONObject> asks) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject ask : asks) {
            String answer = ask.optString("AskAns");
            if (!answer.isBlank()) out.put(new JSONObject().put("AskAns", answer).put("AskUnique", ask.optString("AskUnique")));
        }
        return out.length() == 0 ? "Nodatafound" : out.toString();
    }

    // ---------------------------------------------------------------- data

    /** items.json by ServerID. */
    private static TreeMap<Long, JSONObject> items() throws Exception {
        TreeMap<Long, JSONObject> byId = new TreeMap<>();
        for (JSONObject item : objects(read("items.json"))) {
            Object id = item.opt("ServerID");
            long serverId;
            try {
                serverId = Long.parseLong(String.valueOf(id).trim());
            } catch (NumberFormatException e) {
                throw new Fault("soap:Server", "items.json: ServerID " + id + " is not a number in " + item);
            }
            byId.put(serverId, item);
        }
        return byId;
    }

    private static String page(Iterable<JSONObject> items) {
        JSONArray out = new JSONArray();
        for (JSONObject item : items) {
            if (out.length() == PAGE) break;
            out.put(item);
        }
        return out.length() == 0 ? "SyncComplete" : out.toString();
    }

    private static String append(String file, JSONObject entry) throws Exception {
        JSONArray all = read(file);
        all.put(entry.put("Received", Instant.now().getEpochSecond()));
        write(file, all);
        return "1";
    }

    private static JSONArray read(String file) throws Exception {
        Path path = stateDir().resolve(file);
        if (!Files.exists(path)) return new JSONArray();
        try {
            return new JSONArray(Files.readString(path));
        } catch (Exception e) {
            throw new Fault("soap:Server", file + " is not a JSON array: " + e.getMessage());
        }
    }

    private static void write(String file, JSONArray data) throws Exception {
        Files.createDirectories(stateDir());
        Path tmp = stateDir().resolve(file + ".tmp");
        Files.writeString(tmp, data.toString(2) + "\n");
        Files.move(tmp, stateDir().resolve(file), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }

    private static List<JSONObject> objects(JSONArray array) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) list.add(array.getJSONObject(i));
        return list;
    }

    private static String required(Map<String, String> p, String name) throws Fault {
        String value = p.get(name);
        if (value == null || value.isBlank()) throw new Fault("soap:Client", "parameter " + name + " is missing");
        return value;
    }

    private static long number(Map<String, String> p, String name) throws Fault {
        String value = required(p, name);
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            throw new Fault("soap:Client", "parameter " + name + " is not a whole number: " + value);
        }
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;")
                .replace("<", "&lt;").replace(">", "&gt;").replace("\r", "&#13;");
    }

    private static String abbreviate(String s) {
        String line = s.replaceAll("\\s+", " ");
        return line.length() <= 100 ? line : line.substring(0, 100) + "... (" + s.length() + " chars)";
    }

    private static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }
}
