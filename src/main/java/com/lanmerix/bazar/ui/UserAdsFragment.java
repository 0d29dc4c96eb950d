/*
 * Lists the ads posted by the signed-in user and opens any of them in ProductDetailsActivity.
 * onCreateView reads the user id, zone and language from shared preferences, sets up the list and
 * posts one request. The reply is parsed into Product objects, the adapter is refreshed, and then
 * either the list or the empty-state layout is shown. A button replaces this screen with
 * AddProductsFragment and updates the drawer and toolbar to match. onResume builds a no-internet
 * snackbar and onPause destroys it, so it exists only while the fragment is resumed.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lanmerix.bazar.Adapters.UserProductsAdapter;
import com.lanmerix.bazar.MainActivity;
import com.lanmerix.bazar.Module.Product;
import com.lanmerix.bazar.ProductDetailsActivity;
import com.lanmerix.bazar.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.imaginativeworld.oopsnointernet.NoInternetSnackbar;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Row taps from UserProductsAdapter arrive in OnItemClick with the row position.
 */
public class UserAdsFragment extends Fragment implements UserProductsAdapter.OnItemListener {
    RecyclerView productRecycler;
    ArrayList<Product> productArrayList;
    UserProductsAdapter productsAdapter;
    NoInternetSnackbar noInternetSnackbar;
    /**
     * These fields are static and reassigned in every onCreateView, so they point at the views
     * from the most recent onCreateView. The response callback reads these static fields when the
     * reply arrives.
     */
    public static RelativeLayout recyclerRelative, thingsRelative;
    MaterialButton button;
    RelativeLayout progressRelative;
    ImageView imageView;
    TextView textView;
    /**
     * Language id, "2" only when the saved "lang" preference is "en".
     */
    String lang = "1";

