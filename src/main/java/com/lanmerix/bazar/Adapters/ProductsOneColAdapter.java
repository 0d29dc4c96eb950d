/*
 * Shows products one per row from the product_lits_one layout, with the same title, category,
 * price and Glide image binding as ProductsAdapter. Each price is hidden when it reads as zero or
 * is empty, and otherwise shown with its currency mark. Glide crops the image, so the ImageView's
 * scale type is not changed here. Row taps report the adapter position to the OnItemListener given
 * at construction. The list is held by reference and is never changed by this adapter.
 */
package com.lanmerix.bazar.Adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.lanmerix.bazar.Module.Product;
import com.lanmerix.bazar.R;

import java.util.ArrayList;

public class ProductsOneColAdapter extends RecyclerView.Adapter<ProductsOneColAdapter.indicatorViewHolder> {

    /**
     * The caller's list, read by position on each bind and never changed here.
     */
    private ArrayList<Product> productArrayList;
    private Context context;
    private OnItemListener onItemListener;

    public ProductsOneColAdapter(Context context, ArrayList<Product> productArrayList, OnItemListener onItemListener) {
        this.context = context;
        this.productArrayList = productArrayList;
        this.onItemListener = onItemListener;
    }

    @NonNull
    @Override
    public indicatorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        @SuppressLint("InflateParams") View listItem = layoutInflater.inflate(R.layout.product_lits_one, null, false);

        return new indicatorViewHolder(listItem, onItemListener);
    }

    @Override
    public void onBindViewHolder(@NonNull indicatorViewHolder holder, final int position) {
        final Product product = productArrayList.get(position);
        holder.product_title.setText(product.getProductTitle());
        holder.product_category.setText(product.getProductCategory());

        // The zero check compares strings: "0.00", "0,00", "0" and empty hide the view, while
        // "25000" is shown as "25000 IQD". Both branches set visibility so a recycled row does not
        // keep the previous product's state.
        if (product.getProductPrice().equals("0.00") || product.getProductPrice().equals("0,00") ||
                product.getProductPrice().equals("0") || product.getProductPrice().isEmpty()) {
            holder.product_priceIQD.setVisibility(View.GONE);
        } else {
            holder.product_priceIQD.setVisibility(View.VISIBLE);
            holder.product_priceIQD.setText(product.getProductPrice() + " IQD");
        }

        // The US price uses the same rule and keeps the text as given, so "7.5" is shown as "$7.5"
        // without padding to two decimals.
        if (product.getProductPriceUS().equals("0.00") || product.getProductPriceUS().equals("0,00") ||
                product.getProductPriceUS().equals("0") || product.getProductPriceUS().isEmpty()) {
            holder.product_priceUS.setVisibility(View.GONE);
        } else {
            holder.product_priceUS.setVisibility(View.VISIBLE);
            holder.product_priceUS.setText("$" + product.getProductPriceUS());
        }

        // centerCrop makes Glide scale and crop the decoded image to fill the view. The
        // placeholder is shown until the image arrives, followed by a cross-fade.
        Glide.with(context).load(product.getProductImage())
                .centerCrop()
                .placeholder(R.drawable.camera_back)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(holder.product_image);
    }

    @Override
    public int getItemCount() {
        return productArrayList.size();
    }

    /**
     * Finds the title, image, category and both price views once per inflated row, and sends
     * whole-row taps to the listener.
     */
    class indicatorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView product_title;
        ImageView product_image;
        TextView product_category;
        TextView product_priceIQD;
        TextView product_priceUS;
        OnItemListener onItemListener;

        indicatorViewHolder(View itemView, OnItemListener onItemListener) {
            super(itemView);

            //Initialize the views
            product_title = itemView.findViewById(R.id.product_title);
            product_image = itemView.findViewById(R.id.product_image);
            product_category = itemView.findViewById(R.id.product_category);
            product_priceIQD = itemView.findViewById(R.id.product_priceIQD);
            product_priceUS = itemView.findViewById(R.id.product_priceUS);
            this.onItemListener = onItemListener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is read when the tap happens, so it reflects the row's current place in
            // the list.
            onItemListener.OnItemClick(getAdapterPosition());
        }
    }

    /**
     * Implemented by the owning screen, which receives the tapped position and can index the same
     * product list.
     */
    public interface OnItemListener {
        void OnItemClick(int position);
    }
}
