/*
 * Shows the top level of a category picker inside CategoryDialogFragment and lets the user drill
 * down from it. onCreateView sets up the list and posts one request for the main categories. The
 * reply is parsed into CategoryIcons, sorted by numeric sort order and shown with a layout
 * animation. A tap posts a second request for the tapped category's children: a childless reply
 * ends the pick through the dialog's categorySelectedListener, and any other reply hands a bundle
 * to the parent fragment to open the next level. The language id, list, adapter and progress view
 * are fields set in onCreateView that the callbacks read later, so a request depends on
 * onCreateView having run.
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
import com.lanmerix.bazar.Adapters.AllCategoriesNoImageAdapter;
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
 * Implements the adapter's click callback, so row taps arrive in OnItemClick with the row
 * position.
 */
public class ShowAllCategoriesFragment extends Fragment implements AllCategoriesNoImageAdapter.OnItemListener  {
    RecyclerView recyclerView;
    ArrayList<CategoryIcons> categoryIconsArrayList;
    AllCategoriesNoImageAdapter allCategoriesAdapter;
    /**
     * Language id sent to the server. It stays "1" unless the saved preference is exactly "en", in
     * which case onCreateView sets it to "2".
     */
    String lang = "1";
    RelativeLayout relativeLayout;

    /**
     * Implemented by the parent fragment. This fragment and SubCategoriesFragment both cast
     * getParentFragment to this type to ask for the next level, passing a bundle with "categoryID"
     * and "categoryName".
     */
    public interface ShowAllCategoriesFragmentListener {
        void onButtonPressed(Bundle bundle);
    }

