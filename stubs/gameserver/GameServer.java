// Stand-in for the game's own server: /saveprogress/, /restoreprogress/ and /writetous/ over plain HTTP on 127.0.0.1, JSON by the dbClasses' field names, state in memory.
package gameserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GameServer {

    /** A request body: the fields of SaveProgressInfo, RestoreProgressInfo and WriteToUsInfo. */
    public static class Body {
        public String package_name;
        public String save_data;
        public String uniq_code;
        public String mail;
        public String message;
        public int user_id;
    }

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Body> saves = new HashMap<>();
    private final List<Body> messages = Collections.synchronizedList(new ArrayList<>());
    private final HttpServer server;

    private GameServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/saveprogress/", handler(this::save));
        server.createContext("/restoreprogress/", handler(this::restore));
        server.createContext("/writetous/", handler(body -> {
            messages.add(body);
            return answer("status", true);
        }));
        server.start();
    }

    public static GameServer start(int port) throws IOException {
        return new GameServer(port);
    }

    public void stop() {
        server.stop(0);
    }

    /** For tests: the messages written to us, in order. */
    public List<Body> getMessages() {
        return new ArrayList<>(messages);
    }

    private synchronized Map<String, Object> save(Body body) {
        String code;
        do {
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < 8; i++)
                b.append((char) ('A' + random.nextInt(26)));
            code = b.toString();
        } while (saves.containsKey(code));
        saves.put(code, body);
        return answer("uniq_code", code);
    }

    private synchronized Map<String, Object> restore(Body body) {
        Body saved = body.uniq_code == null ? null : saves.get(body.uniq_code);
        if (saved == null)
            return answer("status", false);
        Map<String, Object> answer = answer("status", true);
        answer.put("save_data", saved.save_data);
        answer.put("package_name", saved.package_name);
        return answer;
    }

    private static Map<String, Object> answer(String key, Object value) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put(key, value);
        return answer;
    }

    private interface Action {
        Map<String, Object> run(Body body);
    }

    private HttpHandler handler(Action action) {
        return exchange -> {
            Body body = gson.fromJson(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), Body.class);
            int status = body == null ? 400 : 200;
            byte[] bytes = gson.toJson(body == null ? answer("status", false) : action.run(body)).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        };
    }
}
