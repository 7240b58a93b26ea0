// Part of the local replacement of the app's servers (stubs/): the FL lot inquiry service (lotinquiry.asmx)
// and the FL lots for sale near a point (www.locator.example/loc_forsale.aspx), from stubs/data/fl.json.
package com.telrolio.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;

final class LotInquiry implements Module {
    private static final String[][] STATUS = {{"U", "On Sale"}, {"R", "Reserved by Salesman"}, {"S", "Sold"},
            {"SU", "Sold-Unassigned"}};

    private final Data data;
    private final JsonObject fl;

    LotInquiry(Data data) {
        this.data = data;
        this.fl = data.json("fl.json").getAsJsonObject();
    }

    @Override
    public boolean handle(HttpExchange ex) throws IOException {
        String path = Http.path(ex).toLowerCase(Locale.ROOT);
        if (!path.endsWith("/lotinquiry.asmx") && !path.equals("/loc_forsale.aspx")) {
            return false;
        }
        Map<String, String> q = new HashMap<>();
        for (Map.Entry<String, String> e : Http.query(ex).entrySet()) {
            q.put(e.getKey().toLowerCase(Locale.ROOT), e.getValue().trim());
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<NewDataSet>\n");
        if (path.equals("/loc_forsale.aspx")) {
            forSale(xml, q);
        } else {
            search(xml, q);
        }
        Http.send(ex, 200, "text/xml; charset=utf-8", xml.append("</NewDataSet>\n").toString());
        return true;
    }

    private void search(StringBuilder xml, Map<String, String> q) {
        String search = get(q, "search");
        JsonObject park = find(fl.getAsJsonArray("parks"), "code", get(q, "park"));
        if (search.equals("prop")) {
            for (JsonElement e : fl.getAsJsonArray("types")) {
                row(xml, "propertytype", "value", s(e, "code"), "text", s(e, "title"));
            }
        } else if (search.equals("lot")) {
            for (JsonObject lot : lots(null)) {
                if (s(lot, "id").equals(get(q, "lotspace"))) {
                    lot(xml, lot);
                }
            }
        } else if (park == null) {
            return;
        } else if (search.equals("sections")) {
            for (JsonElement e : park.getAsJsonArray("sections")) {
                row(xml, "section", "value", s(e, "code"), "text", s(e, "title"));
            }
        } else if (search.equals("maps")) {
            TreeSet<String> maps = new TreeSet<>();
            for (JsonObject lot : lots(park)) {
                if (matches(lot, "section", get(q, "section"))) {
                    maps.add(s(lot, "map"));
                }
            }
            for (String map : maps) {
                row(xml, "map", "value", map, "text", map);
            }
        } else if (search.equals("phone")) {
            row(xml, "phone", "recordsoffice", s(park, "recordsoffice"), "salesoffice", s(park, "salesoffice"));
        } else if (search.equals("locsdetail")) {
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject lot : lots(park)) {
                if (matches(lot, "section", get(q, "section")) && matches(lot, "lot", get(q, "lot"))
                        && matches(lot, "crypt", get(q, "crypt")) && matches(lot, "space", get(q, "space"))
                        && matches(lot, "status", get(q, "sales")) && matches(lot, "type", get(q, "prop"))
                        && matches(lot, "map", get(q, "map"))) {
                    found.add(lot);
                }
            }
            for (JsonObject lot : page(found, q)) {
                row(xml, "locationdata", "lot_location", lotLocation(lot), "section_desc", sectionTitle(park, lot),
                        "Lot_Space_ID", s(lot, "id"), "Sales_Status", status(lot), "Property_Price", s(lot, "price"),
                        "Property_Type", s(type(lot), "title"), "ECF_Amount", s(lot, "ecf"));
            }
        } else if (search.equals("owners")) {
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement e : fl.getAsJsonArray("owners")) {
                JsonObject owner = e.getAsJsonObject();
                if (s(owner, "park").equals(s(park, "code")) && starts(s(owner, "first"), get(q, "first"))
                        && starts(s(owner, "last"), get(q, "last"))) {
                    found.add(owner);
                }
            }
            found.sort(Comparator.comparing(LotInquiry::ownerSort));
            for (JsonObject owner : page(found, q)) {
                int count = 0;
                for (JsonObject lot : lots(park)) {
                    count += s(lot, "owner").equals(s(owner, "id")) ? 1 : 0;
                }
                row(xml, "ownerdata", "Location_cd", s(owner, "park"), "ownr_id", s(owner, "id"),
                        "primary_last_name", s(owner, "last"), "primary_first_name", s(owner, "first"),
                        "primary_name_sort", ownerSort(owner), "count_lot_space_id", String.valueOf(count));
            }
        } else if (search.equals("ownsum")) {
            JsonObject owner = find(fl.getAsJsonArray("owners"), "id", get(q, "ownid"));
            for (JsonObject lot : lots(park)) {
                if (owner != null && s(lot, "owner").equals(s(owner, "id"))) {
                    row(xml, "ownerlot", "Location", s(park, "name"), "LotLocation", lotLocation(lot),
                            "LotSpaceID", s(lot, "id"), "Owner_ID", s(owner, "id"),
                            "Owner_Name", s(owner, "first") + " " + s(owner, "last"), "primary_name_sort", ownerSort(owner));
                }
            }
        } else if (search.equals("decs")) {
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject lot : lots(park)) {
                JsonObject dead = decedent(lot);
                if (dead != null && starts(s(dead, "firstName"), get(q, "first"))
                        && starts(s(dead, "lastName"), get(q, "last"))) {
                    found.add(lot);
                }
            }
            found.sort(Comparator.comparing(lot -> nameSort(decedent(lot))));
            for (JsonObject lot : page(found, q)) {
                row(xml, "decedentdata", "Decedent_Name", nameSort(decedent(lot)), "Lot_Space_ID", s(lot, "id"));
            }
        }
    }

    /** One lot with every attribute; Location before Lot_Location, since the reader finds "Location=" by text. */
    private void lot(StringBuilder xml, JsonObject lot) {
        JsonObject park = find(fl.getAsJsonArray("parks"), "code", s(lot, "park"));
        JsonObject owner = find(fl.getAsJsonArray("owners"), "id", s(lot, "owner"));
        JsonObject dead = decedent(lot);
        String ownerName = owner == null ? "" : s(owner, "first") + " " + s(owner, "last");
        boolean deeded = s(lot, "status").startsWith("S");
        row(xml, "lot", "Location", s(park, "name"), "primary_name_sort", owner == null ? "" : ownerSort(owner),
                "Lot_Location", lotLocation(lot), "Property_Type", s(type(lot), "title"), "Map_x0023_", s(lot, "map"),
                "Property_Price", s(lot, "price"), "ECF", s(lot, "ecf"), "Sales_Status", status(lot),
                "Sales_Need", dead != null ? "At Need" : "Pre Need", "Deeded", deeded ? "Yes" : "No",
                "Pre_Developed", s(type(lot), "predeveloped"), "Owner", ownerName,
                "Decedent", dead == null ? "" : s(dead, "fullName"), "Burial_date", date(dead, "dateOfBurial"),
                "Deeded_name", deeded ? ownerName : "", "DateOfBirth", date(dead, "dateOfBirth"),
                "DateOfDeath", date(dead, "dateOfDeath"), "section_desc", sectionTitle(park, lot),
                "lot_space_id", s(lot, "id"), "StatusReason", s(lot, "reason"), "ReservationEndDate", s(lot, "until"),
                "TabletStyle", s(lot, "tablet"));
    }

    /** Lots on sale within ft feet of lat/lng, as the person rows NearbyPersonDownloader reads. */
    private void forSale(StringBuilder xml, Map<String, String> q) {
        double lat = Double.parseDouble(get(q, "lat"));
        double lng = Double.parseDouble(get(q, "lng"));
        double ft = Double.parseDouble(get(q, "ft"));
        for (JsonObject lot : lots(null)) {
            double[] at = position(lot);
            if (s(lot, "status").equals("U") && at != null && Data.feet(lat, lng, at[0], at[1]) <= ft) {
                xml.append("<DefaultView><Loc>").append(Http.xml("Section: " + s(lot, "section") + " Lot: "
                        + s(lot, "lot") + " Grave: " + s(lot, "space"))).append("</Loc><latitude>").append(at[0])
                        .append("</latitude><longitude>").append(at[1]).append("</longitude><lot_Space_Id>")
                        .append(s(lot, "id")).append("</lot_Space_Id><location>").append(Http.xml(lotLocation(lot)))
                        .append("</location></DefaultView>\n");
            }
        }
    }

    private double[] position(JsonObject lot) {
        JsonObject dead = decedent(lot);
        JsonObject at = dead != null ? dead : lot;
        return at.has("latitude") ? new double[]{at.get("latitude").getAsDouble(), at.get("longitude").getAsDouble()} : null;
    }

    private List<JsonObject> lots(JsonObject park) {
        List<JsonObject> lots = new ArrayList<>();
        for (JsonElement e : fl.getAsJsonArray("lots")) {
            if (park == null || s(e, "park").equals(s(park, "code"))) {
                lots.add(e.getAsJsonObject());
            }
        }
        return lots;
    }

    /** The person buried in the lot: the deceased whose graveId is the lot's space id. */
    private JsonObject decedent(JsonObject lot) {
        synchronized (data.deceased) {
            return find(data.deceased, "graveId", s(lot, "id"));
        }
    }

    private JsonObject type(JsonObject lot) {
        return find(fl.getAsJsonArray("types"), "code", s(lot, "type"));
    }

    private static String sectionTitle(JsonObject park, JsonObject lot) {
        JsonObject section = find(park.getAsJsonArray("sections"), "code", s(lot, "section"));
        return section == null ? "" : s(section, "title");
    }

    private static String lotLocation(JsonObject lot) {
        String crypt = s(lot, "crypt").isEmpty() ? "" : " " + s(lot, "crypt");
        return "Sec " + s(lot, "section") + " Lot " + s(lot, "lot") + crypt + " Space " + s(lot, "space");
    }

    private static String status(JsonObject lot) {
        for (String[] status : STATUS) {
            if (status[0].equals(s(lot, "status"))) {
                return status[1];
            }
        }
        return "";
    }

    private static String ownerSort(JsonObject owner) {
        return s(owner, "last") + ", " + s(owner, "first");
    }

    private static String nameSort(JsonObject dead) {
        return (s(dead, "lastName") + ", " + s(dead, "firstName") + " " + s(dead, "middleName")).trim();
    }

    /** An ISO date of the JSON API ("1921-04-02T00:00:00") as MM/dd/yyyy. */
    static String date(JsonObject dead, String field) {
        String iso = dead == null ? "" : s(dead, field);
        return iso.length() < 10 ? "" : iso.substring(5, 7) + "/" + iso.substring(8, 10) + "/" + iso.substring(0, 4);
    }

    /** The 1-based page of at most rows entries (50 unless sent). */
    private static List<JsonObject> page(List<JsonObject> all, Map<String, String> q) {
        int rows = get(q, "rows").isEmpty() ? 50 : Integer.parseInt(get(q, "rows"));
        int page = get(q, "page").isEmpty() ? 1 : Integer.parseInt(get(q, "page"));
        int from = Math.min(all.size(), (page - 1) * rows);
        return all.subList(from, Math.min(all.size(), from + rows));
    }

    private static boolean matches(JsonObject lot, String field, String wanted) {
        return wanted.isEmpty() || s(lot, field).equalsIgnoreCase(wanted);
    }

    private static boolean starts(String value, String prefix) {
        return value.toLowerCase(Locale.ROOT).startsWith(prefix.toLowerCase(Locale.ROOT));
    }

    private static void row(StringBuilder xml, String tag, String... attributes) {
        xml.append('<').append(tag);
        for (int i = 0; i < attributes.length; i += 2) {
            xml.append(' ').append(attributes[i]).append("=\"").append(Http.xml(attributes[i + 1])).append('"');
        }
        xml.append(" />\n");
    }

    private static String get(Map<String, String> q, String name) {
        String value = q.get(name);
        return value == null ? "" : value;
    }

    static String s(JsonElement record, String field) {
        JsonElement value = record == null ? null : record.getAsJsonObject().get(field);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    static JsonObject find(JsonArray records, String field, String value) {
        for (JsonElement e : records) {
            if (s(e, field).equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }
}