    public ShowAllCategoriesFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_show_all_categories, container, false);

        // The title is set here and again in onResume, so it is right on first display and also
        // when the user comes back to this level.
        CategoryDialogFragment.actionBar.setTitle(R.string.allCategories);
        // Reads the "lang" key from the "Language" preferences. The default "1" is not "en", so a
        // missing value leaves lang at "1".
        SharedPreferences pref = getActivity().getSharedPreferences("Language", Context.MODE_PRIVATE);
        String savedLang = pref.getString("lang", "1");

        if (savedLang.equals("en")) {
            lang = "2";
        }

        relativeLayout = view.findViewById(R.id.progressRelative);
        recyclerView =  view.findViewById(R.id.subCategoryRecycler);

        // A fresh list is made on every view creation and the same list object is passed to the
        // adapter below. The response callback fills it later and then calls notifyDataSetChanged
        // through runLayoutAnimation.
        categoryIconsArrayList  = new ArrayList<>();

        recyclerView.hasFixedSize();
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(getActivity(), getResources().getColor(R.color.theme_secondary_text), 1));
        allCategoriesAdapter = new AllCategoriesNoImageAdapter(getActivity(), categoryIconsArrayList, this);
        recyclerView.setAdapter(allCategoriesAdapter);

        // Starts the asynchronous fetch. onCreateView returns at once, and the list stays empty
        // until the reply arrives.
        allCategories(HomeFragment.user, HomeFragment.key, lang);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the navigation icon because this is the top level. SubCategoriesFragment sets a
        // back icon in its own onResume, so returning here has to remove it.
        CategoryDialogFragment.actionBar.setNavigationIcon(null);
        CategoryDialogFragment.actionBar.setTitle(R.string.allCategories);
    }

    /**
     * position indexes categoryIconsArrayList after sorting, so it points at the entry the sort
     * placed on that row. The bundle keys are the ones SubCategoriesFragment reads from its
     * arguments.
     */
    @Override
    public void OnItemClick(int position) {
        Bundle bundle = new Bundle();
        bundle.putString("categoryID", categoryIconsArrayList.get(position).getCategoryNo());
        bundle.putString("categoryName", categoryIconsArrayList.get(position).getCategoryName());
        loadsubCategory(HomeFragment.user, HomeFragment.key, lang, categoryIconsArrayList.get(position).getCategoryNo(), bundle, categoryIconsArrayList.get(position).getCategoryName());
    }

    // For showing the list of all main categories
    private void allCategories(final String user, final String key, final String lang_id) {

        // Shows the progress overlay while the request runs. It is hidden only after the reply has
        // been parsed and sorted.
        relativeLayout.setVisibility(View.VISIBLE);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, HomeFragment.URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Parsing the fetched Json String to JSON Array
                            JSONArray jsonArray = new JSONArray(response);

                            // Each element must carry all five keys read below. getString throws
                            // JSONException for a missing key, which ends the loop, keeps the
                            // entries already added and skips the sort and the refresh.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject json = jsonArray.getJSONObject(i);

                                String subID = json.getString("category_id");
                                String subName = json.getString("name");
                                String subImage = json.getString("image");
                                String sortOrder = json.getString("sort_order");
                                String parentID = json.getString("parent_id");

                                CategoryIcons icons = new CategoryIcons();
                                icons.setCategoryNo(subID);
                                icons.setCategoryName(subName);
                                // The icon address is a fixed base URL with the element's "image"
                                // value appended.
                                icons.setCategoryIcon("http://shop.example/image/" + subImage);
                                icons.setParentID(parentID);
                                icons.setSort(sortOrder);

                                // Entries are appended to whatever the list already holds; nothing
                                // clears it here.
                                categoryIconsArrayList.add(icons);

                            }

                            // For sorting according to the requested order from the server Database
                            Collections.sort(categoryIconsArrayList, new Comparator<CategoryIcons>() {
                                @Override
                                public int compare(CategoryIcons lhs, CategoryIcons rhs) {
                                    // Sort values are compared as integers, not as strings. For
                                    // example, "2" sorts before "10", whereas string order would
                                    // put "10" first. Collections.sort is stable, so entries with
                                    // equal sort_order keep the order the server sent.
                                    return Integer.compare(Integer.parseInt(lhs.getSort()), Integer.parseInt(rhs.getSort()));
                                }
                            });

                            // The overlay is hidden only after parsing and sorting finish, so it
                            // covers the list until the final order is known.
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
                        // Logs only the cause of the Volley error, using the TAG imported from
                        // ContentValues; the list is left as it was.
                        Log.d(TAG, "onErrorResponse: Error ", err.getCause());
                    }
                })

        {

            // Volley sends these pairs as the form body of the POST. Setting getMainCategory to
            // "1" sets this request apart from the child lookup in loadsubCategory, which sends
            // thiscategoryid instead.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("username", user);
                params.put("key", key);
                params.put("getMainCategory", "1");
                params.put("language_id", lang_id);
                return params;
            }

        };

        // To add this request to Requestque to process it asynchronous
        HomeFragment.queue(getActivity()).add(stringRequest);
    }

    /**
     * Asks the server for the children of the tapped category. A body containing "[]" anywhere
     * counts as having no children: the category is handed to the dialog's categorySelectedListener
     * and the dialog closes. Any other body opens the next level through onButtonPressed.
     */
    public void loadsubCategory(final String user, final String key, final String lang_id, final String subCategoryid, final Bundle bundle, final String categoryName) {

        // No progress overlay is shown for this probe, so the tap gets no visible feedback until
        // the reply arrives.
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
                // SubCategoriesFragment uses the same key to load a category's children. The probe
                // therefore asks the same question that the next level's list request will ask.
                params.put("thiscategoryid", subCategoryid);
                params.put("language_id", lang_id);

                return params;
            }

        };

        HomeFragment.queue(getActivity()).add(stringRequest);
    }

    // To show Animation when appending the data to the Recyclerview
    private void runLayoutAnimation(final RecyclerView recyclerView) {
        final Context context = recyclerView.getContext();
        final LayoutAnimationController controller =
                AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation);

        // The controller is installed first. The adapter is then notified so the next layout pass
        // rebinds the rows, and scheduleLayoutAnimation makes that pass animate them.
        recyclerView.setLayoutAnimation(controller);
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();

    }

    /**
     * The parent fragment must implement ShowAllCategoriesFragmentListener, or the cast throws.
     * With no parent (the dialog was closed before the reply came), nothing opens.
     */
    void onButtonPressed(Bundle bundle) {

        ShowAllCategoriesFragmentListener mListener = (ShowAllCategoriesFragmentListener) getParentFragment();
        if (mListener != null) {
            mListener.onButtonPressed(bundle);
        }
    }
}
