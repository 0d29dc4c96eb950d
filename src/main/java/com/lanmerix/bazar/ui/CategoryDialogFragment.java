package com.lanmerix.bazar.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import com.lanmerix.bazar.R;

/**
 * Lets the user pick a category: the main categories first, then one level of children per tap.
 * A leaf ends the choice through categorySelectedListener.onCategorySelected(name, id); the
 * toolbar's back icon goes one level up.
 */
public class CategoryDialogFragment extends DialogFragment implements ShowAllCategoriesFragment.ShowAllCategoriesFragmentListener {
    /**
     * The dialog's toolbar. The category lists set its title and back icon when they resume.
     */
    public static Toolbar actionBar;
    public CategorySelectedListener categorySelectedListener;

    public interface CategorySelectedListener {
        void onCategorySelected(String name, String id);
    }

    public void setCategorySelectedListener(CategorySelectedListener categorySelectedListener) {
        this.categorySelectedListener = categorySelectedListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_category_dialog, container, false);
        actionBar = view.findViewById(R.id.dialogToolbar);
        actionBar.setNavigationOnClickListener(v -> getChildFragmentManager().popBackStack());
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.categoryContainer, new ShowAllCategoriesFragment())
                    .commit();
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onButtonPressed(Bundle bundle) {
        SubCategoriesFragment subCategoriesFragment = new SubCategoriesFragment();
        subCategoriesFragment.setArguments(bundle);
        getChildFragmentManager().beginTransaction()
                .replace(R.id.categoryContainer, subCategoriesFragment)
                .addToBackStack(null)
                .commit();
    }
}
