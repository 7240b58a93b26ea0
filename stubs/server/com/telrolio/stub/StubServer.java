// Local replacement of the app's servers (stubs/): answers every host name of stubs/hosts on 127.0.0.1,
// http on port 80 and https on port 443, from the data set in stubs/data (or a test's own copy of it).
package com.telrolio.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {
    private static StubServer running;

    private final HttpServer http;
    private final HttpsServer https;
    private volatile List<Module> modules;

    /** Starts the server once for this JVM on the shipped data set; later calls reload the data. */
    public static synchronized StubServer start() throws Exception {
        return start(Paths.get(System.getProperty("stub.data", "stubs/data")));
    }

    /** Starts the server once for this JVM (or reuses it) and serves the data set in dir, afresh. */
    public static synchronized StubServer start(Path dir) throws Exception {
        if (running == null) {
            running = new StubServer();
        }
        running.modules = modulesFor(new Data(dir));
        return running;
    }

    /** The forms the droid and Cypress pages received under this page name (lower case), oldest first. */
    public static synchronized List<Map<String, String>> posted(String page) {
        return ((DroidPages) running.modules.get(1)).posted.get(page);
    }

    private static List<Module> modulesFor(Data data) {
        return Arrays.asList(new JsonApi(data), new DroidPages(data), new LotInquiry(data),
                new Directions(), new Media());
    }

    private StubServer() throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        for (HttpServer server : new HttpServer[]{http, https}) {
            server.createContext("/", this::dispatch);
            server.start();
        }
    }

    private static SSLContext sslContext() throws Exception {
        char[] pass = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stub.keys", "target/stub-keys.p12"))) {
            keys.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        return ssl;
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        try {
            for (Module module : modules) {
                if (module.handle(exchange)) {
                    return;
                }
            }
            Http.send(exchange, 404, "text/plain", "not found");
        } catch (RuntimeException e) {
            e.printStackTrace();
            Http.send(exchange, 500, "text/plain", String.valueOf(e));
        } finally {
            exchange.close();
        }
    }
}
