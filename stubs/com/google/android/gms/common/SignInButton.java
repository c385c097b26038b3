// Stand-in for Google Play services' SignInButton (real name): a plain clickable frame labelled
// "Sign in", declared in layouts.
package com.google.android.gms.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

public class SignInButton extends FrameLayout {
    public SignInButton(Context context) {
        this(context, null);
    }

    public SignInButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SignInButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TextView label = new TextView(context);
        label.setText("Sign in");
        addView(label);
        setClickable(true);
    }
}
