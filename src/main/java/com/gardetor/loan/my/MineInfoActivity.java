/*
 * Profile screen that shows the user's avatar, nickname, phone and cache size, and offers avatar
 * change, nickname change, cache clearing and logout. Account changes are handed to
 * `AccountManager`, which posts results back as `Message`s to `messageHandler`; the handler is
 * registered in `onCreate` and removed in `onDestroy`. An avatar change takes several activity
 * results: the chooser opens the gallery (code 3) or the camera (code 2), each result starts a
 * crop (code 4) into a new file, and the crop result is uploaded. `currentIconPath` carries the
 * file path between these steps and is saved in the instance state, so it survives the activity
 * being recreated while another app is in front. A nickname change goes through `NickActivity`
 * under `REQUEST_CODE_NICK`.
 */
package com.gardetor.loan.my;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.gardetor.loan.R;
import com.gardetor.loan.util.CacheUtil;
import com.gardetor.loan.util.LoadingDialogHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.quavafen.account.bean.UserInfo;
import com.quavafen.account.manager.AccountManager;
import com.quavafen.base.net.NetErrorHandler;
import com.quavafen.config.AppConfig;
import com.quavafen.common.GlobalConsts;
import com.quavafen.imagechoose.ImageChooseUtil;
import com.quavafen.util.device.DensityUtil;
import com.quavafen.util.device.UriUtil;
import com.quavafen.util.file.FileSizeUtil;

import java.io.File;

