/*
 * Shows one lower level of the category picker: the children of the category named in the
 * fragment's arguments. onCreateView reads "categoryID" and "categoryName" from the arguments,
 * sets up the list and posts a request with that id. The reply is parsed, sorted by numeric sort
 * order and shown with a layout animation. Tapping a row posts the same kind of request for the
 * tapped child. A childless reply finishes the pick through the dialog, and any other reply passes
 * a bundle up through ShowAllCategoriesFragmentListener to open a further level. onResume sets the
 * back icon and the title from categoryName.
 */
package com.lanmerix.bazar.ui;

import static android.content.ContentValues.TAG;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lanmerix.bazar.Adapters.SubCategoryAdapter;
import com.lanmerix.bazar.Module.CategoryIcons;
import com.lanmerix.bazar.Module.SimpleDividerItemDecoration;
import com.lanmerix.bazar.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Row taps from SubCategoryAdapter arrive in OnItemClick with the row position.
 */
public class SubCategoriesFragment extends Fragment implements SubCategoryAdapter.OnItemListener {

    RecyclerView recyclerView;
    ArrayList<CategoryIcons> categoryIconsArrayList;
    SubCategoryAdapter subCategoryAdapter;
    /**
     * categoryID and categoryName come from the fragment arguments and stay null when there are
     * none.
     */
    private String categoryID, categoryName, parentID;
    /**
     * Same rule as the top level: "2" only when the saved language is "en", otherwise "1".
     */
    String lang = "1";
    RelativeLayout relativeLayout;

