// Replacement server for the app's backend (a stand-in; the real backend can't be had): the state it
// keeps (users, OTPs, tokens, product codes, points, scans, transfers, redeems, referrals, inquiries,
// notifications, Aadhaar records) and the mobile API (/api/mobile/*) that works on it.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

/**
 * Holds all server state in memory, built once from a seed JSON object, and answers each mobile
 * API call with a JSON reply. The constructor indexes product codes and Aadhaar records, loads the
 * seeded users and marks their already scanned codes as spent. Login starts with addNewUser or
 * resendOtp, which put an OTP in liveOtp. verifyOtp then consumes that OTP and maps a new token to
 * the mobile, so that byToken can find the Account for later calls. transferPoints and addRedeem
 * also need that live OTP. History rows keep a sortable "ts" that shown, page and notifications
 * turn into display dates.
 */
final class Accounts {

    /**
     * One user: the user object as the app receives it (keys of Model/UserResponse.java, without
     * UserLevel, which is computed) and the rows kept for them. Rows carry "ts"
     * (yyyy-MM-dd'T'HH:mm:ss), turned into display dates on the way out.
     */
    static final class Account {
        /**
         * Changed in place by every update. Points are kept as strings, and userJson sends a copy.
         */
        final JsonObject user;
        /**
         * Kept outside the user JSON. It is set from the seed or by editProfile when the body has
         * "name", and leaderBoards lists only users with it (plus the caller).
         */
        boolean profileCreated;
        /**
         * Scan rows and received transfers; credit appends here.
         */
        final List<JsonObject> earned = new ArrayList<>();
        final List<JsonObject> transfers = new ArrayList<>();
        final List<JsonObject> redeems = new ArrayList<>();
        final List<JsonObject> notifications = new ArrayList<>();
        /** Scratch card id -> the UserRewardData saved when the user scratched it. */
        final Map<String, JsonObject> scratched = new HashMap<>();
        /** Scratch card ids whose bonus has been paid. */
        final Set<String> credited = new HashSet<>();

        Account(JsonObject user) {
            this.user = user;
        }

        String mobile() {
            return str(user, "mobileNumber");
        }

        String userId() {
            return str(user, "userId");
        }

        /**
         * A missing or empty fullName falls back to the mobile number.
         */
        String name() {
            String name = str(user, "fullName");
            return name.isEmpty() ? mobile() : name;
        }

        /**
         * Totals are strings that may carry decimals, so they are parsed and rounded: "12.5" gives
         * 13 and a missing key gives 0. A non-numeric value makes parseDouble throw.
         */
        long points(String key) {
            String value = str(user, key);
            return value.isEmpty() ? 0 : Math.round(Double.parseDouble(value));
        }

        /**
         * Read, add, write back as a string: "100" with delta -30 becomes "70".
         */
        void add(String key, long delta) {
            user.addProperty(key, String.valueOf(points(key) + delta));
        }

        /**
         * A missing key counts as false.
         */
        boolean flag(String key) {
            return user.has(key) && user.get(key).getAsBoolean();
        }
    }

