package com.bradero.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the game's consent backend server (GDPRBackendUploader posts to it): an HTTP
 * server on 127.0.0.1 at the port and path of the setting gdpr_backend_url. It keeps each
 * consent record it is sent (the parsed JSON body of a POST) and answers 201; a body that is no
 * JSON object gets 400, another method 405.
 */
public class ConsentBackend {
    public final List<JSONObject> records = Collections.synchronizedList(new ArrayList<>());
    private final HttpServer server;

    public ConsentBackend(String url) throws IOException {
        URI uri = URI.create(url);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", uri.getPort()), 0);
        server.createContext(uri.getPath(), this::handle);
        server.start();
    }

    private void handle(HttpExchange exchange) throws IOException {
        int code = 405;
        if ("POST".equals(exchange.getRequestMethod())) {
            try (InputStream in = exchange.getRequestBody()) {
                JSONObject record = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                records.add(record);
                System.out.println("[consent backend] took " + record);
                code = 201;
            } catch (Exception e) {
                code = 400;
            }
        }
        exchange.sendResponseHeaders(code, -1);
        exchange.close();
    }

    public void stop() {
        server.stop(0);
    }

    /** Runs the backend until the process ends; the argument is the setting's URL. */
    public static void main(String[] args) throws IOException {
        String url = args.length > 0 ? args[0] : "http://127.0.0.1:8089/consent";
        new ConsentBackend(url);
        System.out.println("[consent backend] listening at " + url);
    }
}
