package com.sellarel.sellarel.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

/**
 * The app's text field with suggestions, inflated from layouts.
 */
public class CustomAutoCompleteEditText extends AppCompatAutoCompleteTextView {

    public CustomAutoCompleteEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
