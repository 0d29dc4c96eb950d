// Stand-in for the MaterialSearchView library (com.miguelcatalan.materialsearchview): a search bar
// laid over the toolbar, hidden until opened (showSearch or the menu item given to setMenuItem).
// The keyboard's search/done/enter action calls OnQueryTextListener.onQueryTextSubmit, every edit
// calls onQueryTextChange. There is no voice button.
package com.miguelcatalan.materialsearchview;

import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MaterialSearchView extends FrameLayout {

    public interface OnQueryTextListener {
        boolean onQueryTextSubmit(String query);

        boolean onQueryTextChange(String newText);
    }

    private final LinearLayout searchBar;
    private final EditText searchText;
    private OnQueryTextListener listener;
    private boolean voice;

    public MaterialSearchView(Context context) {
        this(context, null);
    }

    public MaterialSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        searchBar = new LinearLayout(context);
        searchBar.setOrientation(LinearLayout.HORIZONTAL);
        searchBar.setGravity(Gravity.CENTER_VERTICAL);
        TypedValue primary = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.colorPrimary, primary, true)) {
            searchBar.setBackgroundColor(primary.data);
        }
        searchBar.setVisibility(GONE);

        ImageButton back = new ImageButton(context);
        back.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        back.setBackgroundColor(0);
        back.setColorFilter(0xFFFFFFFF);
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeSearch();
            }
        });
        searchBar.addView(back, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));

        searchText = new EditText(context);
        searchText.setSingleLine(true);
        searchText.setInputType(InputType.TYPE_CLASS_TEXT);
        searchText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchText.setBackgroundColor(0);
        searchText.setTextColor(0xFFFFFFFF);
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean enter = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
                if (enter && event.getAction() != KeyEvent.ACTION_DOWN) {
                    return true;
                }
                if (enter || actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
                    submit();
                    return true;
                }
                return false;
            }
        });
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (listener != null) listener.onQueryTextChange(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        searchBar.addView(searchText, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));

        addView(searchBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Sets the text cursor drawable of the search field (API 29+; ignored below). */
    public void setCursorDrawable(int drawableRes) {
        if (Build.VERSION.SDK_INT >= 29) {
            searchText.setTextCursorDrawable(drawableRes);
        }
    }

    /** There is no voice button here; the flag is only kept. */
    public void showVoice(boolean show) {
        voice = show;
    }

    public void showSearch(boolean animate) {
        if (isSearchOpen()) return;
        searchBar.setVisibility(VISIBLE);
        if (animate) {
            searchBar.setAlpha(0f);
            searchBar.animate().alpha(1f).setDuration(200).start();
        }
        searchText.requestFocus();
    }

    /**
     * In this stub the typed text is kept when the bar closes, while the library's closeSearch
     * also clears the text.
     */
    public void closeSearch() {
        searchBar.setVisibility(GONE);
        searchText.clearFocus();
        inputMethodManager().hideSoftInputFromWindow(searchText.getWindowToken(), 0);
    }

    public boolean isSearchOpen() {
        return searchBar.getVisibility() == VISIBLE;
    }

    /** Shows the soft keyboard: for the search field when the bar is open, else for the given view. */
    public void showKeyboard(View view) {
        final View target = isSearchOpen() ? searchText : view;
        target.requestFocus();
        target.post(new Runnable() {
            @Override
            public void run() {
                inputMethodManager().showSoftInput(target, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }

    public void setOnQueryTextListener(OnQueryTextListener listener) {
        this.listener = listener;
    }

    /** Sets the search text (calling onQueryTextChange) and, when submit is true, submits it. */
    public void setQuery(CharSequence query, boolean submit) {
        searchText.setText(query);
        if (query != null) searchText.setSelection(searchText.length());
        if (submit) submit();
    }

    /** Tapping the item opens the search bar. */
    public void setMenuItem(MenuItem item) {
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                showSearch(true);
                return true;
            }
        });
    }

    /**
     * This stub submits even an empty query and ignores the listener's return value. The library
     * skips blank queries and closes the bar when onQueryTextSubmit returns false.
     */
    private void submit() {
        if (listener != null) listener.onQueryTextSubmit(searchText.getText().toString());
        inputMethodManager().hideSoftInputFromWindow(searchText.getWindowToken(), 0);
    }

    private InputMethodManager inputMethodManager() {
        return (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
