/*
 * The spinner is created hidden in the constructor, and afterwards only its visibility changes. So
 * start and stop can be called any number of times, in any order.
 */
package com.gardetor.loan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A centered spinner: start() shows it spinning, stop() takes it away.
 */
public class LoadingView extends FrameLayout {

    private ProgressBar progressBar;

    /**
     * Only the two-argument constructor exists, which is the one used for inflation from XML.
     */
    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(View.GONE);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void start() {
        progressBar.setVisibility(View.VISIBLE);
    }

    public void stop() {
        progressBar.setVisibility(View.GONE);
    }
}