    public UserAdsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_user_ads, container, false);

        SharedPreferences sp = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        // The user id sent as the getcustomerproduct parameter of the request.
        String firebaseUID = sp.getString("firebaseUID", "");

        SharedPreferences cityPref = getActivity().getSharedPreferences("City", Context.MODE_PRIVATE);
        // Zone id sent as zone_id. The literal default applies when no zone has been saved under
        // "ZoneID".
        String zoneID = cityPref.getString("ZoneID", "1583");

        SharedPreferences pref = getActivity().getSharedPreferences("Language", Context.MODE_PRIVATE);

        String savedLang = pref.getString("lang", "1");
        if (savedLang.equals("en")) {
            lang = "2";
        }

        button = view.findViewById(R.id.toProductsBtn);
        imageView = view.findViewById(R.id.emptyFav);
        textView = view.findViewById(R.id.favTxt);
        productRecycler = view.findViewById(R.id.userProductsRecycler);
        progressRelative = view.findViewById(R.id.progressRelative);
        recyclerRelative = view.findViewById(R.id.recyclerRelative);
        thingsRelative = view.findViewById(R.id.things);

        // A new list is passed to the adapter. allProducts appends to it and then calls
        // notifyDataSetChanged.
        productArrayList = new ArrayList<>();

        //setting up the recyclerview
        productRecycler.setHasFixedSize(true);
        productRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        productRecycler.setItemAnimator(new DefaultItemAnimator());
        productsAdapter = new UserProductsAdapter(getActivity(), productArrayList, this);
        productRecycler.setAdapter(productsAdapter);

        // Asynchronous: the progress overlay keeps its layout visibility until allProducts hides
        // it.
        allProducts(HomeFragment.user, HomeFragment.key, lang, firebaseUID, zoneID);

        // Opens AddProductsFragment in nav_host_fragment, replacing this fragment. The commit is
        // asynchronous and runs after the click handler returns.
        button.setOnClickListener(v -> {
            Fragment fragment = new AddProductsFragment();
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.nav_host_fragment, fragment);
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            fragmentTransaction.commit();
            NavigationView navigationView = getActivity().findViewById(R.id.nav_view);
            // This transaction does not go through the drawer. The drawer's checked item at index
            // 4 and the toolbar title are therefore set here to match the add screen.
            navigationView.getMenu().getItem(4).setChecked(true);
            ((MainActivity) getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.menu_add));
        });


        return view;
    }

    /**
     * Sends the user's id, zone and language and turns each element of the reply into a Product
     * row.
     */
    private void allProducts(final String user, final String key, final String lang_id, final String firebaseUID, final String zoneID) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, HomeFragment.URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {

                            // Parsing the fetched Json String to JSON Array
                            JSONArray jsonArray = new JSONArray(response);

                            // A missing key in any element throws JSONException and ends the loop.
                            // The catch below then hides the overlay without refreshing the
                            // adapter.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject json = jsonArray.getJSONObject(i);
                                String mainImage;

                                // When firebase_image is 1, the image field is used as given. Any
                                // other integer puts the fixed base URL in front of it; for
                                // example, firebase_image 0 with image "a.jpg" gives the base URL
                                // followed by "a.jpg". A non-integer value throws JSONException.
                                if (json.getInt("firebase_image") == 1) {
                                    mainImage = "";
                                } else {
                                    mainImage = "http://shop.example/image/";
                                }

                                // Both prices are reformatted to two decimals with Locale.US, so
                                // the separator is always ".". For example, "1500" becomes
                                // "1500.00" and "3.456" becomes "3.46". A non-numeric price throws
                                // NumberFormatException, which the handler below catches along
                                // with JSONException.
                                Product product = new Product(json.getString("product_id"),
                                        json.getString("name"),
                                        json.getString("description"),
                                        json.getString("date_added"),
                                        json.getString("category_id"),
                                        json.getString("catname"),
                                        String.format(Locale.US, "%.2f", Double.parseDouble(json.getString("price"))),
                                        String.format(Locale.US, "%.2f", Double.parseDouble(json.getString("price_d"))),
                                        mainImage + json.getString("image"),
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

                                productArrayList.add(product);
                            }

                            // Refreshing the Recyclerview with the loaded products
                            productsAdapter.notifyDataSetChanged();

                            // With at least one product, the list is shown and the empty-state
                            // layout hidden. With none, only the empty-state layout is made
                            // visible, and recyclerRelative keeps the visibility the layout gave
                            // it.
                            if (productsAdapter.getItemCount() > 0) {
                                recyclerRelative.setVisibility(View.VISIBLE);
                                thingsRelative.setVisibility(View.GONE);
                            } else {
                                thingsRelative.setVisibility(View.VISIBLE);
                            }

                            // Hidden here after a full parse, in the handler below when parsing
                            // throws, and in the error listener.
                            progressRelative.setVisibility(View.GONE);

                        } catch (JSONException | NumberFormatException e) {
                            e.printStackTrace();
                            progressRelative.setVisibility(View.GONE);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError err) {
                        // A network or server failure only logs the cause and hides the overlay.
                        // The list and empty-state views keep their layout visibility.
                        Log.d(TAG, "onErrorResponse: Error ", err.getCause());
                        progressRelative.setVisibility(View.GONE);
                    }
                })

        {

            // Sent as the POST form body. The getcustomerproduct key with the user id is what sets
            // this request apart from the category requests, which also go to HomeFragment.URL.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("username", user);
                params.put("key", key);
                params.put("getcustomerproduct", firebaseUID);
                params.put("language_id", lang_id);
                params.put("zone_id", zoneID);

                return params;
            }

        };

        // To add this request to Requestque to process it asynchronous
        HomeFragment.queue(getActivity()).add(stringRequest);
    }

    @Override
    public void OnItemClick(int position) {
        // Every extra comes from the Product at position in productArrayList. "productPriceUS" and
        // "priceDollar" carry the same getProductPriceUS value.
        Intent intent = new Intent(getActivity(), ProductDetailsActivity.class);
        intent.putExtra("productID", productArrayList.get(position).getProductID());
        intent.putExtra("productTitle", productArrayList.get(position).getProductTitle());
        intent.putExtra("productDate", productArrayList.get(position).getProductDate());
        intent.putExtra("productLocation", productArrayList.get(position).getProductLocation());
        intent.putExtra("productPrice", productArrayList.get(position).getProductPrice());
        intent.putExtra("productPriceUS", productArrayList.get(position).getProductPriceUS());
        intent.putExtra("productDesc", productArrayList.get(position).getProductDesc());
        intent.putExtra("phoneNumber", productArrayList.get(position).getPhoneNumber());
        intent.putExtra("productViews", productArrayList.get(position).getProductViews());
        intent.putExtra("productRating", productArrayList.get(position).getProductRating());
        intent.putExtra("Lat", productArrayList.get(position).getLat());
        intent.putExtra("Long", productArrayList.get(position).getLng());
        intent.putExtra("categoryID", productArrayList.get(position).getCategoryID());
        intent.putExtra("categoryName", productArrayList.get(position).getProductCategory());
        intent.putExtra("firebaseUID", productArrayList.get(position).getFirebaseUID());
        intent.putExtra("firebaseName", productArrayList.get(position).getFirebaseName());
        intent.putExtra("priceDollar", productArrayList.get(position).getProductPriceUS());
        intent.putExtra("firebaseImage", productArrayList.get(position).getFirebaseImage());
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The snackbar is attached to the activity's root content view, not to this fragment's
        // view. Its text comes from string resources.
        NoInternetSnackbar.Builder builder = new NoInternetSnackbar.Builder(getActivity(), getActivity().findViewById(android.R.id.content));

        builder.setIndefinite(true);
        builder.setNoInternetConnectionMessage(getResources().getString(R.string.noInternet));
        builder.setSnackbarActionText(getResources().getString(R.string.goto_settings));
        builder.setShowActionToDismiss(false);

        // A new snackbar is built on every resume, so each resumed period has its own instance.
        noInternetSnackbar = builder.build();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Destroys the instance built in onResume; the next onResume builds a new one.
        if (noInternetSnackbar != null) {
            noInternetSnackbar.destroy();
        }
    }
}
