/*
 * Shows category tiles with a name and round icon and turns a tap into navigation. The tile at
 * index 4 is relabelled as a more-categories tile and opens AllCategoriesActivity. Any other tap
 * calls loadsubCategory, which posts the user, key, category id and language id to
 * HomeFragment.URL on the queue obtained from HomeFragment. When the answer arrives, the category
 * opens either in MainActivity or in SubCategoryActivity, both with categoryID and categoryName
 * extras. The user and key are read from HomeFragment's static members at tap time, so they must
 * already be set when a tile is tapped.
 */
package com.lanmerix.bazar.Adapters;

import static android.content.ContentValues.TAG;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.lanmerix.bazar.AllCategoriesActivity;
import com.lanmerix.bazar.MainActivity;
import com.lanmerix.bazar.Module.CategoryIcons;
import com.lanmerix.bazar.R;
import com.lanmerix.bazar.SubCategoryActivity;
import com.lanmerix.bazar.ui.HomeFragment;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CategoryIconsAdapter extends RecyclerView.Adapter<CategoryIconsAdapter.indicatorViewHolder> {

    private Context context;
    private ArrayList<CategoryIcons> categoryIconsArrayList;
    /**
     * Language id sent with the request; it is reassigned on every tap before use, so this
     * starting value is never what gets sent.
     */
    String lang = "1";

    public CategoryIconsAdapter(Context context, ArrayList<CategoryIcons> categoryIconsArrayList) {
        this.context = context;
        this.categoryIconsArrayList = categoryIconsArrayList;
    }

    @NonNull
    @Override
    public indicatorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.category_icons,
                null, false);
        return new indicatorViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull indicatorViewHolder holder, int position) {
        CategoryIcons list = categoryIconsArrayList.get(position);
        holder.category_title.setText(list.getCategoryName());
        Glide.with(context).load(list.getCategoryIcon()).dontAnimate().into(holder.logo);
        // The fifth tile links to the full category list
        if (position == 4) {
            holder.category_title.setText(context.getResources().getString(R.string.moreCategories));
            Glide.with(context).load(context.getResources().getDrawable(R.drawable.all_category)).dontAnimate().into(holder.logo);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the index captured when this row was bound, not looked up at click
                // time.
                if (position == 4) {
                    context.startActivity(new Intent(context, AllCategoriesActivity.class));

                } else {
                    // A saved value of en maps to language id 2; any other saved value, or no
                    // saved value, maps to 1.
                    SharedPreferences pref = context.getSharedPreferences("Language", Context.MODE_PRIVATE);
                    String savedLang = pref.getString("lang", "1");
                    lang = "1";
                    if (savedLang.equals("en")) {
                        lang = "2";
                    }
                    Intent mainIntent = new Intent(context, MainActivity.class);
                    Intent subCategoryIntent = new Intent(context, SubCategoryActivity.class);
                    String categoryNo = categoryIconsArrayList.get(position).getCategoryNo();
                    String categoryName = categoryIconsArrayList.get(position).getCategoryName();
                    // Both intents are built here and handed over, so the response callback only
                    // adds extras and picks which one to start.
                    loadsubCategory(HomeFragment.user, HomeFragment.key, lang, categoryNo, categoryName, mainIntent, subCategoryIntent);
                }

            }
        });
    }
    /**
     * Returns at once; the chosen activity starts only after the server answers, and on a network
     * error nothing is started.
     */
    public void loadsubCategory(final String user, final String key, final String lang, final String categoryID, final String name, Intent mainIntent, Intent subCategoryIntent) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, HomeFragment.URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Any response whose text contains [] counts as having no sub categories. For
                // example, a body of [] opens the product list in MainActivity, while a body
                // listing categories opens SubCategoryActivity.
                if (response.contains("[]")) {
                    //Show all Products
                    mainIntent.putExtra("categoryID", categoryID);
                    mainIntent.putExtra("categoryName", name);
                    context.startActivity(mainIntent);
                } else {
                    //Show sub Categories
                    subCategoryIntent.putExtra("categoryID", categoryID);
                    subCategoryIntent.putExtra("categoryName", name);
                    context.startActivity(subCategoryIntent);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The failure is only logged, so the tap then has no visible effect.
                Log.d(TAG, "onErrorResponse: Error ", error.getCause());
            }
        }) {
            @Nullable
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley sends these entries as form fields in the body of the POST request.
                Map<String, String> params = new HashMap<>();
                params.put("username", user);
                params.put("key", key);
                params.put("thiscategoryid", categoryID);
                params.put("language_id", lang);
                return params;
            }
        };
        //adding request to the queue
        HomeFragment.queue(context).add(stringRequest);
    }

    @Override
    public int getItemCount() {
        return categoryIconsArrayList.size();
    }

    class indicatorViewHolder extends RecyclerView.ViewHolder {
        TextView category_title;
        CircleImageView logo;

        indicatorViewHolder(@NonNull View itemView) {
            super(itemView);
            category_title = itemView.findViewById(R.id.category_title);
            logo = itemView.findViewById(R.id.category_logo);
        }
    }
}
