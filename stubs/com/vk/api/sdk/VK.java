// Stand-in for the VK SDK: login through VKAuthActivity, and the API methods the game calls worked on state in memory, with a photo upload endpoint on 127.0.0.1.
package com.vk.api.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.vk.api.sdk.auth.VKAccessToken;
import com.vk.api.sdk.auth.VKAuthActivity;
import com.vk.api.sdk.auth.VKAuthCallback;
import com.vk.api.sdk.auth.VKScope;
import com.vk.api.sdk.exceptions.VKApiExecutionException;
import com.vk.api.sdk.exceptions.VKAuthException;
import com.vk.api.sdk.requests.VKRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class VK {
    private static final int RC_LOGIN = 282;

    /**
     * Kept only in memory, so a process restart logs the user out, unlike the VK SDK, which stores
     * the token.
     */
    private static VKAccessToken token;
    private static final Set<String> members = new HashSet<>();
    private static final Map<String, String[]> uploads = new HashMap<>();
    private static final List<Map<String, String>> posts = new ArrayList<>();
    private static int photoCount = 0;
    private static HttpServer uploadServer;

    public static void login(Activity activity, Collection<VKScope> scopes) {
        // The scopes are ignored; once logged in, every method that call knows works.
        activity.startActivityForResult(new Intent(activity, VKAuthActivity.class), RC_LOGIN);
    }

    public static boolean onActivityResult(int requestCode, int resultCode, Intent data, VKAuthCallback callback) {
        if (requestCode != RC_LOGIN)
            return false;
        int userId = data == null ? 0 : data.getIntExtra(VKAuthActivity.EXTRA_USER_ID, 0);
        if (resultCode == Activity.RESULT_OK && userId != 0) {
            token = new VKAccessToken(userId);
            callback.onLogin(token);
        } else {
            callback.onLoginFailed(new VKAuthException("login cancelled"));
        }
        return true;
    }

    @SuppressWarnings("unchecked")
    public static <T> void execute(VKRequest<T> request, VKApiCallback<T> callback) {
        new Thread(() -> {
            Object result;
            try {
                result = call(request.getMethod(), request.getParams());
            } catch (Exception e) {
                result = e;
            }
            final Object answer = result;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (answer instanceof Exception)
                    callback.fail((Exception) answer);
                else
                    callback.success((T) answer);
            });
        }).start();
    }

    private static synchronized JSONObject call(String method, Map<String, String> p) throws Exception {
        if (token == null)
            throw new VKApiExecutionException(5, "User authorization failed: no access_token passed.");
        int user = token.getUserId();
        switch (method) {
            case "groups.join":
                if (!members.add(user + "_" + p.get("group_id")))
                    throw new VKApiExecutionException(15, "Access denied: the user is already a member");
                return new JSONObject().put("response", 1);
            case "photos.getWallUploadServer":
                // Only upload_url is returned, pointing at a local server on a free port that
                // starts on first use.
                String url = "http://127.0.0.1:" + uploadServer().getAddress().getPort() + "/upload";
                return new JSONObject().put("response", new JSONObject().put("upload_url", url));
            case "photos.saveWallPhoto":
                String[] upload = uploads.get(p.get("photo"));
                if (upload == null || !upload[0].equals(p.get("server")) || !upload[1].equals(p.get("hash")))
                    throw new VKApiExecutionException(121, "Invalid hash");
                uploads.remove(p.get("photo"));
                JSONObject photo = new JSONObject().put("owner_id", user).put("id", ++photoCount);
                return new JSONObject().put("response", new JSONArray().put(photo));
            case "wall.post":
                Map<String, String> post = new HashMap<>(p);
                post.put("owner_id", String.valueOf(user));
                posts.add(post);
                // post_id is the count of posts kept, so after resetForTests the ids start again
                // from 1.
                return new JSONObject().put("response", new JSONObject().put("post_id", posts.size()));
            default:
                // Only these four methods are known here; any other gives error 3.
                throw new VKApiExecutionException(3, "Unknown method passed");
        }
    }

    private static HttpServer uploadServer() throws IOException {
        if (uploadServer == null) {
            uploadServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            uploadServer.createContext("/upload", VK::upload);
            uploadServer.start();
        }
        return uploadServer;
    }

    // takes a multipart upload: the file part's bytes give the hash of the photo issued for them
    private static void upload(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int fileName = text.indexOf("filename=");
        int start = text.indexOf("\r\n\r\n", Math.max(fileName, 0)) + 4;
        int end = type == null || !type.contains("boundary=") ? -1
                : text.indexOf("\r\n--" + type.substring(type.indexOf("boundary=") + 9), start);
        String answer;
        int status = 200;
        if (fileName < 0 || end < 0) {
            status = 400;
            answer = "{\"error\":\"no file\"}";
        } else {
            byte[] file = Arrays.copyOfRange(body, start, end);
            StringBuilder hash = new StringBuilder();
            try {
                for (byte b : MessageDigest.getInstance("SHA-1").digest(file))
                    hash.append(String.format("%02x", b));
            } catch (Exception e) {
                throw new IOException(e);
            }
            String photo = UUID.randomUUID().toString().replace("-", "");
            int server = exchange.getLocalAddress().getPort();
            synchronized (VK.class) {
                uploads.put(photo, new String[]{String.valueOf(server), hash.toString()});
            }
            answer = "{\"server\":" + server + ",\"photo\":\"" + photo + "\",\"hash\":\"" + hash + "\"}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** For tests: the wall posts made, each with its parameters (message, attachments, ...) and owner_id. */
    public static synchronized List<Map<String, String>> getWallPosts() {
        return new ArrayList<>(posts);
    }

    /** For tests only: log out and forget group memberships and posts. */
    public static synchronized void resetForTests() {
        token = null;
        members.clear();
        uploads.clear();
        posts.clear();
    }
}