    public SubCategoriesFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_sub_categories, container, false);

        SharedPreferences pref = getActivity().getSharedPreferences("Language", Context.MODE_PRIVATE);

        String savedLang = pref.getString("lang", "1");
        if (savedLang.equals("en")) {
            lang = "2";
        }

        // The keys read here match the ones both OnItemClick methods put into their bundles.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            categoryID = bundle.getString("categoryID");
            categoryName = bundle.getString("categoryName");
        }

        relativeLayout = view.findViewById(R.id.progressRelative);
        recyclerView =  view.findViewById(R.id.subCategoryRecycler);

        //setting the recyclerview
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(getActivity(), getResources().getColor(R.color.theme_secondary_text), 1));

        // A fresh list is handed to the adapter. loadCategories appends to it and refreshes the
        // adapter through runLayoutAnimation.
        categoryIconsArrayList = new ArrayList<>();
        subCategoryAdapter = new SubCategoryAdapter(getActivity(), categoryIconsArrayList, this);
        recyclerView.setAdapter(subCategoryAdapter);
        // categoryID is the parent whose children are listed here. The request runs
        // asynchronously, so the list is still empty when the view is returned.
        loadCategories(HomeFragment.user, HomeFragment.key, lang, categoryID);

        return view;
    }


    // To show Animation when appending the data to the Recyclerview
    private void runLayoutAnimation(final RecyclerView recyclerView) {
        final Context context = recyclerView.getContext();
        final LayoutAnimationController controller =
                AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation);

        // The order matters here too: install the animation, notify so the rows are rebound on the
        // next layout, then schedule that layout to animate.
        recyclerView.setLayoutAnimation(controller);
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();
    }

    public void loadCategories(final String user, final String key, final String lang_id, final String categoryid) {

        // Shown while the request runs and hidden once the reply has been parsed and sorted.
        relativeLayout.setVisibility(View.VISIBLE);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, HomeFragment.URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {

                            // Parsing the fetched Json String to JSON Array
                            JSONArray jsonArray = new JSONArray(response);

                            // Unlike the top level, no "image" key is read, so these CategoryIcons
                            // get no icon. A missing key throws JSONException and ends the loop
                            // with the entries already added.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject json = jsonArray.getJSONObject(i);

                                String subID = json.getString("category_id");
                                String subName = json.getString("name");
                                String sortOrder = json.getString("sort_order");
                                String parentID = json.getString("parent_id");

                                CategoryIcons icons = new CategoryIcons();
                                icons.setCategoryNo(subID);
                                icons.setCategoryName(subName);
                                icons.setParentID(parentID);
                                icons.setSort(sortOrder);

                                categoryIconsArrayList.add(icons);

                            }

                            // For sorting according to the requested order from the server Database
                            Collections.sort(categoryIconsArrayList, new Comparator<CategoryIcons>() {
                                @Override
                                public int compare(CategoryIcons lhs, CategoryIcons rhs) {
                                    // Both sides are parsed to int. For example, sort_order "3"
                                    // sorts before "12", and ties keep the server's order because
                                    // Collections.sort is stable.
                                    return Integer.compare(Integer.parseInt(lhs.getSort()), Integer.parseInt(rhs.getSort()));
                                }
                            });

                            // Hidden only after the sort, so the overlay stays until the rows are
                            // in their final order.
                            relativeLayout.setVisibility(View.GONE);

                            // To show Animation when appending the data to the Recyclerview
                            runLayoutAnimation(recyclerView);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError err) {
                        // Logs the cause only; the overlay and list keep their current state.
                        Log.d(TAG, "onErrorResponse: Error ", err.getCause());
                    }
                })

        {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("username", user);
                params.put("key", key);
                // thiscategoryid carries the parent id from the arguments. loadsubCategory sends
                // the same key with a child's id to test whether that child has children of its
                // own.
                params.put("thiscategoryid", categoryid);
                params.put("language_id", lang_id);

                return params;
            }

        };

        HomeFragment.queue(getActivity()).add(stringRequest);
    }

    /**
     * Probes the tapped subcategory. A body containing "[]" marks it as a leaf, so it is sent to
     * the dialog's categorySelectedListener and the dialog closes. Otherwise the bundle goes to the
     * parent listener to open another level.
     */
    public void loadsubCategory(final String user, final String key, final String lang_id, final String subCategoryid, final Bundle bundle, final String categoryName) {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, HomeFragment.URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        if (response.contains("[]")) {
                            CategoryDialogFragment parentFragment = (CategoryDialogFragment) getParentFragment();

                            if (parentFragment != null) {
                                parentFragment.categorySelectedListener.onCategorySelected(categoryName, subCategoryid);
                                parentFragment.dismiss();
                            }
                        } else {
                            onButtonPressed(bundle);
                        }

                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError err) {
                        Log.d(TAG, "onErrorResponse: Error ", err.getCause());
                    }
                })

        {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("username", user);
                params.put("key", key);
                params.put("thiscategoryid", subCategoryid);
                params.put("language_id", lang_id);

                return params;
            }

        };

        HomeFragment.queue(getActivity()).add(stringRequest);
    }

    /**
     * position indexes the sorted list. The bundle is used only if the probe in loadsubCategory
     * finds children.
     */
    @Override
    public void OnItemClick(int position) {
        Bundle bundle = new Bundle();
        bundle.putString("categoryID", categoryIconsArrayList.get(position).getCategoryNo());
        bundle.putString("categoryName", categoryIconsArrayList.get(position).getCategoryName());
        loadsubCategory(HomeFragment.user, HomeFragment.key, lang, categoryIconsArrayList.get(position).getCategoryNo(), bundle, categoryIconsArrayList.get(position).getCategoryName());
    }

    /**
     * Uses the listener type declared in ShowAllCategoriesFragment, so one parent handles requests
     * for a new level from either fragment. A parent that doesn't implement it makes the cast
     * throw ClassCastException, and a null parent means nothing opens.
     */
    void onButtonPressed(Bundle bundle) {

        ShowAllCategoriesFragment.ShowAllCategoriesFragmentListener mListener = (ShowAllCategoriesFragment.ShowAllCategoriesFragmentListener) getParentFragment();
        if (mListener != null) {
            mListener.onButtonPressed(bundle);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the back icon and this category's name each time the level resumes. This replaces
        // the top-level icon and title set in ShowAllCategoriesFragment.onResume.
        CategoryDialogFragment.actionBar.setNavigationIcon(R.drawable.back_dialog);
        CategoryDialogFragment.actionBar.setTitle(categoryName);
    }

}
