// Part of the local replacement of the app's servers (stubs/): the images and audio the data links to, as placeholders.
package com.telrolio.stub;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

final class Media implements Module {
    private final Path dir = Paths.get(System.getProperty("stub.data", "stubs/data"), "media");

    @Override
    public boolean handle(HttpExchange ex) throws IOException {
        String path = Http.path(ex);
        Path file = dir.resolve(path.substring(path.lastIndexOf('/') + 1));
        if (!path.startsWith("/media/") || !Files.isRegularFile(file)) {
            return false;
        }
        String type = URLConnection.guessContentTypeFromName(file.toString());
        Http.send(ex, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file));
        return true;
    }
}
