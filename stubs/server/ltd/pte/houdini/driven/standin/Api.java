// Part of the REST stand-in (see RestStandIn): the routes of the app's API and how each answer is
// computed from the State.
package ltd.pte.houdini.driven.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import static ltd.pte.houdini.driven.standin.RestStandIn.Failure;
import static ltd.pte.houdini.driven.standin.RestStandIn.array;
import static ltd.pte.houdini.driven.standin.RestStandIn.by;
import static ltd.pte.houdini.driven.standin.RestStandIn.now;
import static ltd.pte.houdini.driven.standin.RestStandIn.page;
import static ltd.pte.houdini.driven.standin.State.find;
import static ltd.pte.houdini.driven.standin.State.profile;
import static ltd.pte.houdini.driven.standin.State.publicUser;
import static ltd.pte.houdini.driven.standin.State.str;

/**
 * Registers the app's API routes on the given RestStandIn and computes each answer by reading and
 * changing the server's shared in-memory State: users, sessions, listings, offers, favourites,
 * views, chat channels, loans and transactions. Each handler gets a Call carrying path parameters,
 * query values, the JSON body and the caller, and either returns a JsonObject or throws Failure
 * with a status and message. Listings move through numeric states: 1 when created, LIVE after
 * payment or renew, 100 when archived and 8 when sold. Only LIVE listings reach live(), so only
 * they appear in make counts, smart listings, similar listings and recommendations. Activity logs,
 * mails and sessions written by one route are read back by others.
 */
class Api {
    /**
     * Published listing state. pay and renew set it, and live() keeps only listings in this state;
     * archive uses 100 and sold uses 8 instead.
     */
    static final int LIVE = 7;
    /**
     * The server's State, shared by every handler registered here; handlers change its lists and
     * objects in place rather than copying them.
     */
    private final State s;

    Api(RestStandIn server) {
        // The State is taken before any group registers its routes. The handler lambdas capture
        // this Api and read s only when a request arrives.
        s = server.state;
        general(server);
        users(server);
        listings(server);
        offers(server);
        analytics(server);
        chat(server);
        loans(server);
        payments(server);
    }

    /**
     * Builds the one-member envelope {"name": value} that most routes return, such as {"listing":
     * {...}}.
     */
    private static JsonObject with(String name, JsonElement value) {
        JsonObject out = new JsonObject();
        out.add(name, value);
        return out;
    }

    private static JsonObject message(String message) {
        JsonObject out = new JsonObject();
        out.addProperty("message", message);
        return out;
    }

    /**
     * Issues a fresh token, maps it to the user's id in s.sessions and sends it back in the Bearer
     * response header. newUser stores the id as a string, and getAsLong parses it here. Returns
     * the same user object it was given.
     */
    private JsonObject session(RestStandIn.Call call, JsonObject user) {
        String jwt = RestStandIn.token();
        s.sessions.put(jwt, user.get("id").getAsLong());
        call.responseHeaders.put("Bearer", jwt);
        return user;
    }

    /**
     * Creates and stores a user, and also builds a profile that is held as a one-element array.
     * The id is written as a string, whereas listings, offers and channels store numeric ids, so
     * other code compares user ids with getAsLong or str. The password is stored as given; it is
     * null for Facebook users. A new user starts with isActive false.
     */
    private JsonObject newUser(String email, String password, String userType) {
        JsonObject user = new JsonObject();
        long id = s.newId();
        user.addProperty("id", String.valueOf(id));
        user.addProperty("email", email);
        user.addProperty("password", password);
        user.addProperty("userType", userType);
        user.addProperty("username", email == null ? "user" + id : email.split("@")[0]);
        user.addProperty("isActive", false);
        user.addProperty("createdAt", now());
        JsonObject profile = new JsonObject();
        profile.addProperty("userId", String.valueOf(id));
        profile.addProperty("firstName", email == null ? "" : email.split("@")[0]);
        profile.addProperty("lastName", "");
        JsonArray profiles = new JsonArray();
        profiles.add(profile);
        user.add("profile", profiles);
        // Once the user is added to s.users, userByEmail, find and the Facebook lookup can all
        // reach it.
        s.users.add(user);
        return user;
    }

