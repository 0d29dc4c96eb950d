/*
 * Runs a product search screen where the user can type a query into the activity's search view or
 * pick category, city and price filters. The matching products arrive from HomeFragment.URL as a
 * JSON array and fill a one-column list. onCreateView wires the views and listeners, and it may
 * start a category query from the activity intent or the fragment arguments. getCategoryProducts
 * and searchProduct share productArrayList, the shimmer and two placeholder layouts, and each
 * cancels the other's pending request. The filter dialog and the chip close icons update the
 * static fields CategoryID, ZoneID, min and max before querying again, and tapping a row opens
 * ProductDetailsActivity.
 */
package com.lanmerix.bazar.ui;

import static android.content.ContentValues.TAG;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lanmerix.bazar.Adapters.ProductsOneColAdapter;
import com.lanmerix.bazar.Module.Product;
import com.lanmerix.bazar.Module.SimpleDividerItemDecoration;
import com.lanmerix.bazar.ProductDetailsActivity;
import com.lanmerix.bazar.R;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.Chip;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.miguelcatalan.materialsearchview.MaterialSearchView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives row taps from ProductsOneColAdapter through OnItemClick and category picks from
 * CategoryDialogFragment through onCategorySelected.
 */
public class SearchFragment extends Fragment implements ProductsOneColAdapter.OnItemListener, CategoryDialogFragment.CategorySelectedListener {

    MaterialSearchView searchView;
    /**
     * These are static, so their values live on the class rather than on one fragment instance and
     * are still there when a new SearchFragment is created. They start as null, and
     * getCategoryProducts leaves a null or empty value out of the request.
     */
    public static String CategoryID, ZoneID;
    ShimmerFrameLayout shimmerProducts;
    RecyclerView productRecycler;
    ProductsOneColAdapter productsAdapter;
    /**
     * This is the list that productsAdapter displays, so it is cleared and refilled in place and
     * then followed by notifyDataSetChanged. The same object also serves as the Volley tag for
     * product queries.
     */
    ArrayList<Product> productArrayList;
    /**
     * This is the language id sent as language_id. It stays "1" unless the saved "lang" preference
     * is exactly "en", in which case onCreateView switches it to "2".
     */
    String CategoryName, lang = "1";
    /**
     * things is shown when a product query ends with no rows or fails. searchRe is shown while no
     * query is active and hidden as soon as one starts.
     */
    RelativeLayout things, searchRe;
    Chip categoryChip, cityChip, priceChip;
    /**
     * These hold the price bounds as typed text. An empty string means no bound, and
     * getCategoryProducts then omits price_from or price_to.
     */
    public static String max = "", min = "";
    AppBarLayout appBarLayout;
    AutoCompleteTextView city;
    ArrayAdapter<String> adapter;
    /**
     * ZoneTitles and ZoneIDs are parallel lists filled in the same order by loadZones, so position
     * i in the city dropdown maps to ZoneIDs.get(i).
     */
    ArrayList<String> ZoneTitles = new ArrayList<>();
    ArrayList<String> ZoneIDs = new ArrayList<>();
    AutoCompleteTextView category;
    /**
     * categoryIDList and categoryNameList are parallel lists filled together by allCategories or
     * loadCategories. categoryAdapter wraps categoryNameList, so a dropdown position indexes both
     * lists.
     */
    ArrayList<String> categoryIDList = new ArrayList<>();
    ArrayList<String> categoryNameList = new ArrayList<>();
    ArrayAdapter<String> categoryAdapter;

    @SuppressLint("ClickableViewAccessibility")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        //prefs
        SharedPreferences preferences = getActivity().getSharedPreferences("Language", Context.MODE_PRIVATE);
        // The "lang" preference defaults to "1" when nothing is saved. Only the value "en" changes
        // lang.
        String savedLang = preferences.getString("lang", "1");
        if (savedLang.equals("en")) {
            lang = "2";
        }
        //shimmer
        shimmerProducts = view.findViewById(R.id.shimmer_container);

