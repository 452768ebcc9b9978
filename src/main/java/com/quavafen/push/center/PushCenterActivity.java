/*
 * Shows the push messages in a pull-to-refresh list, keeping only those that pass a filter built
 * from the show type in the launching intent. Requests go to PushManager2 (requestAllMessages,
 * updateMessage, deleteMessages), and their results come back later as Message objects on the
 * handler registered in initHandler. That handler replaces or appends adapter data and switches
 * between four views: the list, the loading view, the no-data view with its retry button, and the
 * empty view. Edit mode adds a selection title bar and a bottom delete bar, and each row's checked
 * state lives on its MessageInfo. onCreate binds views before registering the handler and before
 * issuing the first request, because every reply needs the adapter and the list.
 */
package com.quavafen.push.center;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.gardetor.loan.R;
import com.gardetor.loan.widget.LoadingView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.quavafen.base.activity.BaseDialogActivity;
import com.quavafen.push.PushManager2;
import com.quavafen.push.action.MessageClickHandler;
import com.quavafen.push.data.MessageInfo;
import com.quavafen.push.data.MessageStore;
import com.quavafen.push.data.filter.MessageFilter;
import com.quavafen.push.data.filter.ShowTypeFilter;
import com.quavafen.view.component.CarNoDataView;
import com.quavafen.view.component.CompActionBar;
import com.quavafen.view.component.ItemScrollListView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 消息中心页面
 */
public class PushCenterActivity extends BaseDialogActivity {

	/**
	 * 标题栏
	 */
	private CompActionBar actionBar;

	/**
	 * 编辑模式标题栏
	 */
	private View editTitleBar;

	/**
	 * 完成按钮
	 */
	private View completeButton;

	/**
	 * 已选择项提示
	 */
	private TextView chooseTips;

	/**
	 * 已选择项提示格式化文本
	 */
	private String chooseCountTips;

	/**
	 * 全选按钮
	 */
	private TextView chooseAllOrNot;

	/**
	 * 底部布局
	 */
	private View bottomLayout;

	/**
	 * 删除
	 */
	private TextView deleteButton;

	/**
	 * 删除提示文本格式化模板
	 */
	private String deleteText;

	/**
	 * 是否处于编辑模式
	 */
	private boolean editing;

	/**
	 * One listener is shared by every row checkbox through the adapter; it writes the state onto
	 * the MessageInfo found in the button's tag.
	 */
	private CompoundButton.OnCheckedChangeListener checkListener;

	/**
	 * The pull-to-refresh wrapper; getRefreshableView gives the inner ListView used for scrolling
	 * to the top.
	 */
	private ItemScrollListView listView;

	private MessageListAdapter adapter;

	private LoadingView loadingView; // 加载进度条

	/**
	 * Made visible only after a failed fetch when the adapter holds nothing; its retry button
	 * requests again and shows the loading view.
	 */
	private CarNoDataView noDataView; // 空白View

	// ListView没有任何数据时的提示页面
	private ViewGroup emptyDataView;

	/**
	 * Built once in createItemClickListener and attached in bindViews.
	 */
	private AdapterView.OnItemClickListener itemClickListener;

	/**
	 * 消息处理器
	 */
	private Handler handler;

	/**
	 * 消息列表过滤器
	 */
	private MessageFilter<MessageInfo> filter;

	/**
	 * 获取消息中心显示消息列表数据状态，0：未在加载，1：正在获取消息列表
	 */
	private final int stateDefault = 0;

	/**
	 * loadState is set here before each request, and the handler sets it back to stateDefault on
	 * any message it receives; while it holds, pull-to-refresh drags are ignored.
	 */
	private final int stateLoading = 1;

	private int loadState = stateDefault;

	/**
	 * 消息中心列表显示类型，该字段值由启动方在启动本Activity之前传入。
	 */
	private int showType = -1;

	/**
	 * onStop时置为false；本页面onResume时，置为true
	 */
	private boolean resumed = false;

	/**
	 * 消息中心控制器
	 */
	private PushManager2 pushManager;

