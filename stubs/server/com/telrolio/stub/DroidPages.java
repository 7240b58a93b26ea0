// Part of the local replacement of the app's servers (stubs/): the private droid pages (XML), their forms and
// uploads, the upload service and the Cypress and engineer forms, from stubs/data/droid.json and the deceased.
package com.telrolio.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

final class DroidPages implements Module {
    private static final String UPLOADS = "https://upload.cemetery.example/Upload/graves/";

    private final Data data;
    private final JsonObject droid;
    /** Reserved graves per plot id. */
    private final Map<String, Set<String>> reserved = new HashMap<>();
    /** Uploaded grave photos per dead id, oldest first. */
    private final Map<String, List<byte[]>> photos = new HashMap<>();
    /** The forms received, per page name (work orders, inquiries, service requests, reservations). */
    final Map<String, List<Map<String, String>>> posted = new HashMap<>();

    DroidPages(Data data) {
        this.data = data;
        this.droid = data.json("droid.json").getAsJsonObject();
    }

    @Override
    public boolean handle(HttpExchange ex) throws IOException {
        String path = Http.path(ex);
        String page = path.substring(path.lastIndexOf('/') + 1).toLowerCase(Locale.ROOT);
        Map<String, String> q = Http.query(ex);
        synchronized (data.deceased) {
            if (page.equals("loc_forsale.aspx") && path.startsWith("/private/droid/")) {
                forSale(ex, q);
            } else if (page.equals("plotlist.aspx")) {
                JsonObject person = find(data.deceased, "id", get(q, "id"));
                xml(ex, people("plotId", person == null ? null : LotInquiry.s(person, "plotId")));
            } else if (page.equals("person.aspx")) {
                String id = get(q, "id");
                boolean byLot = id.isEmpty() || id.equals("-1");
                xml(ex, people(byLot ? "graveId" : "id", byLot ? get(q, "lotspaceid") : id)
                        + (byLot ? "" : people("graveId", id)));
            } else if (page.equals("employeest.aspx")) {
                StringBuilder rows = new StringBuilder();
                for (JsonElement e : droid.getAsJsonArray("employees")) {
                    rows.append(row("Id", LotInquiry.s(e, "id"), "employee", LotInquiry.s(e, "name")));
                }
                xml(ex, rows.toString());
            } else if (page.equals("wo_problems.aspx")) {
                StringBuilder rows = new StringBuilder();
                for (JsonElement e : droid.getAsJsonArray("problems")) {
                    rows.append(row("Id", LotInquiry.s(e, "id"), "Problem", LotInquiry.s(e, "problem")));
                }
                xml(ex, rows.toString());
            } else if (page.equals("reservelocations.aspx")) {
                StringBuilder rows = new StringBuilder();
                for (String grave : free(get(q, "id"))) {
                    rows.append(row("Id", get(q, "id"), "grave", grave));
                }
                xml(ex, rows.toString());
            } else if (page.equals("reserve_save.aspx")) {
                reserve(ex, form(ex));
            } else if (page.equals("wo_save.aspx")) {
                workOrder(ex, form(ex));
            } else if (page.equals("movehere_secure.aspx") || page.equals("movehere_secure_mult.aspx")) {
                move(ex, q);
            } else if (page.equals("deceasedfileupload.aspx")
                    || page.equals("index.php") && "graves".equals(q.get("c")) && "create".equals(q.get("m"))) {
                upload(ex);
            } else if (path.startsWith("/Upload/graves/")) {
                String[] file = page.replace(".jpg", "").split("-");
                List<byte[]> list = photos.get(file[0]);
                int n = file.length == 2 && file[1].matches("\\d+") ? Integer.parseInt(file[1]) : 0;
                if (list == null || n < 1 || n > list.size()) {
                    Http.send(ex, 404, "text/plain", "no such photo");
                } else {
                    Http.send(ex, 200, "image/jpeg", list.get(n - 1));
                }
            } else if (page.equals("hmis_id.aspx")) {
                JsonObject person = find(data.deceased, "graveId", get(q, "lotspaceid"));
                Http.send(ex, person == null ? 404 : 200, "text/plain", person == null ? "" : LotInquiry.s(person, "id"));
            } else if (page.equals("app_inquiry.aspx") || page.equals("app_workorder_save.aspx")) {
                Map<String, String> form = form(ex);
                boolean ok = !get(form, "Email").isEmpty() && !get(form, "Message").isEmpty();
                if (ok) {
                    save(page, form);
                }
                Http.send(ex, ok ? 200 : 400, "text/plain", ok ? "OK" : "Email and Message are required");
            } else {
                return false;
            }
        }
        return true;
    }

