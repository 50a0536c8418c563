// Part of the REST stand-in (see RestStandIn): everything the server knows, in memory. Lists of
// JSON objects in the shapes the app reads; ids are handed out in increasing order.
package ltd.pte.houdini.driven.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the server's data in memory as lists of JSON objects, reloaded from a seed on reset, with
 * new ids counted upward from 1001.
 */
public class State {
    final List<JsonObject> users = new ArrayList<>();
    final List<JsonObject> listings = new ArrayList<>();
    final List<JsonObject> categories = new ArrayList<>();
    final List<JsonObject> carMakes = new ArrayList<>();
    final List<JsonObject> carModels = new ArrayList<>();
    final List<JsonObject> banners = new ArrayList<>();
    final List<JsonObject> appConfigs = new ArrayList<>();
    final List<JsonObject> loanPackages = new ArrayList<>();
    final List<JsonObject> carPlates = new ArrayList<>();
    final List<JsonObject> offers = new ArrayList<>();
    final List<JsonObject> favourites = new ArrayList<>();
    final List<JsonObject> views = new ArrayList<>();
    final List<JsonObject> channels = new ArrayList<>();
    final List<JsonObject> chatLogs = new ArrayList<>();
    final List<JsonObject> savedSearches = new ArrayList<>();
    final List<JsonObject> transactions = new ArrayList<>();
    final List<JsonObject> activityLogs = new ArrayList<>();
    final List<JsonObject> devices = new ArrayList<>();
    final List<JsonObject> loanApplications = new ArrayList<>();
    final List<String> mails = new ArrayList<>();
    final Map<String, Long> sessions = new HashMap<>();
    private long nextId = 1000;

    State(JsonObject seed) {
        reset(seed);
    }

    /** Back to the seed: what every earlier request changed is forgotten. */
    synchronized void reset(JsonObject seed) {
        for (List<?> list : new List<?>[]{users, listings, categories, carMakes, carModels, banners, appConfigs,
                loanPackages, carPlates, offers, favourites, views, channels, chatLogs, savedSearches,
                transactions, activityLogs, devices, loanApplications, mails}) {
            list.clear();
        }
        sessions.clear();
        nextId = 1000;
        load(seed, "users", users);
        load(seed, "listings", listings);
        load(seed, "carCategories", categories);
        load(seed, "carMakes", carMakes);
        load(seed, "carModels", carModels);
        load(seed, "banners", banners);
        load(seed, "appConfigs", appConfigs);
        load(seed, "loanPackages", loanPackages);
        load(seed, "carPlates", carPlates);
    }

    private static void load(JsonObject seed, String name, List<JsonObject> into) {
        if (seed.has(name)) {
            for (JsonElement element : seed.getAsJsonArray(name)) {
                into.add(element.getAsJsonObject());
            }
        }
    }

    synchronized long newId() {
        return ++nextId;
    }

    JsonObject userByJwt(String jwt) {
        Long id = sessions.get(jwt);
        return id == null ? null : find(users, id);
    }

    JsonObject userByEmail(String email) {
        for (JsonObject user : users) {
            if (user.has("email") && user.get("email").getAsString().equalsIgnoreCase(email)) {
                return user;
            }
        }
        return null;
    }

    static JsonObject find(List<JsonObject> items, long id) {
        for (JsonObject item : items) {
            if (item.get("id").getAsLong() == id) {
                return item;
            }
        }
        return null;
    }

    JsonObject listing(long id) throws RestStandIn.Failure {
        JsonObject listing = find(listings, id);
        if (listing == null) {
            throw new RestStandIn.Failure(404, "Listing not found");
        }
        return listing;
    }

    JsonObject user(long id) throws RestStandIn.Failure {
        JsonObject user = find(users, id);
        if (user == null) {
            throw new RestStandIn.Failure(404, "User not found");
        }
        return user;
    }

    /** The user as others see it: without the password. */
    static JsonObject publicUser(JsonObject user) {
        JsonObject copy = user.deepCopy();
        copy.remove("password");
        copy.remove("fbId");
        return copy;
    }

    static JsonObject profile(JsonObject user) {
        return user.getAsJsonArray("profile").get(0).getAsJsonObject();
    }

    String name(long userId) {
        JsonObject user = find(users, userId);
        if (user == null) {
            return "";
        }
        JsonObject profile = profile(user);
        return (str(profile, "firstName") + " " + str(profile, "lastName")).trim();
    }

    static String str(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : "";
    }

    /** An activity log for userId: content with _user / _listing placeholders, and relations. */
    void log(long userId, String logType, String content, Long otherUserId, JsonObject listing) {
        JsonObject log = new JsonObject();
        log.addProperty("id", String.valueOf(newId()));
        log.addProperty("userId", String.valueOf(userId));
        log.addProperty("logType", logType);
        log.addProperty("content", content);
        log.addProperty("createdAt", RestStandIn.now());
        JsonObject relations = new JsonObject();
        if (otherUserId != null) {
            JsonObject other = find(users, otherUserId);
            JsonObject user = new JsonObject();
            user.addProperty("id", otherUserId);
            if (other != null) {
                user.addProperty("firstName", str(profile(other), "firstName"));
                user.addProperty("lastName", str(profile(other), "lastName"));
                user.addProperty("profileImageUrl", str(profile(other), "profileImageUrl"));
            }
            relations.add("user", user);
        }
        if (listing != null) {
            JsonObject l = new JsonObject();
            l.addProperty("id", listing.get("id").getAsLong());
            l.addProperty("title", str(listing, "title"));
            com.google.gson.JsonArray images = new com.google.gson.JsonArray();
            for (JsonElement ref : listing.getAsJsonArray("imageRefs")) {
                JsonObject image = new JsonObject();
                image.addProperty("imageDescriptor", str(ref.getAsJsonObject(), "imageDescriptor"));
                image.addProperty("imageUrl", str(ref.getAsJsonObject(), "imageURL"));
                images.add(image);
            }
            l.add("images", images);
            relations.add("listing", l);
        }
        relations.add("extras", new JsonObject());
        log.add("relations", relations);
        activityLogs.add(0, log);
    }
}