	/**
	 * Views must exist before initHandler and loadFromIntent, since a reply can reference the
	 * adapter and list.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.push_message_activity_layout);

		// The manager is fetched with the application context so that it does not keep the
		// activity alive.
		pushManager = PushManager2.getInstance(getApplicationContext());
		// Both strings are String.format templates that take a count, for example 3 selected rows
		// gives the tips and delete label each formatted with 3.
		chooseCountTips = getString(R.string.push_center_choose_count_tips);
		deleteText = getString(R.string.push_center_delete);

		bindViews();
		initHandler();
		loadFromIntent();
	}

	/**
	 * setIntent is needed so that getIntent in loadFromIntent sees the new extras rather than
	 * those of the first launch.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		setIntent(intent);
		loadFromIntent();
	}

	/**
	 * Integer.MIN_VALUE marks a missing extra. Starting from showType -1, an extra of 2 builds a
	 * new filter and requests all messages; a second intent carrying 2 again changes nothing.
	 */
	private void loadFromIntent() {
		if (pushManager == null) {
			return;
		}

		Intent intent = getIntent();
		int t = Integer.MIN_VALUE;
		if (intent != null) {
			t = intent.getIntExtra("key_message_showtype", Integer.MIN_VALUE);
		}

		if (t != Integer.MIN_VALUE && t != showType) {
			showType = t;
			createTypeFilter();
			loadState = stateLoading;
			// The result arrives asynchronously in the handler, so only the loading view stays
			// visible until then.
			pushManager.requestAllMessages();
			showLoading();
			hideList();
			hideEmptyView();
			hideNoData();
		}

	}

	/**
	 * The filter is applied to every list the handler receives before it reaches the adapter.
	 */
	private void createTypeFilter() {
		ShowTypeFilter f = new ShowTypeFilter();
		f.setShowType(showType);
		filter = f;
	}

