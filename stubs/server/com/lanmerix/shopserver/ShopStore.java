// Stand-in for the shop server's data (NOT the real shop server): an in-memory store loaded from
// stubs/server/shop-data.json, answering the shop API requests. Used by ShopServer.
package com.lanmerix.shopserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** The shop's data in memory, and one method per request kind. Not thread-safe: callers lock. */
final class ShopStore {
    static final class Category {
        String id, parent, ku, ar, image, sort;
        final List<String> attrs = new ArrayList<>();
    }

    static final class Product {
        String id, cat, zone, uid, uname, phone, nameKu, descKu, nameAr, descAr, date, price, priceD,
                image, firebaseImage, viewed, location, lat, lng, model;
        List<String> images = new ArrayList<>();
        Map<String, String> attrs = new LinkedHashMap<>();
        final List<String[]> reviews = new ArrayList<>();   // author, text, date_added, rating
    }

    static final class Message {
        long id, ts;
        String from, to, fromName, toName, text;
    }

    final Map<String, String> zones = new LinkedHashMap<>();
    final Map<String, String[]> attrNames = new LinkedHashMap<>();        // id -> {ku, ar}
    final Map<String, Category> categories = new LinkedHashMap<>();
    final Map<String, Product> products = new LinkedHashMap<>();
    final List<String[]> banners = new ArrayList<>();                     // image, product_id
    final Map<String, List<String>> wishlists = new LinkedHashMap<>();
    final List<Message> messages = new ArrayList<>();
    private long nextProductId = 1, nextMessageId = 1;

    /** Reads the seed file (see shop-data.json for its shape). */
    static ShopStore load(String text) throws JSONException {
        ShopStore s = new ShopStore();
        JSONObject root = new JSONObject(text);
        JSONArray zs = root.getJSONArray("zones");
        for (int i = 0; i < zs.length(); i++) s.zones.put(zs.getJSONArray(i).getString(0), zs.getJSONArray(i).getString(1));
        JSONObject an = root.getJSONObject("attributes");
        for (Iterator<String> it = an.keys(); it.hasNext(); ) {
            String id = it.next();
            s.attrNames.put(id, new String[]{an.getJSONArray(id).getString(0), an.getJSONArray(id).getString(1)});
        }
        JSONArray cs = root.getJSONArray("categories");
        for (int i = 0; i < cs.length(); i++) {
            JSONObject o = cs.getJSONObject(i);
            Category c = new Category();
            c.id = o.getString("id"); c.parent = o.getString("parent"); c.ku = o.getString("ku");
            c.ar = o.getString("ar"); c.image = o.getString("image"); c.sort = o.getString("sort");
            JSONArray a = o.optJSONArray("attrs");
            for (int j = 0; a != null && j < a.length(); j++) c.attrs.add(a.getString(j));
            s.categories.put(c.id, c);
        }
        JSONObject users = root.getJSONObject("users");
        JSONArray ps = root.getJSONArray("products");
        for (int i = 0; i < ps.length(); i++) {
            JSONObject o = ps.getJSONObject(i);
            Product p = new Product();
            p.id = o.getString("id"); p.cat = o.getString("cat"); p.zone = o.getString("zone");
            p.uid = o.getString("uid");
            JSONArray u = users.getJSONArray(p.uid);
            p.uname = u.getString(0); p.phone = u.getString(1);
            p.nameKu = o.getJSONArray("ku").getString(0); p.descKu = o.getJSONArray("ku").getString(1);
            p.nameAr = o.getJSONArray("ar").getString(0); p.descAr = o.getJSONArray("ar").getString(1);
            p.date = o.getString("date"); p.price = o.getString("price"); p.priceD = o.getString("price_d");
            JSONArray im = o.getJSONArray("images");
            for (int j = 0; j < im.length(); j++) p.images.add(im.getString(j));
            p.image = p.images.get(0); p.firebaseImage = "0";
            p.viewed = o.getString("viewed"); p.location = o.getString("loc");
            p.lat = o.getString("lat"); p.lng = o.getString("lng"); p.model = o.optString("model", "");
            JSONObject at = o.optJSONObject("attrs");
            for (Iterator<String> it = at == null ? null : at.keys(); it != null && it.hasNext(); ) {
                String k = it.next();
                p.attrs.put(k, at.getString(k));
            }
            JSONArray rv = o.optJSONArray("reviews");
            for (int j = 0; rv != null && j < rv.length(); j++) {
                JSONArray r = rv.getJSONArray(j);
                p.reviews.add(new String[]{r.getString(0), r.getString(1), r.getString(2), r.getString(3)});
            }
            s.products.put(p.id, p);
            s.nextProductId = Math.max(s.nextProductId, Long.parseLong(p.id) + 1);
        }
        JSONArray bs = root.getJSONArray("banners");
        for (int i = 0; i < bs.length(); i++) s.banners.add(new String[]{bs.getJSONArray(i).getString(0), bs.getJSONArray(i).getString(1)});
        JSONObject wl = root.getJSONObject("wishlists");
        for (Iterator<String> it = wl.keys(); it.hasNext(); ) {
            String uid = it.next();
            List<String> l = new ArrayList<>();
            for (int j = 0; j < wl.getJSONArray(uid).length(); j++) l.add(wl.getJSONArray(uid).getString(j));
            s.wishlists.put(uid, l);
        }
        JSONArray ms = root.getJSONArray("messages");
        for (int i = 0; i < ms.length(); i++) {
            JSONArray m = ms.getJSONArray(i);
            s.addMessage(m.getString(0), m.getString(1), users.getJSONArray(m.getString(0)).getString(0),
                    users.getJSONArray(m.getString(1)).getString(0), m.getString(2), Long.parseLong(m.getString(3)));
        }
        return s;
    }