    /** Plots with a grave not yet reserved, within ft feet of lat/lng. */
    private void forSale(HttpExchange ex, Map<String, String> q) throws IOException {
        double lat = Double.parseDouble(get(q, "lat"));
        double lng = Double.parseDouble(get(q, "lng"));
        double ft = Double.parseDouble(get(q, "ft"));
        StringBuilder rows = new StringBuilder();
        for (JsonElement e : droid.getAsJsonArray("plots")) {
            JsonObject plot = e.getAsJsonObject();
            double plotLat = plot.get("latitude").getAsDouble();
            double plotLng = plot.get("longitude").getAsDouble();
            if (!free(LotInquiry.s(plot, "id")).isEmpty() && Data.feet(lat, lng, plotLat, plotLng) <= ft) {
                rows.append(row("ID", LotInquiry.s(plot, "id"), "Loc", LotInquiry.s(plot, "loc"),
                        "Latitude", String.valueOf(plotLat), "Longitude", String.valueOf(plotLng)));
            }
        }
        xml(ex, rows.toString());
    }

    private List<String> free(String plotId) {
        List<String> graves = new ArrayList<>();
        JsonObject plot = find(droid.getAsJsonArray("plots"), "id", plotId);
        for (JsonElement grave : plot == null ? new JsonArray() : plot.getAsJsonArray("graves")) {
            if (!reserved.getOrDefault(plotId, new HashSet<>()).contains(grave.getAsString())) {
                graves.add(grave.getAsString());
            }
        }
        return graves;
    }

    /** Reserves the graves sent as "[Grave 1, Grave 2]"; all must still be free. */
    private void reserve(HttpExchange ex, Map<String, String> form) throws IOException {
        String plotId = get(form, "plotId");
        List<String> graves = new ArrayList<>();
        for (String grave : get(form, "graves").replaceAll("^\\[|\\]$", "").split(",")) {
            if (!grave.trim().isEmpty()) {
                graves.add(grave.trim());
            }
        }
        if (graves.isEmpty() || !free(plotId).containsAll(graves)) {
            Http.send(ex, 409, "text/plain", "graves not free: " + graves);
            return;
        }
        reserved.computeIfAbsent(plotId, k -> new HashSet<>()).addAll(graves);
        save("reserve_save.aspx", form);
        Http.send(ex, 200, "text/plain", "OK");
    }

    private void workOrder(HttpExchange ex, Map<String, String> form) throws IOException {
        if (find(data.deceased, "id", get(form, "deadId")) == null
                || find(droid.getAsJsonArray("problems"), "id", get(form, "problemId")) == null) {
            Http.send(ex, 400, "text/plain", "unknown deadId or problemId");
            return;
        }
        save("wo_save.aspx", form);
        Http.send(ex, 200, "text/plain", String.valueOf(posted.get("wo_save.aspx").size()));
    }

    /** Moves the graves of the dead ids (DeadId, comma-joined) to Lat/Lng; the Accer access key is required. */
    private void move(HttpExchange ex, Map<String, String> q) throws IOException {
        if (get(q, "Accer").isEmpty()) {
            Http.send(ex, 403, "text/plain", "access key required");
            return;
        }
        String ids = get(q, "DeadId");
        List<JsonObject> people = new ArrayList<>();
        for (String id : ids.split(",")) {
            JsonObject person = find(data.deceased, "id", id.trim());
            if (person == null) {
                Http.send(ex, 404, "text/plain", "unknown dead id " + id);
                return;
            }
            people.add(person);
        }
        for (JsonObject person : people) {
            person.addProperty("latitude", Double.parseDouble(get(q, "Lat")));
            person.addProperty("longitude", Double.parseDouble(get(q, "Lng")));
        }
        Http.send(ex, 200, "text/plain", "OK");
    }

