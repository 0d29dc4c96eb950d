/*
 * Loads and shows a wish list of products. onCreateView reads a user id and a language choice from
 * shared preferences, binds the views and calls allProducts. allProducts posts those values with
 * HomeFragment's user and key, then fills productArrayList from the JSON array in the reply. The
 * adapter holds that same list, so one notify call after parsing redraws it, and OnItemClick reads
 * the tapped row from it to open ProductDetailsActivity. A no-internet snackbar is built in
 * onResume and destroyed in onPause.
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
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lanmerix.bazar.Adapters.ProductsFavAdapter;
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

public class FavoriteFragment extends Fragment implements ProductsFavAdapter.OnItemListener {

    RecyclerView productRecycler;
    /**
     * Owned here but handed to ProductsFavAdapter by reference, so rows added in the response
     * handler reach the adapter without being copied.
     */
    ArrayList<Product> productArrayList;
    ProductsFavAdapter productsAdapter;
    RelativeLayout progressRelative;
    /**
     * Static, so these hold the views of the most recently created instance and are reachable from
     * outside this fragment.
     */
    public  static RelativeLayout recyclerRelative, thingsRelative;
    MaterialButton button;
    /**
     * Language id sent to the server: "1" unless the saved preference is "en", which turns it into
     * "2".
     */
    String lang="1";
    ImageView imageView;
    TextView textView;
    NoInternetSnackbar noInternetSnackbar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_favorite, container, false);

        SharedPreferences pref = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        // An empty string is the fallback when no id was saved, and it is still sent as the
        // wish-list parameter.
        final String UID_firebase =  pref.getString("firebaseUID","");
        SharedPreferences langPref=getActivity().getSharedPreferences("Language",Context.MODE_PRIVATE);
        // Any saved value other than "en", such as the default "1", keeps lang at "1".
        if(langPref.getString("lang","1").equals("en")){
            lang="2";
        }
        productRecycler = root.findViewById(R.id.favRecycler);
        imageView = root.findViewById(R.id.emptyFav);
        textView = root.findViewById(R.id.favTxt);
        button = root.findViewById(R.id.toProductsBtn);
        progressRelative = root.findViewById(R.id.progressRelative);
        recyclerRelative = root.findViewById(R.id.recyclerRelative);
        thingsRelative = root.findViewById(R.id.things);
        productArrayList = new ArrayList<>();

        productRecycler.setHasFixedSize(true);
        productRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false ));
        productRecycler.setItemAnimator(new DefaultItemAnimator());
        // The adapter gets this fragment as its OnItemListener, which routes row taps to
        // OnItemClick.
        productsAdapter = new ProductsFavAdapter(getActivity(), productArrayList, this);
        productRecycler.setAdapter(productsAdapter);
        // Fires the network request once per view creation, after the adapter is attached, so the
        // reply has a list and an adapter to fill.
        allProducts(HomeFragment.user,HomeFragment.key,lang,UID_firebase);
        // Replaces the content of nav_host_fragment with a fresh HomeFragment and moves the drawer
        // check mark and the toolbar title to the home entry by hand, since the transaction itself
        // updates neither.
        button.setOnClickListener(v -> {
            Fragment newFragment = new HomeFragment();
            final FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.nav_host_fragment, newFragment);
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            transaction.commit();
            NavigationView navigationView = getActivity().findViewById(R.id.nav_view);
            navigationView.getMenu().getItem(0).setChecked(true);
            ((MainActivity)getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.menu_home));
        });

        return root;
    }

    /**
     * Builds a POST whose form fields come from getParams, so the four arguments are sent as
     * username, key, getProductWishList and language_id.
     */
    private void allProducts(final String user, final String key, final String lang,final String firebaseUID) {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, HomeFragment.URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {

                    // The reply must be a JSON array of product objects; anything else throws
                    // JSONException into the catch below.
                    JSONArray jsonArray = new JSONArray(response);


                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject object = jsonArray.getJSONObject(i);
                        // Images stored on Firebase already carry a full URL
                        String url="http://shop.example/image/";
                        // A flag of 1 leaves the prefix empty, so the image field is used as it
                        // stands; any other value puts the server image path in front of the file
                        // name.
                        if (object.getInt("firebase_image")==1){
                            url="";
                        }
                        productArrayList.add(new Product(
                                object.getString("product_id"),
                                object.getString("name"),
                                object.getString("description"),
                                object.getString("date_added"),
                                object.getString("category_id"),
                                object.getString("catname"),
                                String.format(Locale.US,"%.2f", Double.parseDouble(object.getString("price"))),
                                String.format(Locale.US,"%.2f",Double.parseDouble(object.getString("price_d"))),
                                url + object.getString("image"),
                                object.getString("viewed"),
                                object.getString("totaleReview"),
                                object.getString("location"),
                                object.getString("phone_number"),
                                object.getString("Latitude"),
                                object.getString("Longitude"),
                                object.getString("firebase_id"),
                                object.getString("firebase_fullname"),
                                object.getString("firebase_image")

                        ));

                    }

                    // One notify for the whole batch after the loop.
                    productsAdapter.notifyDataSetChanged();
                    // With rows, the list shows and the empty-state group hides; with none, the
                    // empty-state group shows and recyclerRelative is left as it was.
                    if (productsAdapter.getItemCount()>0) {
                        recyclerRelative.setVisibility(View.VISIBLE);
                        thingsRelative.setVisibility(View.GONE);
                    }else{
                        thingsRelative.setVisibility(View.VISIBLE);
                    }

                    progressRelative.setVisibility(View.GONE);

                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                    progressRelative.setVisibility(View.GONE);

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only the cause is logged; the list and both view groups keep their current
                // visibility.
                Log.d(TAG, "onErrorResponse: Error " , error.getCause());
                progressRelative.setVisibility(View.GONE);

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();

                params.put("username", user);
                params.put("key", key);
                params.put("getProductWishList", firebaseUID);
                params.put("language_id",lang);
                return params;
            }
        };

        // The request goes through the one queue that the screens share.
        HomeFragment.queue(getActivity()).add(stringRequest);

    }

    @Override
    public void OnItemClick(int position) {

        // position indexes productArrayList directly, which works because the adapter displays
        // that same list in the same order.
        Intent intent = new Intent(getActivity(), ProductDetailsActivity.class);
        intent.putExtra("productID", productArrayList.get(position).getProductID());
        intent.putExtra("productTitle", productArrayList.get(position).getProductTitle());
        intent.putExtra("productDate", productArrayList.get(position).getProductDate());
        intent.putExtra("productLocation", productArrayList.get(position).getProductLocation());
        intent.putExtra("productPrice", productArrayList.get(position).getProductPrice());
        // The US price goes out under two keys, productPriceUS and priceDollar, with the same
        // value.
        intent.putExtra("productPriceUS",productArrayList.get(position).getProductPriceUS());
        intent.putExtra("productDesc",productArrayList.get(position).getProductDesc());
        intent.putExtra("phoneNumber", productArrayList.get(position).getPhoneNumber());
        intent.putExtra("productViews",productArrayList.get(position).getProductViews());
        intent.putExtra("productRating",productArrayList.get(position).getProductRating());
        intent.putExtra("Lat",productArrayList.get(position).getLat());
        intent.putExtra("Long",productArrayList.get(position).getLng());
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
        // A new snackbar is built each time the fragment resumes, anchored to the activity's
        // content view.
        NoInternetSnackbar.Builder builder = new NoInternetSnackbar.Builder(
                getActivity(),
                getActivity().findViewById(android.R.id.content)
        );
        builder.setIndefinite(true);
        builder.setNoInternetConnectionMessage(getResources().getString(R.string.noInternet));
        builder.setSnackbarActionText(getResources().getString(R.string.goto_settings));
        // With no dismiss action and an indefinite duration, the message remains until the
        // connection returns or the snackbar is destroyed.
        builder.setShowActionToDismiss(false);
        noInternetSnackbar = builder.build();
    }
    @Override
    public void onPause() {
        super.onPause();
        // The null check covers a pause with no snackbar built yet; destroying it here keeps the
        // resume and pause pairs from stacking snackbars.
        if (noInternetSnackbar != null) {
            noInternetSnackbar.destroy();
        }
    }
}
