/*
 * Applies the saved language before the layout is inflated, ties the drawer toggle to the toolbar,
 * and sends every drawer choice through onNavigationItemSelected. That method builds a new
 * fragment and replaces the container with it. On first creation the activity picks a menu item
 * itself: position 1 when a categoryID extra is present, otherwise position 0. The search view is
 * closed and hidden whenever a screen other than search is chosen.
 */
package com.lanmerix.bazar;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.navigation.NavigationView;
import com.lanmerix.bazar.ui.AddProductsFragment;
import com.lanmerix.bazar.ui.FavoriteFragment;
import com.lanmerix.bazar.ui.HomeFragment;
import com.lanmerix.bazar.ui.MessagesFragment;
import com.lanmerix.bazar.ui.SearchFragment;
import com.lanmerix.bazar.ui.SettingsFragment;
import com.lanmerix.bazar.ui.UserAdsFragment;
import com.miguelcatalan.materialsearchview.MaterialSearchView;

import java.util.Locale;

/**
 * The launcher: a drawer whose items swap the screen in nav_host_fragment, under a toolbar with
 * the search view laid over it. Started with the extra categoryID, it opens SearchFragment, which
 * reads the category from this activity's intent.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    DrawerLayout drawer;
    NavigationView navigationView;
    MaterialSearchView searchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before super.onCreate and setContentView so the inflated views use strings from
        // the chosen locale.
        applyLanguage();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawer = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        searchView = findViewById(R.id.search_view);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // Makes the toolbar icon match whether the drawer is open or closed.
        toggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);
        // When the activity is recreated, the fragment manager restores the screen that was shown,
        // so nothing is selected again.
        if (savedInstanceState == null) {
            // A leaf category opened from a tile lists its products in the search screen
            int index = getIntent().getStringExtra("categoryID") != null ? 1 : 0;
            onNavigationItemSelected(navigationView.getMenu().getItem(index));
        }
    }

    /**
     * Applies the stored language ("ku" Kurdish by default, "en" the Arabic one) to the
     * resources, as SettingsFragment does when it is changed.
     */
    private void applyLanguage() {
        // "ku" is used when no language has been stored.
        Locale locale = new Locale(getSharedPreferences("Language", MODE_PRIVATE).getString("lang", "ku"));
        Locale.setDefault(locale);
        // Copies the current configuration so that only the locale changes.
        Configuration configuration = new Configuration(getResources().getConfiguration());
        configuration.setLocale(locale);
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        Fragment fragment;
        int id = item.getItemId();
        if (id == R.id.nav_search) {
            fragment = new SearchFragment();
            // With a categoryID extra, no arguments are set and the fragment reads the category
            // from the intent. Because the extra stays on the intent, choosing search from the
            // drawer later opens the same category again.
            if (getIntent().getStringExtra("categoryID") == null) {
                Bundle arguments = new Bundle();
                arguments.putString("action", "search");
                fragment.setArguments(arguments);
            }
        } else if (id == R.id.nav_favorites) {
            fragment = new FavoriteFragment();
        } else if (id == R.id.nav_messages) {
            fragment = new MessagesFragment();
        } else if (id == R.id.nav_add) {
            fragment = new AddProductsFragment();
        } else if (id == R.id.nav_my_ads) {
            fragment = new UserAdsFragment();
        } else if (id == R.id.nav_settings) {
            fragment = new SettingsFragment();
        } else {
            // Any id not matched above, home included, falls back to HomeFragment.
            fragment = new HomeFragment();
        }
        if (!(fragment instanceof SearchFragment)) {
            searchView.closeSearch();
            searchView.setVisibility(View.GONE);
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace removes the previous fragment and nothing is added to the back stack, so back
        // leaves the activity instead of returning to the previous screen.
        transaction.replace(R.id.nav_host_fragment, fragment);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.commit();
        // Marks the item as chosen in the drawer, also when the first selection is made from code.
        item.setChecked(true);
        getSupportActionBar().setTitle(item.getTitle());
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first and only then goes to the default behaviour.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }
}