    /** Keeps the "image" part as a photo of each dead id in the "Dead" or "dead_Id" part (comma-joined). */
    private void upload(HttpExchange ex) throws IOException {
        Map<String, byte[]> parts = multipart(ex);
        byte[] ids = parts.containsKey("dead") ? parts.get("dead") : parts.get("dead_id");
        byte[] image = parts.get("image");
        if (ids == null || image == null || image.length == 0) {
            Http.send(ex, 400, "text/plain", "image and dead id required");
            return;
        }
        List<String> dead = new ArrayList<>();
        for (String id : new String(ids, StandardCharsets.UTF_8).split(",")) {
            if (find(data.deceased, "id", id.trim()) == null) {
                Http.send(ex, 404, "text/plain", "unknown dead id " + id);
                return;
            }
            dead.add(id.trim());
        }
        for (String id : dead) {
            photos.computeIfAbsent(id, k -> new ArrayList<>()).add(image);
        }
        Http.send(ex, 200, "text/plain", "OK");
    }

    /** The parts of a multipart body by lower-case name, as bytes. */
    private static Map<String, byte[]> multipart(HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        String body = new String(Http.body(ex), StandardCharsets.ISO_8859_1);
        Map<String, byte[]> parts = new HashMap<>();
        for (String part : body.split(Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (head > 0 && name > 0 && name < head && part.endsWith("\r\n")) {
                String key = part.substring(name + 6, part.indexOf('"', name + 6)).toLowerCase(Locale.ROOT);
                parts.put(key, part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
            }
        }
        return parts;
    }

    /** The rows of the deceased whose field equals value, as the person downloaders read them. */
    private String people(String field, String value) {
        StringBuilder rows = new StringBuilder();
        for (JsonElement e : data.deceased) {
            JsonObject d = e.getAsJsonObject();
            if (value == null || !LotInquiry.s(d, field).equals(value)) {
                continue;
            }
            String id = LotInquiry.s(d, "id");
            List<byte[]> mine = photos.get(id);
            String pic = mine != null ? UPLOADS + id + "-" + mine.size() + ".jpg" : LotInquiry.s(d, "portraitImageUrl");
            rows.append(row("Dead_ID", id, "First_Name", LotInquiry.s(d, "firstName"),
                    "Middle_Name", LotInquiry.s(d, "middleName"), "Last_Name", LotInquiry.s(d, "lastName"),
                    "Latitude", LotInquiry.s(d, "latitude"), "Longitude", LotInquiry.s(d, "longitude"),
                    "Section", LotInquiry.s(d, "section"), "Plot", LotInquiry.s(d, "lot"),
                    "plotid", LotInquiry.s(d, "plotId"), "DOB", LotInquiry.date(d, "dateOfBirth"),
                    "DOD", LotInquiry.date(d, "dateOfDeath"), "burial_date_dt", LotInquiry.date(d, "dateOfBurial"),
                    "location", LotInquiry.s(d, "locationDescription"), "Pic_Avail", pic.isEmpty() ? "0" : "1",
                    "PicURL", pic, "obit", LotInquiry.s(d, "obituary"), "obit1", LotInquiry.s(d, "obituary"),
                    "Youtube_url", LotInquiry.s(d, "youtubeLink"), "ExternalLink", LotInquiry.s(d, "externalLink"),
                    "HMIS_ID", LotInquiry.s(d, "graveId")));
        }
        return rows.toString();
    }

    /** One DefaultView record; empty values are left out. */
    private static String row(String... fields) {
        StringBuilder row = new StringBuilder("<DefaultView>");
        for (int i = 0; i < fields.length; i += 2) {
            if (!fields[i + 1].isEmpty()) {
                row.append('<').append(fields[i]).append('>').append(Http.xml(fields[i + 1]))
                        .append("</").append(fields[i]).append('>');
            }
        }
        return row.append("</DefaultView>\n").toString();
    }

    private static void xml(HttpExchange ex, String rows) throws IOException {
        Http.send(ex, 200, "text/xml; charset=utf-8",
                "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<NewDataSet>\n" + rows + "</NewDataSet>\n");
    }

    private void save(String page, Map<String, String> form) {
        posted.computeIfAbsent(page, k -> new ArrayList<>()).add(form);
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        return Http.params(new String(Http.body(ex), StandardCharsets.UTF_8));
    }

    /** A parameter by name, any case; "" when absent. */
    private static String get(Map<String, String> params, String name) {
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (e.getKey().equalsIgnoreCase(name)) {
                return e.getValue().trim();
            }
        }
        return "";
    }

    private static JsonObject find(JsonArray records, String field, String value) {
        return LotInquiry.find(records, field, value);
    }
}
