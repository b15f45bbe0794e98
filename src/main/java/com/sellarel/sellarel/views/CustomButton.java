/*
 * Only the constructor that takes a context and attributes exists, so code cannot create this
 * button from a context alone.
 */
package com.sellarel.sellarel.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * The app's button, inflated from layouts.
 */
public class CustomButton extends AppCompatButton {

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
