// Replacement server for the app's backend (a stand-in; the real backend can't be had). One process on
// 127.0.0.1 (port: system property loyalty.server.port, default 8089) serving every path of
// DataService/GetDataService.java that the app calls, on state seeded from stubs/server/seed.json,
// and stand-ins for the company's PDFs at the path of the app's PDF addresses (/public/live/, from
// stubs/server/live/).
// What a back office or SMS gateway would do shows on the console: OTPs are printed there, and call
// verification, PAN verification and settling a redeem are operator commands (or the methods below,
// which the tests call in the same JVM).
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoyaltyServer {

    private static final String SEED = "stubs/server/seed.json";
    private static final String LIVE = "stubs/server/live";
    private static final String HELP =
            "Commands: callverify <mobile> | panverify <mobile> | settle <mobile> | reset | help | quit";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static LoyaltyServer shared;

    private final int port;
    private Accounts accounts;
    private Incentives incentives;
    private final Map<String, byte[]> files = new HashMap<>();
    /** Counts every upload since the start, across resets, so that no file address is ever reused. */
    private int uploads;
    private final Map<String, String> fileTypes = new HashMap<>();

    private LoyaltyServer(int port) throws IOException {
        this.port = port;
        reset();
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
    }

    /** The server of this JVM, started on the first call on port loyalty.server.port (default 8089). */
    public static synchronized LoyaltyServer shared() {
        if (shared == null) {
            try {
                shared = new LoyaltyServer(Integer.getInteger("loyalty.server.port", 8089));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return shared;
    }

    public static void main(String[] args) throws IOException {
        LoyaltyServer server = shared();
        System.out.println("Loyalty replacement server on http://127.0.0.1:" + server.port);
        System.out.println(HELP);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            if (!line.trim().isEmpty()) {
                System.out.println(server.command(line.trim()));
            }
        }
    }

    private String command(String line) {
        String[] words = line.split("\\s+");
        String mobile = words.length > 1 ? words[1] : "";
        try {
            switch (words[0]) {
                case "callverify":
                    setCallVerified(mobile, true);
                    return "Call verified: " + mobile;
                case "panverify":
                    setPanVerified(mobile, true);
                    return "PAN verified: " + mobile;
                case "settle":
                    settleRedeem(mobile);
                    return "Redeem settled: " + mobile;
                case "reset":
                    reset();
                    return "State reloaded from " + SEED;
                case "quit":
                    System.exit(0);
                    return "";
                default:
                    return HELP;
            }
        } catch (IllegalArgumentException e) {
            return e.getMessage();
        }
    }

    // ---- API for the tests (same JVM) ----

    public int port() {
        return port;
    }

    /** Reloads every piece of state from seed.json; tokens, OTPs and uploads are dropped. */
    public synchronized void reset() {
        try (Reader in = new InputStreamReader(new FileInputStream(SEED), StandardCharsets.UTF_8)) {
            accounts = new Accounts(JsonParser.parseReader(in).getAsJsonObject());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        incentives = new Incentives(accounts);
        files.clear();
        fileTypes.clear();
    }

    /** The last phone OTP sent to this mobile, or null. */
    public synchronized String lastOtp(String mobile) {
        return accounts.sentOtp.get(mobile);
    }

    /** The last Aadhaar OTP sent for this Aadhaar number, or null. */
    public synchronized String lastAadhaarOtp(String aadhaarNumber) {
        return accounts.sentAadhaarOtp.get(aadhaarNumber);
    }

    public synchronized void setCallVerified(String mobile, boolean verified) {
        accounts.get(mobile).user.addProperty("callverification", verified);
    }

    public synchronized void setPanVerified(String mobile, boolean verified) {
        accounts.get(mobile).user.addProperty("IsPanVerified", verified);
    }

    /** Replaces the banners loyaltybrandings serves, as the content manager would; reset() brings back the seed's. */
    public synchronized void setBranding(JsonArray banners) {
        accounts.seed.add("branding", banners);
    }

    /** Completes the user's pending redeem and lifts isPendingRedeemRequest. */
    public synchronized void settleRedeem(String mobile) {
        accounts.settleRedeem(mobile);
    }

    /** A token valid for this user's calls, as verifyOtp would give. */
    public synchronized String tokenOf(String mobile) {
        return accounts.newToken(accounts.get(mobile).mobile());
    }

    /** The user object as userDetails sends it (keys of UserResponse), or null for an unknown mobile. */
    public synchronized JsonObject user(String mobile) {
        Accounts.Account a = accounts.accounts.get(mobile);
        return a == null ? null : accounts.userJson(a);
    }

    /** The earned rows (scans, received transfers, bonuses), newest first. */
    public synchronized List<JsonObject> earned(String mobile) {
        return Accounts.shown(accounts.get(mobile).earned);
    }

    /** The redeems {date, point, statusText, withdrawType}, newest first. */
    public synchronized List<JsonObject> redeems(String mobile) {
        return Accounts.shown(accounts.get(mobile).redeems);
    }

    /** The notifications {date, title, msg, notificationImage}, newest first. */
    public synchronized List<JsonObject> notifications(String mobile) {
        return Accounts.shown(accounts.get(mobile).notifications);
    }

    /** Every inquiry {date, mobileNumber, phoneNumber, subject, message}, newest first. */
    public synchronized List<JsonObject> inquiries() {
        return Accounts.shown(accounts.inquiries);
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        byte[] raw = readAll(exchange.getRequestBody());
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        if (path.length() > 1 && path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            if ("GET".equals(method) && path.startsWith("/files/")) {
                synchronized (this) {
                    out = files.get(path.substring(7));
                    type = fileTypes.get(path.substring(7));
                }
                if (out == null) {
                    status = 404;
                    type = "application/json; charset=utf-8";
                    out = GSON.toJson(Accounts.reply(0, "File not found")).getBytes(StandardCharsets.UTF_8);
                }
            } else if ("GET".equals(method) && path.startsWith("/public/live/")) {
                // The company's PDFs under the content host's /public/live/ (stand-ins in stubs/server/live/)
                File pdf = new File(LIVE, path.substring(13));
                if (pdf.isFile()) {
                    out = Files.readAllBytes(pdf.toPath());
                    type = "application/pdf";
                } else {
                    status = 404;
                    out = GSON.toJson(Accounts.reply(0, "File not found")).getBytes(StandardCharsets.UTF_8);
                }
            } else {
                JsonObject reply;
                synchronized (this) {
                    reply = route(method + " " + path, query(exchange.getRequestURI().getRawQuery()),
                            exchange.getRequestHeaders(), raw);
                }
                if (reply == null) {
                    status = 404;
                    reply = Accounts.reply(0, "No such call: " + method + " " + path);
                }
                out = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            out = GSON.toJson(Accounts.reply(0, e.toString())).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream body = exchange.getResponseBody()) {
            body.write(out);
        }
    }

    private JsonObject route(String call, Map<String, String> query, Headers headers, byte[] raw) {
        JsonObject body = json(raw);
        switch (call) {
            case "GET /api/loyaltybrandings":
                return content("branding");
            case "GET /api/contentmanger":
                return content("catalogue");
            case "GET /public/api/v1/loyalityschemes":
                return content("schemes");
            case "GET /api/mobile/stateList":
                return accounts.states();
            case "GET /api/mobile/districtList":
                return accounts.districts(query.get("stateId"));
            case "POST /api/mobile/addNewUser":
                return accounts.addNewUser(body);
            case "POST /api/mobile/resendOtp":
                return accounts.resendOtp(body);
            case "POST /api/mobile/verifyOtp":
                return accounts.verifyOtp(body);
            case "POST /api/mobile/verifyKyc/send-aadhar-otp":
                return accounts.sendAadhaarOtp(body);
            case "POST /api/mobile/verifyKyc/verify-aadhar-otp":
                return accounts.verifyAadhaarOtp(body);
            case "POST /api/customer/incentive/Level":
                return incentives.levels(body);
            case "POST /api/customer/incentive/Badge":
                return incentives.badges(body);
            case "POST /api/customer/incentive/Scratch-Card":
                return incentives.scratchCards(body);
            case "PATCH /api/customer/reward-data":
                return incentives.saveReward(body);
            case "POST /api/customer/compute/scratchbonus":
                return incentives.scratchBonus(body);
            default:
                break;
        }
        if (!call.contains(" /api/mobile/")) {
            return null;
        }
        // Every other mobile call needs the "token" header that verifyOtp gave.
        Accounts.Account me = accounts.byToken(headers.getFirst("token"));
        if (me == null) {
            return Accounts.reply(0, "Invalid token");
        }
        switch (call) {
            case "GET /api/mobile/userDetails":
                return accounts.userDetails(me);
            case "POST /api/mobile/editProfile":
                return accounts.editProfile(me, body);
            case "POST /api/mobile/upload":
                return upload(headers.getFirst("Content-Type"), raw);
            case "GET /api/mobile/referDetails":
                return accounts.referDetails(me);
            case "POST /api/mobile/insertInquiry":
                return accounts.insertInquiry(me, body);
            case "POST /api/mobile/scanCode":
                return accounts.scanCode(me, body);
            case "POST /api/mobile/transferPoints":
                return accounts.transferPoints(me, body);
            case "POST /api/mobile/addRedeem":
                return accounts.addRedeem(me, body);
            case "GET /api/mobile/earnedPoints":
                return accounts.earnedPoints(me, query);
            case "GET /api/mobile/redeemedPoints":
                return accounts.redeemedPoints(me, query);
            case "GET /api/mobile/notifications":
                return accounts.notifications(me);
            case "GET /api/mobile/leaderBoards":
                return accounts.leaderBoards(me, query);
            default:
                return null;
        }
    }

    /** Content API wrapper around one seeded list (branding, catalogue, schemes). */
    private JsonObject content(String key) {
        JsonObject o = new JsonObject();
        o.addProperty("status_code", 200);
        o.addProperty("message", "Success");
        o.add("data", accounts.seed.get(key).deepCopy());
        return o;
    }

    /** Keeps the multipart part "file" in memory and answers the absolute URL that serves it. */
    private JsonObject upload(String contentType, byte[] raw) {
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (at >= 0) {
            String delimiter = "--" + contentType.substring(at + 9).replace("\"", "");
            String text = new String(raw, StandardCharsets.ISO_8859_1);
            for (int part = text.indexOf(delimiter); part >= 0; ) {
                int head = part + delimiter.length() + 2;
                int start = text.indexOf("\r\n\r\n", head);
                int end = start < 0 ? -1 : text.indexOf("\r\n" + delimiter, start);
                if (end < 0) {
                    break;
                }
                String partHeaders = text.substring(head, start);
                if (partHeaders.contains("name=\"file\"")) {
                    String name = "f" + (++uploads) + "-"
                            + find(partHeaders, "filename=\"([^\"]*)\"", "upload").replaceAll("[^A-Za-z0-9._-]", "_");
                    files.put(name, Arrays.copyOfRange(raw, start + 4, end));
                    fileTypes.put(name, find(partHeaders, "(?i)content-type:\\s*(\\S+)", "application/octet-stream"));
                    JsonObject r = Accounts.reply(1, "File uploaded");
                    r.addProperty("fileUrl", "http://127.0.0.1:" + port + "/files/" + name);
                    return r;
                }
                part = end + 2;
            }
        }
        return Accounts.reply(0, "No file in the request");
    }

    private static String find(String text, String regex, String fallback) {
        Matcher m = Pattern.compile(regex).matcher(text);
        return m.find() && !m.group(1).isEmpty() ? m.group(1) : fallback;
    }

    private static JsonObject json(byte[] raw) {
        try {
            JsonElement e = JsonParser.parseString(new String(raw, StandardCharsets.UTF_8));
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (JsonParseException e) {
            return new JsonObject();
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                try {
                    query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return query;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