    // ---- helpers --------------------------------------------------------------------------------

    static JSONObject obj(String... kv) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < kv.length; i += 2) o.put(kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return o;
    }

    private static String arr(List<JSONObject> items) {
        return new JSONArray(items).toString();
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static double num(String s) {
        try { return Double.parseDouble(s.trim()); } catch (RuntimeException e) { return 0; }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /** true for Arabic (language_id 2); everything else is Kurdish (1). */
    static boolean arabic(Map<String, String> p) {
        String l = p.getOrDefault("language_id", "1").trim();
        return l.equals("2") || l.equals("en") || l.equals("ar");
    }

    private boolean inCategory(String catId, String ancestor) {
        for (int guard = 0; catId != null && guard < 50; guard++) {
            if (catId.equals(ancestor)) return true;
            Category c = categories.get(catId);
            catId = c == null ? null : c.parent;
        }
        return false;
    }

    JSONObject productJson(Product p, boolean ar) {
        Category c = categories.get(p.cat);
        return obj("product_id", p.id, "name", ar ? p.nameAr : p.nameKu, "description", ar ? p.descAr : p.descKu,
                "date_added", p.date, "category_id", p.cat, "catname", c == null ? "" : (ar ? c.ar : c.ku),
                "price", p.price, "price_d", p.priceD, "image", p.image, "viewed", p.viewed,
                "totaleReview", String.valueOf(p.reviews.size()), "location", p.location,
                "phone_number", p.phone, "Latitude", p.lat, "Longitude", p.lng, "firebase_id", p.uid,
                "firebase_fullname", p.uname, "firebase_image", p.firebaseImage, "zone_id", p.zone);
    }

    /** Products newest first. */
    private List<Product> sortedProducts() {
        List<Product> l = new ArrayList<>(products.values());
        l.sort(Comparator.comparing((Product p) -> p.date).thenComparingLong(p -> Long.parseLong(p.id)).reversed());
        return l;
    }

    private String productList(List<Product> ps, boolean ar) {
        List<JSONObject> out = new ArrayList<>();
        for (Product p : ps) out.add(productJson(p, ar));
        return arr(out);
    }

    // ---- products -------------------------------------------------------------------------------

    String getOneProducts(Map<String, String> q) {
        String cat = q.get("category_id"), zone = q.get("zone_id"), from = q.get("price_from"), to = q.get("price_to");
        List<Product> out = new ArrayList<>();
        for (Product p : sortedProducts()) {
            if (!blank(cat) && !inCategory(p.cat, cat.trim())) continue;
            if (!blank(zone) && !p.zone.equals(zone.trim())) continue;
            if (!blank(from) && num(p.price) < num(from)) continue;
            if (!blank(to) && num(p.price) > num(to)) continue;
            out.add(p);
        }
        return productList(out, arabic(q));
    }

    String search(Map<String, String> q) {
        boolean ar = arabic(q);
        String t = q.get("searchtext").trim().toLowerCase(Locale.ROOT), zone = q.get("zone_id");
        List<Product> out = new ArrayList<>();
        for (Product p : sortedProducts()) {
            if (!blank(zone) && !p.zone.equals(zone.trim())) continue;
            String hay = ((ar ? p.nameAr : p.nameKu) + "\n" + (ar ? p.descAr : p.descKu)).toLowerCase(Locale.ROOT);
            if (hay.contains(t)) out.add(p);
        }
        return productList(out, ar);
    }

    String customerProducts(Map<String, String> q) {
        String uid = q.get("getcustomerproduct"), zone = q.get("zone_id");
        List<Product> out = new ArrayList<>();
        for (Product p : sortedProducts())
            if (p.uid.equals(uid) && (blank(zone) || p.zone.equals(zone.trim()))) out.add(p);
        return productList(out, arabic(q));
    }

    String getProduct(Map<String, String> q) {
        Product p = products.get(q.get("getproduct").trim());
        return p == null ? "[]" : productList(List.of(p), arabic(q));
    }

    String productDesc(String id) {
        Product p = products.get(id.trim());
        if (p == null) return "[]";
        return arr(List.of(obj("name", p.nameKu, "name_ar", p.nameAr, "description", p.descKu, "description_ar", p.descAr)));
    }

    String productImages(String id) {
        Product p = products.get(id.trim());
        List<JSONObject> out = new ArrayList<>();
        if (p != null) for (String im : p.images) out.add(obj("image", im));
        return arr(out);
    }

    String productAttributes(Map<String, String> q) {
        Product p = products.get(q.get("getproductattributes").trim());
        List<JSONObject> out = new ArrayList<>();
        if (p != null) for (Map.Entry<String, String> e : p.attrs.entrySet()) {
            String[] n = attrNames.get(e.getKey());
            out.add(obj("name", n == null ? e.getKey() : (arabic(q) ? n[1] : n[0]), "text", e.getValue()));
        }
        return arr(out);
    }

    String productReviews(String id) {
        Product p = products.get(id.trim());
        List<JSONObject> out = new ArrayList<>();
        if (p != null) for (String[] r : p.reviews)
            out.add(obj("author", r[0], "text", r[1], "date_added", r[2], "rating", r[3]));
        return arr(out);
    }

    /** addproduct (isNew) or updateproduct: copies the form fields present onto the product. */
    private void fill(Product p, Map<String, String> q, boolean isNew) {
        java.util.function.BiFunction<String, String, String> f = (field, old) -> {
            String v = q.get(field);
            if (v == null) v = isNew ? "" : old;
            return field.startsWith("price") ? v.trim() : v;
        };
        p.uid = f.apply("firebase_id", p.uid); p.uname = f.apply("firebase_fullname", p.uname);
        p.phone = f.apply("phone_number", p.phone); p.model = f.apply("model", p.model);
        p.lat = f.apply("Latitude", p.lat); p.lng = f.apply("Longitude", p.lng);
        p.price = f.apply("price", p.price); p.priceD = f.apply("price_d", p.priceD);
        p.location = f.apply("location", p.location); p.image = f.apply("image", p.image);
        p.nameKu = f.apply("name_ku", p.nameKu); p.descKu = f.apply("description_ku", p.descKu);
        p.nameAr = f.apply("name_ar", p.nameAr); p.descAr = f.apply("description_ar", p.descAr);
        p.cat = f.apply("product_category", p.cat).trim(); p.zone = f.apply("zone_id", p.zone).trim();
        List<String> imgs = parseImages(q.get("product_images"));
        if (imgs != null && !imgs.isEmpty()) p.images = imgs;
        else if (isNew || q.containsKey("image")) { p.images = new ArrayList<>(); if (!blank(p.image)) p.images.add(p.image); }
        if (blank(p.image) && !p.images.isEmpty()) p.image = p.images.get(0);
        Map<String, String> attrs = parseAttrs(q.get("product_attribute"));
        if (attrs != null) p.attrs = attrs;
        if (isNew) p.firebaseImage = "1";
        else if (q.containsKey("image")) p.firebaseImage = p.image.contains("://") ? "1" : "0";
    }

    /** {"0":url,"1":url,...} in key order; null when absent or not JSON. */
    private static List<String> parseImages(String s) {
        if (blank(s)) return null;
        try {
            JSONObject o = new JSONObject(s);
            List<String> keys = new ArrayList<>();
            for (Iterator<String> it = o.keys(); it.hasNext(); ) keys.add(it.next());
            keys.sort(Comparator.comparingDouble(ShopStore::num));
            List<String> out = new ArrayList<>();
            for (String k : keys) if (!blank(o.optString(k))) out.add(o.optString(k));
            return out;
        } catch (JSONException e) {
            return null;
        }
    }

    /** {id:{attr_id,attr_text}} → attr_id → attr_text (empty texts dropped); null when absent or not JSON. */
    private static Map<String, String> parseAttrs(String s) {
        if (blank(s)) return null;
        try {
            JSONObject o = new JSONObject(s);
            Map<String, String> out = new LinkedHashMap<>();
            for (Iterator<String> it = o.keys(); it.hasNext(); ) {
                String k = it.next();
                JSONObject a = o.optJSONObject(k);
                String id = a == null ? k : a.optString("attr_id", k);
                String text = a == null ? o.optString(k) : a.optString("attr_text");
                if (!blank(text)) out.put(id, text);
            }
            return out;
        } catch (JSONException e) {
            return null;
        }
    }

    String addProduct(Map<String, String> q) {
        Product p = new Product();
        p.id = String.valueOf(nextProductId++);
        p.date = now();
        p.viewed = "0";
        fill(p, q, true);
        products.put(p.id, p);
        return "Product " + p.id + ": insert is done";
    }

    String updateProduct(Map<String, String> q) {
        Product p = products.get(q.getOrDefault("product_id", "").trim());
        if (p == null) return "Error: no product with id " + q.get("product_id");
        fill(p, q, false);
        return "Product " + p.id + ": update is done";
    }

    String deleteProduct(String id) {
        if (products.remove(id.trim()) == null) return "Error: no product with id " + id;
        for (List<String> l : wishlists.values()) l.remove(id.trim());
        return "Product Deleted";
    }

    // ---- categories and zones -------------------------------------------------------------------

    private String categoryList(String parent, boolean ar) {
        List<Category> l = new ArrayList<>();
        for (Category c : categories.values()) if (c.parent.equals(parent)) l.add(c);
        l.sort(Comparator.comparingDouble((Category c) -> num(c.sort)));
        List<JSONObject> out = new ArrayList<>();
        for (Category c : l)
            out.add(obj("category_id", c.id, "name", ar ? c.ar : c.ku, "image", c.image, "sort_order", c.sort, "parent_id", c.parent));
        return arr(out);
    }

    String mainCategories(Map<String, String> q) {
        return categoryList("0", arabic(q));
    }

    String childCategories(Map<String, String> q) {
        return categoryList(q.get("thiscategoryid").trim(), arabic(q));
    }

    /** The category's own attributes, or those of its nearest ancestor that has some. */
    String categoryAttributes(Map<String, String> q) {
        Category c = categories.get(q.get("getCategoryAttr").trim());
        for (int guard = 0; c != null && c.attrs.isEmpty() && guard < 50; guard++) c = categories.get(c.parent);
        List<JSONObject> out = new ArrayList<>();
        if (c != null) for (String id : c.attrs) {
            String[] n = attrNames.get(id);
            out.add(obj("attribute_id", id, "attr_name", n == null ? id : (arabic(q) ? n[1] : n[0])));
        }
        return arr(out);
    }

    String zones() {
        List<JSONObject> out = new ArrayList<>();
        for (Map.Entry<String, String> z : zones.entrySet()) out.add(obj("zone_id", z.getKey(), "name", z.getValue()));
        return arr(out);
    }

    String banners() {
        List<JSONObject> out = new ArrayList<>();
        for (String[] b : banners) if (products.containsKey(b[1])) out.add(obj("image", b[0], "product_id", b[1]));
        return arr(out);
    }

    // ---- wishlist -------------------------------------------------------------------------------

    String wishlist(Map<String, String> q) {
        List<Product> out = new ArrayList<>();
        for (String id : wishlists.getOrDefault(q.get("getProductWishList"), List.of()))
            if (products.containsKey(id)) out.add(products.get(id));
        return productList(out, arabic(q));
    }

    String addWish(Map<String, String> q) {
        String uid = q.get("addProductWishList"), id = q.getOrDefault("product_id", "").trim();
        if (!products.containsKey(id)) return "Error: no product with id " + id;
        List<String> l = wishlists.computeIfAbsent(uid, k -> new ArrayList<>());
        if (!l.contains(id)) l.add(id);
        return "Product " + id + " is added to the wishlist";
    }

    String removeWish(Map<String, String> q) {
        String uid = q.get("removeProductWishList"), id = q.getOrDefault("product_id", "").trim();
        List<String> l = wishlists.get(uid);
        if (l == null || !l.remove(id)) return "Error: product " + id + " was not in the wishlist";
        return "Product " + id + " is deleted from the wishlist";
    }

    // ---- messages -------------------------------------------------------------------------------

    private void addMessage(String from, String to, String fromName, String toName, String text, long ts) {
        Message m = new Message();
        m.id = nextMessageId++; m.from = from; m.to = to; m.fromName = fromName; m.toName = toName;
        m.text = text; m.ts = ts;
        messages.add(m);
    }

    private static JSONObject messageJson(Message m) {
        return obj("message_id", String.valueOf(m.id), "sender_firebase_id", m.from, "reciver_firebase_id", m.to,
                "sender_firebase_name", m.fromName, "reciver_firebase_name", m.toName,
                "message_content_link", m.text, "message_timestamp", String.valueOf(m.ts));
    }

    private static final Comparator<Message> OLDEST_FIRST =
            Comparator.comparingLong((Message m) -> m.ts).thenComparingLong(m -> m.id);

    private static boolean between(Message m, String a, String b) {
        return (m.from.equals(a) && m.to.equals(b)) || (m.from.equals(b) && m.to.equals(a));
    }

    String lastMessages(Map<String, String> q) {
        String me = q.getOrDefault("firebase_id", "");
        Map<String, Message> latest = new LinkedHashMap<>();
        for (Message m : messages) {
            if (!m.from.equals(me) && !m.to.equals(me)) continue;
            String other = m.from.equals(me) ? m.to : m.from;
            Message old = latest.get(other);
            if (old == null || OLDEST_FIRST.compare(m, old) > 0) latest.put(other, m);
        }
        List<Message> l = new ArrayList<>(latest.values());
        l.sort(OLDEST_FIRST.reversed());
        List<JSONObject> out = new ArrayList<>();
        for (Message m : l) out.add(messageJson(m));
        return arr(out);
    }

    String conversation(Map<String, String> q) {
        String a = q.getOrDefault("user1", ""), b = q.getOrDefault("user2", "");
        List<Message> l = new ArrayList<>();
        for (Message m : messages) if (between(m, a, b)) l.add(m);
        l.sort(OLDEST_FIRST);
        List<JSONObject> out = new ArrayList<>();
        for (Message m : l) out.add(messageJson(m));
        return arr(out);
    }

    String sendMessage(Map<String, String> q) {
        String from = q.getOrDefault("sender_firebase_id", ""), to = q.getOrDefault("reciver_firebase_id", "");
        if (blank(from) || blank(to)) return "Error: sender_firebase_id and reciver_firebase_id are needed";
        addMessage(from, to, q.getOrDefault("sender_firebase_name", ""), q.getOrDefault("reciver_firebase_name", ""),
                q.getOrDefault("message_content_link", ""), System.currentTimeMillis() / 1000);
        return "Message is sent";
    }

    String deleteMessages(Map<String, String> q) {
        String a = q.getOrDefault("user1", ""), b = q.getOrDefault("user2", "");
        messages.removeIf(m -> between(m, a, b));
        return "Delete is done";
    }
}
