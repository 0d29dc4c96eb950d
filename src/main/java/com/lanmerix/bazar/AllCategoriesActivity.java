package com.lanmerix.bazar;

import androidx.recyclerview.widget.RecyclerView;

import com.lanmerix.bazar.Adapters.AllCategoriesAdapter;

import java.util.Map;

/**
 * Lists every main category with its icon. A tap does what a home tile does, as in
 * SubCategoryActivity.
 */
public class AllCategoriesActivity extends SubCategoryActivity implements AllCategoriesAdapter.OnItemListener {
    @Override
    RecyclerView.Adapter<?> createAdapter() {
        getSupportActionBar().setTitle(R.string.allCategories);
        return new AllCategoriesAdapter(this, categoryIconsArrayList, this);
    }

    @Override
    Map<String, String> categoriesRequest() {
        return Map.of("getMainCategory", "1", "language_id", lang);
    }
}
