/*
 * Runs the main screen, a ViewPager whose pages and bottom tabs are both built from one list of
 * ServiceItemInfo that MainTabManager loads once. Each item's value is JSON, and its
 * launchParams.tab chooses a MyFragment or a WebFragment. Tabs, pager position and badges stay in
 * step: swiping selects the matching tab, a tab click sets the page and marks its badge read, and
 * an "update_badge_action" local broadcast rebinds every badge. An intent extra holding a jump
 * string picks the starting tab once tabs load, and again on each new intent. The activity also
 * starts push, location, analytics and the main service, and hides the tab bar while the soft
 * keyboard seems open.
 */
package com.gardetor.loan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.igexin.sdk.PushManager;
import com.gardetor.loan.fragment.BaseFragment;
import com.gardetor.loan.fragment.LaunchFragment;
import com.gardetor.loan.fragment.MyFragment;
import com.gardetor.loan.fragment.WebFragment;
import com.gardetor.loan.my.MallOrderService;
import com.gardetor.loan.my.MineServiceCache;
import com.gardetor.loan.util.LoanPrefs;
import com.gardetor.loan.util.TaskConfigFactory;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.android.volley.Response;
import com.quavafen.carlife.badge.BadgeInfo;
import com.quavafen.carlife.badge.BadgeManager;
import com.quavafen.carlife.bean.ServiceItemInfo;
import com.quavafen.common.fanli.impl.FanliServiceImpl;
import com.quavafen.image.TintBitmapDisplayer;
import com.quavafen.location.client.LocationFetcher;
import com.quavafen.location.client.LocationInfo;
import com.quavafen.quavafen.MainService;
import com.quavafen.stat.StatConfig;
import com.quavafen.task.TaskService;
import com.umeng.analytics.MobclickAgent;
import com.util.log.Logger;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements
		ViewPager.OnPageChangeListener, ViewTreeObserver.OnGlobalLayoutListener {

	/**
	 * Intent extra key for the JSON jump string. findJumpTabIndex reads it through getIntent,
	 * after the first tab load and after each onNewIntent.
	 */
	public static final String EXTRA_JUMP_STRING = "extra_jump_string";

	private ViewPager viewPager;
	private MainPagerAdapter pagerAdapter;
	private LinearLayout tabsContainer;
	private View tabsLayout;
    /**
     * Options for the plain tab icon, with the default icon shown while loading, for an empty URI
     * and on failure. It can be built at field init because it needs no resources; afIconOptions
     * needs getResources for its tint colour, so it is built in onCreate.
     */
    private DisplayImageOptions iconOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true).showImageOnLoading(R.drawable.default_icon)
            .showImageForEmptyUri(R.drawable.default_icon).showImageOnFail(R.drawable.default_icon).build();
	private DisplayImageOptions afIconOptions;
	/**
	 * Tab list from MainTabManager. Index i is tab child i and pager page i. It stays null until
	 * the first successful load, and the badge methods and getCount treat null as no tabs.
	 */
	private ArrayList<ServiceItemInfo> serviceItems;
	/**
	 * Set by the first successful tab load, so any later onSuccess is ignored and tabs and adapter
	 * are built only once.
	 */
	private boolean loaded;
	private BroadcastReceiver badgeReceiver;
	private LaunchFragment launchFragment;
	/**
	 * Time of the last back press that reached the exit check. A second press within 1000 ms of it
	 * leaves the activity.
	 */
	private long lastBackPressTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and setContentView, so the layout is inflated with the fixed
        // font scale.
        adjustFontScale();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		FanliServiceImpl.getInstance(getApplicationContext()).startGaoyongService();
        // This first adapter has zero pages, because serviceItems is still null. It is replaced
        // once the tabs load.
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());

		// Only on a fresh start, not when restoring from saved state.
		if (savedInstanceState == null) {
			// Show launch fragment.
			launchFragment = new LaunchFragment();
			launchFragment
					.setLaunchListener(new LaunchFragment.LaunchListener() {
						@Override
						public void onLaunchFinished() {
							// Badges on the current page are refreshed 1100 ms after the launch
							// screen finishes. If the tabs have not loaded by then, serviceItems
							// is null and the refresh does nothing.
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									refreshBadgeAt(0);
								}
							}, 1100);
						}
                    });
			// commitNow adds the launch fragment at once, so it covers main_content before the
			// rest of onCreate runs.
			getSupportFragmentManager().beginTransaction()
                    .add(R.id.main_content, launchFragment).commitNow();
		}

		afIconOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .showImageOnLoading(R.drawable.default_icon).showImageForEmptyUri(R.drawable.default_icon)
                .showImageOnFail(R.drawable.default_icon).displayer(new TintBitmapDisplayer(getResources().getColor(R.color.tintColor))).build();
		viewPager = (ViewPager) findViewById(R.id.container);
		viewPager.setAdapter(pagerAdapter);
		// Four pages on each side stay alive for now. After the tabs load this becomes count minus
		// one, which keeps every page alive.
		viewPager.setOffscreenPageLimit(4);
		viewPager.addOnPageChangeListener(this);
        tabsLayout = findViewById(R.id.tabs_layout);
		tabsContainer = (LinearLayout) findViewById(R.id.tabs);
		PushManager.getInstance().initialize(getApplicationContext());
		LocationFetcher.getInstance(this).requestLocation(
				new LocationFetcher.LocationCallback() {
					@Override
					public void onLocation(LocationInfo data) {
						Logger.debug(data.getAddress());
                    }
                });

		MobclickAgent.startWithConfigure(StatConfig.getAnalyticsSetting());
		startMainService();

		MainTabManager.getInstance().loadTabs(new MainTabManager.TabCallback() {
			@Override
			public void onSuccess(ArrayList<ServiceItemInfo> infos) {
                if (!loaded) {
                    loaded = true;
                    serviceItems = infos;
                    // Tabs are built while the old, empty pager still reports page 0, so tab 0
                    // starts selected. A jump to another page then moves the selection through
                    // onPageSelected.
                    buildTabs();
                    if (pagerAdapter != null && viewPager != null) {
                        pagerAdapter = new MainPagerAdapter(
                                getSupportFragmentManager());
                        viewPager.setAdapter(pagerAdapter);
                        viewPager.setOffscreenPageLimit(pagerAdapter
                                .getCount() - 1);
                    }
                    // After the new adapter, which would reset the pager to page 0.
                    scrollToJumpTab();
                }
            }

            // On failure serviceItems stays null, so no tabs or pages appear and badge refreshes
            // do nothing.
            @Override
			public void onFailure(String error) {
				// Do nothing
            }
        });
		// Any local broadcast with the update_badge_action action rebinds every tab badge. It is
		// unregistered in onDestroy.
		badgeReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				refreshBadges();
			}
		};
		LocalBroadcastManager.getInstance(this).registerReceiver(badgeReceiver,
				new IntentFilter("update_badge_action"));

		// Every layout pass of the content view runs onGlobalLayout, which checks for the
		// keyboard. The listener is removed in onDestroy.
		getContentView().getViewTreeObserver().addOnGlobalLayoutListener(this);
		initTracking();
		loadFanliSwitch();
	}

	private void loadFanliSwitch() {
		MallOrderService.getInstance().fetchMallData(new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject result) {
				Logger.info(result);
				// optBoolean gives false when open_fanli is missing, so a response without it
				// stores the switch as closed.
				boolean isFanliOpen = result.optBoolean("open_fanli");
				LoanPrefs.setFanliOpen(MainActivity.this, isFanliOpen);
            }
        });
    }

	/**
	 * The page test does not depend on i, so either every tab is checked or none is. When page pos
	 * is showing, each tab whose MAIN_TAB badge is clear-on-select is rebound with markRead's
	 * result. Other tabs keep their current view. serviceItems.get(i) relies on buildTabs having
	 * added exactly one tab per item.
	 */
	private void refreshBadgeAt(int pos) {
		if (tabsContainer != null && serviceItems != null && viewPager != null) {
			for (int i = 0; i < tabsContainer.getChildCount(); ++i) {
				View tab = tabsContainer.getChildAt(i);
				if (viewPager.getCurrentItem() == pos) {
					ServiceItemInfo item = serviceItems.get(i);
					BadgeInfo badge = BadgeManager.getInstance().getBadge(BadgeManager.BadgeType.MAIN_TAB,
							item.getAction(), item.getValue());
					if (badge != null && badge.isClearOnSelect()) {
						bindBadge((ViewGroup) tab, BadgeManager.getInstance().markRead(
								BadgeManager.BadgeType.MAIN_TAB, badge));
					}
				}
			}
		}
	}

	/**
	 * Rebinds every tab from BadgeManager's current MAIN_TAB badge. A clear-on-select badge on the
	 * selected tab is passed through markRead first, so the tab the user is on gets the read
	 * state. Other tabs show the badge as it is, or nothing when it is null.
	 */
	private void refreshBadges() {
		if (tabsContainer != null && viewPager != null && serviceItems != null) {
			for (int i = 0; i < tabsContainer.getChildCount(); ++i) {
				View tab = tabsContainer.getChildAt(i);
				ServiceItemInfo item = serviceItems.get(i);
				BadgeInfo badge = BadgeManager.getInstance().getBadge(BadgeManager.BadgeType.MAIN_TAB,
						item.getAction(), item.getValue());
				boolean read = false;
				if (badge != null && badge.isClearOnSelect() && tab.isSelected()) {
					read = true;
				}
				bindBadge((ViewGroup) tab, read ? BadgeManager.getInstance().markRead(
						BadgeManager.BadgeType.MAIN_TAB, badge) : badge);
			}
		}
	}

    /** 调整字体大小 */
	private void adjustFontScale() {
		Configuration configuration = getResources().getConfiguration();
		// Pins font scale to 1.0 so the system text-size setting does not enlarge text.
		// scaledDensity is reset to density to match, because sp sizes are scaled by it.
		configuration.fontScale = 1.0f;
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		metrics.scaledDensity = configuration.fontScale * metrics.density;
		getBaseContext().getResources()
                .updateConfiguration(configuration, metrics);
	}

	private View getContentView() {
		return getWindow().getDecorView().findViewById(android.R.id.content);
	}

	// implement the OnGlobalLayoutListener
	@Override
	public void onGlobalLayout() {
		// Hides the whole tab bar while the keyboard is judged shown, and restores it otherwise.
		boolean isShown = isKeyboardShown(getContentView());
		tabsLayout.setVisibility(isShown ? View.GONE : View.VISIBLE);
	}

	// keyboard is visible or not
	private boolean isKeyboardShown(View rootView) {
		Rect r = new Rect();
		rootView.getWindowVisibleDisplayFrame(r);
		DisplayMetrics dm = rootView.getResources().getDisplayMetrics();
		// The keyboard counts as shown when the visible frame's bottom lies more than 100 dp above
		// the display height. At density 3, for example, the gap must exceed 300 px.
		return dm.heightPixels - r.bottom > 100 * dm.density;
	}

	/**
	 * When no tab matches, index is -1 and the page stays as it is. Passing false skips the scroll
	 * animation.
	 */
	private void scrollToJumpTab() {
		int index = findJumpTabIndex();
		if (index >= 0) {
			viewPager.setCurrentItem(index, false);
		}
	}

	private void buildTabs() {
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                ViewParent viewParent = v.getParent();
                if (viewParent != null) {
                    // A tab's index among its siblings is its page index, because buildTabs adds
                    // one tab per item in list order. The tag holds the badge that bindBadge last
                    // bound.
                    int index = ((ViewGroup) viewParent).indexOfChild(v);
                    // This skips clicks on a tab for which the current adapter has no page.
                    if (index >= 0
                            && index < viewPager.getAdapter().getCount()) {
                        viewPager.setCurrentItem(index, false);
                        bindBadge(
                                (ViewGroup) v,
                                BadgeManager.getInstance().markRead(
                                        BadgeManager.BadgeType.MAIN_TAB,
                                        (BadgeInfo) v.getTag()));
                    }
                }
            }
        };
		// Clearing first means a rebuild replaces the tabs instead of adding duplicates.
		tabsContainer.removeAllViews();
		if (serviceItems != null) {
			for (int i = 0; i < serviceItems.size(); ++i) {
                // Only the tab at the pager's current item starts selected.
                addTab(tabsContainer, serviceItems.get(i), viewPager.getCurrentItem() == i,
                        onClickListener);
            }
        }
    }

	private void initTracking() {
		// The task service starts only while the LoanPrefs task flag is set. onDestroy clears that
		// flag.
		if (LoanPrefs.isTaskEnabled(this)) {
			TaskService.getInstance(getApplicationContext())
                    .start(TaskConfigFactory.create(getApplicationContext()));
		}
	}

	@Override
	@Instrumented
	protected void onNewIntent(Intent intent) {
		VdsAgent.onNewIntent(this, intent);
		super.onNewIntent(intent);
		// setIntent is needed because findJumpTabIndex reads the extra through getIntent. Without
		// it, the old intent's jump would be used again.
		setIntent(intent);
		scrollToJumpTab();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putBoolean("wasDestroy", true);
		super.onSaveInstanceState(outState);
	}

	/**
	 * The jump string is JSON with "launch":"launch_main_tab" and "launchParams" {tab, htmlUrl}.
	 * Returns the first item whose own value has the same tab. A non-"web" tab matches on the name
	 * alone. A "web" tab also needs an htmlUrl that is equal to, or starts with, the jump URL,
	 * e.g. "/page" matches "/page?x=1". If the jump is not a main-tab launch or has no launchParams,
	 * tab stays null and nothing matches, because optString never returns null.
	 */
	private int findJumpTabIndex() {
		String tab = null;
		String jumpHtmlUrl = null;
		Intent intent = getIntent();
		if (intent == null)
			return -1;
		String jumpStr = intent.getStringExtra(EXTRA_JUMP_STRING);
		if (!TextUtils.isEmpty(jumpStr)) {
			try {
				JSONObject json = new JSONObject(jumpStr);
				if (json.optString("launch").equals("launch_main_tab")) {
					JSONObject params = json.optJSONObject("launchParams");
					if (params != null) {
						tab = params.optString("tab");
						jumpHtmlUrl = params.optString("htmlUrl");
					}
				}
			} catch (JSONException e) {
				// A malformed jump string leaves tab null, so no item matches below and -1 is
				// returned.
				e.printStackTrace();
			}
			if (!TextUtils.isEmpty(jumpStr) && serviceItems != null) {
				for (int i = 0; i < serviceItems.size(); ++i) {
					ServiceItemInfo item = serviceItems.get(i);
					if (item == null)
						continue;
					try {
						JSONObject json = new JSONObject(item.getValue());
						if (json.optString("launch").equals("launch_main_tab")) {
							JSONObject params = json
                                    .optJSONObject("launchParams");
							String htmlUrl = params.optString("htmlUrl");
							if (!TextUtils.equals(tab, params.optString("tab"))) {
								continue;
							}
							if (!TextUtils.equals(tab, "web")) {
                                return i;
                            } else if (TextUtils.equals(jumpHtmlUrl, htmlUrl)) {
                                return i;
                            } else if (!TextUtils.isEmpty(jumpHtmlUrl)
									&& !TextUtils.isEmpty(htmlUrl)
									&& htmlUrl.startsWith(jumpHtmlUrl)) {
                                return i;
                            }
                        }
                    } catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return -1;
	}

	private void startMainService() {
		Intent intent = new Intent(getApplicationContext(), MainService.class);
		// Starts MainService with its own action for activity creation. The application sends the
		// same service action_application_create.
		intent.setAction("action_main_activity_create");
		intent.addCategory("category_main");
		startService(intent);
	}

	/**
	 * Makes one page per serviceItems entry, and remembers the shown fragment for back handling
	 * and activity-result routing.
	 */
	public class MainPagerAdapter extends FragmentPagerAdapter {

		/**
		 * The fragment last made primary, or null when that page is not a BaseFragment.
		 * onBackPressed and onActivityResult read it.
		 */
		BaseFragment currentFragment;

		public MainPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// launchParams.tab in the item's value JSON decides the page: "my" gives a MyFragment
			// and "web" gives a WebFragment. Any other tab, a launch other than launch_main_tab,
			// or an unparsable value yields null.
			ServiceItemInfo info = serviceItems.get(position);
			try {
				JSONObject json = new JSONObject(info.getValue());
				if (json.optString("launch").equals("launch_main_tab")) {
					String tab = json.optJSONObject("launchParams").optString(
							"tab");
					if (tab == null) {
						return null;
					}
					switch (tab) {
					case "my":
						return MyFragment.newInstance(info, position);
					case "web":
						return WebFragment.newInstance(info, position);
					default:
						return null;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public int getCount() {
			return serviceItems != null ? serviceItems.size() : 0;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return "菠萝贷";
		}

		@Override
		public int getItemPosition(Object object) {
			// A BaseFragment is kept only when isUnchanged accepts the item now at its stored
			// position. Everything else is POSITION_NONE, so the pager drops and recreates it when
			// the data changes.
			int position = POSITION_NONE;
			if (object instanceof BaseFragment) {
				BaseFragment fragment = (BaseFragment) object;
				position = fragment.isUnchanged(serviceItems.get(fragment
                        .getPosition())) ?
                        POSITION_UNCHANGED : POSITION_NONE;
            }
			return position;
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position,
				Object object) {
			super.setPrimaryItem(container, position, object);
			// The pager calls this repeatedly for the same page. A service click is reported only
			// when the primary object differs from the last one.
			if (currentFragment != object) {
				try {
					MineServiceCache.getInstance().reportServiceClick(
							serviceItems.get(position), position);
				} catch (Error e) {
				}
			}
			// Updated after the comparison, so the next call is judged against this page.
			currentFragment = object instanceof BaseFragment ? (BaseFragment) object
					: null;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
			Log.e("SectionsPagerAdapter", "destroyItem");
		}
	}

	private void addTab(LinearLayout tabsContainer, ServiceItemInfo item,
			boolean isChecked, View.OnClickListener onClickListener) {
		// The item is inflated with no parent, so its root layout params are dropped. addView
		// supplies width 0 with weight 1, which gives all tabs an equal share of the row.
		ViewGroup layout = (ViewGroup) getLayoutInflater().inflate(
				R.layout.item_main_icon_tab, null);
		ImageView iconView = (ImageView) layout.findViewById(R.id.icon);
		ImageView afView = (ImageView) layout.findViewById(R.id.icon_af);
		ImageLoader.getInstance().displayImage(item.getIcon(), iconView, iconOptions);
        // The second icon uses afIconOptions, so its image is drawn with the tint colour. The
        // first icon uses the untinted options.
        ImageLoader.getInstance().displayImage(item.getAf_icon(), afView, afIconOptions);
		TextView textView = (TextView) layout.findViewById(R.id.title);
		textView.setText(item.getName());
		bindBadge(layout, BadgeManager.getInstance().getBadge(BadgeManager.BadgeType.MAIN_TAB,
				item.getAction(), item.getValue()));
		layout.setOnClickListener(onClickListener);
		layout.setSelected(isChecked);
		tabsContainer.addView(layout, new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.MATCH_PARENT, 1));
	}

	private void bindBadge(ViewGroup tab, BadgeInfo badge) {
		View point = tab.findViewById(R.id.red_point);
		TextView number = (TextView) tab.findViewById(R.id.red_point_number);
		// The click listener reads this tag to mark the same badge read.
		tab.setTag(badge);
		applyBadge(point, number, badge);
    }

    public void applyBadge(View point, TextView number, BadgeInfo badge) {
        int type = 0;
        String numberText = null;
        if (badge != null) {
            type = badge.getType();
            numberText = badge.getText();
        }
        // A badge of type 2 shows the number view with the badge text, type 1 shows only the dot,
        // and any other type or a null badge hides both. INVISIBLE rather than GONE keeps their
        // space in the tab layout.
        switch (type) {
        case 2:
            number.setVisibility(View.VISIBLE);
            point.setVisibility(View.INVISIBLE);
            number.setText(numberText);
            break;
        case 1:
            number.setVisibility(View.INVISIBLE);
            point.setVisibility(View.VISIBLE);
            break;
        default:
            number.setVisibility(View.INVISIBLE);
            point.setVisibility(View.INVISIBLE);
            break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
            int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Marks only the tab at position as selected, whether the page changed by swipe or by
        // setCurrentItem.
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            View tab = tabsContainer.getChildAt(i);
            tab.setSelected(position == i);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onBackPressed() {
        // The shown fragment handles back first. If there is none, or it does not consume the
        // press, the exit check runs. lastBackPressTime updates on each such press, so presses
        // 1500 ms and then 700 ms apart give toast, toast, exit.
        BaseFragment fragment = pagerAdapter.currentFragment;
        if (fragment == null || !fragment.handleBackPressed()) {
            if (System.currentTimeMillis() - lastBackPressTime > 1000L) {
                VdsAgent.showToast(Toast.makeText(this, "再次点击退出应用", Toast.LENGTH_SHORT));
            } else {
                super.onBackPressed();
            }
            lastBackPressTime = System.currentTimeMillis();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A page's file chooser starts its pickers on this activity: hand the result to the shown page.
        if (pagerAdapter.currentFragment != null) {
            pagerAdapter.currentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				badgeReceiver);
		// removeOnGlobalLayoutListener exists only from API 16, so on older devices the listener
		// is not removed here.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            getContentView().getViewTreeObserver()
                    .removeOnGlobalLayoutListener(this);
        }

		// Clearing the flag as well as stopping the service means the next onCreate does not
		// restart the task service unless the flag is set again.
		if (LoanPrefs.isTaskEnabled(this)) {
			LoanPrefs.setTaskEnabled(this, false);
            TaskService.getInstance(
					getApplicationContext()).stop();
		}
		super.onDestroy();
	}

}
