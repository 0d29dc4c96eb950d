/*
 * Lists the user's favorite products with the same card layout and price rules as the other
 * product adapters, plus a remove control on each row. Tapping remove reads the user's ID from the
 * "userInfo" preferences and sends a POST to HomeFragment.URL. The request carries the user and
 * key values from HomeFragment's static fields and goes through HomeFragment's request queue. The
 * product leaves the list only when the reply contains "is deleted". removeAt then shows
 * FavoriteFragment.thingsRelative once the list is empty. Taps elsewhere on a row go to the
 * OnItemListener.
 */
package com.lanmerix.bazar.Adapters;

import static android.content.ContentValues.TAG;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.lanmerix.bazar.Module.Product;
import com.lanmerix.bazar.R;
import com.lanmerix.bazar.ui.FavoriteFragment;
import com.lanmerix.bazar.ui.HomeFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ProductsFavAdapter extends RecyclerView.Adapter<ProductsFavAdapter.indicatorViewHolder> {

    /**
     * Held by reference and shrunk in place by removeAt, so the caller's list loses the same
     * products.
     */
    private ArrayList<Product> productArrayList;
    private Context context;
    private OnItemListener onItemListener;

    public ProductsFavAdapter(Context context, ArrayList<Product> productArrayList, OnItemListener onItemListener) {
        this.context = context;
        this.productArrayList = productArrayList;
        this.onItemListener = onItemListener;
    }

    @NonNull
    @Override
    public indicatorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        @SuppressLint("InflateParams") View listItem = layoutInflater.inflate(R.layout.favorite_list, null, false);

        return new indicatorViewHolder(listItem, onItemListener);
    }

    @Override
    public void onBindViewHolder(@NonNull final indicatorViewHolder holder, final int position) {
        final Product product = productArrayList.get(position);
        holder.product_title.setText(product.getProductTitle());
        holder.product_category.setText(product.getProductCategory());

        // A price that reads "0.00", "0,00", "0" or empty hides its view. For example, "25000" is
        // shown as "25000 IQD". Both branches set visibility because holders are recycled.
        if (product.getProductPrice().equals("0.00") || product.getProductPrice().equals("0,00") ||
                product.getProductPrice().equals("0") || product.getProductPrice().isEmpty()) {
            holder.product_priceIQD.setVisibility(View.GONE);
        } else {
            holder.product_priceIQD.setVisibility(View.VISIBLE);
            holder.product_priceIQD.setText(product.getProductPrice() + " IQD");
        }

        if (product.getProductPriceUS().equals("0.00") || product.getProductPriceUS().equals("0,00") ||
                product.getProductPriceUS().equals("0") || product.getProductPriceUS().isEmpty()) {
            holder.product_priceUS.setVisibility(View.GONE);
        } else {
            holder.product_priceUS.setVisibility(View.VISIBLE);
            holder.product_priceUS.setText("$" + product.getProductPriceUS());
        }

        //Setting the image using glide.
        Glide.with(context).load(product.getProductImage())
                .placeholder(R.drawable.camera_back)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(holder.product_image);

        // A new listener is attached on every bind, replacing the one from the holder's previous
        // row. It captures the holder rather than the bound position, so it always acts on the row
        // the holder currently shows.
        holder.removeFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Positions shift after removals, so use the current one
                int currentPosition = holder.getAdapterPosition();
                if (currentPosition == RecyclerView.NO_POSITION) {
                    return;
                }
                // The preferences are read at the moment of the tap, so the currently stored ID is
                // sent. If none is stored, an empty string is sent.
                SharedPreferences sharedPreferences = context.getSharedPreferences("userInfo",
                        Context.MODE_PRIVATE);
                String userID = sharedPreferences.getString("firebaseUID", "");
                // The Product object is passed along so that the response handler can find the row
                // again through equals, which the list's contains and indexOf use.
                removeFavorite(HomeFragment.user, HomeFragment.key, userID, productArrayList.get(currentPosition).getProductID(), productArrayList.get(currentPosition));
            }
        });
    }

    /**
     * Removes the product at the given position and animates only that one row. A position outside
     * the list makes remove throw IndexOutOfBoundsException.
     */
    public void removeAt(int position) {
        productArrayList.remove(position);
        notifyItemRemoved(position);

        // Shows the fragment's empty-state view when the last favorite is removed. Nothing in this
        // adapter hides it again.
        if (getItemCount() == 0) {
            FavoriteFragment.thingsRelative.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return productArrayList.size();
    }

    private void removeFavorite(final String user, final String key, final String userID,
                                final String product_id, final Product product) {
        // A new request is built for each removal. Its arguments are final so the anonymous
        // listeners and getParams can capture them, and Volley calls getParams when it builds the
        // POST body.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, HomeFragment.URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Success is detected only by the substring "is deleted" in the raw body.
                        // Any other reply leaves the row in place. Earlier removals may have moved
                        // the row since the tap, so it is looked up by its product.
                        if (response.contains("is deleted") && productArrayList.contains(product)) {
                            removeAt(productArrayList.indexOf(product));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or server error, only a debug log is written. The row stays in the
                // list and the user sees nothing.
                Log.d(TAG, "onErrorResponse: Error ", error.getCause());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // These are the form fields of the POST: removeProductWishList carries the user's
                // ID and product_id names the favorite to drop.
                Map<String, String> params = new HashMap<>();
                params.put("username", user);
                params.put("key", key);
                params.put("product_id", product_id);
                params.put("removeProductWishList", userID);
                return params;
            }
        };

        // Removals go through the one request queue that the screens share.
        HomeFragment.queue(context).add(stringRequest);
    }

    /**
     * Caches the card views and the removeFav control once per inflated row. Whole-row taps go to
     * the listener, while removeFav gets its own listener in onBindViewHolder.
     */
    class indicatorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView product_title;
        ImageView product_image;
        TextView product_category;
        TextView product_priceIQD;
        TextView product_priceUS;
        RelativeLayout removeFav;
        OnItemListener onItemListener;

        indicatorViewHolder(View itemView, OnItemListener onItemListener) {
            super(itemView);

            //Initialize the views
            product_title = itemView.findViewById(R.id.productNameFav);
            product_image = itemView.findViewById(R.id.productImageFav);
            product_category = itemView.findViewById(R.id.categoryFav);
            product_priceIQD = itemView.findViewById(R.id.product_priceIQD);
            product_priceUS = itemView.findViewById(R.id.product_priceUS);
            removeFav = itemView.findViewById(R.id.removeFav);
            this.onItemListener = onItemListener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Handles taps on the row outside removeFav, which has its own click listener, and
            // reports the position at the time of the tap.
            onItemListener.OnItemClick(getAdapterPosition());
        }
    }

    /**
     * Implemented by the favorites screen, which receives the tapped row's position in the same
     * list.
     */
    public interface OnItemListener {
        void OnItemClick(int position);
    }
}
