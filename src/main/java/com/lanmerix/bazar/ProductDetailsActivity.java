/*
 * Gets the product either straight from the intent extras or from the getproduct response; show()
 * then fills the views and asks for the product's images. The attribute and review requests start
 * from onCreate with only productID, so their answers can arrive before or after the product
 * itself. The product field stays null until show runs, and messageSeller returns early in that
 * case, so tapping message before loading does nothing.
 */
package com.lanmerix.bazar;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lanmerix.bazar.Adapters.ProductDetailsAdapter;
import com.lanmerix.bazar.Adapters.ProductImageAdapter;
import com.lanmerix.bazar.Adapters.RatingAdapter;
import com.lanmerix.bazar.Module.BannerImages;
import com.lanmerix.bazar.Module.Product;
import com.lanmerix.bazar.Module.ProductDetails;
import com.lanmerix.bazar.Module.Ratings;
import com.lanmerix.bazar.ui.HomeFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Map;

/**
 * A product's images, title, price in the chosen currency, details, attributes and reviews. The
 * lists pass the product in the extras; a banner passes only productID, and the product is then
 * asked from the server.
 */
public class ProductDetailsActivity extends AppCompatActivity {
    /**
     * lang is the server's language id: it starts at "1" and becomes "2" only when the stored
     * language is "en".
     */
    String productID, lang = "1";
    Product product;
    ViewPager imagePager;
    ArrayList<BannerImages> images = new ArrayList<>();
    ArrayList<ProductDetails> productDetailsList = new ArrayList<>();
    ArrayList<Ratings> ratingsList = new ArrayList<>();
    ProductDetailsAdapter productDetailsAdapter;
    RatingAdapter ratingAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_details);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (getSharedPreferences("Language", MODE_PRIVATE).getString("lang", "1").equals("en")) {
            lang = "2";
        }
        imagePager = findViewById(R.id.imagePager);
        RecyclerView attributes = findViewById(R.id.attributesRecycler);
        attributes.setLayoutManager(new LinearLayoutManager(this));
        productDetailsAdapter = new ProductDetailsAdapter(this, productDetailsList);
        attributes.setAdapter(productDetailsAdapter);
        RecyclerView reviews = findViewById(R.id.reviewsRecycler);
        reviews.setLayoutManager(new LinearLayoutManager(this));
        ratingAdapter = new RatingAdapter(this, ratingsList);
        reviews.setAdapter(ratingAdapter);
        findViewById(R.id.favoriteBtn).setOnClickListener(v -> addToFavorites());
        findViewById(R.id.messageBtn).setOnClickListener(v -> messageSeller());

        Intent intent = getIntent();
        productID = intent.getStringExtra("productID");
        // Whether productTitle is present decides the source: the lists send it, a banner sends
        // only productID.
        if (intent.getStringExtra("productTitle") != null) {
            show(new Product(productID,
                    intent.getStringExtra("productTitle"),
                    intent.getStringExtra("productDesc"),
                    intent.getStringExtra("productDate"),
                    intent.getStringExtra("categoryID"),
                    intent.getStringExtra("categoryName"),
                    intent.getStringExtra("productPrice"),
                    intent.getStringExtra("productPriceUS"),
                    "",
                    intent.getStringExtra("productViews"),
                    intent.getStringExtra("productRating"),
                    intent.getStringExtra("productLocation"),
                    intent.getStringExtra("phoneNumber"),
                    intent.getStringExtra("Lat"),
                    intent.getStringExtra("Long"),
                    intent.getStringExtra("firebaseUID"),
                    intent.getStringExtra("firebaseName"),
                    intent.getStringExtra("firebaseImage")));
        } else {
            // Opened from a banner: only the id is known
            HomeFragment.post(this, Map.of("getproduct", productID, "language_id", lang), response -> {
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    if (jsonArray.length() > 0) {
                        // Only the first element is used; an empty array leaves the screen
                        // unfilled. Either caught exception also leaves it unfilled instead of
                        // ending the activity.
                        show(HomeFragment.parseProduct(jsonArray.getJSONObject(0)));
                    }
                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                }
            });
        }
        // Each element gives one attribute row from its "name" and "text" fields, appended in
        // server order.
        HomeFragment.post(this, Map.of("getproductattributes", productID, "language_id", lang), response -> {
            try {
                JSONArray jsonArray = new JSONArray(response);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject json = jsonArray.getJSONObject(i);
                    productDetailsList.add(new ProductDetails(json.getString("name"), json.getString("text")));
                }
                productDetailsAdapter.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
        // Each element needs "author", "text", "date_added" and "rating" to become a review row.
        HomeFragment.post(this, Map.of("getproductreviews", productID), response -> {
            try {
                JSONArray jsonArray = new JSONArray(response);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject json = jsonArray.getJSONObject(i);
                    ratingsList.add(new Ratings(json.getString("author"), json.getString("text"),
                            json.getString("date_added"), json.getString("rating")));
                }
                ratingAdapter.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Fills the screen from the product and loads its images, which are file names under the shop
     * image base unless the product's images are stored on Firebase.
     */
    void show(Product product) {
        this.product = product;
        getSupportActionBar().setTitle(product.getProductTitle());
        ((TextView) findViewById(R.id.detailTitle)).setText(product.getProductTitle());
        ((TextView) findViewById(R.id.detailPrice)).setText(priceText(
                getSharedPreferences("Currency", MODE_PRIVATE).getString("currentC", ""),
                product.getProductPrice(), product.getProductPriceUS()));
        ((TextView) findViewById(R.id.detailDesc)).setText(product.getProductDesc());
        ((TextView) findViewById(R.id.detailCategory)).setText(product.getProductCategory());
        ((TextView) findViewById(R.id.detailLocation)).setText(product.getProductLocation());
        ((TextView) findViewById(R.id.detailDate)).setText(product.getProductDate());
        ((TextView) findViewById(R.id.detailViews)).setText(getString(R.string.views, product.getProductViews()));
        TextView phone = findViewById(R.id.detailPhone);
        String phoneNumber = product.getPhoneNumber();
        // The phone row is hidden when the number is null, empty or "0".
        if (phoneNumber == null || phoneNumber.isEmpty() || phoneNumber.equals("0")) {
            phone.setVisibility(View.GONE);
        } else {
            phone.setText(phoneNumber);
            // ACTION_DIAL opens the dialer with the number filled in and does not place the call
            // itself.
            phone.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber))));
        }
        // When firebaseImage is "1", the image names are used as full URLs. Otherwise each name is
        // prefixed; for example, "a.jpg" becomes IMAGE_URL + "a.jpg".
        String base = "1".equals(product.getFirebaseImage()) ? "" : HomeFragment.IMAGE_URL;
        HomeFragment.post(this, Map.of("getproductimages", productID), response -> {
            try {
                JSONArray jsonArray = new JSONArray(response);
                for (int i = 0; i < jsonArray.length(); i++) {
                    images.add(new BannerImages(base + jsonArray.getJSONObject(i).getString("image"), productID));
                }
                // The adapter is created only after all the images are in the list.
                imagePager.setAdapter(new ProductImageAdapter(this, images));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * The price in the stored currency: "dollar" shows the dollar price with "$", anything else
     * the dinar price; when that price is absent, the other currency's price shows instead.
     */
    static String priceText(String currency, String priceIQD, String priceUS) {
        // A trace: "dollar" with priceUS "25" gives "$25", while "dollar" with priceUS "0.00"
        // falls back to priceIQD + " IQD". Any other currency with priceIQD "0" switches to "$" +
        // priceUS.
        boolean dollar = currency.equals("dollar") ? !absent(priceUS) : absent(priceIQD);
        return dollar ? "$" + priceUS : priceIQD + " IQD";
    }

    /** A price of "0.00", "0,00", "0" or "" is no price, as on the product cards. */
    private static boolean absent(String price) {
        // The comparison is on exact text, so "0.0" or "0.000" counts as a price.
        return price.equals("0.00") || price.equals("0,00") || price.equals("0") || price.isEmpty();
    }

    void addToFavorites() {
        String userID = getSharedPreferences("userInfo", MODE_PRIVATE).getString("firebaseUID", "");
        // Success is found by the text "is added" in the response; any other response shows the
        // error toast.
        HomeFragment.post(this, Map.of("addProductWishList", userID, "product_id", productID), response ->
                Toast.makeText(this, response.contains("is added") ? R.string.addedToFavorites : R.string.errorOccured,
                        Toast.LENGTH_SHORT).show());
    }

    void messageSeller() {
        if (product == null) {
            return;
        }
        SharedPreferences userInfo = getSharedPreferences("userInfo", MODE_PRIVATE);
        Intent intent = new Intent(this, ChatActivity.class);
        // The signed-in user goes in as the sender and the seller as the receiver. ChatActivity
        // then matches senderID to its own user and treats the seller as the other party.
        intent.putExtra("senderID", userInfo.getString("firebaseUID", ""));
        intent.putExtra("senderName", userInfo.getString("firstName", "") + " " + userInfo.getString("lastName", ""));
        intent.putExtra("receiverID", product.getFirebaseUID());
        intent.putExtra("receiverName", product.getFirebaseName());
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up closes this screen and returns to the one that opened it.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