    private void general(RestStandIn r) {
        r.route("GET", "api/config", false, c -> with("appConfigs", array(s.appConfigs)));
        r.route("GET", "api/getCarCategories", false, c -> with("carCategories", array(s.categories)));
        // Make and model counts are worked out on every request from live listings. For example, a
        // model with carMake X and carModel Y gets carMakeModel "X Y" and counts the live listings
        // that match (carmake:X:eq;carmodel:Y:eq).
        r.route("GET", "api/getCarMakeModels", false, c -> {
            List<JsonObject> makes = new ArrayList<>();
            for (JsonObject make : s.carMakes) {
                // Deep copies keep listingCount and carMakeModel out of the stored catalog objects
                // in s.carMakes and s.carModels.
                JsonObject m = make.deepCopy();
                m.addProperty("listingCount", live("(carmake:" + str(make, "name") + ":eq)").size());
                makes.add(m);
            }
            List<JsonObject> models = new ArrayList<>();
            for (JsonObject model : s.carModels) {
                JsonObject m = model.deepCopy();
                m.addProperty("carMakeModel", str(model, "carMake") + " " + str(model, "carModel"));
                m.addProperty("listingCount", live("(carmake:" + str(model, "carMake") + ":eq;carmodel:" + str(model, "carModel") + ":eq)").size());
                models.add(m);
            }
            JsonObject out = with("carMakes", array(makes));
            out.add("carModels", array(models));
            return out;
        });
        r.route("GET", "api/banners/active", false, c -> {
            // The list is copied before sorting so that s.banners keeps its stored order. The
            // false flag gives ascending "order", since query passes true only for a "desc" sort.
            List<JsonObject> banners = new ArrayList<>(s.banners);
            banners.sort(by("order", false));
            return with("banners", array(banners));
        });
        r.route("POST", "api/facebook/auth", false, c -> {
            String token = str(c.json(), "accessToken");
            // Only tokens of the form "fb-token-<id>" are accepted; the rest of the token after
            // that prefix becomes the Facebook id.
            if (!token.startsWith("fb-token-")) {
                throw new Failure(401, "Invalid Facebook token");
            }
            String fbId = token.substring("fb-token-".length());
            JsonObject user = null;
            // The whole list is scanned without stopping, so if two users share an fbId, the last
            // one wins.
            for (JsonObject u : s.users) {
                if (fbId.equals(str(u, "fbId"))) {
                    user = u;
                }
            }
            if (user == null) {
                // An unknown Facebook id creates a user with a made-up email and no password, and
                // stores the id on that user for the next login.
                user = newUser("fb" + fbId + "@facebook.example", null, "user");
                user.addProperty("fbId", fbId);
            }
            return with("user", publicUser(session(c, user)));
        });
        r.route("POST", "api/register", false, c -> {
            JsonObject body = c.json();
            String email = str(body, "email");
            String password = str(body, "password");
            // Both email and password must be non-empty; an email that is already registered is
            // rejected before any user is created.
            if (email.isEmpty() || password.isEmpty()) {
                throw new Failure(Failure.INVALID, "Email and password are required");
            }
            if (s.userByEmail(email) != null) {
                throw new Failure(Failure.INVALID, "This email is already registered");
            }
            // Registering also logs the user in: session puts the token in the Bearer header, and
            // the body carries publicUser's view of the new user.
            return with("user", publicUser(session(c, newUser(email, password, str(body, "userType")))));
        });
        r.route("POST", "api/login", false, c -> {
            String auth = c.header("Authorization");
            if (auth == null || !auth.startsWith("Basic ")) {
                throw new Failure(401, "Missing credentials");
            }
            String[] credentials = RestStandIn.basicUser(auth).split(":", 2);
            JsonObject user = s.userByEmail(credentials[0]);
            // The null user check and the length check come before credentials[1] is read, so an
            // unknown email or a missing password gives 401 rather than an exception.
            if (user == null || credentials.length < 2 || !credentials[1].equals(str(user, "password"))) {
                throw new Failure(401, "Invalid email or password");
            }
            session(c, user);
            // Only the userId is returned; the token travels in the Bearer header that session
            // sets.
            JsonObject out = new JsonObject();
            out.addProperty("userId", str(user, "id"));
            return out;
        });
        r.route("POST", "api/logout", true, c -> {
            String regId = str(c.json(), "regId");
            // A device is removed only if both its regId and its owner match, so logging out
            // cannot unregister another user's device.
            s.devices.removeIf(d -> str(d, "regId").equals(regId) && str(d, "userId").equals(str(c.user, "id")));
            // Only this call's token is dropped; any other sessions of the same user stay valid.
            s.sessions.remove(c.jwt);
            return message("Logged out");
        });
        r.route("POST", "api/user/changePassword", true, c -> {
            JsonObject body = c.json();
            // The old password must equal the stored one, and the new one must be non-empty,
            // before anything is written.
            if (!str(body, "oldPassword").equals(str(c.user, "password"))) {
                throw new Failure(Failure.INVALID, "The current password is wrong");
            }
            if (str(body, "newPassword").isEmpty()) {
                throw new Failure(Failure.INVALID, "The new password is empty");
            }
            c.user.addProperty("password", str(body, "newPassword"));
            return message("Password changed");
        });
        r.route("POST", "api/user/forgetPassword", false, c -> {
            String email = str(c.json(), "email");
            if (s.userByEmail(email) == null) {
                throw new Failure(404, "No account with this email");
            }
            // No mail is sent; a "reset:<email>" entry is recorded in s.mails instead. The route
            // first answers 404 for an unknown email.
            s.mails.add("reset:" + email);
            return message("A link to reset your password has been sent to " + email);
        });
        r.route("POST", "api/verification/email/resend", false, c -> {
            String email = str(c.json(), "email");
            // Unlike forgetPassword, this route does not check that the email belongs to a user;
            // it always records a "verify:<email>" entry.
            s.mails.add("verify:" + email);
            return message("A verification email has been sent to " + email);
        });
        r.route("POST", "api/image/upload", true, c -> {
            JsonObject out = new JsonObject();
            // The upload credentials are invented: the access key is "ASIA" followed by the
            // caller's id, the secret and session token are fresh random tokens, and the bucket
            // and region are fixed.
            out.addProperty("accessKey", "ASIA" + c.userId());
            out.addProperty("secretAccessKey", RestStandIn.token());
            out.addProperty("sessionToken", RestStandIn.token());
            out.addProperty("bucketName", "driven.houdini");
            out.addProperty("region", "ap-southeast-1");
            return out;
        });
    }

