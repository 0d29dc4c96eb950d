/*
 * Lists the user's own products with title, category, up to two prices and an image, plus per-row
 * edit and delete buttons. Edit copies the product's fields into an Intent for
 * EditProductActivity. Delete asks for confirmation in a MaterialDialog, then POSTs the username,
 * key and product ID to HomeFragment.URL on the queue from HomeFragment.queue. The row is removed
 * only when the reply contains "Product Deleted", and once the list is empty
 * UserAdsFragment.thingsRelative is made visible.
 */
package com.lanmerix.bazar.Adapters;

import static android.content.ContentValues.TAG;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.lanmerix.bazar.EditProductActivity;
import com.lanmerix.bazar.Module.Product;
import com.lanmerix.bazar.R;
import com.lanmerix.bazar.ui.HomeFragment;
import com.lanmerix.bazar.ui.UserAdsFragment;

import de.mrapp.android.dialog.MaterialDialog;
import de.mrapp.android.dialog.animation.RectangleRevealAnimation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class UserProductsAdapter extends RecyclerView.Adapter<UserProductsAdapter.indicatorViewHolder> {

    private Context context;
    /**
     * Held by reference, so removeAt also removes entries from the list the caller passed in.
     */
    private ArrayList<Product> productArrayList;
    private UserProductsAdapter.OnItemListener onItemListener;


    public UserProductsAdapter(Context mContext, ArrayList<Product> productArrayList, UserProductsAdapter.OnItemListener onItemListener) {
        this.context = mContext;
        this.productArrayList = productArrayList;
        this.onItemListener = onItemListener;
    }

    @Override
    public UserProductsAdapter.indicatorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.user_products_list, null, false);
        return new indicatorViewHolder(view, onItemListener);
    }


    @Override
    public void onBindViewHolder(final UserProductsAdapter.indicatorViewHolder holder, final int position) {

        final Product product = productArrayList.get(position);

        holder.product_title.setText(product.getProductTitle());
        holder.product_category.setText(product.getProductCategory());

        // The IQD price is hidden when the string is exactly "0.00", "0,00", "0" or empty; "1500"
        // shows "1500 IQD", while "0.0" or "00" would still show. A null price throws
        // NullPointerException here because equals is called on it.
        if (!product.getProductPrice().equals("0.00") && !product.getProductPrice().equals("0,00") && !product.getProductPrice().equals("0") && !product.getProductPrice().isEmpty()) {
            holder.product_priceIQD.setVisibility(View.VISIBLE);
            holder.product_priceIQD.setText(product.getProductPrice() + " IQD");
        } else {
            // Both branches set visibility, so a recycled holder never keeps the state left by its
            // previous product.
            holder.product_priceIQD.setVisibility(View.GONE);
        }

        // Same zero test as the IQD price; for example "25" is shown as "$25".
        if (!product.getProductPriceUS().equals("0.00") && !product.getProductPriceUS().equals("0,00") && !product.getProductPriceUS().equals("0") && !product.getProductPriceUS().isEmpty()) {
            holder.product_priceUS.setVisibility(View.VISIBLE);
            holder.product_priceUS.setText("$" + product.getProductPriceUS());
        } else {
            holder.product_priceUS.setVisibility(View.GONE);
        }

        // The placeholder is shown while the image loads, and it also replaces the previous
        // product's image in a recycled holder.
        Glide.with(context)
                .load(product.getProductImage())
                .placeholder(R.drawable.camera_back)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(holder.product_image);


        // Both click listeners are set anew on each bind, replacing those of the holder's previous
        // product.
        holder.removeFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A reveal animation from a zero-sized rectangle at the origin, lasting 500 ms,
                // used both to show and to cancel the dialog.
                RectangleRevealAnimation animation = new RectangleRevealAnimation.Builder(context)
                        .setX(0).setY(0).setWidth(0).setHeight(0).setDuration(500).create();

                final MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
                final MaterialDialog dialog = builder.create();

                builder.setTitle(R.string.areyousure);
                builder.setMessage(R.string.areyousuremessage);
                builder.setShowAnimation(animation);
                builder.setCancelAnimation(animation);
                builder.setButtonTextColor(context.getColor(R.color.colorPrimary));

                builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Positions captured at bind time go stale after earlier rows are removed
                        int currentPosition = holder.getAdapterPosition();
                        if (currentPosition != RecyclerView.NO_POSITION) {
                            // user and key are read from HomeFragment's static fields at the
                            // moment Yes is tapped; the Product object goes with the ID so the
                            // reply can find its row again.
                            removeProduct(HomeFragment.user, HomeFragment.key, productArrayList.get(currentPosition).getProductID(), productArrayList.get(currentPosition));
                        }
                        dialog.dismiss();
                    }
                });

                builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        });

        holder.editP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A row that was removed or is waiting for layout gives NO_POSITION, and the tap
                // is then ignored.
                int currentPosition = holder.getAdapterPosition();
                if (currentPosition == RecyclerView.NO_POSITION) {
                    return;
                }
                Intent intent = new Intent(context, EditProductActivity.class);
                // Every extra is read from the entry at the position the row holds at tap time,
                // not at bind time.
                intent.putExtra("productID", productArrayList.get(currentPosition).getProductID());
                intent.putExtra("productTitle", productArrayList.get(currentPosition).getProductTitle());
                intent.putExtra("productLocation", productArrayList.get(currentPosition).getProductLocation());
                intent.putExtra("productPrice", productArrayList.get(currentPosition).getProductPrice());
                intent.putExtra("productPriceUS", productArrayList.get(currentPosition).getProductPriceUS());
                intent.putExtra("phoneNumber", productArrayList.get(currentPosition).getPhoneNumber());
                intent.putExtra("Lat", productArrayList.get(currentPosition).getLat());
                intent.putExtra("Long", productArrayList.get(currentPosition).getLng());
                intent.putExtra("categoryID", productArrayList.get(currentPosition).getCategoryID());
                intent.putExtra("categoryName", productArrayList.get(currentPosition).getProductCategory());

                intent.putExtra("firebaseUID", productArrayList.get(currentPosition).getFirebaseUID());
                intent.putExtra("firebaseName", productArrayList.get(currentPosition).getFirebaseName());

                intent.putExtra("zoneID",productArrayList.get(currentPosition).getZoneID());

                context.startActivity(intent);
            }
        });

    }

    /**
     * position must be valid for the list; notifyItemRemoved animates only that row and shifts the
     * adapter positions of the rows after it.
     */
    public void removeAt(int position) {
        productArrayList.remove(position);
        notifyItemRemoved(position);
        // When the last product is gone, the shared UserAdsFragment view is shown in place of the
        // empty list.
        if (getItemCount() == 0) {
            UserAdsFragment.thingsRelative.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Nothing changes locally until the reply arrives; product is the row's when Yes was tapped,
     * and its position is looked up when the reply arrives, as earlier removals move rows.
     */
    private void removeProduct(final String user, final String key, final String productID, final Product product) {

        // Form-encoded POST whose body comes from getParams below; the listeners run when Volley
        // delivers the reply.
        StringRequest contactRequest = new StringRequest(
                Request.Method.POST,
                HomeFragment.URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // Success is detected by substring, for a row still listed. Anything else
                        // shows an error toast and keeps the row.
                        if (response.contains("Product Deleted") && productArrayList.contains(product)) {

                            // contains and indexOf use Product.equals. For example, if Yes is
                            // tapped twice before the first reply, both requests are sent; the
                            // second success reply finds the product already gone and shows the
                            // error toast.
                            removeAt(productArrayList.indexOf(product));
                            Toast.makeText(context, context.getResources().getString(R.string.postDeleted), Toast.LENGTH_SHORT).show();

                        } else {
                            Toast.makeText(context, context.getResources().getString(R.string.errorOccured), Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network or HTTP failure is only logged: no toast appears and the row
                        // stays; getCause may be null.
                        Log.d(TAG, "onErrorResponse: " + "Error ", error.getCause());
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls this when it builds the request body; the three values become the
                // username, key and deleteproduct form fields.
                Map<String, String> params = new HashMap<>();
                params.put("username", user);
                params.put("key", key);
                params.put("deleteproduct", productID);
                return params;
            }
        };

        // The request runs asynchronously, so the dialog closes before any reply arrives.
        HomeFragment.queue(context).add(contactRequest);
    }

    @Override
    public int getItemCount() {
        return productArrayList.size();
    }

    class indicatorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        UserProductsAdapter.OnItemListener onItemListener;
        TextView product_title;
        ImageView product_image;
        TextView product_category;
        TextView product_priceIQD;
        TextView product_priceUS;
        RelativeLayout editP;
        RelativeLayout removeFav;

        indicatorViewHolder(View itemView, UserProductsAdapter.OnItemListener onItemListener) {
            super(itemView);

            product_title = itemView.findViewById(R.id.productNameFav);
            product_image = itemView.findViewById(R.id.productImageFav);
            product_category = itemView.findViewById(R.id.categoryFav);
            product_priceIQD = itemView.findViewById(R.id.product_priceIQD);
            product_priceUS = itemView.findViewById(R.id.product_priceUS);
            editP = itemView.findViewById(R.id.editP);
            removeFav = itemView.findViewById(R.id.removeFav);

            this.onItemListener = onItemListener;
            // A tap on the row outside the edit and delete buttons goes to onClick below.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The listener receives -1 if the row was removed or is waiting for layout.
            onItemListener.OnItemClick(getAdapterPosition());
        }


    }

    /**
     * Callback for taps on a whole row; position is the row's adapter position.
     */
    public interface OnItemListener {
        void OnItemClick(int position);
    }

}
