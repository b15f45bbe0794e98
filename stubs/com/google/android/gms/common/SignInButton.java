// Stand-in for the Google sign-in button: a frame showing a "Sign in" text, used from XML.
package com.google.android.gms.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class SignInButton extends FrameLayout {

    public static final int SIZE_WIDE = 1;

    private final TextView label;

    public SignInButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        label = new TextView(context);
        label.setText("Sign in");
        label.setGravity(Gravity.CENTER);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setClickable(true);
    }

    public void setSize(int size) {
        // Size only sets a minimum width here (160dp for SIZE_WIDE), with none of the library's
        // restyling.
        label.setMinWidth(size == SIZE_WIDE ? (int) (160 * getResources().getDisplayMetrics().density) : 0);
    }
}