public class MineInfoActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Must differ from the codes 2, 3 and 4 used for the camera, gallery and crop results, because
     * `onActivityResult` switches on all of them.
     */
    private static final int REQUEST_CODE_NICK = 17;

    /**
     * Target file for the camera photo or the crop output. It is set just before the other app is
     * launched and read when its result comes back.
     */
    private String currentIconPath;
    /**
     * Re-read from `AccountManager` in `refreshUserInfo`; while it is null the avatar and nickname
     * actions do nothing.
     */
    private UserInfo userInfo;
    private DisplayImageOptions avatarOptions;
    private Handler messageHandler;

    /**
     * Assigned only in `refreshUserInfo` when a user is present, so `updateCacheSize` does nothing
     * until then.
     */
    private TextView cacheSizeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mine_info_activity_layout);

        // Must run before `updateCacheSize`: `cacheSizeView` is only looked up inside
        // `refreshUserInfo`, which `initViews` calls.
        initViews();
        initMessageHandler();
        restoreIconPath(savedInstanceState);
        // Shows the current cache size at once; the clear-cache dialog updates it later.
        updateCacheSize(CacheUtil.getCacheSize());
    }

    private void initMessageHandler() {
        // The no-argument `Handler` binds to the looper of the thread that creates it, which is
        // the main thread in `onCreate`. That is why `handleMessage` can touch views and toasts.
        messageHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                // Results posted by the account manager
                switch (msg.what) {
                    case 11010:
                        // Hides the loading dialog, shows the logout-success tip and closes the
                        // screen.
                        LoadingDialogHelper.hide(MineInfoActivity.this);
                        VdsAgent.showToast(Toast.makeText(getApplicationContext(), R.string.mine_info_activity_loginout_success_tips, Toast.LENGTH_SHORT));
                        finish();
                        break;
                    case 11011:
                        // Hides the dialog and shows the logout-failure tip; the screen stays
                        // open.
                        LoadingDialogHelper.hide(MineInfoActivity.this);
                        VdsAgent.showToast(Toast.makeText(getApplicationContext(), R.string.mine_info_activity_loginout_fail_tips, Toast.LENGTH_SHORT));
                        break;
                    case 11012:
                        // Reloads the views from the manager's current user before showing the
                        // update-success tip.
                        LoadingDialogHelper.hide(MineInfoActivity.this);
                        refreshUserInfo();
                        VdsAgent.showToast(Toast.makeText(getApplicationContext(), R.string.mine_info_activity_update_success, Toast.LENGTH_SHORT));
                        break;
                    case 11015:
                        // The view is not refreshed, so the old values stay on screen.
                        LoadingDialogHelper.hide(MineInfoActivity.this);
                        VdsAgent.showToast(Toast.makeText(getApplicationContext(), R.string.mine_info_activity_update_error, Toast.LENGTH_SHORT));
                        break;
                    case 11016:
                        // Refreshes the views only; it neither hides the loading dialog nor shows
                        // a toast.
                        refreshUserInfo();
                        break;
                    case 11013:
                        LoadingDialogHelper.hide(MineInfoActivity.this);
                        // `msg.obj` is passed unchanged to `NetErrorHandler`, which chooses the
                        // user-facing reaction.
                        NetErrorHandler.handleError(getApplicationContext(), msg.obj);
                        break;
                    case 11014:
                        LoadingDialogHelper.hide(MineInfoActivity.this);
                        // Does the same as the earlier refresh-and-toast case.
                        refreshUserInfo();
                        VdsAgent.showToast(Toast.makeText(getApplicationContext(), R.string.mine_info_activity_update_success, Toast.LENGTH_SHORT));
                        break;
                    default:
                        break;
                }
            }
        };
        // Paired with `removeListener` in `onDestroy`; both must use the same handler instance.
        AccountManager.getInstance().addListener(messageHandler);
    }

    private void initViews() {
        // The same placeholder is used while loading, for an empty URL and on failure. The image
        // is drawn as a circle with a 1dp white border and cached in memory and on disk.
        avatarOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.avatar_login).showImageForEmptyUri(R.drawable.avatar_login)
                .showImageOnFail(R.drawable.avatar_login)
                .displayer(new CircleBitmapDisplayer(Color.WHITE, DensityUtil.dipToPx(1.0F)))
                .cacheOnDisk(true).cacheInMemory(true).build();
        // Logout is always wired. The avatar, nickname and cache rows are wired in
        // `refreshUserInfo` only when a user exists.
        findViewById(R.id.logout).setOnClickListener(this);
        refreshUserInfo();
    }

    private void showLogoutDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.mine_info_activity_loginout_dialog_title)
                .setMessage(R.string.mine_info_activity_loginout_dialog_message)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

                    @Override
                    @Instrumented
                    public void onClick(DialogInterface dialog, int which) {
                        VdsAgent.onClick(this, dialog, which);
                        dialog.dismiss();
                        // The loading dialog stays up until the handler receives the logout result
                        // and hides it.
                        LoadingDialogHelper.show(MineInfoActivity.this);
                        AccountManager.getInstance().logout();
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    @Instrumented
                    public void onClick(DialogInterface dialog, int which) {
                        VdsAgent.onClick(this, dialog, which);
                        dialog.dismiss();
                    }
                }).create();
        VdsAgent.showDialog(dialog);
    }

    private void showClearCacheDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.settings_dialog_cleancache_title)
                .setMessage(R.string.settings_dialog_cleancache_message)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

                    @Override
                    @Instrumented
                    public void onClick(DialogInterface dialog, int which) {
                        VdsAgent.onClick(this, dialog, which);
                        // The return value of `clearCache` is shown as the new size, so the label
                        // follows whatever the clear left behind.
                        updateCacheSize(CacheUtil.clearCache());
                        dialog.dismiss();
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    @Instrumented
                    public void onClick(DialogInterface dialog, int which) {
                        VdsAgent.onClick(this, dialog, which);
                        dialog.dismiss();
                    }
                }).create();
        VdsAgent.showDialog(dialog);
    }

    protected void onAvatarClick() {
        // Ignored until a user has been loaded.
        if (userInfo != null) {
            showAvatarChooser();
        }
    }

    private void showAvatarChooser() {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.mine_info_activity_changeicon_dialog_title)
                .setItems(R.array.picture_choose_type_list, new DialogInterface.OnClickListener() {

                    @Override
                    @Instrumented
                    public void onClick(DialogInterface dialog, int which) {
                        VdsAgent.onClick(this, dialog, which);

                        boolean isOpenSuc = false;
                        // Item 0 opens the gallery with code 3. Any other item takes a photo with
                        // code 2, and the new file path is stored in `currentIconPath` first so
                        // `onActivityResult` knows where the photo was written.
                        if (which == 0) {
                            isOpenSuc = ImageChooseUtil.choosePicture(MineInfoActivity.this, 3);
                        } else {
                            currentIconPath = GlobalConsts.Path.IMAGE_DIR + File.separator + ImageChooseUtil.createImageName();
                            isOpenSuc = ImageChooseUtil.takePicture(MineInfoActivity.this, 2, currentIconPath);
                        }
                        // A false return from either launch shows the open-app error tip; no
                        // activity result will follow.
                        if (!isOpenSuc) {
                            VdsAgent.showToast(Toast.makeText(getApplicationContext(), R.string.mine_info_activity_open_app_error_tips,
                                    Toast.LENGTH_SHORT));
                        }
                    }
                }).create();
        VdsAgent.showDialog(dialog);
    }

    protected void onNickClick() {

        if (userInfo == null) {
            return;
        }

        final String nick = userInfo.getNickName();
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final EditText editText = new EditText(this);
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.setText(nick);
        editText.setHint(R.string.mine_info_activity_change_petname_hint);
        // Input is capped at 16 characters.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
        if (nick != null && !TextUtils.isEmpty(nick)) {
            // Puts the cursor after the existing nickname so typing appends to it.
            editText.setSelection(nick.length());
        }

        builder.setTitle(R.string.mine_info_activity_change_petname_dialog_title);
        builder.setView(editText);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

            @Override
            @Instrumented
            public void onClick(DialogInterface dialog, int which) {
                VdsAgent.onClick(this, dialog, which);

                dialog.dismiss();

                // Checked again because `userInfo` can be replaced by a refresh while the dialog
                // is open.
                if (userInfo == null) {
                    return;
                }

                String nickStr = null;
                Editable editable = editText.getEditableText();
                if (editable != null) {
                    nickStr = editable.toString();
                }
                // Empty or whitespace-only input is rejected with a tip and nothing is sent.
                if (nickStr == null || TextUtils.isEmpty(nickStr.trim())) {
                    VdsAgent.showToast(Toast.makeText(getApplicationContext(), R.string.mine_info_activity_petname_empty_tips,
                            Toast.LENGTH_SHORT));
                } else {
                    // The trimmed input is compared, but the untrimmed text is sent. For example,
                    // "Bob " against "Bob" sends nothing, while "Bob " against "Al" sends "Bob "
                    // with its trailing space.
                    if (!nickStr.trim().equals(userInfo.getNickName())) {
                        LoadingDialogHelper.show(MineInfoActivity.this);
                        // The changed nickname goes into a new `UserInfo` built from the current
                        // one. `userInfo` itself is re-read only when the handler gets the result.
                        UserInfo newUserInfo = new UserInfo(userInfo);
                        newUserInfo.setNickName(nickStr);
                        AccountManager.getInstance().updateUserInfo(newUserInfo);
                    }
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            @Instrumented
            public void onClick(DialogInterface dialog, int which) {
                VdsAgent.onClick(this, dialog, which);
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        VdsAgent.showDialog(dialog);
    }

    private void updateCacheSize(long size) {
        if (cacheSizeView != null) {
            // Zero shows the no-cache text; any other size is formatted.
            if (size == 0) {
                cacheSizeView.setText(R.string.settings_item_cleancache_no_cache);
            } else {
                cacheSizeView.setText(FileSizeUtil.formatSize(size));
            }
            // Outside debug builds a non-zero size is hidden with `INVISIBLE`, so the label keeps
            // its space. For example, a release build with 2048 bytes cached shows nothing, and
            // after clearing to 0 the no-cache text appears. In debug every size is shown.
            if (!AppConfig.isDebug() && size != 0) {
                cacheSizeView.setVisibility(View.INVISIBLE);
            } else {
                cacheSizeView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void refreshUserInfo() {

        // Re-read on every refresh, so handler updates take effect here.
        userInfo = AccountManager.getInstance().getUserInfo();
        if (userInfo != null) {
            ImageLoader imageLoader = ImageLoader.getInstance();
            // Row listeners are attached only after a user is found, so a logged-out screen does
            // not react to these rows.
            findViewById(R.id.avatar_layout).setOnClickListener(this);
            imageLoader.displayImage(userInfo.getIconUrl(), (ImageView) findViewById(R.id.avatar), avatarOptions);
            findViewById(R.id.nick_layout).setOnClickListener(this);
            TextView nickTextView = (TextView) findViewById(R.id.nick);
            String nick = userInfo.getNickName();
            if (nick != null && !TextUtils.isEmpty(nick)) {
                nickTextView.setText(nick);
            } else {
                nickTextView.setText(R.string.mine_info_activity_not_set_value);
            }

            TextView phoneTextView = (TextView) findViewById(R.id.phone);
            String phone = userInfo.getPhone();
            if (!TextUtils.isEmpty(phone)) {
                phoneTextView.setText(phone);
            } else {
                phoneTextView.setText(R.string.mine_info_activity_not_set_value);
            }

            findViewById(R.id.cache_layout).setOnClickListener(this);
            // This is the only place `cacheSizeView` is assigned.
            cacheSizeView = (TextView) findViewById(R.id.cache);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored, and `currentIconPath` keeps its last value.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Photo saved to currentIconPath, crop it
                case 2:
                    // The photo path is kept before `currentIconPath` is replaced by the crop
                    // output path.
                    String sourceIconPath = currentIconPath;
                    Uri uri = Uri.fromFile(new File(sourceIconPath));
                    // The crop is square, with both sides taken from the avatar dimension
                    // resource.
                    int iconWH = getResources().getDimensionPixelSize(
                            R.dimen.mine_info_activity_myicon_item_icon_width_height);
                    currentIconPath = GlobalConsts.Path.IMAGE_DIR + File.separator + ImageChooseUtil.createImageName();
                    boolean isOpenSuc = ImageChooseUtil.cropPicture(this, 4, uri,
                            iconWH, iconWH, currentIconPath);
                    if (!isOpenSuc) {
                        VdsAgent.showToast(Toast.makeText(getApplicationContext(), R.string.mine_info_activity_open_app_error_tips,
                                Toast.LENGTH_SHORT));
                    }
                    break;

                // Picture returned as a content uri, crop it
                case 3:
                    Uri imageUri = data.getData();
                    // The returned content URI is turned into a file path. A null path skips the
                    // crop and shows the error tip.
                    String imagePath = UriUtil.getPath(getApplicationContext(), imageUri);
                    boolean isSuc = false;
                    if (imagePath != null) {
                        int wh = getResources().getDimensionPixelSize(
                                R.dimen.mine_info_activity_myicon_item_icon_width_height);
                        currentIconPath = GlobalConsts.Path.IMAGE_DIR + File.separator + ImageChooseUtil.createImageName();
                        isSuc = ImageChooseUtil.cropPicture(this, 4, Uri.fromFile(new File(imagePath)),
                                wh, wh, currentIconPath);
                    }
                    if (!isSuc) {
                        VdsAgent.showToast(Toast.makeText(getApplicationContext(), R.string.mine_info_activity_open_app_error_tips,
                                Toast.LENGTH_SHORT));
                    }
                    break;
                // Cropped picture is ready
                case 4:
                    try {
                        // The crop wrote its output to the `currentIconPath` chosen in case 2 or
                        // 3, which may have been restored from the saved state.
                        uploadAvatar(currentIconPath);
                    } catch (Exception ex) {
                        // Any exception from the upload shows the choose-picture error tip.
                        ex.printStackTrace();

                        VdsAgent.showToast(Toast.makeText(getApplicationContext(), R.string.mine_info_activity_choose_picture_error_tips,
                                Toast.LENGTH_SHORT));
                    }
                    break;
                case REQUEST_CODE_NICK:

                    if (data != null) {
                        // The key must match the extra that `NickActivity` puts on its result. An
                        // empty nickname is ignored.
                        String nick = data.getStringExtra("nick");
                        if (!TextUtils.isEmpty(nick)) {
                            UserInfo newUserInfo = new UserInfo(userInfo);
                            newUserInfo.setNickName(nick);
                            // Unlike the dialog path, no loading dialog is shown here, so the
                            // handler's hide is called with none showing.
                            AccountManager.getInstance().updateUserInfo(newUserInfo);
                        }
                    }
                    break;
                default:
                    break;
            }
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read in `restoreIconPath`.
        outState.putString("key_current_icon_path", currentIconPath);
    }

    private void restoreIconPath(Bundle savedInstanceState) {

        if (savedInstanceState != null) {
            // Stays null when the key is absent.
            currentIconPath = savedInstanceState.getString("key_current_icon_path", null);
        }
    }

    private void uploadAvatar(String avatarPath) {

        // Returns at once for a null or empty path.
        if (avatarPath == null || TextUtils.isEmpty(avatarPath)) {
            return;
        }

        if (userInfo != null) {
            // Sent only when a user is loaded; the outcome arrives later as a message to
            // `messageHandler`.
            AccountManager.getInstance().uploadUserIcon(avatarPath);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters before nulling the field; in the other order the manager could not be given
        // the instance to remove.
        AccountManager.getInstance().removeListener(messageHandler);
        messageHandler = null;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.avatar_layout:
                onAvatarClick();
                break;

            case R.id.nick_layout:
                // The nickname row opens `NickActivity` rather than the dialog in `onNickClick`;
                // the result is handled under `REQUEST_CODE_NICK`.
                Intent intent = new Intent(this, NickActivity.class);
                startActivityForResult(intent, REQUEST_CODE_NICK);
                break;

            case R.id.cache_layout:
                showClearCacheDialog();
                break;

            case R.id.logout:
                showLogoutDialog();
                break;

            default:
                break;
        }
    }
}
