/*
 * Sets up shared libraries in every process. Only in the main process does it start the app
 * service, accounts, push, location, launch setup, share platforms, GrowingIO and the Alibc trade
 * SDK. It registers itself for activity lifecycle callbacks, counts resumes and pauses, and
 * decides 300 ms later whether the app has come to the foreground or gone to the background.
 * Coming forward sends message 110001 through MessageManager, and going back clears the image
 * memory cache. A static instance gives other code the application once onCreate has run.
 */
package com.gardetor.loan;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeInitCallback;
import com.alibaba.baichuan.trade.biz.core.taoke.AlibcTaokeParams;
import com.base.app.AppBootstrap;
import com.growingio.android.sdk.collection.Configuration;
import com.growingio.android.sdk.collection.GrowingIO;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.quavafen.account.manager.AccountManager;
import com.quavafen.channel.ChannelManager;
import com.quavafen.common.GlobalConsts;
import com.quavafen.config.ChannelConfig;
import com.quavafen.kit.core.CoreKit;
import com.quavafen.kit.util.FileUtils;
import com.quavafen.launch.LaunchInitializer;
import com.quavafen.util.UrlOpener;
import com.quavafen.location.service.LocationService;
import com.quavafen.push.PushManager2;
import com.quavafen.push.notification.PushMessageNotifier;
import com.quavafen.quavafen.MainService;
import com.quavafen.webview.message.MessageManager;
import com.quavafen.stat.StatConfig;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;
import com.util.log.Logger;

import java.io.File;

import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

/**
 * ACRA reports crashes in notification mode, using the string and icon resources below for the
 * notification and the dialog opened from it.
 */
@ReportsCrashes(
        reportFileSDCardDir = "GardeTor/crash_report",//崩溃文件存储的路径
        mode = ReportingInteractionMode.NOTIFICATION,
        resDialogText = R.string.crash_dialog_text,// 点击后弹出的提示对话框显示的文字
        resNotifTickerText = R.string.crash_notif_ticker_text,
        resNotifTitle = R.string.crash_notif_title,
        resNotifText = R.string.crash_notif_text,
        resDialogIcon = android.R.drawable.ic_dialog_info, // 弹出的提示dialog的图标，这里是一个"i"
        resDialogTitle = R.string.crash_dialog_title, // 弹出的提示dialog的标题
        resNotifIcon = android.R.drawable.stat_notify_error,
        resDialogCommentPrompt = R.string.crash_dialog_comment_prompt, // optional. when defined, adds a user text field input with this text resource as a label
        resDialogOkToast = R.string.crash_dialog_ok_toast // optional. displays a Toast when the user accepts to send a report.
)
public class QuavafenApplication extends Application implements Application.ActivityLifecycleCallbacks{

    /**
     * Drives both Logger.init and GrowingIO's debug mode.
     */
    private static final boolean DEBUG = false;
    private static QuavafenApplication instance;
    
    private String packageName;
    private String currentProcessName;

    /**
     * These counts are never reset. The app counts as foreground while resumes outnumber pauses: 3
     * resumes and 2 pauses, for example, mean one activity is resumed.
     */
    private int resumedCount = 0;
    private int pausedCount = 0;

    /**
     * Runs on the main looper, the same thread as the lifecycle callbacks, so the counters and
     * flag are touched from one thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The last settled state. Only the two tasks change it, so each switch sends the message or
     * clears the cache once.
     */
    private boolean inForeground = false;
    private Runnable becomeForegroundTask = new Runnable() {
        @Override
        public void run() {
            if (!inForeground && isInForeground()) {
                inForeground = true;
                Message msg = Message.obtain();
                msg.what = 110001;
                MessageManager.getInstance().sendMessage(110001, msg);
            }
        }
    };

    private Runnable becomeBackgroundTask = new Runnable() {
        @Override
        public void run() {
            if (inForeground && !isInForeground()) {
                inForeground = false;
                ImageLoader.getInstance().clearMemoryCache();
            }
        }
    };

    public static QuavafenApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return getInstance().getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppBootstrap.init(this);
        registerActivityLifecycleCallbacks(this);
        // instance is assigned only here, after AppBootstrap.init and callback registration.
        // getAppContext dereferences it, so it must not be called before this point.
        instance = this;
        packageName = getPackageName();
        int channel = ChannelConfig.CHANNEL;

        Logger.init(DEBUG, "GardeTor");
        ChannelManager.getInstance(instance).setChannel(channel);

        // StatConfig, CoreKit and the image loader run in every process, before the main-process
        // test.
        StatConfig.init(this);
        CoreKit.init(this);
        initImageLoader();

