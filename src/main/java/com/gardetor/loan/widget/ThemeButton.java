/*
 * Adds no behaviour to Button; its two-argument constructor lets layouts inflate it by name.
 */
package com.gardetor.loan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/** The app's themed button; styling comes from the layout. */
public class ThemeButton extends Button {

    public ThemeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
