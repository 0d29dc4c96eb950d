// Stand-in for the shop HTTP server (NOT the real shop server): a small local server answering
// the app's shop API from in-memory data loaded from stubs/server/shop-data.json.
package com.lanmerix.shopserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One POST endpoint on any path. The body is form-urlencoded (UTF-8); every request carries
 * username and key; the request kind is chosen by which selector field is present. Answers are
 * JSON (all values strings) or a plain text, always status 200 with
 * Content-Type: application/json; charset=utf-8.
 */
public final class ShopServer {
    public static final String USER = "bazar", KEY = "bazar-key";

    private static final String[] SELECTORS = {"getOneProducts", "searchtext", "getallZones", "getMainCategory",
            "thiscategoryid", "getCategoryAttr", "addproduct", "updateproduct", "deleteproduct", "getproductdesc",
            "getcustomerproduct", "getProductWishList", "removeProductWishList", "addProductWishList",
            "getlastmessages", "deletemessages", "getbanners", "getproduct", "getproductimages",
            "getproductattributes", "getproductreviews", "getmessages", "sendmessage"};

    private final HttpServer http;
    private final ShopStore store;
    private final String user, key;

    private ShopServer(HttpServer http, ShopStore store, String user, String key) {
        this.http = http;
        this.store = store;
        this.user = user;
        this.key = key;
    }

    /**
     * Starts a server on 127.0.0.1:port (0 = any free port) with the given API pair, loading the
     * data file named by system property "shop.data" (default stubs/server/shop-data.json).
     */
    public static ShopServer start(int port, String user, String key) throws IOException {
        String file = System.getProperty("shop.data", "stubs/server/shop-data.json");
        ShopStore store;
        try {
            store = ShopStore.load(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
        } catch (org.json.JSONException e) {
            throw new IOException("Bad shop data file " + file + ": " + e.getMessage(), e);
        }
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        ShopServer server = new ShopServer(http, store, user, key);
        http.createContext("/", server::handle);
        http.start();
        return server;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        ShopServer s = start(port, USER, KEY);
        System.out.println("Shop stand-in listening on http://localhost:" + s.getPort() + "/");
    }

    private void handle(HttpExchange ex) throws IOException {
        String answer;
        try (InputStream in = ex.getRequestBody()) {
            Map<String, String> q = new LinkedHashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), q);
            parseForm(new String(in.readAllBytes(), StandardCharsets.UTF_8), q);
            synchronized (store) {
                answer = answer(q);
            }
        } catch (RuntimeException e) {
            answer = "Error: " + e;
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Adds the fields of a form-urlencoded text (empty parts, e.g. Volley's trailing '&', skipped). */
    static void parseForm(String text, Map<String, String> into) {
        if (text == null) return;
        for (String part : text.split("&")) {
            if (part.isEmpty()) continue;
            int eq = part.indexOf('=');
            String k = eq < 0 ? part : part.substring(0, eq), v = eq < 0 ? "" : part.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private String answer(Map<String, String> q) {
        if (!user.equals(q.get("username")) || !key.equals(q.get("key")))
            return "Error: wrong API username or key";
        String sel = null;
        for (String s : SELECTORS) if (q.containsKey(s)) { sel = s; break; }
        if (sel == null) return "Error: unknown request (no known selector field)";
        String v = q.get(sel);
        switch (sel) {
            case "getOneProducts": return store.getOneProducts(q);
            case "searchtext": return store.search(q);
            case "getallZones": return store.zones();
            case "getMainCategory": return store.mainCategories(q);
            case "thiscategoryid": return store.childCategories(q);
            case "getCategoryAttr": return store.categoryAttributes(q);
            case "addproduct": return store.addProduct(q);
            case "updateproduct": return store.updateProduct(q);
            case "deleteproduct": return store.deleteProduct(v);
            case "getproductdesc": return store.productDesc(v);
            case "getcustomerproduct": return store.customerProducts(q);
            case "getProductWishList": return store.wishlist(q);
            case "removeProductWishList": return store.removeWish(q);
            case "addProductWishList": return store.addWish(q);
            case "getlastmessages": return store.lastMessages(q);
            case "deletemessages": return store.deleteMessages(q);
            case "getbanners": return store.banners();
            case "getproduct": return store.getProduct(q);
            case "getproductimages": return store.productImages(v);
            case "getproductattributes": return store.productAttributes(q);
            case "getproductreviews": return store.productReviews(v);
            case "getmessages": return store.conversation(q);
            case "sendmessage": return store.sendMessage(q);
            default: return "Error: unknown request " + sel;
        }
    }
}
