/*
 * Builds message rows in code and binds them to the caller's MessageInfo list, which setData keeps
 * by reference. Selection lives in each MessageInfo's checked flag rather than in the views, so it
 * survives row recycling. The adapter never changes that flag on a tap, so the listener given to
 * setOnCheckedChangeListener must do it, reading the message from the CheckBox tag. setData,
 * setEditMode and setAllChecked do not refresh the list, so the caller calls notifyDataSetChanged
 * afterwards.
 */
package com.quavafen.push.center;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavafen.push.data.MessageInfo;

import java.util.ArrayList;

/**
 * 消息中心列表：标题、内容、已读状态，编辑模式下带选择框。
 * The row view and its CheckBox are tagged with the row's MessageInfo.
 */
public class MessageListAdapter extends BaseAdapter {

	private Context context;

	private ArrayList<MessageInfo> data;

	private boolean editMode;

	private CompoundButton.OnCheckedChangeListener checkedChangeListener;

	public MessageListAdapter(Context context) {
		this.context = context;
	}

	public void setData(ArrayList<MessageInfo> data) {
		this.data = data;
	}

	public ArrayList<MessageInfo> getData() {
		return data;
	}

	public boolean hasData() {
		return null != data && !data.isEmpty();
	}

	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
	}

	public void setAllChecked(boolean checked) {
		if (null != data) {
			for (MessageInfo info : data) {
				info.setChecked(checked);
			}
		}
	}

	public boolean isAllChecked() {
		// An empty or missing list is never all checked; 0 messages gives false, not 0 == 0.
		return hasData() && getCheckedMessages().size() == data.size();
	}

	public ArrayList<MessageInfo> getCheckedMessages() {
		ArrayList<MessageInfo> list = new ArrayList<MessageInfo>();
		if (null != data) {
			for (MessageInfo info : data) {
				if (info.isChecked()) {
					list.add(info);
				}
			}
		}
		return list;
	}

	public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
		this.checkedChangeListener = listener;
	}

	@Override
	public int getCount() {
		return null == data ? 0 : data.size();
	}

	@Override
	public MessageInfo getItem(int position) {
		// Assumes data is set whenever getCount is above zero.
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The message id doubles as the stable row id.
		return data.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only Row views are reused; any other convertView gets a freshly built row.
		Row row = convertView instanceof Row ? (Row) convertView : createRow();

		MessageInfo info = getItem(position);
		row.setTag(info);
		row.title.setText(info.getTitle());
		row.content.setText(info.getContent());
		// 未读：标题加粗并显示红点
		row.title.setTypeface(null, info.isRead() ? Typeface.NORMAL : Typeface.BOLD);
		row.title.setTextColor(info.isRead() ? Color.GRAY : Color.BLACK);
		// INVISIBLE keeps the dot's space, so read and unread titles line up.
		row.unreadDot.setVisibility(info.isRead() ? View.INVISIBLE : View.VISIBLE);

		// The listener is detached before setChecked so rebinding a recycled row does not report a
		// change for the previous row. It is reattached after the new state is set.
		row.checkBox.setOnCheckedChangeListener(null);
		row.checkBox.setTag(info);
		row.checkBox.setChecked(info.isChecked());
		// GONE removes the box's space outside edit mode.
		row.checkBox.setVisibility(editMode ? View.VISIBLE : View.GONE);
		row.checkBox.setOnCheckedChangeListener(checkedChangeListener);

		return row;
	}

	private Row createRow() {
		int pad = dp(12);
		Row row = new Row(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setPadding(pad, pad, pad, pad);

		row.checkBox = new CheckBox(context);
		// A focusable CheckBox would take item clicks away from the ListView row.
		row.checkBox.setFocusable(false);
		row.addView(row.checkBox);

		row.unreadDot = new View(context);
		row.unreadDot.setBackgroundColor(Color.RED);
		LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(dp(8), dp(8));
		dotParams.rightMargin = pad;
		row.addView(row.unreadDot, dotParams);

		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		row.title = new TextView(context);
		row.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		texts.addView(row.title);
		row.content = new TextView(context);
		row.content.setTextColor(Color.GRAY);
		texts.addView(row.content);
		// Zero width with weight 1 makes the text column fill the width left after the box and the
		// dot.
		row.addView(texts, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

		return row;
	}

	private int dp(int value) {
		// Converts dp to pixels, e.g. dp(12) at density 2.0 gives 24; the cast drops any fraction.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
	}

	/**
	 * Keeps direct references to its children so getView can rebind without view lookups.
	 */
	private static class Row extends LinearLayout {
		Row(Context context) {
			super(context);
		}

		CheckBox checkBox;
		View unreadDot;
		TextView title;
		TextView content;
	}

}
