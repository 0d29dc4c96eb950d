/*
 * Builds the home screen from three independent POST requests, each answered with a JSON array.
 * Each answer goes through the instance post, which drops answers that arrive after the fragment
 * is detached. The static parts serve other screens too. parseCategories and parseProduct turn
 * answers into model objects. The static post adds the API user and key and sends through one
 * Volley queue kept in static fields. The three answers may arrive in any order, since each fills
 * only its own list and adapter.
 */
package com.lanmerix.bazar.ui;

import static android.content.ContentValues.TAG;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.lanmerix.bazar.Adapters.CategoryIconsAdapter;
import com.lanmerix.bazar.Adapters.FadeOutTransformation;
import com.lanmerix.bazar.Adapters.ProductsAdapter;
import com.lanmerix.bazar.Adapters.SlideShowAdapter;
import com.lanmerix.bazar.Module.BannerImages;
import com.lanmerix.bazar.Module.CategoryIcons;
import com.lanmerix.bazar.Module.Product;
import com.lanmerix.bazar.ProductDetailsActivity;
import com.lanmerix.bazar.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The home screen: banners, the first category tiles (the fifth opens all categories) and the
 * products of the stored city.
 */
public class HomeFragment extends Fragment implements ProductsAdapter.OnItemListener {
    /**
     * The shop endpoint and its API user and key. They are settings (system properties) that
     * default to the shop server on this machine.
     */
    public static String URL = System.getProperty("bazar.shop.url", "http://localhost:8080/");
    public static String user = System.getProperty("bazar.shop.user", "bazar");
    public static String key = System.getProperty("bazar.shop.key", "bazar-key");
    /**
     * Prefix joined to each relative image name from the shop, for banner, category and product
     * images alike.
     */
    public static final String IMAGE_URL = "http://shop.example/image/";
    /**
     * The shared queue and the application context it was built for; only queue() sets them, and
     * always together.
     */
    private static RequestQueue queue;
    private static Context queueContext;

    ViewPager bannerPager;
    List<BannerImages> bannerImages = new ArrayList<>();
    ArrayList<CategoryIcons> categoryIconsArrayList = new ArrayList<>();
    CategoryIconsAdapter categoryIconsAdapter;
    ArrayList<Product> productArrayList = new ArrayList<>();
    ProductsAdapter productsAdapter;
    /**
     * Shop language id: "1", or "2" when the stored language is "en".
     */
    String lang = "1";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        if (getActivity().getSharedPreferences("Language", Context.MODE_PRIVATE).getString("lang", "1").equals("en")) {
            lang = "2";
        }
        // Its ZoneID picks the city whose products are asked for; with none stored, zone "1583" is
        // sent.
        SharedPreferences city = getActivity().getSharedPreferences("City", Context.MODE_PRIVATE);

        bannerPager = view.findViewById(R.id.bannerPager);
        bannerPager.setPageTransformer(false, new FadeOutTransformation());