	private void bindViews() {
		actionBar = (CompActionBar) findViewById(R.id.list_titlebar);
		actionBar.setTitle(getString(R.string.push_center_main_title));
		actionBar.setUpDefaultToBack(this);
		actionBar.setRightTextVisibility(View.VISIBLE);
		actionBar.setMenuItemDrawable(R.drawable.push_center_edit);
		// Edit mode is offered only when the adapter has rows; an empty list gets a toast instead.
		actionBar.setMenuItemClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (adapter != null && adapter.getCount() != 0) {
					enterEditMode();
				} else {
					Toast.makeText(getApplicationContext(), R.string.push_center_empty_data_for_edit_tips, Toast.LENGTH_SHORT).show();
				}
			}
		});

		editTitleBar = findViewById(R.id.eidt_titlebar);
		// Returning true consumes every touch so it does not fall through to the list under the
		// edit bar.
		editTitleBar.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 拦截触摸事件
				return true;
			}

		});
		completeButton = findViewById(R.id.completeButton);
		completeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				exitEditMode();
			}

		});
		chooseTips = (TextView) findViewById(R.id.chooseTips);
		chooseAllOrNot = (TextView) findViewById(R.id.chooseAllOrNot);
		chooseAllOrNot.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles between all and none based on the adapter's current state, then
				// refreshes the labels from the adapter.
				MessageListAdapter ad = adapter;
				if (null != ad) {
					ad.setAllChecked(!ad.isAllChecked());
					ad.notifyDataSetChanged();
				}

				updateSelectionText();
			}

		});

		bottomLayout = findViewById(R.id.bottomLayout);
		deleteButton = (TextView) findViewById(R.id.deleteButton);
		// Nothing happens when no row is checked; otherwise a confirmation dialog guards the
		// delete.
		deleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ArrayList<MessageInfo> infos = null;

				MessageListAdapter ad = adapter;
				if (null != ad) {
					infos = ad.getCheckedMessages();
				}

				int count = 0;
				if (null != infos) {
					count = infos.size();
				}

				if (count > 0) {
					confirmDelete(infos);
				}
			}
		});

		listView = (ItemScrollListView) findViewById(R.id.main_listview);
		listView.setShowIndicator(false);
		adapter = new MessageListAdapter(this.getApplicationContext());

		// The listeners are created before they are handed to the adapter and list, which keep the
		// references.
		createCheckListener();
		createItemClickListener();
		adapter.setOnCheckedChangeListener(checkListener);

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
		// While a request is pending, onRefreshComplete must still be called to close the pull
		// header; otherwise a new request is issued.
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (loadState != stateDefault) {
					if (listView != null) {
						listView.onRefreshComplete();
					}

					return;
				}

				if (pushManager != null) {
					loadState = stateLoading;
					pushManager.requestAllMessages();
				}
			}

		});
		// Image loading through the shared ImageLoader is paused while the list scrolls or flings.
		listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));

		loadingView = (LoadingView) findViewById(R.id.loading_view);
		noDataView = (CarNoDataView) findViewById(R.id.no_data_view);
		// The retry button requests again and shows the loading view, without changing loadState.
		noDataView.setRefrshBtClickListner(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (pushManager != null) {
					pushManager.requestAllMessages();
				}

				hideNoData();
				showLoading();
			}
		});

		emptyDataView = (ViewGroup) findViewById(R.id.all_empty_data_view);
		emptyDataView.findViewById(R.id.empty_refresh).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				reload();
			}

		});
	}

	/**
	 * A view's tag must be a MessageInfo. Unread messages are marked read and clicked and saved
	 * through the manager, and the click is then handled for read and unread alike.
	 */
	private void createItemClickListener() {
		itemClickListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object tag = view.getTag();
				if (null != tag && tag instanceof MessageInfo) {
					MessageInfo info = (MessageInfo) tag;
					if (pushManager != null && !info.isRead()) {
						info.setRead(true);
						info.setClicked(true);
						pushManager.updateMessage(info, true);
					}

					MessageClickHandler.handleClick(getApplicationContext(), info);
				}
			}

		};
	}

	private void createCheckListener() {
		checkListener = new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Object tag = buttonView.getTag();
				if (null != tag && tag instanceof MessageInfo) {
					((MessageInfo) tag).setChecked(isChecked);
					updateSelectionText();
				}
			}

		};
	}

	/**
	 * The handler is built without a looper argument, so it runs on the main thread that calls
	 * onCreate. Every message resets loadState first, even when the activity is already destroyed.
	 */
	private void initHandler() {
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				loadState = stateDefault;

				if (destroyed) {
					return;
				}

				switch (msg.what) {
					// The payload is a HashMap whose key_all_message_info list, after filtering,
					// replaces the adapter data, and the list scrolls to the top. Views change
					// only when rows remain, and rows are marked read only while the page is
					// resumed.
					case 61000:
						if (msg.obj == null || !(msg.obj instanceof HashMap)) {
							break;
						}

						if (adapter == null || listView == null) {
							break;
						}

						HashMap<?, ?> map = (HashMap<?, ?>) msg.obj;
						@SuppressWarnings("unchecked")
						ArrayList<MessageInfo> messages = (ArrayList<MessageInfo>) map.get("key_all_message_info");
						if (null != filter) {
							messages = filter.filter(messages);
						}

						adapter.setData(messages);
						adapter.notifyDataSetChanged();
						listView.getRefreshableView().setSelection(0);

						if (adapter.hasData()) {
							hideEmptyView();
							hideLoading();
							hideNoData();
							showList();

							if (resumed) {
								markMessagesRead(messages);
							}
						}

						break;
					// The payload is handled by appendMessages; then either the list or the empty
					// view is shown, and the pull header is closed.
					case 61002:
						appendMessages(msg);

						if (hasData()) {
							showList();
						} else {
							hideList();
							showEmptyView();
						}

						hideLoading();
						hideNoData();

						if (listView != null) {
							listView.onRefreshComplete();
						}

						break;
					// On this code the page keeps any rows it already has, or shows the no-data
					// view with retry when it has none, and then shows an error toast.
					case 61003:
						hideLoading();
						hideEmptyView();

						if (!hasData()) {
							showNoData();
						} else {
							showList();
						}

						if (listView != null) {
							listView.onRefreshComplete();
						}

						Toast.makeText(getApplicationContext(), R.string.push_center_get_all_message_error_tips, Toast.LENGTH_SHORT).show();
						break;
					// Only the progress dialog inherited from the base activity is shown.
					case 62000:
						showProgressDialog();
						break;
					// Titles are reset and the remaining filtered messages replace the adapter
					// data. An empty result leaves edit mode and shows the empty view. The success
					// toast is reached only when the payload and views are present.
					case 62001:
						hideProgressDialog();
						resetTitles();

						if (msg.obj == null || !(msg.obj instanceof HashMap)) {
							break;
						}

						if (adapter == null || listView == null) {
							break;
						}

						map = (HashMap<?, ?>) msg.obj;

						@SuppressWarnings("unchecked")
						ArrayList<MessageInfo> remainMessages = (ArrayList<MessageInfo>) map.get("key_all_message_info");
						if (null != filter) {
							remainMessages = filter.filter(remainMessages);
						}

						adapter.setData(remainMessages);
						adapter.notifyDataSetChanged();
						listView.getRefreshableView().setSelection(0);

						if (!adapter.hasData()) {
							hideList();
							hideLoading();
							hideNoData();
							showEmptyView();
							exitEditMode();
						}

						Toast.makeText(getApplicationContext(), R.string.push_center_delete_message_success_tips, Toast.LENGTH_SHORT).show();
						break;
					case 62002:
						hideProgressDialog();

						Toast.makeText(getApplicationContext(), R.string.push_center_delete_message_error_tips, Toast.LENGTH_SHORT).show();
						break;
					// Replaces the adapter data with the filtered list without touching visibility
					// or scroll position, and it does not need the list view.
					case 63001:
						if (msg.obj == null || !(msg.obj instanceof HashMap)) {
							break;
						}

						if (adapter == null) {
							break;
						}

						map = (HashMap<?, ?>) msg.obj;
						
						@SuppressWarnings("unchecked")
						ArrayList<MessageInfo> allMessages = (ArrayList<MessageInfo>) map.get("key_all_message_info");
						if (null != filter) {
							allMessages = filter.filter(allMessages);
						}
						
						adapter.setData(allMessages);
						adapter.notifyDataSetChanged();

						break;
				}
			}

		};

		// The registration is undone in onDestroy; without that, the manager would keep delivering
		// to a dead activity.
		pushManager.addCallbackHandler(handler);
	}

	/**
	 * When rows exist, the list is shown and put into its refreshing state; otherwise the other
	 * views are hidden, a request is issued and the loading view is shown.
	 */
	private void reload() {
		if (hasData()) {
			showList();

			if (null != listView) {
				listView.setRefreshing(false);
			}
		} else {
			hideNoData();
			hideList();
			hideEmptyView();

			if (pushManager != null) {
				loadState = stateLoading;
				pushManager.requestAllMessages();
			}

			showLoading();
		}
	}

	@SuppressWarnings("unchecked")
	private void appendMessages(Message msg) {
		if (msg.obj == null || !(msg.obj instanceof ArrayList)) {
			return;
		}

		if (adapter == null || listView == null) {
			return;
		}

		int start = msg.arg2;
		ArrayList<MessageInfo> messages = (ArrayList<MessageInfo>) msg.obj;
		if (null != filter) {
			messages = filter.filter(messages);
			markMessagesRead(messages);
		}

		if (start == 0) {
			adapter.setData(messages);
		} else {
			ArrayList<MessageInfo> list = adapter.getData();
			if (null != list) {
				list.addAll(messages);
			} else {
				adapter.setData(messages);
			}
		}

		adapter.notifyDataSetChanged();
	}

	/**
	 * Each show and hide helper acts only when the visibility actually differs, so repeated calls
	 * are harmless; the loading view is started and stopped together with its visibility.
	 */
	private void showList() {
		if (listView != null && listView.getVisibility() != View.VISIBLE) {
			listView.setVisibility(View.VISIBLE);
		}
	}

	private void hideList() {
		if (listView != null && listView.getVisibility() != View.GONE) {
			listView.setVisibility(View.GONE);
		}
	}

	private void showLoading() {
		if (loadingView != null && loadingView.getVisibility() != View.VISIBLE) {
			loadingView.start();
			loadingView.setVisibility(View.VISIBLE);
		}
	}

	private void hideLoading() {
		if (loadingView != null && loadingView.getVisibility() != View.GONE) {
			loadingView.stop();
			loadingView.setVisibility(View.GONE);
		}
	}

	private void showNoData() {
		if (noDataView != null && noDataView.getVisibility() != View.VISIBLE) {
			noDataView.setVisibility(View.VISIBLE);
		}
	}

	private void hideNoData() {
		if (noDataView != null && noDataView.getVisibility() != View.GONE) {
			noDataView.setVisibility(View.GONE);
		}
	}

	private void showEmptyView() {
		if (emptyDataView != null && emptyDataView.getVisibility() != View.VISIBLE) {
			emptyDataView.setVisibility(View.VISIBLE);
		}
	}

	private void hideEmptyView() {
		if (emptyDataView != null && emptyDataView.getVisibility() != View.GONE) {
			emptyDataView.setVisibility(View.GONE);
		}
	}

	/**
	 * False while no adapter exists, which makes the handler treat the page as empty.
	 */
	public boolean hasData() {
		return adapter != null && adapter.hasData();
	}

	/**
	 * Deletion runs only from the positive button, and its outcome returns through the handler.
	 * Cancelling just dismisses the dialog.
	 */
	private void confirmDelete(final ArrayList<MessageInfo> messages) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.push_center_delete_dialog_title);
		builder.setMessage(R.string.push_center_delete_dialog_message);
		builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (pushManager != null) {
					pushManager.deleteMessages(messages, true);
				}

				dialog.dismiss();
			}

		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Entering edit mode does not clear previously checked rows, but resetTitles shows a count of
	 * zero.
	 */
	private void enterEditMode() {
		editing = true;

		if (editTitleBar != null) {
			editTitleBar.setVisibility(View.VISIBLE);
		}

		if (bottomLayout != null) {
			bottomLayout.setVisibility(View.VISIBLE);
		}

		adapter.setEditMode(true);
		adapter.notifyDataSetChanged();
		resetTitles();
	}

	/**
	 * Besides hiding the edit bars, it unchecks every row so the next edit session starts empty.
	 */
	private void exitEditMode() {
		editing = false;

		if (editTitleBar != null) {
			editTitleBar.setVisibility(View.GONE);
		}

		if (bottomLayout != null) {
			bottomLayout.setVisibility(View.GONE);
		}

		adapter.setEditMode(false);
		adapter.setAllChecked(false);
		adapter.notifyDataSetChanged();
		resetTitles();
	}

	/**
	 * Sets the labels back to their zero state, for example the delete label formatted with 0.
	 */
	private void resetTitles() {
		if (chooseTips != null) {
			chooseTips.setText(R.string.mine_collect_choose_nothing);
		}

		if (deleteButton != null) {
			deleteButton.setText(String.format(deleteText, 0));
		}

		if (chooseAllOrNot != null) {
			chooseAllOrNot.setText(R.string.mine_collect_choose_all);
		}
	}

	/**
	 * The count comes from the adapter's checked messages. Zero shows the nothing-chosen text;
	 * otherwise the template is formatted with the count, and isAllChecked picks the toggle's
	 * label.
	 */
	private void updateSelectionText() {
		ArrayList<MessageInfo> selection = null;
		boolean all = false;

		MessageListAdapter ad = adapter;
		if (null != ad) {
			selection = ad.getCheckedMessages();
			all = ad.isAllChecked();
		}

		int count = 0;
		if (null != selection) {
			count = selection.size();
		}

		if (chooseTips != null) {
			if (count == 0) {
				chooseTips.setText(R.string.mine_collect_choose_nothing);
			} else {
				chooseTips.setText(String.format(chooseCountTips, count));
			}
		}

		if (deleteButton != null) {
			deleteButton.setText(String.format(deleteText, count));
		}

		if (chooseAllOrNot != null) {
			if (all) {
				chooseAllOrNot.setText(R.string.mine_collect_cancel_choose_all);
			} else {
				chooseAllOrNot.setText(R.string.mine_collect_choose_all);
			}
		}
	}

	/**
	 * MessageStore updates the whole list first, and then each non-null entry is saved through the
	 * manager when one is still attached.
	 */
	private void markMessagesRead(ArrayList<MessageInfo> messages) {
		MessageStore.markAllRead(messages);
		for (MessageInfo info : messages) {
			if (null != info) {
				if (null != pushManager) {
					pushManager.updateMessage(info, true);
				}
			}
		}
	}

	/**
	 * In edit mode, back only leaves edit mode; otherwise it closes the page.
	 */
	@Override
	public void onBackPressed() {
		if (editing) {
			exitEditMode();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The flag gates marking messages read when a full list arrives.
		resumed = true;
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		resumed = false;
	}

	/**
	 * The handler is unregistered and both references are cleared, so that later deliveries from
	 * the manager cannot reach this page.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (pushManager != null) {
			pushManager.removeCallbackHandler(handler);
			pushManager = null;
		}
		handler = null;
	}

}
