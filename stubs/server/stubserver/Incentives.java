// Replacement server for the app's backend (a stand-in; the real backend can't be had): the gamify API
// (/api/customer/*). Levels, badges and scratch cards come from seed.json with point thresholds; what a
// user has achieved follows from their lifetime points (TotalEarnedPoints).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static stubserver.Accounts.str;

final class Incentives {

    private final Accounts accounts;
    private final JsonObject seed;

    Incentives(Accounts accounts) {
        this.accounts = accounts;
        this.seed = accounts.seed;
    }

    private static JsonObject failure(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("success", false);
        o.addProperty("message", message);
        return o;
    }

    private static JsonObject goals(JsonArray achieved, JsonArray incentives) {
        JsonObject data = new JsonObject();
        data.add("achieved", achieved);
        data.add("incentives", incentives);
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        o.add("data", data);
        return o;
    }

    /** Name and image of a level or badge; Desc is read directly by achieved entries, under "data" by incentives. */
    private static JsonObject look(String name, String url, String desc) {
        JsonObject about = new JsonObject();
        about.addProperty("Desc", desc);
        JsonObject look = new JsonObject();
        look.addProperty("Name", name);
        look.addProperty("URL", url);
        look.addProperty("Desc", desc);
        look.add("data", about);
        return look;
    }

    private JsonObject incentive(String id, String type, JsonObject look) {
        JsonObject o = new JsonObject();
        o.addProperty("IncentiveID", id);
        o.addProperty("IncentiveType", type);
        o.addProperty("createdAt", str(seed, "incentivesCreatedAt"));
        JsonArray jsonData = new JsonArray();
        jsonData.add(look);
        o.add("JsonData", jsonData);
        return o;
    }

    private static JsonObject achieved(Accounts.Account a, JsonObject incentive) {
        JsonObject o = incentive.deepCopy();
        o.addProperty("UsersIncentiveID", a.userId() + "-" + str(incentive, "IncentiveID"));
        o.addProperty("UserID", a.userId());
        return o;
    }

    private JsonObject card(String key, String value) {
        for (JsonElement e : seed.getAsJsonArray("scratchCards")) {
            if (str(e.getAsJsonObject(), key).equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** POST incentive/Level {user_id}: every level as "Level N", the user's own level as achieved. */
    JsonObject levels(JsonObject body) {
        Accounts.Account a = accounts.byUserId(str(body, "user_id"));
        if (a == null) {
            return failure("User not found");
        }
        int mine = accounts.levelOf(a.points("TotalEarnedPoints"));
        JsonArray thresholds = seed.getAsJsonArray("levels");
        JsonArray achieved = new JsonArray();
        JsonArray incentives = new JsonArray();
        for (int n = 1; n <= thresholds.size(); n++) {
            JsonObject level = incentive("LV" + n, "Level", look("Level " + n, str(seed, "levelImage"),
                    "Reached at " + thresholds.get(n - 1).getAsLong() + " lifetime points"));
            incentives.add(level);
            if (n == mine) {
                achieved.add(achieved(a, level));
            }
        }
        return goals(achieved, incentives);
    }

    /**
     * POST incentive/Badge {user_id}: badges reached by lifetime points. The first badge comes first
     * and the rest newest first: the app moves the first one to the end and features the second.
     */
    JsonObject badges(JsonObject body) {
        Accounts.Account a = accounts.byUserId(str(body, "user_id"));
        if (a == null) {
            return failure("User not found");
        }
        List<JsonObject> won = new ArrayList<>();
        JsonArray incentives = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("badges")) {
            JsonObject b = e.getAsJsonObject();
            JsonObject badge = incentive(str(b, "id"), "Badge", look(str(b, "name"), str(b, "url"), str(b, "desc")));
            incentives.add(badge);
            if (b.get("points").getAsLong() <= a.points("TotalEarnedPoints")) {
                won.add(achieved(a, badge));
            }
        }
        JsonArray achieved = new JsonArray();
        for (int i = 0; i < won.size(); i++) {
            achieved.add(won.get(i == 0 ? 0 : won.size() - i));
        }
        return goals(achieved, incentives);
    }

    /** POST incentive/Scratch-Card {user_id}: cards reached by lifetime points, with UserRewardData once scratched. */
    JsonObject scratchCards(JsonObject body) {
        Accounts.Account a = accounts.byUserId(str(body, "user_id"));
        if (a == null) {
            return failure("User not found");
        }
        JsonArray achieved = new JsonArray();
        JsonArray incentives = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("scratchCards")) {
            JsonObject c = e.getAsJsonObject();
            JsonObject images = new JsonObject();
            images.addProperty("Desc", str(c, "desc"));
            images.addProperty("Before_URL", str(c, "before"));
            images.addProperty("After_URL", str(c, "after"));
            JsonObject look = new JsonObject();
            look.addProperty("Name", str(c, "name"));
            look.add("URL", images);
            JsonObject card = incentive(str(c, "id"), "Scratch-Card", look);
            card.addProperty("Points", str(c, "bonus"));
            incentives.add(card);
            if (c.get("points").getAsLong() <= a.points("TotalEarnedPoints")) {
                JsonObject mine = achieved(a, card);
                if (a.scratched.containsKey(str(c, "id"))) {
                    mine.add("UserRewardData", a.scratched.get(str(c, "id")));
                }
                achieved.add(mine);
            }
        }
        return goals(achieved, incentives);
    }

    /** PATCH reward-data {UsersIncentiveID, UserRewardData}: records that the user scratched the card. */
    JsonObject saveReward(JsonObject body) {
        String id = str(body, "UsersIncentiveID");
        int dash = id.indexOf('-');
        Accounts.Account a = dash < 0 ? null : accounts.byUserId(id.substring(0, dash));
        JsonObject card = dash < 0 ? null : card("id", id.substring(dash + 1));
        if (a == null || card == null || !body.has("UserRewardData")
                || card.get("points").getAsLong() > a.points("TotalEarnedPoints")) {
            return failure("No such scratch card for this user");
        }
        a.scratched.put(str(card, "id"), body.getAsJsonObject("UserRewardData"));
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        o.addProperty("message", "Reward data saved");
        return o;
    }

    /** POST compute/scratchbonus {data [{UserId, isscratch, scratchcardname}]}: pays each scratched card once. */
    JsonObject scratchBonus(JsonObject body) {
        JsonArray result = new JsonArray();
        JsonArray data = body.has("data") ? body.getAsJsonArray("data") : new JsonArray();
        for (JsonElement e : data) {
            JsonObject d = e.getAsJsonObject();
            Accounts.Account a = accounts.byUserId(str(d, "UserId"));
            JsonObject card = card("name", str(d, "scratchcardname"));
            if (a == null || card == null || !"TRUE".equals(str(d, "isscratch"))
                    || !a.scratched.containsKey(str(card, "id")) || !a.credited.add(str(card, "id"))) {
                continue;
            }
            long bonus = card.get("bonus").getAsLong();
            accounts.credit(a, bonus, Accounts.row(Accounts.now(), bonus, str(card, "name") + " bonus"));
            JsonObject paid = new JsonObject();
            paid.addProperty("IncentiveID", str(card, "id"));
            paid.addProperty("IncentiveType", "Scratch-Card");
            paid.addProperty("Points", String.valueOf(bonus));
            result.add(paid);
        }
        JsonObject o = new JsonObject();
        o.add("result", result);
        return o;
    }
}
