/*
 * Sets up an AutoCompleteTextView as a one-line search field with a hint, suggestions from the
 * first character and a density-scaled minimum width.
 */
package ru.garsalin.parkpatriot.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import ru.garsalin.parkpatriot.R;

/**
 * The search box of the action bar: a text field that suggests from a filterable adapter.
 */
public class AutoCompleteSearchView extends AutoCompleteTextView {

    public AutoCompleteSearchView(Context context) {
        this(context, null);
    }

    public AutoCompleteSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHint(R.string.search);
        setSingleLine();
        // Suggestions start after one typed character; the minimum width is 160 dp, for example
        // 320 pixels at density 2.0.
        setThreshold(1);
        setMinWidth((int) (160 * context.getResources().getDisplayMetrics().density));
    }

    /**
     * Keeps the typed text when a suggestion is picked, as a search view's text field does.
     */
    @Override
    protected void replaceText(CharSequence text) {
    }
}
