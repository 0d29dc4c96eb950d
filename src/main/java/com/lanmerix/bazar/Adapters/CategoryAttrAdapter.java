/*
 * Shows one text input per category attribute, with the attribute's label as the hint, and writes
 * whatever the user types straight back into the matching CategoryAttributes object. Each holder
 * remembers the attribute it is currently bound to. A single TextWatcher, added when the holder is
 * created, updates that object. As a result, the list given to the constructor ends up holding the
 * entered values for the caller to read.
 */
package com.lanmerix.bazar.Adapters;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmerix.bazar.Module.CategoryAttributes;
import com.lanmerix.bazar.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;

public class CategoryAttrAdapter extends RecyclerView.Adapter<CategoryAttrAdapter.indicatorViewHolder> {

    private Context context;
    private ArrayList<CategoryAttributes> categoryAttributesArrayList;

    public CategoryAttrAdapter(Context context, ArrayList<CategoryAttributes> categoryAttributesArrayList) {
        this.context = context;
        this.categoryAttributesArrayList = categoryAttributesArrayList;
    }

    @NonNull
    @Override
    public indicatorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.category_attr_list,
                null, false);
        return new indicatorViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull indicatorViewHolder holder, int position) {
        CategoryAttributes categoryAttributes = categoryAttributesArrayList.get(position);
        holder.categoryAttrLayout.setHint(categoryAttributes.getAttr_text());
        // A recycled row shows this attribute's own typed value, not the text it held before.
        holder.categoryAttributes = categoryAttributes;
        // setText triggers the watcher, so the holder must point at this attribute first; in the
        // other order the attribute previously shown in this row would be overwritten with this
        // one's value.
        holder.attr.setText(categoryAttributes.getAttr_value());
    }
    @Override
    public int getItemCount() {
        return categoryAttributesArrayList.size();
    }

    class indicatorViewHolder extends RecyclerView.ViewHolder {
        TextInputEditText attr;
        TextInputLayout categoryAttrLayout;
        CategoryAttributes categoryAttributes;
        indicatorViewHolder(@NonNull View itemView) {
            super(itemView);
            // What is typed into the edit field is kept on the attribute the row is bound to.
            attr = itemView.findViewById(R.id.categoryAttrEdt);
            categoryAttrLayout = itemView.findViewById(R.id.categoryAttrLayout);
            // The watcher is added once per holder, not per bind, so rebinding never stacks extra
            // listeners on the same field.
            attr.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Each edit replaces the stored value with the whole current text of the field
                    // rather than appending to it.
                    categoryAttributes.setAttr_value(s.toString());
                }
            });
        }
    }
}
