/*
 * Builds the page in code inside a ScrollView: a clickable header with avatar and name, then a
 * vertical container that showServices refills. The service list gets one callback for two
 * sources, the cached list and the server's, and each delivery replaces the rows. The header is
 * filled in onResume rather than in onCreateView, so it follows sign-in changes every time the
 * page returns. onResume uses the views made in onCreateView.
 */
package com.gardetor.loan.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.gardetor.loan.R;
import com.gardetor.loan.my.MineInfoActivity;
import com.gardetor.loan.my.MineServiceCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavafen.account.LoginActivity;
import com.quavafen.account.bean.UserInfo;
import com.quavafen.account.manager.AccountManager;
import com.quavafen.carlife.bean.ServiceItemInfo;
import com.quavafen.jump.JumpLauncher;

import java.util.ArrayList;

/**
 * “我的”页：顶部是用户信息（未登录时为登录入口），下面是服务列表（先显示缓存，再从服务端刷新）。
 */
public class MyFragment extends BaseFragment {

    private ImageView avatarView;
    private TextView nameView;
    private LinearLayout serviceList;
    /**
     * The signed-out avatar stands in while loading, for an empty url and on failure. Images are
     * cached in memory and on disk.
     */
    private DisplayImageOptions avatarOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true).showImageOnLoading(R.drawable.avatar_login)
            .showImageForEmptyUri(R.drawable.avatar_login).showImageOnFail(R.drawable.avatar_login).build();
    /**
     * Same policy for the service icons, with default_icon as the placeholder.
     */
    private DisplayImageOptions iconOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true).showImageOnLoading(R.drawable.default_icon)
            .showImageForEmptyUri(R.drawable.default_icon).showImageOnFail(R.drawable.default_icon).build();

    /**
     * Writes the two argument keys that BaseFragment.onCreate reads back.
     */
    public static MyFragment newInstance(ServiceItemInfo item, int index) {
        Bundle args = new Bundle();
        args.putSerializable("extra_service", item);
        args.putInt("extra_position", index);
        MyFragment fragment = new MyFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        ScrollView scrollView = new ScrollView(inflater.getContext());
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(root);

        LinearLayout header = new LinearLayout(inflater.getContext());
        header.setGravity(Gravity.CENTER_VERTICAL);
        // Paddings are given in dp and turned into pixels by dp().
        header.setPadding(dp(16), dp(24), dp(16), dp(24));
        avatarView = new ImageView(inflater.getContext());
        header.addView(avatarView, new LinearLayout.LayoutParams(dp(60), dp(60)));
        nameView = new TextView(inflater.getContext());
        nameView.setTextSize(18);
        nameView.setPadding(dp(16), 0, 0, 0);
        header.addView(nameView);
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sign-in state is checked at tap time, not when the view was built.
                boolean signedIn = AccountManager.getInstance().getUserInfo() != null;
                startActivity(new Intent(getActivity(),
                        signedIn ? MineInfoActivity.class : LoginActivity.class));
            }
        });
        root.addView(header);

        serviceList = new LinearLayout(inflater.getContext());
        serviceList.setOrientation(LinearLayout.VERTICAL);
        root.addView(serviceList);

        MineServiceCache.ServiceCallback callback = new MineServiceCache.ServiceCallback() {
            @Override
            public void onSuccess(ArrayList<ServiceItemInfo> services) {
                showServices(services);
            }

            @Override
            public void onError(String message) {
                // Keeps whatever is shown.
            }
        };
        // The cached list is asked for first, so the page need not stay empty while the request
        // runs. Both deliveries go through showServices.
        MineServiceCache.getInstance().loadCachedServices(callback);
        MineServiceCache.getInstance().requestServiceList(callback);
        return scrollView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The user may have signed in or out, or changed the profile, while away.
        UserInfo user = AccountManager.getInstance().getUserInfo();
        if (user != null) {
            ImageLoader.getInstance().displayImage(user.getIconUrl(), avatarView, avatarOptions);
            // An empty or null nickname falls back to the phone number.
            nameView.setText(TextUtils.isEmpty(user.getNickName()) ? user.getPhone() : user.getNickName());
        } else {
            // Signed out: the placeholder avatar and a sign-in prompt replace whatever an earlier
            // user left.
            avatarView.setImageResource(R.drawable.avatar_login);
            nameView.setText("登录/注册");
        }
    }

    private void showServices(ArrayList<ServiceItemInfo> services) {
        // serviceList is null after onDestroyView, and getActivity is null once the fragment is
        // detached. A reply arriving in either state is dropped.
        if (serviceList == null || getActivity() == null) {
            return;
        }
        // Clearing first makes a second delivery replace the cached rows instead of adding to
        // them.
        serviceList.removeAllViews();
        for (final ServiceItemInfo item : services) {
            LinearLayout row = new LinearLayout(getActivity());
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(dp(16), dp(12), dp(16), dp(12));
            ImageView icon = new ImageView(getActivity());
            ImageLoader.getInstance().displayImage(item.getIcon(), icon, iconOptions);
            row.addView(icon, new LinearLayout.LayoutParams(dp(24), dp(24)));
            TextView name = new TextView(getActivity());
            name.setText(item.getName());
            name.setPadding(dp(12), 0, 0, 0);
            row.addView(name);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hands the item's value string to JumpLauncher; getActivity is read at tap
                    // time.
                    JumpLauncher.launch(getActivity(), item.getValue());
                }
            });
            serviceList.addView(row, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Lets showServices notice that the view is gone.
        serviceList = null;
    }

    private int dp(int value) {
        // Converts dp to pixels with rounding: dp(12) at density 2.625 is 31.5 + 0.5, truncated to
        // 32 px.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