        // The rest of onCreate runs only when this name equals the package name. A process started
        // under another name skips it.
        currentProcessName = UrlOpener.getProcessName(getApplicationContext());
        // 当只有主进程进行初始化
        if (packageName.equals(currentProcessName)) {
            startAppService();

            AccountManager.init(getApplicationContext());

            PushMessageNotifier.getInstance(getApplicationContext());
            PushManager2 push = PushManager2.getInstance(getApplicationContext());
            push.init();
            push.start();
            LocationService.init(getApplicationContext());
            LaunchInitializer.init(this);

            //配置友盟之类
            PlatformConfig.setWeixin(AppConfig.WEIXIN_APP_ID, AppConfig.WEIXIN_APP_SECRET);
            PlatformConfig.setQQZone(AppConfig.QQ_APP_ID, AppConfig.QQ_APP_KEY);
            UMShareAPI.get(this);

            //埋点
            initGrowingIO(String.valueOf(channel));

            //初始化阿里
            initTaobaoSdk();
        }

    }

    private void initImageLoader() {
        // Sets up the global ImageLoader for this process with an unlimited disk cache in
        // IMAGE_CACHE_DIR and no reserve directory.
        ImageLoader.getInstance().init(
                new ImageLoaderConfiguration.Builder(instance)
                        .diskCache(new UnlimitedDiskCache(new File(GlobalConsts.Path.IMAGE_CACHE_DIR),
                        null, new HashCodeFileNameGenerator() {
                    // Disk cache file name is the generator's name plus an extension. A null or
                    // empty URI gets ".jpg". If the last path segment yields a non-null extension
                    // different from the segment itself, that extension is appended, e.g. name
                    // + ".png" for photo.png. Every other case gets ".jpg".
                    @Override
                    public String generate(String imageUri) {
                        if (imageUri == null || TextUtils.isEmpty(imageUri)) {
                            return super.generate(imageUri) + ".jpg";
                        } else {
                            Uri uri = Uri.parse(imageUri);
                            String lastToken = uri.getLastPathSegment();
                            if (lastToken != null) {
                                String ext = FileUtils.getFileExtension(lastToken);
                                if (ext != null && !ext.equals(lastToken)) {
                                    return super.generate(imageUri) + "."
                                            + ext;
                                }
                            }
                            return super.generate(imageUri) + ".jpg";
                        }
                    }
                }))
                        .build());
    }
    
    private void startAppService(){
        Intent msgIntent = new Intent(getApplicationContext(),MainService.class);
        // The action tells MainService that the application was created. MainActivity sends it a
        // different action.
        msgIntent.setAction("action_application_create");
        msgIntent.addCategory("category_main");
        startService(msgIntent);
    }

    private void initGrowingIO(String channel) {
        GrowingIO.startWithConfiguration(this, new Configuration()
                .useID()
                .trackAllFragments()
                .setChannel(channel)
                .setDebugMode(DEBUG));
    }

    private void initTaobaoSdk() {
        // Initialisation is asynchronous. Only on success are the Taoke ids set and H5 forced. On
        // failure the message and code are logged back to back, for example "err" and 5 as "err5".
        AlibcTradeSDK.asyncInit(this, new AlibcTradeInitCallback() {
            @Override
            public void onSuccess() {
                Logger.info("init tao bao success");
                //设置淘客参数
                AlibcTaokeParams taokeParams = new AlibcTaokeParams();
                taokeParams.setPid("YOUR_TAOKE_PID");
                taokeParams.setUnionId("YOUR_TAOKE_PID");
                taokeParams.setSubPid("YOUR_TAOKE_PID");
                AlibcTradeSDK.setTaokeParams(taokeParams);
                //强制使用h5
                AlibcTradeSDK.setForceH5(true);
            }

            @Override
            public void onFailure(int code, String msg) {
                Logger.error( msg + code);
            }
        });
    }

    ///////////////// ActivityLifecycleCallbacks Method Start////////////////////////////////////

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Umeng page sessions are reported for every activity from these two callbacks.
        MobclickAgent.onResume(activity);

        resumedCount++;
        // Each resume or pause cancels both pending tasks and schedules one check 300 ms later.
        // For example, pausing A (1 resume, 1 pause) and then resuming B within 300 ms (2 resumes,
        // 1 pause) cancels the background check, and the foreground state never flips.
        handler.removeCallbacks(becomeForegroundTask);
        handler.removeCallbacks(becomeBackgroundTask);

        handler.postDelayed(becomeForegroundTask, 300);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        MobclickAgent.onPause(activity);

        pausedCount++;
        handler.removeCallbacks(becomeForegroundTask);
        handler.removeCallbacks(becomeBackgroundTask);

        handler.postDelayed(becomeBackgroundTask, 300);
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    ///////////////// ActivityLifecycleCallbacks Method end////////////////////////////////////

    public boolean isInForeground() {
        // Gives the raw count at any moment, while inForeground changes only after the 300 ms
        // check.
        return resumedCount > pausedCount;
    }

}
