/*
 * Shows a list of ProductDetails as rows inflated from product_details_list, each with one name
 * and its value. The list is stored by reference and indexed by position on every bind. The rows
 * only display data and have no click handling.
 */
package com.lanmerix.bazar.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmerix.bazar.Module.ProductDetails;
import com.lanmerix.bazar.R;

import java.util.ArrayList;

public class ProductDetailsAdapter extends RecyclerView.Adapter<ProductDetailsAdapter.MyViewHolder> {

    private ArrayList<ProductDetails> productDetailsList;
    private Context context;

    public ProductDetailsAdapter(Context context, ArrayList<ProductDetails> productDetailsList) {

        this.context = context;
        this.productDetailsList = productDetailsList;


    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View listItem = layoutInflater.inflate(R.layout.product_details_list, null);

        return new MyViewHolder(listItem);

    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
        // Each row shows one pair. Its name and value go into the two text views that the holder
        // found when the row was created.
        ProductDetails productDetails = productDetailsList.get(position);
        holder.detailName.setText(productDetails.getName());
        holder.detailValue.setText(productDetails.getValue());
    }

    @Override
    public int getItemCount() {
        return productDetailsList.size();
    }

    /**
     * Looks up the two text views once per inflated row, so a recycled row only needs new text
     * when it is rebound.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView detailName;
        TextView detailValue;

        private MyViewHolder(View itemView) {
            super(itemView);

            //Initialize the views
            detailName = itemView.findViewById(R.id.detailName);
            detailValue = itemView.findViewById(R.id.detailValue);

        }
    }
}