        //products
        productRecycler = view.findViewById(R.id.product_list);
        productArrayList = new ArrayList<>();

        //chip
        categoryChip = view.findViewById(R.id.categoryChip);
        things = view.findViewById(R.id.things);
        cityChip = view.findViewById(R.id.cityChip);
        priceChip = view.findViewById(R.id.priceChip);
        appBarLayout = view.findViewById(R.id.appBar);
        searchRe = view.findViewById(R.id.search);
        //searchBar
        searchView = getActivity().findViewById(R.id.search_view);
        searchView.setCursorDrawable(R.drawable.color_cursor_white);
        searchView.setVisibility(View.VISIBLE);
        productRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        productRecycler.setItemAnimator(new DefaultItemAnimator());
        // The adapter gets productArrayList itself, so later clear and add calls on that list
        // change what the adapter shows once it is notified.
        productsAdapter = new ProductsOneColAdapter(getActivity(), productArrayList, this);
        productRecycler.addItemDecoration(new SimpleDividerItemDecoration(getActivity(), getResources().getColor(R.color.theme_divider), 2));
        productRecycler.setAdapter(productsAdapter);

        //remove voice button
        searchView.showVoice(false);

        final Bundle arguments = getArguments();
        // Any non-null "action" argument opens the search bar at once and raises the keyboard,
        // whatever its value is.
        if (arguments != null) {
            if (arguments.getString("action") != null) {
                searchView.showSearch(true);
                searchView.showKeyboard(view);
            }
        }
        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // An empty submission starts no request. A non-empty one searches within the zone
                // saved in the "City" preferences, or within a fixed default zone id when none has
                // been saved.
                if (!query.isEmpty()) {
                    SharedPreferences prefs = getActivity().getSharedPreferences("City", Context.MODE_PRIVATE);
                    String zoneID = prefs.getString("ZoneID", "1583");
                    searchProduct(HomeFragment.user, HomeFragment.key, lang, query, zoneID);
                }
                return true;
            }


            @Override
            public boolean onQueryTextChange(String newText) {

                // Clearing the text resets the screen to its idle state: the list is empty, the
                // "no results" layout is hidden, the search prompt is shown and the shimmer is
                // stopped. Text that is not empty changes nothing until it is submitted.
                if (newText.isEmpty()) {
                    productArrayList.clear();
                    productsAdapter.notifyDataSetChanged();
                    things.setVisibility(View.GONE);
                    searchRe.setVisibility(View.VISIBLE);
                    shimmerProducts.stopShimmer();
                    shimmerProducts.setVisibility(View.GONE);
                }
                return false;
            }
        });

        // A category passed in the activity intent takes priority. Its id becomes the static
        // CategoryID, its name becomes the chip label, and a category query starts with whatever
        // zone and price filters are already stored.
        if (getActivity().getIntent() != null) {
            CategoryID = getActivity().getIntent().getStringExtra("categoryID");
            CategoryName = getActivity().getIntent().getStringExtra("categoryName");
            if (CategoryID != null) {
                categoryChip.setText(CategoryName);
                categoryChip.setVisibility(View.VISIBLE);
                categoryChip.isActivated();
                appBarLayout.setVisibility(View.VISIBLE);
                getCategoryProducts(HomeFragment.user, HomeFragment.key, lang, CategoryID, ZoneID, min, max);
                // Removing the extra after use means that a later onCreateView in the same
                // activity does not find it again and repeat this category query.
                getActivity().getIntent().removeExtra("categoryID");
            } else {
                // With no intent category, an "ID" argument starts the same query. The chip label
                // still comes from the intent's categoryName extra.
                Bundle bundle = arguments != null ? arguments : new Bundle();
                // Missing arguments are replaced by an empty Bundle, so getString returns null
                // here and no query is started.
                if (bundle.getString("ID") != null) {
                    CategoryID = bundle.getString("ID");
                    categoryChip.setText(CategoryName);
                    categoryChip.setVisibility(View.VISIBLE);
                    categoryChip.isActivated();
                    appBarLayout.setVisibility(View.VISIBLE);
                    getCategoryProducts(HomeFragment.user, HomeFragment.key, lang, CategoryID, ZoneID, min, max);
                }
            }
        }

        // Closing a chip clears its own filter and empties the list, then decides from the other
        // two chips what to do. If neither is visible, the app bar is hidden and nothing reloads.
        // Otherwise the filter of each hidden chip is also cleared before reloading, so that no
        // stale value is sent. For example, with the city chip showing and the price chip hidden,
        // min and max are reset to "" and only zone_id goes out.
        categoryChip.setOnCloseIconClickListener(v -> {
            categoryChip.setVisibility(View.GONE);
            productArrayList.clear();
            CategoryID = "";
            productsAdapter.notifyDataSetChanged();
            things.setVisibility(View.GONE);
            searchRe.setVisibility(View.VISIBLE);
            if (cityChip.getVisibility() == View.GONE && priceChip.getVisibility() == View.GONE) {
                appBarLayout.setVisibility(View.GONE);
            } else if (cityChip.getVisibility() == View.VISIBLE && priceChip.getVisibility() == View.VISIBLE) {
                getCategoryProducts(HomeFragment.user, HomeFragment.key, lang, CategoryID, ZoneID, min, max);
            } else if (cityChip.getVisibility() == View.VISIBLE && priceChip.getVisibility() == View.GONE) {
                min = "";
                max = "";
                getCategoryProducts(HomeFragment.user, HomeFragment.key, lang, CategoryID, ZoneID, min, max);
            } else {
                ZoneID = "";
                getCategoryProducts(HomeFragment.user, HomeFragment.key, lang, CategoryID, ZoneID, min, max);
            }
        });

        // This follows the same pattern as the category chip, but it clears ZoneID. For example,
        // if only the price chip remains visible, CategoryID is also reset so that only the price
        // range filters the reload.
        cityChip.setOnCloseIconClickListener(v -> {
            cityChip.setVisibility(View.GONE);
            productArrayList.clear();
            ZoneID = "";
            productsAdapter.notifyDataSetChanged();
            things.setVisibility(View.GONE);
            searchRe.setVisibility(View.VISIBLE);
            if (categoryChip.getVisibility() == View.GONE && priceChip.getVisibility() == View.GONE) {
                appBarLayout.setVisibility(View.GONE);
            } else if (categoryChip.getVisibility() == View.VISIBLE && priceChip.getVisibility() == View.VISIBLE) {
                getCategoryProducts(HomeFragment.user, HomeFragment.key, lang, CategoryID, ZoneID, min, max);
            } else if (categoryChip.getVisibility() == View.VISIBLE && priceChip.getVisibility() == View.GONE) {
                min = "";
                max = "";
                getCategoryProducts(HomeFragment.user, HomeFragment.key, lang, CategoryID, ZoneID, min, max);
            } else {
                CategoryID = "";
                getCategoryProducts(HomeFragment.user, HomeFragment.key, lang, CategoryID, ZoneID, min, max);
            }
        });

        // This follows the same pattern again. Closing the price chip resets both bounds to "". If
        // only the category chip remains, ZoneID is cleared as well so that the reload sends only
        // category_id.
        priceChip.setOnCloseIconClickListener(v -> {
            priceChip.setVisibility(View.GONE);
            productArrayList.clear();
            min = "";
            max = "";
            productsAdapter.notifyDataSetChanged();
            things.setVisibility(View.GONE);
            searchRe.setVisibility(View.VISIBLE);
            if (cityChip.getVisibility() == View.GONE && categoryChip.getVisibility() == View.GONE) {
                appBarLayout.setVisibility(View.GONE);
            } else if (categoryChip.getVisibility() == View.VISIBLE && cityChip.getVisibility() == View.VISIBLE) {
                getCategoryProducts(HomeFragment.user, HomeFragment.key, lang, CategoryID, ZoneID, min, max);
            } else if (categoryChip.getVisibility() == View.VISIBLE && cityChip.getVisibility() == View.GONE) {
                ZoneID = "";
                getCategoryProducts(HomeFragment.user, HomeFragment.key, lang, CategoryID, ZoneID, min, max);
            } else {
                CategoryID = "";
                getCategoryProducts(HomeFragment.user, HomeFragment.key, lang, CategoryID, ZoneID, min, max);
            }
        });


        return view;
    }

    /**
     * Queries products with the "getOneProducts" action and the current filters. While it waits it
     * shows the shimmer and hides the search prompt. The list is cleared here and again by nothing
     * else before the response, so the rows of an earlier answer vanish from the data at once.
     */
    private void getCategoryProducts(String user, String key, String langId, String categoryId, String zoneid, String min, String max) {
        productArrayList.clear();
        searchRe.setVisibility(View.GONE);
        shimmerProducts.setVisibility(View.VISIBLE);
        shimmerProducts.startShimmer();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, HomeFragment.URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The body must be a JSON array of product objects. Each object
                            // becomes one Product in the order the server sends them.
                            JSONArray jsonArray = new JSONArray(response);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                //////firebase image
                                String firebase_image = "http://shop.example/image/";
                                // When firebase_image is 1, the image field is used as it stands.
                                // Any other integer makes it a file name that gets a fixed base
                                // address in front. A non-integer value throws JSONException and
                                // ends the parse.
                                if (jsonObject.getInt("firebase_image") == 1) {
                                    firebase_image = "";
                                }
                                // Both prices are reformatted with two decimals and a dot
                                // separator whatever the device locale is, so "1500" becomes
                                // "1500.00" and "9.5" becomes "9.50". Text that is not a number
                                // throws NumberFormatException, which is caught below.
                                productArrayList.add(new Product(jsonObject.getString("product_id"),
                                        jsonObject.getString("name"),
                                        jsonObject.getString("description"),
                                        jsonObject.getString("date_added"),
                                        jsonObject.getString("category_id"),
                                        jsonObject.getString("catname"),
                                        String.format(Locale.US, "%.2f", Double.parseDouble(jsonObject.getString("price"))),
                                        String.format(Locale.US, "%.2f", Double.parseDouble(jsonObject.getString("price_d"))),
                                        firebase_image + jsonObject.getString("image"),
                                        jsonObject.getString("viewed"),
                                        jsonObject.getString("totaleReview"),
                                        jsonObject.getString("location"),
                                        jsonObject.getString("phone_number"),
                                        jsonObject.getString("Latitude"),
                                        jsonObject.getString("Longitude"),
                                        jsonObject.getString("firebase_id"),
                                        jsonObject.getString("firebase_fullname"),
                                        jsonObject.getString("firebase_image")
                                ));
                            }
                            shimmerProducts.stopShimmer();
                            shimmerProducts.setVisibility(View.GONE);
                            productRecycler.setVisibility(View.VISIBLE);
                            productsAdapter.notifyDataSetChanged();
                            // The list is made visible on every successful parse, and "no results"
                            // is shown only when the array held zero products.
                            if (productArrayList.size() == 0) {
                                things.setVisibility(View.VISIBLE);
                            } else {
                                things.setVisibility(View.GONE);
                            }
                        } catch (JSONException | NumberFormatException e) {
                            // A body that is not a JSON array, a missing key or a price that is
                            // not a number all end on the "no results" layout instead of leaving
                            // the shimmer running.
                            e.printStackTrace();
                            showNoProducts();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or server failure shows the same placeholder as an unreadable
                // response.
                Log.d(TAG, "onErrorResponse: Error ", error.getCause());
                showNoProducts();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls this when it sends the request, so category, price and zone values
                // are read at that moment. The category and price values come from this method's
                // arguments. zone_id comes from the static ZoneID field and is omitted when that
                // field is null or empty.
                Map<String, String> params = new HashMap<>();
                params.put("username", user);
                params.put("key", key);
                params.put("getOneProducts", "1");
                params.put("language_id", langId);
                if (categoryId != null) {
                    if (!categoryId.isEmpty()) {
                        params.put("category_id", categoryId);
                    }
                }
                if (ZoneID != null) {
                    if (!ZoneID.isEmpty()) {
                        params.put("zone_id", ZoneID);
                    }
                }
                if (min != null) {
                    if (!min.isEmpty()) {
                        params.put("price_from", min);
                    }
                }
                if (max != null) {
                    if (!max.isEmpty()) {
                        params.put("price_to", max);
                    }
                }
                return params;
            }
        };
        // A newer product query replaces one still in flight, so only its answer fills the list.
        stringRequest.setTag(productArrayList);
        // The cancel has to come before the add. Cancelling after adding would also match the new
        // request, which carries the same tag, and would cancel it too.
        HomeFragment.queue(productRecycler.getContext()).cancelAll(productArrayList);
        HomeFragment.queue(productRecycler.getContext()).add(stringRequest);
    }

    /** Ends a product query that failed or could not be read on the "no results" placeholder. */
    private void showNoProducts() {
        // The list is not cleared here. The adapter is only notified, and the "no results" layout
        // is shown over whatever the list holds.
        shimmerProducts.stopShimmer();
        shimmerProducts.setVisibility(View.GONE);
        productsAdapter.notifyDataSetChanged();
        things.setVisibility(View.VISIBLE);
    }

    /**
     * Runs a free-text search with the "searchtext" action. Unlike getCategoryProducts, it sends
     * no category or price filters.
     */
    private void searchProduct(String user, String key, String langId, String text, String zoneId) {
        searchRe.setVisibility(View.GONE);
        productArrayList.clear();
        // The loading state and the response handling match getCategoryProducts exactly, so both
        // queries end through the same views and showNoProducts.
        shimmerProducts.setVisibility(View.VISIBLE);
        shimmerProducts.startShimmer();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, HomeFragment.URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                //////firebase image
                                String firebase_image = "http://shop.example/image/";
                                if (jsonObject.getInt("firebase_image") == 1) {
                                    firebase_image = "";
                                }
                                productArrayList.add(new Product(jsonObject.getString("product_id"),
                                        jsonObject.getString("name"),
                                        jsonObject.getString("description"),
                                        jsonObject.getString("date_added"),
                                        jsonObject.getString("category_id"),
                                        jsonObject.getString("catname"),
                                        String.format(Locale.US, "%.2f", Double.parseDouble(jsonObject.getString("price"))),
                                        String.format(Locale.US, "%.2f", Double.parseDouble(jsonObject.getString("price_d"))),
                                        firebase_image + jsonObject.getString("image"),
                                        jsonObject.getString("viewed"),
                                        jsonObject.getString("totaleReview"),
                                        jsonObject.getString("location"),
                                        jsonObject.getString("phone_number"),
                                        jsonObject.getString("Latitude"),
                                        jsonObject.getString("Longitude"),
                                        jsonObject.getString("firebase_id"),
                                        jsonObject.getString("firebase_fullname"),
                                        jsonObject.getString("firebase_image")
                                ));
                            }
                            shimmerProducts.stopShimmer();
                            shimmerProducts.setVisibility(View.GONE);
                            productRecycler.setVisibility(View.VISIBLE);
                            productsAdapter.notifyDataSetChanged();
                            if (productArrayList.size() == 0) {
                                things.setVisibility(View.VISIBLE);
                            } else {
                                things.setVisibility(View.GONE);
                            }
                        } catch (JSONException | NumberFormatException e) {
                            e.printStackTrace();
                            showNoProducts();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "onErrorResponse: Error ", error.getCause());
                showNoProducts();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("username", user);
                params.put("key", key);
                params.put("searchtext", text);
                params.put("language_id", langId);
                // The zone id passed in is always sent, even when it is empty, because the caller
                // supplies it from preferences with a default.
                params.put("zone_id", zoneId);

                return params;
            }
        };
        // This uses the same tag as getCategoryProducts, so a text search cancels a pending
        // category query and a category query cancels a pending search. Whichever was started last
        // is the one that fills the list.
        stringRequest.setTag(productArrayList);
        HomeFragment.queue(getActivity()).cancelAll(productArrayList);
        HomeFragment.queue(getActivity()).add(stringRequest);
    }

    @SuppressLint("MissingSuperCall")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //microphone
        if (requestCode == 9999 && resultCode == Activity.RESULT_OK) {
            // Only request code 9999 with RESULT_OK is handled here. The first recognition match
            // is copied into the search view.
            ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (matches != null && matches.size() > 0) {
                String searchWrd = matches.get(0);
                if (!TextUtils.isEmpty(searchWrd)) {

                    // Passing false puts the text in the field without submitting it, so no search
                    // runs until the user submits.
                    searchView.setQuery(searchWrd, false);

                }
            }

        } else {
            // Every other request code or result goes to the default Fragment handling.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is required for onCreateOptionsMenu and onOptionsItemSelected to be called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.search_filter, menu);
        MenuItem item = menu.findItem(R.id.action_search);
        // Binding the menu's search item lets the search view open from that item. This depends on
        // onCreateView having already assigned searchView.
        searchView.setMenuItem(item);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Only the filter item is consumed. Returning false for anything else leaves it for the
        // activity or other fragments to handle.
        if (item.getItemId() == R.id.action_filter) {
            openFilterDialog();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Builds the filter dialog and starts two requests that fill its city and category dropdowns
     * once they answer. It assigns the category and city fields that loadZones, allCategories,
     * loadCategories and onCategorySelected use, so those need this dialog to have been opened
     * first.
     */
    private void openFilterDialog() {
        MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(getActivity());
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams") View subView = inflater.inflate(R.layout.filter_dialog, null);
        alertDialogBuilder.setView(subView);
        final AlertDialog alertDialog = alertDialogBuilder.create();
        MaterialButton btn = subView.findViewById(R.id.okayBtn);
        TextInputEditText maxPrice = subView.findViewById(R.id.maxPrice);
        TextInputEditText minPrice = subView.findViewById(R.id.minPrice);
        category = subView.findViewById(R.id.categoriesList);
        city = subView.findViewById(R.id.citiesList);
        // The zones request always sends "1" as getallZones and does not depend on lang.
        loadZones(HomeFragment.user, HomeFragment.key, "1");
        allCategories(HomeFragment.user, HomeFragment.key, lang);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String typedMax = maxPrice.getText().toString();
                String typedMin = minPrice.getText().toString();
                // The bounds are stored only when both are typed, so blank fields or a single
                // bound leave the range that the price chip shows (or no range) in place.
                if (!typedMax.isEmpty()) {
                    if (!typedMin.isEmpty()) {
                        max = typedMax;
                        min = typedMin;
                        getCategoryProducts(HomeFragment.user, HomeFragment.key, lang, CategoryID, ZoneID, min, max);
                        // The chip shows the range as typed, so a min of "10" and a max of "50"
                        // read "10 - 50". The query has already been sent with those values.
                        priceChip.setText(min + " - " + max);
                        priceChip.setVisibility(View.VISIBLE);
                        priceChip.isActivated();
                        appBarLayout.setVisibility(View.VISIBLE);
                    }
                }
                // The dialog closes after every press of the button, whether or not a range was
                // stored.
                alertDialog.dismiss();
            }
        });

        category.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Picking a category does not filter at once. loadsubCategory first asks whether
                // it has children, and it only queries products for a category with none.
                loadsubCategory(HomeFragment.user, HomeFragment.key, lang, categoryIDList.get(i), categoryNameList.get(i));
            }
        });

        city.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The static ZoneID is set before the query because getParams reads that field for
                // zone_id. The chip label comes from ZoneTitles at the same position.
                ZoneID = ZoneIDs.get(i);
                getCategoryProducts(HomeFragment.user, HomeFragment.key, lang, CategoryID, ZoneIDs.get(i), min, max);
                cityChip.setText(ZoneTitles.get(i));
                cityChip.setVisibility(View.VISIBLE);
                cityChip.isActivated();
                appBarLayout.setVisibility(View.VISIBLE);
            }
        });

        // The window attributes are changed before show(), so the animation style and transparent
        // background apply on the first display.
        alertDialog.getWindow().getAttributes().windowAnimations = R.style.FilterDialog;
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();
    }

    /**
     * Fetches every zone and rebuilds the city dropdown from the result. Both lists are emptied
     * first, so reopening the dialog does not add duplicate entries.
     */
    private void loadZones(String user, String key, String allZones) {
        ZoneIDs.clear();
        ZoneTitles.clear();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, HomeFragment.URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                ZoneTitles.add(jsonObject.getString("name"));
                                ZoneIDs.add(jsonObject.getString("zone_id"));
                            }
                            // A new adapter is created on each response, and it wraps ZoneTitles
                            // directly.
                            adapter = new ArrayAdapter<String>(city.getContext(), R.layout.support_simple_spinner_dropdown_item, ZoneTitles);
                            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            city.setAdapter(adapter);
                            // With six or more zones, the dropdown is capped at 600 pixels tall
                            // and scrolls. With five or fewer, it keeps its default height.
                            if (ZoneTitles.size() > 5) {
                                city.setDropDownHeight(600);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the dropdown keeps whatever adapter it had before, or none.
                Log.d(TAG, "onErrorResponse: Error ", error.getCause());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("username", user);
                params.put("key", key);
                params.put("getallZones", allZones);
                return params;
            }
        };
        HomeFragment.queue(getActivity()).add(stringRequest);
    }

    /**
     * Fetches the top-level categories with "getMainCategory" and creates categoryAdapter over
     * categoryNameList. loadCategories later only notifies this adapter, so this response has to
     * arrive before loadCategories can show anything.
     */
    private void allCategories(String user, String key, String langId) {
        categoryNameList.clear();
        categoryIDList.clear();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, HomeFragment.URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                categoryIDList.add(jsonObject.getString("category_id"));
                                categoryNameList.add(jsonObject.getString("name"));
                            }
                            // The adapter wraps categoryNameList itself, which is why
                            // loadCategories can refill that list in place and call
                            // notifyDataSetChanged.
                            categoryAdapter = new ArrayAdapter<String>(category.getContext(), R.layout.support_simple_spinner_dropdown_item, categoryNameList);
                            categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            category.setAdapter(categoryAdapter);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "onErrorResponse: Error ", error.getCause());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("username", user);
                params.put("key", key);
                params.put("getMainCategory", "1");
                params.put("language_id", langId);
                return params;
            }
        };

        HomeFragment.queue(category.getContext()).add(stringRequest);

    }

    /**
     * Asks for the children of the picked category. The same "thiscategoryid" request is used
     * again in loadCategories to list them.
     */
    public void loadsubCategory(String user, String key, String langId, String categoryId, String categoryName) {
        StringRequest subcategoryRequest = new StringRequest(Request.Method.POST, HomeFragment.URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // an empty list means the category has no subcategories
                        if (response.contains("[]")) {
                            // For a category with no children, the chip and CategoryID are set and
                            // the products are queried. The dropdown is also reset to the
                            // top-level categories so the next pick starts again from the top.
                            categoryChip.setText(categoryName);
                            categoryChip.setVisibility(View.VISIBLE);
                            categoryChip.isActivated();
                            appBarLayout.setVisibility(View.VISIBLE);
                            CategoryID = categoryId;
                            allCategories(HomeFragment.user, HomeFragment.key, langId);
                            getCategoryProducts(HomeFragment.user, HomeFragment.key, langId, categoryId, ZoneID, min, max);
                        } else {
                            // For a category with children, CategoryID records it, but no product
                            // query runs. The dropdown is then refilled with its children so the
                            // user can drill down one more level.
                            CategoryID = categoryId;
                            loadCategories(HomeFragment.user, HomeFragment.key, langId, categoryId);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "onErrorResponse: Error ", error.getCause());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("username", user);
                params.put("key", key);
                params.put("thiscategoryid", categoryId);
                params.put("language_id", langId);
                return params;
            }

        };
        HomeFragment.queue(getActivity()).add(subcategoryRequest);
    }

    /**
     * Replaces the dropdown entries with the children of categoryId and opens the dropdown. It
     * clears the shared lists before the request, so until the response arrives the dropdown has
     * no entries.
     */
    public void loadCategories(String user, String key, String langId, String categoryId) {
        categoryNameList.clear();
        categoryIDList.clear();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, HomeFragment.URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                categoryIDList.add(jsonObject.getString("category_id"));
                                categoryNameList.add(jsonObject.getString("name"));
                            }
                            // This only notifies the adapter created by allCategories. The ids and
                            // names were appended in the same order, so positions still pair up
                            // for the next item click.
                            categoryAdapter.notifyDataSetChanged();
                            category.showDropDown();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "onErrorResponse: Error ", error.getCause());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("username", user);
                params.put("key", key);
                params.put("thiscategoryid", categoryId);
                params.put("language_id", langId);
                return params;
            }
        };
        HomeFragment.queue(category.getContext()).add(stringRequest);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    /**
     * The position indexes productArrayList, which is the adapter's own list, so it matches the
     * tapped row. Each Product field is copied into a separate string extra for
     * ProductDetailsActivity.
     */
    @Override
    public void OnItemClick(int position) {
        Intent productsActivity = new Intent(getActivity(), ProductDetailsActivity.class);
        productsActivity.putExtra("productID", productArrayList.get(position).getProductID());
        productsActivity.putExtra("productTitle", productArrayList.get(position).getProductTitle());
        productsActivity.putExtra("productDate", productArrayList.get(position).getProductDate());
        productsActivity.putExtra("productLocation", productArrayList.get(position).getProductLocation());
        productsActivity.putExtra("productPrice", productArrayList.get(position).getProductPrice());
        productsActivity.putExtra("productPriceUS", productArrayList.get(position).getProductPriceUS());
        productsActivity.putExtra("productDesc", productArrayList.get(position).getProductDesc());
        productsActivity.putExtra("phoneNumber", productArrayList.get(position).getPhoneNumber());
        productsActivity.putExtra("productViews", productArrayList.get(position).getProductViews());
        productsActivity.putExtra("productRating", productArrayList.get(position).getProductRating());
        productsActivity.putExtra("Lat", productArrayList.get(position).getLat());
        productsActivity.putExtra("Long", productArrayList.get(position).getLng());
        productsActivity.putExtra("categoryID", productArrayList.get(position).getCategoryID());
        productsActivity.putExtra("categoryName", productArrayList.get(position).getProductCategory());
        productsActivity.putExtra("firebaseUID", productArrayList.get(position).getFirebaseUID());
        productsActivity.putExtra("firebaseName", productArrayList.get(position).getFirebaseName());
        // The US price goes out under two keys, "productPriceUS" and "priceDollar", carrying the
        // same value.
        productsActivity.putExtra("priceDollar", productArrayList.get(position).getProductPriceUS());
        productsActivity.putExtra("firebaseImage", productArrayList.get(position).getFirebaseImage());
        startActivity(productsActivity);
    }

    /**
     * Shows the picked name in the filter's category field and on the chip, and reveals the app
     * bar. The category field is assigned only by openFilterDialog.
     */
    @Override
    public void onCategorySelected(String name, String id) {
        category.setText(name);
        categoryChip.setText(name);
        categoryChip.setVisibility(View.VISIBLE);
        categoryChip.isActivated();
        appBarLayout.setVisibility(View.VISIBLE);
    }
}
