// Part of the local replacement of the app's servers (stubs/): the JSON API of SwaggerService (api.cemetery.example).
package com.telrolio.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class JsonApi implements Module {
    private static final Gson GSON = new Gson();

    private final Data data;
    private final JsonArray cemeteries;
    private final JsonArray tours;
    private final JsonArray stops;
    private final JsonArray users;
    private final JsonArray favorites;
    private final Map<String, JsonObject> tokens = new HashMap<>();

    JsonApi(Data data) {
        this.data = data;
        cemeteries = data.json("cemeteries.json").getAsJsonArray();
        tours = data.json("tours.json").getAsJsonArray();
        stops = data.json("tourstops.json").getAsJsonArray();
        users = data.json("users.json").getAsJsonArray();
        favorites = data.json("favorites.json").getAsJsonArray();
    }

    @Override
    public synchronized boolean handle(HttpExchange ex) throws IOException {
        String[] p = Http.path(ex).substring(1).split("/");
        String route = ex.getRequestMethod().equals("GET") ? p[0] : ex.getRequestMethod() + " " + p[0];
        if (route.equals("Organizations") && p.length == 3 && p[2].equals("Cemeteries")) {
            json(ex, 200, where(cemeteries, "organizationId", p[1]));
        } else if (route.equals("Cemeteries") && p.length == 2) {
            send(ex, find(cemeteries, "id", p[1]));
        } else if (route.equals("Cemeteries") && p.length == 3 && p[2].equals("Tours")) {
            json(ex, 200, where(tours, "cemeteryId", p[1]));
        } else if (route.equals("Tours") && p.length == 3 && p[2].equals("TourStops")) {
            json(ex, 200, tourStops(p[1]));
        } else if (route.equals("Deceased") && p.length == 3 && p[1].equals("Public")) {
            send(ex, find(data.deceased, "id", p[2]));
        } else if (route.equals("POST Deceased") && p.length == 3 && p[1].equals("Searches")) {
            search(ex, body(ex).getAsJsonObject("terms"));
        } else if (route.equals("POST Connect") && p.length == 2 && p[1].equals("Token")) {
            token(ex, Http.params(new String(Http.body(ex), StandardCharsets.UTF_8)));
        } else if (route.equals("POST Users") && p.length == 1) {
            register(ex, body(ex));
        } else if (route.equals("POST Users") && p.length == 3 && p[2].equals("ForgotPassword")) {
            JsonObject user = find(users, "email", string(body(ex), "email"));
            Http.send(ex, user == null ? 404 : 200, "application/json", user == null ? "{}" : "");
        } else if (route.equals("Users") && p.length == 2 && p[1].equals("Me")) {
            JsonObject user = user(ex);
            if (user != null) {
                JsonObject me = user.deepCopy();
                me.remove("password");
                json(ex, 200, me);
            }
        } else if ((route.equals("Users") || route.equals("POST Users")) && p.length == 3 && p[2].equals("Favorites")) {
            JsonObject user = user(ex);
            if (user != null && !string(user, "id").equals(p[1])) {
                Http.send(ex, 403, "application/json", "{}");
            } else if (user != null) {
                favorites(ex, user, route.equals("Users") ? null : body(ex));
            }
        } else if (route.equals("DELETE Favorites") && p.length == 2) {
            JsonObject user = user(ex);
            JsonObject favorite = find(favorites, "id", p[1]);
            if (user != null) {
                boolean mine = favorite != null && string(favorite, "userId").equals(string(user, "id"));
                if (mine) {
                    favorites.remove(favorite);
                }
                Http.send(ex, mine ? 204 : 404, "application/json", "");
            }
        } else {
            return false;
        }
        return true;
    }

    private JsonArray tourStops(String tourId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : where(stops, "tourId", tourId)) {
            JsonObject stop = e.getAsJsonObject().deepCopy();
            JsonObject person = find(data.deceased, "id", string(stop, "resourceId"));
            if (stop.get("type").getAsString().equals("deceased") && person != null) {
                stop.add("title", person.get("fullName"));
                stop.add("latitude", person.get("latitude"));
                stop.add("longitude", person.get("longitude"));
            }
            list.add(stop);
        }
        list.sort((a, b) -> a.get("sortOrder").getAsInt() - b.get("sortOrder").getAsInt());
        return GSON.toJsonTree(list).getAsJsonArray();
    }

    private void search(HttpExchange ex, JsonObject terms) throws IOException {
        List<String> cemeteryIds = new ArrayList<>();
        if (terms.has("cemeteryIds")) {
            for (JsonElement id : terms.getAsJsonArray("cemeteryIds")) {
                if (!id.isJsonNull()) {
                    cemeteryIds.add(id.getAsString());
                }
            }
        }
        boolean near = terms.has("latitude") && terms.has("longitude") && terms.has("distanceInFeet");
        JsonArray results = new JsonArray();
        for (JsonElement e : data.deceased) {
            JsonObject person = e.getAsJsonObject();
            if (startsWith(person, terms, "firstName") && startsWith(person, terms, "lastName")
                    && (cemeteryIds.isEmpty() || cemeteryIds.contains(string(person, "cemeteryId")))
                    && (!near || feet(person, terms) <= terms.get("distanceInFeet").getAsDouble())) {
                results.add(person);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("results", results);
        json(ex, 200, answer);
    }

    /** Case-insensitive prefix match of one name term; a term not sent matches everyone. */
    private static boolean startsWith(JsonObject person, JsonObject terms, String name) {
        return !terms.has(name) || string(person, name).toLowerCase().startsWith(string(terms, name).toLowerCase());
    }

    /** Distance in feet between a person and the search's latitude/longitude. */
    private static double feet(JsonObject person, JsonObject terms) {
        return Data.feet(person.get("latitude").getAsDouble(), person.get("longitude").getAsDouble(),
                terms.get("latitude").getAsDouble(), terms.get("longitude").getAsDouble());
    }

    private void token(HttpExchange ex, Map<String, String> form) throws IOException {
        JsonObject user = find(users, "email", form.get("username"));
        JsonObject answer = new JsonObject();
        if (!"password".equals(form.get("grant_type"))) {
            answer.addProperty("error", "unsupported_grant_type");
            answer.addProperty("error_description", "Only the password grant is supported.");
        } else if (user == null || !string(user, "password").equals(form.get("password"))) {
            answer.addProperty("error", "invalid_grant");
            answer.addProperty("error_description", "The email or password is incorrect.");
        } else {
            String token = UUID.randomUUID().toString();
            tokens.put(token, user);
            answer.addProperty("token_type", "Bearer");
            answer.addProperty("access_token", token);
            answer.addProperty("scope", form.get("scope"));
        }
        json(ex, answer.has("error") ? 400 : 200, answer);
    }

    private void register(HttpExchange ex, JsonObject form) throws IOException {
        String email = string(form, "email");
        String password = string(form, "password");
        List<String> errors = new ArrayList<>();
        if (!email.contains("@")) {
            errors.add("Email '" + email + "' is invalid.");
        } else if (find(users, "email", email) != null) {
            errors.add("Email '" + email + "' is already taken.");
        }
        if (password.length() < 6) {
            errors.add("Passwords must be at least 6 characters.");
        }
        if (password.matches("[A-Za-z0-9]*")) {
            errors.add("Passwords must have at least one non letter or digit character.");
        }
        if (password.equals(password.toLowerCase())) {
            errors.add("Passwords must have at least one uppercase ('A'-'Z').");
        }
        if (!errors.isEmpty()) {
            Http.send(ex, 400, "text/plain; charset=utf-8", String.join(";", errors));
            return;
        }
        JsonObject user = new JsonObject();
        user.addProperty("id", UUID.randomUUID().toString());
        for (String field : new String[]{"email", "password", "firstName", "lastName", "phone"}) {
            user.addProperty(field, string(form, field));
        }
        users.add(user);
        Http.send(ex, 200, "application/json", "{}");
    }

    private void favorites(HttpExchange ex, JsonObject user, JsonObject add) throws IOException {
        String userId = string(user, "id");
        if (add != null) {
            JsonObject person = find(data.deceased, "id", string(add, "resourceId"));
            if (person == null) {
                Http.send(ex, 404, "application/json", "{}");
                return;
            }
            int next = 1;
            for (JsonElement e : favorites) {
                JsonObject f = e.getAsJsonObject();
                next = Math.max(next, f.get("id").getAsInt() + 1);
                if (string(f, "userId").equals(userId) && string(f, "resourceId").equals(string(add, "resourceId"))) {
                    add = null;
                }
            }
            if (add != null) {
                JsonObject favorite = new JsonObject();
                favorite.addProperty("id", next);
                favorite.addProperty("userId", userId);
                favorite.add("resourceId", person.get("id"));
                favorite.addProperty("resourceType", add.has("resourceType") ? string(add, "resourceType") : "Deceased");
                favorite.addProperty("createdOn", LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS).toString());
                favorites.add(favorite);
            }
        }
        JsonArray list = new JsonArray();
        for (JsonElement e : where(favorites, "userId", userId)) {
            JsonObject favorite = e.getAsJsonObject().deepCopy();
            JsonObject person = find(data.deceased, "id", string(favorite, "resourceId"));
            JsonObject cemetery = person == null ? null : find(cemeteries, "id", string(person, "cemeteryId"));
            favorite.remove("userId");
            if (person != null) {
                favorite.add("cemeteryId", person.get("cemeteryId"));
                favorite.add("resourceTitle", person.get("fullName"));
                favorite.add("resourceDescription", person.get("locationDescription"));
            }
            if (cemetery != null) {
                favorite.add("organizationId", cemetery.get("organizationId"));
            }
            favorite.add("links", new JsonArray());
            list.add(favorite);
        }
        json(ex, 200, list);
    }

    /** The user of the request's "Authorization: Bearer <token>"; answers 401 and returns null without one. */
    private JsonObject user(HttpExchange ex) throws IOException {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        JsonObject user = auth == null ? null : tokens.get(auth.replaceFirst("(?i)^Bearer\\s+", ""));
        if (user == null) {
            Http.send(ex, 401, "application/json", "{\"error\":\"unauthorized\",\"error_description\":\"Sign in first.\"}");
        }
        return user;
    }

    private static JsonObject body(HttpExchange ex) throws IOException {
        return JsonParser.parseString(new String(Http.body(ex), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static String string(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** The first record whose field equals value (text compared case-insensitively, so ids and emails alike). */
    private static JsonObject find(JsonArray records, String field, String value) {
        JsonArray found = where(records, field, value);
        return found.size() == 0 ? null : found.get(0).getAsJsonObject();
    }

    private static JsonArray where(JsonArray records, String field, String value) {
        JsonArray found = new JsonArray();
        for (JsonElement e : records) {
            if (value != null && string(e.getAsJsonObject(), field).equalsIgnoreCase(value)) {
                found.add(e);
            }
        }
        return found;
    }

    private static void send(HttpExchange ex, JsonObject record) throws IOException {
        if (record == null) {
            Http.send(ex, 404, "application/json", "{\"error\":\"not_found\",\"error_description\":\"No such record.\"}");
        } else {
            json(ex, 200, record);
        }
    }

    private static void json(HttpExchange ex, int code, JsonElement body) throws IOException {
        Http.send(ex, code, "application/json; charset=utf-8", GSON.toJson(body));
    }
}