    private void users(RestStandIn r) {
        r.route("GET", "api/user/{id}/detailed", false, c -> with("user", publicUser(s.user(c.id(0)))));
        r.route("GET", "api/user/{id}/transactions", true, c -> {
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject t : s.transactions) {
                // Transactions are filtered by the user id in the path, not by the caller's own
                // id.
                if (t.get("userId").getAsLong() == c.id(0)) {
                    mine.add(t);
                }
            }
            return with("transactions", array(mine));
        });
        r.route("POST", "api/user/{id}/profile", true, c -> {
            JsonObject profile = profile(s.user(c.id(0)));
            // Each body field overwrites or adds the matching profile field; fields the body
            // leaves out keep their old values.
            for (String field : c.json().keySet()) {
                profile.add(field, c.json().get(field));
            }
            return with("userProfile", profile);
        });
        r.route("POST", "api/user/{uid}/savedSearch", true, c -> {
            // The request body object itself becomes the stored record. The id, the owner taken
            // from the path, a default "active" status and createdAt are added onto it.
            JsonObject search = c.json();
            search.addProperty("id", s.newId());
            search.addProperty("userId", c.id(0));
            if (!search.has("status")) {
                search.addProperty("status", "active");
            }
            search.addProperty("createdAt", now());
            s.savedSearches.add(search);
            return with("savedSearch", search);
        });
        r.route("POST", "api/user/{uid}/savedSearch/{ssid}", true, c -> {
            JsonObject search = savedSearch(c.id(1));
            for (String field : c.json().keySet()) {
                // Any id in the body is skipped so the record keeps the id it was created with;
                // all other fields overwrite the stored ones. An unknown search id gives 404
                // through savedSearch.
                if (!field.equals("id")) {
                    search.add(field, c.json().get(field));
                }
            }
            search.addProperty("updatedAt", now());
            return with("savedSearch", search);
        });
        r.route("DELETE", "api/user/{uid}/savedSearch/{ssid}", true, c -> {
            s.savedSearches.remove(savedSearch(c.id(1)));
            return message("Deleted");
        });
        r.route("GET", "api/user/{uid}/savedSearches", true, c -> {
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject search : s.savedSearches) {
                if (search.get("userId").getAsLong() == c.id(0)) {
                    mine.add(search);
                }
            }
            return with("savedSearches", array(mine));
        });
        r.route("GET", "api/user/{uid}/smartListings", true, c -> {
            // Collects live listings that match each of the user's saved searches, except searches
            // whose status is "inactive". The LinkedHashSet lists a listing matched by several
            // searches only once, in the order first found, before the sort by createdat, newest
            // first.
            Set<JsonObject> matches = new LinkedHashSet<>();
            for (JsonObject search : s.savedSearches) {
                if (search.get("userId").getAsLong() == c.id(0) && !"inactive".equals(str(search, "status"))) {
                    matches.addAll(live(filterOf(search)));
                }
            }
            List<JsonObject> sorted = new ArrayList<>(matches);
            sorted.sort(by("createdat", true));
            return page("listings", sorted, c.qInt("page", 1), c.qInt("pageSize", 10));
        });
        r.route("POST", "api/user/{id}/mobileDevices", true, c -> {
            // The body must be a JSON array of device objects. Each device is tagged with the path
            // user id as a string, and any stored device with the same regId is replaced first,
            // even one held by another user, so each regId ends up with one owner.
            for (JsonElement device : c.jsonElement().getAsJsonArray()) {
                JsonObject d = device.getAsJsonObject();
                d.addProperty("userId", c.part(0));
                s.devices.removeIf(old -> str(old, "regId").equals(str(d, "regId")));
                s.devices.add(d);
            }
            return message("Registered");
        });
        r.route("GET", "api/user/{uid}/activityLogs", true, c -> {
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject log : s.activityLogs) {
                // User ids are compared as text here, log userId against the path segment, because
                // activity logs may hold the id in either numeric or string form.
                if (str(log, "userId").equals(c.part(0))) {
                    mine.add(log);
                }
            }
            return page("activityLogs", mine, c.qInt("page", 1), c.qInt("pageSize", 10));
        });
    }

    /**
     * Looks up a saved search by id and throws 404 when it is absent, so callers never get null.
     */
    private JsonObject savedSearch(long id) throws Failure {
        JsonObject search = find(s.savedSearches, id);
        if (search == null) {
            throw new Failure(404, "Saved search not found");
        }
        return search;
    }

    /** A saved search's filters in the "(name:value:op;...)" form. */
    private static String filterOf(JsonObject search) {
        StringBuilder filter = new StringBuilder("(");
        if (search.has("filters")) {
            for (JsonElement f : search.getAsJsonArray("filters")) {
                JsonObject by = f.getAsJsonObject();
                filter.append(str(by, "fName")).append(':').append(str(by, "fValue")).append(':').append(str(by, "filterOpt")).append(';');
            }
        }
        return filter.append(')').toString();
    }

    /** Live listings that pass the filter. */
    List<JsonObject> live(String filter) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject listing : s.listings) {
            if (listing.get("state").getAsInt() == LIVE && Filters.matches(listing, filter)) {
                out.add(listing);
            }
        }
        return out;
    }

    private List<JsonObject> query(RestStandIn.Call c, List<JsonObject> from) {
        List<JsonObject> out = new ArrayList<>();
        // Categories combine with OR: a listing passes if it matches any value in categories[],
        // and a missing or empty list skips the category check. filter and extraText must both
        // pass before the category check is reached.
        List<String> categories = c.query.get("categories[]");
        for (JsonObject listing : from) {
            if (!Filters.matches(listing, c.q("filter")) || !Filters.matchesText(listing, c.q("extraText"))) {
                continue;
            }
            if (categories != null && !categories.isEmpty()) {
                boolean inCategory = false;
                for (String category : categories) {
                    inCategory |= Filters.matches(listing, "(carcategories:" + category + ":eq)");
                }
                if (!inCategory) {
                    continue;
                }
            }
            out.add(listing);
        }
        String sort = c.q("sort");
        // The sort value is expected in the form "(key:dir)". Removing the first and last
        // characters of "(price:desc)" gives key price, and "desc" in any case sorts in descending
        // order; any other direction sorts ascending. Values of two characters or fewer, such as
        // "()", leave the filtered order unchanged.
        if (sort != null && sort.length() > 2) {
            String[] first = sort.substring(1, sort.length() - 1).split(":");
            out.sort(by(first[0], first.length > 1 && first[1].equalsIgnoreCase("desc")));
        }
        return out;
    }

    private void listings(RestStandIn r) {
        r.route("POST", "api/listing", true, c -> {
            JsonObject body = c.json();
            JsonObject listing = new JsonObject();
            // A new listing starts in state 1, so it stays out of live() until pay or renew sets
            // LIVE. It belongs to the caller, and isDealer is copied from the caller's userType.
            long id = s.newId();
            listing.addProperty("id", id);
            listing.addProperty("ownerId", c.userId());
            listing.addProperty("state", 1);
            listing.addProperty("title", str(body, "title"));
            // sellingPrice is 0 when the body has none; applyUpdate below sets it again when the
            // body gives a non-null value.
            listing.addProperty("sellingPrice", body.has("sellingPrice") ? body.get("sellingPrice").getAsDouble() : 0);
            listing.addProperty("isDealer", "dealer".equals(str(c.user, "userType")));
            for (String field : new String[]{"vehiclePlate", "ltaOwnerId", "ltaOwnerIdType"}) {
                listing.addProperty(field, str(body, field));
            }
            listing.add("listingCar", body.has("listingCar") ? body.get("listingCar") : new JsonObject());
            listing.add("imageRefs", new JsonArray());
            listing.add("fields", new JsonArray());
            listing.add("carCategories", new JsonArray());
            listing.add("favourites", new JsonArray());
            listing.addProperty("createdAt", now());
            listing.addProperty("updatedAt", now());
            // applyUpdate runs after the id is set, because the extra fields and image references
            // it stores take the listing's id as their listingId.
            applyUpdate(listing, body);
            s.listings.add(listing);
            return with("listing", listing);
        });
        r.route("POST", "api/listing/{id}", true, c -> {
            // owned throws 403 unless the caller owns the listing, so only the owner can update
            // it; updatedAt is refreshed after the changes.
            JsonObject listing = owned(c, c.id(0));
            applyUpdate(listing, c.json());
            listing.addProperty("updatedAt", now());
            return with("listing", listing);
        });
        // Searches listings in every state, not only live ones, and pages the filtered and sorted
        // result, defaulting to page 1 with 10 items per page.
        r.route("GET", "api/listings", false, c -> page("listings", query(c, s.listings), c.qInt("page", 1), c.qInt("pageSize", 10)));
        r.route("GET", "api/listings/offered", true, c -> {
            // These are the listings the caller has an offer on that is not cancelled. The set
            // keeps each listing once, and the list is then sorted newest posted first.
            Set<JsonObject> offered = new LinkedHashSet<>();
            for (JsonObject offer : s.offers) {
                if (offer.get("userId").getAsLong() == c.userId() && !"cancelled".equals(str(offer, "status"))) {
                    offered.add(s.listing(offer.get("listingId").getAsLong()));
                }
            }
            List<JsonObject> out = new ArrayList<>(offered);
            out.sort(by("postedat", true));
            return page("listings", out, c.qInt("page", 1), c.qInt("pageSize", 10));
        });
        r.route("GET", "api/listing/{id}", false, c -> with("listing", s.listing(c.id(0))));
        r.route("GET", "api/listings/owner/{ownerId}", false, c -> {
            List<JsonObject> owned = new ArrayList<>();
            for (JsonObject listing : s.listings) {
                if (listing.get("ownerId").getAsLong() == c.id(0)) {
                    owned.add(listing);
                }
            }
            return page("listings", query(c, owned), c.qInt("page", 1), c.qInt("pageSize", 10));
        });
        r.route("POST", "api/listing/{id}/favourite", true, c -> favourite(c, true));
        r.route("POST", "api/listing/{id}/unfavourite", true, c -> favourite(c, false));
        // This route pages favourites with a default page size of 100, where the other listing
        // routes default to 10.
        r.route("GET", "api/listing/favourites/detailed/{userId}", true,
                c -> page("listings", favouritesOf(c.id(0)), c.qInt("page", 1), c.qInt("pageSize", 100)));
        r.route("GET", "api/listing/{id}/similar", false, c -> {
            JsonObject listing = s.listing(c.id(0));
            List<JsonObject> similar = new ArrayList<>();
            for (JsonObject other : live("(carmake:" + Filters.value(listing, "carmake") + ":eq)")) {
                // Skips the listing itself by reference: only the object that s.listing returned
                // is left out.
                if (other != listing) {
                    similar.add(other);
                }
            }
            return page("listings", similar, c.qInt("page", 1), c.qInt("pageSize", 10));
        });
        // Registers two routes from one loop. Each lambda captures its own action: archive sets
        // state 100, and renew sets LIVE and restarts postedAt. In both cases an activity log
        // entry is written for the caller.
        for (String action : new String[]{"archive", "renew"}) {
            r.route("POST", "api/listing/{id}/" + action, true, c -> {
                JsonObject listing = owned(c, c.id(0));
                int state = action.equals("archive") ? 100 : LIVE;
                listing.addProperty("state", state);
                if (action.equals("renew")) {
                    listing.addProperty("postedAt", now());
                }
                s.log(c.userId(), "listing_" + action + "_owner", "_listing is now " + (state == LIVE ? "live" : "archived"), null, listing);
                return with("listing", listing);
            });
        }
        r.route("POST", "api/listing/{id}/sold", true, c -> {
            JsonObject listing = owned(c, c.id(0));
            // Marks the listing sold (state 8) and records soldPrice, which is 0 when the body has
            // no amount. Every user who favourited the listing gets a listing_sold log entry. The
            // response carries an empty listingOffer.
            listing.addProperty("state", 8);
            listing.addProperty("soldPrice", c.json().has("amount") ? c.json().get("amount").getAsDouble() : 0);
            for (JsonObject favourite : s.favourites) {
                if (favourite.get("listingId").getAsLong() == c.id(0)) {
                    s.log(favourite.get("userId").getAsLong(), "listing_sold", "_listing has been sold", null, listing);
                }
            }
            return with("listingOffer", new JsonObject());
        });
    }

    /**
     * Loads the listing and throws 403 when its ownerId differs from the caller's id. It guards
     * the update, archive, renew, sold and pay paths.
     */
    private JsonObject owned(RestStandIn.Call c, long id) throws Failure {
        JsonObject listing = s.listing(id);
        if (listing.get("ownerId").getAsLong() != c.userId()) {
            throw new Failure(403, "Not your listing");
        }
        return listing;
    }

    /** Fields, images and car of a ListingCreate or ListingImageAndFieldUpdate body. */
    private void applyUpdate(JsonObject listing, JsonObject body) {
        if (body.has("title") && !body.get("title").isJsonNull()) {
            listing.add("title", body.get("title"));
        }
        if (body.has("sellingPrice") && !body.get("sellingPrice").isJsonNull()) {
            listing.add("sellingPrice", body.get("sellingPrice"));
        }
        if (body.has("listingCar") && body.get("listingCar").isJsonObject()) {
            JsonObject car = listing.getAsJsonObject("listingCar");
            for (String field : body.getAsJsonObject("listingCar").keySet()) {
                car.add(field, body.getAsJsonObject("listingCar").get(field));
            }
        }
        if (body.has("extraFields") && body.get("extraFields").isJsonArray()) {
            JsonArray fields = listing.getAsJsonArray("fields");
            for (JsonElement e : body.getAsJsonArray("extraFields")) {
                JsonObject field = e.getAsJsonObject();
                // Walks backwards so that removing index i does not shift entries that have not
                // been checked yet. Every stored field with the same fName is removed before the
                // new one is considered. For example, [{fName:a},{fName:b}] with extraFields
                // [{fName:a, remove:true}] leaves [{fName:b}].
                for (int i = fields.size() - 1; i >= 0; i--) {
                    if (str(fields.get(i).getAsJsonObject(), "fName").equals(str(field, "fName"))) {
                        fields.remove(i);
                    }
                }
                // An entry flagged remove:true only deletes; otherwise the body object is stored
                // after it gets the listing id and loses its remove flag.
                if (!(field.has("remove") && field.get("remove").getAsBoolean())) {
                    field.addProperty("listingId", listing.get("id").getAsLong());
                    field.remove("remove");
                    fields.add(field);
                }
            }
        }
        if (body.has("imageRefs") && body.get("imageRefs").isJsonArray()) {
            JsonArray images = listing.getAsJsonArray("imageRefs");
            for (JsonElement e : body.getAsJsonArray("imageRefs")) {
                JsonObject image = e.getAsJsonObject();
                // Images are matched by imageDescriptor the same way as fields, but the stored
                // reference is a new object with only listingId, imageURL and imageDescriptor; any
                // other keys in the body entry are dropped.
                for (int i = images.size() - 1; i >= 0; i--) {
                    if (str(images.get(i).getAsJsonObject(), "imageDescriptor").equals(str(image, "imageDescriptor"))) {
                        images.remove(i);
                    }
                }
                if (!(image.has("remove") && image.get("remove").getAsBoolean())) {
                    JsonObject ref = new JsonObject();
                    ref.addProperty("listingId", listing.get("id").getAsLong());
                    ref.add("imageURL", image.get("imageURL"));
                    ref.add("imageDescriptor", image.get("imageDescriptor"));
                    images.add(ref);
                }
            }
        }
    }

    private JsonObject favourite(RestStandIn.Call c, boolean on) throws Failure {
        JsonObject listing = s.listing(c.id(0));
        // Any earlier mark by the caller on this listing is removed first, so each user and
        // listing pair has at most one favourite, whether the call turns it on or off. Only
        // turning it on logs a notice to the owner.
        s.favourites.removeIf(f -> f.get("userId").getAsLong() == c.userId() && f.get("listingId").getAsLong() == c.id(0));
        JsonArray marks = new JsonArray();
        if (on) {
            JsonObject favourite = new JsonObject();
            favourite.addProperty("userId", c.userId());
            favourite.addProperty("listingId", c.id(0));
            favourite.addProperty("createdAt", now());
            s.favourites.add(favourite);
            s.log(listing.get("ownerId").getAsLong(), "listing_favourited_owner", "_user added _listing to favourites", c.userId(), listing);
        }
        // Rebuilds the listing's favourites array from s.favourites so it reflects every user's
        // current marks on this listing, not just the caller's.
        for (JsonObject f : s.favourites) {
            if (f.get("listingId").getAsLong() == c.id(0)) {
                marks.add(f);
            }
        }
        listing.add("favourites", marks);
        JsonObject out = new JsonObject();
        out.addProperty("id", c.id(0));
        return out;
    }

    /**
     * Returns the favourited listings in the order they appear in s.favourites, looking each one
     * up by its listingId.
     */
    private List<JsonObject> favouritesOf(long userId) throws Failure {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject f : s.favourites) {
            if (f.get("userId").getAsLong() == userId) {
                out.add(s.listing(f.get("listingId").getAsLong()));
            }
        }
        return out;
    }

    private int favouritesCount(long listingId) {
        int n = 0;
        for (JsonObject f : s.favourites) {
            if (f.get("listingId").getAsLong() == listingId) {
                n++;
            }
        }
        return n;
    }

    private void offers(RestStandIn r) {
        r.route("POST", "api/listing/{lid}/offer", true, c -> {
            // A user cannot make an offer on their own listing, and the amount must be above 0; a
            // missing amount counts as 0 and is rejected.
            JsonObject listing = s.listing(c.id(0));
            if (listing.get("ownerId").getAsLong() == c.userId()) {
                throw new Failure(Failure.INVALID, "You cannot make an offer on your own listing");
            }
            double amount = c.json().has("amount") ? c.json().get("amount").getAsDouble() : 0;
            if (amount <= 0) {
                throw new Failure(Failure.INVALID, "The offer must be more than 0");
            }
            // A user has at most one offer per listing. A repeat offer updates that offer's amount
            // and resets it to pending and not accepted, so an accepted offer goes back to pending
            // when the buyer changes the amount.
            JsonObject offer = offerOf(c.id(0), c.userId());
            if (offer == null) {
                offer = new JsonObject();
                offer.addProperty("id", s.newId());
                offer.addProperty("listingId", c.id(0));
                offer.addProperty("userId", c.userId());
                offer.addProperty("createdAt", now());
                s.offers.add(offer);
            }
            offer.addProperty("amount", amount);
            offer.addProperty("status", "pending");
            offer.addProperty("accepted", false);
            offer.addProperty("updatedAt", now());
            // The log shows the amount truncated to whole dollars, so an offer of 1500.75 is
            // logged as "$1500".
            s.log(listing.get("ownerId").getAsLong(), "listing_offered_owner", "_user made an offer of $" + (long) amount + " on _listing", c.userId(), listing);
            return with("listingOffer", offer);
        });
        for (String action : new String[]{"cancel", "accept", "unaccept"}) {
            r.route("POST", "api/listing/{lid}/offer/" + action + "/{oid}", true, c -> {
                JsonObject listing = s.listing(c.id(0));
                JsonObject offer = find(s.offers, c.id(1));
                // The offer must exist and belong to the listing in the path; otherwise the route
                // answers 404.
                if (offer == null || offer.get("listingId").getAsLong() != c.id(0)) {
                    throw new Failure(404, "Offer not found");
                }
                boolean owner = listing.get("ownerId").getAsLong() == c.userId();
                // Only the buyer who made the offer may cancel it, and only the listing owner may
                // accept or unaccept it; anyone else gets 403.
                if (action.equals("cancel") ? offer.get("userId").getAsLong() != c.userId() : !owner) {
                    throw new Failure(403, "Not allowed");
                }
                // cancel sets "cancelled", accept sets "accepted" and unaccept sets "pending";
                // accepted is true only after accept. The buyer is told about accept and unaccept
                // through the log types listing_offer_accepted and listing_offer_unaccepted, while
                // cancel is not logged.
                offer.addProperty("status", action.equals("cancel") ? "cancelled" : action.equals("accept") ? "accepted" : "pending");
                offer.addProperty("accepted", action.equals("accept"));
                offer.addProperty("updatedAt", now());
                if (!action.equals("cancel")) {
                    s.log(offer.get("userId").getAsLong(), "listing_offer_" + action + "ed", "Your offer on _listing was " + action + "ed", c.userId(), listing);
                }
                return with("listingOffer", offer);
            });
        }
        r.route("GET", "api/listing/{lid}/offers", true, c -> {
            List<JsonObject> all = new ArrayList<>();
            for (JsonObject offer : s.offers) {
                // Returns every offer on the listing, whatever its status, including cancelled
                // ones.
                if (offer.get("listingId").getAsLong() == c.id(0)) {
                    all.add(offer);
                }
            }
            return with("listingOffers", array(all));
        });
        r.route("GET", "api/listing/{lid}/user/{userId}", true, c -> {
            JsonObject offer = offerOf(c.id(0), c.id(1));
            // A missing offer is answered with a "No offer" message rather than a 404.
            return offer == null ? message("No offer") : with("listingOffer", offer);
        });
    }

    /**
     * Returns the first offer for the listing and user, or null. The offer route reuses an
     * existing offer rather than adding a second, so that route never creates a second offer for
     * the same pair.
     */
    private JsonObject offerOf(long listingId, long userId) {
        for (JsonObject offer : s.offers) {
            if (offer.get("listingId").getAsLong() == listingId && offer.get("userId").getAsLong() == userId) {
                return offer;
            }
        }
        return null;
    }

    private static JsonObject count(int n) {
        JsonObject out = new JsonObject();
        out.addProperty("count", n);
        return out;
    }

    private void analytics(RestStandIn r) {
        r.route("POST", "api/analytics/users/view", false, c -> {
            JsonObject view = c.json();
            // The body itself is stored as the view. Anonymous callers store a JSON null userId,
            // and signed-in callers store their id as a string.
            view.addProperty("userId", c.user == null ? null : c.user.get("id").getAsString());
            view.addProperty("createdAt", now());
            s.views.add(view);
            return message("Recorded");
        });
        r.route("GET", "api/analytics/listings/views/users/{uid}", false, c -> {
            // Counts the distinct listings this user has viewed; repeated views of the same
            // viewRefId count once.
            Set<String> seen = new HashSet<>();
            for (JsonObject view : s.views) {
                if (c.part(0).equals(str(view, "userId"))) {
                    seen.add(str(view, "viewRefId"));
                }
            }
            return count(seen.size());
        });
        r.route("GET", "api/analytics/users/{uid}/listings/views", false, c -> {
            int n = 0;
            // Adds up every view, not just unique visitors, across all listings the user owns,
            // whatever their state.
            for (JsonObject listing : ownedBy(c.id(0))) {
                n += viewsOf(listing.get("id").getAsLong(), false);
            }
            return count(n);
        });
        r.route("GET", "api/analytics/users/{uid}/listings/likes", false, c -> {
            int n = 0;
            for (JsonObject listing : ownedBy(c.id(0))) {
                n += favouritesCount(listing.get("id").getAsLong());
            }
            return count(n);
        });
        r.route("GET", "api/analytics/users/{uid}/listings/sold", false, c -> {
            int n = 0;
            for (JsonObject listing : ownedBy(c.id(0))) {
                n += listing.get("state").getAsInt() == 8 ? 1 : 0;
            }
            return count(n);
        });
        // The views route counts every view, and the visitors route counts distinct viewer pairs,
        // as viewsOf shows.
        r.route("GET", "api/analytics/listings/{id}/views", false, c -> count(viewsOf(c.id(0), false)));
        r.route("GET", "api/analytics/listings/{id}/visitors", false, c -> count(viewsOf(c.id(0), true)));
        r.route("GET", "api/analytics/listings/{id}/likes", false, c -> count(favouritesCount(c.id(0))));
        r.route("GET", "api/analytics/user/recommendation", false, c -> {
            // Starts from all live listings, newest posted first. This is the whole answer for
            // anonymous callers.
            List<JsonObject> live = live(null);
            live.sort(by("postedat", true));
            if (c.user != null) {
                // Makes the user looked at or liked first, newest first within each group.
                Set<String> makes = new HashSet<>();
                for (JsonObject view : s.views) {
                    if (str(c.user, "id").equals(str(view, "userId"))) {
                        // viewRefId must be a numeric string, because Long.parseLong throws on
                        // anything else. Views of listings that no longer exist are skipped.
                        JsonObject seen = find(s.listings, Long.parseLong(str(view, "viewRefId")));
                        if (seen != null) {
                            makes.add(Filters.value(seen, "carmake"));
                        }
                    }
                }
                for (JsonObject liked : favouritesOf(c.userId())) {
                    makes.add(Filters.value(liked, "carmake"));
                }
                // Boolean.compare puts false before true, so negating contains moves listings with
                // a known make to the front. List.sort is stable, so each group keeps the
                // newest-first order from the earlier sort.
                live.sort((a, b) -> Boolean.compare(!makes.contains(Filters.value(a, "carmake")), !makes.contains(Filters.value(b, "carmake"))));
            }
            return page("listings", live, c.qInt("page", 1), c.qInt("pageSize", 10));
        });
    }

    private List<JsonObject> ownedBy(long userId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject listing : s.listings) {
            if (listing.get("ownerId").getAsLong() == userId) {
                out.add(listing);
            }
        }
        return out;
    }

    /**
     * Matches views whose viewRefId equals the listing id as text. With unique set, it counts
     * distinct userId/viewerDeviceId pairs instead. For example, two views by one user on the same
     * device plus one anonymous view give 3 views but 2 visitors.
     */
    private int viewsOf(long listingId, boolean unique) {
        Set<String> visitors = new HashSet<>();
        int n = 0;
        for (JsonObject view : s.views) {
            if (String.valueOf(listingId).equals(str(view, "viewRefId"))) {
                n++;
                visitors.add(str(view, "userId") + "/" + str(view, "viewerDeviceId"));
            }
        }
        return unique ? visitors.size() : n;
    }

    private void chat(RestStandIn r) {
        r.route("GET", "api/chat/channels", true, c -> {
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject channel : s.channels) {
                // A channel belongs to both of its sides: the user who opened it and the listing
                // owner or lender stored as listingUserId.
                if (channel.get("userId").getAsLong() == c.userId() || channel.get("listingUserId").getAsLong() == c.userId()) {
                    mine.add(channelView(channel));
                }
            }
            return with("channels", array(mine));
        });
        r.route("POST", "api/chat/initListingChat", true, c -> {
            // listing_id is read as a string and parsed. An existing channel where the caller is
            // the buyer on this listing is returned; otherwise a new channel is opened between the
            // caller and the owner.
            long listingId = Long.parseLong(str(c.json(), "listing_id"));
            JsonObject listing = s.listing(listingId);
            for (JsonObject channel : s.channels) {
                if (channel.get("listingId").getAsLong() == listingId && channel.get("userId").getAsLong() == c.userId()) {
                    return with("channel", channelView(channel));
                }
            }
            JsonObject channel = newChannel("listing", c.userId(), listing.get("ownerId").getAsLong());
            channel.addProperty("listingId", listingId);
            channel.addProperty("listingTitle", str(listing, "title"));
            return with("channel", channelView(channel));
        });
        r.route("GET", "api/chat/logs", true, c -> {
            List<JsonObject> logs = new ArrayList<>();
            for (JsonObject log : s.chatLogs) {
                String channel = c.q("channels[]");
                // Logs are matched to the channel by comparing chatChannelId as text with the
                // channels[] query value.
                if (str(log, "chatChannelId").equals(channel)) {
                    logs.add(log);
                }
            }
            return with("logs", array(logs));
        });
        r.route("POST", "api/chat/authenticateChannel", true, c -> {
            // The body is form-encoded rather than JSON; channel_name and socket_id are
            // URL-decoded, and a pair with no '=' gives an empty value.
            String form = new String(c.body, StandardCharsets.UTF_8);
            String channelName = null;
            String socketId = null;
            for (String pair : form.split("&")) {
                String[] kv = pair.split("=", 2);
                String value = java.net.URLDecoder.decode(kv.length > 1 ? kv[1] : "", "UTF-8");
                if (kv[0].equals("channel_name")) {
                    channelName = value;
                } else if (kv[0].equals("socket_id")) {
                    socketId = value;
                }
            }
            JsonObject channel = null;
            // The channel is looked up by name, with the last match winning, and the caller must
            // be one of its two members; an unknown name also gives 403.
            for (JsonObject ch : s.channels) {
                if (str(ch, "name").equals(channelName)) {
                    channel = ch;
                }
            }
            if (channel == null || (channel.get("userId").getAsLong() != c.userId() && channel.get("listingUserId").getAsLong() != c.userId())) {
                throw new Failure(403, "Not a member of this channel");
            }
            JsonObject member = new JsonObject();
            member.addProperty("user_id", str(c.user, "id"));
            JsonObject info = new JsonObject();
            info.addProperty("name", s.name(c.userId()));
            member.add("user_info", info);
            // The presence data is serialized once and that same string is both signed and
            // returned, because the client must send back exactly the signed text.
            String channelData = RestStandIn.GSON.toJson(member);
            JsonObject out = new JsonObject();
            // The signature covers "socket:channel:data" and is prefixed with the key. This
            // follows the auth string format of Pusher presence channels.
            out.addProperty("auth", PusherStandIn.KEY + ":" + PusherStandIn.sign(socketId + ":" + channelName + ":" + channelData));
            out.addProperty("channel_data", channelData);
            return out;
        });
    }

    /**
     * Builds, stores and returns a channel named "presence-<type>-<id>", for example
     * "presence-listing-42". listingId 0 means no listing. Callers add fields to the returned
     * object, which changes the stored channel directly.
     */
    JsonObject newChannel(String type, long userId, long otherUserId) {
        JsonObject channel = new JsonObject();
        long id = s.newId();
        channel.addProperty("id", id);
        channel.addProperty("name", "presence-" + type + "-" + id);
        channel.addProperty("chnType", type);
        channel.addProperty("userId", userId);
        channel.addProperty("listingUserId", otherUserId);
        channel.addProperty("listingId", 0);
        channel.addProperty("createdAt", now());
        channel.addProperty("updatedAt", now());
        s.channels.add(channel);
        return channel;
    }

    /** A channel with its members' names and images and its last message. */
    private JsonObject channelView(JsonObject channel) {
        // Works on a deep copy so that names, images and the last message are not written into the
        // stored channel. A user who cannot be found gets an empty profile image URL.
        JsonObject view = channel.deepCopy();
        for (String who : new String[]{"user", "listingUser"}) {
            JsonObject user = find(s.users, channel.get(who + "Id").getAsLong());
            view.addProperty(who + "Name", s.name(channel.get(who + "Id").getAsLong()));
            view.addProperty(who + "ProfileImageURL", user == null ? "" : str(profile(user), "profileImageUrl"));
        }
        if (channel.get("listingId").getAsLong() != 0) {
            JsonObject listing = find(s.listings, channel.get("listingId").getAsLong());
            // The listing image is the first image reference's URL, and is left out when the
            // listing has no images or no longer exists.
            if (listing != null && listing.getAsJsonArray("imageRefs").size() > 0) {
                view.addProperty("listingImageURL", str(listing.getAsJsonArray("imageRefs").get(0).getAsJsonObject(), "imageURL"));
            }
        }
        // Every log of the channel overwrites the last-message fields, so the view ends up with
        // the last one in s.chatLogs order.
        for (JsonObject log : s.chatLogs) {
            if (log.get("chatChannelId").getAsLong() == channel.get("id").getAsLong()) {
                view.addProperty("lastChatMsg", str(log, "data"));
                view.addProperty("lastChatUserName", s.name(log.get("userId").getAsLong()));
                view.addProperty("lastChatMsgDate", str(log, "createdAt"));
            }
        }
        return view;
    }

    private void loans(RestStandIn r) {
        r.route("GET", "api/loanPackages", true, c -> with("loanPackages", array(s.loanPackages)));
        r.route("POST", "api/loanApplication", true, c -> {
            // The body becomes the stored application. The package is checked before the
            // application is added, so an unknown loanPackageId gives 404 and stores nothing.
            JsonObject application = c.json();
            application.addProperty("id", s.newId());
            application.addProperty("applicantUserId", c.userId());
            application.addProperty("status", "submitted");
            application.addProperty("createdAt", now());
            JsonObject loanPackage = find(s.loanPackages, application.get("loanPackageId").getAsLong());
            if (loanPackage == null) {
                throw new Failure(404, "Loan package not found");
            }
            s.loanApplications.add(application);
            JsonObject channel = null;
            long lenderId = loanPackage.get("lenderId").getAsLong();
            // An applicant and a lender share one loan channel. A later application reuses that
            // channel, and the listingId stored on it is replaced with the newest application's
            // listing.
            for (JsonObject ch : s.channels) {
                if ("loan".equals(str(ch, "chnType")) && ch.get("userId").getAsLong() == c.userId() && ch.get("listingUserId").getAsLong() == lenderId) {
                    channel = ch;
                }
            }
            if (channel == null) {
                channel = newChannel("loan", c.userId(), lenderId);
                channel.addProperty("lenderId", lenderId);
                channel.addProperty("lenderCompanyName", str(loanPackage, "lenderCompanyName"));
            }
            channel.addProperty("listingId", application.get("listingId").getAsLong());
            JsonObject out = with("loanApplication", application);
            out.addProperty("message", "Your application has been sent to " + str(loanPackage, "lenderCompanyName"));
            out.add("chatChannel", channelView(channel));
            return out;
        });
    }

    private void payments(RestStandIn r) {
        r.route("GET", "api/payment/braintree/client_token", false, c -> {
            JsonObject out = new JsonObject();
            // These payment routes answer with made-up values: a random client token and fixed
            // sandbox credentials.
            out.addProperty("token", "client-token-" + RestStandIn.token());
            return out;
        });
        r.route("GET", "api/payment/credentials", false, c -> {
            JsonObject out = new JsonObject();
            out.addProperty("merchantId", "driven-sandbox");
            out.addProperty("mode", "sandbox");
            return out;
        });
        r.route("POST", "api/payment/braintree/checkout", true, c -> {
            JsonObject body = c.json();
            // An empty nonce is rejected before pay runs. The amt field is parsed as a double and
            // then truncated in the stored transaction.
            if (str(body, "nonce").isEmpty()) {
                throw new Failure(Failure.INVALID, "No payment nonce");
            }
            return pay(c, str(body, "sku"), "paypal", Double.parseDouble(str(body, "amt")), str(body, "nonce"));
        });
        r.route("POST", "api/payment/waive", true, c -> {
            JsonObject body = c.json();
            int discount = -1;
            // The promoCodes config holds a JSON array text of {code, discount} entries. Codes are
            // compared ignoring case, the last match wins, and -1 means no match.
            for (JsonObject config : s.appConfigs) {
                if (str(config, "name").equals("promoCodes")) {
                    for (JsonElement code : new com.google.gson.JsonParser().parse(str(config, "value")).getAsJsonArray()) {
                        if (str(code.getAsJsonObject(), "code").equalsIgnoreCase(str(body, "promo"))) {
                            discount = Integer.parseInt(str(code.getAsJsonObject(), "discount"));
                        }
                    }
                }
            }
            // A code must cover the whole listing fee. For example, with a fee of 30, a discount
            // of 20 is refused and a discount of 30 gives a waiver that records amount 0.
            if (discount < listingFee()) {
                throw new Failure(Failure.INVALID, discount < 0 ? "Unknown promo code" : "This promo code does not cover the whole price");
            }
            return pay(c, str(body, "sku"), "waiver", 0, "promo-" + str(body, "promo"));
        });
        r.route("GET", "api/v2/car_cached", false, c -> carPlate(c, true));
        r.route("GET", "api/v2/car", false, c -> carPlate(c, false));
    }

    /**
     * Returns the first "listingFee" config parsed as an int, or 0 when there is none; in that
     * case any known promo code covers the fee.
     */
    private int listingFee() {
        for (JsonObject config : s.appConfigs) {
            if (str(config, "name").equals("listingFee")) {
                return Integer.parseInt(str(config, "value"));
            }
        }
        return 0;
    }

    /** A paid or waived listing goes live and the payment is kept as a transaction. */
    private JsonObject pay(RestStandIn.Call c, String sku, String method, double amount, String paymentId) throws Failure {
        // The sku must be "dvn-ext-lst-<listingId>", so "dvn-ext-lst-42" pays for listing 42,
        // which the caller must own; otherwise the route gives 403 through owned.
        if (!sku.startsWith("dvn-ext-lst-")) {
            throw new Failure(Failure.INVALID, "Unknown product " + sku);
        }
        JsonObject listing = owned(c, Long.parseLong(sku.substring("dvn-ext-lst-".length())));
        // Payment publishes the listing straight away with a fresh postedAt. The transaction
        // stores the amount truncated to whole units and a paymentId such as "paypal:<nonce>" or
        // "waiver:promo-<code>".
        listing.addProperty("state", LIVE);
        listing.addProperty("postedAt", now());
        JsonObject transaction = new JsonObject();
        transaction.addProperty("id", s.newId());
        transaction.addProperty("userId", c.userId());
        transaction.addProperty("paymentId", method + ":" + paymentId);
        transaction.addProperty("amount", (long) amount);
        transaction.addProperty("status", "settled");
        transaction.addProperty("transactionDate", now());
        s.transactions.add(transaction);
        JsonObject out = message("Payment successful");
        out.add("bt_errors", new JsonArray());
        return out;
    }

    /** A plate the server knows gives its fields; both calls answer -1 for any other. */
    private JsonObject carPlate(RestStandIn.Call c, boolean cached) {
        for (JsonObject plate : s.carPlates) {
            // Plate and owner id must both match, ignoring case. The cached flag changes only the
            // not-found message.
            if (str(plate, "carPlate").equalsIgnoreCase(c.q("carPlate")) && str(plate, "ltaOwnerId").equalsIgnoreCase(c.q("ltaOwnerId"))) {
                JsonObject out = new JsonObject();
                out.add("result", plate.get("result"));
                out.add("hasTransferFee", plate.get("hasTransferFee"));
                out.add("hasRoadTax", plate.get("hasRoadTax"));
                out.add("hasPARF", plate.get("hasPARF"));
                return out;
            }
        }
        JsonObject out = message(cached ? "Not cached" : "We could not find a car with this plate and owner id");
        out.addProperty("status", -1);
        return out;
    }
}
