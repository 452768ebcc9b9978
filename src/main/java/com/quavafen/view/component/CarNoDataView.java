package com.quavafen.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The "nothing loaded" view: a hint and a refresh button.
 */
public class CarNoDataView extends LinearLayout {

    private Button refreshButton;

    public CarNoDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        TextView hint = new TextView(context);
        hint.setText("网络不给力，请稍后重试");
        addView(hint);
        refreshButton = new Button(context);
        refreshButton.setText("刷新");
        addView(refreshButton);
    }

    public void setRefrshBtClickListner(View.OnClickListener listener) {
        refreshButton.setOnClickListener(listener);
    }
}
