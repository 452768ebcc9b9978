package com.quavafen.view.component;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;


/**
 * 标题栏：返回、标题、右侧菜单项
 */
public class CompActionBar extends LinearLayout {

	private ImageView backView;

	private TextView titleView;

	private TextView menuItem;

	public CompActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
		setMinimumHeight(size);

		backView = new ImageView(context);
		backView.setScaleType(ImageView.ScaleType.CENTER);
		backView.setImageResource(android.support.v7.appcompat.R.drawable.abc_ic_ab_back_material);
		addView(backView, new LayoutParams(size, size));

		titleView = new TextView(context);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		titleView.setSingleLine(true);
		addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

		menuItem = new TextView(context);
		menuItem.setGravity(Gravity.CENTER);
		menuItem.setVisibility(View.GONE);
		addView(menuItem, new LayoutParams(size, size));
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	/**
	 * The back button acts as the activity's back key.
	 */
	public void setUpDefaultToBack(final Activity activity) {
		backView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.onBackPressed();
			}

		});
	}

	public void setRightTextVisibility(int visibility) {
		menuItem.setVisibility(visibility);
	}

	public void setMenuItemDrawable(int resId) {
		menuItem.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
	}

	public void setMenuItemClickListener(View.OnClickListener listener) {
		menuItem.setOnClickListener(listener);
	}

}