        RecyclerView categoryRecycler = view.findViewById(R.id.categoryRecycler);
        // Five columns match the at most five tiles that showCategories keeps, so the tiles fill
        // one row.
        categoryRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 5));
        categoryIconsAdapter = new CategoryIconsAdapter(getActivity(), categoryIconsArrayList);
        categoryRecycler.setAdapter(categoryIconsAdapter);

        RecyclerView productRecycler = view.findViewById(R.id.productRecycler);
        productRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        productRecycler.setNestedScrollingEnabled(false);
        productsAdapter = new ProductsAdapter(getActivity(), productArrayList, this);
        productRecycler.setAdapter(productsAdapter);

        // Each handler runs only if the fragment is still added when its answer arrives.
        post(Map.of("getbanners", "1"), this::showBanners);
        post(Map.of("getMainCategory", "1", "language_id", lang), this::showCategories);
        post(Map.of("getOneProducts", "1", "language_id", lang, "zone_id", city.getString("ZoneID", "1583")),
                this::showProducts);
        return view;
    }

    private void showBanners(JSONArray jsonArray) throws JSONException {
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject banner = jsonArray.getJSONObject(i);
            // Each banner keeps its product id next to the full image URL. A missing key throws
            // JSONException, which the instance post only prints, and the pager then gets no
            // adapter.
            bannerImages.add(new BannerImages(IMAGE_URL + banner.getString("image"), banner.getString("product_id")));
        }
        // Set once after every banner is read, so the pager starts from the full list.
        bannerPager.setAdapter(new SlideShowAdapter(getActivity(), bannerImages));
    }

    /**
     * Shows the first five categories in their sort order; the adapter turns the fifth tile into
     * the link to all categories.
     */
    private void showCategories(JSONArray jsonArray) throws JSONException {
        categoryIconsArrayList.addAll(parseCategories(jsonArray));
        // Trims at index 5 until five remain. For example, 8 sorted categories lose indices 5, 6
        // and 7, keeping the five lowest sort_order values. Five or fewer are kept as they are.
        while (categoryIconsArrayList.size() > 5) {
            categoryIconsArrayList.remove(5);
        }
        categoryIconsAdapter.notifyDataSetChanged();
    }

    /**
     * Reads a category list answer, sorted by sort_order.
     */
    public static ArrayList<CategoryIcons> parseCategories(JSONArray jsonArray) throws JSONException {
        ArrayList<CategoryIcons> categories = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject json = jsonArray.getJSONObject(i);
            CategoryIcons icons = new CategoryIcons();
            icons.setCategoryNo(json.getString("category_id"));
            icons.setCategoryName(json.getString("name"));
            icons.setCategoryIcon(IMAGE_URL + json.getString("image"));
            icons.setParentID(json.getString("parent_id"));
            icons.setSort(json.getString("sort_order"));
            categories.add(icons);
        }
        // sort_order is compared as a number, so "10" comes after "9", and a non-numeric value
        // throws NumberFormatException out of this method. The sort is stable, so equal values
        // keep the order of the answer.
        Collections.sort(categories, (lhs, rhs) -> Integer.compare(Integer.parseInt(lhs.getSort()), Integer.parseInt(rhs.getSort())));
        return categories;
    }

    private void showProducts(JSONArray jsonArray) throws JSONException {
        List<Product> products = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            products.add(parseProduct(jsonArray.getJSONObject(i)));
        }
        // Every product is parsed before any is handed over, so one bad entry means none of the
        // list is added.
        productsAdapter.addItems(products);
    }

    /**
     * Reads a product of a list answer the way the other lists do: prices with two decimals, the
     * image as a full URL.
     */
    public static Product parseProduct(JSONObject json) throws JSONException {
        // Images stored on Firebase already carry a full URL
        String url = json.getInt("firebase_image") == 1 ? "" : IMAGE_URL;
        // Prices are parsed and reformatted, so "12.5" becomes "12.50". Locale.US keeps the dot
        // separator on any device locale. A non-numeric price throws NumberFormatException.
        return new Product(json.getString("product_id"),
                json.getString("name"),
                json.getString("description"),
                json.getString("date_added"),
                json.getString("category_id"),
                json.getString("catname"),
                String.format(Locale.US, "%.2f", Double.parseDouble(json.getString("price"))),
                String.format(Locale.US, "%.2f", Double.parseDouble(json.getString("price_d"))),
                url + json.getString("image"),
                json.getString("viewed"),
                json.getString("totaleReview"),
                json.getString("location"),
                json.getString("phone_number"),
                json.getString("Latitude"),
                json.getString("Longitude"),
                json.getString("firebase_id"),
                json.getString("firebase_fullname"),
                json.getString("firebase_image"),
                json.getString("zone_id"));
    }

    /**
     * Lets handlers throw JSONException, which Response.Listener does not allow, so the instance
     * post catches it in one place.
     */
    interface JsonArrayHandler {
        void handle(JSONArray jsonArray) throws JSONException;
    }

    /**
     * Hands the JSON array answer on while the fragment is still shown.
     */
    private void post(Map<String, String> fields, JsonArrayHandler handler) {
        post(getActivity(), fields, response -> {
            // Once the fragment is removed, isAdded is false and the handler never touches its
            // views or lists.
            if (!isAdded()) {
                return;
            }
            try {
                handler.handle(new JSONArray(response));
            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Posts the form fields with the API user and key to the shop endpoint. Failures are only
     * logged.
     */
    public static void post(Context context, Map<String, String> fields, Response.Listener<String> listener) {
        // On error only the cause is logged and the listener is not called, so the screen keeps
        // what it had.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, listener,
                error -> Log.d(TAG, "onErrorResponse: Error ", error.getCause())) {
            @Override
            protected Map<String, String> getParams() {
                // Copied because Map.of maps cannot be changed. user and key are added when Volley
                // builds the body and overwrite any field of the same name.
                Map<String, String> params = new HashMap<>(fields);
                params.put("username", user);
                params.put("key", key);
                return params;
            }
        };
        // The request runs on Volley's threads, and the listener is called back on the main
        // thread.
        queue(context).add(stringRequest);
    }

    /**
     * The one request queue that the app's screens share, so that no request starts dispatcher
     * threads of its own. A new application (as each test has) gets a new queue.
     */
    public static synchronized RequestQueue queue(Context context) {
        // Keying on the application context makes every screen of one app share a single queue.
        Context app = context.getApplicationContext();
        // A different application rebuilds the queue: the old one is stopped first so its threads
        // end, as when a new test's application arrives. synchronized keeps two first calls from
        // building two queues.
        if (queue == null || queueContext != app) {
            if (queue != null) {
                queue.stop();
            }
            queue = Volley.newRequestQueue(app);
            queueContext = app;
        }
        return queue;
    }

    @Override
    public void OnItemClick(int position) {
        // position comes from the adapter built on productArrayList.
        Product product = productArrayList.get(position);
        Intent intent = new Intent(getActivity(), ProductDetailsActivity.class);
        intent.putExtra("productID", product.getProductID());
        intent.putExtra("productTitle", product.getProductTitle());
        intent.putExtra("productDate", product.getProductDate());
        intent.putExtra("productLocation", product.getProductLocation());
        intent.putExtra("productPrice", product.getProductPrice());
        intent.putExtra("productPriceUS", product.getProductPriceUS());
        intent.putExtra("productDesc", product.getProductDesc());
        intent.putExtra("phoneNumber", product.getPhoneNumber());
        intent.putExtra("productViews", product.getProductViews());
        intent.putExtra("productRating", product.getProductRating());
        intent.putExtra("Lat", product.getLat());
        intent.putExtra("Long", product.getLng());
        intent.putExtra("categoryID", product.getCategoryID());
        intent.putExtra("categoryName", product.getProductCategory());
        intent.putExtra("firebaseUID", product.getFirebaseUID());
        intent.putExtra("firebaseName", product.getFirebaseName());
        // The dollar price goes out under both productPriceUS and priceDollar.
        intent.putExtra("priceDollar", product.getProductPriceUS());
        intent.putExtra("firebaseImage", product.getFirebaseImage());
        startActivity(intent);
    }
}