    /**
     * Fixed-width, zero-padded form, so comparing two "ts" strings as text orders them by time.
     * LocalDateTime.parse reads it back with its default ISO format.
     */
    private static final DateTimeFormatter TS = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    /**
     * The English locale keeps month names and AM/PM the same whatever the server's default locale
     * is.
     */
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH);
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("hh:mm a", Locale.ENGLISH);
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("dd MMM yyyy, hh:mm a", Locale.ENGLISH);

    /** Editable profile keys: request key -> user key. An empty value clears the user key. */
    private static final String[][] PROFILE_KEYS = {
            {"firstName", "firstName"}, {"middleName", "MiddleName"}, {"lastName", "lastName"},
            {"secondaryContact", "SecondaryMobile"}, {"email", "Email"}, {"gender", "gender"}, {"pinCode", "pinCode"},
            {"state", "StateName"}, {"address1", "address"}, {"address2", "Address2"},
            {"aadharCard", "Aadharcardnumber"}, {"aadharFront", "Aadharcardfrontimage"},
            {"profilePic", "profilePhotoPath"}, {"instagram", "InstagramId"}, {"facebook", "FacebookId"},
            {"linkedin", "LinkedInProfile"}, {"twitter", "TwittterHandle"}, {"salutation", "Salutation"},
            {"deviceId", "DeviceId"}, {"referralCode", "ReferedBy"}, {"panCard", "PancardNumber"}, {"upiId", "UpiId"},
            {"address3", "Address3"}, {"aadharBack", "Aadharcardbackimage"}, {"panCardImage", "PancardFrontimage"},
            {"cancelledCheque", "CancelledCheaquePhoto"}};

    /**
     * Kept for later lookups of levels, states and notificationImage.
     */
    final JsonObject seed;
    /**
     * Keyed by mobile. Insertion order (seed users, then new sign-ups) sets the order in which
     * byUserId and referDetails scan and how leaderBoards breaks ties.
     */
    final Map<String, Account> accounts = new LinkedHashMap<>();
    /**
     * The last OTP sent per mobile. Unlike liveOtp it is never cleared when the OTP is used.
     */
    final Map<String, String> sentOtp = new HashMap<>();
    /**
     * The last Aadhaar OTP per Aadhaar number, also never cleared.
     */
    final Map<String, String> sentAadhaarOtp = new HashMap<>();
    final List<JsonObject> inquiries = new ArrayList<>();
    /**
     * Token -> mobile. Nothing removes entries, so every token issued at login stays valid.
     */
    private final Map<String, String> tokens = new HashMap<>();
    /** Mobile -> the OTP sent last and not used yet. */
    private final Map<String, String> liveOtp = new HashMap<>();
    /**
     * Each product code -> its product object; several codes can share one product.
     */
    private final Map<String, JsonObject> products = new HashMap<>();
    /**
     * Codes already spent, from seeded earned rows and from scanCode.
     */
    private final Set<String> usedCodes = new HashSet<>();
    private final Map<String, JsonObject> aadhaar = new HashMap<>();
    /** Aadhaar ref_id -> {Aadhaar number, OTP}. */
    private final Map<String, String[]> aadhaarRefs = new HashMap<>();
    /**
     * Unseeded; shared by phone OTPs, Aadhaar OTPs and Aadhaar reference ids.
     */
    private final Random random = new Random();
    /**
     * Highest numeric userId so far; a new user gets the next one.
     */
    private int lastUserId;

    /**
     * The seed needs "products", "aadhaar" and "users" arrays, and each user needs
     * "profileCreated" and a numeric userId, or loading throws.
     */
    Accounts(JsonObject seed) {
        this.seed = seed;
        for (JsonElement e : seed.getAsJsonArray("products")) {
            for (JsonElement code : e.getAsJsonObject().getAsJsonArray("codes")) {
                products.put(code.getAsString(), e.getAsJsonObject());
            }
        }
        for (JsonElement e : seed.getAsJsonArray("aadhaar")) {
            aadhaar.put(str(e.getAsJsonObject(), "number"), e.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("users")) {
            // Copied so that the stored seed is left as it was while the account is changed.
            JsonObject user = e.getAsJsonObject().deepCopy();
            Account a = new Account(user);
            // remove strips the server-only key, so the user object holds only what the app
            // receives.
            a.profileCreated = user.remove("profileCreated").getAsBoolean();
            // Earned rows are "<ts> <product code>": the code was scanned then, so it is spent.
            for (JsonElement row : rows(user.remove("earned"))) {
                // The first token is the timestamp and the second the code. scanRow needs that
                // code among the seeded products.
                String[] tsCode = row.getAsString().split(" ");
                usedCodes.add(tsCode[1]);
                a.earned.add(scanRow(tsCode[1], LocalDateTime.parse(tsCode[0])));
            }
            for (JsonElement row : rows(user.remove("redeems"))) {
                a.redeems.add(row.getAsJsonObject());
            }
            for (JsonElement row : rows(user.remove("notifications"))) {
                a.notifications.add(row.getAsJsonObject());
            }
            // A mobile seeded twice keeps the later account.
            accounts.put(a.mobile(), a);
            lastUserId = Math.max(lastUserId, Integer.parseInt(a.userId()));
        }
    }

    // ---- helpers ----

    static String str(JsonObject o, String key) {
        // A null object, a missing key and JSON null all give "", so callers test isEmpty instead
        // of null.
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static JsonArray rows(JsonElement e) {
        // An absent key gives an empty array, so seeded users may leave out their history lists.
        return e == null ? new JsonArray() : e.getAsJsonArray();
    }

    /**
     * An empty value removes the key, so the app sees it as absent rather than as "".
     */
    private static void set(JsonObject o, String key, String value) {
        if (value.isEmpty()) {
            o.remove(key);
        } else {
            o.addProperty(key, value);
        }
    }

    /**
     * success is true only for code 1, so both 0 and -2 are failures.
     */
    static JsonObject reply(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("success", code == 1);
        o.addProperty("message", message);
        return o;
    }

    static JsonObject reply(String message, JsonElement data) {
        JsonObject o = reply(1, message);
        o.add("data", data);
        return o;
    }

    static LocalDateTime now() {
        // Dropping nanoseconds keeps TS formatting and parsing exact and lets rows made in the
        // same second compare equal.
        return LocalDateTime.now().withNano(0);
    }

    private String otp() {
        // Six digits, zero-padded: a draw of 4213 gives "004213".
        return String.format(Locale.US, "%06d", random.nextInt(1000000));
    }

    /**
     * Rounds to whole points: "12.5" gives 13. Empty or non-numeric text gives 0, which the
     * balance checks then refuse.
     */
    private static long amount(String text) {
        try {
            return Math.round(Double.parseDouble(text));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** "1990-03-05...", "05-03-1990" or "05 Mar, 1990" -> "1990-03-05T00:00:00.000Z"; "" stays "". */
    static String isoDate(String text) {
        // Any text that starts with a full year-month-day keeps its first ten characters and drops
        // the rest.
        if (text.matches("\\d{4}-\\d{2}-\\d{2}.*")) {
            return text.substring(0, 10) + "T00:00:00.000Z";
        }
        for (String pattern : new String[] {"dd-MM-yyyy", "dd MMM, yyyy"}) {
            try {
                // The two patterns are tried in order; the first that parses wins, e.g. "05 Mar,
                // 1990" becomes 1990-03-05.
                return LocalDate.parse(text, DateTimeFormatter.ofPattern(pattern, Locale.ENGLISH)) + "T00:00:00.000Z";
            } catch (DateTimeParseException e) {
                // try the next form
            }
        }
        // Text that matches none of the forms is stored unchanged.
        return text;
    }

    /** Rows newest first; rows of the same second keep the later-added one first. */
    static List<JsonObject> newestFirst(List<JsonObject> rows) {
        List<JsonObject> out = new ArrayList<>(rows);
        // The list is reversed before the stable sort, so ties stay in reversed insertion order.
        // Rows A at 10:00:00, then B and C both at 10:00:05, come out C, B, A.
        Collections.reverse(out);
        out.sort((a, b) -> str(b, "ts").compareTo(str(a, "ts")));
        return out;
    }

    /** Rows newest first as the app gets them: "ts" becomes a display "date". */
    static List<JsonObject> shown(List<JsonObject> rows) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject row : newestFirst(rows)) {
            JsonObject o = row.deepCopy();
            // The copy loses "ts" while the stored row keeps it, so rows can be shown again later.
            o.addProperty("date", STAMP.format(LocalDateTime.parse(o.remove("ts").getAsString())));
            out.add(o);
        }
        return out;
    }

    /** One page (pageNo from 1); pageNo or pageSize below 1 gives every row. */
    private static JsonArray page(List<JsonObject> rows, Map<String, String> query) {
        // Defaults are page 1 of 10 rows. Text that is not a number reads as 0 and so returns
        // every row.
        int pageNo = (int) amount(query.getOrDefault("pageNo", "1"));
        int pageSize = (int) amount(query.getOrDefault("pageSize", "10"));
        JsonArray out = new JsonArray();
        List<JsonObject> all = shown(rows);
        for (int i = 0; i < all.size(); i++) {
            // Page 2 of size 10 keeps positions 10 to 19 of the newest-first list.
            if (pageNo < 1 || pageSize < 1 || (i >= (pageNo - 1) * pageSize && i < pageNo * pageSize)) {
                out.add(all.get(i));
            }
        }
        return out;
    }

    /**
     * Points are stored as text and every row is marked STATUS "1".
     */
    static JsonObject row(LocalDateTime at, long points, String narration) {
        JsonObject row = new JsonObject();
        row.addProperty("ts", TS.format(at));
        row.addProperty("point", String.valueOf(points));
        row.addProperty("narration", narration);
        row.addProperty("STATUS", "1");
        return row;
    }

    private JsonObject scanRow(String code, LocalDateTime at) {
        // The code must be a known product; scanCode checks this before calling.
        JsonObject product = products.get(code);
        JsonObject row = row(at, product.get("points").getAsLong(), "Scanned " + str(product, "skuName"));
        row.addProperty("scanCode", code);
        row.addProperty("SkuUniqueId", str(product, "sku"));
        row.addProperty("skuName", str(product, "skuName"));
        row.addProperty("sChemeName", str(product, "scheme"));
        return row;
    }

    /** Adds points to the lifetime and redeemable totals, with the row that explains them. */
    void credit(Account a, long points, JsonObject row) {
        // Lifetime and redeemable totals both rise here. Transfers and redeems lower only the
        // redeemable one, so TotalEarnedPoints never falls and levelOf can rely on it.
        a.add("TotalEarnedPoints", points);
        a.add("totalReedemablePoint", points);
        a.earned.add(row);
    }

    private void notify(Account a, LocalDateTime at, String title, String message) {
        JsonObject n = new JsonObject();
        n.addProperty("ts", TS.format(at));
        n.addProperty("title", title);
        n.addProperty("msg", message);
        n.addProperty("notificationImage", str(seed, "notificationImage"));
        a.notifications.add(n);
    }

    /**
     * Counts the thresholds at or below the points, so their order does not matter. With levels
     * [0, 500, 2000], 750 points gives 2. No threshold reached still gives level 1.
     */
    int levelOf(long earnedPoints) {
        int level = 0;
        for (JsonElement threshold : seed.getAsJsonArray("levels")) {
            if (threshold.getAsLong() <= earnedPoints) {
                level++;
            }
        }
        return Math.max(level, 1);
    }

    JsonObject userJson(Account a) {
        // UserLevel goes on the copy only, so it is worked out again on every reply and never
        // stored.
        JsonObject user = a.user.deepCopy();
        user.addProperty("UserLevel", String.valueOf(levelOf(a.points("TotalEarnedPoints"))));
        return user;
    }

    /**
     * Throws for an unknown mobile instead of returning null.
     */
    Account get(String mobile) {
        Account a = accounts.get(mobile);
        if (a == null) {
            throw new IllegalArgumentException("No user with mobile " + mobile);
        }
        return a;
    }

    Account byToken(String token) {
        // A null or unknown token gives null, and so does a token whose mobile has no account.
        String mobile = token == null ? null : tokens.get(token);
        return mobile == null ? null : accounts.get(mobile);
    }

    /**
     * Linear scan; the first account in insertion order with that id wins.
     */
    Account byUserId(String userId) {
        for (Account a : accounts.values()) {
            if (a.userId().equals(userId)) {
                return a;
            }
        }
        return null;
    }

    String newToken(String mobile) {
        // A random UUID without dashes, 32 hex characters. Each login adds a new token.
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, mobile);
        return token;
    }

    private String stateName(String stateId) {
        for (JsonElement s : seed.getAsJsonArray("states")) {
            if (str(s.getAsJsonObject(), "stateId").equals(stateId)) {
                return str(s.getAsJsonObject(), "stateName");
            }
        }
        // An unknown state id gives "".
        return "";
    }

    private String districtName(String districtId) {
        for (JsonElement s : seed.getAsJsonArray("states")) {
            for (JsonElement d : s.getAsJsonObject().getAsJsonArray("districts")) {
                if (str(d.getAsJsonObject(), "districtId").equals(districtId)) {
                    return str(d.getAsJsonObject(), "districtName");
                }
            }
        }
        return "";
    }

    // ---- operator actions ----

    void settleRedeem(String mobile) {
        // Every pending redeem of the user is completed and notified, and the pending flag is
        // cleared so that addRedeem accepts a new request.
        Account a = get(mobile);
        for (JsonObject r : a.redeems) {
            if ("Pending".equals(str(r, "statusText"))) {
                r.addProperty("statusText", "Completed");
                notify(a, now(), "Redeem completed", str(r, "point") + " points were paid by " + str(r, "withdrawType"));
            }
        }
        a.user.addProperty("isPendingRedeemRequest", false);
    }

    // ---- calls without a token ----

    JsonObject states() {
        JsonArray data = new JsonArray();
        for (JsonElement s : seed.getAsJsonArray("states")) {
            // The copy drops districts, so the seed keeps them for districts() and districtName.
            JsonObject state = s.getAsJsonObject().deepCopy();
            state.remove("districts");
            data.add(state);
        }
        return reply("States", data);
    }

    JsonObject districts(String stateId) {
        for (JsonElement s : seed.getAsJsonArray("states")) {
            if (str(s.getAsJsonObject(), "stateId").equals(stateId)) {
                return reply("Districts", s.getAsJsonObject().get("districts").deepCopy());
            }
        }
        // An unknown state still replies with success and an empty list.
        return reply("Districts", new JsonArray());
    }

    private void sendOtp(String mobile) {
        String otp = otp();
        // Replaces any earlier OTP, so after a resend only the newest one verifies.
        liveOtp.put(mobile, otp);
        sentOtp.put(mobile, otp);
        System.out.println("OTP for " + mobile + ": " + otp);
    }

    private boolean otpMatches(String mobile, String otp) {
        // An empty OTP never matches. With no live OTP, equals(null) is false.
        return !otp.isEmpty() && otp.equals(liveOtp.get(mobile));
    }

    /** Creates the user on first sight and sends a phone OTP (also used before a redeem or transfer). */
    JsonObject addNewUser(JsonObject body) {
        String mobile = str(body, "phoneNumber");
        // Ten digits starting with 6 to 9. A number starting with 5, or one with eleven digits, is
        // refused.
        if (!mobile.matches("[6-9]\\d{9}")) {
            return reply(0, "Enter a valid mobile number");
        }
        // A known mobile only gets a new OTP. That is why this call also serves login and the OTP
        // step before a redeem or transfer.
        if (!accounts.containsKey(mobile)) {
            JsonObject user = new JsonObject();
            String id = String.valueOf(++lastUserId);
            user.addProperty("userId", id);
            for (String key : new String[] {"mobileNumber", "PrimaryMobile", "userName"}) {
                user.addProperty(key, mobile);
            }
            user.addProperty("roleName", str(body, "userType"));
            user.addProperty("active", true);
            // Made from the new id padded to four digits: id 7 gives "REF0007".
            user.addProperty("ReferalCode", String.format(Locale.US, "REF%04d", lastUserId));
            user.addProperty("Aadharcardbackimage", "");
            user.add("paytmDetails", new JsonObject());
            user.add("beneficiaryDetail", new JsonObject());
            for (String key : new String[] {"callverification", "IsAadharVerified", "IsPanVerified",
                    "isRegistrationCompleted", "isPaytmAdded", "isBankDetailsAdded", "isPendingRedeemRequest"}) {
                user.addProperty(key, false);
            }
            // Totals start as the string "0", like every other total.
            for (String key : new String[] {"TotalEarnedPoints", "totalReedemPoint", "totalReedemablePoint"}) {
                user.addProperty(key, "0");
            }
            accounts.put(mobile, new Account(user));
            System.out.println("New user " + mobile + " (userId " + id + ")");
        }
        sendOtp(mobile);
        return reply(1, "OTP sent to " + mobile);
    }

    JsonObject resendOtp(JsonObject body) {
        String mobile = str(body, "phoneNumber");
        if (!accounts.containsKey(mobile)) {
            return reply(0, "This mobile number is not registered");
        }
        sendOtp(mobile);
        return reply(1, "OTP sent again to " + mobile);
    }

    JsonObject verifyOtp(JsonObject body) {
        String mobile = str(body, "phoneNumber");
        Account a = accounts.get(mobile);
        if (a == null) {
            return reply(0, "This mobile number is not registered");
        }
        if (!otpMatches(mobile, str(body, "otp"))) {
            return reply(0, "Invalid OTP");
        }
        // Consumed on success so that the same OTP cannot log in twice. A wrong OTP leaves it live
        // for another try.
        liveOtp.remove(mobile);
        JsonObject r = reply("Login successful", userJson(a));
        r.addProperty("token", newToken(mobile));
        r.addProperty("isProfileCreated", a.profileCreated);
        return r;
    }

    /** e-KYC step 1: an OTP "sent" to the phone linked with a known Aadhaar number. */
    JsonObject sendAadhaarOtp(JsonObject body) {
        // The request key is spelled "addhar".
        String number = str(body, "addhar");
        JsonObject data = new JsonObject();
        if (!aadhaar.containsKey(number)) {
            data.addProperty("status", "INVALID");
            data.addProperty("message", "Invalid Aadhaar number");
            return verifyReply(0, data);
        }
        String ref;
        do {
            // Seven digits, 1000000 to 9999999, drawn again until no live ref uses it.
            ref = String.valueOf(1000000 + random.nextInt(9000000));
        } while (aadhaarRefs.containsKey(ref));
        String otp = otp();
        // Several refs can be live for one number, each with its own OTP, but sentAadhaarOtp keeps
        // only the latest.
        aadhaarRefs.put(ref, new String[] {number, otp});
        sentAadhaarOtp.put(number, otp);
        System.out.println("Aadhaar OTP for " + number + ": " + otp);
        data.addProperty("status", "SUCCESS");
        data.addProperty("message", "OTP sent to the mobile number linked with Aadhaar");
        data.addProperty("ref_id", ref);
        return verifyReply(1, data);
    }

    /** e-KYC step 2: the OTP of a ref_id gives the Aadhaar record (dob "dd-MM-yyyy"). */
    JsonObject verifyAadhaarOtp(JsonObject body) {
        String ref = str(body, "ref_id");
        String[] sent = aadhaarRefs.get(ref);
        JsonObject data = new JsonObject();
        // An unknown ref and a wrong OTP are both refused. After a wrong OTP the ref stays usable.
        if (sent == null || !sent[1].equals(str(body, "otp"))) {
            data.addProperty("status", "INVALID");
            data.addProperty("message", sent == null ? "Invalid reference id" : "Invalid OTP");
            return verifyReply(0, data);
        }
        // Removed on success, so a ref verifies only once.
        aadhaarRefs.remove(ref);
        JsonObject record = aadhaar.get(sent[0]);
        data.addProperty("status", "VALID");
        data.addProperty("message", "Aadhaar verified");
        data.addProperty("ref_id", ref);
        for (String key : new String[] {"name", "address", "dob", "gender"}) {
            data.addProperty(key, str(record, key));
        }
        return verifyReply(1, data);
    }

    /**
     * Unlike reply, this has no success or message keys; status and message sit inside data.
     */
    private static JsonObject verifyReply(int code, JsonObject data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.add("data", data);
        return o;
    }

    // ---- calls with a token ----

    JsonObject userDetails(Account me) {
        return reply("User details", userJson(me));
    }

    /** Partial update: only the keys present change. Registration (it sends "name") creates the profile. */
    JsonObject editProfile(Account me, JsonObject body) {
        JsonObject user = me.user;
        // A key sent as empty or null reads as "" and removes the user key.
        for (String[] key : PROFILE_KEYS) {
            if (body.has(key[0])) {
                set(user, key[1], str(body, key[0]));
            }
        }
        // Handled after the loop, so "name" overrides any firstName or lastName in the same body.
        if (body.has("name")) {
            String name = str(body, "name").trim();
            // Split at the first space: "A B C" gives firstName "A" and lastName "B C". A single
            // word removes lastName. MiddleName is not touched.
            int space = name.indexOf(' ');
            set(user, "fullName", name);
            set(user, "firstName", space < 0 ? name : name.substring(0, space));
            set(user, "lastName", space < 0 ? "" : name.substring(space + 1).trim());
            // The profile counts as created only here, when the body has "name".
            me.profileCreated = true;
            user.addProperty("isRegistrationCompleted", true);
        } else if (body.has("firstName") || body.has("middleName") || body.has("lastName")) {
            // Built from the stored parts after the loop, with runs of spaces collapsed, so a
            // missing middle name gives "A C".
            String full = (str(user, "firstName") + " " + str(user, "MiddleName") + " " + str(user, "lastName"));
            set(user, "fullName", full.trim().replaceAll("\\s+", " "));
        }
        if (body.has("dob")) {
            set(user, "dateOfBirth", isoDate(str(body, "dob")));
        }
        if (body.has("anniversary")) {
            set(user, "aniversary", isoDate(str(body, "anniversary")));
        }
        // An unknown district id gives an empty name, which removes districtName.
        if (body.has("district")) {
            set(user, "districtId", str(body, "district"));
            set(user, "districtName", districtName(str(body, "district")));
        }
        if (body.has("isaadharverify")) {
            // Only the number 1 sets true; any other number sets false.
            user.addProperty("IsAadharVerified", body.get("isaadharverify").getAsInt() == 1);
        }
        if (body.has("ispanverify")) {
            user.addProperty("IsPanVerified", body.get("ispanverify").getAsInt() == 1);
        }
        if (body.has("paytmDetails")) {
            // The element is stored as sent, and the flag is set even if it is empty.
            user.add("paytmDetails", body.get("paytmDetails"));
            user.addProperty("isPaytmAdded", true);
        }
        if (body.has("beneficiaryDetail")) {
            user.add("beneficiaryDetail", body.get("beneficiaryDetail"));
            user.addProperty("isBankDetailsAdded", true);
        }
        JsonObject r = reply("Profile updated successfully", userJson(me));
        r.addProperty("isProfileCreated", me.profileCreated);
        return r;
    }

    /** Users who registered with my referral code; approved once call and Aadhaar verified. */
    JsonObject referDetails(Account me) {
        // An empty code matches nobody. Matching ignores case against the ReferedBy that
        // editProfile stores from "referralCode".
        String code = str(me.user, "ReferalCode");
        JsonArray data = new JsonArray();
        for (Account a : accounts.values()) {
            if (!code.isEmpty() && code.equalsIgnoreCase(str(a.user, "ReferedBy"))) {
                JsonObject o = new JsonObject();
                o.addProperty("fullName", a.name());
                // Both call verification and Aadhaar verification must be true.
                o.addProperty("isApproved", a.flag("callverification") && a.flag("IsAadharVerified") ? "Yes" : "No");
                data.add(o);
            }
        }
        return reply("Referrals", data);
    }

    JsonObject insertInquiry(Account me, JsonObject body) {
        JsonObject inquiry = new JsonObject();
        inquiry.addProperty("ts", TS.format(now()));
        inquiry.addProperty("mobileNumber", me.mobile());
        // Body fields that are absent are stored as "".
        for (String key : new String[] {"phoneNumber", "subject", "message"}) {
            inquiry.addProperty(key, str(body, key));
        }
        inquiries.add(inquiry);
        System.out.println("Inquiry from " + me.mobile() + ": " + str(body, "subject"));
        return reply(1, "Thank you. Our team will get back to you soon");
    }

    /** A known, unused product code credits its points and is spent. */
    JsonObject scanCode(Account me, JsonObject body) {
        // Trimmed before lookup. An unknown code is reported before a used one.
        String code = str(body, "QRCode").trim();
        JsonObject product = products.get(code);
        String error = product == null ? "Invalid QR code"
                : usedCodes.contains(code) ? "This QR code has already been used" : null;
        if (error != null) {
            // The reason appears twice, as message and as the single {msg} entry of errors.
            JsonObject r = reply(0, error);
            JsonObject msg = new JsonObject();
            msg.addProperty("msg", error);
            JsonArray errors = new JsonArray();
            errors.add(msg);
            r.add("errors", errors);
            return r;
        }
        // Marked spent before crediting, so a repeated scan of this code fails.
        usedCodes.add(code);
        LocalDateTime at = now();
        long points = product.get("points").getAsLong();
        JsonObject row = scanRow(code, at);
        // Where the code was scanned, as the app sends it.
        row.addProperty("latitude", str(body, "latitude"));
        row.addProperty("longitude", str(body, "longitude"));
        credit(me, points, row);
        String message = points + " points credited for scanning " + str(product, "skuName");
        notify(me, at, "Points credited", message);
        // The app turns the literal "\\n" of its popup text into a line break.
        JsonObject r = reply(1, "Congratulations!\\n" + message);
        // The new redeemable balance with two decimals: 250 gives "250.00".
        r.addProperty("totalPoints", String.format(Locale.US, "%.2f", (double) me.points("totalReedemablePoint")));
        return r;
    }

    JsonObject transferPoints(Account me, JsonObject body) {
        // The OTP is checked first and fails with -2. A later failure leaves the OTP live.
        if (!otpMatches(me.mobile(), str(body, "otp"))) {
            return reply(-2, "Invalid OTP");
        }
        Account to = accounts.get(str(body, "mobileNumber"));
        long points = amount(str(body, "point"));
        // An unknown mobile and the sender's own mobile are refused alike.
        if (to == null || to == me) {
            return reply(0, "No other user is registered with this mobile number");
        }
        // Zero, negative or unreadable amounts and amounts above the redeemable balance are all
        // refused.
        if (points <= 0 || points > me.points("totalReedemablePoint")) {
            return reply(0, "Insufficient balance");
        }
        liveOtp.remove(me.mobile());
        LocalDateTime at = now();
        // Sending 100 lowers only the sender's redeemable total. Through credit, the receiver
        // gains 100 in both lifetime and redeemable points.
        me.add("totalReedemablePoint", -points);
        JsonObject sent = row(at, points, "Transferred to " + to.name());
        sent.addProperty("receiverUserName", to.name());
        // The sender's row goes to transfers and the receiver's to earned, so each shows up in a
        // different list of earnedPoints.
        me.transfers.add(sent);
        JsonObject received = row(at, points, "Received from " + me.name());
        received.addProperty("senderUserName", me.name());
        credit(to, points, received);
        notify(me, at, "Points transferred", points + " points transferred to " + to.name());
        notify(to, at, "Points received", points + " points received from " + me.name());
        return reply(1, points + " points transferred to " + to.name());
    }

    /** Takes the points now and keeps the request pending until the back office settles it. */
    JsonObject addRedeem(Account me, JsonObject body) {
        if (!otpMatches(me.mobile(), str(body, "otp"))) {
            return reply(-2, "Invalid OTP");
        }
        long points = amount(str(body, "points"));
        // A pending request is checked before the balance, even for an amount that would be
        // refused anyway.
        if (me.flag("isPendingRedeemRequest")) {
            return reply(0, "Your previous redeem request is still pending");
        }
        if (points <= 0 || points > me.points("totalReedemablePoint")) {
            return reply(0, "Insufficient balance");
        }
        liveOtp.remove(me.mobile());
        LocalDateTime at = now();
        // Redeemable points fall and redeemed points rise, while the lifetime total stays as it
        // was. The pending flag stays set until settleRedeem.
        me.add("totalReedemablePoint", -points);
        me.add("totalReedemPoint", points);
        me.user.addProperty("isPendingRedeemRequest", true);
        JsonObject redeem = new JsonObject();
        redeem.addProperty("ts", TS.format(at));
        redeem.addProperty("point", String.valueOf(points));
        redeem.addProperty("statusText", "Pending");
        redeem.addProperty("withdrawType", str(body, "transfertype"));
        me.redeems.add(redeem);
        notify(me, at, "Redeem requested",
                "Your request to redeem " + points + " points to " + str(body, "transfertype") + " is being processed");
        return reply(1, "Your request to redeem " + points + " points has been received");
    }

    JsonObject earnedPoints(Account me, Map<String, String> query) {
        JsonObject earned = new JsonObject();
        // Earned rows follow the query's paging. totalRecord counts every row, not just the page.
        earned.add("result", page(me.earned, query));
        earned.addProperty("totalRecord", me.earned.size());
        JsonObject transfers = new JsonObject();
        // The empty map falls back to the defaults, so only the newest 10 transfers are sent while
        // totalRecord counts them all.
        transfers.add("result", page(me.transfers, new HashMap<String, String>()));
        transfers.addProperty("totalRecord", me.transfers.size());
        JsonObject data = new JsonObject();
        data.add("earnedPoints", earned);
        data.add("transferPoints", transfers);
        return reply("Earned points", data);
    }

    JsonObject redeemedPoints(Account me, Map<String, String> query) {
        return reply("Redeemed points", page(me.redeems, query));
    }

    /** Grouped by day, newest day and newest notification first. */
    JsonObject notifications(Account me) {
        JsonArray groups = new JsonArray();
        JsonArray day = null;
        String dayName = null;
        // Newest first, so all notifications of a day come together and a new group starts only
        // when the day text changes.
        for (JsonObject n : newestFirst(me.notifications)) {
            LocalDateTime at = LocalDateTime.parse(str(n, "ts"));
            // dayName starts as null, so the first notification always opens a group and day is
            // set before it is used.
            if (!DAY.format(at).equals(dayName)) {
                dayName = DAY.format(at);
                day = new JsonArray();
                JsonObject group = new JsonObject();
                group.addProperty("date", dayName);
                group.add("notifications", day);
                groups.add(group);
            }
            JsonObject o = n.deepCopy();
            o.remove("ts");
            // createdOn holds only the time; createdOnDate holds day and time.
            o.addProperty("createdOn", TIME.format(at));
            o.addProperty("createdOnDate", STAMP.format(at));
            day.add(o);
        }
        return reply("Notifications", groups);
    }

    /** Registered users ranked by lifetime points; -1 ids mean every district or state. */
    JsonObject leaderBoards(Account me, Map<String, String> query) {
        String districtId = query.getOrDefault("districtId", "-1");
        String stateId = query.getOrDefault("stateId", "-1");
        List<Account> ranked = new ArrayList<>();
        for (Account a : accounts.values()) {
            // A user without a created profile appears only if they are the caller.
            if ((a.profileCreated || a == me)
                    && ("-1".equals(districtId) || districtId.equals(str(a.user, "districtId")))
                    && ("-1".equals(stateId) || stateName(stateId).equalsIgnoreCase(str(a.user, "StateName")))) {
                ranked.add(a);
            }
        }
        // A stable sort by lifetime points, highest first. Ties keep insertion order and still get
        // distinct ranks.
        ranked.sort((a, b) -> Long.compare(b.points("TotalEarnedPoints"), a.points("TotalEarnedPoints")));
        JsonArray data = new JsonArray();
        for (int i = 0; i < ranked.size(); i++) {
            Account a = ranked.get(i);
            JsonObject o = new JsonObject();
            o.addProperty("rank", String.valueOf(i + 1));
            o.addProperty("name", a.name());
            o.addProperty("points", String.valueOf(a.points("TotalEarnedPoints")));
            o.addProperty("profileImage", str(a.user, "profilePhotoPath"));
            o.addProperty("isMe", a == me);
            data.add(o);
        }
        return reply("Leader board", data);
    }
}
