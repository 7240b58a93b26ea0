// Part of the local replacement of the app's servers (stubs/): the data set it serves and changes.
package com.telrolio.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

final class Data {
    final Path dir;
    /** The deceased, in the JSON API's field names; the droid pages read and move the same people. */
    final JsonArray deceased;

    Data(Path dir) {
        this.dir = dir;
        this.deceased = json("deceased.json").getAsJsonArray();
    }

    /** Haversine distance in feet between two points. */
    static double feet(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 20902231.0 * Math.asin(Math.sqrt(h));
    }

    /** A file of the data set, parsed; each module keeps its own copy of what it changes. */
    JsonElement json(String file) {
        try (Reader in = Files.newBufferedReader(dir.resolve(file), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
