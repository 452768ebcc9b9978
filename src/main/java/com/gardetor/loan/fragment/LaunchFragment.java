/*
 * The view puts a white root with the app name under a full-size ImageView that stays hidden until
 * an ad arrives. On success the ad is shown and finishTask is scheduled after its persist time; on
 * failure the same task runs after SPLASH_MILLIS. finishLaunch is the single exit for a tap and
 * for the timer, and the finished flag makes the removal and onLaunchFinished happen once. The
 * listener must be set before the launch ends to be told.
 */
package com.gardetor.loan.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardetor.loan.AppConfig;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavafen.ad.config.AdCallback;
import com.quavafen.ad.config.AdItem;
import com.quavafen.ad.config.LoanAdManager;
import com.quavafen.jump.JumpLauncher;

/**
 * 启动页：盖住主界面，有广告时显示广告图 persist_time 秒（点击打开广告的启动串），
 * 没有广告时显示一个短暂的启动画面；结束后移除自己并通知 LaunchListener。
 */
public class LaunchFragment extends Fragment {

    /** How long the plain splash shows when there is no ad. */
    static final long SPLASH_MILLIS = 1000;

    private LaunchListener launchListener;
    /**
     * Created with the constructing thread's looper, so finishTask runs on that thread.
     */
    private final Handler handler = new Handler();
    private ImageView adView;
    /**
     * Set once by finishLaunch and never cleared. It also makes showAd ignore an ad that arrives
     * after the splash ended.
     */
    private boolean finished;

    private final Runnable finishTask = new Runnable() {
        @Override
        public void run() {
            finishLaunch();
        }
    };

    public void setLaunchListener(LaunchListener launchListener) {
        this.launchListener = launchListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        root.setBackgroundColor(Color.WHITE);
        // Swallows touches so the page below can't be used while the splash shows.
        root.setClickable(true);
        TextView name = new TextView(inflater.getContext());
        name.setText(AppConfig.APP_NAME);
        name.setTextSize(28);
        root.addView(name, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        adView = new ImageView(inflater.getContext());
        adView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        adView.setVisibility(View.GONE);
        // Added after the name, so the ad image, once visible, covers it.
        root.addView(adView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        LoanAdManager.getInstance().requestAds(new AdCallback() {
            @Override
            public void onSuccess(AdItem item) {
                showAd(item);
            }

            @Override
            public void onFail(String error) {
                handler.postDelayed(finishTask, SPLASH_MILLIS);
            }
        });
        return root;
    }

    private void showAd(final AdItem item) {
        // adView is null after onDestroyView, so a late ad reply for a view that is gone is
        // dropped.
        if (finished || adView == null) {
            return;
        }
        ImageLoader.getInstance().displayImage(item.getImgUrl(), adView);
        adView.setVisibility(View.VISIBLE);
        adView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read before finishLaunch starts removing the fragment, so the jump still has an
                // activity to start from.
                Activity activity = getActivity();
                finishLaunch();
                if (activity != null) {
                    JumpLauncher.launch(activity, item.getLaunchParams());
                }
            }
        });
        // Persist time is in seconds: 3 gives 3000 ms, and 0 or below falls back to SPLASH_MILLIS.
        // The 1000L makes the product a long.
        long millis = item.getPersistTime() > 0 ? item.getPersistTime() * 1000L : SPLASH_MILLIS;
        handler.postDelayed(finishTask, millis);
    }

    private void finishLaunch() {
        if (finished) {
            return;
        }
        finished = true;
        // Drops the pending timer when a tap ends the launch first.
        handler.removeCallbacks(finishTask);
        FragmentManager fm = getFragmentManager();
        // Skips removal once the manager is gone. commitAllowingStateLoss lets the removal go
        // through even after the activity saved its state.
        if (fm != null && !fm.isDestroyed()) {
            fm.beginTransaction().remove(this).commitAllowingStateLoss();
        }
        if (launchListener != null) {
            launchListener.onLaunchFinished();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the timer from firing into a fragment whose view is gone.
        handler.removeCallbacks(finishTask);
        adView = null;
    }

    public interface LaunchListener {
        void onLaunchFinished();
    }
}
