/*
 * Fetches the children of one category from the shop endpoint and lists them with dividers. The
 * list and its adapter share categoryIconsArrayList, which the asynchronous answer fills once. A
 * tap hands the chosen child to CategoryIconsAdapter.loadsubCategory, which picks the next screen.
 * The adapter choice and the request fields sit in createAdapter and categoriesRequest.
 */
package com.lanmerix.bazar;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmerix.bazar.Adapters.CategoryIconsAdapter;
import com.lanmerix.bazar.Adapters.SubCategoryAdapter;
import com.lanmerix.bazar.Module.CategoryIcons;
import com.lanmerix.bazar.Module.SimpleDividerItemDecoration;
import com.lanmerix.bazar.ui.HomeFragment;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.Map;

/**
 * Lists the children of the category in the extras categoryID/categoryName. A child with children
 * opens another SubCategoryActivity, a leaf lists its products in MainActivity.
 */
public class SubCategoryActivity extends AppCompatActivity implements SubCategoryAdapter.OnItemListener {
    ArrayList<CategoryIcons> categoryIconsArrayList = new ArrayList<>();
    RecyclerView.Adapter<?> adapter;
    CategoryIconsAdapter categoryIconsAdapter;
    String lang = "1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_categories);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Any stored language other than "en", or none, keeps language id "1".
        if (getSharedPreferences("Language", MODE_PRIVATE).getString("lang", "1").equals("en")) {
            lang = "2";
        }
        RecyclerView recyclerView = findViewById(R.id.categoriesRecycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this) {
            // The adapters inflate rows without a parent: make each row as wide as the list
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            }
        });
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(this, getColor(R.color.theme_divider), 1));
        // Built before the request is sent, so the answer always finds an adapter to notify.
        adapter = createAdapter();
        recyclerView.setAdapter(adapter);
        // Routes a tap the way the home tiles do
        categoryIconsAdapter = new CategoryIconsAdapter(this, categoryIconsArrayList);
        // The answer is delivered later on the main thread, and the list stays empty until then. A
        // JSONException is only printed, which also leaves the list empty.
        HomeFragment.post(this, categoriesRequest(), response -> {
            try {
                // parseCategories sorts by sort_order, so rows follow that order rather than the
                // order of the answer.
                categoryIconsArrayList.addAll(HomeFragment.parseCategories(new JSONArray(response)));
                adapter.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Sets the title and gives the adapter that lists the categories.
     */
    RecyclerView.Adapter<?> createAdapter() {
        getSupportActionBar().setTitle(getIntent().getStringExtra("categoryName"));
        return new SubCategoryAdapter(this, categoryIconsArrayList, this);
    }

    Map<String, String> categoriesRequest() {
        // Map.of rejects null values, so a missing categoryID extra makes this call throw.
        return Map.of("thiscategoryid", getIntent().getStringExtra("categoryID"), "language_id", lang);
    }

    @Override
    public void OnItemClick(int position) {
        // The adapter's position indexes categoryIconsArrayList, the list its rows were bound
        // from.
        CategoryIcons category = categoryIconsArrayList.get(position);
        // Both target intents go along, MainActivity for a leaf and SubCategoryActivity for a
        // deeper level. The call also passes HomeFragment's static API user and key and this
        // screen's language id.
        categoryIconsAdapter.loadsubCategory(HomeFragment.user, HomeFragment.key, lang, category.getCategoryNo(),
                category.getCategoryName(), new Intent(this, MainActivity.class), new Intent(this, SubCategoryActivity.class));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
